// Stand-in for EasyBLE (cn.wandersnail.ble), not served by Maven Central.
package cn.wandersnail.ble;

public enum RequestType {
    READ_CHARACTERISTIC, WRITE_CHARACTERISTIC, SET_NOTIFICATION
}
