/*
 * Fill the fields with the setters, then call generateTrojanConfigJSON. It copies them into a new
 * TrojanInfo with fixed client, TLS and TCP options and serialises that with GsonUtils. Unset
 * fields keep Java defaults: port 0, and address and password null.
 */
package com.dralarex.shadowsocks.trojan;

import com.tordevio.core.util.GsonUtils;

import java.util.Arrays;
import java.util.Collections;

/**
 * Builds the client config in the TrojanInfo schema: a SOCKS listener on 127.0.0.1:localPort
 * (all addresses with IPv6) that forwards over TLS to remoteAddr:remotePort.
 */
public class TrojanConfig {
    private int localPort;
    private boolean enableIpv6;
    private String remoteAddr;
    private int remotePort;
    private String password;

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public void setEnableIpv6(boolean enableIpv6) {
        this.enableIpv6 = enableIpv6;
    }

    public void setRemoteAddr(String remoteAddr) {
        this.remoteAddr = remoteAddr;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String generateTrojanConfigJSON() {
        TrojanInfo info = new TrojanInfo();
        info.setRun_type("client");
        info.setLocal_addr(enableIpv6 ? "::" : "127.0.0.1");
        info.setLocal_port(localPort);
        info.setRemote_addr(remoteAddr);
        info.setRemote_port(remotePort);
        // The single password is wrapped in a one-element list, the type TrojanInfo's setter
        // takes.
        info.setPassword(Collections.singletonList(password));
        info.setLog_level(1);

        TrojanInfo.SslBean ssl = new TrojanInfo.SslBean();
        ssl.setVerify(true);
        ssl.setVerify_hostname(true);
        // SNI is the remote address itself, so with verify and verify_hostname on, the server
        // certificate must name that same host.
        ssl.setSni(remoteAddr);
        ssl.setAlpn(Arrays.asList("h2", "http/1.1"));
        ssl.setReuse_session(true);
        info.setSsl(ssl);

        TrojanInfo.TcpBean tcp = new TrojanInfo.TcpBean();
        tcp.setNo_delay(true);
        tcp.setKeep_alive(true);
        tcp.setPrefer_ipv4(!enableIpv6);
        info.setTcp(tcp);
        return GsonUtils.toJson(info);
    }
}
