/*
 * Scans a transport-stream video file in 188-byte blocks for embedded GPS records and writes each
 * valid one as a text line to an output file. phaserLocalFile sorts each block by its first three
 * bytes. For GC blocks it detects a record layout, keeps it in dataType, and passes the bytes to
 * one of the handle methods, which decode fixed-offset binary fields into a formatted line. The
 * deprecated phaserHttpFile does the same over HTTP range reads but uses only the
 * handleLianZhongXinData layout. The handlers share errCount and throw after more than five bad
 * dates, which ends the scan; success means at least one line passed ParserUtils.isGpsLineValid.
 */
package com.dalterex.app.core.modules.album.handler.parser;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.album.handler.GpsDataPhraseHandler;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import app.util.StringUtils;
import app.common.ByteUtils;
import app.common.util.IoUtils;
import app.core.util.Logger;
import app.core.util.ThreadUtils;
import app.download.http.HttpRequestTool;

import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

/**
 * 从TS文件中解析出GPS数据
 */
public class TsFileGpsParser implements IGpsParser {
    public static final String TAG = "TsFileGpsParser";

    /**
     * This is the standard MPEG transport stream packet length, so block k always starts at file
     * offset k*188.
     */
    public static final int BLOCK_SIZE = 188;
    public static final int TS_DATA_COUNT = 188;

    public static final int TS_FLAG_COUNT = 3;
    /**
     * Holds the first three bytes of each block, which choose the branch in phaserLocalFile; this
     * and the other buffers and counters are reused on every call, so one instance must run only
     * one parse at a time.
     */
    public final byte[] tsFlagBuffer = new byte[TS_FLAG_COUNT];

    public static final String TS_VII_FLAG = "VV-GPSINFO"; // vii代码存储的gps信息
    public static final int TS_VII_FLAG_COUNT = 27;
    /**
     * Filled from block offset 3 when neither known flag matches; its characters at offsets 17 to
     * 26, which are block offsets 20 to 29, are searched for TS_VII_FLAG.
     */
    public final byte[] tsViiFlagBuffer = new byte[TS_VII_FLAG_COUNT];
    public final byte[] tsDataBuffer = new byte[BLOCK_SIZE];
    /**
     * Receives block offsets 4 to 77 in the GPRMC branch, after one byte past the flag is skipped.
     */
    public final byte[] tsMstar844XDataBuffer = new byte[74];

    public final int dataType_MEIXIN = 1;
    public final int dataType_JINGUANG = 2;
    public final int dataType_YUACHANG = 3;
    public final int dataType_LIANZHONGXIN = 4;
    public final int dataType_JINGUANG_2 = 5;
    public final int dataType_VII = 6;
    public final int dataType_LIANZHONGXIN_LOOKING = 7;
    /**
     * Layout chosen for the current file, -1 until the first GC block is classified.
     */
    public int dataType = -1;

    /**
     * Lines written by phaserLocalFile; the result is count >= 1.
     */
    public int count = 0;
    /**
     * Raised by every handler when month and day fail GpsDataPhraseHandler.isLineDataValid; only
     * handleLianZhongXinData and the start of phaserLocalFile reset it, and at six the handlers
     * throw.
     */
    public int errCount = 0;



