package app.camera.command.writer;

import com.dalterex.app.core.modules.camera.model.Device;

import app.util.StringUtils;

import java.util.Map;

/**
 * Album replies of the command-string family: the file count of each camera folder, kept in
 * device.fileFolderCountMap (folder name to count).
 */
public class AlbumParamWriter {

    /** Info of one folder: "dir" and its "count". */
    public void writeFileInfo(Device device, Map<String, String> values) {
        String dir = values.get("dir");
        String count = values.get("count");
        if (!StringUtils.isEmpty(dir) && StringUtils.isNumeric(count)) {
            device.fileFolderCountMap.put(dir, Integer.parseInt(count));
        }
    }

    /** The folder list: each folder name with its file count. */
    public void writeFolderList(Device device, Map<String, String> values) {
        device.fileFolderCountMap.clear();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (StringUtils.isNumeric(entry.getValue())) {
                device.fileFolderCountMap.put(entry.getKey(), Integer.parseInt(entry.getValue()));
            }
        }
    }

    /** After all files were deleted every folder is empty. */
    public void clearFiles(Device device) {
        for (Map.Entry<String, Integer> entry : device.fileFolderCountMap.entrySet()) {
            entry.setValue(0);
        }
    }
}
