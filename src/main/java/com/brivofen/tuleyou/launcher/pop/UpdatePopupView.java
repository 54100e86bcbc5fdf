/*
 * Update prompt that shows the new version and an optional description, with cancel and upgrade
 * buttons that can also be driven by D-pad keys. Upgrade first requests MANAGE_EXTERNAL_STORAGE
 * through XXPermissions, then checks the install permission through InstallUtils. Only when both
 * are granted does it dismiss and call onBackOkClick. If the install permission is denied, an
 * AlertDialog offers the settings screen, and a grant there leads to the same dismiss and
 * callback.
 */
package com.brivofen.tuleyou.launcher.pop;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.lxj.xpopup.core.CenterPopupView;
import com.maning.updatelibrary.InstallUtils;
import com.brivofen.tuleyou.launcher.R;

public class UpdatePopupView extends CenterPopupView {
    Activity mActivity;
    /**
     * 1 shows the cancel button and 2 hides it. Other values leave the layout's default
     * visibility.
     */
    int forceUpdate;
    /**
     * Only 1 shows updateDescription, and any other value hides the description view.
     */
    int displayDescription;
    String updateDescription, newVersion;

    OnBackOkClick onBackOkClick;

    public UpdatePopupView(Activity mActivity, int forceUpdate, int displayDescription, String newVersion, String updateDescription, OnBackOkClick onBackOkClick) {
        super(mActivity);
        this.mActivity = mActivity;
        this.forceUpdate = forceUpdate;
        this.displayDescription = displayDescription;
        this.newVersion = newVersion;
        this.updateDescription = updateDescription;
        this.onBackOkClick = onBackOkClick;
    }

    @Override
    protected void initPopupContent() {
        super.initPopupContent();

        TextView tvVersion = findViewById(R.id.tvVersion);
        TextView tvVersionContext = findViewById(R.id.tvVersionContext);
        TextView tvCancel = findViewById(R.id.tvCancel);
        TextView tvUpSylste = findViewById(R.id.tvUpSylste);
        if (forceUpdate == 1) {
            tvCancel.setVisibility(View.VISIBLE);
        } else if (forceUpdate == 2) {
            tvCancel.setVisibility(View.GONE);
        }

        // Prefixes "V", so newVersion is expected without one, for example "2.1" shows as "V2.1".
        tvVersion.setText("V" + newVersion);

        if (displayDescription == 1) {
            tvVersionContext.setVisibility(View.VISIBLE);
            tvVersionContext.setText(updateDescription);
        } else {
            tvVersionContext.setVisibility(View.GONE);
        }


        tvCancel.setOnClickListener(v -> {
            dismiss();
        });

        tvUpSylste.setOnClickListener(v -> {//检查权限
            checkStoragePermission();

        });

        // Upgrade starts selected, so Enter or D-pad center triggers it before any left or right
        // press.
        tvUpSylste.setSelected(true);

    }

    private void checkStoragePermission() {
        //权限问题==================================================start
        try {
            XXPermissions.with(getContext())
                    .permission(Permission.MANAGE_EXTERNAL_STORAGE)
                    .request((permissions, allGranted) -> {
                        // When not every permission is granted nothing further happens and the
                        // popup stays open.
                        if (allGranted) {
                            // 检查安装权限
                            checkInstallPermission();
                        }
                    });
        } catch (Exception e) {
            // Reached only if building or sending the request throws, not when the user refuses
            // the permission.
            Toast.makeText(mActivity, "无法打开存储权限，请前往设置界面手动开启存储权限！", Toast.LENGTH_LONG).show();
            Log.d("xxpermission", e.toString());
        }

        //权限问题==================================================end
    }

    private void checkInstallPermission() {
        InstallUtils.checkInstallPermission(mActivity, new InstallUtils.InstallPermissionCallBack() {
            @Override
            public void onGranted() {
                // Dismisses before running the callback, so the caller's next step runs with this
                // popup already closing.
                UpdatePopupView.this.dismiss();
                onBackOkClick.onClick();
            }

            @Override
            public void onDenied() {

                AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
                        .setTitle("温馨提示")
                        .setMessage("必须授权才能安装APK，请设置允许安装")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("设置", (dialog, which) -> {
                            // Opens the system setting for installing unknown apps, and its
                            // callback repeats the grant path or shows a failure toast.
                            InstallUtils.openInstallPermissionSetting(mActivity, new InstallUtils.InstallPermissionCallBack() {
                                @Override
                                public void onGranted() {
                                    UpdatePopupView.this.dismiss();
                                    onBackOkClick.onClick();

                                }

                                @Override
                                public void onDenied() {
                                    Toast.makeText(mActivity, "权限获取失败！", Toast.LENGTH_SHORT).show();

                                }
                            });

                        }).create();
                alertDialog.show();

            }
        });
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popupview_update;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Right selects upgrade and left selects cancel. These selected flags are the only thing
        // Enter or center uses to decide which button to click.
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            findViewById(R.id.tvUpSylste).setSelected(true);
            findViewById(R.id.tvCancel).setSelected(false);
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            findViewById(R.id.tvUpSylste).setSelected(false);
            findViewById(R.id.tvCancel).setSelected(true);

        }
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

            if (findViewById(R.id.tvUpSylste).isSelected()) {
                findViewById(R.id.tvUpSylste).performClick();
            }
            if (findViewById(R.id.tvCancel).isSelected()) {
                findViewById(R.id.tvCancel).performClick();
            }
        }


        // Every key is still passed to the superclass, including those handled above.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Invoked once both storage and install permissions are granted, after the popup is dismissed.
     */
    public interface OnBackOkClick {
        void onClick();
    }
}
