// Stand-in for AppLovin MAX (applovin-sdk): the SDK object. Initialising reports done at once (on the
// main thread); the mediation debugger has nothing to show.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    private static AppLovinSdk instance;
    private String mediationProvider;

    public static synchronized AppLovinSdk getInstance(AppLovinSdkSettings settings, Context context) {
        if (instance == null) instance = new AppLovinSdk();
        return instance;
    }

    public static AppLovinSdk getInstance(Context context) {
        return getInstance(null, context);
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    public void initializeSdk(SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }

    public void showMediationDebugger() {}

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
