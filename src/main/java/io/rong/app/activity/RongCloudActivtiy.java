/*
 * Activity that runs only the base class's onCreate and sets no layout.
 */
package io.rong.app.activity;

import android.os.Bundle;

import com.dravevo.base.BaseActivity;

public class RongCloudActivtiy extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
