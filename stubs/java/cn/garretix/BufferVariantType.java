/*
 * Stand-in for the AR engine's cn.garretix.BufferVariantType (engine SDK, not served): the kinds
 * of buffer the code hands to BufferVariant.
 */
package cn.garretix;

public enum BufferVariantType {
    RawBytes(0), Image(1);

    private final int value;

    BufferVariantType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
