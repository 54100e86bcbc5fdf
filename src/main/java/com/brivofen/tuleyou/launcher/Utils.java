/*
 * Static helpers shared by the launcher: focus zoom and background swaps for remote-control
 * navigation, and asynchronous OkHttp requests against Constant.base_url. Their results go to an
 * HttpResponse callback tagged with one of the request codes below. It also handles APK download
 * and install, through a library installer or a root shell running pm, and shows dialogs for
 * network loss and for entering the channel. The admin dialogs save the channel in
 * SharedPreferences under Constant.CH_ROOM and write it to a file with FileUtils.
 * requestRead2writePermission and getChannelData later read that file back. Only the network
 * dialog keeps state, in the instance field customAlert.
 */
package com.brivofen.tuleyou.launcher;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.maning.updatelibrary.InstallUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class Utils {

    /**
     * Remembered by showDialog so repeated calls on the same Utils instance do not stack dialogs,
     * and so dismissNetDia can close it later.
     */
    AlertDialog customAlert = null;

    /**
     * Request codes passed as the first argument to HttpResponse so one callback can tell which
     * request finished.
     */
    public final static int SEND_CLICK_NUM = 0;
    public final static int GET_BG_IMAGE = 1;
    public final static int GET_APP_INFOR = 2;
    public final static int GET_TV_APK = 3;

    /**
     * ofFloat with one value animates from the view's current scale, so losing focus mid-zoom
     * shrinks smoothly from wherever it reached, e.g. 1.1 back to 1.0 over 200 ms.
     */
    public static void animateView(boolean hasFocus, View ll) {
        float scale = hasFocus ? 1.2f : 1.0f;
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(ll, "scaleX", scale);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(ll, "scaleY", scale);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY);
        animatorSet.setDuration(200);
        animatorSet.start();
    }

    /**
     * Matches the OnFocusChangeListener shape apart from argument order, which is why the dialogs
     * bind it by method reference.
     */
    public static void changeBd(View v, boolean hasFocus) {
        if (hasFocus) {
            v.setBackgroundResource(R.drawable.sl_or_bg);
        } else {
            v.setBackgroundResource(R.drawable.sl_tr_bg);
        }
    }

    public static void changeButtonBd(View v, boolean hasFocus) {
        if (hasFocus) {
            v.setBackgroundResource(R.mipmap.icon_login_button);
        } else {
            v.setBackgroundResource(R.drawable.sl_tr_bg);
        }
    }

    /**
     * Fire-and-forget usage log: the caller gets no result, and any failure only reaches Logcat.
     */
    public static void sendClickNum(String channel, String house, String appname, String code) {
        try {
            String url = Constant.base_url + "/api/hotel/addUsedLog";
            JSONObject paramsJson = new JSONObject();
            paramsJson.put("channelCode", channel);
            paramsJson.put("deviceMark", house);
            paramsJson.put("appName", appname);
            paramsJson.put("appType", code);
            Log.d("sendClickNum", paramsJson.toString());
            OkHttpClient client = new OkHttpClient();
            // requireNonNull fails early if the media type string could not be parsed instead of
            // sending a body with no type.
            RequestBody body = RequestBody.create(Objects.requireNonNull(MediaType.parse("application/json")), paramsJson.toString());
            Request request = new Request.Builder()
                    .post(body)
                    .url(url)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d("sendClickNumerr", e.toString());

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.d("sendClickNumSucces", response.toString());
                    // Closing the response releases its connection, since the body is never read
                    // here.
                    response.close();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The channel is appended to the path unencoded, so it should be a plain path segment.
     */
    public static void getBgImage(String channel, HttpResponse callback) {
        String url = Constant.base_url + "/admin/channelImg/getChannelCode/" + channel;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("getBgImageerr", e.toString());
                callback.onFailure(GET_BG_IMAGE, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("getBgImageSucces", response.toString());
                // string() reads the whole body into memory and closes the response.
                callback.onSuccess(GET_BG_IMAGE, response.body().string());
            }
        });
    }

    public static void getApplicationInfor(HttpResponse callback) {
        // Fixed endpoint; unlike the other fetches it takes no channel.
        String url = Constant.base_url + "/appVersion/getKukaVersion/jdDesktop";
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("getAppInforerr", e.toString());
                callback.onFailure(GET_APP_INFOR, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("getAppInforSucces", response.toString());
                callback.onSuccess(GET_APP_INFOR, response.body().string());
            }
        });
    }

    public static void getTvApk(String line, HttpResponse callback) {
        String url = Constant.base_url + "/admin/channelApp/getChannelCode/" + line;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("getTvApkerr", e.toString());
                callback.onFailure(GET_TV_APK, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("getTvApkSucces", response.toString());
                // The raw body text is passed on unparsed; callers interpret it.
                callback.onSuccess(GET_TV_APK, response.body().string());
            }
        });
    }

    /**
     * Downloads, then installs through the library installer once the file path is known; progress
     * updates and failures go only to the log.
     */
    public static void downLoadApk(String url, Context context) {
        DownloadUtil.download(url, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String path) {
                Log.d("installApk","下载完成，开始安装");
                Utils.installApk(path, context);
            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailed(String errMsg) {
                Log.d("installApk","下载失败");
            }
        });
    }

    /**
     * The context is cast to Activity, so callers must pass an Activity or this throws
     * ClassCastException.
     */
    public static void installApk(String path, Context context) {
        InstallUtils.installAPK((Activity) context, path, new InstallUtils.InstallCallBack() {

            @Override
            public void onSuccess() {
                Log.d("installApk","安装完成");
            }

            @Override
            public void onFail(Exception e) {
                e.printStackTrace();
                Log.d("installApk","安装失败");
            }
        });
    }

    /**
     * Runs pm through a root shell; returns true only when the shell exits with status 0, and
     * false on any exception, including when su cannot be started.
     */
    public static boolean uninstallApk(PackageManager manager, String pkg) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("su");
            PrintWriter out = new PrintWriter(process.getOutputStream());
            // Sets the library path for the commands run later in the same shell session.
            out.println("LD_LIBRARY_PATH=/vendor/lib:/system/lib ");
            out.println("pm uninstall " + shellQuote(pkg));
            out.flush();
            // Closing the writer ends the shell's input, letting it exit so waitFor can return.
            out.close();
            int value = process.waitFor();
            return returnResult(value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }

    public static boolean installApk(String path) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("su");
            PrintWriter out = new PrintWriter(process.getOutputStream());
            out.println("LD_LIBRARY_PATH=/vendor/lib:/system/lib ");
            // -r reinstalls over an existing package while keeping its data.
            out.println("pm install -r " + shellQuote(path) + "\n");
            out.flush();
            out.close();
            int value = process.waitFor();
            return returnResult(value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }

    /**
     * Reads the version name of a fixed package and returns an empty string if that package is not
     * installed.
     */
    public static String getVersionName(Context context) {
        String versioncode = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo("com.brivofen.tuleyou.launcher", PackageManager.GET_ACTIVITIES);
            versioncode = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versioncode;
    }

    private static boolean returnResult(int value) {
        return value == 0;
    }

    /**
     * Wraps the argument in single quotes so the shell treats it as one word; an embedded quote is
     * closed, escaped and reopened, e.g. a'b becomes 'a'\''b'.
     */
    private static String shellQuote(String arg) {
        return "'" + arg.replace("'", "'\\''") + "'";
    }

    /**
     * Shows a non-cancelable network-lost notice; returns at once if this instance's dialog is
     * already visible.
     */
    public void showDialog(Context context) {
        if (customAlert != null) {
            if (customAlert.isShowing()) {
                return;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.custom_dialog, null);

        builder.setView(dialogView);
        TextView titleTextView = dialogView.findViewById(R.id.title);
        TextView messageTextView = dialogView.findViewById(R.id.message);
        TextView stTextView = dialogView.findViewById(R.id.stText);
        LinearLayout stButton = dialogView.findViewById(R.id.stButton);        // 设置自定义 UI 元素的内容
        titleTextView.setText("提示");
        messageTextView.setText("网络已断开，请先连接网络！");
        // With cancel disabled, the dialog closes only through the settings button or
        // dismissNetDia.
        builder.setCancelable(false);

        // 显示对话框
        customAlert = builder.show();

        int dialogWidth = (int) context.getResources().getDimension(R.dimen.dp_200);
        int dialogHeight = (int) context.getResources().getDimension(R.dimen.dp_200);
        // The window size is set after show() because the dialog window gets its default layout
        // when it is shown.
        customAlert.getWindow().setLayout(dialogWidth, dialogHeight);

        stButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent setIntent = new Intent("android.settings.SETTINGS");
                context.startActivity(setIntent);
                // The dialog is dismissed after settings is started, and the reference is kept so
                // a later showDialog call sees it is no longer showing.
                customAlert.dismiss();
            }
        });
    }

    public void dismissNetDia() {
        if (customAlert != null) {
            Log.d("dismissNetDia","关闭网络提示弹窗");
            customAlert.dismiss();
        }
    }

    /**
     * Admin dialog asking for channel, room and password; it returns the shown dialog so the
     * caller can dismiss it too.
     */
    public static AlertDialog showManaDialog(Context context, HttpResponse callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.mana_dialog, null);
        builder.setView(dialogView);
        EditText et1 = dialogView.findViewById(R.id.et1);
        EditText et2 = dialogView.findViewById(R.id.et2);
        EditText et3 = dialogView.findViewById(R.id.et3);
        LinearLayout stButton = dialogView.findViewById(R.id.stButton);
        LinearLayout gbButton = dialogView.findViewById(R.id.gbButton);
        builder.setCancelable(false);

        // 显示对话框
        AlertDialog customAlert = builder.show();

        int dialogWidth = (int) context.getResources().getDimension(R.dimen.dp_220);
        int dialogHeight = (int) context.getResources().getDimension(R.dimen.dp_220);
        customAlert.getWindow().setLayout(dialogWidth, dialogHeight);

        stButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String channel = et1.getText().toString().trim();
                    String house = et2.getText().toString().trim();
                    String pass = et3.getText().toString().trim();
                    // Fields are checked in order and the first failure shows a toast and leaves
                    // the dialog open.
                    if (channel.isEmpty()) {
                        Toast.makeText(context, "渠道号不能为空", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (house.isEmpty()) {
                        Toast.makeText(context, "房间号不能为空", Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (pass.isEmpty()) {
                        Toast.makeText(context, "密码不能为空", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The password must equal a fixed constant; otherwise nothing is saved.
                    if (!pass.equals("123456")) {
                        Toast.makeText(context, "管理员密码错误", Toast.LENGTH_LONG).show();
                        return;
                    }
                    SharedPreferences sharedPreferences = context.getSharedPreferences(Constant.CH_ROOM, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(Constant.CHANNEL, channel);
                    editor.putString(Constant.ROOMNUMBER, house);
                    editor.apply();
                    // Saves channel and room joined by '&', e.g. C01 and 302 become C01&302. The
                    // file readers split on that separator to recover the channel.
                    FileUtils.saveFile(context, channel + "&" + house);
                    customAlert.dismiss();
                    // The background fetch starts only after saving, so the callback sees the new
                    // channel already in preferences.
                    Utils.getBgImage(channel, callback);
                } catch (Exception e) {
                    Log.d("input err", e.toString());
                }
            }
        });
        gbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customAlert.dismiss();
            }
        });

        stButton.setOnFocusChangeListener(Utils::changeButtonBd);
        gbButton.setOnFocusChangeListener(Utils::changeButtonBd);
        et1.setOnFocusChangeListener(Utils::changeBd);
        et2.setOnFocusChangeListener(Utils::changeBd);
        et3.setOnFocusChangeListener(Utils::changeBd);
        return customAlert;
    }

    /**
     * Shorter admin dialog that takes only the channel and asks for no password.
     */
    public static AlertDialog showNewManaDialog(Context context, HttpResponse callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.new_mana_dialog, null);
        builder.setView(dialogView);
        EditText et1 = dialogView.findViewById(R.id.et1);
        LinearLayout stButton = dialogView.findViewById(R.id.stButton);
        LinearLayout gbButton = dialogView.findViewById(R.id.gbButton);
        builder.setCancelable(false);

        // 显示对话框
        AlertDialog customAlert = builder.show();

        int dialogWidth = (int) context.getResources().getDimension(R.dimen.dp_180);
        int dialogHeight = (int) context.getResources().getDimension(R.dimen.dp_120);
        customAlert.getWindow().setLayout(dialogWidth, dialogHeight);

        stButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String channel = et1.getText().toString().trim();
                    if (channel.isEmpty()) {
                        Toast.makeText(context, "渠道号不能为空", Toast.LENGTH_LONG).show();
                        return;
                    }
                    SharedPreferences sharedPreferences = context.getSharedPreferences(Constant.CH_ROOM, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(Constant.CHANNEL, channel);
                    editor.apply();
                    // Writes the channel alone with no '&'; the readers below then keep the whole
                    // string as the channel.
                    FileUtils.saveFile(context, channel);
                    customAlert.dismiss();
                    Utils.getBgImage(channel, callback);
                } catch (Exception e) {
                    Log.d("input err", e.toString());
                }
            }
        });
        gbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customAlert.dismiss();
            }
        });

        stButton.setOnFocusChangeListener(Utils::changeButtonBd);
        gbButton.setOnFocusChangeListener(Utils::changeButtonBd);
        et1.setOnFocusChangeListener(Utils::changeBd);
        return customAlert;
    }

    /**
     * Asks for all-files access and, when every requested permission is granted, restores the
     * channel from the saved file into preferences.
     */
    public static void requestRead2writePermission(Context context) {
        //申请读写内存卡内容的权限
        XXPermissions.with(context)
                .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            Toast.makeText(context, "获取存储权限成功", Toast.LENGTH_SHORT).show();
                            try {
                                String channel = FileUtils.getFileStr(context);
                                // Keeps only the part before '&', e.g. C01&302 becomes C01; a
                                // value without '&' is used whole.
                                if (channel.contains("&")) {
                                    channel = channel.split("&")[0];
                                }
                                SharedPreferences sharedPreferences = context.getSharedPreferences(Constant.CH_ROOM, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putString(Constant.CHANNEL, channel);
                                editor.apply();
                            } catch (Exception e) {
                                Log.d("err", e.toString());
                            }
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // When the user has denied permanently, the system dialog can no longer
                        // appear, so the app's permission settings page is opened instead.
                        if (never) {
                            Toast.makeText(context, "永久获取存储权限失败", Toast.LENGTH_SHORT).show();
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(context, permissions);
                        } else {
                            Toast.makeText(context, "获取存储权限失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Same restore as the permission callback without asking first. split on a string with no '&'
     * returns the whole string, so both forms of the saved file work.
     */
    public static void getChannelData(Context context) {
        try {
            String channel = FileUtils.getFileStr(context).split("&")[0];
            Log.d("channel:", channel);
            SharedPreferences sharedPreferences = context.getSharedPreferences(Constant.CH_ROOM, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(Constant.CHANNEL, channel);
            editor.apply();
        } catch (Exception e) {
            Log.d("err", e.toString());
        }
    }

    /**
     * Stores the chosen TV app package in its own preferences file, separate from the channel
     * data.
     */
    public static void savePk(Context context, String pkname) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constant.tv_packagename, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("pkname", pkname);
        editor.apply();
    }

    public static String getTVpk(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constant.tv_packagename, Context.MODE_PRIVATE);
        // Falls back to a fixed package name when savePk has never been called.
        return sharedPreferences.getString("pkname", "com.newtv.cboxtv");
    }


}
