/*
 * Lists video and audio files known to the MediaStore as cache items and deletes a chosen one. On
 * subscription, loadMediaCache runs the video query and then the audio query. Each query emits one
 * CacheItemInfo per file that still exists, followed by the shared header item for its type from
 * CacheItemInfo.cacheByType, and the stream then completes. deleteMediaCache removes the file behind
 * a media item, asks the media scanner to rescan its parent directory, and echoes the item back.
 * Both streams read the application context from CcmtApplication and drop items the subscriber has
 * not requested.
 */
package com.pritetia.asfdsrtf.module.clean.model.cache;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;

import com.pritetia.asfdsrtf.application.CcmtApplication;
import com.pritetia.asfdsrtf.base.utils.DeviceUtils;
import com.pritetia.asfdsrtf.base.utils.Logger;
import com.pritetia.asfdsrtf.module.clean.constant.CleanTypes.CacheType;
import com.pritetia.asfdsrtf.module.clean.model.entity.CacheItemInfo;

import java.io.File;

public class MediaCacheEngine {

    /**
     * 加载多媒体缓存
     */
    public static Flowable<CacheItemInfo> loadMediaCache() {
        // The lambda runs once per subscription, so the order is fixed: video files, the video
        // header, audio files, the audio header, then completion.
        return Flowable.create(emitter -> {
            queryVideoCache(emitter);
            queryAudioCache(emitter);
                Logger.log("MediaEngine", " emitter onComplete ");
            emitter.onComplete();
        }, BackpressureStrategy.DROP);
    }

    static void queryVideoCache(final FlowableEmitter<CacheItemInfo> emitter) {
        queryMediaStore(CacheType.VEDIO_CACHE,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.SIZE,
                }, null, null, null, emitter);
        // The header is emitted after its files even when the query found nothing or returned a
        // null cursor, so subscribers always receive one header per type.
        emitter.onNext(CacheItemInfo.cacheByType.get(CacheType.VEDIO_CACHE));
    }

    static void queryAudioCache(final FlowableEmitter<CacheItemInfo> emitter) {
        queryMediaStore(CacheType.AUDIO_CACHE,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.SIZE,
                }, null, null, null, emitter);
        emitter.onNext(CacheItemInfo.cacheByType.get(CacheType.AUDIO_CACHE));
    }

    /**
     * Columns are read by position, so fileds must list id, path, display name and size in that
     * order: index 1 is the path, 2 the name and 3 the size in bytes.
     */
    private static void queryMediaStore(CacheType cacheType,
                                        Uri mediaUri,
                                        String[] fileds,
                                        String selection,
                                        String[] selectionArgs,
                                        String sortOrder,
                                        final FlowableEmitter<CacheItemInfo> emitter) {
        ContentResolver contentResolver = CcmtApplication.getInstance().getContentResolver();
        Cursor cursor =
                contentResolver.query(mediaUri, fileds, selection, selectionArgs, sortOrder);

        // A null cursor yields no items, and the caller still emits the header.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String file = cursor.getString(1);
                // Rows whose path no longer exists on disk are skipped, so stale MediaStore
                // entries never reach the subscriber.
                if (!DeviceUtils.fileExists(file))
                    continue;

                final String name = cursor.getString(2);
                final long size = cursor.getLong(3);

                // Each item takes its path, its byte size from the SIZE column, and its display
                // name as the description.
                CacheItemInfo info = new CacheItemInfo(cacheType);
                info.filePath = file;
                info.size = size;
                info.description = name;
                Logger.log("MediaEngine", "  info=" + info);
                emitter.onNext(info);
            }
            cursor.close();
        }
    }

    /**
     * 删除多媒体缓存
     */
    public static Flowable<CacheItemInfo> deleteMediaCache(final CacheItemInfo infoItem) {
        return Flowable.create(emitter -> {
            // Items of any other type produce no onNext and the stream just completes, so one item
            // can be offered to every engine's delete method and only the matching engine acts on
            // it.
            if (infoItem.cacheType == CacheType.VEDIO_CACHE ||
                    infoItem.cacheType == CacheType.AUDIO_CACHE) {
                Logger.log("MediaEngine", " iteminfo=" + infoItem);
                final File file = new File(infoItem.filePath);
                // The file is deleted before the rescan, so the scanner sees that it is gone.
                DeviceUtils.deleteRecursively(file);
                scanMediaFile(file);
                emitter.onNext(infoItem);
            }
            emitter.onComplete();
        }, BackpressureStrategy.DROP);
    }

    /**
     * Exceptions are printed and swallowed, so a scanning failure never stops the delete stream
     * from emitting the item and completing.
     */
    private static void scanMediaFile(File file) {
        Context context = CcmtApplication.getInstance();
        try {
            MediaScannerConnection.scanFile(context,new String[]{file.getParent()}, null,null );
            // From KITKAT on, a scan-file broadcast is sent for the parent directory's file Uri.
            // Older releases instead get a media-mounted broadcast for the whole external storage
            // root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent scanbroadcast = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(file.getParentFile());
                scanbroadcast.setData(uri);
                context.sendBroadcast(scanbroadcast);
            } else {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
