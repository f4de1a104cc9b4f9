/*
 * Opens a report page in WebActivity with the given files attached as file Uris. When
 * CameraService reports a stick device, a one-element JSON array with its model and uuid is
 * attached too.
 */
package app.launch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.WebActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportLauncher {

    public static void startReport(Context context, List<String> paths) {
        List<Uri> list = new ArrayList<>();
        // Each path becomes a file Uri in order. A null list throws before anything launches, and
        // an empty one gives an empty list.
        for (String path : paths) {
            list.add(Uri.fromFile(new File(path)));
        }

        String deviceInfo = "";
        try {
            Device device = DalterexSDK.getModule(CameraService.class)
                    .getStickDevice();
            if (device != null) {
                JSONArray jsonArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("model", device.model);
                String uuid = device.devUuid;
                // The model prefix is removed from the uuid. For example, model X1 with devUuid
                // X1_ab12 yields ab12, and a uuid without that prefix is sent whole.
                if (!TextUtils.isEmpty(uuid) && uuid.startsWith(device.model + "_")) {
                    uuid = uuid.substring((device.model + "_").length());
                }
                jsonObject.put("uuid", uuid);
                jsonArray.put(jsonObject);
                deviceInfo = jsonArray.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title", "违章举报");
        Random random = new Random();
        // nextInt(8999) returns 0 to 8998, so the id is a four-digit number from 1000 to 9998.
        intent.putExtra("web_url", "http://report.example?id=" + (random.nextInt(8999) + 1000));
        intent.putExtra("hasRefeshBtn", false);
        intent.putExtra("setReportFileInfo", (ArrayList) list);
        intent.putExtra("setDeviceInfo", deviceInfo);
        context.startActivity(intent);
    }
}
