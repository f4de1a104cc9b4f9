package app.device.util;

/**
 * One page of a file-list query: folder, first index and number of files.
 */
public class FileQueryParams {
    /** page size and offset step of every listing; AlbumFileListHelper changes it */
    public static int QUERY_FILE_PAGE_SIZE = 600;

    public String folder;
    public int start;
    public int count = QUERY_FILE_PAGE_SIZE;

    public void setOffset(int offset) {
        this.start = offset;
    }
}
