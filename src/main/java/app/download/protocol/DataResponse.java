package app.download.protocol;

import common.net.message.Response;

/**
 * Reply of the URL API: data holds the parsed body (a JSONObject, or the raw text).
 */
public class DataResponse extends Response {
}
