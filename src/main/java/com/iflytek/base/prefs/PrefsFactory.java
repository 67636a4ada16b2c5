/*
 * Creates a PrefsStore by returning a new SharedPrefsStore for the given context and file name.
 */
package com.iflytek.base.prefs;

import android.content.Context;

public final class PrefsFactory {

	public static PrefsStore create(Context context, String name) {
		return new SharedPrefsStore(context, name);
	}
}
