/*
 * Runs a local-socket server at <BASE>/protect_path on its own thread and handles one connection
 * at a time. run binds the socket, then loops on accept until stopThread clears isRunning and
 * closes the socket. If binding fails, run logs the error and ends the thread without serving.
 * Each connection is read, answered and closed by handle before the next accept.
 */
package com.dralarex.shadowsocks;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.ParcelFileDescriptor;

import com.tordevio.core.log.LogUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Protect server: ss-local and ss-tunnel send the fds of their outgoing sockets to
 * <BASE>/protect_path; each is protected, so it bypasses the tunnel, and answered with 0 (ok) or 1.
 */
public class ShadowsocksVpnThread extends Thread {
    private static final String TAG = ShadowsocksVpnThread.class.getSimpleName();
    private final ShadowsocksVpnService service;
    private final String path;
    private volatile boolean isRunning = true;
    private LocalServerSocket serverSocket;

    public ShadowsocksVpnThread(ShadowsocksVpnService service) {
        this.service = service;
        this.path = Constants.Path.BASE + "/protect_path";
    }

    @Override
    public void run() {
        // Deletes a socket file left by an earlier run, since binding to an existing filesystem
        // path fails.
        new File(path).delete();
        try {
            LocalSocket localSocket = new LocalSocket();
            localSocket.bind(new LocalSocketAddress(path, LocalSocketAddress.Namespace.FILESYSTEM));
            // The server is built from the bound LocalSocket's fd, so it listens on the filesystem
            // path; LocalServerSocket(String) would use the abstract namespace instead.
            serverSocket = new LocalServerSocket(localSocket.getFileDescriptor());
        } catch (Throwable e) {
            LogUtils.e(TAG + " unable to bind " + path + ": " + e);
            return;
        }
        while (isRunning) {
            try {
                // Connections are served in order on this thread, so a protect in progress holds
                // back the next client.
                handle(serverSocket.accept());
            } catch (IOException e) {
                LogUtils.w(TAG, "accept " + e);
            }
        }
    }

    private void handle(LocalSocket socket) {
        try {
            InputStream input = socket.getInputStream();
            OutputStream output = socket.getOutputStream();
            // One byte must be read first: the ancillary fds arrive with that read, and
            // getAncillaryFileDescriptors returns them only afterwards.
            input.read();
            FileDescriptor[] fds = socket.getAncillaryFileDescriptors();
            boolean ok = false;
            if (fds != null && fds.length > 0) {
                // protect works on a dup; afterwards both the dup and the received fd are closed
                // here, while the sender keeps its own socket.
                ParcelFileDescriptor pfd = ParcelFileDescriptor.dup(fds[0]);
                ok = service.protect(pfd.getFd());
                pfd.close();
                android.system.Os.close(fds[0]);
            }
            // The answer is one byte: 0 when protect returned true, 1 when it returned false or no
            // fd came with the message.
            output.write(ok ? 0 : 1);
            output.flush();
        } catch (Exception e) {
            LogUtils.w(TAG, "protect " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignore) {
            }
        }
    }

    public void stopThread() {
        isRunning = false;
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException ignore) {
            }
            serverSocket = null;
        }
    }
}
