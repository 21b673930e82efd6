// Stand-in for EasyBLE (cn.wandersnail.ble), not served by Maven Central: a GATT connection to one device.
// GATT callbacks are handled on the main thread; requests run one at a time (Android allows one
// outstanding GATT operation) and their results go to the EventObservers.
package cn.wandersnail.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.UUID;

public class Connection {
    public static final int CONNECT_FAIL_TYPE_CONNECTION_FAILED = 1;
    public static final int CONNECT_FAIL_TYPE_CONNECTION_TIMEOUT = 2;
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final EasyBLE ble;
    private final Device device;
    private final ConnectionConfiguration config;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LinkedList<Request> queue = new LinkedList<>();
    private final Set<String> notifying = new HashSet<>();
    private BluetoothGatt gatt;
    private Request current;
    private ConnectionState state;
    private boolean released;

    private final Runnable connectTimeout = () -> {
        closeGatt();
        setState(ConnectionState.DISCONNECTED);
        fail(CONNECT_FAIL_TYPE_CONNECTION_TIMEOUT);
    };
    /**
     * A request that gets no callback within the request timeout is dropped and the queue moves
     * on, with no event to the observers; EasyBLE reports such a request through its observers'
     * onRequestFailed.
     */
    private final Runnable requestTimeout = () -> {
        current = null;
        next();
    };

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> onState(newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> {
                if (released || state != ConnectionState.SERVICE_DISCOVERING) return;
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    gatt.disconnect();
                    return;
                }
                handler.removeCallbacks(connectTimeout);
                setState(ConnectionState.SERVICE_DISCOVERED);
                next();
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            done(RequestType.READ_CHARACTERISTIC, status, value);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            done(RequestType.READ_CHARACTERISTIC, status, c.getValue());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            done(RequestType.WRITE_CHARACTERISTIC, status, null);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            done(RequestType.SET_NOTIFICATION, status, null);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
            changed(c, value);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            changed(c, c.getValue());
        }
    };

    Connection(EasyBLE ble, Device device, ConnectionConfiguration config) {
        this.ble = ble;
        this.device = device;
        this.config = config;
        connect();
    }

    public Device getDevice() {
        return device;
    }

    /** Whether this connection last switched notifications/indications of the characteristic on. */
    public boolean isNotificationOrIndicationEnabled(UUID service, UUID characteristic) {
        return notifying.contains(service + "/" + characteristic);
    }

    ConnectionState getState() {
        return state;
    }

    void enqueue(Request request) {
        handler.post(() -> {
            if (released) return;
            int i = 0;
            while (i < queue.size() && queue.get(i).priority >= request.priority) i++;
            queue.add(i, request);
            next();
        });
    }

    void release() {
        releaseNoEvent();
        setState(ConnectionState.RELEASED);
    }

    void releaseNoEvent() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        closeGatt();
    }

    private void connect() {
        setState(ConnectionState.CONNECTING);
        handler.postDelayed(connectTimeout, config.getConnectTimeoutMillis());
        BluetoothDevice d = device.getOriginDevice();
        gatt = Build.VERSION.SDK_INT >= 23
                ? d.connectGatt(ble.context, false, callback, BluetoothDevice.TRANSPORT_LE)
                : d.connectGatt(ble.context, false, callback);
    }

    private void onState(int newState) {
        if (released || gatt == null) return;
        if (newState == BluetoothProfile.STATE_CONNECTED && state == ConnectionState.CONNECTING) {
            setState(ConnectionState.CONNECTED);
            if (gatt.discoverServices()) {
                setState(ConnectionState.SERVICE_DISCOVERING);
            } else {
                gatt.disconnect();
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            boolean failed = state != ConnectionState.SERVICE_DISCOVERED;
            handler.removeCallbacksAndMessages(null);
            setState(ConnectionState.DISCONNECTED);
            closeGatt();
            if (failed) {
                fail(CONNECT_FAIL_TYPE_CONNECTION_FAILED);
            } else if (config.isAutoReconnect()) {
                connect();
            }
        }
    }

    private void closeGatt() {
        queue.clear();
        current = null;
        notifying.clear();
        if (gatt != null) {
            if (state != ConnectionState.DISCONNECTED) gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    private void setState(ConnectionState s) {
        state = s;
        ble.post(o -> {
            device.connectionState = s;
            o.onConnectionStateChanged(device);
        });
    }

    private void fail(int type) {
        ble.post(o -> o.onConnectFailed(device, type));
    }

    private void next() {
        if (current != null || queue.isEmpty() || state != ConnectionState.SERVICE_DISCOVERED) return;
        current = queue.poll();
        handler.postDelayed(requestTimeout, config.getRequestTimeoutMillis());
        // A request whose service, characteristic or descriptor is missing, or that the platform
        // refuses to start, is skipped here without telling the observers, where EasyBLE reports
        // it through onRequestFailed.
        if (!start(current)) {
            handler.removeCallbacks(requestTimeout);
            current = null;
            handler.post(this::next);
        }
    }

    private boolean start(Request r) {
        BluetoothGattService s = gatt.getService(r.service);
        BluetoothGattCharacteristic c = s == null ? null : s.getCharacteristic(r.characteristic);
        if (c == null) return false;
        boolean newApi = Build.VERSION.SDK_INT >= 33;
        switch (r.type) {
            case READ_CHARACTERISTIC:
                return gatt.readCharacteristic(c);
            case WRITE_CHARACTERISTIC:
                int type = r.writeOptions.writeType;
                if (newApi) return gatt.writeCharacteristic(c, r.value, type) == BluetoothStatusCodes.SUCCESS;
                c.setWriteType(type);
                c.setValue(r.value);
                return gatt.writeCharacteristic(c);
            default:
                BluetoothGattDescriptor d = c.getDescriptor(CCCD);
                if (d == null || !gatt.setCharacteristicNotification(c, r.enable)) return false;
                byte[] v = !r.enable ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                        : (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                        ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        : BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
                if (newApi) return gatt.writeDescriptor(d, v) == BluetoothStatusCodes.SUCCESS;
                d.setValue(v);
                return gatt.writeDescriptor(d);
        }
    }

    // Called on a binder thread: copy the value now, finish the request on the main thread.
    private void done(RequestType type, int status, byte[] value) {
        byte[] v = value == null ? new byte[0] : value.clone();
        handler.post(() -> {
            Request r = current;
            if (released || r == null || r.type != type) return;
            handler.removeCallbacks(requestTimeout);
            current = null;
            long delay = 0;
            // A status other than success only frees the queue in this stub, and no observer hears
            // of the failed request, whereas EasyBLE passes it to onRequestFailed.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (type == RequestType.READ_CHARACTERISTIC) {
                    ble.post(o -> o.onCharacteristicRead(r, v));
                } else if (type == RequestType.WRITE_CHARACTERISTIC) {
                    delay = r.writeOptions.requestWriteDelayMillis;
                    ble.post(o -> o.onCharacteristicWrite(r, r.value));
                } else {
                    String key = r.service + "/" + r.characteristic;
                    if (r.enable) notifying.add(key); else notifying.remove(key);
                    ble.post(o -> o.onNotificationChanged(r, r.enable));
                }
            }
            handler.postDelayed(this::next, delay);
        });
    }

    private void changed(BluetoothGattCharacteristic c, byte[] value) {
        byte[] v = value == null ? new byte[0] : value.clone();
        UUID service = c.getService() == null ? null : c.getService().getUuid();
        handler.post(() -> {
            if (!released) ble.post(o -> o.onCharacteristicChanged(device, service, c.getUuid(), v));
        });
    }
}
