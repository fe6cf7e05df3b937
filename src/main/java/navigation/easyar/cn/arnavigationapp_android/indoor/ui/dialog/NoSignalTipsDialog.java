package navigation.easyar.cn.arnavigationapp_android.indoor.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;

import com.garretix.waicproject.R;

/**
 * 无信号提示
 */
public class NoSignalTipsDialog extends AppCompatDialog {

    public NoSignalTipsDialog(Context context) {
        super(context, R.style.tipsdialog);
    }

    public NoSignalTipsDialog(Context context, int theme) {
        super(context, theme);
    }

    protected NoSignalTipsDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_indoor_nosignaltips_layout);

        findViewById(R.id.iKnow_ImageView).setOnClickListener(view -> dismiss());
        // With cancel disabled, neither the back key nor a touch outside closes the dialog, so the
        // image tap set up above is how it ends.
        setCancelable(false);
    }
}
