/*
 * Runs the launcher once under Robolectric against the test backend and prints what its screen
 * shows, without asserting anything. It installs five packages, goes online, builds MainActivity
 * and sends a connectivity change. If the channel dialog is showing, it types the channel system
 * property (empty when unset) and confirms. It then idles the main looper for three seconds so
 * replies can land, and prints the clock, network icon, main tiles with their items, background
 * source, settings tiles and the texts of open dialogs.
 */
package com.brivofen.tuleyou.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The start, not a test: runs the launcher under Robolectric against the backend stand-in and prints
 * its screen. README: mvn -q test -Dtest=LauncherStart -Dchannel=8001
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStart {
    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in: " + TestSupport.backend().baseUrl());
        for (String app : new String[]{"me.thomastv.rebootupdate", "com.brivofen.tuleyou", "com.gitvdemo.video",
                "com.newtv.cboxtv", "com.android.tv.settings"}) {
            TestSupport.install(app);
        }
        TestSupport.setOnline(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TestSupport.connectivityChanged(true);

        String channel = System.getProperty("channel", "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog counts as the channel dialog only if it is showing and has the et1 field; any
        // other latest dialog is left alone.
        if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.et1) != null) {
            System.out.println("channel dialog: entering " + channel);
            ((EditText) dialog.findViewById(R.id.et1)).setText(channel);
            dialog.findViewById(R.id.stButton).performClick();
        }
        // Polls for three seconds of real time and idles the main looper every 50 ms, because
        // replies are posted from other threads.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("clock: " + ((TextView) activity.findViewById(R.id.time)).getText());
        // im_wf is the online icon, and any other drawable is reported as offline.
        System.out.println("network icon: " + (shadowOf(((ImageView) activity.findViewById(R.id.im1)).getDrawable())
                .getCreatedFromResId() == R.drawable.im_wf ? "online" : "offline"));
        GridView tiles = activity.findViewById(R.id.gm_grid);
        for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
            TextView label = tiles.getAdapter().getView(i, null, tiles).findViewById(R.id.item_label);
            System.out.println("tile " + i + ": " + label.getText() + " -> " + tiles.getAdapter().getItem(i));
        }
        // Any background drawable not created from la_bg is reported as the channel's image.
        boolean image = shadowOf(((ImageView) activity.findViewById(R.id.rl_m)).getDrawable()).getCreatedFromResId() != R.drawable.la_bg;
        System.out.println("background: " + (image ? "the channel's image" : "the default la_bg"));
        GridView settings = activity.findViewById(R.id.setting_grid);
        for (int i = 0; i < settings.getAdapter().getCount(); i++) {
            System.out.println("settings tile: " + ((ApplicationInfo) settings.getAdapter().getItem(i)).packageName);
        }
        // The shown-dialog list may include dialogs that have since closed, so only those still
        // showing are printed.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (!shown.isShowing()) continue;
            List<String> texts = new ArrayList<>();
            collectTexts(shown.getWindow().getDecorView(), texts);
            System.out.println("open dialog: " + texts);
        }
        TestSupport.stop(controller);
    }

    /**
     * Walks the view tree depth first and skips any view that is not VISIBLE, along with its
     * children. A TextView contributes its text, or its hint when the text is empty.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // String.valueOf turns a null hint into "null", which the next line drops.
            String shown = text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint());
            if (!shown.equals("null")) texts.add(shown);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
