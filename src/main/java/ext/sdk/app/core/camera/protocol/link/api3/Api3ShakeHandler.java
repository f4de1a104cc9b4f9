package ext.sdk.app.core.camera.protocol.link.api3;

import ext.sdk.app.core.camera.protocol.link.SocketShakeHandler;

/**
 * API type 3: the camera's keep-alive socket, watched for loss (SocketShakeHandler).
 */
public class Api3ShakeHandler extends SocketShakeHandler {
}
