/*
 * Bound clients and the CLOSE intent both ask for work through the same runner, and subclasses do
 * the actual start and stop in startRunner and stopRunner. Subclasses report back through
 * changeState, changeProcess, updateTrafficRate and updateLiveInfo. Each of these loops over every
 * registered Callback on the calling thread. state is the one value shared with clients: it is
 * written by changeState and read by getState from any thread.
 */
package com.dralarex.shadowsocks;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dralarex.shadowsocks.database.SsConfig;
import com.dralarex.shadowsocks.database.TrafficUploadInfo;
import com.dralarex.shadowsocks.database.VpnLiveInfo;
import com.dralarex.shadowsocks.operator.SsCallback;
import com.tordevio.core.log.LogUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A VpnService that clients bind with Constants.Action.SERVICE: the binder starts a config
 * (startRunner), stops it, and tells registered callbacks each state change. Start and stop run
 * one after another on the service's own runner thread, as a remote binder call would.
 */
public abstract class BaseService extends VpnService implements SsCallback {

    /**
     * Only stateChanged must be implemented; the other three default to no-ops, so a client can
     * ignore progress, traffic and live info.
     */
    public interface Callback {
        void stateChanged(int state, String msg);

        default void processChanged(String msg) {
        }

        default void trafficRateUpdated(TrafficUploadInfo info) {
        }

        default void liveInfoUpdated(VpnLiveInfo info) {
        }
    }

    public class ServiceBinder extends Binder {
        public int getState() {
            return state;
        }

        public void registerCallback(Callback callback) {
            callbacks.add(callback);
        }

        public void unregisterCallback(Callback callback) {
            callbacks.remove(callback);
        }

        /**
         * Returns at once; the start runs later, after any start or stop already queued on the
         * runner.
         */
        public void use(SsConfig config) {
            runner.execute(() -> startRunner(config));
        }

        public void stop() {
            runner.execute(() -> stopRunner(true, false));
        }
    }

    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected final IBinder binder = new ServiceBinder();
    /**
     * Copy-on-write, so callbacks can register or unregister from any thread, even during a notify
     * loop; each loop iterates the list as it was when the loop began.
     */
    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    private final ExecutorService runner = Executors.newSingleThreadExecutor();
    /**
     * Volatile because changeState may run on the runner or any other thread while getState is
     * read on the client's thread.
     */
    private volatile int state = Constants.State.INIT;

    public abstract void startRunner(SsConfig config);

    public abstract void stopRunner(boolean stopService, boolean isAutoStop);

    public abstract void stopBackgroundService();

    /**
     * Action CLOSE (the Disconnect activity) stops the VPN.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && Constants.Action.CLOSE.equals(intent.getAction())) {
            runner.execute(() -> stopRunner(true, false));
        }
        // With START_NOT_STICKY, the system does not recreate the service on its own after killing
        // it; it is recreated only by a new start or bind.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tasks already queued still run, but the executor accepts no new ones, so binder calls
        // after destruction cannot queue a start.
        runner.shutdown();
    }

    public void changeState(int s) {
        changeState(s, null);
    }

    /**
     * The same state again is told only when it brings a message.
     */
    public void changeState(int s, String msg) {
        // For example, with state CONNECTED, changeState(CONNECTED) returns silently, while
        // changeState(CONNECTED, "x") logs and tells every callback again.
        if (state == s && msg == null) {
            return;
        }
        state = s;
        LogUtils.i(getTag(), "changeState " + s + (msg == null ? "" : " " + msg));
        // Callbacks run on the caller's thread, not on handler's main looper, so a client that
        // touches UI must post to its own thread.
        for (Callback callback : callbacks) {
            callback.stateChanged(s, msg);
        }
    }

    @Override
    public void changeProcess(String msg) {
        LogUtils.i(getTag(), "changeProcess " + msg);
        for (Callback callback : callbacks) {
            callback.processChanged(msg);
        }
    }

    public void updateLiveInfo(VpnLiveInfo info) {
        for (Callback callback : callbacks) {
            callback.liveInfoUpdated(info);
        }
    }

    public void updateTrafficRate(TrafficUploadInfo info) {
        for (Callback callback : callbacks) {
            callback.trafficRateUpdated(info);
        }
    }

    /**
     * Ends the VPN without a user action (the kill switch).
     */
    public void vpnStop() {
        // isAutoStop is true only here; user stops (binder stop and CLOSE) pass false.
        runner.execute(() -> stopRunner(true, true));
    }
}
