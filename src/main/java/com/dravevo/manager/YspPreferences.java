/*
 * Singleton holding one SharedPreferences file opened by init; getSharedPreferences returns null
 * until init has run, and the login and update managers read and write through it.
 */
package com.dravevo.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class YspPreferences {

    private SharedPreferences sharedPreferences;

    private YspPreferences() {}

    private static final class PreferencesInner {
        private final static YspPreferences instances = new YspPreferences();
    }

    public void init(Context context){
        sharedPreferences = context.getSharedPreferences("ysp_rongCloud", Context.MODE_PRIVATE);
    }

    public static YspPreferences getInstance() {
       return PreferencesInner.instances;
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

}
