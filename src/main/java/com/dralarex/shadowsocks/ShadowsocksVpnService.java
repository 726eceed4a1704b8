/*
 * Runs the Android VPN service that builds a tun interface from an SsConfig and hands its file
 * descriptor to one of two engines. startRunner stores the config, then either parses the GTS
 * JSON, builds the interface and starts the GOProtocol_2 engine on its own thread, or, for other
 * configs, builds the interface through handleConnection, starts SsOperator's tun2sock, passes the
 * fd over a local socket with sendFd and starts ShadowsocksVpnThread. Once connected it starts the
 * reward countdown, the speed notification and, under some conditions, FobLive checks. stopRunner
 * undoes these steps, closes the fd and ends with killProcess. The config and conn fields are
 * shared by every step.
 */
package com.dralarex.shadowsocks;

import GOProtocol.GOProtocol_2;
import GOProtocol.PacketFlow;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.GsonUtils;
import com.tordevio.core.util.NetworkUtils;
import com.tordevio.ss.R;
import com.dralarex.shadowsocks.database.SsConfig;
import com.dralarex.shadowsocks.database.TrafficUploadInfo;
import com.dralarex.shadowsocks.database.VpnLiveInfo;
import com.dralarex.shadowsocks.gts.CommonMethods;
import com.dralarex.shadowsocks.gts.GtsInfo;
import com.dralarex.shadowsocks.gts.IPHeader;
import com.dralarex.shadowsocks.netlive.FobLive;
import com.dralarex.shadowsocks.notification.SsNotification;
import com.dralarex.shadowsocks.operator.SsOperator;
import com.dralarex.shadowsocks.trafficstats.FobTraffic;
import com.dralarex.shadowsocks.utils.SsUtils;

import java.io.IOException;
import java.util.Locale;

