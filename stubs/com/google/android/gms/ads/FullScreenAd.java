// Stand-in for Google Mobile Ads (play-services-ads): what the interstitial, app-open and rewarded
// stand-ins share. Showing reports shown and impression, then dismissed, each on the main thread.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAd {
    private FullScreenContentCallback callback;

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected void present(Runnable whileShown) {
        FullScreenContentCallback c = callback;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> {
            if (c != null) {
                c.onAdShowedFullScreenContent();
                c.onAdImpression();
            }
            if (whileShown != null) whileShown.run();
        });
        // Dismisses right after showing; the SDK reports dismissal only when the user closes the
        // ad.
        main.post(() -> {
            if (c != null) c.onAdDismissedFullScreenContent();
        });
    }
}
