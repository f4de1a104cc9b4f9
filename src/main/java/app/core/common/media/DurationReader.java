package app.core.common.media;

import app.core.util.Logger;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Reads a video's duration from its container header: the "mvhd" box of MP4/MOV files or the
 * "avih" header of AVI files.
 */
public class DurationReader {

    public DurationReader() {
    }

    /** Duration in ms, or -1 when the header cannot be read. */
    public long readDuration(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] head = new byte[12];
            if (file.read(head) < 12) {
                return -1;
            }
            if (head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F') {
                return readAvi(file);
            }
            return readMp4(file, 0, file.length());
        } catch (IOException e) {
            Logger.e("DurationReader", e);
            return -1;
        }
    }

    /** Walks the boxes in [start, end), descending into "moov", until "mvhd". */
    private long readMp4(RandomAccessFile file, long start, long end) throws IOException {
        long pos = start;
        while (pos + 8 <= end) {
            file.seek(pos);
            long size = file.readInt() & 0xFFFFFFFFL;
            int type = file.readInt();
            int header = 8;
            if (size == 1) {
                size = file.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - pos;
            }
            if (size < header) {
                return -1;
            }
            if (type == 0x6D6F6F76) { // moov
                return readMp4(file, pos + header, pos + size);
            }
            if (type == 0x6D766864) { // mvhd
                int version = file.readUnsignedByte();
                file.skipBytes(3 + (version == 1 ? 16 : 8));
                long timescale = file.readInt() & 0xFFFFFFFFL;
                long duration = version == 1 ? file.readLong() : file.readInt() & 0xFFFFFFFFL;
                return timescale > 0 ? duration * 1000 / timescale : -1;
            }
            pos += size;
        }
        return -1;
    }

    /** AVI main header: microseconds per frame times total frames (little-endian). */
    private long readAvi(RandomAccessFile file) throws IOException {
        byte[] buf = new byte[1024];
        file.seek(0);
        int len = file.read(buf);
        for (int i = 0; i + 28 < len; i++) {
            if (buf[i] == 'a' && buf[i + 1] == 'v' && buf[i + 2] == 'i' && buf[i + 3] == 'h') {
                long usPerFrame = le32(buf, i + 8);
                long frames = le32(buf, i + 24);
                return usPerFrame * frames / 1000;
            }
        }
        return -1;
    }

    private static long le32(byte[] b, int off) {
        return (b[off] & 0xFFL) | (b[off + 1] & 0xFFL) << 8 | (b[off + 2] & 0xFFL) << 16 | (b[off + 3] & 0xFFL) << 24;
    }
}
