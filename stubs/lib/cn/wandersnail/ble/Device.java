// Stand-in for EasyBLE (cn.wandersnail.ble), not served by Maven Central: a scanned or connected device.
package cn.wandersnail.ble;

import android.bluetooth.BluetoothDevice;

public class Device {
    private final BluetoothDevice originDevice;
    private final String name;
    int rssi;
    ConnectionState connectionState = ConnectionState.DISCONNECTED;

    Device(BluetoothDevice originDevice, String name, int rssi) {
        this.originDevice = originDevice;
        if (name == null) {
            try {
                name = originDevice.getName();
            } catch (SecurityException ignored) {
            }
        }
        this.name = name == null ? "" : name;
        this.rssi = rssi;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return originDevice.getAddress();
    }

    public int getRssi() {
        return rssi;
    }

    public ConnectionState getConnectionState() {
        return connectionState;
    }

    public BluetoothDevice getOriginDevice() {
        return originDevice;
    }
}
