// Stand-in for EasyBLE (cn.wandersnail.ble), not served by Maven Central.
package cn.wandersnail.ble;

/**
 * Lacks EasyBLE's SCANNING_FOR_RECONNECTION; a reconnect goes straight to CONNECTING.
 */
public enum ConnectionState {
    DISCONNECTED, CONNECTING, CONNECTED, SERVICE_DISCOVERING, SERVICE_DISCOVERED, RELEASED
}
