/*
 * Three tests of cache cleaning. The first installs three packages with cache sizes and two media
 * files, grants storage reading, and follows the activity through the scan, a row-by-row clean and
 * the deep-clean list. The second calls SystemCacheEngine.loadSystemCache directly, with an empty
 * app map and with a package that has no sizes, and expects only the system cache header. The
 * third denies storage and expects the activity to finish.
 */
package com.pritetia.asfdsrtf.module.clean;

import static com.pritetia.asfdsrtf.module.clean.CleanTestHost.group;
import static com.pritetia.asfdsrtf.module.clean.CleanTestHost.openDeepCleanRow;
import static com.pritetia.asfdsrtf.module.clean.CleanTestHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.widget.ExpandableListAdapter;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.module.clean.constant.CleanTypes;
import com.pritetia.asfdsrtf.module.clean.model.cache.SystemCacheEngine;
import com.pritetia.asfdsrtf.module.clean.model.entity.CacheItemInfo;
import com.pritetia.asfdsrtf.module.clean.view.CacheCleanActivity;
import com.pritetia.asfdsrtf.module.clean.view.adapter.CacheAdapter;
import com.pritetia.asfdsrtf.module.common.appinfomrg.entity.AppInfo;
import com.pritetia.asfdsrtf.module.common.permission.PermissionFragment;
import com.pritetia.asfdsrtf.module.common.view.common.PinnedExpListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

import io.reactivex.subscribers.TestSubscriber;

@RunWith(RobolectricTestRunner.class)
public class CacheCleanActivityTest {

    @Test
    public void scansCleansRowByRowThenListsTheMedia() throws Exception {
        // 15L << 20 is 15 MiB for app0, 8L << 20 is 8 MiB for app1 and 8 * 1024 is 8 KiB for app2;
        // only app0 and app1 are expected in the results.
        CleanTestHost.setUp(15L << 20, 8L << 20, 8 * 1024);
        // Granted before the activity is built; closesWhenStorageIsDenied builds it without this
        // grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        CacheCleanActivity activity = Robolectric.buildActivity(CacheCleanActivity.class).setup().get();
        ExpandableListAdapter results = ((PinnedExpListView) activity.findViewById(R.id.scanned_result_listview)).getExpandableListAdapter();

        waitUntil(() -> results.getGroupCount() == 1);
        assertEquals(2, results.getChildrenCount(0));
        // Compared as sets because the child order is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("com.example.app0", "com.example.app1")), new HashSet<>(Arrays.asList(
                ((CacheItemInfo) results.getChild(0, 0)).packageName, ((CacheItemInfo) results.getChild(0, 1)).packageName)));

        activity.findViewById(R.id.cache_clean_btn).performClick();
        // The first wait sees one child left and the second sees no group, so rows go away one at
        // a time.
        waitUntil(() -> results.getGroupCount() == 1 && results.getChildrenCount(0) == 1);
        waitUntil(() -> results.getGroupCount() == 0);

        RecyclerView deepList = activity.findViewById(R.id.scanning_recyclerview);
        // After cleaning, the deep-clean list is a CacheAdapter of 3 rows; rows 1 and 2 lead to
        // the audio and video files the provider reports.
        waitUntil(() -> deepList.getAdapter() instanceof CacheAdapter && deepList.getAdapter().getItemCount() == 3);
        assertEquals(CleanTestHost.audio.getPath(), group(openDeepCleanRow(activity, 1)).children.get(0).filePath);
        assertEquals(CleanTestHost.video.getPath(), group(openDeepCleanRow(activity, 2)).children.get(0).filePath);
    }

    @Test
    public void systemCacheScanEndsWithItsHeaderWhenNoSizesComeBack() {
        CacheItemInfo header = CacheItemInfo.cacheByType.get(CleanTypes.CacheType.SYSTEM_CACHE);
        // assertResult needs exactly the header and then completion: an empty app map gives
        // nothing else.
        SystemCacheEngine.loadSystemCache(new ArrayMap<>()).test().assertResult(header);

        // The package manager holds no sizes for a package removed since the app list was read.
        AppInfo gone = new AppInfo();
        gone.setPackageName("com.example.gone");
        ArrayMap<String, AppInfo> apps = new ArrayMap<>();
        apps.put(gone.getPackageName(), gone);
        TestSubscriber<CacheItemInfo> scan = SystemCacheEngine.loadSystemCache(apps).test();
        // The main looper is run before checking, so main-thread steps of the scan have happened.
        shadowOf(Looper.getMainLooper()).idle();
        scan.assertResult(header);
    }

    @Test
    public void closesWhenStorageIsDenied() {
        CacheCleanActivity activity = Robolectric.buildActivity(CacheCleanActivity.class).setup().get();
        PermissionFragment request = (PermissionFragment) activity.getFragmentManager().findFragmentByTag("Permissions");
        // Answers the permission request with a denial, as the system would.
        request.onRequestPermissionsResult(201, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }
}
