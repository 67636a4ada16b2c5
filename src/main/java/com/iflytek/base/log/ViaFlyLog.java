/*
 * Logs messages at error level under a tag prefixed with "ViaFly_".
 */
package com.iflytek.base.log;

import com.iflytek.yd.log.Logger;

public final class ViaFlyLog extends Logger {
    public static int logMessage(String name, String message) {
        return Logger.logError("ViaFly_" + name, message);
    }
}
