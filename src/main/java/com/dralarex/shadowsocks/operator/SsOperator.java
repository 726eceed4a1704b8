/*
 * Runs one proxy session for a VPN service from a single shared SsConfig held in a lazily created
 * singleton. init must come first: until a config is set, checkInit logs and most methods return
 * without acting. start picks a backend from the config: the GOProtocol_2 library (websocket,
 * multiplexed websocket or TCP/UDP), a Trojan client on a background thread, or an ss-local child
 * process. With the ss-local backend and UDP DNS off, it also starts pdnsd and ss-tunnel.
 * startTun2Sock wires the VPN descriptor to the local SOCKS port, killProcess stops the library
 * mode and destroys the process wrappers, and isSsProcessAlive checks the ss-local chain.
 */
package com.dralarex.shadowsocks.operator;

import GOProtocol.GOProtocol_2;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tordevio.core.log.LogUtils;
import com.tordevio.core.log.XlogProxy;
import com.tordevio.core.util.GsonUtils;
import com.tordevio.core.util.TimeUtils;
import com.dralarex.shadowsocks.Constants;
import com.dralarex.shadowsocks.ShadowsocksVpnService;
import com.dralarex.shadowsocks.database.SsConfig;
import com.dralarex.shadowsocks.process.PdnsdProcess;
import com.dralarex.shadowsocks.process.SsLocalProcess;
import com.dralarex.shadowsocks.process.SsTunnelProcess;
import com.dralarex.shadowsocks.process.Tun2socksProcess;
import com.dralarex.shadowsocks.trojan.TrojanConfig;
import com.dralarex.shadowsocks.trojan.TrojanInfo;
import com.dralarex.shadowsocks.utils.ConfigUtils;

import java.io.File;
import java.io.PrintWriter;
import java.util.Locale;

public class SsOperator {


    /**
     * volatile is required for the double-checked locking in get(), so no thread sees a partly
     * constructed instance.
     */
    private static volatile SsOperator singleton = null;
    /**
     * Null until init. Every start path and the Go stop branch go through checkInit on this field.
     */
    private SsConfig ssConfig;

    // Services
    private Tun2socksProcess tun2socksProcess;
    /**
     * Process wrappers stay null until their start method succeeds in creating them, and
     * killProcess resets them to null.
     */
    private SsLocalProcess sslocalProcess;
    private SsTunnelProcess sstunnelProcess;
    private PdnsdProcess pdnsdProcess;

    private Context context;

    /**
     * The outer null check skips locking once the instance exists. The inner check stops two
     * racing threads from each creating one.
     */
    public static SsOperator get() {

        if (singleton == null) {
            synchronized (SsOperator.class) {
                if (singleton == null) {
                    singleton = new SsOperator();
                }
            }
        }

        return singleton;
    }

    private SsOperator() {

    }

    /**
     * Replaces the context and config for later calls but leaves running process wrappers
     * untouched.
     */
    public void init(Context c, SsConfig config) {
        context = c;
        this.ssConfig = config;
    }

    /**
     * Builds the tun2socks command line and starts it with the VPN descriptor as --tunfd. If
     * createTun2socks returns null, nothing starts and the callback is not invoked here.
     */
    public void startTun2Sock(final int vpnFd, final SsCallback callback) {
        if (!checkInit("startTun2Sock")) {
            return;
        }

        final String tun2socksCmd = String.format(Locale.ENGLISH, Constants.Path.EXE + "/libtun2socks.so"
                        + " --netif-ipaddr %s --netif-netmask 255.255.255.0"
                        + " --socks-server-addr 127.0.0.1:%d"
                        + " --tunfd %d"
                        + " --tunmtu %d"
                        + " --loglevel 0"
                        + " --sock-path %s"
                        + " --logger stdout",
                String.format(Locale.ENGLISH, Constants.Default.PRIVATE_VLAN, "2"),
                ssConfig.localPort,
                vpnFd, Constants.Default.VPN_MTU,
                Constants.Path.BASE + "/sock_path");

        String cmd = tun2socksCmd;
        if (ssConfig.isIpv6()) {
            LogUtils.i("turn2socks ipv6 !!!!!");
            cmd += " --netif-ip6addr " + String.format(Locale.ENGLISH, Constants.Default.PRIVATE_VLAN6, "2");
        }

        // With UDP DNS, queries are relayed through the SOCKS server. Otherwise they go to the "1"
        // address of PRIVATE_VLAN on pdnsd's local port, served by the pdnsd that startTcpDns
        // launches.
        if (ssConfig.isUdpdns()) {
            cmd += " --enable-udprelay";
        } else {
            cmd += String.format(Locale.ENGLISH, " --dnsgw %s:%d",
                    String.format(Locale.ENGLISH, Constants.Default.PRIVATE_VLAN, "1"), PdnsdProcess.getPdnsdLocalPort());
        }

        tun2socksProcess = Tun2socksProcess.createTun2socks(context);
        if (tun2socksProcess != null) {
            tun2socksProcess.start(cmd, callback);
        }
    }