public class ShadowsocksVpnService extends BaseService {
    private static final String TAG = ShadowsocksVpnService.class.getSimpleName();
    /**
     * Same notification id as SsNotification's status notification, so the two-argument
     * showNotification posts and cancels that one entry.
     */
    private static final int SHADOWSOCKS_STATUS = SsNotification.SS_STATUS_NOTIFICATION__ID;
    /**
     * Static offset added to config.localPort on each startRunner; alterPort() moves it through
     * 0..10.
     */
    private static int alterPort = 0;
    private FobLive mFobLive;
    private ShadowsocksVpnThread vpnThread;
    public static final int defaultLocalPort = Constants.Default.LOCAL_PORT;
    /**
     * The established tun descriptor; null before buildVpn succeeds, after a failed establish, and
     * after stopRunner closes it.
     */
    public ParcelFileDescriptor conn = null;
    private SsConfig config = null;
    /**
     * Set in startRunner; sendConnectLog measures the connection duration from it.
     */
    private long startConnectTime = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A non-null intent means the user has not yet granted VPN consent, so the main activity
        // is opened instead. It needs NEW_TASK because it is started from a service. The runner is
        // stopped and START_NOT_STICKY keeps the system from restarting the service.
        final Intent prepare = VpnService.prepare(this);
        if (prepare != null) {
            LogUtils.i("onStartCommand 1..");
            Intent mainIntent = new Intent(this, FobSs.sMainCls);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainIntent);
            LogUtils.i("ShadowsocksVpnService onStartCommand stopRunner");
            stopRunner(true, false);
            super.onStartCommand(intent, flags, startId);
            return START_NOT_STICKY;
        }
        LogUtils.i("onStartCommand 2..");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns the tun fd, or -1 when establishing or the engine start failed; the caller then
     * stops the runner. Only non-GTS configs start SsOperator here.
     */
    private int startVpn() throws PackageManager.NameNotFoundException {
        LogUtils.i("startVpn... ");
        changeState(Constants.State.CONNECTING);
        buildVpn();
        if (conn == null) {
            return -1;
        }
        int fd = conn.getFd();
        if (!config.isGts()) {
            if (!SsOperator.get().start(this)) {
                return -1;
            }
            SsOperator.get().startTun2Sock(fd, this);
        }
        LogUtils.i("conn.getFd() " + fd);
        return fd;
    }

    private void buildVpn() {
        // Default tun address: PRIVATE_VLAN filled with "1". GTS configs may replace it below.
        String localIP = String.format(Locale.ENGLISH, Constants.Default.PRIVATE_VLAN, "1");
        if (config.isGts()) {
            // A GTS net value such as "a.b.c.d/n" keeps only the part before the slash. Any other
            // non-empty string is used as given, and an empty one falls back to the default. The
            // prefix passed to addAddress is 24 in every case.
            localIP = config.getGtsInfo().getNet();
            if (!TextUtils.isEmpty(localIP)) {
                String[] localNet = localIP.split("/");
                if (localNet.length == 2) {
                    LogUtils.i("add addAddress localNet[0] = " + localNet[0]);
                    localIP = localNet[0];
                } else {
                    LogUtils.i("add addAddress localIP = " + localIP);
                }
            } else {
                localIP = String.format(Locale.ENGLISH, Constants.Default.PRIVATE_VLAN, "1");
                LogUtils.w(" localIP is null");
            }
        }
        Builder builder = new Builder();
        builder.setSession(config.name)
                .setMtu(config.getGtsInfo().getMtuInt() == 0 ? Constants.Default.VPN_MTU : config.getGtsInfo().getMtuInt())
                .addAddress(localIP, 24);
        // The three fixed DNS servers are only set for non-WebSocket configs with remote DNS;
        // their /32 routes are added further down.
        if (!config.isWebSocket() && config.isRemoteDns) {
            builder.addDnsServer("8.8.8.8");
            builder.addDnsServer("208.67.222.222");
            builder.addDnsServer("1.1.1.1");
        }
        // IPv6 adds a /126 address from PRIVATE_VLAN6 and a default "::/0" route, so all IPv6
        // traffic enters the tun.
        if (config.isIpv6()) {
            LogUtils.i("add ipv6 !!!!!");
            builder.addAddress(String.format(Locale.ENGLISH, Constants.Default.PRIVATE_VLAN6, "1"), 126);
            builder.addRoute("::", 0);
        }

        final boolean isSupportApp = config.isSupportApp;
        LogUtils.i("isSupportApp ==> " + isSupportApp);
        // Per-app rules only apply on Lollipop or later with isSupportApp set. appNames holds the
        // comma-separated directApps list, or stays empty.
        if (SsUtils.isLollipopOrAbove() && isSupportApp) {
            boolean hasAllowedApp = false;
            String[] appNames = new String[0];
            if (!TextUtils.isEmpty(config.directApps)) {
                appNames = config.directApps.split(",");
            }
            // The individual list is used only when the route is not ALL and proxyApps is on. In
            // bypass mode each app is disallowed. Otherwise an app is allowed only if it is
            // non-empty, not in directApps (case-insensitive) and not this package. A bad name is
            // logged and the loop moves on.
            if (!Constants.Route.ALL.equals(config.route) && config.proxyApps) {
                String[] proxyAppNames = config.individual.split(",");
                for (String appName : proxyAppNames) {
                    try {
                        LogUtils.i("bypass... " + config.bypass);
                        if (config.bypass) {
                            builder.addDisallowedApplication(appName);
                            LogUtils.i("addDisallowedApplication... " + appName);
                        } else {
                            if (!TextUtils.isEmpty(appName) && isNotInArrays(appNames, appName)) {
                                if (!appName.equals(getPackageName())) {
                                    builder.addAllowedApplication(appName);
                                    hasAllowedApp = true;
                                    LogUtils.i("addAllowedApplication... " + appName);
                                }
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        LogUtils.e("Invalid package name" + e);
                    } catch (UnsupportedOperationException e) {
                        LogUtils.e("UnsupportedOperationException");
                    }
                }
            }
            // VpnService.Builder rejects mixing allowed and disallowed apps, so directApps are
            // disallowed only when no app was allowed above. This also covers bypass mode. One bad
            // name here ends the rest of this loop, because the try wraps the whole loop.
            if (!hasAllowedApp) {
                try {
                    for (String name : appNames) {
                        LogUtils.i("addDisallowedApplication name = " + name);
                        builder.addDisallowedApplication(name);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    LogUtils.e("Invalid package name" + e);
                } catch (UnsupportedOperationException e) {
                    LogUtils.e("UnsupportedOperationException");
                }
            }
        } else {
            LogUtils.w("remove all app  config !!!");
        }
        if (Constants.Route_PATH.ALL.equals(config.route_path)) {
            LogUtils.i("route_path is all add route 0.0.0.0 ~~~~~~~~~~");
            builder.addRoute("0.0.0.0", 0);
        } else if (Constants.Route_PATH.BYPASS.equals(config.route_path)) {
            LogUtils.i("route_path is bypass add route bypass_private_route ~~~~~~~~~~");
            String[] privateRoutes = getResources().getStringArray(R.array.bypass_private_route);
            for (int i = 0; i < privateRoutes.length; i++) {
                String[] routeSplit = privateRoutes[i].split("/");
                builder.addRoute(routeSplit[0], Integer.parseInt(routeSplit[1]));
            }
        } else {
            LogUtils.w("route_path is old");
            // In the older scheme, AI_PROXY and BYPASS_CHN get the full default route; every other
            // route value gets the private route list.
            if (Constants.Route.AI_PROXY.equals(config.route) || Constants.Route.BYPASS_CHN.equals(config.route)) {
                LogUtils.i("AI proxy route !!!!!!!! \u667a\u80fd\u5e94\u7528\u6a21\u5f0f");
                builder.addRoute("0.0.0.0", 0);
            } else {
                LogUtils.i("all route 全局模式");
                String[] privateRoutes = getResources().getStringArray(R.array.bypass_private_route);
                for (int i = 0; i < privateRoutes.length; i++) {
                    String[] routeSplit = privateRoutes[i].split("/");
                    builder.addRoute(routeSplit[0], Integer.parseInt(routeSplit[1]));
                }
            }
        }
        // Without a full default route, the DNS servers set above would sit outside the tun. These
        // /32 routes keep DNS queries inside it.
        if (!config.isWebSocket() && config.isRemoteDns && !Constants.Route_PATH.ALL.equals(config.route_path)) {
            builder.addRoute("8.8.8.8", 32);
            builder.addRoute("208.67.222.222", 32);
            builder.addRoute("1.1.1.1", 32);
        }
        try {
            LogUtils.i("startVpn.builder.establish().. ");
            // A null result reports ERROR and leaves conn null, so startVpn returns -1 and the
            // caller stops the runner.
            conn = builder.establish();
            LogUtils.i("startVpn.builder.establish(),conn:" + conn);
            if (conn == null) {
                LogUtils.i("error:builder.establish() get null?");
                changeProcess("error:builder.establish() get null?");
                changeState(Constants.State.ERROR);
            }
        } catch (Exception e) {
            LogUtils.e("error:builder.establish() get  " + e.getMessage());
            // This branch clears isSupportApp before it recurses, so the second buildVpn skips the
            // per-app rules. If that pass fails too, it takes the else branch: at most one retry.
            // AI_PROXY is also switched to BYPASS_CHN for the retry.
            if (isSupportApp && (e instanceof SecurityException || e.getMessage().contains("android.permission.INTERACT_ACROSS_USERS"))) {
                // Per-app rules are not allowed here: retry without them
                changeState(Constants.State.NOT_SUPPORT_APP);
                config.isSupportApp = false;
                if (Constants.Route.AI_PROXY.equals(config.route)) {
                    config.route = Constants.Route.BYPASS_CHN;
                    LogUtils.i("switch route ai to bypass_chn");
                }
                buildVpn();
                LogUtils.i("buildVpn Again");
            } else {
                LogUtils.i("exception happen and stop");
                // Any other failure reports ERROR, stops the speed updates, cancels the status
                // notification and clears conn, so startVpn returns -1.
                changeProcess("error: ShadowsocksVpnService vpn establish but fail: " + e.getMessage());
                changeState(Constants.State.ERROR, e.getMessage());
                stopNetworkSpeed();
                showNotification(Constants.State.STOPPED);
                conn = null;
            }
        }
    }

    /**
     * Sends the tun fd to the native side over the Unix socket BASE + "/sock_path". It tries up to
     * four times, sleeping 1, 2, 3 and then 4 seconds before each attempt, so it waits at most 10
     * s. It returns true on the first send that does not return -1. An fd of -1 returns false at
     * once. System here is this package's class, not java.lang.System, which the file names in
     * full elsewhere.
     */
    public boolean sendFd(int fd) {
        boolean ret = false;

        if (fd != -1) {
            LogUtils.i("sendFd:" + fd + "," + Constants.Path.BASE);
            int tries = 1;

            while (tries < 5) {
                try {
                    Thread.sleep(1000 * tries);
                } catch (InterruptedException e) {
                    LogUtils.w("InterruptedException => " + e);
                }

                if (System.sendfd(fd, Constants.Path.BASE + "/sock_path") != -1) {
                    ret = true;
                    break;
                }

                tries += 1;
            }
        }

        return ret;
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.i("onBind");
        final String action = intent.getAction();
        if (VpnService.SERVICE_INTERFACE.equals(action)) {
            return super.onBind(intent);
        } else if (Constants.Action.SERVICE.equals(action)) {
            LogUtils.i("getBinder");
            return binder;
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onRevoke() {
        // Called when VPN permission is revoked. It is logged as a user stop (time_click) because
        // isAutoStop is false.
        LogUtils.i("onRevoke");
        stopRunner(true, false);
    }


    @Override
    public void stopBackgroundService() {
        LogUtils.i("ShadowsocksVpnService stopBackgroundService");
        stopSelf();
    }

    private void startNetworkSpeed() {
        // Each tick rewrites the status notification with the humanized upload and download
        // speeds. The null return satisfies the callback's Kotlin-style signature.
        FobSs.netWorkSpeedManager.start(4000, (downloadSpeedHumanlize, downloadUnitLabel, uploadSpeedHumanlize, uploadUnitLabel, continuation) -> {
            FobSs.ssNotification.showStatusNotification(
                    uploadSpeedHumanlize + " " + uploadUnitLabel,
                    downloadSpeedHumanlize + " " + downloadUnitLabel
            );
            return null;
        });
    }

    private void stopNetworkSpeed() {
        FobSs.netWorkSpeedManager.stop();
    }

    @Override
    public void startRunner(final SsConfig config) {
        startConnectTime = java.lang.System.currentTimeMillis();

        LogUtils.i("startRunner config =>" + config.toString());
        // SsOperator is initialised with the incoming config before the field is assigned or any
        // state change is reported.
        SsOperator.get().init(ShadowsocksVpnService.this, config);

        this.config = config;
        // The prepare result is only logged here; consent is handled in onStartCommand.
        if (VpnService.prepare(this) != null) {
            LogUtils.i("startRunner..prepare!= null");
        } else {
            LogUtils.i("startRunner..prepare== null");
        }
        changeState(Constants.State.CONNECTING);
        if (this.config != null) {
            // Any earlier native process is ended before a new connection starts.
            SsOperator.get().killProcess(Constants.State.CONNECTING);
            // The offset adds up on the config object, e.g. localPort 1080 with alterPort 3
            // becomes 1083.
            this.config.localPort = this.config.localPort + alterPort;
            if (this.config.isGts()) {
                try {
                    // The GTS path does not wait for a result. CONNECTED is reported 1000 ms after
                    // the GTS thread starts; an exception here reports ERROR and stops the runner.
                    this.config.setGtsInfo(GsonUtils.fromJson(this.config.gstJson, GtsInfo.class));
                    if (startVpn() == -1) {
                        stopRunner(true, true);
                        return;
                    }
                    // The engine needs conn, so it starts only after startVpn has established the
                    // tun.
                    gstConfig();
                    handler.postDelayed(() -> {
                        changeState(Constants.State.CONNECTED);
                        initRewardAdTimeAndCountDown();
                        showNotification(Constants.State.CONNECTED);
                        startNetworkSpeed();

                        // On the GTS path FobLive is always started. The last stored live info is
                        // pushed first so the UI has a value before the first check.
                        mFobLive = new FobLive(this, this.config);
                        VpnLiveInfo vpnLiveInfo = mFobLive.getLastLiveInfo();
                        if (vpnLiveInfo != null) {
                            updateLiveInfo(vpnLiveInfo);
                        }
                        mFobLive.startCheck();
                    }, 1000);
                } catch (Exception e) {
                    LogUtils.w("exp => " + e);
                    changeState(Constants.State.ERROR, e.getMessage());
                    stopRunner(true, true);
                }
            } else {
                // handleConnection returns false when the tun could not be built or its fd could
                // not be sent. The thread and CONNECTED state come only after both succeed.
                boolean notError = handleConnection();
                if (notError) {
                    if (this.config.isSsProto()) {
                        processTraffic(config);
                    }
                    vpnThread = new ShadowsocksVpnThread(this);
                    vpnThread.start();
                    changeState(Constants.State.CONNECTED);
                    initRewardAdTimeAndCountDown();
                    showNotification(Constants.State.CONNECTED);
                    startNetworkSpeed();
                    // FobLive runs only with the kill switch off, on Android N or later, and while
                    // isSupportApp is still true. buildVpn clears isSupportApp when it falls back.
                    if (!config.isKillSwitch &&
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                            this.config.isSupportApp) {
                        mFobLive = new FobLive(this, config);
                        VpnLiveInfo vpnLiveInfo = mFobLive.getLastLiveInfo();
                        if (vpnLiveInfo != null) {
                            updateLiveInfo(vpnLiveInfo);
                        }
                        mFobLive.startCheck();
                    }
                } else {
                    // The failure path clears the reward timer and countdown before calling
                    // stopRunner, which repeats these steps. Passing isAutoStop true skips the
                    // time_click log.
                    changeState(Constants.State.STOPPED);
                    FobSs.backgroundAdRewardManager.clearLocalRewardTime();
                    FobSs.localRewardCountDownManager.removeListener("common_reward_count_down");
                    FobSs.localRewardCountDownManager.stop();
                    stopNetworkSpeed();
                    showNotification(Constants.State.STOPPED);
                    LogUtils.i("ShadowsocksVpnService startRunner stopRunner");
                    stopRunner(true, true);
                }
            }
        } else {
            LogUtils.i("ShadowsocksVpnService startRunner config null");
        }
    }

    /**
     * Registers the countdown listener under the key that stopRunner removes. Each tick refreshes
     * the message notification. When the remaining time reaches zero or less, it logs
     * disconnect_auto and time_auto and stops the runner. For example, 90500 gives countDownSecond
     * 90.
     */
    private synchronized void initRewardAdTimeAndCountDown() {
        FobSs.backgroundAdRewardManager.updateLocalRewardTime(FobSs.appPref.getFirstLocalRewardTime());
        FobSs.localRewardCountDownManager.addListener("common_reward_count_down", (timestamp, continuation) -> {
            int countDownSecond = (int) (timestamp / 1000);
            FobSs.ssNotification.checkAndShowMsgNotification();
            new StringBuilder().append("count down timestamp: ")
                    .append(timestamp)
                    .append(" count down seconds:")
                    .append(countDownSecond);
            if (timestamp <= 0) {
                FobSs.commonLog.logEvent("disconnect_auto", null);
                sendConnectLog("time_auto");
                stopRunner(true, true);
            }
            return null;
        });
        FobSs.localRewardCountDownManager.start();

        // Traffic collection is started here and stopped in stopRunner.
        FobSs.ovTrafficCollectManager.start();
    }


    /**
     * Serialises GtsInfo to JSON and starts the engine on a new thread, so startRunner goes on to
     * post its CONNECTED callback.
     */
    private void gstConfig() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                final GtsInfo gtsInfo = config.getGtsInfo();
                String jsonGtsInfo = GsonUtils.toJson(gtsInfo);
                LogUtils.i("jsonGtsInfo => " + jsonGtsInfo);
                startGts(jsonGtsInfo.getBytes(), gtsInfo.getProto());
            }
        };
        new Thread(runnable).start();
    }

    /**
     * gtsRetryTimes counts TCP reconnects granted by canReconn and is reset on each start.
     * isGtsRunning is volatile because the engine thread reads it while stopRunner clears it on
     * another thread.
     */
    private int gtsRetryTimes;
    private volatile boolean isGtsRunning;

    private void startGts(final byte[] config, final String proto) {
        LogUtils.i("startGts proto => " + proto);
        gtsRetryTimes = 0;
        isGtsRunning = true;
        PacketFlow packetFlow = new PacketFlow() {
            @Override
            public void updateFD(long fd) {
                // Marks the engine's socket fd with VpnService.protect so its traffic goes out
                // directly rather than looping back into the tun. The result is only logged.
                LogUtils.i("updateFD ==> fd " + fd + " isProtect = " + protect((int) (fd)));
            }

            @Override
            public boolean canReconn() {
                // Reconnecting is allowed only while the runner is active and the device has a
                // network. After stopRunner this returns false.
                boolean canReconnect = isGtsRunning && NetworkUtils.isNetworkConnected(ShadowsocksVpnService.this);
                if ("tcp".equalsIgnoreCase(proto) && canReconnect) {
                    gtsRetryTimes++;
                    LogUtils.i("reset fd.....");
                }
                LogUtils.i("canReconn == > " + "iconnect = " + canReconnect + " | isGtsRunning  = " + isGtsRunning);
                return canReconnect;
            }

            @Override
            public void outputPacket(byte[] bytes) {
            }
        };
        try {
            // A failure to start is treated as a user stop (isAutoStop false), which logs
            // time_click.
            GOProtocol_2.gtsStartWithFD(config, packetFlow, conn.getFd());
        } catch (Exception e) {
            stopRunner(true, false);
            LogUtils.w("gts Start error ==> " + e);
        }
    }

    public void onIPPacketReceived(String tag, IPHeader ipHeader, int size) {
        // IP protocol 6 is TCP and 17 is UDP; other protocols are not logged.
        switch (ipHeader.getProtocol()) {
            case 6:
                LogUtils.d(tag, "onIPPacketReceived tcp => " + "sourceIp = " + CommonMethods.ipIntToInet4Address(ipHeader.getSourceIP()) + " | destinationIp = > " + CommonMethods.ipIntToInet4Address(ipHeader.getDestinationIP()));
                break;
            case 17:
                LogUtils.d(tag, "onIPPacketReceived UDP => " + "sourceIp = " + CommonMethods.ipIntToInet4Address(ipHeader.getSourceIP()) + " | destinationIp = > " + CommonMethods.ipIntToInet4Address(ipHeader.getDestinationIP()));
                break;
        }
    }

    public void onIPPacketOutput(String tag, IPHeader ipHeader, int size) {
        // Same format as onIPPacketReceived, but logged at warn level for outgoing packets.
        switch (ipHeader.getProtocol()) {
            case 6:
                LogUtils.w(tag, "onIPPacketReceived tcp => " + "sourceIp = " + CommonMethods.ipIntToInet4Address(ipHeader.getSourceIP()) + " | destinationIp = > " + CommonMethods.ipIntToInet4Address(ipHeader.getDestinationIP()));
                break;
            case 17:
                LogUtils.w(tag, "onIPPacketReceived UDP => " + "sourceIp = " + CommonMethods.ipIntToInet4Address(ipHeader.getSourceIP()) + " | destinationIp = > " + CommonMethods.ipIntToInet4Address(ipHeader.getDestinationIP()));
                break;
        }
    }

    private void processTraffic(SsConfig config) {
        // Only with logging enabled: any stored upload info is uploaded and applied as the traffic
        // rate, then FobTraffic connects for this session. stopRunner disconnects it under the
        // same check.
        if (this.config.isEnableLog()) {
            TrafficUploadInfo info = FobTraffic.get().getUploadInfo();
            if (info != null) {
                FobSs.connectLogManager.setTraffic(info).upload();
                updateTrafficRate(info);
            }

            FobTraffic.get().connect(config);
        }
    }

    public static void alterPort() {
        // Cycles 0, 1, …, 10, then wraps to 0 when it would reach 11.
        alterPort += 1;
        if (alterPort > 10) {
            alterPort = 0;
        }
    }

    /**
     * Returns true only when startVpn gave a valid fd and sendFd delivered it. A -1 fd fails in
     * sendFd and is reported as ERROR here.
     */
    public boolean handleConnection() {
        try {
            int fd = startVpn();
            LogUtils.i("startVpn return:" + fd);
            if (!sendFd(fd)) {
                changeState(Constants.State.ERROR);
                LogUtils.w("error:!sendFd(fd)..");
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("startVpn handleConnection error: " + e);
            changeState(Constants.State.ERROR);
            return false;
        }
        LogUtils.i("handleConnection config = " + config);
        return true;
    }

    private void sendConnectLog(String type) {
        FobSs.commonLog.logEvent(type, builder -> {
            // Duration since startRunner in whole seconds, then minutes: 150000 ms gives 150 s,
            // which is 2.5 minutes.
            long durationSecond = (java.lang.System.currentTimeMillis() - startConnectTime) / 1000;
            double durationMin = durationSecond / 60.0d;
            builder.param("connect_duration_time", durationMin);
            // The language tag is sent only on Lollipop or later; older versions send an empty
            // string.
            builder.param("country", Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Locale.getDefault().toLanguageTag() : "");
            return null;
        });
    }

    @Override
    public void stopRunner(boolean stopService, boolean isAutoStop) {
        if (!isAutoStop) {
            sendConnectLog("time_click");
        }
        LogUtils.i("ShadowsocksVpnService stopRunner stopService:" + stopService);
        isGtsRunning = false;
        // A GTS start's pending CONNECTED post is dropped with the stop.
        handler.removeCallbacksAndMessages(null);
        if (vpnThread != null) {
            changeProcess("ShadowsocksVpnService stopRunner vpnThread stopThread");
            vpnThread.stopThread();
            vpnThread = null;
        }

        if (config != null && config.isEnableLog()) {
            FobTraffic.get().disconnect();
        }
        if (mFobLive != null) {
            mFobLive.stopCheck();
        }
        LogUtils.i("ShadowsocksVpnService stopRunner stopService:" + stopService);
        changeState(Constants.State.STOPPING);
        if (conn != null) {
            try {
                conn.close();
                conn = null;
            } catch (IOException e) {
                LogUtils.e("ParcelFileDescriptor error = > " + e);
            }
        }
        // stopSelf is requested before the final state changes; the rest of this method still
        // runs.
        if (stopService) {
            LogUtils.i("stop self");
            stopSelf();
        }
        changeState(Constants.State.STOPPED);
        stopNetworkSpeed();
        showNotification(Constants.State.STOPPED);

        FobSs.backgroundAdRewardManager.clearLocalRewardTime();
        FobSs.localRewardCountDownManager.removeListener("common_reward_count_down");
        FobSs.localRewardCountDownManager.stop();
        FobSs.ovTrafficCollectManager.stop();
        // Last: a GTS stop ends the process.
        SsOperator.get().killProcess(Constants.State.STOPPED);
    }

    /**
     * Case-insensitive check; a null or empty array counts as "not in".
     */
    private boolean isNotInArrays(String[] appNames, String appName) {
        if (appNames == null) {
            return true;
        } else {
            for (String name : appNames) {
                if (name.equalsIgnoreCase(appName))
                    return false;
            }
        }
        return true;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public Context getContext() {
        // Returns the base context rather than the service itself.
        return getBaseContext();
    }

    @Override
    public void updateTrafficRate(TrafficUploadInfo info) {
        super.updateTrafficRate(info);
    }

    /**
     * STOPPED cancels the status notification; every other state shows it with the current line
     * name.
     */
    private synchronized void showNotification(int type) {
        if (type == Constants.State.STOPPED) {
            FobSs.ssNotification.cancelStatusNotification();
        } else {
            FobSs.ssNotification.showStatusNotification(FobSs.appPref.getLineName(), 0);
        }
    }

    private synchronized void showNotification(final int state, String msg) {
        // Nothing is shown without a main activity class, a context or a config, since the
        // notification needs all three.
        if (FobSs.sMainCls == null || getContext() == null || config == null) {
            return;
        }
        Intent intent = new Intent(getContext(), FobSs.sMainCls);
        intent.putExtra("notice", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent pending = PendingIntent.getActivity(this, 0, intent, 0);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later, channel "1" is created on each call; creating it again with the same
            // id keeps a single channel.
            NotificationChannel channel = new NotificationChannel("1",
                    "Channel1",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "1");
        builder.setContentTitle(config.name);
        builder.setOnlyAlertOnce(true);
        builder.setOngoing(true);
        if (pending != null) {
            builder.setContentIntent(pending);
        }
        builder.setSmallIcon(R.drawable.ic_stat);
        if (state == Constants.State.CONNECTED) {
            builder.setContentText(getString(R.string.state_connected));
        }
        if (state == Constants.State.CONNECTING) {
            builder.setContentText(getString(R.string.state_connecting));
        }
        // STOPPED cancels the notification and returns before anything is posted; STOPPING reuses
        // the connecting text.
        if (state == Constants.State.STOPPED) {
            builder.setContentText(getString(R.string.state_disconnected));
            notificationManagerCompat.cancel(SHADOWSOCKS_STATUS);
            return;
        }
        if (state == Constants.State.STOPPING) {
            builder.setContentText(getString(R.string.state_connecting));
        }
        if (state == Constants.State.INIT) {
            builder.setContentText(getString(R.string.state_noprocess));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The cancel action opens the Disconnect activity with the CLOSE action.
            Intent disconnectIntent = new Intent(this, Disconnect.class);
            disconnectIntent.setAction(Constants.Action.CLOSE);
            PendingIntent disconnectPendingIntent = PendingIntent.getActivity(this, 0,
                    disconnectIntent, 0);
            builder.addAction(android.R.drawable.ic_menu_close_clear_cancel,
                    getString(R.string.cancel_connection), disconnectPendingIntent);
        }
        // Posts under the same id, replacing any earlier status notification.
        Notification notification = builder.getNotification();
        if (notification != null) {
            notificationManagerCompat.notify(SHADOWSOCKS_STATUS, notification);
        }
        LogUtils.i("showNotification state = " + state + " | notification = " + notification);
    }

}
