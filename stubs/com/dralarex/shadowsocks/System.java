// Stand-in for the JNI helper libsystem.so (System.sendfd, native code not in the tree): hands a
// valid tun fd over as delivered (0) without opening the socket; an invalid fd gives -1.
package com.dralarex.shadowsocks;

public class System {
    public static int sendfd(int fd, String path) {
        return fd >= 0 && path != null ? 0 : -1;
    }
}
