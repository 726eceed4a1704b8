/*
 * Periodically checks whether outbound HTTPS works, either through the SOCKS port from the config
 * or over a direct client, and can stop the VPN service after repeated failures. startCheck
 * schedules rounds on the main-thread Handler. Each round sends one GET per URL, and OkHttp
 * callbacks on worker threads update a LiveResult and call resultGet. resultGet reports the
 * finished round to LiveCollect and drives the failure counter. Only stopCheck ends the repeating
 * schedule.
 */
package com.dralarex.shadowsocks.netlive;

import android.os.Handler;
import android.os.Looper;

import com.tordevio.core.log.LogUtils;
import com.dralarex.shadowsocks.BaseService;
import com.dralarex.shadowsocks.database.SsConfig;
import com.dralarex.shadowsocks.database.VpnLiveInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class FobLive {
    /**
     * Number of counted failed rounds after which resultGet stops the VPN service.
     */
    public int MAX_FAIL_TIMES = 10;
    /**
     * Probe targets. Each round expects exactly mUrls.length callbacks, which is the size given to
     * both LiveResult instances.
     */
    public String[] mUrls = new String[]{"https://www.google.com","https://www.qualcomm.com","https://www.cloudflare.com"};

    public LiveResult mLocalResult;
    public LiveResult mSockResult;
    /**
     * Counts rounds in which the proxy probe failed and the direct probe succeeded. Any round that
     * skips the failure branch resets it to zero, and so does stopCheck.
     */
    private int mFailTimes;

    public OkHttpClient mLocalHttpClient;
    public OkHttpClient mSockHttpClient;

    public SsConfig mSsConfig;
    public BaseService mService;
    /**
     * Bound to the main looper, so scheduling and checkConnect run on the main thread while probe
     * callbacks arrive on OkHttp threads.
     */
    public Handler mHandler;

    public FobLive(BaseService service, SsConfig config) {
        mHandler = new Handler(Looper.getMainLooper());

        mSsConfig = config;
        mService = service;

        mLocalResult = new LiveResult("LocalResult", mUrls.length, false);
        mSockResult = new LiveResult("SockResult", mUrls.length, true);

        initOkHttp();
    }

    public void startCheck() {
        LiveCollect.get().initLiveCheck(mSsConfig);

        // The first round runs 5 seconds after start, separately from the repeating task below.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkConnect();
            }
        }, 5000);

        // The repeating round first runs at 60 seconds and then re-posts itself, so rounds follow
        // at 5 s, 60 s, 120 s and so on until stopCheck removes them.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkConnect();

                mHandler.postDelayed(this, 60000);
            }
        }, 60000);
    }

    public void stopCheck() {
        // Passing null removes every pending runnable on this handler, including the
        // self-reposting one. Without it, checks would continue after stop.
        mHandler.removeCallbacksAndMessages(null);

        resetResult();

        mFailTimes = 0;

        LiveCollect.get().disConnect();
    }

    private void checkConnect() {
        resetResult();

        // Only one path is probed per round. The other result stays reset unless resultGet starts
        // the direct probe as a fallback.
        if (mSsConfig.isGts()) {
            checkLocalConnect();
        } else {
            checkSockConnect();
        }
    }

    private void checkSockConnect() {
        for (String url : mUrls) {
            Request request = getRequest(url);
            mSockHttpClient.newCall(request).enqueue(new LiveCallback(this, mSockResult));
        }
    }

    private void checkLocalConnect() {
        for (String url : mUrls) {
            Request request = getRequest(url);
            mLocalHttpClient.newCall(request).enqueue(new LiveCallback(this, mLocalResult));
        }
    }

    private Request getRequest(String url) {
        // Connection: close asks the server to drop the connection after the response, so a round
        // does not reuse a pooled connection from an earlier round.
        return new Request.Builder().url(url).addHeader("Connection", "close").get().build();
    }

    private void resetResult() {
        // Cancels queued or running calls from the previous round before the counters are cleared.
        cancelOkHttp(mLocalHttpClient);
        cancelOkHttp(mSockHttpClient);

        mLocalResult.reset();
        mSockResult.reset();
    }

    private void initOkHttp() {
        if (mLocalHttpClient == null) {
            mLocalHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .callTimeout(10, TimeUnit.SECONDS)
                    .cache(null)
                    .build();
        }

        if (mSockHttpClient == null) {
            mSockHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .callTimeout(10, TimeUnit.SECONDS)
                    .cache(null)
                    .proxy(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", mSsConfig.getLocalPort())))
                    .build();
        }
    }

    public static class LiveCallback implements Callback {
        public FobLive fobLive;
        public LiveResult result;

        public LiveCallback(FobLive fobLive, LiveResult result) {
            this.fobLive = fobLive;
            this.result = result;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            result.fail();
            fobLive.resultGet(result.mIsSock);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            response.close();
            result.success();
            fobLive.resultGet(result.mIsSock);
        }
    }

    public synchronized void resultGet(boolean checkSock) {
        // Waits for a complete round. It returns while the proxy round has callbacks outstanding,
        // unless isGts holds and the direct round has finished.
        if (!mSockResult.isEnd()
                && !(mSsConfig.isGts() && mLocalResult.isEnd())) {
            return;
        }

        if (mSsConfig.isGts()) {
            LiveCollect.get().checkResult(mLocalResult);
        } else {
            // Direct-probe callbacks pass false, so the fallback probe started below is not
            // reported to LiveCollect as a round of its own.
            if (checkSock) {
                LiveCollect.get().checkResult(mSockResult);
            }
        }

        if (!mSockResult.mIsSuccess && mSsConfig.killSwitchStopVpn) {
            // Proxy check failed: probe the direct connection before counting a failure
            if (!mLocalResult.mStart) {
                LogUtils.w("checkLocalConnect");

                checkLocalConnect();

                mLocalResult.start();
            } else if (mLocalResult.isEnd() && mLocalResult.mIsSuccess) {
                mFailTimes++;
                if (mFailTimes >= MAX_FAIL_TIMES) {
                    LogUtils.w("check Kill Switch !!!!!!!!!! to disconnect Vpn");

                    //lan 网络没中断
                    if (mService != null) {
                        LiveCollect.get().killSwitchExit();
                        mService.vpnStop();
                    }
                }
            }
        } else {
            // A successful proxy round, or killSwitchStopVpn being off, clears the counter.
            mFailTimes = 0;
        }
    }

    private void cancelOkHttp(OkHttpClient client) {
        client.dispatcher().cancelAll();
    }

    public VpnLiveInfo getLastLiveInfo() {
        return LiveCollect.get().getLiveInfoToUpload();
    }
}
