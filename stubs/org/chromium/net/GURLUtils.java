// Stand-in for Crosswalk's org.chromium.net.GURLUtils checksum calls. The checksum algorithm is in
// the engine's native code, which is not here, so no sum can be computed or verified: getSDKSum
// gives an empty sum and checkSum never reports a check as passed.
package org.chromium.net;

public final class GURLUtils {

    private GURLUtils() {
    }

    public static String getSDKSum(String data) {
        return "";
    }

    public static boolean checkSum(String data) {
        return false;
    }
}
