// Stand-in for EasyBLE (cn.wandersnail.ble), not served by Maven Central.
// Values are written whole (Android does long writes itself) and always wait for the write callback,
// so packageWriteDelayMillis and waitWriteResult are kept but have nothing to change.
package cn.wandersnail.ble;

import android.bluetooth.BluetoothGattCharacteristic;

public class WriteOptions {
    int packageWriteDelayMillis;
    int requestWriteDelayMillis;
    boolean waitWriteResult = true;
    int writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;

    public static class Builder {
        private final WriteOptions options = new WriteOptions();

        public Builder setPackageWriteDelayMillis(int millis) {
            options.packageWriteDelayMillis = millis;
            return this;
        }

        /** Pause after the write completes before the connection's next request. */
        public Builder setRequestWriteDelayMillis(int millis) {
            options.requestWriteDelayMillis = millis;
            return this;
        }

        public Builder setWaitWriteResult(boolean wait) {
            options.waitWriteResult = wait;
            return this;
        }

        public Builder setWriteType(int writeType) {
            options.writeType = writeType;
            return this;
        }

        public WriteOptions build() {
            return options;
        }
    }
}
