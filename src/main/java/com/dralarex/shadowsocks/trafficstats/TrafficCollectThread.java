/*
 * Samples connection traffic every 30 seconds on its own HandlerThread and turns it into a
 * bandwidth record stored as JSON in SharedPreferences. updateTrafficStats feeds cumulative upload
 * and download byte totals. Each run while connected turns the growth since the last run into a
 * bytes-per-second sample and keeps the ten largest samples per direction. Every 60 seconds it
 * writes peak, median, totals and duration under BANDWIDTH_KEY. setConnect(true) clears the stored
 * record and schedules the first run; setConnect(false) cancels the schedule, writes a last record
 * and resets all counters.
 */
package com.dralarex.shadowsocks.trafficstats;

import android.os.Handler;
import android.os.HandlerThread;

import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.GsonUtils;
import com.tordevio.core.util.ListUtils;
import com.tordevio.core.util.ServerTimeUtils;
import com.tordevio.core.util.SharePreferenceUtils;
import com.dralarex.shadowsocks.FobSs;
import com.dralarex.shadowsocks.database.TrafficUploadInfo;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ============================================
 * Description:流量收集线程
 **/
public class TrafficCollectThread implements Runnable{

    /**
     * Samples in bytes per second, at most ten per list and kept sorted ascending, so the last
     * element is the peak.
     */
    private List<Long> txSpeedList = new ArrayList<>();
    private List<Long> rxSpeedList = new ArrayList<>();

    //定时获取时间
    private static final int TIMESPACE = 30;

    //单位时间的上行下行流量数据
    private long rxSpeed = 0;
    private long txSpeed = 0;

    //连接时长
    private long duration = 0;

    //连接状态
    private boolean isConnect = false;

    //当前上行下行流量
    private long curTxTotal = 0;
    /**
     * Totals as of the previous run; subtracting them from the current totals gives the next
     * sample.
     */
    private long lstTxTotal = 0;
    private long curRxTotal = 0;
    private long lstRxTotal = 0;
    //存入sharepreference的key
    public final static String BANDWIDTH_KEY = "bandwidth_key";

    //当前连接的服务器地址
    private String mServerIp;

    //连接方式
    private String mConnectMode;

    /**
     * Runs are posted to this thread's looper, so run() executes off the caller's thread.
     */
    private HandlerThread mHandlerThread;
    private Handler mHandler;

