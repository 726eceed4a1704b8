/*
 * Has no UI of its own: startService delivers CLOSE to BaseService.onStartCommand, which queues
 * stopRunner(true, false), and the activity finishes without being shown.
 */
package com.dralarex.shadowsocks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Target of the notification's disconnect action: asks the service to stop and closes.
 */
public class Disconnect extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, ShadowsocksVpnService.class).setAction(Constants.Action.CLOSE));
        finish();
    }
}
