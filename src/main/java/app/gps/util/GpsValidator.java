package app.gps.util;

import app.gps.model.GpsData;

public class GpsValidator {
    /** A fix with a position on the globe; 0,0 is what receivers report before they know one. */
    public static boolean isUsable(GpsData data) {
        return data != null && data.isValid() && data.status == 1
                && Math.abs(data.latitude) <= 90 && Math.abs(data.longitude) <= 180
                && !(data.latitude == 0 && data.longitude == 0);
    }
}
