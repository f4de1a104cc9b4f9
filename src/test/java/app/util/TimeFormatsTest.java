/*
 * Checks the StringUtils and TimeUtils formatting used for durations, file sizes, URL query
 * parameters and message times. curLocale is static and is switched to Russian mid-test, which
 * changes the date pattern.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.core.modules.base.service.ConfigMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TimeFormatsTest {

    @Test
    public void durationsAndSizesAsTheAlbumAndPlayerShowThem() {
        // 65,000 ms is 1 minute 5 seconds.
        assertEquals("01:05", StringUtils.formatDuration(65_000));
        // hours are dropped, the sign ignored
        assertEquals("02:05", StringUtils.formatDuration(-3_725_000));
        // 1,536 bytes shows as 1KB. 1,610,612,736 bytes is 1.5 × 2^30, shown with one decimal
        // through String.format so the separator follows the default locale.
        assertEquals("1KB", StringUtils.formatFileSize(1536));
        assertEquals(String.format("%.1fGB", 1.5), StringUtils.formatFileSize(1_610_612_736L));
    }

    @Test
    public void queryParametersWithAndWithoutValues() {
        // A name without '=' and a name with an empty value both map to "".
        HashMap<String, String> query = StringUtils.parseQuery("http://cam/play?file=a.ts&muted&speed=");
        assertEquals("a.ts", query.get("file"));
        assertEquals("", query.get("muted"));
        assertEquals("", query.get("speed"));
        assertTrue(StringUtils.parseQuery("http://cam/play?").isEmpty());
    }

    @Test
    public void messageTimesByDayAndLocale() {
        long t = 86_400_000L + 3_723_000L; // 1970-01-02 01:02:03 GMT
        assertEquals("1970/01/02 01:02:03", TimeUtils.formatDateTime(t, false));
        assertEquals("01:02:03", TimeUtils.formatTimeOfDay(t, false));
        // With Russian, the pattern becomes day.month.year.
        ConfigMgr.appInfo.curLocale = new Locale("ru", "RU");
        assertEquals("02.01.1970 01:02:03", TimeUtils.formatDateTime(t, false));
        long now = System.currentTimeMillis();
        // Offset 0 means today and -1 yesterday; two days back does not match yesterday.
        assertTrue(TimeUtils.isSameDay(now, 0));
        assertTrue(TimeUtils.isSameDay(now - TimeUtils.DAY, -1));
        assertFalse(TimeUtils.isSameDay(now - 2 * TimeUtils.DAY, -1));
    }
}
