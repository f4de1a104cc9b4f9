/*
 * Registers the test on the default EventBus and drives a device's RecordInfo through repeated
 * starts and stops. It checks that only changes of state post a message and that a start with
 * elapsed seconds sets the shown time.
 */
package com.dalterex.app.core.modules.camera.model;

import static org.junit.Assert.assertEquals;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordInfoTest {
    private final List<Object> received = new ArrayList<>();

    @Subscribe
    public void onEvent(CameraEBusMsg<?> msg) {
        // Only messages with this id are kept, and their param is collected as posted.
        if (msg.msgId == 264449) {
            received.add(msg.param);
        }
    }

    @Test
    public void startAndStopPostTheRecordEventOnTheDefaultBus() {
        EventBus.getDefault().register(this);
        try {
            RecordInfo rec = new Device().recordInfo;
            rec.started();
            rec.started();
            rec.stoped();
            rec.stoped();
            // the camera reports seconds already recorded
            rec.started(90);
            assertEquals("01:30", rec.getShowTime());
            // Two starts and two stops post one true and one false, so repeats are ignored;
            // started(90) posts the third, and 90 s shows as "01:30".
            assertEquals(List.of(true, false, true), received);
        } finally {
            // Unregistering in finally keeps a failed assert from leaving this object subscribed
            // on the shared default bus.
            EventBus.getDefault().unregister(this);
        }
    }
}
