// Stand-in for EasyBLE (cn.wandersnail.ble), not served by Maven Central.
package cn.wandersnail.ble;

import java.util.UUID;

public class RequestBuilderFactory {
    public Request.Builder getReadCharacteristicBuilder(UUID service, UUID characteristic) {
        return new Request.Builder(new Request(RequestType.READ_CHARACTERISTIC, service, characteristic, null, false));
    }

    public Request.Builder getWriteCharacteristicBuilder(UUID service, UUID characteristic, byte[] value) {
        return new Request.Builder(new Request(RequestType.WRITE_CHARACTERISTIC, service, characteristic, value, false));
    }

    public Request.Builder getSetNotificationBuilder(UUID service, UUID characteristic, boolean enable) {
        return new Request.Builder(new Request(RequestType.SET_NOTIFICATION, service, characteristic, null, enable));
    }
}
