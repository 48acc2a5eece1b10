/*
 * Reads the system-wide memory figures from ActivityManager.
 */
package com.pritetia.asfdsrtf.base.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * 类说明：系统内存信息
 */
public class MemoryInfoUtils {

    /**
     * 可用内存和总内存，单位字节：[0] available, [1] total
     */
    public static long[] getMemoryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Each call fills a fresh MemoryInfo, so the figures are a snapshot taken at call time.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        return new long[]{memoryInfo.availMem, memoryInfo.totalMem};
    }
}
