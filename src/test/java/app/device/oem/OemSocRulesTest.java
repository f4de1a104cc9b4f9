/*
 * Checks OEM and SoC rules that depend on the static app mode and on Device fields. Among those
 * fields are sp, brand, model, devType, the capability string and reported parameters.
 * DalterexSDK.appMode is static and is switched inside a test without being restored, so later
 * checks see the last mode set. parseCapability writes into the device and into state that
 * PoliceBodyCameraCapabilities reads back, so call order matters in the last test.
 */
package app.device.oem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.device.util.SocUtils;
import app.kit.client.base.AppHolder;

@RunWith(RobolectricTestRunner.class)
public class OemSocRulesTest {

    /**
     * Only sp, brand and model are set; the model checks below read these three.
     */
    private static Device device(String sp, String brand, String model) {
        Device d = new Device();
        d.sp = sp;
        d.brand = brand;
        d.model = model;
        return d;
    }

    @Test
    public void appModeDecidesTabsPermissionsAndFeatures() {
        // the build's mode (redtiger) has tabs and no API features
        assertFalse(OemUtils.isSingleTabMode());
        assertFalse(OemUtils.isApiFeatureSupported(null));
        assertTrue(OemUtils.isAppModeIn(AppMode.gosafe, AppMode.redtiger));
        // Switching the mode flips tabs and the permission check, and disables auto scale.
        DalterexSDK.appMode = AppMode.Viidure_daping;
        assertTrue(OemUtils.isSingleTabMode());
        assertTrue(OemUtils.isPermissionCheckDisabled());
        assertFalse(SocUtils.isAutoScaleEnabled());
        DalterexSDK.appMode = AppMode.papago;
        assertTrue(OemUtils.isPipSupported());
        // From "PPG_S60_1234" the model prefix kept is "PPG_S60_".
        assertEquals("PPG_S60_", OemUtils.getSsidModelPrefix(withSsid("PPG_S60_1234")));
        DalterexSDK.appMode = AppMode.kycam2;
        assertEquals("cam-", OemUtils.getSsidPrefixes(withSsid("cam-01"))[0]);
    }

    private static Device withSsid(String ssid) {
        Device d = new Device();
        d.ssid = ssid;
        return d;
    }

    @Test
    public void deviceChecksFollowTypeModelAndCapability() {
        Device g10 = device("JGHT", "SARGO", "G10");
        // The same grouped check passes for one model and fails for the other. The second device
        // gains full live modes only through its capability string.
        assertTrue(OemUtils.isGroupedCameraModel(g10));
        assertTrue(OemUtils.hasBasicLiveModes(g10));
        Device g20 = device("JINGUANG", "SARGO", "G20");
        assertFalse(OemUtils.isGroupedCameraModel(g20));
        g20.capacity.devCapabilityStr = "0110";
        assertTrue(OemUtils.hasFullLiveModes(g20));

        // microphone: only once the camera reported it, never for body cameras
        Device cam = device("ARK", "X", "M1");
        assertFalse(OemUtils.isVoiceMicSupported(cam));
        cam.params.voiceMicrophone = 1;
        assertTrue(OemUtils.isVoiceMicSupported(cam));
        // Use type 3 turns the microphone off again, even with the reported value still 1.
        cam.setUseType(3);
        assertFalse(OemUtils.isVoiceMicSupported(cam));

        Device bsd = device("BSD", "X", "M2");
        bsd.devType = 7;
        // devType 7 disallows recording and selects decoder type 8; the plain device gets 10.
        assertFalse(OemUtils.allowsRecording(bsd));
        assertTrue(bsd.recordInfo.goPlusResumeRecord);
        assertEquals(8, SocUtils.getDecoderType(bsd));
        assertEquals(10, SocUtils.getDecoderType(cam));

        assertFalse(OemUtils.canLockVideo(cam));
        // Lock support follows the reported canLockVideo flag alone.
        cam.capacity.canLockVideo = 1;
        assertTrue(OemUtils.canLockVideo(cam));
        cam.capacity.snapshot = 2;
        // With snapshot set to 2, the answer depends on the boolean argument: false when it is
        // true, true when it is false.
        assertFalse(SocUtils.isSnapshotSupported(cam, true));
        assertTrue(SocUtils.isSnapshotSupported(cam, false));
    }

    @Test
    public void capabilityStringSetsAlbumAndBodyCameraFlag() {
        Device cam = new Device();
        // Surrounding spaces are tolerated; " 100 " sets gps to 1 and still marks the album
        // limited, while "101" lifts the limit.
        SocUtils.parseCapability(cam, " 100 ");
        assertEquals(1, cam.capacity.gps);
        assertTrue(SocUtils.isLimitedAlbum(cam));
        SocUtils.parseCapability(cam, "101");
        assertFalse(SocUtils.isLimitedAlbum(cam));
        // no camera to ask: limited
        assertTrue(SocUtils.isLimitedAlbum(null));
        // Before any body-camera string is parsed, the standalone capability set reports no
        // support.
        assertFalse(new PoliceBodyCameraCapabilities().supportsBodyCamera());

        // "2" in the second place marks a police body camera; its capability set reads the flag back
        SocUtils.parseCapability(cam, "0201x1");
        assertEquals(3, cam.getUseType());
        assertEquals(1, cam.capacity.canLockVideo);
        assertTrue(AppHolder.getInstance().capabilityManager.getCapability(cam).supportsBodyCamera());
        assertTrue(new PoliceBodyCameraCapabilities().supportsBodyCamera());
    }
}
