package common.net.message;

import java.util.Map;

/**
 * A Response whose reply was a set of key/value pairs.
 */
public class MapResponse extends Response {

    public Map<String, String> values;
}
