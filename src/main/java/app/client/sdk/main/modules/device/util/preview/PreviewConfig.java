package app.client.sdk.main.modules.device.util.preview;

import lib.shared.app.core.device.support.soc.radar.RadarStatus;

/**
 * Preview settings of devType 7 cameras. previewMode (0 UDP, 1 TCP) is inherited from
 * RadarStatus, so PreviewConfig.previewMode and RadarStatus.previewMode are one variable.
 */
public class PreviewConfig extends RadarStatus {
}
