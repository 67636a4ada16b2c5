package com.dravevo.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dravevo.utils.BaseUtil;

/**
 * Base for screens that can all be closed at once by the "action.finish.all.activity" broadcast.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private BroadcastReceiver activityManagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver belongs to this activity; the context it is handed need not be the
            // activity, so the activity itself is finished.
            BaseActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setTheme so a subclass can set up its capture config before the theme is
        // applied.
        initCaptureConfig();
        setTheme(BaseUtil.getCurrentTheme());
        registerReceiver(activityManagerReceiver, new IntentFilter("action.finish.all.activity"));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; leaving it out leaks the receiver.
        unregisterReceiver(activityManagerReceiver);
    }


    /**
     * Hook for subclasses; the default does nothing.
     */
    protected void initCaptureConfig() {
    }
}
