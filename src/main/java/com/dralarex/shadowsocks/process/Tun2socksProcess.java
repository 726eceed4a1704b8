/*
 * Only checks that the executable exists; unlike the other processes it keeps no command, so every
 * start takes the full command line from the caller.
 */
package com.dralarex.shadowsocks.process;

import android.content.Context;

import com.dralarex.shadowsocks.operator.SsCallback;

import java.io.File;

/**
 * libtun2socks.so: reads the tun (fd sent to its sock_path) and forwards it to the local SOCKS
 * port; the command line is built by SsOperator.
 */
public class Tun2socksProcess extends NativeProcess {
    private Tun2socksProcess() {
        super("tun2socks");
    }

    /**
     * Returns null when libtun2socks.so is missing or not executable.
     */
    public static Tun2socksProcess createTun2socks(Context context) {
        File exe = executable("libtun2socks.so");
        return exe == null ? null : new Tun2socksProcess();
    }

    public void start(String cmd, SsCallback callback) {
        run(cmd, callback);
    }
}
