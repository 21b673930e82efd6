// Stand-in for EasyBLE (cn.wandersnail.ble), not served by Maven Central.
package cn.wandersnail.ble;

public class ConnectionConfiguration {
    private int connectTimeoutMillis = 10000;
    private int requestTimeoutMillis = 3000;
    private boolean autoReconnect;

    public int getConnectTimeoutMillis() {
        return connectTimeoutMillis;
    }

    /** Time allowed from connecting to services discovered. */
    public void setConnectTimeoutMillis(int millis) {
        connectTimeoutMillis = millis;
    }

    public int getRequestTimeoutMillis() {
        return requestTimeoutMillis;
    }

    /** Time allowed for one queued request before the next one runs. */
    public void setRequestTimeoutMillis(int millis) {
        requestTimeoutMillis = millis;
    }

    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    /** Reconnect after an established connection drops. */
    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }
}
