package sdk.core.common.net.transport.udp;

/**
 * UDP link of a device router. No device family of the app opens one: AbsDeviceRouter only
 * declares the field.
 */
public class UdpSocketHandler {
}
