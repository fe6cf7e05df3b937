/*
 * Stand-in for the AR engine's cn.garretix.engine.GarreTixPlayer (engine SDK, not served). It loads
 * the engine stand-in library (stubs/native/garretix) and answers the licence check. The licence
 * check stays in force: no key is valid here, so initialize always refuses and the engine stays
 * uninitialized: PlayerView loads no package and MessageClient messages are not delivered.
 */
package cn.garretix.engine;

import android.app.Activity;
import android.util.Log;

public class GarreTixPlayer {
    static {
        System.loadLibrary("garretix");
    }

    public static boolean initialize(Activity activity, String licenceKey) {
        Log.e("GarreTix", "licence check refused: the AR engine is not licensed on this host");
        return false;
    }
}
