/*
 * One shared instance over a private preferences file. The account list is stored as one
 * comma-joined string of uuids, and each account's fields sit under keys prefixed with its uuid.
 * Adding and deleting change the list and the account's keys in a single Editor commit, so both
 * land together, and the public methods lock on the instance.
 */
package com.melletix.k9;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The mail accounts of this device, kept in their own preferences file.
 */
public class Preferences {

    private static final String STORAGE_NAME = "k9_mail_accounts";
    private static final String KEY_ACCOUNT_UUIDS = "accountUuids";

    private static Preferences sPreferences;

    private final SharedPreferences mStorage;

    private Preferences(Context context) {
        // The application context keeps the shared instance from holding an Activity.
        mStorage = context.getApplicationContext().getSharedPreferences(STORAGE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized Preferences getPreferences(Context context) {
        if (sPreferences == null) {
            sPreferences = new Preferences(context);
        }
        return sPreferences;
    }

    /**
     * All stored accounts in the order they were added; empty when there are none.
     */
    public synchronized Account[] getAccounts() {
        List<String> uuids = getAccountUuids();
        // New Account objects are built from storage on each call, and setters on a returned one
        // do not reach storage by themselves.
        Account[] accounts = new Account[uuids.size()];
        for (int i = 0; i < accounts.length; i++) {
            accounts[i] = new Account(mStorage, uuids.get(i));
        }
        return accounts;
    }

    /**
     * Stores a new account with this address and sender name.
     */
    public synchronized Account addAccount(String email, String name) {
        Account account = new Account();
        account.setEmail(email);
        account.setName(name);
        List<String> uuids = getAccountUuids();
        // Appending keeps the order of addition that getAccounts returns.
        uuids.add(account.getUuid());
        SharedPreferences.Editor editor = mStorage.edit();
        account.save(editor);
        // E.g. uuids a and b are stored as "a,b"; UUID strings hold no comma, so the split in
        // getAccountUuids gets them back.
        editor.putString(KEY_ACCOUNT_UUIDS, TextUtils.join(",", uuids));
        // commit updates storage before returning, so a following getAccounts already sees the new
        // account.
        editor.commit();
        return account;
    }

    /**
     * Removes the account and everything stored for it.
     */
    public synchronized void deleteAccount(Account account) {
        List<String> uuids = getAccountUuids();
        // A uuid not in the list leaves the list unchanged, yet the account's keys are still
        // removed.
        uuids.remove(account.getUuid());
        SharedPreferences.Editor editor = mStorage.edit();
        account.delete(editor);
        editor.putString(KEY_ACCOUNT_UUIDS, TextUtils.join(",", uuids));
        editor.commit();
    }

    private List<String> getAccountUuids() {
        List<String> uuids = new ArrayList<String>();
        // An empty string splits into one empty piece, which the check below skips, so having no
        // accounts gives an empty list.
        String stored = mStorage.getString(KEY_ACCOUNT_UUIDS, "");
        for (String uuid : stored.split(",")) {
            // Also skips empty pieces such as those from ",,".
            if (!TextUtils.isEmpty(uuid)) {
                uuids.add(uuid);
            }
        }
        return uuids;
    }
}
