/*
 * Sets up what a cache scan finds: setUp installs packages com.example.app0 onward with the given
 * cache sizes, writes a video and an audio file, registers MediaProvider under the authority
 * media, and reloads app info. The static video and audio fields are shared: setUp writes them,
 * the provider's query reads them and tests compare paths against them, so setUp must run before
 * any media query. waitUntil, openDeepCleanRow and group let tests poll the main looper, tap a row
 * and read the group passed on.
 */
package com.pritetia.asfdsrtf.module.clean;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pritetia.asfdsrtf.R;
import com.pritetia.asfdsrtf.module.clean.model.entity.CacheItemInfo;
import com.pritetia.asfdsrtf.module.clean.view.CacheCleanActivity;
import com.pritetia.asfdsrtf.module.common.appinfomrg.AppInfoManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The host a scan sees: installed apps with cache sizes, and media files on disk and in the media provider. */
class CleanTestHost {

    /**
     * Static because Robolectric creates the provider instance itself and query has no other way
     * to reach the files.
     */
    static File video;
    static File audio;

    static void setUp(long... cacheSizes) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < cacheSizes.length; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example.app" + i;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            // FLAG_INSTALLED marks each package as installed.
            info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
            PackageStats stats = new PackageStats(info.packageName);
            stats.cacheSize = cacheSizes[i];
            // The stats go in with the package, so the shadow package manager reports each
            // cacheSize for it.
            shadowOf(app.getPackageManager()).addPackage(info, stats);
        }
        // Zero-filled files of 3000 and 2000 bytes, so the lengths the provider reports are those
        // sizes.
        video = file(app, "clip.mp4", 3000);
        audio = file(app, "song.mp3", 2000);
        // media is MediaStore's authority, so MediaStore queries reach MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        AppInfoManager.getInstance().requestReload();
    }

    private static File file(Application app, String name, int size) throws IOException {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** Runs the main looper (and its clock) in small steps until the condition holds. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds, each a 5 ms real sleep for background threads and 10 ms of main looper
        // time: about 2.5 s real and 5 s of looper clock at most.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Checks once more after the loop, so a condition that turned true on the last round still
        // passes.
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Taps the "clean" part of a deep-clean row and returns the group the started screen gets. */
    static Intent openDeepCleanRow(CacheCleanActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.scanning_recyclerview);
        // Without this layout RecyclerView binds no rows, and findViewHolderForAdapterPosition
        // would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.desc_itemview).performClick();
        // The intent the click started, or null if it started none.
        return shadowOf(activity).getNextStartedActivity();
    }

    static CacheItemInfo group(Intent intent) {
        // The extra key has to match the one the activity puts the group under.
        return intent.getParcelableExtra("DeapCacheDetailActivity_intent_iteminfo");
    }

    public static class MediaProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes its columns from the caller's projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            // A URI path holding "video" gets the video file; any other gets the audio file.
            File file = uri.getPath().contains("video") ? video : audio;
            // Four values: 1, path, name and length; MatrixCursor.addRow throws
            // IllegalArgumentException unless the projection has exactly four columns.
            cursor.addRow(new Object[]{1, file.getPath(), file.getName(), file.length()});
            return cursor;
        }

        /**
         * Returning true reports the provider as loaded; the other methods return empty defaults.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
