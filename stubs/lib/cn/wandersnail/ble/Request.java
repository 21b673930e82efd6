// Stand-in for EasyBLE (cn.wandersnail.ble), not served by Maven Central: one GATT operation,
// queued on a Connection by execute() (higher priority first).
package cn.wandersnail.ble;

import java.util.UUID;

public class Request {
    final RequestType type;
    final UUID service;
    final UUID characteristic;
    final byte[] value;
    final boolean enable;
    String tag;
    int priority;
    WriteOptions writeOptions = new WriteOptions();

    Request(RequestType type, UUID service, UUID characteristic, byte[] value, boolean enable) {
        this.type = type;
        this.service = service;
        this.characteristic = characteristic;
        this.value = value;
        this.enable = enable;
    }

    public String getTag() {
        return tag;
    }

    public RequestType getType() {
        return type;
    }

    public void execute(Connection connection) {
        connection.enqueue(this);
    }

    public static class Builder {
        private final Request request;

        Builder(Request request) {
            this.request = request;
        }

        public Builder setTag(String tag) {
            request.tag = tag;
            return this;
        }

        public Builder setPriority(int priority) {
            request.priority = priority;
            return this;
        }

        public Builder setWriteOptions(WriteOptions options) {
            request.writeOptions = options;
            return this;
        }

        public Request build() {
            return request;
        }
    }
}
