/*
 * Reuses InstAdCache unchanged under its own type, so RewardedAdCacheManager can store rewarded
 * ads apart from interstitial ones.
 */
package com.zenredex.apex.ok.google.adlibrary.rewarded;

import com.zenredex.apex.ok.google.adlibrary.bean.AdType;
import com.zenredex.apex.ok.google.adlibrary.inst.InstAdCache;

/**
 * 一个已加载的激励广告，4小时后过期(同插屏缓存)。
 */
public class RewardedAdCache extends InstAdCache {
    public RewardedAdCache(AdType adType, Object ad, String place) {
        super(adType, ad, place);
    }
}
