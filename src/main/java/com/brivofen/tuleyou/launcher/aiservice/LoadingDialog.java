/*
 * Modal loading dialog using the MyCommonlyDialog style and the dialog_loading layout; a touch
 * outside does not dismiss it.
 */
package com.brivofen.tuleyou.launcher.aiservice;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.brivofen.tuleyou.launcher.R;

public class LoadingDialog extends Dialog {
    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.MyCommonlyDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
    }
}
