/*
 * Keeps process-wide statistics for one checking session, serializing the record to JSON in shared
 * preferences after each update. initLiveCheck starts a record, and checkResult and killSwitchExit
 * update it. disConnect writes a final copy and ends the session. getLiveInfoToUpload later reads
 * the stored JSON and clears it.
 */
package com.dralarex.shadowsocks.netlive;

import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.GsonUtils;
import com.tordevio.core.util.ServerTimeUtils;
import com.tordevio.core.util.SharePreferenceUtils;
import com.dralarex.shadowsocks.database.SsConfig;
import com.dralarex.shadowsocks.database.VpnLiveInfo;

public class LiveCollect {
    private static final String VPN_LIVE_KEY = "vpn_live_key";

    private VpnLiveInfo mLiveInfo;

    private long mStartTime;


    private LiveCollect() {

    }

    /**
     * volatile lets the double-checked lock in get publish a fully constructed instance.
     */
    private static volatile LiveCollect singleton;

    public static LiveCollect get() {
        if (singleton == null) {
            synchronized (LiveCollect.class) {
                if (singleton == null) {
                    singleton = new LiveCollect();
                }
            }
        }
        return singleton;
    }

    public void initLiveCheck(SsConfig config) {
        mLiveInfo = new VpnLiveInfo();

        mLiveInfo.serverIp = config.host;

        if (config.isGts()) {
            // The mode label is a fixed prefix plus the protocol in that case. Otherwise each
            // transport gets one fixed label, tested in the order trojan, WebSocket, default.
            mLiveInfo.connectMode = "gts-" + config.getGtsInfo().getProto();
        } else {
            if (config.isTrojan()) {
                mLiveInfo.connectMode = "trojan";
            } else if (config.isWebSocket()) {
                mLiveInfo.connectMode = "ssw";
            } else {
                mLiveInfo.connectMode = "ss-all";
            }
        }

        mStartTime = ServerTimeUtils.getCurrentTime();
    }

    public void checkResult(LiveResult result) {
        // Calls arriving before initLiveCheck or after disConnect find no record and are dropped.
        if (mLiveInfo == null) {
            LogUtils.w("checkResult but mLiveInfo is null ");
            return;
        }

        mLiveInfo.checkTimes++;
        if (result.mIsSuccess) {
            mLiveInfo.successTimes++;
        }

        mLiveInfo.lastTimeSuccess = result.mIsSuccess;

        saveLiveInfo();
    }

    public void killSwitchExit() {
        if (mLiveInfo == null) {
            LogUtils.w("checkResult but mLiveInfo is null ");
            return;
        }

        mLiveInfo.killSwitchExit = true;

        saveLiveInfo();
    }

    public void disConnect() {
        saveLiveInfo();

        mLiveInfo = null;
    }

    private void saveLiveInfo() {
        if (mLiveInfo == null) {
            LogUtils.w("checkResult but mLiveInfo is null ");
            return;
        }

        mLiveInfo.logTime = ServerTimeUtils.getCurrentTime() / 1000;
        // Elapsed time is divided by 1000 and truncated: a start of 120000 and a current time of
        // 185500 give 65.
        mLiveInfo.duration = (ServerTimeUtils.getCurrentTime() - mStartTime) / 1000;

        LogUtils.i("collect Result => " + mLiveInfo);

        SharePreferenceUtils.put(VPN_LIVE_KEY, GsonUtils.toJson(mLiveInfo));
    }

    public VpnLiveInfo getLiveInfoToUpload() {
        String savedInfo = (String) SharePreferenceUtils.get(VPN_LIVE_KEY, "");

        VpnLiveInfo liveInfo = GsonUtils.fromJson(savedInfo, VpnLiveInfo.class);

        if (liveInfo != null) {
            // Clears the key only when a record was parsed, so each saved record is handed out
            // once until the next save.
            SharePreferenceUtils.put(VPN_LIVE_KEY, "");
        }

        return liveInfo;
    }
}
