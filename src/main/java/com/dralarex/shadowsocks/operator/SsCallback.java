/*
 * Implemented by BaseService; NativeProcess reports start failures and unexpected exits through
 * changeProcess.
 */
package com.dralarex.shadowsocks.operator;

import android.content.Context;

/**
 * What the engine processes need from the service: a tag and context for their logs, and a way
 * to report what happened to them.
 */
public interface SsCallback {
    String getTag();

    Context getContext();

    void changeProcess(String msg);
}
