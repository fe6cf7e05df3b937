/*
 * Builder collects the layout, cancelability and placement. show() creates the dialog, applies
 * them to its window and shows it in one step; there is no separate create call. With the
 * constructor private, Builder is the only way to get a dialog.
 */
package com.garretix.waicproject.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.garretix.waicproject.R;

/**
 * The app's dialog: one layout on a transparent window, built with {@link Builder}, its views
 * found with {@link #getView(int)}.
 */
public class CommonDialog extends Dialog {

    private CommonDialog(Context context) {
        super(context, R.style.CommonDialog);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        // The cast is unchecked: asking for the wrong view type fails with ClassCastException
        // where the result is used, and an unknown id gives null.
        return (T) findViewById(viewId);
    }

    public static class Builder {
        private final Context context;
        /**
         * Zero until setContentView is called; show() passes it on as it is.
         */
        private int layoutId;
        /**
         * Cancelable unless turned off, so back closes the dialog by default.
         */
        private boolean cancelable = true;
        private boolean fullWidth;
        private boolean fullScreen;
        private boolean alignBottom;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** As wide as the screen. */
        public Builder fullWidth() {
            fullWidth = true;
            return this;
        }

        /** As high as the screen. */
        public Builder fullScreen() {
            fullScreen = true;
            return this;
        }

        /** At the bottom of the screen instead of its centre. */
        public Builder alignBottom(boolean alignBottom) {
            this.alignBottom = alignBottom;
            return this;
        }

        public CommonDialog show() {
            CommonDialog dialog = new CommonDialog(context);
            dialog.setContentView(layoutId);
            dialog.setCancelable(cancelable);
            Window window = dialog.getWindow();
            // The window's own attributes are changed and set back; width and height keep the
            // style's values unless fullWidth or fullScreen is set.
            WindowManager.LayoutParams params = window.getAttributes();
            if (fullWidth) {
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
            }
            if (fullScreen) {
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
            }
            // Gravity is always set, so without alignBottom the dialog is centred.
            params.gravity = alignBottom ? Gravity.BOTTOM : Gravity.CENTER;
            window.setAttributes(params);
            // The content is in place before the dialog is returned, so getView works on the
            // result at once.
            dialog.show();
            return dialog;
        }
    }
}
