/*
 * Holds the GATT service and characteristic UUID strings used to talk to the toothbrush. Custom
 * fff-prefixed UUIDs cover data, writes and logs, and standard services cover version, hardware
 * and battery.
 */
package com.fenrarex.xrush.toothbrush

/**
 * Each value is a 16-bit UUID expanded on the Bluetooth base UUID. The version and hardware
 * constants share one service UUID, so both are read from the same service.
 */
object XrushBle {
    // 牙刷主要数据传输的Service
     const val DATA_SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb"
    // 写入数据的Characteristic
     const val WRITE_CHARACTERISTIC_UUID = "0000fff3-0000-1000-8000-00805f9b34fb"
    // 读取数据的Characteristic
     const val DATA_CHARACTERISTIC_UUID = "0000fff4-0000-1000-8000-00805f9b34fb"
    // 读取版本信息的Service
     const val VERSION_READ_SERVICE_UUID = "0000180a-0000-1000-8000-00805f9b34fb"
    // 读取版本信息的Characteristic
     const val VERSION_READ_CHARACTERISTIC_UUID = "00002a28-0000-1000-8000-00805f9b34fb"
    // 读取电量的Service
     const val POWER_SERVICE_UUID = "0000180f-0000-1000-8000-00805f9b34fb"
    // 读取电量的Characteristic
     const val POWER_CHARACTERISTIC_UUID = "00002a19-0000-1000-8000-00805f9b34fb"
    // 读取硬件信息的Service
     const val HARDWARE_READ_SERVICE_UUID = "0000180a-0000-1000-8000-00805f9b34fb"
    // 读取硬件信息的Characteristic
     const val HARDWARE_READ_CHARACTERISTIC_UUID = "00002a27-0000-1000-8000-00805f9b34fb"
    // 日志数据的Characteristic
     const val BLE_LOG = "0000fff5-0000-1000-8000-00805f9b34fb"
}
