/*
 * Writes pdnsd's config file and builds its command line; start runs it as a NativeProcess. The
 * config makes pdnsd listen on the tun gateway address and forward every query over TCP to the
 * local ss-tunnel port. That is the same port SsTunnelProcess passes to -l, so the two must stay
 * in step.
 */
package com.dralarex.shadowsocks.process;

import android.content.Context;

import com.dralarex.shadowsocks.Constants;
import com.dralarex.shadowsocks.database.SsConfig;
import com.dralarex.shadowsocks.operator.SsCallback;
import com.dralarex.shadowsocks.utils.ConfigUtils;

import java.io.File;
import java.io.PrintWriter;
import java.util.Locale;

/**
 * pdnsd: the DNS gateway tun2socks sends DNS to (PRIVATE_VLAN "1", getPdnsdLocalPort()); it asks
 * ss-tunnel on 127.0.0.1:getPdnsdPort() over TCP. Its config is <BASE>/pdnsd-vpn.conf.
 */
public class PdnsdProcess extends NativeProcess {
    private static final String CONF = "global { perm_cache = 2048; cache_dir = \"%s\"; server_ip = %s; server_port = %d;"
            + " query_method = tcp_only; min_ttl = 15m; max_ttl = 1w; timeout = 10; daemon = off; }\n"
            + "server { label = \"remote\"; ip = 127.0.0.1; port = %d; timeout = 5; uptest = none; proxy_only = on; }\n";
    private final String cmd;

    private PdnsdProcess(String cmd) {
        super("pdnsd");
        this.cmd = cmd;
    }

    public static int getPdnsdLocalPort() {
        return Constants.Default.LOCAL_PORT + 53;
    }

    public static int getPdnsdPort() {
        return Constants.Default.LOCAL_PORT + 63;
    }

    public static PdnsdProcess createPdnsd(Context context, SsConfig config) {
        // Returns null when the executable is missing, before the config file is touched.
        File exe = executable("libpdnsd.so");
        if (exe == null) {
            return null;
        }
        File conf = new File(Constants.Path.BASE + "/pdnsd-vpn.conf");
        // The file is rewritten on every create, so it always matches the current BASE and ports.
        PrintWriter writer = ConfigUtils.printToFile(conf);
        writer.printf(Locale.ENGLISH, CONF, Constants.Path.BASE,
                String.format(Locale.ENGLISH, Constants.Default.PRIVATE_VLAN, "1"), getPdnsdLocalPort(), getPdnsdPort());
        writer.close();
        return new PdnsdProcess(exe.getPath() + " -c " + conf.getPath());
    }

    public void start(SsCallback callback) {
        run(cmd, callback);
    }
}
