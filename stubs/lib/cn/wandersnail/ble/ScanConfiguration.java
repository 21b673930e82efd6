// Stand-in for EasyBLE (cn.wandersnail.ble), not served by Maven Central: how EasyBLE.startScan scans.
package cn.wandersnail.ble;

import android.bluetooth.le.ScanSettings;

public class ScanConfiguration {
    ScanSettings scanSettings;
    int scanPeriodMillis = 10000;
    boolean onlyAcceptBleDevice;

    public ScanConfiguration setScanSettings(ScanSettings scanSettings) {
        this.scanSettings = scanSettings;
        return this;
    }

    /** Only false is supported: devices are reported when they advertise, with isConnectedBySys = false. */
    public ScanConfiguration setAcceptSysConnectedDevice(boolean accept) {
        return this;
    }

    public ScanConfiguration setScanPeriodMillis(int millis) {
        scanPeriodMillis = millis;
        return this;
    }

    /** Drop results from classic-only devices. */
    public ScanConfiguration setOnlyAcceptBleDevice(boolean only) {
        onlyAcceptBleDevice = only;
        return this;
    }
}