    public TrafficCollectThread() {
        mHandlerThread = new HandlerThread("TrafficCollect");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    @Override
    public synchronized void run() {
        LogUtils.i("TrafficCollectThread run isConnect = " + isConnect);
        if (isConnect) {
            dealTrafficStatsData();
            duration = duration + TIMESPACE;
            // duration counts seconds in steps of 30, so a record is saved on every second run, at
            // 60, 120, 180 and so on.
            if (duration >= 60 && duration % 60 == 0 && isConnect) {
                saveTrafficStatsInfo();
            }
            // Re-posts itself only while connected; setConnect(false) removes the pending post.
            mHandler.postDelayed(this, TIMESPACE * 1000);
        }
    }

    /**
     * Keeps only the largest total seen per direction, so a smaller value (e.g. 500 after 800) is
     * ignored until clear() zeroes the totals.
     */
    public synchronized void updateTrafficStats(long tx, long rx) {
        if (curTxTotal != tx) {
            if (tx > curTxTotal) {
                curTxTotal = tx;
            }
        }
        if (curRxTotal != rx) {
            if (rx > curRxTotal) {
                curRxTotal = rx;
            }
        }
    }

    /**
     * 处理流量数据
     */
    private void dealTrafficStatsData() {

        // Integer average over the 30-second window: totals 600000 then 900000 give
        // (900000-600000)/30 = 10000 B/s. The first sample divides the whole total, because the
        // previous totals start at 0.
        txSpeed = (curTxTotal - lstTxTotal) / TIMESPACE;
        rxSpeed = (curRxTotal - lstRxTotal) / TIMESPACE;

        addNetSpeed(rxSpeed, txSpeed);
        lstTxTotal = curTxTotal;
        lstRxTotal = curRxTotal;
    }


    /**
     * 将流量数据放入列表中
     */
    private void addNetSpeed(Long downStats, Long upStats) {
        // Until ten samples are held, every sample is added; after that a sample replaces the
        // smallest one (index 0) only if it is larger, deciding each direction on its own, and the
        // list is sorted again.
        if (rxSpeedList.size() < 10) {
            rxSpeedList.add(downStats);
            txSpeedList.add(upStats);
            if (rxSpeedList.size() > 1) {
                Collections.sort(rxSpeedList);
                Collections.sort(txSpeedList);
            }
        } else {
            if (rxSpeedList.get(0) < downStats) {
                rxSpeedList.remove(0);
                rxSpeedList.add(downStats);
                Collections.sort(rxSpeedList);
            }
            if (txSpeedList.get(0) < upStats) {
                txSpeedList.remove(0);
                txSpeedList.add(upStats);
                Collections.sort(txSpeedList);
            }
        }
    }


    /**
     * 流量值转换
     */
    public String getNetFileSize(long netFileSize) {
        // Bytes to MB, rounded half-up to two places: 1572864 gives 1.5 and is returned as "1.5",
        // since doubleValue drops trailing zeros.
        double result = (float) (netFileSize / (1024.0 * 1024.0));
        BigDecimal bigDecimal = new BigDecimal(result);
        bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
        return String.valueOf(bigDecimal.doubleValue());
    }

    /**
     * 中位数
     */
    private long getMedianNum(List<Long> nArray) {
        if (ListUtils.isEmpty(nArray)) {
            return 0;
        }

        // Both lists already arrive sorted from addNetSpeed, and the median covers only the
        // retained samples. An even length averages the middle pair with integer division:
        // [2,4,7,9] gives (4+7)/2 = 5.
        if (nArray.size() < 10) {
            Collections.sort(nArray);
        }

        long medianNum;
        int len = nArray.size();
        //长度是否为奇数
        if (len % 2 == 1) {
            int index = (len - 1) / 2;
            medianNum = nArray.get(index);
        } else {
            int index = len / 2;
            medianNum = (nArray.get(index - 1) + nArray.get(index)) / 2;
        }
        return medianNum;
    }

    /**
     * 设置连接状态，并开始取样
     */
    public synchronized void setConnect(boolean mode, String serverIP, String connectMode) {
        isConnect = mode;
        // Cancelling first leaves at most one pending run, even if setConnect(true) is called
        // twice.
        mHandler.removeCallbacks(this);
        if (!isConnect) {
            // The final record is written here, then the session's counters are cleared.
            saveTrafficStatsInfo();
            clear();
        } else {
            mServerIp = serverIP;
            mConnectMode = connectMode;
            //清空上传信息
            SharePreferenceUtils.put(FobSs.sContext, BANDWIDTH_KEY, "");
            mHandler.postDelayed(this, TIMESPACE * 1000);
        }
    }

    /**
     * 读取已保存的流量上传信息
     */
    public TrafficUploadInfo getUploadInfo() {
        String trafficUpload = (String) SharePreferenceUtils.get(FobSs.sContext, BANDWIDTH_KEY, "");
        LogUtils.i("trafficUpload = " + trafficUpload);
        // Reads back the TrafficUploadInfo JSON written by saveTrafficStatsInfo.
        return GsonUtils.fromJson(trafficUpload, TrafficUploadInfo.class);
    }

    /**
     * 将流量信息封装到bean中,并保存到SharePreference中
     */
    private void saveTrafficStatsInfo() {
        if (rxSpeedList.size() == 0 || txSpeedList.size() == 0) {
            return;
        }
        //无网的情况，不记录0
        if (lstTxTotal != 0 && txSpeedList.get(txSpeedList.size() - 1) == 0) {
            return;
        }
        if (lstRxTotal != 0 && rxSpeedList.get(rxSpeedList.size() - 1) == 0) {
            return;
        }
        TrafficUploadInfo info = new TrafficUploadInfo();
        info.setServerIP(mServerIp);
        //Kbps
        info.setTopUpload(byteTransToKbps(txSpeedList.get(txSpeedList.size() - 1)));
        info.setMedianUpload(byteTransToKbps(getMedianNum(txSpeedList)));
        info.setTopDownload(byteTransToKbps(rxSpeedList.get(rxSpeedList.size() - 1)));
        info.setMedianDownload(byteTransToKbps(getMedianNum(rxSpeedList)));
        //上行总流量,MB
        info.setUploadTotal(getNetFileSize(lstTxTotal));
        //下行总流量,MB
        info.setDownloadTotal(getNetFileSize(lstRxTotal));
        //记录日志的时间
        info.setLogTime(String.valueOf(ServerTimeUtils.getServerTime() / 1000));
        //连接时长
        info.setDuration(String.valueOf(duration));
        //连接方式
        info.setConnectMode(mConnectMode);

        LogUtils.i("saveTrafficStatsInfo => " + info.toString());
        // Each save overwrites the previous one, so only the latest summary is kept.
        SharePreferenceUtils.put(FobSs.sContext, BANDWIDTH_KEY, GsonUtils.toJson(info));
        if(!isConnect) {
            clear();
        }
    }

    private String byteTransToKbps(long value) {
        // Integer kilobytes times 8: 3000 B/s gives 3000/1024 = 2, then 16.
        return String.valueOf((value / 1024) * 8);
    }

    //清空统计数据
    private void clear() {
        rxSpeedList.clear();
        txSpeedList.clear();
        curRxTotal = 0;
        curTxTotal = 0;
        lstTxTotal = 0;
        lstRxTotal = 0;
        duration = 0;

    }
}
