// Stand-in for the weapons18 DV tool library: initTool keeps the application context; the real
// tool would later broadcast "W18RTNMSG" replies, which this stand-in never does.
package com.weapons18.api;

import android.content.Context;

public class W18DVToolApi {
    public static Context context;

    public static void initTool(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }
}
