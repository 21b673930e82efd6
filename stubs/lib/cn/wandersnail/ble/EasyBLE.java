// Stand-in for EasyBLE (cn.wandersnail.ble), not served by Maven Central: scanning through
// BluetoothLeScanner and GATT connections by MAC address, with events posted on the main thread.
package cn.wandersnail.ble;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import cn.wandersnail.ble.callback.ScanListener;
import cn.wandersnail.commons.poster.ThreadMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EasyBLE {
    private static EasyBLE instance;

    private final ScanConfiguration scanConfiguration;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<EventObserver> observers = new CopyOnWriteArrayList<>();
    private final List<ScanListener> scanListeners = new CopyOnWriteArrayList<>();
    private final Map<String, Connection> connections = new HashMap<>();
    private final Map<String, Device> found = new HashMap<>();
    private final Runnable scanTimeUp = () -> stopScan(false);
    Context context;
    private BluetoothManager manager;
    private BluetoothLeScanner scanner;
    private boolean scanning;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            main.post(() -> onFound(result));
        }

        @Override
        public void onScanFailed(int errorCode) {
            main.post(() -> {
                stopScan(true);
                scanError(ScanListener.ERROR_SCAN_FAILED, "Scan failed: " + errorCode);
            });
        }
    };

    interface Event<T> {
        void on(T target);
    }

    private EasyBLE(ScanConfiguration scanConfiguration) {
        this.scanConfiguration = scanConfiguration;
    }

    public static Builder getBuilder() {
        return new Builder();
    }

    public static synchronized EasyBLE getInstance() {
        if (instance == null) instance = new EasyBLE(new ScanConfiguration());
        return instance;
    }

    /** Once per Application: a new one (a new process, or a new Robolectric test) starts with no observers or connections. */
    public void initialize(Application application) {
        if (context != application) {
            main.removeCallbacksAndMessages(null);
            observers.clear();
            scanListeners.clear();
            connections.clear();
            scanning = false;
        }
        // No adapter-state receiver is registered, so observers never hear of Bluetooth turning on
        // or off, unlike EasyBLE.
        context = application;
        manager = (BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE);
    }

    public boolean isBluetoothOn() {
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void registerObserver(EventObserver observer) {
        if (!observers.contains(observer)) observers.add(observer);
    }

    public void unregisterObserver(EventObserver observer) {
        observers.remove(observer);
    }

    public void addScanListener(ScanListener listener) {
        if (!scanListeners.contains(listener)) scanListeners.add(listener);
    }

    public void removeScanListener(ScanListener listener) {
        scanListeners.remove(listener);
    }

    /** Scans for the configured period, then stops and calls onScanStop. */
    public void startScan() {
        if (scanning) return;
        if (context == null || !isBluetoothOn() || manager.getAdapter().getBluetoothLeScanner() == null) {
            scanError(ScanListener.ERROR_SCAN_FAILED, "Bluetooth is off");
            return;
        }
        if (Build.VERSION.SDK_INT >= 23
                && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            scanError(ScanListener.ERROR_LACK_LOCATION_PERMISSION, "No location permission");
            return;
        }
        if (Build.VERSION.SDK_INT >= 23 && !isLocationOn()) {
            scanError(ScanListener.ERROR_LOCATION_SERVICE_CLOSED, "Location service is off");
            return;
        }
        scanner = manager.getAdapter().getBluetoothLeScanner();
        scanning = true;
        found.clear();
        toScanListeners(ScanListener::onScanStart);
        ScanSettings settings = scanConfiguration.scanSettings;
        try {
            scanner.startScan(null, settings != null ? settings : new ScanSettings.Builder().build(), scanCallback);
        } catch (RuntimeException e) {
            stopScan(true);
            scanError(ScanListener.ERROR_SCAN_FAILED, String.valueOf(e.getMessage()));
            return;
        }
        main.postDelayed(scanTimeUp, scanConfiguration.scanPeriodMillis);
    }

    public void stopScanQuietly() {
        stopScan(true);
    }

    /** Connects to the device with this MAC address, releasing (quietly) a connection it had; null if impossible. */
    public synchronized Connection connect(String address, ConnectionConfiguration configuration) {
        if (!isBluetoothOn() || !BluetoothAdapter.checkBluetoothAddress(address)) return null;
        Connection connection = connections.remove(address);
        if (connection != null) connection.releaseNoEvent();
        Device device = new Device(manager.getAdapter().getRemoteDevice(address), null, 0);
        connection = new Connection(this, device,
                configuration == null ? new ConnectionConfiguration() : configuration);
        connections.put(address, connection);
        return connection;
    }

    public synchronized void releaseConnection(String address) {
        Connection connection = connections.remove(address);
        if (connection != null) connection.release();
    }

    public synchronized void releaseAllConnections() {
        for (Connection connection : connections.values()) connection.release();
        connections.clear();
    }

    void post(Event<EventObserver> event) {
        main.post(() -> {
            for (EventObserver observer : observers) event.on(observer);
        });
    }

    private void toScanListeners(Event<ScanListener> event) {
        main.post(() -> {
            for (ScanListener listener : scanListeners) event.on(listener);
        });
    }

    private void scanError(int code, String message) {
        toScanListeners(l -> l.onScanError(code, message));
    }

    private boolean isLocationOn() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return false;
        if (Build.VERSION.SDK_INT >= 28) return lm.isLocationEnabled();
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private void stopScan(boolean quietly) {
        if (!scanning) return;
        scanning = false;
        main.removeCallbacks(scanTimeUp);
        try {
            scanner.stopScan(scanCallback);
        } catch (RuntimeException ignored) {
            // the adapter was turned off meanwhile
        }
        if (!quietly) toScanListeners(ScanListener::onScanStop);
    }

    private void onFound(ScanResult result) {
        BluetoothDevice d = result.getDevice();
        if (!scanning || (scanConfiguration.onlyAcceptBleDevice && d.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC)) {
            return;
        }
        Device device = found.get(d.getAddress());
        if (device != null) {
            device.rssi = result.getRssi();
            return;
        }
        String name = result.getScanRecord() == null ? null : result.getScanRecord().getDeviceName();
        Device fresh = new Device(d, name, result.getRssi());
        found.put(d.getAddress(), fresh);
        // isConnectedBySys is always false in this stub, unlike EasyBLE.
        toScanListeners(l -> l.onScanResult(fresh, false));
    }

    public static class Builder {
        private ScanConfiguration scanConfiguration = new ScanConfiguration();

        public Builder setScanConfiguration(ScanConfiguration configuration) {
            scanConfiguration = configuration;
            return this;
        }

        /** Only ScannerType.LE exists. */
        public Builder setScannerType(ScannerType type) {
            return this;
        }

        /** Every EventObserver method is called, annotated or not. */
        public Builder setObserveAnnotationRequired(boolean required) {
            return this;
        }

        /** Events always arrive on the main thread, ThreadMode's only value. */
        public Builder setMethodDefaultThreadMode(ThreadMode mode) {
            return this;
        }

        public EasyBLE build() {
            synchronized (EasyBLE.class) {
                if (instance == null) instance = new EasyBLE(scanConfiguration);
                return instance;
            }
        }
    }
}
