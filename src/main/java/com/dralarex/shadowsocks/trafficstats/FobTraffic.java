/*
 * A lazily created process-wide instance, built with double-checked locking on a volatile field.
 * It owns one collect thread for its whole life and one stats thread per connection. connect and
 * disconnect are synchronized, so they never interleave. TrafficInfo.update forwards each report
 * here through updateTrafficStats.
 */
package com.dralarex.shadowsocks.trafficstats;

import com.dralarex.shadowsocks.database.SsConfig;
import com.dralarex.shadowsocks.database.TrafficUploadInfo;

/**
 * Traffic statistics of an ss-local connection: the stat socket server feeds TrafficInfo, whose
 * totals the collect thread samples into the bandwidth record.
 */
public class FobTraffic {
    private static volatile FobTraffic singleton;
    private final TrafficCollectThread collectThread = new TrafficCollectThread();
    private TrafficStatsThread statsThread;

    public static FobTraffic get() {
        if (singleton == null) {
            synchronized (FobTraffic.class) {
                if (singleton == null) {
                    singleton = new FobTraffic();
                }
            }
        }
        return singleton;
    }

    public synchronized void connect(SsConfig config) {
        // A second connect without a disconnect stops the old stats thread first, so only one runs
        // at a time.
        if (statsThread != null) {
            statsThread.stopThread();
        }
        statsThread = new TrafficStatsThread();
        statsThread.start();
        // collectThread is never replaced; only the arguments passed to setConnect change between
        // connections.
        collectThread.setConnect(true, config.host, "ss-all");
    }

    public synchronized void disconnect() {
        if (statsThread != null) {
            statsThread.stopThread();
            statsThread = null;
        }
        collectThread.setConnect(false, null, null);
    }

    void updateTrafficStats(long tx, long rx) {
        collectThread.updateTrafficStats(tx, rx);
    }

    public TrafficUploadInfo getUploadInfo() {
        return collectThread.getUploadInfo();
    }
}