    /**
     * Returns false only when the config is missing or a Go library start throws. Every other path
     * returns true, including Trojan, whose outcome is known only later.
     */
    public boolean start(ShadowsocksVpnService mainService) {
        if (!checkInit("start")) {
            return false;
        }

        //start as websocket, or Go TCP/UDP; killProcess stops the same cases
        if (ssConfig.isUseGo() || "SSW".equalsIgnoreCase(ssConfig.proto)) {
            // The multiplexed branch records the library's first-connection failure before
            // starting, so the catch block can tell whether the thrown error is that same failure.
            Exception mpxFirstFailure = null;
            try {

                String logoutPath = XlogProxy.sLogDir + XlogProxy.sLogPath + String.format("/%s-log.txt", TimeUtils.getTimeStr(System.currentTimeMillis(), "yyyy-MM-dd_HH_mm"));
                LogUtils.i("logoutPath ===> " + logoutPath);

                if ("SSW".equalsIgnoreCase(ssConfig.proto)) {
                    LogUtils.i(String.format(Locale.US, "start go ssw and config is %s %s %s %d %s %s %d", ssConfig.host, ssConfig.url, ssConfig.username, ssConfig.remotePort,
                            ssConfig.method, "******", ssConfig.localPort));

                    if (ssConfig.isEnableMpx) {
                        mpxFirstFailure = GOProtocol_2.getMPXFirstConnectionFailException();
                        LogUtils.i("exception = > "+mpxFirstFailure);
                        // sswTimeout is in seconds and the library takes milliseconds, so 15
                        // becomes 15000.
                        GOProtocol_2.setWSTimeout(ssConfig.sswTimeout * 1000);
                        LogUtils.i("GOProtocol.startWebsocketMpx");
                        GOProtocol_2.startWebsocketMpx(ssConfig.host, ssConfig.url, ssConfig.username, ssConfig.remotePort,
                                ssConfig.method, ssConfig.password, ssConfig.localPort, 0L, false);
                    } else {
                        LogUtils.i("GOProtocol.startWebsocket");
                        GOProtocol_2.startWebsocket(ssConfig.host, ssConfig.url, ssConfig.username, ssConfig.remotePort,
                                ssConfig.method, ssConfig.password, ssConfig.localPort, false);
                    }
                } else {
                    LogUtils.i("start go ss ");
                    GOProtocol_2.startTCPUDP(ssConfig.host, ssConfig.remotePort, ssConfig.method, ssConfig.password, ssConfig.localPort, false);
                }
                LogUtils.i("start go export success ~~ ");
                return true;
            } catch (Exception e) {
                // Every failure is first reported through changeProcess. A message containing
                // "address" then calls alterPort and sets SYSTEM_ERROR. A message equal to the
                // recorded multiplexed failure only adds an "ssw-error:" report. Anything else
                // sets SSW_TIME_OUT.
                String exception = e.getMessage();
                mainService.changeProcess("error: start go method error => " + e);
                if (!TextUtils.isEmpty(exception) && exception.contains("address")) {
                    ShadowsocksVpnService.alterPort();
                    LogUtils.e("start GO LIB error!!! => " + e);
                    mainService.changeState(Constants.State.SYSTEM_ERROR);
                } else if (mpxFirstFailure != null && mpxFirstFailure.getMessage().equals(e.getMessage())) {
                    mainService.changeProcess("ssw-error:" + e);
                } else {
                    mainService.changeState(Constants.State.SSW_TIME_OUT);
                }
                return false;
            }
        }

        if (ssConfig.isTrojan()) {
            String trojanJson;
            // Stored Trojan JSON is used when present, with its local address, port, UDP timeout,
            // log level and log file overwritten. When it is empty or fails to parse, the config
            // falls back to one built from host, port and password.
            if (TextUtils.isEmpty(ssConfig.trojanJson)) {
                trojanJson = getTrojanString();
            } else {
                try {
                    TrojanInfo trojanInfo = GsonUtils.fromJson(ssConfig.trojanJson, TrojanInfo.class);
                    trojanInfo.setLocal_addr("127.0.0.1");
                    trojanInfo.setLocal_port(ssConfig.localPort);
                    trojanInfo.setUdp_timeout(30);
                    trojanInfo.setLog_level(1);
                    trojanInfo.setLog_file(XlogProxy.sLogDir + XlogProxy.sLogPath + "/" + "trojan_log" + "" + ".txt");
                    trojanJson = GsonUtils.toJson(trojanInfo);
                } catch (Exception e) {
                    LogUtils.w("from json error => " + e);
                    trojanJson = getTrojanString();
                }
                LogUtils.i("parse trojan json done");
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                final String finalTrojanJson = trojanJson;
                // The Trojan start call runs on its own thread, so start() returns true before it
                // is known whether Trojan came up; a failed start reports ERROR and stops the
                // service.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            GOProtocol_2.startTrojanWithString(finalTrojanJson);
                        } catch (Exception e) {
                            LogUtils.w("startProxyWithData => " + e);
                            mainService.changeState(Constants.State.ERROR, "error: start trojan error => " + e);
                            mainService.vpnStop();
                        }
                    }
                }).start();
            }
            return true;
        } else {
            LogUtils.i("start ss-local ss ");
            // ss-local starts before the DNS helpers. mainService is passed as the SsCallback for
            // each child process.
            startShadowsocksDaemon(mainService);
            startTcpDns(mainService);
            return true;
        }
    }

    /**
     * Builds a minimal Trojan config from the remote host, port and password, with IPv6 always off
     * whatever ssConfig.isIpv6 says.
     */
    private String getTrojanString() {
        TrojanConfig trojanConfig = new TrojanConfig();

        // ------------------------proxy setting--------------------------

        trojanConfig.setLocalPort(ssConfig.localPort);
        trojanConfig.setEnableIpv6(false);

        // ------------------------remote server--------------------------

        trojanConfig.setRemoteAddr(ssConfig.host);
        trojanConfig.setRemotePort(ssConfig.remotePort);
        trojanConfig.setPassword(ssConfig.password);

        String trojanConfigJSON = trojanConfig.generateTrojanConfigJSON();
        LogUtils.i("trojanConfig generated");
        return trojanConfigJSON;
    }

    /**
     * DNS helpers are needed only without UDP DNS. pdnsd is started before ss-tunnel.
     */
    private void startTcpDns(ShadowsocksVpnService mainService) {
        if (!ssConfig.isUdpdns()) {
            // Setup and start DNS daemon and tunnel
            startDnsDaemon(mainService);
            startDnsTunnel(mainService);
        }
    }

    private void startShadowsocksDaemon(final SsCallback callback) {
        if (!checkInit("startShadowsocksDaemon")) {
            return;
        }
        // The conf file is rewritten on every start from ConfigUtils.SHADOWSOCKS, filled with
        // host, remote port, local port, password, method and 600.
        final String cmd = String.format(Locale.ENGLISH, ConfigUtils.SHADOWSOCKS, ssConfig.host, ssConfig.remotePort, ssConfig.localPort, ssConfig.password, ssConfig.method, 600);
        PrintWriter conf_writer = ConfigUtils.printToFile(new File(Constants.Path.BASE + "/ss-local-vpn.conf"));
        conf_writer.println(cmd);
        conf_writer.close();

        sslocalProcess = SsLocalProcess.createSsLocal(context, ssConfig);
        if (sslocalProcess != null) {
            sslocalProcess.start(callback);
        }
    }

    private void startDnsTunnel(final SsCallback callback) {

        if (!checkInit("startDnsTunnel")) {
            return;
        }

        // This is reached only through startTcpDns, where UDP DNS is off, so sport resolves to
        // pdnsd's port there. The same template is used here with 10 as the last value instead of
        // 600.
        int sport = ssConfig.isUdpdns() ? ssConfig.localPort : PdnsdProcess.getPdnsdPort();
        final String cmd = String.format(Locale.ENGLISH, ConfigUtils.SHADOWSOCKS, ssConfig.host, ssConfig.remotePort, sport,
                ssConfig.password, ssConfig.method, 10);

        PrintWriter cf_writer = ConfigUtils.printToFile(new File(Constants.Path.BASE + "/ss-tunnel-vpn.conf"));
        cf_writer.println(cmd);
        cf_writer.close();

        sstunnelProcess = SsTunnelProcess.createSsTunnel(context, ssConfig);
        if (sstunnelProcess != null) {
            sstunnelProcess.start(callback);
        }

        LogUtils.i("start DnsTun");
    }

    private void startDnsDaemon(final SsCallback callback) {
        if (!checkInit("startDnsDaemon")) {
            return;
        }

        // As with the other helpers, a null from createPdnsd leaves the field null, which
        // isSsProcessAlive then reports as not alive.
        pdnsdProcess = PdnsdProcess.createPdnsd(context, ssConfig);
        if (pdnsdProcess != null) {
            pdnsdProcess.start(callback);
        }

        LogUtils.i("start DnsDaemon");
    }

    /**
     * state matters only for the gts case. On STOPPED or STOPPING, gtsClose starts on its own
     * thread and the app's process is then killed, so the steps below are not reached in that
     * case.
     */
    public void killProcess(final int state) {

        if (ssConfig != null && ssConfig.isTrojan()) {
            // Trojan is stopped whenever the config is Trojan, before any child process is
            // destroyed.
            GOProtocol_2.trojanStop();
        }

        if (ssConfig != null && ssConfig.isGts()) {
            LogUtils.i("gts closed state => " + state);
            if (state == Constants.State.STOPPED || state == Constants.State.STOPPING) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.i("gtsClose");
                        GOProtocol_2.gtsClose();
                        LogUtils.i("gtsClose finish");
                    }
                });
                thread.start();
                LogUtils.i("killProcess");
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }

        // Each wrapper is destroyed and nulled, so a repeat call skips it and isSsProcessAlive
        // sees it as gone.
        if (tun2socksProcess != null) {
            tun2socksProcess.destroy();
            tun2socksProcess = null;
        }

        if (sslocalProcess != null) {
            sslocalProcess.destroy();
            sslocalProcess = null;
        }

        if (sstunnelProcess != null) {
            sstunnelProcess.destroy();
            sstunnelProcess = null;
        }

        if (pdnsdProcess != null) {
            pdnsdProcess.destroy();
            pdnsdProcess = null;
        }

        // Process wrappers are torn down even without a config. Only the Go library stop needs
        // one.
        if (!checkInit("stop go lib")) {
            return;
        }

        // Mirrors start's condition, so the same library mode is stopped. Stop and finishLog have
        // separate try blocks, so finishLog still runs when the stop call throws.
        if (ssConfig.isUseGo() || "SSW".equalsIgnoreCase(ssConfig.proto)) {
            try {
                LogUtils.i("stop go lib proto = ");
                if ("SSW".equalsIgnoreCase(ssConfig.proto)) {
                    if (ssConfig.isEnableMpx) {
                        LogUtils.i("GOProtocol.stopWebsocketMpx");
                        GOProtocol_2.stopWebsocketMpx();
                    } else {
                        LogUtils.i("GOProtocol.stopWebsocket");
                        GOProtocol_2.stopWebsocket();
                    }
                } else {
                    LogUtils.i("GOProtocol.stopTCPUDP");
                    GOProtocol_2.stopTCPUDP();
                }
            } catch (Exception e) {
                LogUtils.e("stop go lib proto = " + ssConfig.proto + " | Exception => " + e);
            }
            try {
                LogUtils.i("stop go finishLog ");
                GOProtocol_2.finishLog();
            } catch (Exception e) {
                LogUtils.w("stop go finishLog = Exception => " + e);
            }
        }
    }

    /**
     * Logs the calling method's name so a call made before init can be traced.
     */
    private boolean checkInit(String method) {
        if (ssConfig == null) {
            LogUtils.e("method = " + method + " call but config not init ");
            return false;
        }
        return true;
    }

    /**
     * Returns 0 after storing the route on the config, or -1 with no config. Running processes are
     * not restarted.
     */
    public int  changeRoute(String route) {
        if (ssConfig != null) {
            ssConfig.route = route;
            return 0;
        }
        return -1;
    }

    public String getRoute() {
        return ssConfig != null ? ssConfig.route : "";
    }

    // Reports alive when no ss-local based proxy is configured
    public boolean isSsProcessAlive() {
        // A non-ss config, or no config at all, counts as alive. An ss config needs a live
        // ss-local, and without UDP DNS also live pdnsd and ss-tunnel. Example: ss-local alive,
        // UDP DNS off and pdnsd null gives false.
        boolean isCreateSs = ssConfig != null && ssConfig.isSsProto();
        boolean isSsAlive = !isCreateSs || (sslocalProcess != null && sslocalProcess.isAlive());
        if (isCreateSs && isSsAlive && !ssConfig.isUdpdns()) {
            isSsAlive = pdnsdProcess != null && pdnsdProcess.isAlive() && sstunnelProcess != null && sstunnelProcess.isAlive();
        }
        return isSsAlive;
    }
}
