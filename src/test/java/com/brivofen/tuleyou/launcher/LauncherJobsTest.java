/*
 * Robolectric tests of MainActivity's work with the backend: launching apps from tiles and logging
 * their use, the offline dialog, TV app lookup, the channel and admin dialogs, channel
 * backgrounds, version checks with download and install, connectivity changes and download
 * failures. setUp resets the backend data and sets the newest version to 1.0.1, a value that
 * onlyANewerVersionIsOffered shows is not offered. Replies come on OkHttp threads, so assertions
 * on them go through TestSupport.waitUntil, which keeps idling the main looper.
 */
package com.brivofen.tuleyou.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;

/** The launcher's jobs against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LauncherJobsTest {
    private BackendServer backend;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private GridView tiles;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.backend();
        backend.data.setProperty("version.newVersion", "1.0.1");
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) TestSupport.stop(controller);
    }

    /**
     * start builds and sets up the activity at once, so the network state and the channel file
     * have to be in place before it is called.
     */
    private void start(String channelFile, boolean online) {
        TestSupport.setOnline(online);
        controller = TestSupport.start(channelFile);
        activity = controller.get();
        tiles = activity.findViewById(R.id.gm_grid);
    }

    /**
     * The activity's preferences file named by Constant.CH_ROOM, which holds the channel and room
     * number keys.
     */
    private SharedPreferences prefs() {
        return activity.getSharedPreferences(Constant.CH_ROOM, Context.MODE_PRIVATE);
    }

    /**
     * Builds a fresh tile view from the adapter instead of reading a laid-out child of the grid.
     */
    private View tile(int position) {
        return tiles.getAdapter().getView(position, null, tiles);
    }

    /**
     * The drawable resource id that Robolectric recorded for the view's current image.
     */
    private int drawableRes(int viewId) {
        return shadowOf(((ImageView) activity.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    /** Hands a reply to the activity, as the launcher's own calls do, and waits for it. */
    private HttpResponse replyTo(AtomicBoolean done) {
        return new HttpResponse() {
            @Override
            public void onSuccess(int type, String string) {
                activity.onSuccess(type, string);
                done.set(true);
            }

            @Override
            public void onFailure(int type, String string) {
                // A failure only marks the reply as done, and the activity never sees it.
                done.set(true);
            }
        };
    }

    /** Waits for the next started activity with the action (any action when null). */
    private Intent awaitStarted(String action) throws InterruptedException {
        AtomicReference<Intent> started = new AtomicReference<>();
        TestSupport.waitUntil(() -> {
            // getNextStartedActivity removes each intent it returns, so any intent that does not
            // match is dropped here.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && (action == null || action.equals(next.getAction()))) started.set(next);
            return started.get() != null;
        });
        return started.get();
    }

    /** Waits until the latest dialog (a popup shown from okhttp's thread) holds the view. */
    private static Dialog awaitDialogWith(int viewId) throws InterruptedException {
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static TextView text(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    @Test
    public void onlineTileClickLaunchesTheAppAndLogsTheUse() throws Exception {
        // The first tile's package is installed, and the channel file holds channel 8001 and room
        // 101 joined by an ampersand.
        TestSupport.install("me.thomastv.rebootupdate");
        start("8001&101", true);
        prefs().edit().putString(Constant.ROOMNUMBER, "101").apply();
        tile(0).performClick();
        // The launch happens during the click, but the usage log goes over HTTP and has to be
        // awaited.
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals("me.thomastv.rebootupdate", launch.getComponent().getPackageName());
        assertEquals("8001", launch.getStringExtra(Constant.CHANNEL));
        // Exactly one usage log must arrive. Its JSON carries the channel, the room as deviceMark,
        // the tile label and app type 1.
        TestSupport.waitUntil(() -> backend.usageLogs.size() == 1);
        JSONObject log = new JSONObject(backend.usageLogs.get(0));
        assertEquals("8001", log.getString("channelCode"));
        assertEquals("101", log.getString("deviceMark"));
        assertEquals("经典游戏", log.getString("appName"));
        assertEquals("1", log.getString("appType"));
    }

    @Test
    public void offlineTileClickShowsTheNetworkDialogThatOpensSettings() {
        start("8001&101", false);
        // Offline, a tile click shows the network alert instead of launching. The alert's button
        // opens system settings and closes the alert.
        tile(1).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("网络已断开，请先连接网络！", text(dialog, R.id.message).getText().toString());
        dialog.findViewById(R.id.stButton).performClick();
        assertEquals("android.settings.SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tvTileLaunchesTheInstalledTvApp() throws Exception {
        TestSupport.install("com.newtv.cboxtv");
        start("8001", true);
        tile(3).performClick();
        // This launch is awaited because it follows an asynchronous step, unlike the game tile's
        // launch.
        assertEquals("com.newtv.cboxtv", awaitStarted(null).getComponent().getPackageName());
    }

    @Test
    public void tvTileOffersAMissingTvAppAndRemembersIt() throws Exception {
        // With channel 8002 and no TV app installed, the backend's TV app is offered in a popup
        // whose cancel button is hidden. Its package name is stored and becomes the TV tile's
        // item.
        start("8002", true);
        tile(3).performClick();
        Dialog popup = awaitDialogWith(R.id.tvVersion);
        assertEquals("V1.0.0", text(popup, R.id.tvVersion).getText().toString());
        assertEquals("1.更新电视直播", text(popup, R.id.tvVersionContext).getText().toString());
        assertEquals(View.GONE, popup.findViewById(R.id.tvCancel).getVisibility());
        assertEquals("com.hotel.tvlive", Utils.getTVpk(activity));
        assertEquals("com.hotel.tvlive", tiles.getAdapter().getItem(3));
    }

    @Test
    public void firstConnectionAsksForTheChannelAndSavesIt() throws Exception {
        // The activity starts with no channel file while offline, and going online brings up the
        // channel dialog.
        start(null, false);
        TestSupport.connectivityChanged(true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // An empty channel is refused with a toast, and the dialog stays open.
        dialog.findViewById(R.id.stButton).performClick();
        assertEquals("渠道号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et1)).setText("8001");
        dialog.findViewById(R.id.stButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("8001", prefs().getString(Constant.CHANNEL, ""));
        assertEquals("8001", FileUtils.getFileStr(activity));
        // Once the channel is saved, its data loads and the grid grows from four tiles to five.
        TestSupport.waitUntil(() -> tiles.getAdapter().getCount() == 5);
    }

    @Test
    public void adminDialogChecksEachFieldAndThePassword() throws Exception {
        start("8002", false);
        // Each step fills the three fields and expects the toast for the first problem found, with
        // the dialog still open.
        AlertDialog dialog = Utils.showManaDialog(activity, activity);
        String[][] steps = {{"", "", "", "渠道号不能为空"}, {"8001", "", "", "房间号不能为空"},
                {"8001", "101", "", "密码不能为空"}, {"8001", "101", "000000", "管理员密码错误"}};
        for (String[] step : steps) {
            ((EditText) dialog.findViewById(R.id.et1)).setText(step[0]);
            ((EditText) dialog.findViewById(R.id.et2)).setText(step[1]);
            ((EditText) dialog.findViewById(R.id.et3)).setText(step[2]);
            dialog.findViewById(R.id.stButton).performClick();
            assertEquals(step[3], ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        ((EditText) dialog.findViewById(R.id.et3)).setText("123456");
        dialog.findViewById(R.id.stButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("8001", prefs().getString(Constant.CHANNEL, ""));
        assertEquals("101", prefs().getString(Constant.ROOMNUMBER, ""));
        assertEquals("8001&101", FileUtils.getFileStr(activity));
        TestSupport.waitUntil(() -> tiles.getAdapter().getCount() == 5);
        // A later getChannelData call leaves the stored channel unchanged.
        Utils.getChannelData(activity);
        assertEquals("8001", prefs().getString(Constant.CHANNEL, ""));
    }

    @Test
    public void channelBackgroundAndServiceTile() throws Exception {
        start("8001", true);
        // For channel 8001 the backend image replaces la_bg as a bitmap 160 pixels wide, and a
        // fifth service tile appears in a five-column grid.
        TestSupport.waitUntil(() -> tiles.getAdapter().getCount() == 5 && drawableRes(R.id.rl_m) != R.drawable.la_bg);
        BitmapDrawable background = (BitmapDrawable) ((ImageView) activity.findViewById(R.id.rl_m)).getDrawable();
        assertEquals(160, background.getBitmap().getWidth());
        assertEquals("服务", ((TextView) tile(4).findViewById(R.id.item_label)).getText().toString());
        assertEquals("com.hotel.service", tiles.getAdapter().getItem(4));
        assertEquals(5, tiles.getNumColumns());
    }

    @Test
    public void channelBackgroundBranches() throws Exception {
        start("8001", true);
        TestSupport.waitUntil(() -> tiles.getAdapter().getCount() == 5);
        AtomicBoolean done = new AtomicBoolean();
        // Unknown channel 9999: once the reply is handled, the grid still has five tiles.
        Utils.getBgImage("9999", replyTo(done));
        TestSupport.waitUntil(done::get);
        assertEquals(5, tiles.getAdapter().getCount());

        done.set(false);
        // Channel 8002 brings the grid back to four tiles and the background back to la_bg.
        Utils.getBgImage("8002", replyTo(done));
        TestSupport.waitUntil(() -> done.get() && tiles.getAdapter().getCount() == 4);
        assertEquals(R.drawable.la_bg, drawableRes(R.id.rl_m));

        Utils.getBgImage("8001", replyTo(new AtomicBoolean()));
        TestSupport.waitUntil(() -> tiles.getAdapter().getCount() == 5);
        // With channel 8001 restored and then the stored channel cleared, a reconnect drops the
        // grid to four tiles. This is checked right after idling, without waiting for any reply.
        prefs().edit().putString(Constant.CHANNEL, "").apply();
        TestSupport.connectivityChanged(true);
        assertEquals(4, tiles.getAdapter().getCount());
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        // Version 1.0.2 is offered at start. All-files access is granted, and package installs are
        // allowed before the update button is pressed.
        backend.data.setProperty("version.newVersion", "1.0.2");
        TestSupport.setStorageManager(true);
        start("8001", true);
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        Dialog popup = awaitDialogWith(R.id.tvVersion);
        assertEquals("V1.0.2", text(popup, R.id.tvVersion).getText().toString());
        // The update button starts the download. The progress dialog must reach 100, and an
        // ACTION_VIEW intent opens the apk, whose size must equal the served file's size.
        popup.findViewById(R.id.tvUpSylste).performClick();
        ProgressBar progress = awaitDialogWith(R.id.myProgressBar).findViewById(R.id.myProgressBar);
        Intent install = awaitStarted(Intent.ACTION_VIEW);
        assertEquals(100, progress.getProgress());
        File apk = new File(install.getData().getPath());
        assertEquals(new File("stubs/server/files/launcher-1.0.2.apk").length(), apk.length());
    }

    @Test
    public void onlyANewerVersionIsOfferedComparedPartByPart() throws Exception {
        start("8001", false);
        // Each reply is awaited before checking that no dialog at all has been shown.
        for (String version : new String[]{"1.0.1", "2"}) {
            backend.data.setProperty("version.newVersion", version);
            AtomicBoolean done = new AtomicBoolean();
            Utils.getApplicationInfor(replyTo(done));
            TestSupport.waitUntil(done::get);
            assertNull(ShadowDialog.getLatestDialog());
        }
        backend.data.setProperty("version.newVersion", "2.0");
        Utils.getApplicationInfor(replyTo(new AtomicBoolean()));
        assertEquals("V2.0", text(awaitDialogWith(R.id.tvVersion), R.id.tvVersion).getText().toString());
    }

    @Test
    public void disconnectShowsTheDialogAndReconnectDismissesIt() throws Exception {
        start("8001", true);
        TestSupport.connectivityChanged(false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(R.drawable.im_wwf, drawableRes(R.id.im1));
        TestSupport.connectivityChanged(true);
        assertFalse(dialog.isShowing());
        assertEquals(R.drawable.im_wf, drawableRes(R.id.im1));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_pro).getVisibility());
    }

    @Test
    public void downloadReportsFailureForAnUnreachableUrlOrAnErrorStatus() throws Exception {
        int port;
        // Binding port 0 and then closing the socket yields a local port with nothing listening on
        // it, so a connection there fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The two URLs cover a connection that cannot be made and an error status for a file the
        // backend lacks.
        for (String url : new String[]{"http://127.0.0.1:" + port + "/update.apk", backend.baseUrl() + "/files/missing.apk"}) {
            download(url);
        }
    }

    /**
     * Waits for either callback. Success is stored with a "success" prefix, so the assertion can
     * tell it apart from a failure message.
     */
    private static void download(String url) throws InterruptedException {
        AtomicReference<String> failure = new AtomicReference<>();
        DownloadUtil.download(url, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(String filepath) {
                failure.set("success: " + filepath);
            }

            @Override
            public void onDownloading(int progress) {
            }

            @Override
            public void onDownloadFailed(String msg) {
                failure.set(msg);
            }
        });
        TestSupport.waitUntil(() -> failure.get() != null);
        assertFalse(failure.get(), failure.get().startsWith("success"));
    }
}
