/*
 * Robolectric tests of the offline home screen: the four tiles with their labels and icons, the
 * ticking clock, the offline network icon, and removal of FileUtils' channel file. Before each
 * test the backend data is reset, the network is set offline and MainActivity starts with no
 * channel file. Each test then tears the activity down so that its timer stops.
 */
package com.brivofen.tuleyou.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        TestSupport.setOnline(false);
        controller = TestSupport.start(null);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stop(controller);
    }

    @Test
    public void homeScreenShowsFourTilesAndATickingClock() throws InterruptedException {
        MainActivity activity = controller.get();
        GridView grid = activity.findViewById(R.id.gm_grid);
        assertEquals(4, grid.getAdapter().getCount());
        String[] labels = {"经典游戏", "3A游戏", "娱乐影音", "电视直播"};
        int[] icons = {R.drawable.im_3ayx, R.drawable.im_jdyx, R.drawable.im_ysh, R.drawable.icon_zb};
        for (int i = 0; i < 4; i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            assertEquals(labels[i], ((TextView) tile.findViewById(R.id.item_label)).getText().toString());
            ImageView icon = tile.findViewById(R.id.item_icon);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        TextView time = activity.findViewById(R.id.time);
        String before = time.getText().toString();
        // The clock must read HH:MM:SS. The text itself is the assertion message, so a mismatch
        // shows what was displayed.
        assertTrue(before, before.matches("\\d\\d:\\d\\d:\\d\\d"));
        // Sleeping over a second of real time and then idling the looper for a second lets the
        // shown time move on and runs the pending clock update.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(before, time.getText().toString());
        ImageView network = activity.findViewById(R.id.im1);
        // im_wwf is the icon shown while offline, which matches setOnline(false) in setUp.
        assertEquals(R.drawable.im_wwf, shadowOf(network.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void deleteChannelRemovesTheChannelFile() throws Exception {
        // FileUtils fixes its folder under external storage when first loaded, an earlier test's here.
        Field folder = FileUtils.class.getDeclaredField("FILE_SAVE_PATH");
        // The folder field is private, so reflection is needed to read its value.
        folder.setAccessible(true);
        File dir = new File((String) folder.get(null));
        assertTrue(dir.getPath().endsWith("/kuka"));
        File file = new File(dir, "user_channle_room.txt");
        // mkdirs returns false when the folder already exists, so either outcome is accepted.
        assertTrue(dir.mkdirs() || dir.isDirectory());
        assertTrue(file.createNewFile());
        // saveFile writes 8001 into the file. deleteChannel must then remove the file itself,
        // after which getFileStr reads back an empty string.
        FileUtils.saveFile(controller.get(), "8001");
        FileUtils.deleteChannel(controller.get());
        assertFalse(file.exists());
        assertEquals("", FileUtils.getFileStr(controller.get()));
    }
}
