/*
 * Shows an AR navigation hint dialog, using the tipsdialog style unless another theme is given. It
 * is made non-cancelable, so the back key and outside touches do not close it and the user
 * dismisses it with the close image.
 */
package navigation.easyar.cn.arnavigationapp_android.indoor.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;

import com.garretix.waicproject.R;

/**
 * AR导航提示
 */
public class ARNaviguideDialog extends AppCompatDialog {

    public ARNaviguideDialog(Context context) {
        super(context, R.style.tipsdialog);
    }

    public ARNaviguideDialog(Context context, int theme) {
        super(context, theme);
    }

    protected ARNaviguideDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The close image must exist in this layout, because findViewById on the next line is
        // called on it with no null check.
        setContentView(R.layout.dialog_indoor_arnaviguide_layout);
        findViewById(R.id.close_ImageView).setOnClickListener(view -> dismiss());
        setCancelable(false);
    }
}
