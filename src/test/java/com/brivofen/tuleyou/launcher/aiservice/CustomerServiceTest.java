/*
 * Robolectric tests of the settings grid, the customer-service dialog driven by AiUtils, and
 * TagLayout's wrapping. setUp resets the backend, goes offline, installs two settings apps and
 * starts MainActivity with no channel file, so the settings grid holds three tiles including one
 * for service. openService taps the service tile and waits for the question list's adapter, which
 * AiUtils sets only after the top-level questions arrive.
 */
package com.brivofen.tuleyou.launcher.aiservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivofen.tuleyou.launcher.MainActivity;
import com.brivofen.tuleyou.launcher.R;
import com.brivofen.tuleyou.launcher.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings grid, the customer-service dialog and its question layout. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {
    private ActivityController<MainActivity> controller;
    private GridView settings;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        TestSupport.setOnline(false);
        TestSupport.install("com.android.tv.settings");
        TestSupport.install("com.droidlogic.FileBrower");
        controller = TestSupport.start(null);
        settings = controller.get().findViewById(R.id.setting_grid);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stop(controller);
    }

    /**
     * Finds the settings tile whose ApplicationInfo has the given package name and builds its
     * view; the test fails if no tile matches.
     */
    private View tile(String packageName) {
        for (int i = 0; i < settings.getAdapter().getCount(); i++) {
            if (((ApplicationInfo) settings.getAdapter().getItem(i)).packageName.equals(packageName)) {
                return settings.getAdapter().getView(i, null, settings);
            }
        }
        throw new AssertionError("no tile " + packageName);
    }

    private static TextView question(ListView list, int position) {
        return list.getAdapter().getView(position, null, list).findViewById(R.id.content);
    }

    private static ViewGroup rows(Dialog dialog) {
        return (ViewGroup) ((ViewGroup) dialog.findViewById(R.id.rv_content)).getChildAt(0);
    }

    private ListView openService() throws InterruptedException {
        tile("service").performClick();
        ListView list = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_question);
        TestSupport.waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void settingsAndFileBrowserTilesOpenTheirApps() {
        assertEquals(3, settings.getAdapter().getCount());
        tile("com.android.tv.settings").performClick();
        // The system settings package is opened through the settings action rather than through
        // its own launcher component.
        assertEquals("android.settings.SETTINGS", shadowOf(controller.get()).getNextStartedActivity().getAction());
        tile("com.droidlogic.FileBrower").performClick();
        Intent launch = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("com.droidlogic.FileBrower", launch.getComponent().getPackageName());
    }

    @Test
    public void serviceDialogAnswersQuestionsFromTheBackend() throws Exception {
        ListView list = openService();
        Dialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("房间设施", question(list, 0).getText().toString());
        assertEquals("退房时间是几点？", question(list, 1).getText().toString());

        // Tapping the first entry, a question group, adds one row whose layout1 holds the group's
        // two sub-questions.
        question(list, 0).performClick();
        TestSupport.waitUntil(() -> rows(dialog).getChildCount() == 1);
        LinearLayout group = rows(dialog).getChildAt(0).findViewById(R.id.layout1);
        assertEquals(2, group.getChildCount());
        assertEquals("无线网络密码是多少？", ((TextView) group.getChildAt(0)).getText().toString());

        // Tapping a sub-question adds the asked row at once and the answer row after the reply,
        // three rows in all. The answer row hides layout1.
        group.getChildAt(0).performClick();
        TestSupport.waitUntil(() -> rows(dialog).getChildCount() == 3);
        View asked = rows(dialog).getChildAt(1);
        View answer = rows(dialog).getChildAt(2);
        assertEquals("无线网络密码是多少？", ((TextView) asked.findViewById(R.id.content)).getText().toString());
        assertEquals("无线网络密码印在房卡套背面。", ((TextView) answer.findViewById(R.id.content)).getText().toString());
        assertEquals(View.GONE, answer.findViewById(R.id.layout1).getVisibility());
    }

    @Test
    public void failedRequestClosesTheLoadingDialog() throws Exception {
        // Removing answer.2 from the backend data makes the answer request for the second question
        // fail.
        TestSupport.backend().data.remove("answer.2");
        ListView list = openService();
        question(list, 1).performClick();
        // Right after the tap, the latest dialog is the LoadingDialog shown before the request.
        // The failure must dismiss it and show the toast.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        TestSupport.waitUntil(() -> !loading.isShowing());
        assertEquals("网络请求失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tagLayoutWrapsChildrenThatOverflowTheRow() {
        // Three 60x20 children in a row 150 wide: 60+60=120 fits, but a third would reach 180. So
        // the third child wraps to left 0, top 20, and the measured height becomes two rows, 40.
        TagLayout layout = new TagLayout(controller.get(), null);
        for (int i = 0; i < 3; i++) {
            View child = new View(controller.get());
            layout.addView(child, new LinearLayout.LayoutParams(60, 20));
        }
        layout.measure(MeasureSpec.makeMeasureSpec(150, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, 150, layout.getMeasuredHeight());
        assertEquals(40, layout.getMeasuredHeight());
        assertEquals(60, layout.getChildAt(1).getLeft());
        assertEquals(0, layout.getChildAt(1).getTop());
        assertEquals(0, layout.getChildAt(2).getLeft());
        assertEquals(20, layout.getChildAt(2).getTop());
        assertFalse(layout.getChildAt(2).getRight() > 150);

        // A single child added without explicit layout params still leaves the layout measured at
        // the full EXACTLY width of 150.
        TagLayout plain = new TagLayout(controller.get(), null);
        plain.addView(new View(controller.get()));
        plain.measure(MeasureSpec.makeMeasureSpec(150, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(150, plain.getMeasuredWidth());
    }
}
