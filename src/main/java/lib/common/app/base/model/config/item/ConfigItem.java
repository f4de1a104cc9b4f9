package lib.common.app.base.model.config.item;

import java.io.Serializable;

/**
 * One row of a config list, handed over in a Bundle under "config_list".
 */
public class ConfigItem implements Serializable {
    public String name;
    public String text;
    /**
     * 1 = link: extra holds the URL.
     */
    public int type;
    public Object extra;

    public ConfigItem() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubtitle(String subtitle) {
        this.text = subtitle;
    }

    public void setUrl(String url) {
        this.extra = url;
    }

    public void setType(int type) {
        this.type = type;
    }
}
