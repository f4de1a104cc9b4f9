/*
 * Handles album traffic with the device. A FILE_DEL event pushed by the device is turned into an
 * AlbumEBusMsg carrying the file name and posted on EventBus. buildRequest appends the query
 * string for the file-list and delete commands and stores the full URL on the request.
 */
package app.camera.remote.handler;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.vii.ViiMailMsg;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;

import app.camera.remote.helper.AlbumHelper;
import app.device.util.FileQueryParams;
import app.download.protocol.DataResponse;
import common.net.message.Request;
import common.net.message.Response;
import app.util.StringUtils;

import org.json.JSONObject;
import org.greenrobot.eventbus.EventBus;

public class AlbumApiHandler extends BaseApiHandler{

    public AlbumHelper albumHelper = new AlbumHelper();

    public AlbumApiHandler() {
        super();
    }

    @Override
    public void handleEvent(final Device device, Object event, final Object data) {
         // data must be a JSONObject or null; events without an "info" object are ignored.
         final JSONObject o = (null==data?null:(JSONObject)data);
         if(null==o){
             return;
         }
        final JSONObject info =o.optJSONObject("info");
        if(null==info){
            return;
        }

        // The event is cast to ViiMailMsg. Only FILE_DEL is acted on, and an empty name is
        // skipped.
        ViiMailMsg messageType = (ViiMailMsg) event;
        switch (messageType) {
            case FILE_DEL :
                String fileName = info.optString("name");
                if(!StringUtils.isEmpty(fileName)){
                    EventBus.getDefault().post(new AlbumEBusMsg(198915, fileName));
                }
                break;
        }
    }

    @Override
    public void onResponse(AbsApi apiType, Response response) {
        if(response.code == 0 && response instanceof DataResponse){
            Object data = ((DataResponse)response).data;
            if(null != data && !(data instanceof String)){
                Device device = (Device)response.device;

                switch (apiType){

                }
            }
        }
    }

    @Override
    public String buildRequest(AbsApi apiType, Request request) {
        Device device = (Device) request.device;
        String url = getBaseUrl(apiType, device);

        switch (apiType){
            case Album_Event_FileList : {
                if(null != request.payload) {
                    FileQueryParams params = (FileQueryParams) request.payload;
                    // end is inclusive, start + count - 1, so start 20 with count 10 gives
                    // "&start=20&end=29". With no payload the bare URL is sent.
                    url += String.format("?folder=%s&start=%s&end=%s", params.folder, params.start, params.start + params.count -1);
                }
            }break;

            case Album_Event_DeleteFile :
                // The RemoteFile payload is turned into the delete query by AlbumHelper.
                url += albumHelper.buildDeleteFileQuery((RemoteFile)request.payload);
                break;
        }

        // The full URL goes on request.url; the returned string is always empty.
        request.url = url;
        return "";
    }


}
