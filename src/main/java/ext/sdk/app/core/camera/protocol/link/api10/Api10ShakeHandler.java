package ext.sdk.app.core.camera.protocol.link.api10;

import ext.sdk.app.core.camera.protocol.link.SocketShakeHandler;

/**
 * API type 10: the camera's keep-alive socket, watched for loss (SocketShakeHandler).
 */
public class Api10ShakeHandler extends SocketShakeHandler {
}
