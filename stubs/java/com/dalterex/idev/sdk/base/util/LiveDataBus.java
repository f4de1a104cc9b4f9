// Stand-in for the refrigerator module's LiveDataBus (a Kotlin object, hence INSTANCE): one
// MutableLiveData per key, e.g. "ble_device_connect_state", "device_name_for_user".
package com.dalterex.idev.sdk.base.util;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

public final class LiveDataBus {
    public static final LiveDataBus INSTANCE = new LiveDataBus();
    private final Map<String, MutableLiveData<Object>> bus = new HashMap<>();

    private LiveDataBus() {
    }

    public synchronized MutableLiveData<Object> with(String key) {
        MutableLiveData<Object> data = bus.get(key);
        if (data == null) {
            data = new MutableLiveData<>();
            bus.put(key, data);
        }
        return data;
    }
}
