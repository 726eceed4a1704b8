/*
 * Holds one traffic record as strings: server address, peak and median upload and download rates,
 * per-session totals, log time and duration.
 */
package com.dralarex.shadowsocks.trafficstats;

/**
 * ============================================
 * Description:流量数据
 **/
public class TrafficContent {
    public String serverIP;
    //上传流量最大值，及中位数值，单位kbps
    public String topUpload;
    public String medianUpload;
    public String topDownload;
    public String medianDownload;

    //单次上行下行流量，单位MB
    public String uploadTotal;
    public String downloadTotal;
    public String logTime;
    public String duration;

    /**
     * Each setter only assigns. The fields are also public, so values can be written directly, and
     * nothing here checks values or converts units.
     */
    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    public void setTopUpload(String topUpload) {
        this.topUpload = topUpload;
    }

    public void setMedianUpload(String medianUpload) {
        this.medianUpload = medianUpload;
    }

    public void setTopDownload(String topDownload) {
        this.topDownload = topDownload;
    }

    public void setMedianDownload(String medianDownload) {
        this.medianDownload = medianDownload;
    }

    public void setUploadTotal(String uploadTotal) {
        this.uploadTotal = uploadTotal;
    }

    public void setDownloadTotal(String downloadTotal) {
        this.downloadTotal = downloadTotal;
    }

    public void setLogTime(String logTime) {
        this.logTime = logTime;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
