/*
 * Extracts iBeacon fields from raw BLE advertisement bytes and normalises UUID strings. parse
 * walks the [length][type][data] structures until it reaches the first manufacturer-specific
 * (0xFF) one. It then checks that structure for the iBeacon prefix and reads the UUID from a hex
 * rendering of the bytes, and the major, minor and transmit power directly from the array. Any
 * structure that fails a check ends the parse with null instead of moving on. formatUuid turns a
 * dashed or undashed UUID into the lowercase 8-4-4-4-12 form.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.beacon.parser;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;

import com.midaza.outlinelibrary.positionsdk.positioning.engine.model.BeaconInfo2;
import com.midaza.outlinelibrary.positionsdk.positioning.engine.model.Preconditions;

@SuppressLint("NewApi")
public class BeaconParser2 {
    public static final String TAG = "a";

    private static int toUnsigned(byte value) {
        return 0xFF & value;
    }

    public static BeaconInfo2 parse(BluetoothDevice device, int rssi, byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        // The hex string is built once: each byte becomes two lowercase characters, so byte i
        // starts at hex offset 2i.
        ByteHash byteHash = ByteHash.of(bytes);
        String hex = byteHash.toString();
        int length;
        // 逐个遍历广播数据结构：[长度][类型][数据...]
        for (int index = 0; index < bytes.length; index = index + length + 1) {

            // The length counts the type byte plus the data, so the next structure starts at index
            // + length + 1. For example, with 02 01 06 1A FF …, the scan visits index 0 (type
            // 0x01), then index 3 (type 0xFF).
            length = toUnsigned(bytes[index]);

            // A zero length ends the meaningful data, so the trailing padding is not scanned.
            if (length == 0) {
                break;
            }
            int typeIndex = index + 1;
            if (typeIndex >= bytes.length) {
                break;
            }
            int type = toUnsigned(bytes[typeIndex]);
            // The continue still runs the loop step, which uses the length read above to skip this
            // structure.
            if (type != 0xff) {
                continue;
            }

            // The transmit power sits at index + 26, so that byte must exist. A short frame
            // returns null rather than trying any later structure.
            if (index + 26 >= bytes.length || hex.length() < 50) {
                return null;
            }

            // 厂商数据不是 iBeacon 前缀时直接放弃
            if (
                    (toUnsigned(bytes[index + 2]) != 76) ||
                            (toUnsigned(bytes[index + 3]) != 0x00) ||
                            (toUnsigned(bytes[index + 4]) != 0x02) ||
                            (toUnsigned(bytes[index + 5]) != 0x15)
            ) {
                // A non-iBeacon 0xFF structure ends the whole parse.
                return null;
            }

            // Hex offsets (index + 6) * 2 .. (index + 22) * 2 cover bytes index + 6..index + 21,
            // wherever the 0xFF structure begins.
            int hexStart = (index + 6) * 2;
            // The UUID keeps the lowercase hex from ByteHash.
            String uuid = String.format("%s-%s-%s-%s-%s",
                    hex.substring(hexStart, hexStart + 8),
                    hex.substring(hexStart + 8, hexStart + 12),
                    hex.substring(hexStart + 12, hexStart + 16),
                    hex.substring(hexStart + 16, hexStart + 20),
                    hex.substring(hexStart + 20, hexStart + 32)
            );

            int mMajor, mMinor;
            // Major and minor are big-endian unsigned 16-bit values; bytes 0x01 0x02 give 258.
            mMajor = (toUnsigned(bytes[index + 22]) * 0x100) + toUnsigned(bytes[index + 23]); //256
            mMinor = (toUnsigned(bytes[index + 24]) * 0x100) + toUnsigned(bytes[index + 25]);
            // Kept as a signed byte, so 0xC5 is stored as -59.
            byte mPower = bytes[index + 26];

            return new BeaconInfo2(uuid,device.getName(),device.getAddress(),mMajor,mMinor,mPower,rssi);
        }
        // Reached when there is no 0xFF structure, or when a zero length or a missing type byte
        // stops the scan.
        return null;
    }

    /**
     * Dashes are removed and the text lowercased before the 32-character check.
     * "0123456789ABCDEF0123456789ABCDEF" becomes "01234567-89ab-cdef-0123-456789abcdef".
     */
    public static String formatUuid(String newUuid) {
        String uuid = newUuid.replace("-", "").toLowerCase();
        Preconditions.checkArgument(uuid.length() == 32, "Proximity UUID must be 32 characters without dashes");
        return String.format("%s-%s-%s-%s-%s",
                uuid.substring(0, 8),
                uuid.substring(8, 12),
                uuid.substring(12, 16),
                uuid.substring(16, 20),
                uuid.substring(20, 32)
        );
    }
}
