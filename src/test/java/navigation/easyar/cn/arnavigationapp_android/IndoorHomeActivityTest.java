package navigation.easyar.cn.arnavigationapp_android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import navigation.easyar.cn.arnavigationapp_android.indoor.ui.activity.IndoorHomeActivity;
import navigation.easyar.cn.arnavigationapp_android.indoor.ui.activity.IndoorTestActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IndoorHomeActivityTest {

    @Test
    public void splashOpensHomeAfterTwoSeconds() {
        IndoorTestActivity splash = Robolectric.buildActivity(IndoorTestActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(IndoorHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, splash.isFinishing());
    }
}
