// Stand-in for AppLovin MAX (applovin-sdk, not on Maven Central): SDK settings.
package com.applovin.sdk;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;

public class AppLovinSdkSettings {
    final Map<String, String> extras = new HashMap<>();

    public AppLovinSdkSettings(Context context) {}

    public void setExtraParameter(String key, String value) {
        extras.put(key, value);
    }
}
