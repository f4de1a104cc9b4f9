package ext.sdk.app.core.camera.protocol.link.api8;

import ext.sdk.app.core.camera.protocol.link.LinkSocket;

/**
 * Link of API type 8 cameras: a connection that is kept open (reopened when it is lost).
 */
public class Api8Client {

    public static final Api8Client instance = new Api8Client();

    public static Api8Client getInstance() {
        return instance;
    }

    public final LinkSocket connection = new LinkSocket();

    public boolean connect() {
        return connection.connect();
    }
}
