package com.pritetia.asfdsrtf.module.common.processes.manager;

import android.app.ActivityManager;
import android.content.Context;

import com.pritetia.asfdsrtf.application.CcmtApplication;
import com.pritetia.asfdsrtf.module.common.processes.entity.ProcessInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Running processes as the ActivityManager lists them, with the memory and CPU times the kernel
 * keeps for each in /proc/&lt;pid&gt;. A process whose files cannot be read (it has ended, or they
 * are hidden from this app) reports 0 for them.
 */
public class ProcessManager {

    /**
     * A new list on every call; empty when nothing runs.
     */
    public static List<ProcessInfo> getRunningProcesses() {
        List<ProcessInfo> infos = new ArrayList<>();
        // null when no process runs
        List<ActivityManager.RunningAppProcessInfo> processes = getActivityManager().getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                long[] cpuTimes = readCpuTimes(process.pid);
                long cpuTime = cpuTimes[0] + cpuTimes[1];
                // /proc keeps no foreground or background time, so the CPU time counts as one or
                // the other by how the ActivityManager rates the process now.
                boolean foreground = process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
                infos.add(new ProcessInfo(process.pkgList[0], process.uid, readMemorySize(process.pid),
                        cpuTimes[0], cpuTimes[1], foreground ? cpuTime : 0, foreground ? 0 : cpuTime));
            }
        }
        return infos;
    }

    /**
     * Kills the package's background processes, as KILL_BACKGROUND_PROCESSES allows.
     */
    public static void killProcess(String pkg) {
        getActivityManager().killBackgroundProcesses(pkg);
    }

    private static ActivityManager getActivityManager() {
        return (ActivityManager) CcmtApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
    }

    /**
     * User and system time, fields 14 and 15 of /proc/&lt;pid&gt;/stat, counted in clock ticks of
     * 1/100 s. The fields are counted after the command name, which may hold spaces.
     */
    private static long[] readCpuTimes(int pid) {
        String stat = readProcFile(pid, "stat");
        if (stat == null) {
            return new long[2];
        }
        String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
        return new long[]{Long.parseLong(fields[11]) * 10, Long.parseLong(fields[12]) * 10};
    }

    /**
     * The resident set, the "VmRSS:  1234 kB" line of /proc/&lt;pid&gt;/status.
     */
    private static long readMemorySize(int pid) {
        String status = readProcFile(pid, "status");
        if (status != null) {
            for (String line : status.split("\n")) {
                if (line.startsWith("VmRSS:")) {
                    return Long.parseLong(line.substring(6).replace("kB", "").trim()) * 1024;
                }
            }
        }
        return 0;
    }

    private static String readProcFile(int pid, String name) {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/" + name))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                text.append(line).append('\n');
            }
        } catch (IOException e) {
            return null;
        }
        return text.toString();
    }
}
