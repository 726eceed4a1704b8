// Stand-in for the gomobile GOProtocol AAR (an engine, not served anywhere): each start records
// a running engine with its settings until the matching stop; it opens no socket. Like the Go
// code it refuses a start without a server or with a local port outside 1..65535.
package GOProtocol;

public abstract class GOProtocol_2 {
    /** The running engine ("websocket", "websocketMpx", "tcpudp", "trojan", "gts") or null. */
    public static volatile String running;
    /** The config the running trojan engine was started with. */
    public static volatile String trojanConfig;
    private static long wsTimeout;

    private static void start(String engine, String host, long lport) throws Exception {
        if (host == null || host.isEmpty()) {
            throw new Exception(engine + ": missing server host");
        }
        if (lport <= 0 || lport > 65535) {
            throw new Exception("listen tcp 127.0.0.1:" + lport + ": invalid address");
        }
        running = engine;
    }

    public static void startWebsocket(String host, String url, String user, long rport, String method, String pwd, long lport, boolean verbose) throws Exception {
        start("websocket", host, lport);
    }

    public static void startWebsocketMpx(String host, String url, String user, long rport, String method, String pwd, long lport, long conns, boolean verbose) throws Exception {
        start("websocketMpx", host, lport);
    }

    public static void setWSTimeout(long timeoutMs) {
        wsTimeout = timeoutMs;
    }

    public static Exception getMPXFirstConnectionFailException() {
        return new Exception("mpx: first connection failed");
    }

    public static void startTCPUDP(String host, long rport, String method, String pwd, long lport, boolean verbose) throws Exception {
        start("tcpudp", host, lport);
    }

    public static void startTrojanWithString(String config) throws Exception {
        if (config == null || !config.contains("\"remote_addr\"")) {
            throw new Exception("trojan: invalid config");
        }
        trojanConfig = config;
        running = "trojan";
    }

    public static void trojanStop() {
        trojanConfig = null;
        stop();
    }

    public static void stopWebsocket() {
        stop();
    }

    public static void stopWebsocketMpx() {
        stop();
    }

    public static void stopTCPUDP() {
        stop();
    }

    public static void finishLog() {
    }

    public static void gtsStartWithFD(byte[] config, PacketFlow flow, long fd) throws Exception {
        if (fd < 0) {
            throw new Exception("gts: bad tun fd");
        }
        running = "gts";
    }

    public static void gtsClose() {
        stop();
    }

    private static void stop() {
        running = null;
    }
}
