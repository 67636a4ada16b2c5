/*
 * Singleton for mail-account cleanup, created lazily through a holder class. exitEnterEmail
 * deletes every account held by the k9 Preferences store for the given context, and does nothing
 * when the store or its account array is null.
 */
package com.dravevo.manager;

import android.content.Context;

import com.melletix.k9.Account;
import com.melletix.k9.Preferences;

/**
 * function description: 管理邮件相关的类
 */
public class EnterMailManager {

    private static final class EnterMailManagerInner{
        private static final EnterMailManager instance = new EnterMailManager();
    }

    public static EnterMailManager getInstance(){
        return EnterMailManagerInner.instance;
    }

    private EnterMailManager(){

    }

    public void exitEnterEmail(Context context) {
        Preferences p = Preferences.getPreferences(context);
        if (p != null) {
            Account[] accounts = p.getAccounts();
            if (accounts != null) {
                for (Account account : accounts) {
                    p.deleteAccount(account);
                }
            }
        }
    }
}
