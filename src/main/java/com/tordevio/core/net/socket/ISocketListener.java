/*
 * Connection event callbacks; the data passed to recv lies in buffer, starting at offset and
 * running for size bytes.
 */
package com.tordevio.core.net.socket;

public interface ISocketListener {
    void recv(byte[] buffer, int offset, int size);

    void writeSuccess(byte[] buff);

    void connSuccess();

    void connFaild(Throwable tr);

    void connClose();
}
