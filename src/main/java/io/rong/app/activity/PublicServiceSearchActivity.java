/*
 * Screen that only inflates the de_pub_search layout on top of the base activity.
 */
package io.rong.app.activity;

import android.os.Bundle;

import com.dravevo.base.BaseActivity;
import com.dravevo.enterplorer.R;

public class PublicServiceSearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.de_pub_search);
    }
}
