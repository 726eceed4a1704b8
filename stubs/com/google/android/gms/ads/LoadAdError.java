// Stand-in for Google Mobile Ads (play-services-ads): a load error. The stand-in loads every ad
// whose unit id is not blank and fails a blank one as an invalid request (code 1).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /**
     * Lacks the SDK's domain, cause and response info.
     */
    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /** The error for a unit id, or null when the stand-in loads it. */
    public static LoadAdError check(String adUnitId) {
        return adUnitId == null || adUnitId.trim().isEmpty() ? new LoadAdError(1, "Invalid ad unit ID") : null;
    }
}