    /**
     * 尝试从TS文件中解析GPS信息出来
     * @param reqTool request tool
     * @param tsPath ts file url
     * @param outGpsTxtPath output gps text file path
     * @param tsFileSize ts file size
     */
    @Override
    @Deprecated
    public boolean phaserHttpFile(HttpRequestTool reqTool, byte[] dalterexHeaderBuffer, int tsFileSize, String tsPath, String outGpsTxtPath) {
        // With a size of zero or less the loop condition would fail at once, so a ten-million-byte
        // bound lets the scan run until a block lacks the GC flag.
        if (tsFileSize <= 0) {
            tsFileSize = 10000000; // 这句代码防止下面的循环不能正常停止
        }
        int parsedCount = 0; // parsed data count from file
        FileWriter fileWriter = null;
        try {
            fileWriter = new FileWriter(outGpsTxtPath);
            int dataPos = 0;
            // Local block index, not the count field; block k is requested at k*188.
            int count = 0;
            byte[] bytes;
            while (dataPos + BLOCK_SIZE < tsFileSize) {
                dataPos = count * BLOCK_SIZE;
                bytes = reqTool.readBytes(tsPath, true, dataPos, TS_FLAG_COUNT);
                count++;
                // A failed or short read skips only that block and does not end the scan.
                if (bytes == null || bytes.length != TS_FLAG_COUNT) {
                    continue;
                }

                if (bytes[0] == 'G' && bytes[1] == 'C' && bytes[2] == 0) {
                    // The record is read 10 bytes into the block and decoded from index 0; the
                    // local path reaches the same block offset by reading after the 3 flag bytes
                    // and decoding from index 7.
                    dataPos = dataPos + 10;
                    bytes = reqTool.readBytes(tsPath, true, dataPos, TS_DATA_COUNT);
                    if (bytes != null && TS_DATA_COUNT == bytes.length) {
                        String gpsLine = handleLianZhongXinData(bytes, 0);
                        if (ParserUtils.isGpsLineValid(gpsLine)) {
                            fileWriter.write(gpsLine);
                            fileWriter.write("\n");
                            parsedCount++;
                        }
                    }
                } else {
                    // parsing stops at the first block without the GC flag
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception, including the handlers' error-count IOException, ends the scan, but
            // lines already written stay in the file and still count toward the result.
            Logger.e(TAG, e);
        } finally {
            IoUtils.closeWriter(fileWriter);
        }

        return parsedCount >= 1;
    }

    @Override
    public boolean phaserLocalFile(String filePath, String outGpsTxtPath, int flag) {
        // These fields would otherwise carry over from an earlier file parsed on the same
        // instance.
        dataType = -1;
        count = 0;
        errCount = 0;

        boolean isParseSucc;
        int dataPos = 0;
        RandomAccessFile file = null;
        FileWriter fileWriter = null;
        try {
            file = new RandomAccessFile(filePath, "r");
            long fileLen = file.length();
            // A file of one block or less returns before the output file is created.
            if (fileLen <= BLOCK_SIZE) {
                return false;
            }

            fileWriter = new FileWriter(outGpsTxtPath);
            ThreadUtils.sleep(4 * 1000);

            ThreadUtils.sleep(5 * 1000);

            int readCount = 0;

            // The test uses the previous block's start, e.g. with fileLen 1000 blocks start at 0,
            // 188, 376, 564, 752 and 940, and the loop stops after 940 because 940+188 >= 1000.
            while (dataPos + BLOCK_SIZE < fileLen) {
                dataPos = readCount * BLOCK_SIZE;
                readCount++;
                file.seek(dataPos);
                int readLen = file.read(tsFlagBuffer);
                // A short read skips the block.
                if (readLen != TS_FLAG_COUNT) {
                    continue;
                }

                // In GC blocks tsDataBuffer is filled from block offset 3, so buffer index i is
                // block offset i+3.
                if (tsFlagBuffer[0] == 'G' && tsFlagBuffer[1] == 'C' && tsFlagBuffer[2] == 0) {
                    readLen = file.read(tsDataBuffer);
                    if (readLen != tsDataBuffer.length) {
                        continue;
                    }

                    int gpsDirTypeOffset = 0;
                    // Detection runs on every block only while dataType is unset or a marker-based
                    // layout; once YUACHANG, MEIXIN or LIANZHONGXIN is chosen it stays for the
                    // rest of the file.
                    if (dataType == -1 || dataType == dataType_JINGUANG
                            || dataType == dataType_JINGUANG_2
                            || dataType == dataType_VII || dataType == dataType_LIANZHONGXIN_LOOKING) {
                        // look for a marker of the data layout; a LOOK marker does not end the search
                        for (int i = 0; i < readLen - 5; i++) {
                            // i stops at readLen-6 (182 for a full block), so i+4 stays inside the
                            // buffer; gps_v and JHT store the marker position, Vii stores 7 past
                            // it, and any of these ends the scan.
                            if (tsDataBuffer[i] == 'g' && tsDataBuffer[i + 1] == 'p'
                                    && tsDataBuffer[i + 2] == 's' && tsDataBuffer[i + 3] == '_'
                                    && tsDataBuffer[i + 4] == 'v') {
                                dataType = dataType_JINGUANG;
                                gpsDirTypeOffset = i;
                                break;
                            } else if (tsDataBuffer[i] == 'J' && tsDataBuffer[i + 1] == 'H'
                                    && tsDataBuffer[i + 2] == 'T' ) {
                                dataType = dataType_JINGUANG_2;
                                gpsDirTypeOffset = i;
                                break;
                            } else if (tsDataBuffer[i] == 'V' && tsDataBuffer[i + 1] == 'i'
                                    && tsDataBuffer[i + 2] == 'i' ) {
                                dataType = dataType_VII;
                                gpsDirTypeOffset = i + 7;
                                break;
                            } else if (tsDataBuffer[i] == 'L' && tsDataBuffer[i + 1] == 'O'
                                    && tsDataBuffer[i + 2] == 'O' && tsDataBuffer[i + 3] == 'K') {
                                // A later LOOK moves the offset again, and a later gps_v, JHT or
                                // Vii replaces the type.
                                gpsDirTypeOffset = i + 8;
                                dataType = dataType_LIANZHONGXIN_LOOKING;
                            }
                        }
                        // With no marker, YUACHANG is chosen when bytes 1 and 2 are zero and byte
                        // 8 is neither 'A' nor 'B', and MEIXIN otherwise; a marker layout found in
                        // an earlier block keeps its type when a later block has no marker, with
                        // gpsDirTypeOffset left at 0.
                        if (dataType == -1) {
                            if (tsDataBuffer[1] == 0 && tsDataBuffer[2] == 0 && !(tsDataBuffer[8] == 0x41 // A
                                    || tsDataBuffer[8] == 0x42 // B
                            )) {
                                dataType = dataType_YUACHANG;
                            } else {
                                dataType = dataType_MEIXIN;
                            }
                        }
                    }

                    if (dataType != -1) {
                        String gpsLine = "";
                        // Fixed layouts start at buffer index 7, which is block offset 10.
                        if (dataType == dataType_LIANZHONGXIN) {
                            gpsLine = handleLianZhongXinData(tsDataBuffer, 7);
                        }
                        else if(dataType == dataType_YUACHANG){
                            // An empty handleNvtData result is retried as handleLianZhongXinData,
                            // and one success there switches the file to LIANZHONGXIN for good.
                            gpsLine = handleNvtData(tsDataBuffer, 7);
                            if(StringUtils.isEmpty(gpsLine)){
                                gpsLine = handleLianZhongXinData(tsDataBuffer, 7);
                                if(StringUtils.isNotEmpty(gpsLine)){
                                    dataType = dataType_LIANZHONGXIN;
                                }
                            }
                        }
                        else if (dataType == dataType_JINGUANG || dataType == dataType_JINGUANG_2) {
                            gpsLine = handleJinGuangData(tsDataBuffer, gpsDirTypeOffset);
                        }
                        else if(dataType == dataType_MEIXIN){
                            gpsLine = handleMeixinXbData(tsDataBuffer, 7);
                        }
                        else if (dataType == dataType_VII){
                            // Vii text runs from the offset to the end position given by
                            // GpsDataPhraseHandler.findStringEndPos and is used without decoding.
                            gpsLine = new String(tsDataBuffer, gpsDirTypeOffset,
                                    GpsDataPhraseHandler.findStringEndPos(tsDataBuffer, gpsDirTypeOffset) - gpsDirTypeOffset);
                        }
                        else if (dataType == dataType_LIANZHONGXIN_LOOKING && gpsDirTypeOffset > 0) {
                            gpsLine = handleLianZhongXinData(tsDataBuffer, gpsDirTypeOffset);
                        }

                        Logger.w(TAG, gpsLine);
                        // Every candidate is logged, but only valid lines are written, one per
                        // line, and counted.
                        if (ParserUtils.isGpsLineValid(gpsLine)) {
                            fileWriter.write(gpsLine);
                            fileWriter.write("\n");
                            count++;
                        }
                    }
                } else if (tsFlagBuffer[0] == 'G' && tsFlagBuffer[1] == 1 && tsFlagBuffer[2] == (byte) 0xE4) {
                    // packet carrying GPRMC text
                    file.skipBytes(1);
                    // After the one-byte skip the read starts at block offset 4; a short read
                    // drops the block.
                    readLen = file.read(tsMstar844XDataBuffer);
                    if (readLen == tsMstar844XDataBuffer.length) {
                        // Decoded with the platform default charset; ParserUtils.parseVideoGPRMC
                        // builds the output line from the whole 74-byte text.
                        String gpsData = new String(tsMstar844XDataBuffer);
                        if (gpsData.length() > 0) {
                            Logger.w(TAG, gpsData);

                            String gpsLine = ParserUtils.parseVideoGPRMC(gpsData);
                            if (ParserUtils.isGpsLineValid(gpsLine)) {
                                fileWriter.write(gpsLine);
                                fileWriter.write("\n");
                                count++;
                            }
                        }
                    }
                } else {
                    // Any other block: 27 bytes are read from block offset 3 and checked for the
                    // GPS text flag before the data is read.
                    if (file.read(tsViiFlagBuffer) == TS_VII_FLAG_COUNT) {
                        String viiFlag = new String(tsViiFlagBuffer, 17, 10);
                        if (viiFlag.contains(TS_VII_FLAG)) {
                            // start to read gps data
                            readLen = file.read(tsDataBuffer);
                            // The data is read from block offset 30, and the line starts at buffer
                            // index 1, block offset 31, and ends where findStringEndPos reports.
                            if (readLen == tsDataBuffer.length) {
                                String gpsLine = new String(tsDataBuffer, 1,
                                        GpsDataPhraseHandler.findStringEndPos(tsDataBuffer, 1) - 1);
                                if (ParserUtils.isGpsLineValid(gpsLine)) {
                                    Logger.w(TAG, gpsLine);
                                    fileWriter.write(gpsLine);
                                    fileWriter.write("\n");
                                    count++;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Same handling as the HTTP path: the scan stops and the lines already written keep
            // their count.
            Logger.e(TAG, e);
        } finally {
            IoUtils.closeFile(file);
            IoUtils.closeWriter(fileWriter);
        }

        isParseSucc = count >= 1;
        Logger.w(TAG, "gps count:" + count + ",ret:" + isParseSucc);
        return isParseSucc;
    }

    /**
     * handle gps data whose record starts 32 bytes after the given offset
     *
     * @param bytes dest
     * @param vfrDirectOffset vfr direct offset
     */
    private String handleJinGuangData(byte[] bytes, int vfrDirectOffset) throws IOException {
        // The record starts 32 bytes past the marker; returning null unless the start is below
        // bytes.length - 48 (140 for a full block) keeps the first 48 record bytes in the array.
        vfrDirectOffset += 32;
        if (vfrDirectOffset >= bytes.length - 48) {
            return null;
        }

        // Six 4-byte ints follow in the order hour, minute, second, year, month, day; the hour
        // wraps without carrying into the date, e.g. a stored 20 gives (20+8)%24 = 4.
        int dataPos = vfrDirectOffset;

        // time zone 8
        int hour = (ByteUtils.bytesToInt(bytes, dataPos) + 8) % 24;
        int minute = ByteUtils.bytesToInt(bytes, dataPos += 4);
        int second = ByteUtils.bytesToInt(bytes, dataPos += 4);
        int year = ByteUtils.bytesToInt(bytes, dataPos += 4);
        int month = ByteUtils.bytesToInt(bytes, dataPos += 4);
        int day = ByteUtils.bytesToInt(bytes, dataPos += 4);

        String gpsLine = null;
        if (GpsDataPhraseHandler.isLineDataValid(month, day)) {
            // Single bytes sit at record offsets 24, 25 and 26, and the +=2 skips offset 27, so
            // the floats start at 28: lat 28, lng 32, speed 36, angle 40.
            int speedUnit = bytes[dataPos += 4];
            int direct_1 = bytes[dataPos += 1];
            int direct_2 = bytes[dataPos += 1];

            dataPos += 2;
            float lat = ByteUtils.bytesToFloat(bytes, dataPos);
            float lng = ByteUtils.bytesToFloat(bytes, dataPos += 4);
            // Here speed is scaled by 1.852 for both layouts, while handleNvtData scales only for
            // JINGUANG.
            float speed = ByteUtils.bytesToFloat(bytes, dataPos += 4) * 1.852f;
            float a = ByteUtils.bytesToFloat(bytes, dataPos += 4);
            // JINGUANG reads height at offset 44, zeroed when GpsDataPhraseHandler.isHightInvalid
            // holds, and prints the year without a 20 prefix; JINGUANG_2 reads floats at 44, 48
            // and 52 and adds the prefix; %c prints the direction bytes as characters.
            if (dataType == dataType_JINGUANG) {
                float h = ByteUtils.bytesToFloat(bytes, dataPos += 4);
                if (GpsDataPhraseHandler.isHightInvalid(h)) {
                    h = 0;
                }

                gpsLine = String
                        .format(Locale.ENGLISH, "%02d/%02d/%02d %02d:%02d:%02d %c:%f %c:%f %.2f km/h - - - A:%.1f H:%.1f -", year, month, day,
                                hour, minute, second,
                                direct_1,
                                lat,
                                direct_2,
                                lng,
                                speed,
                                a,
                                h);
            } else if (dataType == dataType_JINGUANG_2) {
                float speedX = ByteUtils.bytesToFloat(bytes, dataPos += 4);
                float speedY = ByteUtils.bytesToFloat(bytes, dataPos += 4);
                float speedZ = ByteUtils.bytesToFloat(bytes, dataPos + 4);

                gpsLine = String
                        .format(Locale.ENGLISH, "20%02d/%02d/%02d %02d:%02d:%02d %c:%f %c:%f %.2f km/h x:%.3f y:%.3f z:%.3f A:%.1f - -",
                                year, month, day, hour, minute, second,
                                direct_1, lat,
                                direct_2, lng,
                                speed,
                                speedX, speedY, speedZ,
                                a);
            }
        } else {
            // A date failure returns null, and the sixth failure since the last reset throws and
            // ends phaserLocalFile's scan.
            this.errCount++;
            if (this.errCount > 5) {
                throw new IOException("the gps data error count > 5");
            }
        }

        return gpsLine;
    }

    /** Parses a record made of 4-byte ints and 8-byte doubles, starting at dataPos. */
    private String handleLianZhongXinData(byte[] bytes, int dataPos) throws IOException {
        // Six 4-byte ints, year to second; with dataPos 7 they take buffer indexes 7 to 30.
        int year = ByteUtils.bytesToInt(bytes, dataPos);
        int month = ByteUtils.bytesToInt(bytes, dataPos += 4);
        int day = ByteUtils.bytesToInt(bytes, dataPos += 4);
        int hour = (ByteUtils.bytesToInt(bytes, dataPos += 4) + 8) % 24;
        int minute = ByteUtils.bytesToInt(bytes, dataPos += 4);
        int second = ByteUtils.bytesToInt(bytes, dataPos += 4);

        String gpsLine = null;
        if (GpsDataPhraseHandler.isLineDataValid(month, day)) {
            // dir_1 is an int in an 8-byte slot, so lat is at record offset 32, followed by dir_2
            // 40, lng 48, speed 56, angle 64, height 72, reserved byte 80, speedX 88, speedY 96
            // and speedZ 104; the record ends at 112, index 119 for a start of 7.
            int dir_1 = ByteUtils.bytesToInt(bytes, dataPos += 4); // 北南
            double lat = ByteUtils.bytesToDouble(bytes, dataPos += 8);
            int dir_2 = ByteUtils.bytesToInt(bytes, (dataPos += 8)); //东西
            double lng = ByteUtils.bytesToDouble(bytes, (dataPos += 8));
            double speed = ByteUtils.bytesToDouble(bytes, (dataPos += 8));
            double angle = ByteUtils.bytesToDouble(bytes, (dataPos += 8));
            double height = ByteUtils.bytesToDouble(bytes, (dataPos += 8));
            byte reserved = bytes[dataPos += 8];

            double speedX = ByteUtils.bytesToDouble(bytes, (dataPos += 8));
            double speedY = ByteUtils.bytesToDouble(bytes, (dataPos += 8));
            double speedZ = ByteUtils.bytesToDouble(bytes, (dataPos + 8));

            // %c prints the direction ints as characters, and the year gets a 20 prefix.
            gpsLine = String
                    .format(Locale.ENGLISH, "20%02d/%02d/%02d %02d:%02d:%02d %c:%f %c:%f %.2f km/h x:%.3f y:%.3f z:%.3f A:%.1f H:%.1f -",
                            year, month, day, hour, minute, second, dir_1, lat, dir_2, lng, speed, speedX, speedY,
                            speedZ, angle, height);

            // Only this handler clears errCount on success, so for this layout only consecutive
            // failures reach the limit.
            this.errCount = 0;
        } else {
            this.errCount++;
            if (this.errCount > 5) {
                throw new IOException("the gps data error count > 5");
            }
        }

        return gpsLine;
    }


    private String handleMeixinXbData(byte[] data, int dataPos) throws IOException {
        int readLen = 0;
        // Single signed bytes sit at record offsets 0 to 7, so a stored value above 127 reads as
        // negative; readLen tracks the next offset.
        int flag = data[dataPos];
        readLen++;
        int year = data[dataPos +1];
        readLen++;
        int month = data[dataPos +2];
        readLen++;
        int day = data[dataPos +3];
        readLen++;
        int hours = data[dataPos +4];
        readLen++;
        int minutes = data[dataPos +5];
        readLen++;
        int seconds = data[dataPos +6];
        readLen++;
        int thousandths = data[dataPos +7];
        readLen++;

        if(GpsDataPhraseHandler.isLineDataValid(month, day)){
            int reserved = data[dataPos + readLen];
            readLen++;
            int dir_1 = data[dataPos + readLen]; // 北南
            readLen++;
            int dir_2 = data[dataPos + readLen]; // 东西
            readLen++;
            int quality = data[dataPos + readLen];
            readLen++;

            // Speed is a 2-byte value at offset 12; scale is at 14 and the += 2 skips 15, so lat
            // starts at 16.
            int speed = ByteUtils.bytesToShort(data,dataPos + readLen);
            readLen = readLen + 2;

            int scale = data[dataPos + readLen];
            readLen += 2;

            // get latitude
            int lat_head= ByteUtils.bytesToInt(data,dataPos + readLen);
            readLen += 4;

            // get longtitude
            int lon_head= ByteUtils.bytesToInt(data,dataPos +  readLen);
            readLen += 4;

            // get altitude
            int altitude = ByteUtils.bytesToInt(data,dataPos + readLen);
            readLen += 4;

            // Altitude is at 24, angle at 28, g_sensor_x (a short times 100) at 32 and
            // g_sensor_scale at 34, so the record uses indexes up to dataPos+35.
            int angle = ByteUtils.bytesToInt(data,dataPos + readLen);
            readLen += 4;

            int g_sensor_x = ByteUtils.bytesToShort(data, dataPos + readLen) * 100;
            readLen += 2;

            int g_sensor_scale = ByteUtils.bytesToShort(data, dataPos + readLen);

            // Example: a stored 1234 gives 12.34.
            double speed_abs = speed * 1.0 / 100;

            // Latitude and longitude are the raw ints divided by 10000, e.g. 312345 gives
            // 31.234500; after quality, %.2f takes angle and %.1f takes speed_abs.
            String gpsLine = String
                            .format(Locale.ENGLISH, "20%02d/%02d/%02d %02d:%02d:%02d %c:%f %c:%f %d %.2f %.1f - - - %.2f %d %d %d %d",
                                    year, month, day, hours, minutes, seconds, dir_1, (lat_head*1.0)/10000, dir_2, (lon_head*1.0)/10000, quality, angle * 1.0, speed_abs, altitude * 1.0, flag, scale, g_sensor_x, g_sensor_scale);

            // Only N and E records are returned; other records are logged and dropped without
            // changing errCount.
            if (dir_1 == 'N' && dir_2 == 'E') {
                return gpsLine;
            }
            Logger.i(TAG, "latDouble error");
        }
        else{
            // The sixth date failure since the last reset throws and ends the scan.
            this.errCount++;
            if (this.errCount > 5) {
                throw new IOException("the gps data error count > 5");
            }
        }

        return null;
    }

    private String handleNvtData(byte[] bytes, int dataPos) throws IOException {
        // Its only caller runs it with dataType set to YUACHANG, so on that path neither the
        // 32-byte shift nor the speed scaling applies.
        if (dataType == dataType_JINGUANG) {
            dataPos += 32;
        }
        // With dataPos 7 and a 188-byte buffer this check passes.
        if (dataPos >= bytes.length - 48) {
            return null;
        }

        // Fields come in the same order and offsets as in handleJinGuangData: six ints, bytes at
        // 24 to 26, skip 27, then floats from 28.
        int hour = (ByteUtils.bytesToInt(bytes, dataPos) + 8) % 24;
        int minute = ByteUtils.bytesToInt(bytes, dataPos += 4);
        int second = ByteUtils.bytesToInt(bytes, dataPos += 4);
        int year = ByteUtils.bytesToInt(bytes, dataPos += 4);
        int month = ByteUtils.bytesToInt(bytes, dataPos += 4);
        int day = ByteUtils.bytesToInt(bytes, dataPos += 4);

        String gpsLine = null;
        if (GpsDataPhraseHandler.isLineDataValid(month, day)) {
            int speedUnit = bytes[dataPos += 4];
            int direct_1 = bytes[dataPos += 1];
            int direct_2 = bytes[dataPos += 1];

            dataPos += 2;
            float lat = ByteUtils.bytesToFloat(bytes, dataPos);
            float lng = ByteUtils.bytesToFloat(bytes, dataPos += 4);
            float speed = ByteUtils.bytesToFloat(bytes, dataPos += 4);
            if (dataType == dataType_JINGUANG) {
                speed = speed * 1.852f; // kkt, 1n miles /hour = 1.852 km/h
            }

            float a = ByteUtils.bytesToFloat(bytes, dataPos += 4);
            // Height is at record offset 44; dataPos is not advanced because nothing follows.
            float h = ByteUtils.bytesToFloat(bytes, dataPos + 4);
            if (GpsDataPhraseHandler.isHightInvalid(h)) {
                h = 0;
            }

            gpsLine = String
                    .format(Locale.ENGLISH, "20%02d/%02d/%02d %02d:%02d:%02d %c:%f %c:%f %.2f km/h - - - A:%.1f H:%.1f -", year, month, day,
                            hour, minute, second,
                            direct_1,
                            lat,
                            direct_2,
                            lng,
                            speed,
                            a,
                            h);
        } else {
            this.errCount++;
            // In looking mode failures keep raising the count without throwing, so each bad record
            // just returns null.
            if (this.errCount > 5 && DalterexSDK.appMode != AppMode.looking) {
                throw new IOException("the gps data error count > 5");
            }
        }

        return gpsLine;
    }

    @Override
    public boolean phraseHttpTxt(Device device, VTrack track) {
        // Returns false for every call.
        return false;
    }
}
