// Stand-in for Google Mobile Ads (play-services-ads): one mediation adapter's start-up status.
package com.google.android.gms.ads.initialization;

/**
 * Lacks the SDK's getInitializationState.
 */
public interface AdapterStatus {
    String getDescription();

    int getLatency();
}
