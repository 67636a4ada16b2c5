/*
 * List-screen base that applies the capture setting and the global status bar colour when it is
 * created. It also closes itself on the finish-all broadcast. Registering the receiver in onCreate
 * and unregistering it in onDestroy keeps one registration per instance across its lifetime.
 */
package com.melletix.k9.activity;

import android.app.ListActivity;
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

public class K9BaseListActivity extends ListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCaptureConfig();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Without this flag the colour set on the next line would not be drawn behind the
            // status bar.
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
        // The default of true means that on a fresh install, with nothing stored, FLAG_SECURE is
        // not added.
        boolean enableCapture = YspPreferences.getInstance().getSharedPreferences().
                getBoolean(Globals.ENABLE_CAPTURE, true);
        if(!enableCapture){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    private BroadcastReceiver activityManagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes only this instance; every open subclass instance has its own receiver and
            // closes independently.
            K9BaseListActivity.this.finish();
        }
    };

}
