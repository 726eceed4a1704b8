/*
 * Plain fields filled from JSON; the getters return defaults where callers need a usable value
 * rather than null.
 */
package com.dralarex.shadowsocks.gts;

/**
 * GTS settings parsed from SsConfig.gstJson and handed, as JSON, to GOProtocol_2.gtsStartWithFD.
 */
public class GtsInfo {
    /**
     * The tun address with prefix, e.g. "10.8.0.2/24".
     */
    public String net;
    public String mtu;
    public String proto;

    public String getNet() {
        return net == null ? "" : net;
    }

    /**
     * Whitespace is trimmed before parsing; for example, " 1400 " gives 1400, while null or "abc"
     * gives 0.
     */
    public int getMtuInt() {
        try {
            return mtu == null ? 0 : Integer.parseInt(mtu.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getProto() {
        return proto;
    }
}
