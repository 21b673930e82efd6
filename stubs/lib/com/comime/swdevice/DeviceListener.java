// Stand-in for the vendor SDK com.comime.swdevice (no public Maven coordinate): the device callbacks, all
// called on the main Looper.
package com.comime.swdevice;

import android.bluetooth.BluetoothDevice;

public interface DeviceListener {
    void onConn(int code, BluetoothDevice device);

    void onGetValue(int code, int value, BluetoothDevice device);

    void onSendSuccess(int code, int value, BluetoothDevice device);

    void onGetKeyValue(int code, byte[] value, BluetoothDevice device);

    void onKeyValueSendSuccess(int code, BluetoothDevice device);

    void onGetImageVerAndType(int code, int version, char type, BluetoothDevice device);

    void onGetOADProgress(int code, float progress, BluetoothDevice device);

    void onGetBattery(int battery, int code, BluetoothDevice device);

    void onGetRssi(int code, int value, BluetoothDevice device);

    void onGetDeviceName(int code, String name, BluetoothDevice device);

    void onConnected(int code, BluetoothDevice device);

    void onDisconnected(int code, BluetoothDevice device);
}
