package com.dravevo.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Shows the unread count on the app's launcher icon.
 */
public final class ShortcutBadger {

    private static final String LOG_TAG = "ShortcutBadger";

    private static Badger sBadger;

    private ShortcutBadger() {
    }

    /**
     * Sets the badge to badgeCount (0 removes it); false when the launcher could not be told.
     */
    public static boolean applyCount(Context context, int badgeCount) {
        try {
            applyCountOrThrow(context, badgeCount);
            return true;
        } catch (ShortcutBadgeException e) {
            Log.d(LOG_TAG, "Unable to execute badge", e);
            return false;
        }
    }

    private static void applyCountOrThrow(Context context, int badgeCount) throws ShortcutBadgeException {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null || launchIntent.getComponent() == null) {
            throw new ShortcutBadgeException("No launch activity for " + context.getPackageName());
        }
        ComponentName componentName = launchIntent.getComponent();
        synchronized (ShortcutBadger.class) {
            if (sBadger == null) {
                sBadger = new DefaultBadger();
            }
        }
        sBadger.executeBadge(context, componentName, badgeCount);
    }
}
