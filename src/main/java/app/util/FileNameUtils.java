package app.util;

import com.dalterex.app.core.modules.base.service.StorageMgr;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileNameUtils {

    /**
     * A new image path in the user image directory: IMG_yyyyMMdd_HHmmss + suffix + ".jpg".
     */
    public static String newImagePath(String suffix) {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return StorageMgr.USER_IMG_PATH + "IMG_" + time + suffix + ".jpg";
    }
}
