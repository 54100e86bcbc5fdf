/*
 * Runs the launcher home screen. At creation it fills a four-slot list of package names from
 * installed apps, builds the category and settings grids, starts a ticking clock and begins
 * watching connectivity. Whenever the network is up, through onResume or the connectivity
 * broadcast, refreshBg calls Utils to request the channel's background and update info. onSuccess
 * then dispatches each reply by type code to restyle the grid, offer an update, or open or install
 * the TV app. The channel read from a private file is shared through SharedPreferences, and the
 * static Constant.isConnectNet flag gates launches.
 */
package com.brivofen.tuleyou.launcher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lxj.xpopup.XPopup;
import com.brivofen.tuleyou.launcher.pop.ProgressBarPopupView;
import com.brivofen.tuleyou.launcher.pop.UpdatePopupView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Implements HttpResponse so the activity itself is passed to the Utils requests, and implements
 * the adapter's listener so grid taps arrive in onLvItemClick.
 */
public class MainActivity extends Activity implements HttpResponse, GameListAdapter.LvItemClickListener {
    private GridView gridView, gridViewSet;
    /**
     * Package names for the category grid, by index. Indexes 0 to 2 launch directly, 3 holds the
     * TV app, and an optional index 4 holds the app named by the background reply. The text "1"
     * marks a slot with no installed package.
     */
    private List<String> mAppsInforGr;
    /**
     * Entries for the settings grid: up to two installed system apps, plus a made-up entry whose
     * packageName is "service", appended last.
     */
    private List<ApplicationInfo> mAppsInforSt;
    private PackageManager mPackageManager;
    private GameListAdapter gameListAdapter;
    private LinearLayout ll_pro;
    /**
     * Created on the main thread while the activity is constructed, so the runnables it posts run
     * on the UI thread.
     */
    private Handler handler = new Handler();
    private Utils utils = new Utils();
    private TextView time;
    /**
     * Dialog from Utils.showNewManaDialog. It is created once and shown again while the private
     * channel file stays empty.
     */
    AlertDialog ad;

    private NetworkReceiver networkChangeReceiver;
    /**
     * Cached channel, refreshed from preferences before launches and background requests.
     * onLvItemClick uses this cached value when it asks for the TV app.
     */
    private String channel = "";

