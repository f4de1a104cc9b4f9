// Stand-in for FastBle's BleDevice: a BLE device found by the refrigerator module; c() is its MAC,
// d() its name (names kept as the app calls them).
package com.clj.fastble.data;

public class BleDevice {
    private final String mac;
    private final String name;

    public BleDevice(String mac, String name) {
        this.mac = mac;
        this.name = name;
    }

    public String c() {
        return mac;
    }

    public String d() {
        return name;
    }

    @Override
    public String toString() {
        return name + "(" + mac + ")";
    }
}
