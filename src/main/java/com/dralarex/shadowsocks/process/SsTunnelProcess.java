/*
 * Builds the ss-tunnel command line from the config's DNS server and starts it as a NativeProcess;
 * it listens on the port pdnsd forwards its queries to.
 */
package com.dralarex.shadowsocks.process;

import android.content.Context;

import com.dralarex.shadowsocks.Constants;
import com.dralarex.shadowsocks.database.SsConfig;
import com.dralarex.shadowsocks.operator.SsCallback;

import java.io.File;
import java.util.Locale;

/**
 * ss-tunnel: forwards DNS from its listener (<BASE>/ss-tunnel-vpn.conf) through the server to the
 * config's DNS server.
 */
public class SsTunnelProcess extends NativeProcess {
    private final String cmd;

    private SsTunnelProcess(String cmd) {
        super("ss-tunnel");
        this.cmd = cmd;
    }

    public static SsTunnelProcess createSsTunnel(Context context, SsConfig config) {
        File exe = executable("libss-tunnel.so");
        if (exe == null) {
            return null;
        }
        String cmd = String.format(Locale.ENGLISH, "%s -V -u -t 10 -b 127.0.0.1 -l %d -L %s:%d -c %s",
                exe.getPath(), PdnsdProcess.getPdnsdPort(), config.getDnsIp(), config.getDnsPort(),
                Constants.Path.BASE + "/ss-tunnel-vpn.conf");
        return new SsTunnelProcess(cmd);
    }

    public void start(SsCallback callback) {
        run(cmd, callback);
    }
}
