/*
 * Fetches a device's album file lists page by page for five file kinds (codes 0, 1, 2, 3 and 6)
 * across up to four camera folders. Each folder and kind has its own offset and finished flag,
 * held in instance fields. listFiles resets that state and decides which extra folders (rear, mid,
 * outside) to query. It then runs a bulk fetch, either folder by folder or with all folders in one
 * combined query per page, and hands each kind's merged list to RemoteFileFetcher.saveFileList.
 * nextPage continues from the offsets that fetch left behind and returns one page per call.
 * Because that state is shared between calls, listFiles must run before nextPage for a fresh
 * listing, and both entry points are synchronized on this instance.
 */
package app.album.filelist;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import app.device.util.FileQueryParams;
import app.device.util.SocUtils;
import app.util.FolderUtil;
import lib.common.app.device.camera.request.RequestBuilder;
import app.core.util.Logger;
import app.core.util.ThreadUtils;
import common.net.message.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 相册文件列表查询助手。
 * 普通设备：按文件夹逐个分页查询各文件类型的文件列表
 * 特定品牌设备：每次查询同时请求各摄像头文件夹的同一页
 * 文件类型：0视频 1图片 2事件 3停车 6音频
 */
public class AlbumFileListHelper {
    private static String TAG = "MstarAlbumFileListHelper";
    /**
     * One mutable parameter object is reused for every request in this class. Each query calls
     * setOffset immediately before RequestBuilder.build, so the offset written just before a build
     * is the one that request is built with. Moving a setOffset after its build would send the
     * previous folder's offset.
     */
    public FileQueryParams queryParams = new FileQueryParams();
    /**
     * Caps combined-query pages per kind when not in fetch-all mode. queryRounds is incremented
     * after every query, and the loop continues only while it is below this value. With 2, at most
     * two pages per kind are read before nextPage takes over.
     */
    public static int maxQueryRounds = 2;

    /**
     * Front-folder video paging state. The offset grows by one QUERY_FILE_PAGE_SIZE after each
     * non-empty page. The flag records that an empty page came back, so nextSequentialPage moves
     * on to the rear folder. The same offset and flag pair repeats below for the rear, mid and
     * outside folders and for photo, event, parking and audio.
     */
    public int videoOffset = 0;
    public boolean videoFinished = false;

    public int rearVideoOffset = 0;
    public boolean rearVideoFinished = false;

    public int midVideoOffset = 0;
    public boolean midVideoFinished = false;
    public int outsideVideoOffset = 0;
    public boolean outsideVideoFinished = false;


    public int photoOffset = 0;
    public boolean photoFinished = false;

    public int rearPhotoOffset = 0;
    public boolean rearPhotoFinished = false;

    public int midPhotoOffset = 0;
    public boolean midPhotoFinished = false;
    public int outsidePhotoOffset = 0;
    public boolean outsidePhotoFinished = false;

    public int eventOffset = 0;
    public boolean eventFinished = false;

    public int rearEventOffset = 0;
    public boolean rearEventFinished = false;

    public int midEventOffset = 0;
    public boolean midEventFinished = false;
    public int outsideEventOffset = 0;
    public boolean outsideEventFinished = false;

    public int parkOffset = 0;
    public boolean parkFinished = false;

    public int rearParkOffset = 0;
    public boolean rearParkFinished = false;

    public int midParkOffset = 0;
    public boolean midParkFinished = false;
    public int outsideParkOffset = 0;
    public boolean outsideParkFinished = false;

    /**
     * Audio has only this one pair because every audio query in this class targets a single
     * folder.
     */
    public int audioOffset = 0;
    public boolean audioFinished = false;



    /**
     * These three flags say which extra camera folders get a request. They are set once per
     * listFiles call, from the folder map or the camera count, and every fetch method reads them
     * to decide whether to build a rear, mid or outside request.
     */
    public boolean isCheckRear  = false;
    public boolean isCheckMid  = false;
    public boolean isCheckOutSide  = false;

