package com.dravevo.shortcutbadger;

/**
 * Thrown when the badge count can't be shown on the launcher.
 */
public class ShortcutBadgeException extends Exception {

    public ShortcutBadgeException(String message) {
        super(message);
    }

    public ShortcutBadgeException(String message, Exception cause) {
        super(message, cause);
    }
}
