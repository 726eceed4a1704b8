/*
 * Turns an IPv4 address held big-endian in an int, as IPHeader reads it, into an InetAddress; for
 * example, 0x0A080002 becomes 10.8.0.2.
 */
package com.dralarex.shadowsocks.gts;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class CommonMethods {
    public static InetAddress ipIntToInet4Address(int ip) {
        byte[] address = {(byte) (ip >>> 24), (byte) (ip >>> 16), (byte) (ip >>> 8), (byte) ip};
        try {
            return InetAddress.getByAddress(address);
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
