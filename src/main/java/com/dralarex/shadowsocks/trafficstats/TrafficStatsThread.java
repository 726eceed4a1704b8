/*
 * Runs a blocking server on a filesystem-namespace Unix domain socket under Constants.Path.BASE
 * that receives traffic counters from clients. Each connection must send exactly 16 bytes, read as
 * two little-endian longs and passed in order to TrafficInfo.update. The client then gets a single
 * zero byte back and is closed. stopThread() clears the running flag and closes the server socket,
 * after which no rebinding happens and the accept loop ends.
 */
package com.dralarex.shadowsocks.trafficstats;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.tordevio.core.log.LogUtils;
import com.dralarex.shadowsocks.Constants;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class TrafficStatsThread extends Thread {

    public String TAG = TrafficStatsThread.class.getSimpleName();

    private String PATH = "";

    private LocalServerSocket serverSocket = null;

    /**
     * Written by stopThread from another thread and read by the loop, hence volatile.
     */
    private volatile boolean isRunning = true;


    public TrafficStatsThread() {
        PATH = Constants.Path.BASE + "/stat_path";
    }

    @Override
    public void run() {
        //stat server socket
        new File(PATH).delete();
        if (!this.initServerSocket()) {
            return;
        }
        while (isRunning) {
            try {
                LocalServerSocket server = serverSocket;
                if (server != null) {
                    handleLocalSocket(server.accept());
                }
            } catch (Exception e) {
                LogUtils.e("Error when accept socket " + e.getMessage());
                // Any accept failure triggers a rebind attempt; once stopped it returns false, and
                // the loop exits on the flag.
                this.initServerSocket();
            }
        }
    }


    private void handleLocalSocket(LocalSocket client) {
        try {
            final InputStream input = client.getInputStream();
            OutputStream output = client.getOutputStream();
            final int STAT_SIZE = 16;
            byte[] stat = new byte[STAT_SIZE];
            // A single read must deliver all 16 bytes; a short read throws, so no acknowledgement
            // is sent and the client is only closed.
            if (input.read(stat) != stat.length) {
                throw new IOException("Unexpected traffic stat length");
            }
            ByteBuffer buffer = ByteBuffer.wrap(stat).order(ByteOrder.LITTLE_ENDIAN);
            TrafficInfo trafficStats = TrafficInfo.getInstance();
            trafficStats.update(buffer.getLong(0), buffer.getLong(8));
            // One zero byte acknowledges the update to the client.
            output.write(0);
            output.flush();
            closeQuietly(input);
            closeQuietly(output);
        }catch (Exception e) {
            LogUtils.e("handleLocalSocket() Error when recv traffic stat" + e.getMessage());
        } finally {
            try {
                // Runs on success and on failure, so every accepted client is closed.
                client.close();
            } catch (IOException e) {

            }
        }
    }

    /**
     * 静默关闭流
     */
    private void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 释放serverSocket
     */
    private void closeServerSocket() {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (Exception ignore) {}

            serverSocket = null;
        }
    }


    /**
     * 停止线程
     */
    public void stopThread() {
        isRunning = false;
        closeServerSocket();
    }


    /**
     * 绑定server
     */
    private boolean initServerSocket() {
        if (!this.isRunning) {
            return false;
        }

        try {
            LocalSocket mLocalSocket = new LocalSocket();
            mLocalSocket.bind(new LocalSocketAddress(PATH, LocalSocketAddress.Namespace.FILESYSTEM));
            // LocalServerSocket(String) would bind in the abstract namespace; wrapping the
            // descriptor of a LocalSocket bound to the path gives a server on the filesystem path
            // instead.
            serverSocket = new LocalServerSocket(mLocalSocket.getFileDescriptor());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

}
