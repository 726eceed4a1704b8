/*
 * Carries one traffic report for a server: peak and median upload and download, totals, a log
 * time, a duration and a connect mode, with every value kept as a String. It moves between Android
 * components as a Parcelable. writeToParcel writes the ten fields in a fixed order, the Parcel
 * constructor reads them back in that same order, and CREATOR wires that constructor into the
 * framework. Nothing parses or checks the text, so units and formats are whatever the caller
 * stored.
 */
package com.dralarex.shadowsocks.database;

import android.os.Parcel;
import android.os.Parcelable;

public class TrafficUploadInfo implements Parcelable {
    /**
     * Every field starts as null after the no-argument constructor and stays null until its setter
     * runs or a parcel fills it.
     */
    public String serverIP;
    public String topUpload;
    public String medianUpload;
    public String topDownload;
    public String medianDownload;
    public String uploadTotal;
    public String downloadTotal;
    public String logTime;
    public String duration;
    public String connectMode;

    public String getServerIP() {
        return serverIP;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    public String getTopUpload() {
        return topUpload;
    }

    public void setTopUpload(String topUpload) {
        this.topUpload = topUpload;
    }

    public String getMedianUpload() {
        return medianUpload;
    }

    public void setMedianUpload(String medianUpload) {
        this.medianUpload = medianUpload;
    }

    public String getTopDownload() {
        return topDownload;
    }

    public void setTopDownload(String topDownload) {
        this.topDownload = topDownload;
    }

    public String getMedianDownload() {
        return medianDownload;
    }

    public void setMedianDownload(String medianDownload) {
        this.medianDownload = medianDownload;
    }

    public String getUploadTotal() {
        return uploadTotal;
    }

    public void setUploadTotal(String uploadTotal) {
        this.uploadTotal = uploadTotal;
    }

    public String getDownloadTotal() {
        return downloadTotal;
    }

    public void setDownloadTotal(String downloadTotal) {
        this.downloadTotal = downloadTotal;
    }

    public String getLogTime() {
        return logTime;
    }

    public void setLogTime(String logTime) {
        this.logTime = logTime;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getConnectMode() {
        return connectMode;
    }

    public void setConnectMode(String connectMode) {
        this.connectMode = connectMode;
    }

    /**
     * Zero means the written fields include no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the parcel layout. The Parcel constructor must read the same ten
        // strings in the same order, or each value lands in the wrong field.
        dest.writeString(this.serverIP);
        dest.writeString(this.topUpload);
        dest.writeString(this.medianUpload);
        dest.writeString(this.topDownload);
        dest.writeString(this.medianDownload);
        dest.writeString(this.uploadTotal);
        dest.writeString(this.downloadTotal);
        dest.writeString(this.logTime);
        dest.writeString(this.duration);
        dest.writeString(this.connectMode);
    }

    /**
     * Leaves all fields null for the setters to fill.
     */
    public TrafficUploadInfo() {
    }

    /**
     * Mirrors writeToParcel one string at a time; readString returns null where null was written,
     * so unset fields stay unset.
     */
    public TrafficUploadInfo(Parcel in) {
        this.serverIP = in.readString();
        this.topUpload = in.readString();
        this.medianUpload = in.readString();
        this.topDownload = in.readString();
        this.medianDownload = in.readString();
        this.uploadTotal = in.readString();
        this.downloadTotal = in.readString();
        this.logTime = in.readString();
        this.duration = in.readString();
        this.connectMode = in.readString();
    }

    /**
     * Required by Parcelable. createFromParcel delegates to the Parcel constructor, and newArray
     * returns an array of nulls.
     */
    public static final Parcelable.Creator<TrafficUploadInfo> CREATOR = new Parcelable.Creator<TrafficUploadInfo>() {
        @Override
        public TrafficUploadInfo createFromParcel(Parcel source) {
            return new TrafficUploadInfo(source);
        }

        @Override
        public TrafficUploadInfo[] newArray(int size) {
            return new TrafficUploadInfo[size];
        }
    };

    @Override
    public String toString() {
        // Builds a debug string by concatenation, so a null field prints as the text null.
        return "TrafficUploadInfo{" +
                "serverIP='" + serverIP + '\'' +
                ", topUpload='" + topUpload + '\'' +
                ", medianUpload='" + medianUpload + '\'' +
                ", topDownload='" + topDownload + '\'' +
                ", medianDownload='" + medianDownload + '\'' +
                ", uploadTotal='" + uploadTotal + '\'' +
                ", downloadTotal='" + downloadTotal + '\'' +
                ", logTime='" + logTime + '\'' +
                ", duration='" + duration + '\'' +
                '}';
    }
}
