package app.download;

/**
 * Consumer of the bytes read from a camera socket. buf is reused by the reader, so only the first
 * len bytes are new.
 */
public interface StreamParser {
    void parse(byte[] buf, int len);
}
