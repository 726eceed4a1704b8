/*
 * Chooses the server base URL and moves to another production URL after repeated failures. init
 * must run first: it loads the test URL and production list from resources and sets currentUrl. In
 * test mode getServerUrl always returns the single test URL and fail does nothing. Otherwise each
 * fail call counts up; every third consecutive failure marks currentUrl as failed, notifies the
 * listener and resets the count. success clears the count, and getProductUrl skips failed URLs and
 * stores its pick in currentUrl.
 */
package com.tordevio.core.net;

import android.content.Context;
import android.text.TextUtils;

import com.tordevio.core.R;
import com.tordevio.core.log.LogUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FobUrl {

    public String[] PRODUCTION_URLS;
    public Map<String, String> failUrlMap = new ConcurrentHashMap<>();
    public static final String IP_REGION = "http://ip-api.com/json";
    public String currentUrl;
    public boolean isTestEvn;
    public String testUrl;
    public int currentFailTimes;

    /**
     * volatile makes the double-checked lock in get() see a fully built instance.
     */
    public static volatile FobUrl singleton;
    public UrlChangeListener urlChangeListener;

    public static FobUrl get() {
        if (singleton == null) {
            synchronized (FobUrl.class) {
                if (singleton == null) {
                    singleton = new FobUrl();
                }
            }
        }
        return singleton;
    }


    public void init(Context context, boolean isTestEvn) {
        this.testUrl = context.getResources().getStringArray(R.array.test_url)[0];
        this.PRODUCTION_URLS = context.getResources().getStringArray(R.array.product_url);
        this.isTestEvn = isTestEvn;
        // In production mode getServerUrl also writes currentUrl through getProductUrl.
        this.currentUrl = getServerUrl();
    }

    public String getServerUrl() {
        return isTestEvn ? this.testUrl : getProductUrl();
    }

    public void fail(String url) {
        if (isTestEvn) {
            return;
        }
        currentFailTimes++;
        // Three calls in a row take the count 1, 2, 3, and only the third gets past this check.
        if (currentFailTimes > 2) {
            LogUtils.i("currentUrl fail over 3 times url = " + this.currentUrl);
            // Only the key matters to getProductUrl; the stored value is just the url passed in.
            failUrlMap.put(this.currentUrl, url);
            UrlChangeListener urlChangeListener = this.urlChangeListener;
            if (urlChangeListener != null) {
                urlChangeListener.refreshUrl();
            }
            // Resetting here starts the count over for whichever URL is picked next.
            success();
        }
    }

    public void success() {
        this.currentFailTimes = 0;
    }

    public void setUrlChangeListener(UrlChangeListener urlChangeListener) {
        this.urlChangeListener = urlChangeListener;
    }

    // First production URL not marked as failed; when all have failed, reset and start over
    public final String getProductUrl() {
        String url = "";
        for (String cur_url : PRODUCTION_URLS) {
            if (!failUrlMap.containsKey(cur_url)) {
                url = cur_url;
                break;
            }
        }
        // With URLs A and B both marked failed, url stays empty; the map is cleared and A is
        // returned.
        if (TextUtils.isEmpty(url)) {
            this.failUrlMap.clear();
            url = PRODUCTION_URLS[0];
        }
        this.currentUrl = url;
        return url;
    }
}
