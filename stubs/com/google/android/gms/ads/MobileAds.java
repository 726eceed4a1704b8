// Stand-in for Google Mobile Ads (play-services-ads, not on Maven Central): SDK start-up.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import java.util.Collections;
import java.util.Map;

public class MobileAds {
    /** Reports the start-up as done, with no mediation adapters. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Completes at once with no adapters; the SDK waits on and lists its adapters.
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus() {
            @Override
            public Map<String, AdapterStatus> getAdapterStatusMap() {
                return Collections.emptyMap();
            }
        }));
    }
}
