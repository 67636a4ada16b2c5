/*
 * Screen that only inflates the de_ac_address_fragment layout, the same layout ContactsActivity
 * uses.
 */
package io.rong.app.activity;

import android.os.Bundle;

import com.dravevo.base.BaseActivity;
import com.dravevo.enterplorer.R;

public class DeAdressListActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.de_ac_address_fragment);
    }
}
