package com.iflytek.base.prefs;

/**
 * Android配置文件的Store
 */
public interface PrefsStore {

}
