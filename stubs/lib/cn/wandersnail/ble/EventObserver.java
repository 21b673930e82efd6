// Stand-in for EasyBLE (cn.wandersnail.ble), not served by Maven Central: connection events, on the main thread.
package cn.wandersnail.ble;

import java.util.UUID;

/**
 * Lacks EasyBLE's onRequestFailed, so failed requests reach no observer.
 */
public interface EventObserver {
    default void onConnectionStateChanged(Device device) {
    }

    default void onConnectFailed(Device device, int failType) {
    }

    default void onCharacteristicChanged(Device device, UUID service, UUID characteristic, byte[] value) {
    }

    default void onCharacteristicRead(Request request, byte[] value) {
    }

    default void onCharacteristicWrite(Request request, byte[] value) {
    }

    default void onNotificationChanged(Request request, boolean isEnabled) {
    }
}
