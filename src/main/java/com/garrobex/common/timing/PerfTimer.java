/*
 * Declares an operation-keyed profiling timer, with start/stop/mark/report on instances and
 * begin/end/recordCount on the class. TimerSample captures the calling thread's CPU time and the
 * device uptime when it is created. logResult converts CPU nanoseconds to milliseconds and logs
 * totals, plus per-operation averages when more than one operation was counted.
 */
package com.garrobex.common.timing;

import android.os.Debug;
import android.os.SystemClock;

import com.garrobex.common.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PerfTimer {
    // Timing is switched off: the instance and static hooks do nothing.

    private static final String LOG_TAG = "PERF TIMER";

    /**
     * Default passed by the no-argument constructor.
     */
    public static final boolean ENABLED = false;
    private static final boolean LOG_ENABLED = true;
    /**
     * Shared across all instances and threads, hence a ConcurrentHashMap keyed by operation name.
     */
    private static Map<String, TimerSample> activeSamples = new ConcurrentHashMap<String, TimerSample>();
    private final Map<String, ArrayList<TimerSample>> sampleLists = new HashMap<String, ArrayList<TimerSample>>();
    private final Map<String, Integer> sampleCounts = new HashMap<String, Integer>();
    private final boolean mEnabled;

    /**
     * mEnabled is set to false whatever value is passed in.
     */
    public PerfTimer(boolean enabled) {
        mEnabled = false;
    }

    public PerfTimer() {
        this(ENABLED);
    }

    public boolean isEnabled() {
        return false;
    }

    public void start(String operation) {
    }

    public void stop(String operation) {
    }

    public void mark(String operation) {
    }

    public void clear() {
    }

    public void report() {
    }

    public static void begin(String operation) {
    }

    public static void end(String operation) {
    }

    public static void recordCount(String operation, int count) {
    }

    /**
     * Integer division truncates. cpuNanos 5,000,000 and wallMillis 8 log "wall: 8 cpu: 5". With
     * count 4, the per-operation line logs "wall: 2 cpu: 1".
     */
    private static void logResult(String operation, int count, long cpuNanos, long wallMillis) {
        Logger.info(LOG_TAG, "Perf %s wall: %d cpu: %d", operation, wallMillis, cpuNanos / 1000000);
        // The per-operation line is logged only when more than one operation was counted, so a
        // count of 0 never reaches the division.
        if (count > 1)
            Logger.debug(LOG_TAG,"Perf/operation %s wall: %d cpu: %d",
                    operation, wallMillis / count, cpuNanos / 1000000 / count);
    }

    /**
     * Snapshot taken at construction: Debug.threadCpuTimeNanos gives CPU time used by the calling
     * thread, and SystemClock.uptimeMillis gives milliseconds since boot, excluding deep sleep.
     */
    private static class TimerSample {
        public final long cpuStartNanos;
        public final long wallStartMillis;

        public TimerSample() {
            this.cpuStartNanos = Debug.threadCpuTimeNanos();
            this.wallStartMillis = SystemClock.uptimeMillis();
        }
    }
}
