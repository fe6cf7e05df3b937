/*
 * Callback with a single update hook, plus a do-nothing instance used as the default.
 */
package com.midaza.gl.listener;

public interface Listener {

    void onUpdate();

    Listener NO_OP = new Listener() {
        @Override
        public void onUpdate() {
            //no op
        }
    };
}
