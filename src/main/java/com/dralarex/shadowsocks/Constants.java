/*
 * Holds the shared constants: service states, tun addressing and ports, route names, runtime paths
 * and intent actions. Only the Path fields are mutable, and they must be assigned before anything
 * builds a file path from them.
 */
package com.dralarex.shadowsocks;

public class Constants {
    /**
     * Service states told to clients through BaseService.changeState.
     */
    public static class State {
        public static final int INIT = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
        public static final int STOPPING = 3;
        public static final int STOPPED = 4;
        public static final int ERROR = 5;
        public static final int NOT_SUPPORT_APP = 6;
        public static final int SYSTEM_ERROR = 7;
        public static final int SSW_TIME_OUT = 8;
    }

    public static class Default {
        /**
         * Filled with "1" (tun address / DNS gateway) or "2" (tun2socks side).
         */
        public static final String PRIVATE_VLAN = "26.26.26.%s";
        /**
         * Uses the same %s pattern for IPv6: "1" gives fdfe:dcba:9876::1.
         */
        public static final String PRIVATE_VLAN6 = "fdfe:dcba:9876::%s";
        public static final int VPN_MTU = 1500;
        /**
         * PdnsdProcess derives its two ports from this value: 1080 + 53 = 1133 for its listener
         * and 1080 + 63 = 1143 for ss-tunnel.
         */
        public static final int LOCAL_PORT = 1080;
        public static final String CHINA_ALI_DNS = "223.5.5.5";
        public static final int CHINA_ALI_DNS_PORT = 53;
        public static final String CLOUDFLARE_DNS = "1.1.1.1";
        public static final int CLOUDFLARE_DNS_PORT = 53;
    }

    public static class Route {
        public static final String ALL = "all";
        public static final String AI_PROXY = "ai-proxy";
        public static final String BYPASS_CHN = "bypass-china";
    }

    public static class Route_PATH {
        /**
         * Has the same string as Route.ALL, so a value compared against either constant matches
         * both.
         */
        public static final String ALL = "all";
        public static final String BYPASS = "bypass";
    }

    /**
     * Set by the host before the service starts: BASE is a private directory for the sockets and
     * config files, EXE the directory holding the native executables (the app's native library
     * directory).
     */
    public static class Path {
        /**
         * Both stay null until assigned; a path built from an unset BASE starts with "null", such
         * as "null/protect_path".
         */
        public static String BASE;
        public static String EXE;
    }

    public static class Action {
        public static final String SERVICE = "com.dralarex.shadowsocks.SERVICE";
        public static final String CLOSE = "com.dralarex.shadowsocks.CLOSE";
    }
}
