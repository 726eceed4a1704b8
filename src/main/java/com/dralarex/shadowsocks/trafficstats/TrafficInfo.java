/*
 * The totals are overwritten, not added to. update stores them before forwarding, so txTotal and
 * rxTotal already hold the newest report when FobTraffic receives it.
 */
package com.dralarex.shadowsocks.trafficstats;

/**
 * Latest traffic totals (bytes) reported by ss-local on the stat socket; each report goes on to
 * the running FobTraffic collection.
 */
public class TrafficInfo {
    private static final TrafficInfo INSTANCE = new TrafficInfo();
    public volatile long txTotal;
    public volatile long rxTotal;

    public static TrafficInfo getInstance() {
        return INSTANCE;
    }

    public void update(long tx, long rx) {
        txTotal = tx;
        rxTotal = rx;
        FobTraffic.get().updateTrafficStats(tx, rx);
    }
}
