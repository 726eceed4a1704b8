// Stand-in for Google Mobile Ads (play-services-ads): where a loaded ad came from (no mediation here).
package com.google.android.gms.ads;

public class ResponseInfo {
    /**
     * Always null here; the SDK names the serving adapter.
     */
    public String getMediationAdapterClassName() {
        return null;
    }
}
