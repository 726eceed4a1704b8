/*
 * Records the health of one VPN session: the server address, how long it ran, whether the kill
 * switch ended it, how many checks ran and succeeded, whether the latest check succeeded, a log
 * time and the connect mode. Primitive fields start at zero or false and the strings at null until
 * setters or a parcel fill them. As a Parcelable, writeToParcel and the Parcel constructor walk
 * the eight fields in the same order, with each boolean carried as one byte.
 */
package com.dralarex.shadowsocks.database;

import android.os.Parcel;
import android.os.Parcelable;

public class VpnLiveInfo implements Parcelable {

    public String serverIp;
    public long duration;
    public boolean killSwitchExit;
    /**
     * Independent counters: each has its own setter, and neither is derived from the other.
     */
    public int checkTimes;
    public int successTimes;
    public boolean lastTimeSuccess;
    public long logTime;
    public String connectMode;


    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isKillSwitchExit() {
        return killSwitchExit;
    }

    public void setKillSwitchExit(boolean killSwitchExit) {
        this.killSwitchExit = killSwitchExit;
    }

    public int getCheckTimes() {
        return checkTimes;
    }

    public void setCheckTimes(int checkTimes) {
        this.checkTimes = checkTimes;
    }

    public int getSuccessTimes() {
        return successTimes;
    }

    public void setSuccessTimes(int successTimes) {
        this.successTimes = successTimes;
    }

    /**
     * Getter for the boolean lastTimeSuccess, named with get rather than is.
     */
    public boolean getLastTimeSuccess() {
        return lastTimeSuccess;
    }

    public void setLastTimeSuccess(boolean lastTimeSuccess) {
        this.lastTimeSuccess = lastTimeSuccess;
    }

    public long getLogTime() {
        return logTime;
    }

    public void setLogTime(long logTime) {
        this.logTime = logTime;
    }

    public String getConnectMode() {
        return connectMode;
    }

    public void setConnectMode(String connectMode) {
        this.connectMode = connectMode;
    }

    /**
     * Concatenates all eight fields for logging; a null string field prints as null.
     */
    @Override
    public String toString() {
        return "VpnLiveInfo{" +
                "serverIp='" + serverIp + '\'' +
                ", duration=" + duration +
                ", killSwitchExit=" + killSwitchExit +
                ", checkTimes=" + checkTimes +
                ", successTimes=" + successTimes +
                ", lastTimeSuccess=" + lastTimeSuccess +
                ", logTime=" + logTime +
                ", connectMode='" + connectMode + '\'' +
                '}';
    }

    /**
     * Zero means no file descriptors are among the written fields.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Wire order the Parcel constructor depends on: string, long, byte, int, int, byte, long,
        // string.
        dest.writeString(this.serverIp);
        dest.writeLong(this.duration);
        dest.writeByte(this.killSwitchExit ? (byte) 1 : (byte) 0);
        dest.writeInt(this.checkTimes);
        dest.writeInt(this.successTimes);
        dest.writeByte(this.lastTimeSuccess ? (byte) 1 : (byte) 0);
        dest.writeLong(this.logTime);
        dest.writeString(this.connectMode);
    }

    public VpnLiveInfo() {
    }

    public VpnLiveInfo(Parcel in) {
        this.serverIp = in.readString();
        this.duration = in.readLong();
        // Nonzero reads as true, matching the 1 or 0 written for each boolean.
        this.killSwitchExit = in.readByte() != 0;
        this.checkTimes = in.readInt();
        this.successTimes = in.readInt();
        this.lastTimeSuccess = in.readByte() != 0;
        this.logTime = in.readLong();
        this.connectMode = in.readString();
    }

    /**
     * Required by Parcelable. createFromParcel goes through the Parcel constructor, and newArray
     * returns an array of nulls.
     */
    public static final Creator<VpnLiveInfo> CREATOR = new Creator<VpnLiveInfo>() {
        @Override
        public VpnLiveInfo createFromParcel(Parcel source) {
            return new VpnLiveInfo(source);
        }

        @Override
        public VpnLiveInfo[] newArray(int size) {
            return new VpnLiveInfo[size];
        }
    };
}
