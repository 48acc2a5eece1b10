// Compile-time stand-in for the hidden android.os.BatteryStats of Android 4.3 and earlier (API <= 18): only the
// members BatteryModel and module.battery.model.stats call, with their pre-4.4 signatures. Kept off the run-time
// class path; on a device the platform's own class is used.
package android.os;

import android.util.SparseArray;

import java.util.Map;

public abstract class BatteryStats {

    public abstract static class Timer {
        public abstract long getTotalTimeLocked(long batteryRealtime, int which);
    }

    public abstract static class Uid {
        public abstract Map<String, ? extends Wakelock> getWakelockStats();

        public abstract Map<Integer, ? extends Sensor> getSensorStats();

        public abstract Map<String, ? extends Proc> getProcessStats();

        public abstract int getUid();

        public abstract long getTcpBytesReceived(int which);

        public abstract long getTcpBytesSent(int which);

        public abstract static class Wakelock {
            public abstract Timer getWakeTime(int type);
        }

        public abstract static class Sensor {
            public abstract int getHandle();

            public abstract Timer getSensorTime();
        }

        public abstract static class Proc {
            public abstract long getUserTime(int which);

            public abstract long getSystemTime(int which);

            public abstract long getForegroundTime(int which);

            public abstract long getTimeAtCpuSpeedStep(int speedStep, int which);
        }
    }

    public abstract SparseArray<? extends Uid> getUidStats();

    public abstract long computeBatteryRealtime(long curTime, int which);

    public abstract long computeBatteryUptime(long curTime, int which);

    public abstract long getScreenOnTime(long batteryRealtime, int which);

    public abstract long getMobileTcpBytesReceived(int which);

    public abstract long getMobileTcpBytesSent(int which);

    public abstract long getTotalTcpBytesReceived(int which);

    public abstract long getTotalTcpBytesSent(int which);
}
