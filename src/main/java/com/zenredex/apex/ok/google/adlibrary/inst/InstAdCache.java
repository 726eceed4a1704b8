/*
 * isValid combines a non-null ad with the age test below.
 */
package com.zenredex.apex.ok.google.adlibrary.inst;

import com.zenredex.apex.ok.google.adlibrary.bean.AdType;

/**
 * 一个已加载的插屏/开屏广告，4小时后过期(同 AdWrapper)。
 */
public class InstAdCache {
    private static final long EXPIRE_TIME_AD = 4 * 60 * 60 * 1000L;

    public final AdType adType;
    public final Object mAd;
    public final String place;
    /**
     * Set at construction, so age counts from when the cache entry is made.
     */
    private final long stamp = System.currentTimeMillis();

    public InstAdCache(AdType adType, Object ad, String place) {
        this.adType = adType;
        this.mAd = ad;
        this.place = place;
    }

    public boolean isValid() {
        return mAd != null && !expired();
    }

    public boolean expired() {
        // Strictly greater: at exactly 4 hours the ad is still valid, and a change to the device
        // clock shifts expiry.
        return System.currentTimeMillis() - stamp > EXPIRE_TIME_AD;
    }
}
