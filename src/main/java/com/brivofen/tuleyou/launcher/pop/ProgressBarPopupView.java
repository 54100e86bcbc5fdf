/*
 * Centered popup that downloads an APK from upUrl as soon as its content is initialized, shows
 * progress on a bar, then hands the file to InstallUtils. Download results reach a main-looper
 * Handler as messages. Message 1 dismisses the popup and installs the stored path, and message 2
 * dismisses it and shows the error text. The success callback stores upDownPath before sending its
 * message, so the handler reads the finished path.
 */
package com.brivofen.tuleyou.launcher.pop;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.lxj.xpopup.core.CenterPopupView;
import com.maning.updatelibrary.InstallUtils;
import com.brivofen.tuleyou.launcher.DownloadUtil;
import com.brivofen.tuleyou.launcher.R;

public class ProgressBarPopupView extends CenterPopupView {
    Activity mActivity;

    String upUrl;

    public ProgressBarPopupView(Activity mActivity, String upUrl) {
        super(mActivity);
        this.mActivity = mActivity;
        this.upUrl = upUrl;
    }

    /**
     * Bound to the main looper, so dismiss and Toast run on the UI thread whichever thread the
     * download listener calls from.
     */
    private  final Handler myHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //进行ui的更新
            if (msg.what == 1) {
                ProgressBarPopupView.this.dismiss();
                //下载成功回调安装程序
                installApk(upDownPath);
            } else if (msg.what == 2) {
                ProgressBarPopupView.this.dismiss();
                Toast.makeText(mActivity, "下载失败：" + msg.obj, Toast.LENGTH_SHORT).show();
            }
        }

    };


    private ProgressBar myProgressBar;

    @Override
    protected void initPopupContent() {
        super.initPopupContent();
        myProgressBar = findViewById(R.id.myProgressBar);

        // The download starts here, so showing the popup is what triggers it. No request is made
        // until then.
        DownloadUtil.download(upUrl, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String upDownPath) {
                ProgressBarPopupView.this.upDownPath = upDownPath;
                Log.e("aa","---------upDownPath===" + upDownPath);

                //下载成功发送通知
                Message msg = new Message();
                msg.what = 1;
                myHandler.sendMessage(msg);
            }
            @Override
            public void onDownloading(int progress) {
                myProgressBar.setProgress(progress);
            }
            @Override
            public void onDownloadFailed(String errMsg) {
                //下载失败关闭弹窗,给弹窗发送指令
                Message msg = new Message();
                msg.what = 2;
                msg.obj = errMsg;
                myHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Stays empty until onDownloadSuccess sets it, and message 1 is sent only after that
     * assignment.
     */
    private String upDownPath = "";

    @Override
    protected int getImplLayoutId() {
        return R.layout.popupview_progressbar;
    }

    public void installApk(String upDownPath) {
        InstallUtils.installAPK(mActivity, upDownPath, new InstallUtils.InstallCallBack() {
            @Override
            public void onSuccess() {
                //onSuccess：表示系统的安装界面被打开
                Toast.makeText(mActivity, "正在安装程序", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(Exception e) {
                Toast.makeText(mActivity, "安装失败", Toast.LENGTH_SHORT).show();
            }
        });


    }


}
