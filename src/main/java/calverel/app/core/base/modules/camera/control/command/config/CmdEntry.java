package calverel.app.core.base.modules.camera.control.command.config;

/**
 * One device command: its text, and for settings the property it is read back from with the raw
 * values the device takes and the texts shown for them (index by index).
 */
public class CmdEntry {
    /** command text (a JieLi entry holds its topic here too) */
    public String value;
    public String topic;
    public String queryProperty;
    public String[] rawValues;
    public String[] texts;

    public CmdEntry(String cmd) {
        this.value = cmd;
        this.topic = cmd;
    }

    public CmdEntry(String cmdPrefix, String queryProperty) {
        this(cmdPrefix);
        this.queryProperty = queryProperty;
    }

    public CmdEntry(String cmdPrefix, String queryProperty, String[] rawValues) {
        this(cmdPrefix, queryProperty, rawValues, rawValues);
    }

    public CmdEntry(String cmdPrefix, String queryProperty, String[] rawValues, String[] texts) {
        this(cmdPrefix, queryProperty);
        this.rawValues = rawValues;
        this.texts = texts;
    }
}
