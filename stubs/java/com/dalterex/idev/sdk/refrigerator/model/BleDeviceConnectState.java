// Stand-in for the refrigerator module's BLE connection state, posted on LiveDataBus under
// "ble_device_connect_state".
package com.dalterex.idev.sdk.refrigerator.model;

import com.clj.fastble.data.BleDevice;

public class BleDeviceConnectState {
    public BleDevice bleDevice;
    public boolean isConnected;

    public BleDeviceConnectState(BleDevice bleDevice, boolean isConnected) {
        this.bleDevice = bleDevice;
        this.isConnected = isConnected;
    }

    @Override
    public String toString() {
        return "BleDeviceConnectState{" + bleDevice + ", isConnected=" + isConnected + "}";
    }
}
