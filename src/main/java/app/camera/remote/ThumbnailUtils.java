/*
 * Fetches camera thumbnails over HTTP and converts JSON arrays to strings. Each download goes into
 * a temporary file next to the thumbnail's local path. That file is renamed into place only if it
 * is larger than 1000 bytes; otherwise it is deleted. downloadThumbnail first tries the device's
 * getthumbnail endpoint and falls back to fetching remoteUrl directly through
 * downloadThumbnailWith.
 */
package app.camera.remote;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;

import app.core.util.Logger;
import app.download.http.HttpDownloader;
import app.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ThumbnailUtils {

    public final static int FORMAT_DURATION_MAX = 70;

    /**
     * Builds the URL from the device's ipAddrStr and remoteUrl, adding a leading slash if missing,
     * so "a/b.jpg" and "/a/b.jpg" give the same path. Returns true only after a download larger
     * than 1000 bytes is renamed into place. An IOException is logged and gives false.
     */
    public static boolean downloadThumbnailWith(HttpDownloader downloader, Device device,
                                                RemoteFile remoteFile){
        String reqPath = remoteFile.remoteUrl.startsWith("/")?
                remoteFile.remoteUrl:"/"+remoteFile.remoteUrl;
        String url = "http://" + device.ipAddrStr + reqPath;
        try {
            String localPath = remoteFile.getThumbnailLocalPath();
            String tmpLocalPath = localPath + "_tmp.jpg";
            File tmp = new File(tmpLocalPath);

            downloader.download(url, tmp, null, false);
            // A result of 1000 bytes or less counts as a failure, and its temp file is removed so
            // it is not renamed over the thumbnail path.
            if (tmp.exists() && tmp.length() > 1000L) {
                FileUtils.rename(tmpLocalPath, remoteFile.getThumbnailLocalPath());
                return true;
            } else {
                if(tmp.exists()){
                    tmp.delete();
                }
            }
        } catch (IOException e) {
            Logger.warn("DalterexUtils", e.getMessage());
        }
        return false;
    }

    /**
     * A mediaType of 1 on an "XM" soc skips the endpoint and goes straight to the direct download.
     * All other files use the getthumbnail endpoint first.
     */
    public static boolean downloadThumbnail(Device device, RemoteFile remoteFile) {
        HttpDownloader httpDownloader = new HttpDownloader();

        if (remoteFile.mediaType == 1 &&
                "XM".equals(device.soc)){
            return downloadThumbnailWith(httpDownloader, device, remoteFile);
        }
        try {

            // remoteUrl is appended to the file query parameter exactly as stored, without
            // encoding.
            String url = "http://" + device.ipAddrStr + "/app/getthumbnail?file=" + remoteFile.remoteUrl;

            String localPath = remoteFile.getThumbnailLocalPath();
            String tmpLocalPath = localPath + "_tmp.jpg";
            File tmp = new File(tmpLocalPath);

            httpDownloader.download(url, tmp, null, false);
            if (tmp.exists() && tmp.length() > 1000L) {
                FileUtils.rename(tmpLocalPath, remoteFile.getThumbnailLocalPath());
                return true;
            } else {
                if (tmp.exists()) {
                    tmp.delete();
                }
            }
        } catch (IOException e) {
            Logger.debug("DalterexUtils", e.getMessage());
            // Only mediaType 1 retries with the direct download, reusing the same downloader. This
            // retry happens on an IOException only; a result that is too small returns false
            // without trying again.
            if (remoteFile.mediaType == 1) {
                return downloadThumbnailWith(httpDownloader, device, remoteFile);
            }
        }
        return false;
    }

    /**
     * True for exactly three soc values; any other value, including null, gives false.
     */
    public static boolean supportsRemoteThumbnail(Device device){
        return "eeasytech".equals(device.soc)
                ||  "lombotech".equals(device.soc)
                ||  "iCatch".equals(device.soc);
    }
    
    /*
     * 将JSONArray中的元素插入list中
     * asInt为true时按int取值，否则按String取值
     */
    public static List<String> jsonArrayToList(JSONArray jsonArray,boolean asInt){
        
        // A null or empty array returns null, not an empty list, so callers must check for null.
        if(null == jsonArray || jsonArray.length() <= 0 ){
            return null;
        }
        List<String> list = new ArrayList<String>();
        for(int i = 0; i < jsonArray.length(); i++){
            if(asInt){
                // optInt gives 0 for elements that cannot be read as a number, so ["5","x"]
                // becomes ["5","0"].
                list.add(String.valueOf(jsonArray.optInt(i)));
            }else{
                list.add(String.valueOf(jsonArray.optString(i)));
            }
        }
        return list;
    }
    /*
     * 将JSONArray中的元素插入String[]中
     */
    public static String[] jsonArrayToIntStrings(JSONArray jsonArray){
        
        if(null == jsonArray || jsonArray.length() <= 0 ){
            return null;
        }
        // One slot per element, kept in array order; the same null-on-empty rule applies.
        final String []values = new String[jsonArray.length()];
        for(int i = 0; i < jsonArray.length(); i++){
            values[i] = String.valueOf(jsonArray.optInt(i));
        }
        return values;
    }
    
    /*
     * 将JSONArray中的元素插入String[]中
     */
    public static String[] jsonArrayToStrings(JSONArray jsonArray){
        
        if(null == jsonArray || jsonArray.length() <= 0 ){
            return null;
        }
        final String []values = new String[jsonArray.length()];
        for(int i = 0; i < jsonArray.length(); i++){
            values[i] = String.valueOf(jsonArray.optString(i));
        }
        return values;
    }

}
