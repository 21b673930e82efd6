// Stand-in for the vendor SDK com.comime.swdevice (no public Maven coordinate): a simulated toothbrush for the
// firmware update. connectGatt() (with bluetoothDevice set) reports onConnected(SW_OAD_GATT_CONNECTED);
// getImageVerAndType() reports imageVersion/imageType; startOAD(image) reports onGetOADProgress(SW_OAD_GATT_WRITE)
// per whole percent of the image's 16-byte blocks, then 1.0 with SW_OAD_UPFW_SUCCESS. Other codes are the
// index given to the constructor. Callbacks run on the main Looper; nothing is sent over Bluetooth.
package com.comime.swdevice;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SWDevice {
    /** What getImageVerAndType() reports; a run may change it. */
    public static int imageVersion = 1;
    public static char imageType = 'A';

    private final int index;
    private final Handler main = new Handler(Looper.getMainLooper());
    private DeviceListener listener;
    private BluetoothDevice bluetoothDevice;
    private boolean connected;

    public SWDevice(Context context, int index) {
        this.index = index;
    }

    public void setDeviceListener(DeviceListener listener) {
        this.listener = listener;
    }

    /** The pause between packets and after the update; the simulated transfer needs none. */
    public void setOADInterval(int millis) {
    }

    public void setOADSleep(int millis) {
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice device) {
        bluetoothDevice = device;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connectGatt() {
        if (bluetoothDevice == null) return;
        connected = true;
        main.post(() -> {
            if (listener != null) listener.onConnected(OAD.SW_OAD_GATT_CONNECTED, bluetoothDevice);
        });
    }

    public void disconnectGatt() {
        if (!connected) return;
        connected = false;
        main.post(() -> {
            if (listener != null) listener.onDisconnected(index, bluetoothDevice);
        });
    }

    public void getImageVerAndType() {
        if (!connected) return;
        int version = imageVersion;
        char type = imageType;
        main.post(() -> {
            if (listener != null) listener.onGetImageVerAndType(index, version, type, bluetoothDevice);
        });
    }

    /** Puts the device into firmware-update mode; the simulated device is always ready. */
    public void startOADMode() {
    }

    public void startOAD(ImageInfo image) {
        if (!connected) return;
        int blocks = Math.max(1, (image.len * 4 + 15) / 16);
        int reported = 0;
        for (int block = 1; block < blocks; block++) {
            int percent = (int) (block * 100L / blocks);
            if (percent > reported) {
                reported = percent;
                progress(OAD.SW_OAD_GATT_WRITE, block / (float) blocks);
            }
        }
        progress(OAD.SW_OAD_UPFW_SUCCESS, 1f);
    }

    private void progress(int code, float value) {
        main.post(() -> {
            if (listener != null && connected) listener.onGetOADProgress(code, value, bluetoothDevice);
        });
    }
}
