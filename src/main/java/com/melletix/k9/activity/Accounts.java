/*
 * On create, fills the account store from the log-in preferences when it is empty, then shows one
 * text row per account in a simple list.
 */
package com.melletix.k9.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import com.dravevo.manager.YspPreferences;
import com.melletix.k9.Account;
import com.melletix.k9.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 * List of the mail accounts. When there is none yet, the account that came with the log-in
 * (its address and name) is added first.
 */
public class Accounts extends K9BaseListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("邮箱账户");
        Preferences preferences = Preferences.getPreferences(this);
        // Runs only while no account exists, so it happens at most once unless every account is
        // deleted later.
        if (preferences.getAccounts().length == 0) {
            SharedPreferences sp = YspPreferences.getInstance().getSharedPreferences();
            String email = sp.getString("dravevo_email_address", "");
            // Without an address nothing is added, and the list stays empty.
            if (!TextUtils.isEmpty(email)) {
                // The nickname defaults to empty, and then the row shows the address alone.
                preferences.addAccount(email, sp.getString("dravevo_email_nickname", ""));
            }
        }
        List<String> rows = new ArrayList<String>();
        // The accounts are read again so that one just added also appears.
        for (Account account : preferences.getAccounts()) {
            // E.g. name N and address A give "N <A>", and with no name only A is shown.
            rows.add(TextUtils.isEmpty(account.getName())
                    ? account.getEmail() : account.getName() + " <" + account.getEmail() + ">");
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }
}