    /**
     * 重置查询状态后，查询所有文件类型的列表。
     *
     * @return 空的Response
     */
    public synchronized Response listFiles(Device device) {
        RemoteResService remoteResService = DalterexSDK.getModule(AlbumService.class).remoteResService;
        //初始化 ，清除数据。
        remoteResService.eventFileList.clear();
        // Empties the event, warn, park and audio lists before any new results are saved. The
        // video and photo lists are not touched here.
        remoteResService.warnFileList.clear();
        remoteResService.parkFileList.clear();
        remoteResService.audioFileList.clear();

        // Every offset returns to 0 and every flag to false. Without this reset, a second
        // listFiles call would continue from wherever nextPage last stopped instead of re-reading
        // the device from the first page.
        videoOffset = 0;
        videoFinished = false;

        rearVideoOffset = 0;
        rearVideoFinished = false;

        midVideoOffset = 0;
        midVideoFinished = false;
        outsideVideoOffset = 0;
        outsideVideoFinished = false;

        photoOffset = 0;
        photoFinished = false;

        rearPhotoOffset = 0;
        rearPhotoFinished = false;

        midPhotoOffset = 0;
        midPhotoFinished = false;
        outsidePhotoOffset = 0;
        outsidePhotoFinished = false;

        eventOffset = 0;
        eventFinished = false;

        rearEventOffset = 0;
        rearEventFinished = false;

        midEventOffset = 0;
        midEventFinished = false;
        outsideEventOffset = 0;
        outsideEventFinished = false;

        parkOffset = 0;
        parkFinished = false;

        rearParkOffset = 0;
        rearParkFinished = false;

        midParkOffset = 0;
        midParkFinished = false;
        outsideParkOffset = 0;
        outsideParkFinished = false;

        audioOffset = 0;
        audioFinished = false;

        // The folder flags start false. If neither branch below sets a flag, that folder is left
        // out of every query until the next listFiles.
        isCheckRear = false;
        isCheckMid = false;
        isCheckOutSide = false;

        // Fetch-all mode applies when SocUtils.isSpecialSocDevice is false, and it sets the page
        // size to 600. That field is static, so the change also applies to later requests of other
        // instances. For the other devices the existing static value is kept, whatever an earlier
        // call set it to.
        boolean isFetchAll = !SocUtils.isSpecialSocDevice(device);
        FileQueryParams.QUERY_FILE_PAGE_SIZE = isFetchAll ? 600 : FileQueryParams.QUERY_FILE_PAGE_SIZE;

        Map<String, Integer> folderMap = device.fileFolderCountMap;
        // With no folder map, the camera count decides. For example, getCamCount() returning 3
        // turns on mid, and 4 or more turns on mid and outside. Rear is on when isMultiCam() is
        // true or params.getCamCount(device) is at least 2.
        if(folderMap.isEmpty()) {
            isCheckRear = device.isMultiCam() || device.params.getCamCount(device) >= 2;
            if(device.getCamCount() == 3) {
                isCheckMid = true;
            } else if(device.getCamCount() >= 4) {
                isCheckMid = true;
                isCheckOutSide = true;
            }
        } else {
            // With a folder map, its keys are tested by FolderUtil.containsFolder for the three
            // folder names. A device that reports only its front folder therefore gets no extra
            // requests, whatever its camera count.
            Set<String> folderList = folderMap.keySet();
            isCheckRear = FolderUtil.containsFolder(folderList, "reardir");
            isCheckMid = FolderUtil.containsFolder(folderList, "middir");
            isCheckOutSide = FolderUtil.containsFolder(folderList, "outsidedir");
        }

        Logger.w(TAG,
                "isCheckRear:" + isCheckRear
                        + ",isCheckMid:"+isCheckMid
                        + ",isCheckOutSide:"+isCheckOutSide
                        + ",isFetchAll:"+isFetchAll);

        // The combined path is taken for one brand, as decided by isCombinedQueryDevice. Both
        // paths return a new empty Response, so callers get results through saveFileList and the
        // remote service, not through the return value.
        if (isCombinedQueryDevice(device)) {
            return fetchFilesParallel(device,isFetchAll);
        } else {
            return fetchFilesSequential(device,isFetchAll);
        }
    }

    /**
     * 按文件类型查询下一页文件。
     *
     * @param device   设备
     * @param fileType 文件类型
     * @return 该页的文件列表
     */
    public synchronized List<RemoteFile> nextPage(Device device, int fileType) {
        // Applies the same brand test that listFiles used, so paging continues in the same mode as
        // the bulk fetch. It starts from the offsets that fetch left, not from page 0.
        if (isCombinedQueryDevice(device)) {
            return fetchParallelPage(device, fileType);
        }
        return nextSequentialPage(device, fileType);
    }