    /**
     * Self-repeating clock: each run formats the current time and reposts itself after 1000 ms,
     * until onDestroy removes it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // 获取当前时间并显示
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
            String currentTime = sdf.format(new Date());
            time.setText(currentTime);
            // 每隔一秒后执行runnable
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Order matters here. initPackageName must fill both lists and the PackageManager before
     * initView hands them to the adapters. initView must find the clock view before the clock's
     * first tick.
     */
    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Utils.requestRead2writePermission(this);
        Utils.getChannelData(this);
        initPackageName();
        initView();
        initData();
        startTimer();
        registerNetworkReceiver();
    }

    private ImageView im1;
    private ImageView rl_m;

    private Timer timer;
    private TimerTask timerTask;

    private void initView() {
        im1 = findViewById(R.id.im1);
        rl_m = findViewById(R.id.rl_m);

        gridView = findViewById(R.id.gm_grid);
        ll_pro = findViewById(R.id.ll_pro);
        gameListAdapter = new GameListAdapter(this, mAppsInforGr, mPackageManager, this);
        gridView.setAdapter(gameListAdapter);
        gridViewSet = findViewById(R.id.setting_grid);
        gridViewSet.setAdapter(new SettingListAdapter(this, mAppsInforSt, mPackageManager));
        time = findViewById(R.id.time);
        // Starts the clock immediately; from then on the runnable keeps itself going.
        handler.post(runnable);
    }

    /**
     * Counts ticks of the startup timer. Only the tick on which it reaches 10 does anything.
     */
    private int tm = 0;//网络连接轮询

    /**
     * Schedules a background tick every 1000 ms, starting at once. Ticks fall at about 0 s, 1 s
     * and so on, so tm reaches 10 on the tenth tick, about 9 s in. That tick hides the progress
     * bar and shows or dismisses the network dialog based on Constant.isConnectNet. Later ticks
     * keep counting but act no more.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    tm++;
                    if (tm == 10) {
                        // TimerTask runs off the UI thread, so the view changes are posted back
                        // with runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ll_pro.setVisibility(View.GONE);
                                if (!Constant.isConnectNet) utils.showDialog(MainActivity.this);
                                else utils.dismissNetDia();
                            }
                        });

                    }
                }
            };
        }
        timer.schedule(timerTask, 0, 1000);//立即执行，1000ms执行一次
    }

    /**
     * Launches only while Constant.isConnectNet is true. It first reports the click with the
     * channel and room number from preferences, then starts the app's launch intent with the
     * channel as an extra. When offline it shows the Utils network dialog instead.
     */
    private void startCustActivity(String packageName, String typeId, String type) {
        if (Constant.isConnectNet) {

            SharedPreferences user_ch_room = getSharedPreferences(Constant.CH_ROOM, Activity.MODE_PRIVATE);
            channel = user_ch_room.getString(Constant.CHANNEL, "");
            Utils.sendClickNum(channel, user_ch_room.getString(Constant.ROOMNUMBER, ""), type, typeId);

            Log.d("packageName", packageName);
            // getLaunchIntentForPackage returns null when the package has no launcher entry, and
            // in that case nothing opens.
            Intent launchIntent = mPackageManager.getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                launchIntent.putExtra(Constant.CHANNEL, channel);
                startActivity(launchIntent);
                return;
            }
        } else {
            new Utils().showDialog(this);
        }
    }


    /**
     * Rechecks connectivity every time the activity returns to the foreground. When connected it
     * repeats the background and update requests. Otherwise it shows the offline icon and clears
     * the shared flag, which blocks launches.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (netWorkState(this)) {
            Log.d("onReceive", "网络已连接");
            refreshBg();
        } else {
            Log.d("onReceive", "网络已断开");
            im1.setImageResource(R.drawable.im_wwf);
            Constant.isConnectNet = false;
        }
    }

    /**
     * Marks the network as up, then requests the channel's background if a channel is stored. With
     * no channel it drops a fifth grid cell and goes back to four columns, since only the
     * background reply adds that cell. The update check is requested in both cases.
     */
    private void refreshBg() {
        im1.setImageResource(R.drawable.im_wf);
        Constant.isConnectNet = true;
        SharedPreferences user_ch_room = getSharedPreferences(Constant.CH_ROOM, Activity.MODE_PRIVATE);
        channel = user_ch_room.getString(Constant.CHANNEL, "");
        if (!channel.isEmpty()) Utils.getBgImage(channel, this);
        else {
            if (mAppsInforGr.size() == 5) {
                mAppsInforGr.remove(4);
                gridView.setNumColumns(4);
                gameListAdapter.update(mAppsInforGr);
            }
        }
        Utils.getApplicationInfor(this);
    }


    /**
     * Starts the category list with four "1" placeholders, then overwrites a slot for each
     * expected package found installed.
     */
    private void initPackageName() {
        mPackageManager = this.getPackageManager();
        List<ApplicationInfo> mAppsInfo = mPackageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        mAppsInforGr = new ArrayList<>();
        for (int i = 0; i < 4; i++)
            mAppsInforGr.add("1");
        mAppsInforSt = new ArrayList<>();
        for (int i = 0; i < mAppsInfo.size(); i++) {
            ApplicationInfo applicationInfo = mAppsInfo.get(i);
            // Each package has its own fixed index, so the order of installed apps does not
            // matter, and a package missing from the device leaves its placeholder in place.
            if (applicationInfo.packageName.equals("me.thomastv.rebootupdate"))  mAppsInforGr.set(0, "me.thomastv.rebootupdate");
            if (applicationInfo.packageName.equals("com.brivofen.tuleyou"))  mAppsInforGr.set(1, "com.brivofen.tuleyou");
            if (applicationInfo.packageName.equals("com.gitvdemo.video"))  mAppsInforGr.set(2, "com.gitvdemo.video");//影视
            if (applicationInfo.packageName.equals("com.newtv.cboxtv"))  mAppsInforGr.set(3, "com.newtv.cboxtv");//电视直播
            if (applicationInfo.packageName.equals("com.android.tv.settings")) mAppsInforSt.add(applicationInfo);//系统设置
            if (applicationInfo.packageName.equals("com.droidlogic.FileBrower")) mAppsInforSt.add(applicationInfo);//文件管理
        }
        // Appended after the loop, so this entry is always last in the settings list.
        ApplicationInfo service = new ApplicationInfo();//客服
        service.packageName = "service";
        mAppsInforSt.add(service);
    }

    /**
     * Copies the channel from the private file into preferences, keeping only the text before the
     * first '&'. For example, "abc&101" stores "abc". A missing or empty file stores an empty
     * channel, which refreshBg treats as no channel.
     */
    private void initData() {
        try {
            String channel = FileUtils.getFileStr(this);
            Log.d("channel==", channel);
            if (channel.contains("&")) {
                String[] split = channel.split("&");
                channel = split[0];
            }
            SharedPreferences.Editor editor = getSharedPreferences(Constant.CH_ROOM, Activity.MODE_PRIVATE).edit();
            editor.putString(Constant.CHANNEL, channel);
            editor.apply();
        } catch (Exception e) {
            Log.d("err", e.toString());
        }
    }

    //监控网络变化
    private void registerNetworkReceiver() {
        // Listens for the connectivity-change broadcast, registered for the activity's lifetime
        // and removed in onDestroy.
        networkChangeReceiver = new NetworkReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.registerReceiver(networkChangeReceiver, intentFilter);
    }

    //销毁
    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(networkChangeReceiver);
        // Stops the timer thread and the clock's reposting so neither touches views after
        // destruction.
        timer.cancel();
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onSuccess(int type, String string) {
        // Replies are routed by the Utils type constant; replies to SEND_CLICK_NUM are only
        // logged.
        switch (type) {
            case Utils.SEND_CLICK_NUM:
                Log.d("response", string);
                break;
            case Utils.GET_BG_IMAGE://背景协议
                try {
                    Log.d("response", string);
                    JSONObject jsonObject = new JSONObject(string);
                    int status = jsonObject.getInt("status");
                    if (status == 200) {
                        // A data field that reads as the text "null" is skipped, leaving the
                        // background and grid unchanged.
                        String data = jsonObject.getString("data");
                        Log.d("data", data);
                        //背景图加载
                        if (!data.equals("null")) {
                            JSONObject dataJson = new JSONObject(data);
                            String imgUrl = dataJson.getString("imgUrl");
                            String appName = dataJson.getString("appName");

                            // Views are changed through runOnUiThread because this callback may
                            // arrive off the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!imgUrl.isEmpty())
                                        Glide.with(MainActivity.this).load(imgUrl).apply(RequestOptions.centerCropTransform()).into(rl_m);
                                    else rl_m.setImageResource(R.drawable.la_bg);

                                    // A non-empty appName adds a fifth cell only when exactly four
                                    // exist, so repeated replies neither stack entries nor replace
                                    // an existing fifth. An empty appName removes the fifth cell
                                    // and restores four columns.
                                    if (!appName.isEmpty()) {
                                        if (mAppsInforGr.size() == 4) {
                                            //电视直播按钮第四个按钮
                                            gridView.setNumColumns(5);
                                            mAppsInforGr.add(appName);
                                        }
                                    } else {
                                        if (mAppsInforGr.size() == 5) mAppsInforGr.remove(4);
                                        gridView.setNumColumns(4);
                                    }
                                    // Redraws in every case, since the adapter shares this list
                                    // object.
                                    gameListAdapter.update(mAppsInforGr);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    Log.d("err", e.toString());
                }
                break;
            case Utils.GET_APP_INFOR://检查升级
                try {
                    Log.d("response", string);
                    JSONObject jsonObject = new JSONObject(string);
                    int status = jsonObject.getInt("status");
                    if (status == 200) {
                        String data = jsonObject.getString("data");
                        JSONObject dataJson = new JSONObject(data);
                        // A newVersion without a dot makes the whole handler return early, before
                        // any comparison.
                        String newVersion1 = dataJson.getString("newVersion");
                        String apkUrl = dataJson.getString("apkUrl");
                        int forceUpdate = dataJson.getInt("forceUpdate");
                        int displayDescription = dataJson.getInt("displayDescription");
                        String updateDescription = dataJson.getString("updateDescription");
                        // 返回1.0.0
                        if (!newVersion1.contains(".")) return;
                        // 逐段比较版本号，第一处不同的段决定新旧
                        String[] newParts = newVersion1.replace("V", "").replace("v", "").split("\\.");
                        // Both versions lose every 'V' and 'v' and are split on dots. A
                        // non-numeric segment throws and falls through to the catch below, so no
                        // popup appears.
                        String[] currentParts = Utils.getVersionName(this).replace("V", "").replace("v", "").split("\\.");
                        int newVersion = 0, currentVersion1 = 0;
                        // Compares segment by segment, padding the shorter version with zeros and
                        // stopping after the first difference. New "V1.0.10" against current
                        // "1.0.9" stops at 10 > 9 and offers the update. "1.1" against "1.1.0"
                        // stays equal and does nothing.
                        for (int i = 0; i < Math.max(newParts.length, currentParts.length) && newVersion == currentVersion1; i++) {
                            newVersion = i < newParts.length ? Integer.parseInt(newParts[i]) : 0;
                            currentVersion1 = i < currentParts.length ? Integer.parseInt(currentParts[i]) : 0;
                        }
                        if (newVersion > currentVersion1) {
                            // The update popup ignores outside taps and the back key. Confirming
                            // it opens a progress popup that is given apkUrl, while forceUpdate
                            // and displayDescription pass through unchanged.
                            new XPopup.Builder(this)
                                .dismissOnTouchOutside(false)
                                .dismissOnBackPressed(false)
                                .asCustom(new UpdatePopupView(this, forceUpdate, displayDescription, newVersion1, updateDescription,()->{

                                    new XPopup.Builder(this)
                                            .dismissOnTouchOutside(false)
                                            .asCustom(new ProgressBarPopupView(this, apkUrl))
                                            .show();
                                }))
                                .show();
                    }
                    }
                } catch (Exception e) {
                    Log.d("err", e.toString());
                }

                break;
            case Utils.GET_TV_APK://获取电视直播APK
                try {
                    Log.d("GET_TV_APK", string);
                    JSONObject response = new JSONObject(string);
                    int status = response.getInt("status");
                    if (status == 200) {
                        String data = response.getString("data");
                        JSONObject dataList = new JSONObject(data);
                        String apkUrl = dataList.getString("url");
                        String appName = dataList.getString("appName");
                        int appStatus = dataList.getInt("status");
                        // Nothing happens unless the reply carries a URL. The installed check then
                        // scans every installed package for appName.
                        if (!apkUrl.isEmpty()) {
                            List<ApplicationInfo> infoList = mPackageManager.getInstalledApplications(PackageManager.GET_META_DATA);
                            boolean isApkInstalled = false;
                            for (int i = 0; i < infoList.size(); i++) {
                                ApplicationInfo applicationInfo = infoList.get(i);
                                if (applicationInfo.packageName.equals(appName)) {
                                    isApkInstalled = true;
                                    break;
                                }
                            }
                            // Only a non-empty appName with status 1 acts. An installed app is
                            // launched with typeId "4". Otherwise the previously saved TV package
                            // is uninstalled before the install popup is offered.
                            if (!appName.isEmpty() && appStatus == 1) {

                                if (isApkInstalled) {
                                    Log.d("开始安装", "应用已安装");
                                    startCustActivity(appName, "4", "电视直播");
                                } else {
                                    //先删除原有应用，再安装新的
                                    String tvPackage = Utils.getTVpk(this);
                                    if (!tvPackage.isEmpty()) {
                                        Log.d("删除旧版", "删除旧版");
                                        Utils.uninstallApk(getPackageManager(), tvPackage);
                                    }
                                    Log.d("开始安装", "开始安装");
                                    // The install prompt reuses UpdatePopupView with fixed
                                    // arguments, and confirming it downloads apkUrl in a progress
                                    // popup.
                                    new XPopup.Builder(this)
                                            .dismissOnTouchOutside(false)
                                            .dismissOnBackPressed(false)
                                            .asCustom(new UpdatePopupView(this, 2, 1, "1.0.0", "1.更新电视直播", () -> {

                                                new XPopup.Builder(this)
                                                        .dismissOnTouchOutside(false)
                                                        .asCustom(new ProgressBarPopupView(this, apkUrl))
                                                        .show();
                                            }))
                                            .show();
                                }

                                // Index 3 takes appName whether or not it is installed yet. The
                                // name is then stored through Utils.savePk and the grid is
                                // redrawn.
                                if (mAppsInforGr.size() > 3) mAppsInforGr.set(3, appName);
                                else mAppsInforGr.add(appName);
                                Utils.savePk(this, appName);
                                Log.d("mAppsInforGr", mAppsInforGr.toString());
                                gameListAdapter.update(mAppsInforGr);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("err", e.toString());
                }
                break;
        }
    }

    @Override
    public void onFailure(int type, String str) {
        // Failures of every request type are only logged, and the UI is left as it was.
        Log.d("err", str);
    }


    /**
     * Position 3 never launches directly: it requests the TV app info, and the GET_TV_APK reply
     * decides whether to launch or install. Positions 0 to 2 send typeIds 1 to 3, and position 4
     * launches its package with an empty type and typeId.
     */
    @Override
    public void onLvItemClick(int position) {
        try {
            String packageName = mAppsInforGr.get(position);
            String type = "";
            String typeId = "";
            if (position == 0) {
                type = "经典游戏";
                typeId = "1";
            }
            if (position == 1) {
                type = "3A游戏";
                typeId = "2";
            }
            if (position == 2) {
                type = "娱乐影音";
                typeId = "3";
            }
            if (position == 3) {
                Utils.getTvApk(channel, this);
            } else {
                startCustActivity(packageName, typeId, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports whether the active network offers internet on API 23 and later, or whether the
     * active NetworkInfo is available on older releases. A null context or any exception counts as
     * connected, so this method never turns a failure into the offline UI.
     */
    @SuppressLint("MissingPermission")
    private static boolean netWorkState(Context context) {
        boolean state = true;
        // 得到连接管理器对象
        if (null != context) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Network activeNetwork = connectivityManager.getActiveNetwork();
                    if (null != activeNetwork) {
                        NetworkCapabilities networkCapabilities =
                                connectivityManager.getNetworkCapabilities(activeNetwork);
                        if (null != networkCapabilities) {
                            state = networkCapabilities.hasCapability(
                                    NetworkCapabilities.NET_CAPABILITY_INTERNET);
                        } else {
                            state = false;
                        }
                    } else {
                        state = false;
                    }
                } else {//检查网络连接，需要网络连接权限
                    @SuppressLint("MissingPermission") NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (null != networkInfo) {
                        state = networkInfo.isAvailable();
                    } else {
                        state = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                state = true;
            }

        }
        return state;
    }

    //网络监听
    class NetworkReceiver extends BroadcastReceiver {
        /**
         * On connect it sets the icon and flag, and shows the channel dialog while the private
         * file is empty (created on first need, shown again if hidden). It then hides the progress
         * bar and the network dialog and refreshes the background. On disconnect it shows the
         * offline icon and the network dialog.
         */
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Acts only on the connectivity action, the same one registered in the filter.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                boolean state = netWorkState(context);
                if (state) {
                    Log.d("onReceive", "网络已连接");
                    im1.setImageResource(R.drawable.im_wf);
                    Constant.isConnectNet = true;
                    String result = FileUtils.getFileStr(MainActivity.this);
                    if (result.isEmpty()) {
                        if (null == ad) {
                            ad = Utils.showNewManaDialog(context, MainActivity.this);
                        } else if (!ad.isShowing()) {
                            ad.show();
                        }
                    }
                    ll_pro.setVisibility(View.GONE);
                    utils.dismissNetDia();
                    refreshBg();

                } else {
                    Log.d("onReceive", "网络已断开");
                    im1.setImageResource(R.drawable.im_wwf);
                    Constant.isConnectNet = false;
                    utils.showDialog(MainActivity.this);
                }
            }
        }
    }


}
