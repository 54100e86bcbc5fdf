// Stand-in for XPopup's CenterPopupView (the library is not served to Maven): inflates the popup's
// layout into itself and shows it centred in a dialog, on the main thread whoever calls show().
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.FrameLayout;

public abstract class CenterPopupView extends FrameLayout {
    private boolean dismissOnTouchOutside = true;
    private boolean dismissOnBackPressed = true;
    private Dialog dialog;

    public CenterPopupView(Context context) {
        super(context);
    }

    protected abstract int getImplLayoutId();

    protected void initPopupContent() {
    }

    public void setDismissFlags(boolean touchOutside, boolean backPressed) {
        dismissOnTouchOutside = touchOutside;
        dismissOnBackPressed = backPressed;
    }

    public CenterPopupView show() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(this::show);
            return this;
        }
        LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
        initPopupContent();
        dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(this);
        dialog.setCancelable(dismissOnBackPressed);
        dialog.setCanceledOnTouchOutside(dismissOnTouchOutside);
        dialog.setOnKeyListener((d, keyCode, event) ->
                event.getAction() == KeyEvent.ACTION_DOWN && onKeyDown(keyCode, event));
        dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
