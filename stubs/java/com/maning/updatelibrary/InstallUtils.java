// Stand-in for MNUpdateAPK's InstallUtils (the library is not served to Maven): hands an APK to the
// system installer and asks the system whether this app may install packages.
package com.maning.updatelibrary;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import java.io.File;
import java.io.FileNotFoundException;

public final class InstallUtils {
    private InstallUtils() {
    }

    public interface InstallCallBack {
        void onSuccess();

        void onFail(Exception e);
    }

    public interface InstallPermissionCallBack {
        void onGranted();

        void onDenied();
    }

    public static void installAPK(Activity activity, String filePath, InstallCallBack callBack) {
        try {
            File file = new File(filePath);
            if (!file.isFile()) throw new FileNotFoundException(filePath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
            callBack.onSuccess();
        } catch (Exception e) {
            callBack.onFail(e);
        }
    }

    public static void checkInstallPermission(Activity activity, InstallPermissionCallBack callBack) {
        report(activity, callBack);
    }

    public static void openInstallPermissionSetting(Activity activity, InstallPermissionCallBack callBack) {
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + activity.getPackageName())));
        report(activity, callBack);
    }

    private static void report(Activity activity, InstallPermissionCallBack callBack) {
        if (activity.getPackageManager().canRequestPackageInstalls()) callBack.onGranted();
        else callBack.onDenied();
    }
}
