package app.gps.model;

/**
 * One GPS record pushed by the camera, as an NMEA RMC sentence
 * ("$GPRMC,hhmmss,A,ddmm.mmmm,N,dddmm.mmmm,E,knots,course,ddmmyy,..."). status is 1 with a fix
 * ('A') and 0 without ('V'); without a fix the position of the previous record is kept.
 */
public class GpsData {
    public int status;
    public double latitude;
    public double longitude;
    private boolean valid;

    public GpsData(String info, GpsData previous) {
        if (info == null) {
            return;
        }
        String[] f = info.trim().split(",");
        if (f.length < 7 || !f[0].endsWith("RMC")) {
            return;
        }
        try {
            if ("A".equals(f[2])) {
                status = 1;
                latitude = toDegrees(f[3], "S".equals(f[4]));
                longitude = toDegrees(f[5], "W".equals(f[6]));
            } else if ("V".equals(f[2])) {
                status = 0;
                if (previous != null) {
                    latitude = previous.latitude;
                    longitude = previous.longitude;
                }
            } else {
                return;
            }
            valid = true;
        } catch (NumberFormatException e) {
            valid = false;
        }
    }

    // NMEA gives (d)ddmm.mmmm: degrees then minutes
    private static double toDegrees(String value, boolean negative) {
        double v = Double.parseDouble(value);
        int deg = (int) (v / 100);
        double result = deg + (v - deg * 100) / 60.0;
        return negative ? -result : result;
    }

    public boolean isValid() {
        return valid;
    }
}
