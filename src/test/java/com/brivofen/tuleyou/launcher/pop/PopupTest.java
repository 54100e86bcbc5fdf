package com.brivofen.tuleyou.launcher.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.brivofen.tuleyou.launcher.FileUtils;
import com.brivofen.tuleyou.launcher.R;
import com.brivofen.tuleyou.launcher.TestSupport;
import com.brivofen.tuleyou.launcher.Utils;
import com.lxj.xpopup.XPopup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/** The storage and install permissions, and the update and download popups. */
@RunWith(RobolectricTestRunner.class)
public class PopupTest {
    private Activity activity;
    private final AtomicBoolean confirmed = new AtomicBoolean();

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    private Dialog showUpdate(int forceUpdate, int displayDescription) {
        new XPopup.Builder(activity)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .asCustom(new UpdatePopupView(activity, forceUpdate, displayDescription, "1.0.2", "1.修复已知问题",
                        () -> confirmed.set(true)))
                .show();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void storagePermissionGrantedCopiesTheChannelDeniedToasts() {
        Context context = RuntimeEnvironment.getApplication();
        FileUtils.saveFile(context, "8001&101");
        TestSupport.setStorageManager(true);
        Utils.requestRead2writePermission(context);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("获取存储权限成功", ShadowToast.getTextOfLatestToast());
        assertEquals("8001", context.getSharedPreferences("user_ch_room", Context.MODE_PRIVATE).getString("channel", ""));

        TestSupport.setStorageManager(false);
        Utils.requestRead2writePermission(context);
        assertEquals("获取存储权限失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installApkStartsTheInstallerOrToastsFailure() throws Exception {
        File apk = File.createTempFile("update", ".apk");
        ProgressBarPopupView popup = new ProgressBarPopupView(activity, "http://127.0.0.1:1/none.apk");
        popup.installApk(apk.getPath());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals(apk.getPath(), intent.getData().getPath());

        popup.installApk(apk.getPath() + ".missing");
        assertEquals("安装失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updatePopupShowsCancelAndDescriptionOnlyWhenAsked() {
        Dialog dialog = showUpdate(1, 1);
        assertEquals("V1.0.2", ((TextView) dialog.findViewById(R.id.tvVersion)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tvCancel).getVisibility());
        TextView description = dialog.findViewById(R.id.tvVersionContext);
        assertEquals(View.VISIBLE, description.getVisibility());
        assertEquals("1.修复已知问题", description.getText().toString());

        dialog = showUpdate(2, 0);
        assertEquals(View.GONE, dialog.findViewById(R.id.tvCancel).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.tvVersionContext).getVisibility());
    }

    @Test
    public void dpadLeftThenCentrePressesCancel() {
        Dialog dialog = showUpdate(1, 1);
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertTrue(dialog.findViewById(R.id.tvCancel).isSelected());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(confirmed.get());
    }

    @Test
    public void confirmWithBothPermissionsGoesOnToTheDownload() {
        TestSupport.setStorageManager(true);
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        Dialog dialog = showUpdate(2, 1);
        dialog.findViewById(R.id.tvUpSylste).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirmed.get());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void refusedInstallPermissionAsksTheUserToAllowIt() {
        TestSupport.setStorageManager(true);
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
        showUpdate(2, 1).findViewById(R.id.tvUpSylste).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("温馨提示", shadowOf(alert).getTitle().toString());
        assertFalse(confirmed.get());
    }
}
