/*
 * A view over the caller's buffer, with nothing copied: fields are read on demand at fixed offsets
 * from the header start. The buffer must hold at least 20 bytes after offset, or the reads throw
 * ArrayIndexOutOfBoundsException.
 */
package com.dralarex.shadowsocks.gts;

/**
 * Reads an IPv4 header in a packet buffer at the given offset.
 */
public class IPHeader {
    private final byte[] data;
    private final int offset;

    public IPHeader(byte[] data, int offset) {
        this.data = data;
        this.offset = offset;
    }

    /**
     * 6 TCP, 17 UDP.
     */
    public int getProtocol() {
        return data[offset + 9] & 0xFF;
    }

    public int getSourceIP() {
        return readInt(offset + 12);
    }

    public int getDestinationIP() {
        return readInt(offset + 16);
    }

    /**
     * Reads big-endian; masking each byte with 0xFF stops sign extension, so bytes 0x0A 0x08 0x00
     * 0x02 give 0x0A080002.
     */
    private int readInt(int start) {
        return ((data[start] & 0xFF) << 24) | ((data[start + 1] & 0xFF) << 16)
                | ((data[start + 2] & 0xFF) << 8) | (data[start + 3] & 0xFF);
    }
}
