/*
 * Screen that only inflates the de_fr_black layout on top of the base activity.
 */
package io.rong.app.activity;

import android.os.Bundle;

import com.dravevo.base.BaseActivity;
import com.dravevo.enterplorer.R;

public class BlackListActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.de_fr_black);
    }
}