    /**
     * Reads each folder to exhaustion before the next one: front, then rear, mid and outside. The
     * kinds go in the order video, photo, event, parking, audio, with one save per kind that
     * merges its folders. Outside fetch-all mode, only the front video folder is read, for two
     * rounds.
     */
    public final Response fetchFilesSequential(Device device,boolean isFetchAll) {
        // fileList is the first argument of the video save and is later reused as the parking
        // list. Parking pages are appended to whatever it holds after that save.
        List<RemoteFile> fileList = new ArrayList<>();

        if(!isFetchAll) {
            // Limited mode makes exactly two front-folder video queries. Each non-empty page
            // advances the offset by one page size. For example, with a page size of 100 and two
            // full pages, videoOffset ends at 200, and nextPage resumes there.
            List<RemoteFile> videoList = new ArrayList<>();
            //只查询视频类型
            for (int i = 0; i < 2; i++) {
                queryParams.setOffset(videoOffset);
                List<RemoteFile> videoPage = RemoteFileFetcher.queryFiles(device,
                        new Response[]{RequestBuilder.build(device, AbsApi.Album_Video_FileList, queryParams)},
                        0);
                if (videoPage.size() > 0) {
                    videoList.addAll(videoPage);
                    videoOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                    ThreadUtils.sleep(100L);
                } else {
                    videoFinished = true;
                }
            }

            RemoteFileFetcher.saveFileList(fileList, videoList, 0, device);

            // In limited mode no parking query is made, so the parking save receives fileList as
            // it stands after the video save.
            RemoteFileFetcher.saveFileList(null, fileList, 3, device);

            return new Response();
        }

        //查询视频
        queryParams.count = FileQueryParams.QUERY_FILE_PAGE_SIZE;
        List<RemoteFile> videoList = new ArrayList<>();
        List<RemoteFile> videoPage;
        // Repeats until the device returns an empty page. The 100 ms pause runs only after a
        // non-empty page, so requests to the device are spaced out while data keeps coming.
        do {
            queryParams.setOffset(videoOffset);
            videoPage = RemoteFileFetcher.queryFiles(device,
                    new Response[]{RequestBuilder.build(device, AbsApi.Album_Video_FileList, queryParams)},
                    0);
            if (videoPage.size() > 0) {
                videoList.addAll(videoPage);
                videoOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                ThreadUtils.sleep(100L);
            } else {
                videoFinished = true;
            }
        } while (!videoFinished);

        //后视
        if(isCheckRear) {
            // The rear request goes in array slot 1, with null in slot 0. This matches the slot
            // order front, rear, mid, outside used by the combined path. Mid uses slot 2 and
            // outside slot 3 the same way, and file type 0 keeps them all in the video list.
            do {
                queryParams.setOffset(rearVideoOffset);
                videoPage = RemoteFileFetcher.queryFiles(device,
                        new Response[]{null, RequestBuilder.build(device, AbsApi.Album_Video_Rear_FileList,queryParams)},
                        0);
                if (videoPage.size() > 0) {
                    videoList.addAll(videoPage);
                    rearVideoOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                    ThreadUtils.sleep(100L);
                } else {
                    rearVideoFinished = true;
                }
            } while (!rearVideoFinished);
        }

        //中间
        if(isCheckMid) {
            do {
                queryParams.setOffset(midVideoOffset);
                videoPage = RemoteFileFetcher.queryFiles(device,
                        new Response[]{null,null, RequestBuilder.build(device, AbsApi.Album_Video_Mid_FileList, queryParams)},
                        0);
                if (videoPage.size() > 0) {
                    videoList.addAll(videoPage);
                    midVideoOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                    ThreadUtils.sleep(100L);
                } else {
                    midVideoFinished = true;
                }
            } while (!midVideoFinished);
        }

        //outside
        if(isCheckOutSide) {
            do {
                queryParams.setOffset(outsideVideoOffset);
                videoPage = RemoteFileFetcher.queryFiles(device,
                        new Response[]{null,null,null, RequestBuilder.build(device, AbsApi.Album_Video_Outside_FileList, queryParams)},
                        0);
                if (videoPage.size() > 0) {
                    videoList.addAll(videoPage);
                    outsideVideoOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                    ThreadUtils.sleep(100L);
                } else {
                    outsideVideoFinished = true;
                }
            } while (!outsideVideoFinished);
        }

        // All enabled video folders have been merged into videoList in folder order, so this one
        // save covers front, rear, mid and outside together.
        RemoteFileFetcher.saveFileList(fileList, videoList, 0, device);

        //查询图片
        List<RemoteFile> photoList = new ArrayList<>();
        List<RemoteFile> photoPage;
        // Photo loops stop on an empty page, like the video loops. They set the photo finished
        // flags along the way, so a later nextPage call skips these folders instead of querying
        // them again.
        do {
            queryParams.setOffset(photoOffset);
            photoPage = RemoteFileFetcher.queryFiles(device,
                    new Response[]{RequestBuilder.build(device, AbsApi.Album_Photo_FileList, queryParams)},
                    1);
            if (photoPage.size() > 0) {
                photoList.addAll(photoPage);
                photoOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                ThreadUtils.sleep(100L);
            } else {
                photoFinished = true;
            }
        } while (photoPage.size() > 0);

        //后视
        if(isCheckRear) {
            do {
                queryParams.setOffset(rearPhotoOffset);
                photoPage = RemoteFileFetcher.queryFiles(device,
                        new Response[]{null, RequestBuilder.build(device, AbsApi.Album_Photo_Rear_FileList,queryParams)},
                        1);
                if (photoPage.size() > 0) {
                    photoList.addAll(photoPage);
                    rearPhotoOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                    ThreadUtils.sleep(100L);
                } else {
                    rearPhotoFinished = true;
                }
            } while (photoPage.size() > 0);
        }

        //中间
        if(isCheckMid) {
            do {
                queryParams.setOffset(midPhotoOffset);
                photoPage = RemoteFileFetcher.queryFiles(device,
                        new Response[]{null,null, RequestBuilder.build(device, AbsApi.Album_Photo_Mid_FileList, queryParams)},
                        1);
                if (photoPage.size() > 0) {
                    photoList.addAll(photoPage);
                    midPhotoOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                    ThreadUtils.sleep(100L);
                } else {
                    midPhotoFinished = true;
                }
            } while (photoPage.size() > 0);
        }

        //outside
        if(isCheckOutSide) {
            do {
                queryParams.setOffset(outsidePhotoOffset);
                photoPage = RemoteFileFetcher.queryFiles(device,
                        new Response[]{null,null,null, RequestBuilder.build(device, AbsApi.Album_Photo_Outside_FileList, queryParams)},
                        1);
                if (photoPage.size() > 0) {
                    photoList.addAll(photoPage);
                    outsidePhotoOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                    ThreadUtils.sleep(100L);
                } else {
                    outsidePhotoFinished = true;
                }
            } while (photoPage.size() > 0);
        }


        // Saved with type 1, separately from video.
        RemoteFileFetcher.saveFileList(null, photoList, 1, device);

        //查询事件
        List<RemoteFile> eventList = new ArrayList<>();
        List<RemoteFile> eventPage;
        // Event pages are collected the same way under type 2. Any pause runs only between
        // non-empty pages.
        do {
            queryParams.setOffset(eventOffset);
            eventPage = RemoteFileFetcher.queryFiles(device,
                    new Response[]{RequestBuilder.build(device, AbsApi.Album_Event_FileList, queryParams)},
                    2);

            if (eventPage.size() > 0) {
                eventList.addAll(eventPage);
                eventOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                ThreadUtils.sleep(100L);
            } else {
                eventFinished = true;
            }

        } while (eventPage.size() > 0);

        //后视
        if(isCheckRear) {
            do {
                queryParams.setOffset(rearEventOffset);
                eventPage = RemoteFileFetcher.queryFiles(device,
                        new Response[]{null, RequestBuilder.build(device, AbsApi.Album_Event_Rear_FileList,queryParams)},
                        2);

                if (eventPage.size() > 0) {
                    eventList.addAll(eventPage);
                    rearEventOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                    ThreadUtils.sleep(100L);
                } else {
                    rearEventFinished = true;
                }
            } while (eventPage.size() > 0);
        }

        //中间
        if(isCheckMid) {
            do {
                queryParams.setOffset(midEventOffset);
                eventPage = RemoteFileFetcher.queryFiles(device,
                        new Response[]{null,null, RequestBuilder.build(device, AbsApi.Album_Event_Mid_FileList, queryParams)},
                        2);

                if (eventPage.size() > 0) {
                    eventList.addAll(eventPage);
                    midEventOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                    ThreadUtils.sleep(100L);
                } else {
                    midEventFinished = true;
                }
            } while (eventPage.size() > 0);
        }

        //outside
        if(isCheckOutSide) {
            do {
                queryParams.setOffset(outsideEventOffset);
                eventPage = RemoteFileFetcher.queryFiles(device,
                        new Response[]{null,null,null, RequestBuilder.build(device, AbsApi.Album_Event_Outside_FileList, queryParams)},
                        2);

                if (eventPage.size() > 0) {
                    eventList.addAll(eventPage);
                    outsideEventOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                    ThreadUtils.sleep(100L);
                } else {
                    outsideEventFinished = true;
                }
            } while (eventPage.size() > 0);
        }

        // A single save for all event folders, made after the outside folder has finished.
        RemoteFileFetcher.saveFileList(null, eventList, 2, device);

        //查询停车
        List<RemoteFile> parkPage;
        // Parking pages are appended straight to fileList rather than to a fresh list. They
        // therefore join whatever the video save left in it.
        do {
            queryParams.setOffset(parkOffset);
            parkPage = RemoteFileFetcher.queryFiles(device,
                    new Response[]{RequestBuilder.build(device, AbsApi.Album_Park_FileList, queryParams)},
                    3);

            if (parkPage.size() > 0) {
                fileList.addAll(parkPage);
                parkOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                ThreadUtils.sleep(100L);
            } else {
                parkFinished = true;
            }
        } while (parkPage.size() > 0);

        //后视
        if(isCheckRear) {
            do {
                queryParams.setOffset(rearParkOffset);
                parkPage = RemoteFileFetcher.queryFiles(device,
                        new Response[]{null, RequestBuilder.build(device, AbsApi.Album_Park_Rear_FileList,queryParams)},
                        3);

                if (parkPage.size() > 0) {
                    fileList.addAll(parkPage);
                    rearParkOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                    ThreadUtils.sleep(100L);
                } else {
                    rearParkFinished = true;
                }
            } while (parkPage.size() > 0);
        }

        //中间
        if(isCheckMid) {
            do {
                queryParams.setOffset(midParkOffset);
                parkPage = RemoteFileFetcher.queryFiles(device,
                        new Response[]{null,null, RequestBuilder.build(device, AbsApi.Album_Park_Mid_FileList, queryParams)},
                        3);

                if (parkPage.size() > 0) {
                    fileList.addAll(parkPage);
                    midParkOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                    ThreadUtils.sleep(100L);
                } else {
                    midParkFinished = true;
                }
            } while (parkPage.size() > 0);
        }

        //outside
        if(isCheckOutSide) {
            do {
                queryParams.setOffset(outsideParkOffset);
                parkPage = RemoteFileFetcher.queryFiles(device,
                        new Response[]{null,null,null, RequestBuilder.build(device, AbsApi.Album_Park_Outside_FileList, queryParams)},
                        3);

                if (parkPage.size() > 0) {
                    fileList.addAll(parkPage);
                    outsideParkOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                    ThreadUtils.sleep(100L);
                } else {
                    outsideParkFinished = true;
                }
            } while (parkPage.size() > 0);
        }

        // Saved under type 3, after all four parking folders have been read.
        RemoteFileFetcher.saveFileList(null, fileList, 3, device);

        //查询音频
        List<RemoteFile> audioList = new ArrayList<>();
        List<RemoteFile> audioPage;
        // Audio has no camera folders, so one front-folder loop covers it, and the results are
        // saved under type 6.
        do {
            queryParams.setOffset(audioOffset);
            audioPage = RemoteFileFetcher.queryFiles(device, new Response[]{RequestBuilder.build(device, AbsApi.Album_Audio_FileList, queryParams)}, 6);
            if (audioPage.size() > 0) {
                audioList.addAll(audioPage);
                audioOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                ThreadUtils.sleep(100L);
            } else {
                audioFinished = true;
            }
        } while (audioPage.size() > 0);

        RemoteFileFetcher.saveFileList(null, audioList, 6, device);

        return new Response();
    }

