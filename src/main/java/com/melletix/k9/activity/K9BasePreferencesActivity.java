/*
 * Preference-screen base that applies the capture setting and the global status bar colour. It
 * registers a receiver for the finish-all broadcast, which ends the screen. onDestroy unregisters
 * that receiver, matching the registration made in onCreate.
 */
package com.melletix.k9.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.WindowManager;

import com.dravevo.common.Globals;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.manager.YspPreferences;

public class K9BasePreferencesActivity extends PreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCaptureConfig();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(EnterConfig.getInstance().getStatusBarGlobalColor());
        }

        registerReceiver(activityManagerReceiver, new IntentFilter("action.finish.all.activity"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(activityManagerReceiver);
    }

    protected void initCaptureConfig() {
        // When the key is absent the read yields true, so screenshots are blocked only after the
        // setting is explicitly stored as false.
        boolean enableCapture = YspPreferences.getInstance().getSharedPreferences().
                getBoolean(Globals.ENABLE_CAPTURE, true);
        if (!enableCapture) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    private BroadcastReceiver activityManagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Receiving the finish-all action ends this screen.
            K9BasePreferencesActivity.this.finish();
        }
    };
}
