/*
 * Holds a String.format template for ss-local or ss-tunnel JSON and a helper that opens a
 * PrintWriter after making the file's directory, so a filled template can be written to a new
 * path.
 */
package com.dralarex.shadowsocks.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;

public class ConfigUtils {
    /**
     * ss-local / ss-tunnel config: host, remote port, local port, password, method, timeout (s).
     */
    public static final String SHADOWSOCKS = "{\"server\": \"%s\", \"server_port\": %d, \"local_port\": %d, \"password\": \"%s\", \"method\":\"%s\", \"timeout\": %d}";

    /**
     * Creates the parent directory; an unwritable file throws IllegalStateException.
     */
    public static PrintWriter printToFile(File file) {
        File parent = file.getParentFile();
        // A bare file name has no parent, so no directory is made.
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            return new PrintWriter(file);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException("cannot write " + file, e);
        }
    }
}