    //各摄像头文件夹在同一次查询中一起请求同一页
    public final Response fetchFilesParallel(Device device, boolean isFetchAll) {
        // Each round builds up to four requests, one per enabled folder, each at that folder's own
        // offset, and sends them in a single queryFiles call. Disabled folders stay null in their
        // slot. A round that returns anything advances all four offsets of that kind by one page,
        // including folders that were not queried. Every folder is therefore asked for the same
        // page index in the next round.
        List<RemoteFile> fileList = new ArrayList<>();

        //查询视频
        queryParams.count = FileQueryParams.QUERY_FILE_PAGE_SIZE;
        List<RemoteFile> videoList = new ArrayList<>();
        List<RemoteFile> videoPage;
        // queryRounds counts queries for one kind only. It is reset to 0 before each later kind,
        // so each kind gets its own limit of maxQueryRounds.
        int queryRounds = 0;
        do {
            //视频文件 查询
            queryParams.setOffset(videoOffset);
            Response frontResponse = RequestBuilder.build(device, AbsApi.Album_Video_FileList, queryParams);
            Response rearResponse = null;
            Response midResponse = null;
            Response outsideResponse = null;


            //后视
            if(isCheckRear) {
                queryParams.setOffset(rearVideoOffset);
                rearResponse = RequestBuilder.build(device, AbsApi.Album_Video_Rear_FileList,queryParams);
            }

            //中间
            if(isCheckMid) {
                queryParams.setOffset(midVideoOffset);
                midResponse = RequestBuilder.build(device, AbsApi.Album_Video_Mid_FileList, queryParams);
            }

            //outside
            if(isCheckOutSide) {
                queryParams.setOffset(outsideVideoOffset);
                outsideResponse = RequestBuilder.build(device, AbsApi.Album_Video_Outside_FileList, queryParams);
            }

            videoPage = RemoteFileFetcher.queryFiles(device,
                    new Response[]{frontResponse, rearResponse, midResponse, outsideResponse},
                    0);

            // The finished flags are not used on this path, and fetchParallelPage does not read
            // them either. An empty combined page is what ends the loop.
            if (videoPage.size() > 0) {
                videoList.addAll(videoPage);
                videoOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                rearVideoOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                midVideoOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                outsideVideoOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;

                ThreadUtils.sleep(100L);
            }
            queryRounds++;
        } while ((isFetchAll || queryRounds < maxQueryRounds) && videoPage.size() > 0);
        RemoteFileFetcher.saveFileList(fileList, videoList, 0, device);

        // Devices for which SocUtils.isVideoOnlyListDevice is true stop here in limited mode. The
        // parking save still runs with fileList, but no parking query is made.
        if(!isFetchAll && SocUtils.isVideoOnlyListDevice(device)) {
            //此类设备只查询视频，其余类型不再查询
            RemoteFileFetcher.saveFileList(null, fileList, 3, device);

            return new Response();
        }

        //查询图片
        List<RemoteFile> photoList = new ArrayList<>();
        List<RemoteFile> photoPage;
        // Photo paging restarts its round count here, so video rounds do not use up the photo
        // limit.
        queryRounds = 0;
        do {
            //图片查询
            queryParams.setOffset(photoOffset);
            Response frontResponse = RequestBuilder.build(device, AbsApi.Album_Photo_FileList, queryParams);
            Response rearResponse = null;
            Response midResponse = null;
            Response outsideResponse = null;

            //后视
            if(isCheckRear) {
                queryParams.setOffset(rearPhotoOffset);
                rearResponse = RequestBuilder.build(device, AbsApi.Album_Photo_Rear_FileList,queryParams);
            }

            //中间
            if(isCheckMid) {
                queryParams.setOffset(midPhotoOffset);
                midResponse = RequestBuilder.build(device, AbsApi.Album_Photo_Mid_FileList, queryParams);
            }

            //outside
            if(isCheckOutSide) {
                queryParams.setOffset(outsidePhotoOffset);
                outsideResponse = RequestBuilder.build(device, AbsApi.Album_Photo_Outside_FileList, queryParams);
            }

            photoPage = RemoteFileFetcher.queryFiles(device,
                    new Response[]{frontResponse, rearResponse, midResponse, outsideResponse},
                    1);

            if (photoPage.size() > 0) {
                photoList.addAll(photoPage);
                photoOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                rearPhotoOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                midPhotoOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                outsidePhotoOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;

                ThreadUtils.sleep(100L);
            }
            queryRounds++;
        } while ((isFetchAll || queryRounds < maxQueryRounds) && photoPage.size() > 0);
        // All photo folders are saved together under type 1.
        RemoteFileFetcher.saveFileList(null, photoList, 1, device);

        //查询事件
        List<RemoteFile> eventList = new ArrayList<>();
        List<RemoteFile> eventPage;
        // Event rounds are counted separately, using the same one-offset-step-for-all-folders rule
        // as video and photo.
        queryRounds = 0;
        do {
            //事件查询
            queryParams.setOffset(eventOffset);
            Response frontResponse = RequestBuilder.build(device, AbsApi.Album_Event_FileList, queryParams);
            Response rearResponse = null;
            Response midResponse = null;
            Response outsideResponse = null;

            //后视
            if(isCheckRear) {
                queryParams.setOffset(rearEventOffset);
                rearResponse = RequestBuilder.build(device, AbsApi.Album_Event_Rear_FileList,queryParams);
            }

            //中间
            if(isCheckMid) {
                queryParams.setOffset(midEventOffset);
                midResponse = RequestBuilder.build(device, AbsApi.Album_Event_Mid_FileList, queryParams);
            }

            //outside
            if(isCheckOutSide) {
                queryParams.setOffset(outsideEventOffset);
                outsideResponse = RequestBuilder.build(device, AbsApi.Album_Event_Outside_FileList, queryParams);
            }

            eventPage = RemoteFileFetcher.queryFiles(device,
                    new Response[]{frontResponse, rearResponse, midResponse, outsideResponse},
                    2);

            if (eventPage.size() > 0) {
                eventList.addAll(eventPage);
                eventOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                rearEventOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                midEventOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                outsideEventOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;

                ThreadUtils.sleep(100L);
            }
            queryRounds++;
        } while ((isFetchAll || queryRounds < maxQueryRounds) && eventPage.size() > 0);
        // Event results from every enabled folder are saved under type 2.
        RemoteFileFetcher.saveFileList(null, eventList, 2, device);

        //停车
        List<RemoteFile> parkPage;
        // Parking pages are added to fileList, the same list passed to the video save. This
        // mirrors the sequential path.
        queryRounds = 0;
        do {
            //停车查询
            queryParams.setOffset(parkOffset);
            Response frontResponse = RequestBuilder.build(device, AbsApi.Album_Park_FileList, queryParams);
            Response rearResponse = null;
            Response midResponse = null;
            Response outsideResponse = null;

            //后视
            if(isCheckRear) {
                queryParams.setOffset(rearParkOffset);
                rearResponse = RequestBuilder.build(device, AbsApi.Album_Park_Rear_FileList,queryParams);
            }

            //中间
            if(isCheckMid) {
                queryParams.setOffset(midParkOffset);
                midResponse = RequestBuilder.build(device, AbsApi.Album_Park_Mid_FileList, queryParams);
            }

            //outside
            if(isCheckOutSide) {
                queryParams.setOffset(outsideParkOffset);
                outsideResponse = RequestBuilder.build(device, AbsApi.Album_Park_Outside_FileList, queryParams);
            }

            parkPage = RemoteFileFetcher.queryFiles(device,
                    new Response[]{frontResponse, rearResponse, midResponse, outsideResponse},
                    3);

            if (parkPage.size() > 0) {
                fileList.addAll(parkPage);
                parkOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                rearParkOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                midParkOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                outsideParkOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;

                ThreadUtils.sleep(100L);
            }
            queryRounds++;
        } while ((isFetchAll || queryRounds < maxQueryRounds) && parkPage.size() > 0);
        // Saves the combined parking results under type 3.
        RemoteFileFetcher.saveFileList(null, fileList, 3, device);

        //查询录音
        List<RemoteFile> audioList = new ArrayList<>();
        List<RemoteFile> audioPage;
        // Audio sends only one request per round, but it still respects maxQueryRounds in limited
        // mode.
        queryRounds = 0;
        do {
            queryParams.setOffset(audioOffset);
            audioPage = RemoteFileFetcher.queryFiles(device,
                    new Response[]{RequestBuilder.build(device, AbsApi.Album_Audio_FileList, queryParams)},
                    6);
            if (audioPage.size() > 0) {
                audioList.addAll(audioPage);
                audioOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                ThreadUtils.sleep(100L);
            }
            queryRounds++;
        } while ((isFetchAll || queryRounds < maxQueryRounds) && audioPage.size() > 0);
        RemoteFileFetcher.saveFileList(null, audioList, 6, device);

        return new Response();
    }

