/*
 * Keeps a device identity record of appid, build_info, serial and mac as JSON in two stores: the
 * "MacInfo" preference and a "mac"+appId file in the disk cache directory. getMacInfo is the entry
 * point. It memoizes in a static field, asks getCache to reconcile the stores with a legacy "mac"
 * preference, and otherwise generates a record with SystemUtils.getUniquePsuedoID and writes it to
 * both stores through setCache. equals and hashCode cover all four fields, so reconciliation can
 * tell when a store holds a different record.
 */
package com.tordevio.core.entity;

import android.text.TextUtils;

import com.tordevio.core.FobApp;
import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.FileUtils;
import com.tordevio.core.util.GsonUtils;
import com.tordevio.core.util.SharePreferenceUtils;
import com.tordevio.core.util.SystemUtils;

public class MacInfo {
    public String appid;
    public String build_info;
    public String serial;
    public String mac;

    /**
     * Memo for getMacInfo; it is replaced only while null or while its mac is empty.
     */
    public static MacInfo macInfo;

    public MacInfo(String appid, String buildInfo, String serial, String mac) {
        this.appid = appid;
        this.build_info = buildInfo;
        this.serial = serial;
        this.mac = mac;
    }

    public static class MacInfoException extends Throwable {

        public MacInfoException(String detailMessage) {
            super(detailMessage);
        }
    }

    /* 从文件得到*/
    public static String getFromFile(){
        String macInfoStr = FileUtils.readFile(FileUtils.getDiskCacheDir(FobApp.context) + "/mac" + FobApp.appId);

        MacInfo macInfo = null;

        try {
            macInfo = GsonUtils.fromJson(macInfoStr, MacInfo.class);
        } catch (Exception e) {
        }

        return macInfo == null ? "null" : macInfo.mac;
    }

    /* 从缓存得到*/
    public static String getFromCache(){
        String macInfoStr = (String) SharePreferenceUtils.get(FobApp.getContext(), "MacInfo", "");

        MacInfo macInfo = null;

        try {
            macInfo = GsonUtils.fromJson(macInfoStr, MacInfo.class);
        } catch (Exception e) {
        }

        return macInfo == null ? "null" : macInfo.mac;
    }

    /* 从老版本得到*/
    public static MacInfo getFromOldVersion(){
        String mac = (String) SharePreferenceUtils.get(FobApp.getContext(), "mac", "");

        MacInfo macInfo = null;

        try {
            if (!TextUtils.isEmpty(mac)) {
                macInfo = SystemUtils.getUniquePsuedoID(FobApp.appId, mac);
            }
        } catch (Exception e) {
        }

        return macInfo;
    }

    /**
     * Priority is legacy preference, then "MacInfo" preference, then file. For example, with no
     * legacy value, a parsable preference and a differing file, the preference record wins and is
     * written over the file.
     */
    public static MacInfo getCache(){
            LogUtils.d("MacInfo", "getCache.....");
            String macInfoStr = (String) SharePreferenceUtils.get(FobApp.getContext(), "MacInfo", "");
            String macInfoStrFromFile = FileUtils.readFile(FileUtils.getDiskCacheDir(FobApp.context) + "/mac" + FobApp.appId);
            MacInfo macInfoFrmOld = getFromOldVersion();
            MacInfo macInfoFromCache = null;
            MacInfo macInfoFromFile = null;

            try {
                macInfoFromCache = GsonUtils.fromJson(macInfoStr, MacInfo.class);
            } catch (Exception e) {
            }

            try {
                macInfoFromFile = GsonUtils.fromJson(macInfoStrFromFile, MacInfo.class);
            } catch (Exception e) {
            }

            MacInfo macInfo = null;
            if (macInfoFrmOld == null){
                if (macInfoFromCache != null) {
                    macInfo = macInfoFromCache;
                }else if (macInfoFromFile != null){
                    macInfo = macInfoFromFile;
                }
            }else {
                macInfo = macInfoFrmOld;
            }

            // Only a record with a non-empty mac is written back; otherwise the chosen record,
            // possibly null, is returned untouched.
            if (macInfo != null && !TextUtils.isEmpty(macInfo.mac)) {
                macInfoStr = GsonUtils.toJson(macInfo);

                boolean isCover = false;
                // equals returns false for a null argument, so a missing or unparsable file also
                // triggers the write.
                if(!macInfo.equals(macInfoFromFile)) {
                    isCover = (macInfoFromFile != null);
                    FileUtils.writeStringToFile(macInfoStr, FileUtils.getDiskCacheDir(FobApp.context) + "/mac" + FobApp.appId, false);
                }

                if(!macInfo.equals(macInfoFromCache)) {
                    isCover = isCover || (macInfoFromCache != null);
                    SharePreferenceUtils.put(FobApp.getContext(), "MacInfo", macInfoStr);
                }

                MacInfo macInfoFromGen = SystemUtils.getUniquePsuedoID(FobApp.appId);
                if(isCover || !macInfo.equals(macInfoFromGen)){
                    macInfoStr = GsonUtils.toJson(macInfoFromGen);
                }

                // Returns the chosen stored record, not the freshly generated one.
                return macInfo;

            } else {
                return macInfo;
            }
    }

    /**
     * Writes identical JSON to both stores, so a later getCache finds them equal and rewrites
     * neither.
     */
    public static void setCache(MacInfo macInfo){
        String macInfoStr = GsonUtils.toJson(macInfo);
        SharePreferenceUtils.put(FobApp.getContext(), "MacInfo", macInfoStr);
        FileUtils.writeStringToFile(macInfoStr, FileUtils.getDiskCacheDir(FobApp.context) + "/mac" + FobApp.appId, false);
    }

    /**
     * First call: the field is null, so getCache runs. If no store holds a usable mac, a record is
     * generated and persisted; later calls return the memo.
     */
    public static MacInfo getMacInfo(){
            if (macInfo == null || TextUtils.isEmpty(macInfo.mac)) {
                macInfo = getCache();
                if (macInfo == null || TextUtils.isEmpty(macInfo.mac)) {
                    macInfo = SystemUtils.getUniquePsuedoID(FobApp.appId);
                    setCache(macInfo);
                }
            }

        return macInfo;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (!(obj instanceof MacInfo)) return false;

        MacInfo target = (MacInfo) obj;

        boolean appEqual = appid != null ? appid.equals(target.appid) : target.appid == null;
        boolean buildEqual = build_info != null ? build_info.equals(target.build_info) : target.build_info == null;
        boolean serialEqual = serial != null ? serial.equals(target.serial) : target.serial == null;
        boolean macEqual = mac != null ? mac.equals(target.mac) : target.mac == null;

        return appEqual && buildEqual && serialEqual && macEqual;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 0;
        result = result * prime + (appid != null ? appid.hashCode() : 0);
        result = result * prime + (build_info != null ? build_info.hashCode() : 0);
        result = result * prime + (serial != null ? serial.hashCode() : 0);
        result = result * prime + (mac != null ? mac.hashCode() : 0);

        return result;
    }
}
