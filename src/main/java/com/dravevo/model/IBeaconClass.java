/*
 * Turns a raw BLE advertisement byte array into a small iBeacon value object, or null when the
 * bytes hold no beacon frame. It keeps no state between calls.
 */
package com.dravevo.model;

import android.bluetooth.BluetoothDevice;

/**
 * Reads iBeacon advertisements out of BLE scan records.
 */
public class IBeaconClass {

    /**
     * One beacon sighting: its proximity UUID, major and minor numbers, and the signal strength
     * (dBm) it was received with.
     */
    public static class iBeacon {
        public String proximityUuid;
        public int major;
        public int minor;
        public int rssi;
    }

    /**
     * Lowercase hex digits, indexed by a 4-bit value from 0 to 15.
     */
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Returns the beacon advertised in scanRecord, or null when the record holds no iBeacon
     * frame. The frame is found by its type 0x02 and length 0x15, which follow the two bytes of
     * the manufacturer id; it then holds 16 bytes of UUID, major and minor (big endian, two bytes
     * each) and the calibrated power.
     */
    public static iBeacon fromScanData(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        int start = -1;
        // Tries frame starts from 2 to 5 only, and only while 25 bytes from i remain. For example,
        // a record whose bytes 7 and 8 are 0x02 and 0x15 matches at i = 5, so the UUID is read
        // from bytes 9 to 24.
        for (int i = 2; i <= 5 && i + 25 <= scanRecord.length; i++) {
            if ((scanRecord[i + 2] & 0xff) == 0x02 && (scanRecord[i + 3] & 0xff) == 0x15) {
                start = i;
                break;
            }
        }
        if (start < 0) {
            return null;
        }
        iBeacon beacon = new iBeacon();
        // For example, bytes 0x01 0x02 give major 258. The & 0xff keeps Java's signed bytes of
        // 0x80 and above from turning negative.
        beacon.major = ((scanRecord[start + 20] & 0xff) << 8) + (scanRecord[start + 21] & 0xff);
        beacon.minor = ((scanRecord[start + 22] & 0xff) << 8) + (scanRecord[start + 23] & 0xff);
        beacon.rssi = rssi;

        StringBuilder uuid = new StringBuilder(36);
        for (int i = 0; i < 16; i++) {
            int b = scanRecord[start + 4 + i] & 0xff;
            uuid.append(HEX[b >> 4]).append(HEX[b & 0x0f]);
            // Dashes after bytes 3, 5, 7 and 9 give the 8-4-4-4-12 form, 36 characters in all.
            if (i == 3 || i == 5 || i == 7 || i == 9) {
                uuid.append('-');
            }
        }
        beacon.proximityUuid = uuid.toString();
        return beacon;
    }
}