    //逐个文件夹分页查询，当前文件夹无数据时标记完成并继续查询下一个文件夹
    public final synchronized List<RemoteFile> nextSequentialPage(Device device, int fileType) {
        // Returns the next page of one kind by walking the folders in the order front, rear, mid,
        // outside. A folder that returns null or an empty page is marked finished, and the call
        // goes through nextPage again to try the next enabled folder. Each hop sets one more flag,
        // so a kind recurses at most four times. For example, if front video is empty and rear is
        // enabled, videoFinished is set and the recursive call queries rear at rearVideoOffset.
        if (fileType == 0) {
            if (!videoFinished) {
                queryParams.setOffset(videoOffset);
                List<RemoteFile> page = RemoteFileFetcher.queryFiles(device,
                        new Response[]{RequestBuilder.build(device, AbsApi.Album_Video_FileList, queryParams)},
                        0);
                if (page != null && page.size() > 0) {
                    videoOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                    return page;
                } else {
                    videoFinished = true;
                    // The recursive call re-enters this instance's monitor, which Java's reentrant
                    // locks allow. nextPage routes it back here because the brand test gives the
                    // same answer.
                    return nextPage(device, fileType);
                }
            } else if((isCheckRear && !rearVideoFinished)){
                queryParams.setOffset(rearVideoOffset);
                List<RemoteFile> page = RemoteFileFetcher.queryFiles(device,
                        new Response[]{null, RequestBuilder.build(device, AbsApi.Album_Video_Rear_FileList, queryParams)},
                        0);
                if (page != null && page.size() > 0) {
                    rearVideoOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                    return page;
                } else {
                    rearVideoFinished = true;
                    return nextPage(device, fileType);
                }
            } else if(isCheckMid &&!midVideoFinished) {
                queryParams.setOffset(midVideoOffset);
                List<RemoteFile> page = RemoteFileFetcher.queryFiles(device,
                        new Response[]{null, null, RequestBuilder.build(device, AbsApi.Album_Video_Mid_FileList, queryParams)},
                        0);
                if (page != null && page.size() > 0) {
                    midVideoOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                    return page;
                } else {
                    midVideoFinished = true;
                    return nextPage(device, fileType);
                }
            } else if(isCheckOutSide &&!outsideVideoFinished) {
                // Outside is the last folder. Its page is returned as is, even when empty, and no
                // further recursion follows.
                queryParams.setOffset(outsideVideoOffset);
                List<RemoteFile> page = RemoteFileFetcher.queryFiles(device,
                        new Response[]{null, null, null,RequestBuilder.build(device, AbsApi.Album_Video_Outside_FileList, queryParams)},
                        0);
                if (page != null && page.size() > 0) {
                    outsideVideoOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                } else {
                    outsideVideoFinished = true;
                }
                return page;

            }
        } else if (fileType == 1) {
            // Photo uses the same folder walk as video, with type 1. Earlier folders must be
            // finished before a later one is queried.
            if (!photoFinished) {
                queryParams.setOffset(photoOffset);
                List<RemoteFile> page = RemoteFileFetcher.queryFiles(device, new Response[]{RequestBuilder.build(device, AbsApi.Album_Photo_FileList, queryParams)}, 1);
                if (page != null && page.size() > 0) {
                    photoOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                    return page;
                } else {
                    photoFinished = true;
                    return nextPage(device, fileType);
                }
            } else if(isCheckRear &&!rearPhotoFinished) {

                queryParams.setOffset(rearPhotoOffset);
                List<RemoteFile> page = RemoteFileFetcher.queryFiles(device,
                        new Response[]{null,RequestBuilder.build(device, AbsApi.Album_Photo_Rear_FileList, queryParams)},
                        1);
                if (page != null && page.size() > 0) {
                    rearPhotoOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                    return page;
                } else {
                    rearPhotoFinished = true;
                    return nextPage(device, fileType);
                }
            } else if(isCheckMid &&!midPhotoFinished) {
                queryParams.setOffset(midPhotoOffset);
                List<RemoteFile> page = RemoteFileFetcher.queryFiles(device,
                        new Response[]{null, null, RequestBuilder.build(device, AbsApi.Album_Photo_Mid_FileList, queryParams)},
                        1);
                if (page != null && page.size() > 0) {
                    midPhotoOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                    return page;
                } else {
                    midPhotoFinished = true;
                    return nextPage(device, fileType);
                }
            } else if(isCheckOutSide &&!outsidePhotoFinished) {
                queryParams.setOffset(outsidePhotoOffset);
                List<RemoteFile> page = RemoteFileFetcher.queryFiles(device,
                        new Response[]{null, null,null, RequestBuilder.build(device, AbsApi.Album_Photo_Outside_FileList, queryParams)},
                        1);
                if (page != null && page.size() > 0) {
                    outsidePhotoOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                } else {
                    outsidePhotoFinished = true;
                }
                return page;
            }
        } else if (fileType == 2) {
            // Event paging follows the same walk under type 2. Its offsets carry on from where
            // listFiles stopped.
            if (!eventFinished) {
                queryParams.setOffset(eventOffset);
                List<RemoteFile> page = RemoteFileFetcher.queryFiles(device,
                        new Response[]{RequestBuilder.build(device, AbsApi.Album_Event_FileList, queryParams)},
                        2);
                if (page != null && page.size() > 0) {
                    eventOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                    return page;
                } else {
                    eventFinished = true;
                    return nextPage(device, fileType);
                }
            } else if(isCheckRear &&!rearEventFinished) {
                queryParams.setOffset(rearEventOffset);
                List<RemoteFile> page = RemoteFileFetcher.queryFiles(device,
                        new Response[]{null,RequestBuilder.build(device, AbsApi.Album_Event_Rear_FileList, queryParams)},
                        2);
                if (page != null && page.size() > 0) {
                    rearEventOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                    return page;
                } else {
                    rearEventFinished = true;
                    return nextPage(device, fileType);
                }
            } else if(isCheckMid &&!midEventFinished) {
                queryParams.setOffset(midEventOffset);
                List<RemoteFile> page = RemoteFileFetcher.queryFiles(device,
                        new Response[]{null, null, RequestBuilder.build(device, AbsApi.Album_Event_Mid_FileList, queryParams)},
                        2);
                if (page != null && page.size() > 0) {
                    midEventOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                    return page;
                } else {
                    midEventFinished = true;
                    return nextPage(device, fileType);
                }
            } else if(isCheckOutSide &&!outsideEventFinished) {
                queryParams.setOffset(outsideEventOffset);
                List<RemoteFile> page = RemoteFileFetcher.queryFiles(device,
                        new Response[]{null, null,null, RequestBuilder.build(device, AbsApi.Album_Event_Outside_FileList, queryParams)},
                        2);
                if (page != null && page.size() > 0) {
                    outsideEventOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                } else {
                    outsideEventFinished = true;
                }
                return page;
            }
        } else if (fileType == 3) {
            // Parking walks the same four folders under type 3.
            if (!parkFinished) {
                queryParams.setOffset(parkOffset);
                List<RemoteFile> page = RemoteFileFetcher.queryFiles(device,
                        new Response[]{RequestBuilder.build(device, AbsApi.Album_Park_FileList, queryParams)},
                        3);
                if (page != null && page.size() > 0) {
                    parkOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                    return page;
                } else {
                    parkFinished = true;
                    return nextPage(device, fileType);
                }
            } else if(isCheckRear &&!rearParkFinished) {
                queryParams.setOffset(rearParkOffset);
                List<RemoteFile> page = RemoteFileFetcher.queryFiles(device,
                        new Response[]{null, RequestBuilder.build(device, AbsApi.Album_Park_Rear_FileList, queryParams)},
                        3);
                if (page != null && page.size() > 0) {
                    rearParkOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                    return page;
                } else {
                    rearParkFinished = true;
                    return nextPage(device, fileType);
                }
            } else if(isCheckMid &&!midParkFinished) {
                queryParams.setOffset(midParkOffset);
                List<RemoteFile> page = RemoteFileFetcher.queryFiles(device,
                        new Response[]{null, null, RequestBuilder.build(device, AbsApi.Album_Park_Mid_FileList, queryParams)},
                        3);
                if (page != null && page.size() > 0) {
                    midParkOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                    return page;
                } else {
                    midParkFinished = true;
                    return nextPage(device, fileType);
                }
            }else if(isCheckOutSide &&!outsideParkFinished) {
                queryParams.setOffset(outsideParkOffset);
                List<RemoteFile> page = RemoteFileFetcher.queryFiles(device,
                        new Response[]{null, null,null, RequestBuilder.build(device, AbsApi.Album_Park_Outside_FileList, queryParams)},
                        3);
                if (page != null && page.size() > 0) {
                    outsideParkOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                } else {
                    outsideParkFinished = true;
                }
                return page;
            }
        } else if (fileType == 6) {
            // Audio has only the front folder. Once it is finished, the call drops through to the
            // empty list below.
            if (!audioFinished) {
                queryParams.setOffset(audioOffset);
                List<RemoteFile> page = RemoteFileFetcher.queryFiles(device, new Response[]{RequestBuilder.build(device, AbsApi.Album_Audio_FileList, queryParams)}, 6);
                if (page.size() > 0) {
                    audioOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                    return page;
                } else {
                    audioFinished = true;
                    return nextPage(device, fileType);
                }
            }
        }

        // Reached when every enabled folder of the kind is finished, or for a kind other than 0,
        // 1, 2, 3 or 6. The caller gets an empty list here, not null.
        return new ArrayList<>();
    }

