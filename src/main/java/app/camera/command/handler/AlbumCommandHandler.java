/*
 * Translates album (playback) commands between the camera protocol and app state.
 * buildRequestParam turns a request's data into the query text for the chosen api. onResponse
 * takes successful map responses and hands their key-value pairs to an AlbumParamWriter, which
 * records file info and folder lists on the Device or clears its files. Responses that are not map
 * responses, carry a nonzero code or have no values are ignored.
 */
package app.camera.command.handler;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;

import app.camera.command.writer.AlbumParamWriter;
import common.net.message.MapResponse;
import common.net.message.Request;
import common.net.message.Response;

import java.util.Map;

import org.json.JSONObject;

public class AlbumCommandHandler extends CommandHandler {
    public AlbumParamWriter albumWriter = new AlbumParamWriter();
    @Override
    public void onResponse(AbsApi api, Response response) {
        if (response instanceof MapResponse) {
            if (response.code != 0) {
                return;
            }
            Map<String, String> maps = ((MapResponse) response).values;
            if (maps == null) {
                return;
            }
            Device camera = (Device) response.device;
            switch (api) {
                case Album_Playback_FileInfoQuery:
                    albumWriter.writeFileInfo(camera, maps);
                    break;
                case Album_Playback_FileFolderListQuery:
                    albumWriter.writeFolderList(camera, maps);
                    break;
                case Album_Playback_FileDeleteAll:
                    albumWriter.clearFiles(camera);
                    break;
            }
        }
    }


    @Override
    public String buildRequestParam(AbsApi api, Request request) {
        switch (api) {
            case Album_Playback_FileTotalCount:
            case Album_Playback_FileInfoQuery:
                return (String) request.data;
            case Album_Event_DeleteFile:
                // 此接口删除单个文件，
                // 此处data中是一个文件的全格式路径
                return ((RemoteFile) request.data).remoteUrl;
            case Album_Playback_FileList:
                // 拼接查询参数
                JSONObject json = (JSONObject) request.data;
                // Missing keys fall back to defaults, so data holding only {"folder":"A"} gives
                // "&-dir=A&-start=0&-end=10000"; the values are inserted as-is, without encoding.
                return String.format("&-dir=%s&-start=%s&-end=%s",
                        json.optString("folder", ""),
                        json.optString("start", "0"),
                        json.optString("end", "10000")); //默认查最多10000条
        }
        // Any api not listed, including the delete-all command, sends an empty parameter.
        return "";
    }
}
