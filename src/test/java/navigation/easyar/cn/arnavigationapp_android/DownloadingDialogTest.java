/*
 * Checks that DownloadingDialog's progress bar follows DOWNLOAD_MAPTARGET_PROGRESS events sent
 * through the shared MyObservable singleton, averaging the latest fraction reported per key and
 * reacting only while the dialog is showing.
 */
package navigation.easyar.cn.arnavigationapp_android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.widget.ProgressBar;

import com.garretix.waicproject.R;

import navigation.easyar.cn.arnavigationapp_android.common.observer.MyObservable;
import navigation.easyar.cn.arnavigationapp_android.common.observer.ObservBean;
import navigation.easyar.cn.arnavigationapp_android.common.observer.ObservEnum;
import navigation.easyar.cn.arnavigationapp_android.common.ui.dialog.DownloadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadingDialogTest {

    /**
     * The key names the download task; later events with the same key replace that task's
     * fraction, on a scale of 0 to 1.
     */
    static void progress(String key, float value) {
        ObservBean<Float> bean = new ObservBean<>(ObservEnum.DOWNLOAD_MAPTARGET_PROGRESS.getId(), value);
        bean.setKey(key);
        MyObservable.getInstance().notifyChange(bean);
    }

    @Test
    public void progressIsTheAverageOfTheTasksWhileShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        DownloadingDialog dialog = new DownloadingDialog(activity);
        dialog.show();
        ProgressBar bar = dialog.findViewById(R.id.progressBar);
        progress("map", 0.5f);
        progress("target", 1.0f);
        // Two tasks at 0.5 and 1.0 average to 0.75, shown as 75.
        assertEquals(75, bar.getProgress());
        progress("map", 1.0f);
        assertEquals(100, bar.getProgress());

        dialog.dismiss();
        // After dismiss the dialog no longer follows events, so the bar keeps 100.
        progress("map", 0.0f);
        assertEquals(100, bar.getProgress());
        dialog.show(); // a new showing forgets the earlier tasks
        progress("other", 0.25f);
        // Only the task "other" is known after showing again, so the bar shows 0.25 as 25.
        assertEquals(25, bar.getProgress());
        dialog.dismiss();
    }
}