    //每次同时请求各摄像头文件夹的下一页，未知的文件类型返回null
    public final synchronized List<RemoteFile> fetchParallelPage(Device device, int fileType) {
        // Each call makes one combined query with the same slot layout and offset rule as
        // fetchFilesParallel. No finished flags are kept, so after the device runs out of files,
        // each call repeats the query at the same offsets and returns whatever queryFiles gives.
        if (fileType == 0) {
            queryParams.setOffset(videoOffset);
            Response frontResponse = RequestBuilder.build(device, AbsApi.Album_Video_FileList, queryParams);
            Response rearResponse = null;
            Response midResponse = null;
            Response outsideResponse = null;


            //后视
            if(isCheckRear) {
                queryParams.setOffset(rearVideoOffset);
                rearResponse = RequestBuilder.build(device, AbsApi.Album_Video_Rear_FileList, queryParams);
            }

            if(isCheckMid) {
                //中间
                queryParams.setOffset(midVideoOffset);
                midResponse = RequestBuilder.build(device, AbsApi.Album_Video_Mid_FileList, queryParams);
            }

            if(isCheckOutSide) {
                //outside
                queryParams.setOffset(outsideVideoOffset);
                outsideResponse = RequestBuilder.build(device, AbsApi.Album_Video_Outside_FileList, queryParams);
            }

            List<RemoteFile> page= RemoteFileFetcher.queryFiles(device,
                    new Response[]{frontResponse, rearResponse, midResponse, outsideResponse},
                    0);
            // Offsets move only when the page has data. After an empty or null page they stay put,
            // so a later call asks for the same page again.
            if(page != null && page.size() > 0) {
                videoOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                rearVideoOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                midVideoOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                outsideVideoOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
            }

            return page;
        } else if (fileType == 1) {
            // The photo request is built from the shared queryParams, with each folder's offset
            // set just before its own build.
            queryParams.setOffset(photoOffset);
            Response frontResponse = RequestBuilder.build(device, AbsApi.Album_Photo_FileList, queryParams);
            Response rearResponse = null;
            Response midResponse = null;
            Response outsideResponse = null;

            //后视
            if(isCheckRear) {
                queryParams.setOffset(rearPhotoOffset);
                rearResponse = RequestBuilder.build(device, AbsApi.Album_Photo_Rear_FileList, queryParams);
            }

            if(isCheckMid) {
                //中间
                queryParams.setOffset(midPhotoOffset);
                midResponse = RequestBuilder.build(device, AbsApi.Album_Photo_Mid_FileList, queryParams);
            }

            if(isCheckOutSide) {
                //outside
                queryParams.setOffset(outsidePhotoOffset);
                outsideResponse = RequestBuilder.build(device, AbsApi.Album_Photo_Outside_FileList, queryParams);
            }

            List<RemoteFile> page = RemoteFileFetcher.queryFiles(device,
                    new Response[]{frontResponse, rearResponse, midResponse, outsideResponse},
                    1);

            if(page != null && page.size() > 0) {
                photoOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                rearPhotoOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                midPhotoOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                outsidePhotoOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
            }

            return page;
        } else if (fileType == 2) {
            // The event branch mirrors video and photo, with type 2 passed to queryFiles.
            queryParams.setOffset(eventOffset);
            Response frontResponse = RequestBuilder.build(device, AbsApi.Album_Event_FileList, queryParams);
            Response rearResponse = null;
            Response midResponse = null;
            Response outsideResponse = null;

            //后视
            if(isCheckRear) {
                queryParams.setOffset(rearEventOffset);
                rearResponse = RequestBuilder.build(device, AbsApi.Album_Event_Rear_FileList, queryParams);
            }

            if(isCheckMid) {
                //中间
                queryParams.setOffset(midEventOffset);
                midResponse = RequestBuilder.build(device, AbsApi.Album_Event_Mid_FileList, queryParams);
            }

            if(isCheckOutSide) {
                //outside
                queryParams.setOffset(outsideEventOffset);
                outsideResponse = RequestBuilder.build(device, AbsApi.Album_Event_Outside_FileList, queryParams);
            }

            List<RemoteFile> page = RemoteFileFetcher.queryFiles(device,
                    new Response[]{frontResponse, rearResponse, midResponse, outsideResponse},
                    2);
            if(page != null && page.size() > 0) {
                eventOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                rearEventOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                midEventOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                outsideEventOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
            }
            return page;
        } else if (fileType == 3) {
            // The parking branch mirrors the others, with type 3. Its offsets start where the bulk
            // fetch stopped.
            queryParams.setOffset(parkOffset);
            Response frontResponse = RequestBuilder.build(device, AbsApi.Album_Park_FileList, queryParams);
            Response rearResponse = null;
            Response midResponse = null;
            Response outsideResponse = null;

            //后视
            if(isCheckRear) {
                queryParams.setOffset(rearParkOffset);
                rearResponse = RequestBuilder.build(device, AbsApi.Album_Park_Rear_FileList, queryParams);
            }

            if(isCheckMid) {
                //中间
                queryParams.setOffset(midParkOffset);
                midResponse = RequestBuilder.build(device, AbsApi.Album_Park_Mid_FileList, queryParams);
            }

            if(isCheckOutSide) {
                //outside
                queryParams.setOffset(outsideParkOffset);
                outsideResponse = RequestBuilder.build(device, AbsApi.Album_Park_Outside_FileList, queryParams);
            }


            List<RemoteFile> page = RemoteFileFetcher.queryFiles(device,
                    new Response[]{frontResponse, rearResponse, midResponse, outsideResponse},
                    3);
            if(page != null && page.size() > 0) {
                parkOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                rearParkOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                midParkOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
                outsideParkOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
            }
            return page;
        } else if (fileType == 6) {
            // Audio sends a one-element array, so only slot 0 is filled. The offset advances on a
            // non-empty page.
            queryParams.setOffset(audioOffset);
            Response audioResponse = RequestBuilder.build(device, AbsApi.Album_Audio_FileList, queryParams);
            List<RemoteFile> page = RemoteFileFetcher.queryFiles(device, new Response[]{audioResponse}, 6);
            if (page.size() > 0) audioOffset += FileQueryParams.QUERY_FILE_PAGE_SIZE;
            return page;
        }
        // On this path, callers of nextPage get null for an unknown kind, whereas the sequential
        // path returns an empty list.
        return null;
    }

    public final boolean isCombinedQueryDevice(Device device) {
        // The brand is compared ignoring case. With the constant on the left, a null brand gives
        // false instead of throwing.
        return "PAPAGO".equalsIgnoreCase(device.brand);
    }

}
