package com.dravevo.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * The interface a badge service has to implement in order to provide badging capabilities
 */
public interface Badger {
  /**
   * Call this in order to trigger a badge update
   *
   * @param context           The current context
   * @param componentName     the launcher component
   * @param badgeCount        the badge count you want to indicate
   * @throws ShortcutBadgeException should a launcher specific Exception occur...
   */
  void executeBadge(Context context, ComponentName componentName, int badgeCount) throws ShortcutBadgeException;

  /**
   * A List of launchers that are supported by that Badger
   *
   * @return the list of supported launchers
   */
  List<String> getSupportLaunchers();
}
