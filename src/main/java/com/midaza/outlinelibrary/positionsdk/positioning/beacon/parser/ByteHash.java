/*
 * Immutable byte-array value with content equality and lowercase hex rendering. of copies the
 * input and wraps it in the array-backed subclass, whose toByteArray also returns a copy, so
 * neither the caller's array nor later edits to a returned array change the stored bytes. equals
 * compares contents through MessageDigest.isEqual. hashCode packs the leading bytes little-endian.
 */
package com.midaza.outlinelibrary.positionsdk.positioning.beacon.parser;

import com.midaza.outlinelibrary.positionsdk.positioning.engine.model.Preconditions;

import java.io.Serializable;
import java.security.MessageDigest;

public abstract class ByteHash {

    /**
     * Maps a 4-bit nibble (0–15) to its hex character.
     */
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public abstract int asInt();

    public abstract byte[] toByteArray();

    public abstract int bitLength();

    public static ByteHash of(byte[] bytes) {
        // hashCode reads bytes[0] unconditionally, so an empty array is rejected here.
        Preconditions.checkArgument(bytes.length >= 1, "A HashCode must contain at least 1 byte.");
        return wrap(bytes.clone());
    }

    static ByteHash wrap(byte[] bytes) {
        return new ArrayByteHash(bytes);
    }

    @Override
    public final boolean equals(Object object) {
        if (object instanceof ByteHash) {
            ByteHash that = (ByteHash) object;
            return MessageDigest.isEqual(this.toByteArray(), that.toByteArray());
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // If we have at least 4 bytes (32 bits), just take the first 4 bytes.
        if (bitLength() >= 32) {
            return asInt();
        }

        // If we have < 4 bytes, combine the available bytes.
        byte[] bytes = toByteArray();
        int val = (bytes[0] & 0xFF);
        // Shorter arrays use the same little-endian packing: 0A 0B gives 0x0B0A.
        for (int i = 1; i < bytes.length; i++) {
            val |= ((bytes[i] & 0xFF) << (i * 8));
        }
        return val;
    }

    @Override
    public final String toString() {
        byte[] bytes = toByteArray();
        StringBuilder sb = new StringBuilder(2 * bytes.length);
        for (byte b : bytes) {
            // The shift sign-extends negative bytes, and the mask keeps only the high nibble, so
            // 0xC5 renders as "c5".
            sb.append(HEX_DIGITS[(b >> 4) & 0xf]).append(HEX_DIGITS[b & 0xf]);
        }
        return sb.toString();
    }

    private static final class ArrayByteHash extends ByteHash implements Serializable {
        final byte[] bytes;

        ArrayByteHash(byte[] bytes) {
            this.bytes = Preconditions.requireNonNull(bytes);
        }

        @Override
        public int asInt() {
            // Requires at least four bytes; hashCode only calls it when bitLength is at least 32.
            return bytes[0] & 0xFF
                    | (bytes[1] & 0xFF) << 8
                    | (bytes[2] & 0xFF) << 16
                    | (bytes[3] & 0xFF) << 24;
        }

        @Override
        public byte[] toByteArray() {
            return bytes.clone();
        }

        @Override
        public int bitLength() {
            return bytes.length * 8;
        }
    }

}
