/*
 * Each account is identified by a random UUID made at creation; its fields live in memory until
 * save or delete stages changes in an Editor that Preferences commits.
 */
package com.melletix.k9;

import android.content.SharedPreferences;

import java.util.UUID;

/**
 * One mail account: the address and the sender name, kept in the Preferences storage under keys
 * that start with the account's uuid.
 */
public class Account {

    /**
     * Final, and the prefix of every stored key, as in "<uuid>.email".
     */
    private final String mUuid;
    private String mEmail;
    private String mName;

    /**
     * A new, not yet saved account.
     */
    Account() {
        mUuid = UUID.randomUUID().toString();
    }

    /**
     * The stored account with this uuid.
     */
    Account(SharedPreferences storage, String uuid) {
        mUuid = uuid;
        // Null when the key is missing, e.g. for a uuid that was never saved.
        mEmail = storage.getString(uuid + ".email", null);
        mName = storage.getString(uuid + ".name", null);
    }

    public String getUuid() {
        return mUuid;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    /**
     * Only stages the values; nothing is stored until the caller commits the editor.
     */
    void save(SharedPreferences.Editor editor) {
        editor.putString(mUuid + ".email", mEmail);
        editor.putString(mUuid + ".name", mName);
    }

    /**
     * Removes only the two keys of this account; its uuid in the account list is dropped by
     * Preferences.
     */
    void delete(SharedPreferences.Editor editor) {
        editor.remove(mUuid + ".email");
        editor.remove(mUuid + ".name");
    }
}
