// Stand-in for GeneralPlus' camera command library: keeps the picture-in-picture setting the app
// sends; there is no GeneralPlus camera behind it.
package generalplus.com.GPCamLib;

public class CamWrapper {
    private static final CamWrapper INSTANCE = new CamWrapper();
    public int pipMode;

    public static CamWrapper getComWrapperInstance() {
        return INSTANCE;
    }

    public void GPCamSendGetSetPIP(int mode) {
        pipMode = mode;
    }
}
