/*
 * Base activity that, on creation, blocks screenshots when the stored capture setting is off,
 * tints the status bar on Lollipop and later, and listens for a finish-all broadcast that closes
 * it. The receiver registered in onCreate is unregistered in onDestroy, so the two calls must stay
 * paired.
 */
package com.melletix.k9.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.dravevo.common.Globals;
import com.dravevo.common.manager.EnterConfig;
import com.dravevo.manager.YspPreferences;

public class K9BaseActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCaptureConfig();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar colour only shows when the window draws system bar backgrounds, so
            // this flag is added before the colour is set.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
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
        // A missing preference reads as true, so capture stays allowed unless the setting was
        // saved as false.
        boolean enableCapture = YspPreferences.getInstance().getSharedPreferences().
                getBoolean(Globals.ENABLE_CAPTURE, true);
        if(!enableCapture){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }


    private BroadcastReceiver activityManagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            K9BaseActivity.this.finish();
        }
    };

}
