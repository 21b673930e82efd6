// Stand-in for the vendor SDK com.comime.swdevice (no public Maven coordinate): byte helpers.
package com.comime.swdevice;

public final class Conversion {
    private Conversion() {
    }

    public static short buildUint16(byte hi, byte lo) {
        return (short) ((hi << 8) | (lo & 0xff));
    }
}
