package com.dalterex.app.core.modules.album.handler.parser;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks and builds the track lines the parsers write:
 * "yyyy/MM/dd HH:mm:ss N:lat E:lng ..." (the year may have two digits).
 */
public class ParserUtils {
    private static final Pattern LINE = Pattern.compile(
            "^\\d{2,4}/\\d{1,2}/\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2} \\S:(-?[\\d.]+) \\S:(-?[\\d.]+).*");

    /**
     * True for a line in the track format whose position is not 0,0.
     */
    public static boolean isGpsLineValid(String line) {
        if (line == null) {
            return false;
        }
        Matcher m = LINE.matcher(line.trim());
        if (!m.matches()) {
            return false;
        }
        try {
            return Double.parseDouble(m.group(1)) != 0 || Double.parseDouble(m.group(2)) != 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Turns the first $GPRMC/$GNRMC sentence in the text into a track line, or null when there is
     * none or it carries no valid fix.
     */
    public static String parseVideoGPRMC(String data) {
        if (data == null) {
            return null;
        }
        int start = data.indexOf("RMC,");
        if (start < 0) {
            return null;
        }
        String[] f = data.substring(start).split(",", -1);
        // RMC,time,status,lat,N,lng,E,speed(kn),course,date
        if (f.length < 10 || !"A".equals(f[2]) || f[1].length() < 6 || f[9].length() < 6) {
            return null;
        }
        try {
            double lat = toDegrees(f[3], 2);
            double lng = toDegrees(f[5], 3);
            double speed = f[7].isEmpty() ? 0 : Double.parseDouble(f[7]) * 1.852;
            double course = f[8].isEmpty() ? 0 : Double.parseDouble(f[8]);
            return String.format(Locale.ENGLISH, "20%s/%s/%s %s:%s:%s %s:%f %s:%f %.2f km/h - - - A:%.1f H:0.0 -",
                    f[9].substring(4, 6), f[9].substring(2, 4), f[9].substring(0, 2),
                    f[1].substring(0, 2), f[1].substring(2, 4), f[1].substring(4, 6),
                    f[4], lat, f[6], lng, speed, course);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** "ddmm.mmmm" (degDigits 2) or "dddmm.mmmm" (3) to decimal degrees. */
    private static double toDegrees(String value, int degDigits) {
        double deg = Double.parseDouble(value.substring(0, degDigits));
        return deg + Double.parseDouble(value.substring(degDigits)) / 60.0;
    }
}
