/*
 * Turns broadcasts with action W18RTNMSG into calls on a MessageListener. register builds the
 * BroadcastReceiver only while the field is null and registers it for that action. Each delivery
 * reads the rtnMsg string extra and forwards it when a listener is set. The listener field is read
 * at delivery time, so it can be assigned before or after register. unregister detaches the
 * receiver and nulls the field, so the next register builds a new one.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.util.StringUtils;

public class RtnMsgReceiver {

    public BroadcastReceiver receiver;
    public MessageListener listener;

    public void register(Context context) {
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String rtnMsg = intent.getStringExtra("rtnMsg");
                    // StringUtils.isEmpty also rejects whitespace-only text and the literal
                    // "null", so neither is ever forwarded.
                    if (listener != null && !StringUtils.isEmpty(rtnMsg)) {
                        listener.onMsg(rtnMsg);
                    }
                }
            };
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("W18RTNMSG");
        // sent by the weapons18 tool's process: Android 13+ needs the receiver marked exported
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }

    }

    public void unregister(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
