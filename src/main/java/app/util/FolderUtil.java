package app.util;

import java.util.Set;

public class FolderUtil {

    /**
     * Folder names from the camera are matched ignoring case.
     */
    public static boolean containsFolder(Set<String> folders, String name) {
        for (String folder : folders) {
            if (name.equalsIgnoreCase(folder)) {
                return true;
            }
        }
        return false;
    }
}
