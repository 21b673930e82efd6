// Stand-in for EasyBLE (cn.wandersnail.ble), not served by Maven Central: only the LE scanner is supported.
package cn.wandersnail.ble;

public enum ScannerType {
    LE
}
