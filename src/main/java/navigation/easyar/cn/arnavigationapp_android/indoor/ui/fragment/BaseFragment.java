/*
 * Gives the indoor fragments the shared PositionHolder, a stop flag and a loading dialog that is
 * built lazily.
 */
package navigation.easyar.cn.arnavigationapp_android.indoor.ui.fragment;

import android.support.v4.app.Fragment;

import cn.garretix.navi.PositionHolder;

import navigation.easyar.cn.arnavigationapp_android.common.ui.dialog.LoadingDialog;

/**
 * Base of the navigation fragments: the shared position, a loading dialog and whether the
 * fragment is stopped.
 */
public class BaseFragment extends Fragment {
    protected PositionHolder positionHolder = PositionHolder.getInstance();
    /**
     * False from onStart to onStop and true after that, so subclasses can skip UI work while
     * stopped.
     */
    protected boolean isStop = false;
    private LoadingDialog loadingDialog;

    @Override
    public void onStart() {
        super.onStart();
        isStop = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isStop = true;
    }

    protected void showLoadingDialog(String msg) {
        if (loadingDialog == null) {
            // Built on first use from the current activity, so the first show must happen while
            // the fragment is attached.
            loadingDialog = new LoadingDialog(getActivity());
        }
        loadingDialog.show();
        loadingDialog.tip(msg);
    }

    protected void hideLoadingDialog(boolean isDestroy) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Dropping the dialog makes the next show build a new one from whatever activity is
        // current then.
        if (isDestroy) {
            loadingDialog = null;
        }
    }
}
