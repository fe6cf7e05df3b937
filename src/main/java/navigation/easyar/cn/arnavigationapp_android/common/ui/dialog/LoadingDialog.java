/*
 * Non-cancelable dialog with a tip text and an image that spins while the dialog is showing.
 * onCreate builds the animation, show() attaches and starts it, and dismiss() cancels it.
 */
package navigation.easyar.cn.arnavigationapp_android.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.waicproject.R;

public class LoadingDialog extends Dialog {
    private TextView tipsTextView; //提示信息
    private ImageView progressImageView; //圆形进度
    private RotateAnimation rotateAnimation;
    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.modifyheaddialog);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_loading_layout);

        tipsTextView= (TextView) findViewById(R.id.tips_TextView);
        progressImageView= (ImageView) findViewById(R.id.progress_ImageView);
        // Rotates a full turn about the image's own center, since 0.5 relative to self is its
        // midpoint; one linear turn per 1000 ms, repeated without end.
        rotateAnimation=new RotateAnimation(0.0f,360.0f,Animation.RELATIVE_TO_SELF,0.5f,
                Animation.RELATIVE_TO_SELF,0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
    }

    @Override
    public void show() {
        super.show();

        // Must follow super.show(), which runs onCreate on first display and so creates the views
        // and the animation.
        progressImageView.setAnimation(rotateAnimation);
        rotateAnimation.start();
    }

    public void tip(String tip){
        // Tips sent while the dialog is hidden are dropped rather than kept for the next show();
        // the tip view is only made visible once a tip arrives.
        if(isShowing()) {
            tipsTextView.setVisibility(View.VISIBLE);
            tipsTextView.setText(tip);
        }
    }


    @Override
    public void dismiss() {
        super.dismiss();
        rotateAnimation.cancel();
    }
}
