package ext.sdk.app.core.camera.protocol.link.api6;

import ext.sdk.app.core.camera.protocol.link.SocketShakeHandler;

/**
 * API type 6: the camera's keep-alive socket, watched for loss (SocketShakeHandler).
 */
public class Api6ShakeHandler extends SocketShakeHandler {
}
