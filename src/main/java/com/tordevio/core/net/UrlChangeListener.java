/*
 * No arguments are passed; the implementer chooses the next URL itself.
 */
package com.tordevio.core.net;

/**
 * Told by FobUrl when the current server URL failed too often; the next getServerUrl gives
 * another one.
 */
public interface UrlChangeListener {
    void refreshUrl();
}
