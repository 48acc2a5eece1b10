/*
 * Drives the cache-clean screen until its deep-clean list holds three rows, opens the detail
 * screen with the intent openDeepCleanRow returns for the third row, checks the one file listed
 * there and taps clean. The test then waits for the detail list to empty and checks three results:
 * the video file is gone, the audio file remains, and the clean screen's list has fallen to two
 * rows.
 */
package com.pritetia.asfdsrtf.module.clean;

import static com.pritetia.asfdsrtf.module.clean.CleanTestHost.openDeepCleanRow;
import static com.pritetia.asfdsrtf.module.clean.CleanTestHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.module.clean.view.CacheCleanActivity;
import com.pritetia.asfdsrtf.module.clean.view.DeapCacheDetailActivity;
import com.pritetia.asfdsrtf.module.clean.view.adapter.CacheAdapter;
import com.pritetia.asfdsrtf.module.common.view.common.LinearItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeapCacheDetailActivityTest {

    @Test
    public void deletesTheCheckedVideoAndTheDeepListDropsIt() throws Exception {
        // Small caches only: the scan skips straight to the deep-clean list.
        CleanTestHost.setUp(8 * 1024);
        // Granted before the activity is built, so the permission is already held when setup runs
        // its lifecycle.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        CacheCleanActivity cleanScreen = Robolectric.buildActivity(CacheCleanActivity.class).setup().get();
        RecyclerView deepList = cleanScreen.findViewById(R.id.scanning_recyclerview);
        // Both the adapter's type and its count are tested, because the list may show another
        // adapter before the scan's three rows arrive.
        waitUntil(() -> deepList.getAdapter() instanceof CacheAdapter && deepList.getAdapter().getItemCount() == 3);
        Intent videos = openDeepCleanRow(cleanScreen, 2);

        DeapCacheDetailActivity detail = Robolectric.buildActivity(DeapCacheDetailActivity.class, videos).setup().get();
        RecyclerView files = detail.findViewById(R.id.recycler_view);
        assertEquals(1, files.getAdapter().getItemCount());
        ((LinearItemView) files.getChildAt(0)).setCustomViewValue(true);
        detail.findViewById(R.id.clean_btn).performClick();

        // Polled rather than asserted at once, because the list empties only some time after the
        // click.
        waitUntil(() -> files.getAdapter().getItemCount() == 0);
        assertTrue(!CleanTestHost.video.exists() && CleanTestHost.audio.exists());
        // Three rows before the clean and two now, so the deep list lost exactly one.
        assertEquals(2, deepList.getAdapter().getItemCount());
    }
}
