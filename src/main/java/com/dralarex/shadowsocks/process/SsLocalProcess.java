/*
 * Builds the ss-local command line from the config and starts it as a NativeProcess. The command
 * only names ss-local-vpn.conf and stat_path under BASE, so the config file must be in place
 * before start.
 */
package com.dralarex.shadowsocks.process;

import android.content.Context;

import com.dralarex.shadowsocks.Constants;
import com.dralarex.shadowsocks.database.SsConfig;
import com.dralarex.shadowsocks.operator.SsCallback;

import java.io.File;
import java.util.Locale;

/**
 * ss-local in VPN mode (-V: outgoing sockets protected through protect_path) with the SOCKS
 * listener of <BASE>/ss-local-vpn.conf; traffic totals go to <BASE>/stat_path.
 */
public class SsLocalProcess extends NativeProcess {
    private final String cmd;

    private SsLocalProcess(String cmd) {
        super("ss-local");
        this.cmd = cmd;
    }

    public static SsLocalProcess createSsLocal(Context context, SsConfig config) {
        File exe = executable("libss-local.so");
        if (exe == null) {
            return null;
        }
        String cmd = String.format(Locale.ENGLISH, "%s -V -b 127.0.0.1 -l %d -t 600 -S %s -c %s%s",
                exe.getPath(), config.localPort, Constants.Path.BASE + "/stat_path",
                Constants.Path.BASE + "/ss-local-vpn.conf", config.isUdpdns() ? " -u" : "");
        return new SsLocalProcess(cmd);
    }

    public void start(SsCallback callback) {
        run(cmd, callback);
    }
}
