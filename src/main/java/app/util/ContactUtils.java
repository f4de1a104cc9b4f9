package app.util;

import com.dalterex.app.core.modules.base.service.ConfigMgr;

public class ContactUtils {

    /**
     * Phone contact is offered for the zh_CN locale, whose mobile numbers the app knows
     * (StringUtils.PATTERN_PHONE_NUMBER_BEGIN).
     */
    public static boolean isPhoneContactEnabled() {
        return ConfigMgr.appInfo.curLocale.toString().startsWith("zh_CN");
    }
}
