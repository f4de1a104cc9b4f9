package app.camera.remote.helper;

import com.dalterex.app.core.modules.album.model.RemoteFile;

public class AlbumHelper {

    /** Query appended to the delete URL: the file as the camera names it (same form as the thumbnail query). */
    public String buildDeleteFileQuery(RemoteFile remoteFile) {
        return "?file=" + remoteFile.remoteUrl;
    }
}
