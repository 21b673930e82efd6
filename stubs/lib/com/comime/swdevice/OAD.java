// Stand-in for the vendor SDK com.comime.swdevice (no public Maven coordinate): firmware-update (OAD) states.
package com.comime.swdevice;

public final class OAD {
    public static final int SW_OAD_GATT_CONNECTED = 1;
    public static final int SW_OAD_GATT_WRITE = 2;
    public static final int SW_OAD_UPFW_SUCCESS = 3;

    private OAD() {
    }
}
