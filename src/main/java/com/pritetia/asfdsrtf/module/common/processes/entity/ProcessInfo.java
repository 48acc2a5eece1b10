/*
 * Immutable value object: every field is set once by the constructor and read back unchanged
 * through getters.
 */
package com.pritetia.asfdsrtf.module.common.processes.entity;

/**
 * One running process, named by the first package it hosts. Memory is in bytes, times in
 * milliseconds of CPU time.
 */
public class ProcessInfo {
    private String packageName;
    private int uid;
    private long memorySize;
    /**
     * userTime plus systemTime is the total CPU time ProcessManager reads from /proc.
     */
    private long userTime;
    private long systemTime;
    /**
     * ProcessManager puts that same total in foregroundTime or backgroundTime by current
     * importance and 0 in the other, so for a visible process with 300 user and 200 system,
     * foreground is 500 and background 0.
     */
    private long foregroundTime;
    private long backgroundTime;

    public ProcessInfo(String packageName, int uid, long memorySize, long userTime, long systemTime,
                       long foregroundTime, long backgroundTime) {
        this.packageName = packageName;
        this.uid = uid;
        this.memorySize = memorySize;
        this.userTime = userTime;
        this.systemTime = systemTime;
        this.foregroundTime = foregroundTime;
        this.backgroundTime = backgroundTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getUid() {
        return uid;
    }

    public long getMemorySize() {
        return memorySize;
    }

    public long getUserTime() {
        return userTime;
    }

    public long getSystemTime() {
        return systemTime;
    }

    public long getForegroundTime() {
        return foregroundTime;
    }

    public long getBackgroundTime() {
        return backgroundTime;
    }
}
