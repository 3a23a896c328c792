package com.raltaren.core.business;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.raltaren.core.R;
import com.raltaren.core.activity.AcTitleCoversView;
import com.raltaren.core.util.APGLog;
import com.raltaren.core.util.GlobalConstants;
import com.raltaren.core.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;

import vn.kloon.android.core.exceptions.ApplicationException;
import vn.kloon.android.core.util.PreferenceManager;

/**
 * Downloads an issue's files: the files list from SERVER_API /files_list, then each file it names from the file
 * server into the issue folder. Progress goes to the handler as MSG_DOWNLOAD_PROGRESS messages; a cancel
 * (AcTitleCoversView.isCancelDownload) stops the download before the next file.
 */
public class FileItemListDownloader {

    /** what of the progress messages: arg1 = percent done (0-100), obj = time left as "mm:ss". */
    public static final int MSG_DOWNLOAD_PROGRESS = 1001;

    /**
     * itemType of a files list entry: 0 document, 1 content, 2 tap areas, 3 audio, 4 video, 5 gallery images; the
     * update flags select the same kinds.
     */
    private static final int ITEM_TYPES = 6;

    private final Context context;
    private final String uniqueID;
    private final String coverLabeltext;
    private final Handler displayMessageHandler;

    public FileItemListDownloader(Context context, String uniqueID, String coverLabeltext, Handler displayMessageHandler) {
        this.context = context;
        this.uniqueID = uniqueID;
        this.coverLabeltext = coverLabeltext;
        this.displayMessageHandler = displayMessageHandler;
    }

    /**
     * Blocking despite its name. A full download (no update flag set) fetches every file not already complete in
     * the issue folder; an update fetches the files of the flagged kinds whose content changed. Files are stored
     * encrypted (".padcloud") when isEncrypted.
     *
     * @return true when every file is there, false when cancelled
     * @throws ApplicationException with the text msg_not_enough_storage_for_download when the files do not fit
     * @throws IOException when the list or a file can't be had
     */
    public boolean downloadFileItemListNonBlockingForIssueID(String uniqueID, String base64Receipt, String pwd1, String pwd2,
            boolean isEncrypted, byte[] appKey, boolean documentNeedUpdate, boolean contentNeedUpdate, boolean tapareaNeedUpdate,
            boolean audioNeedUpdate, boolean videoNeedUpdate, boolean galleryImageNeedUpdate) throws IOException {
        boolean[] kinds = {documentNeedUpdate, contentNeedUpdate, tapareaNeedUpdate, audioNeedUpdate, videoNeedUpdate, galleryImageNeedUpdate};
        boolean update = false;
        for (boolean kind : kinds) {
            update |= kind;
        }
        PreferenceManager pm = new PreferenceManager(context);
        String issueFolder = Utils.getIssueFolderPathInInternal(context, pm.getString("KEY_PUBLICATION_FOLDER", ""), uniqueID);
        List<JSONObject> toDownload = new ArrayList<JSONObject>();
        long total = 0;
        try {
            JSONArray items = new JSONArray(FilesDownloader.readText(context, filesListURL(pm, uniqueID, base64Receipt)));
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                int type = item.optInt("itemType", 0);
                if (update && (type < 0 || type >= ITEM_TYPES || !kinds[type])) {
                    continue;
                }
                File folder = new File(issueFolder, item.optString("targetDirectory", ""));
                String name = item.getString("targetFileName");
                boolean needed = isEncrypted ? update || !new File(folder, name + GlobalConstants.PAD_CLOUD_TYPE).exists()
                        : !sameContent(new File(folder, name), item.optLong("version", -1));
                if (needed) {
                    toDownload.add(item);
                    total += item.optLong("fileSize", 0);
                }
            }
        } catch (JSONException e) {
            throw new IOException("bad files list for " + uniqueID, e);
        }
        APGLog.d("FileItemListDownloader " + coverLabeltext + ": " + toDownload.size() + " files, " + total + " bytes");
        if (total >= Utils.getInternalAvailableSpace()) {
            throw new ApplicationException(context.getString(R.string.msg_not_enough_storage_for_download));
        }
        long done = 0;
        long start = SystemClock.elapsedRealtime();
        progress(0, total, start);
        for (JSONObject item : toDownload) {
            if (AcTitleCoversView.isCancelDownload) {
                APGLog.d("FileItemListDownloader cancelled " + uniqueID);
                return false;
            }
            File folder = new File(issueFolder, item.optString("targetDirectory", ""));
            String name = item.optString("targetFileName");
            if (!FilesDownloader.downloadFileFromURL(context, item.optString("sourceURL"), name, folder.getPath(), true, appKey, pwd1,
                    pwd2, isEncrypted)) {
                throw new IOException("download failed: " + item.optString("sourceURL"));
            }
            done += item.optLong("fileSize", 0);
            progress(done, total, start);
        }
        return !AcTitleCoversView.isCancelDownload;
    }

    private String filesListURL(PreferenceManager pm, String uniqueID, String base64Receipt) throws IOException {
        return BuGlobals.getInstance(context).serverIssueFilesListURL()
                + "?lang=" + encode(context.getString(R.string.languageID))
                + "&pdid=" + encode(pm.getString("udid", ""))
                + "&publication=" + encode(pm.getString("KEY_PUBLICATION_ID", ""))
                + "&platform=" + Utils.getHardwarePlatform()
                + "&cv=" + encode(Utils.getClientVersion(context))
                + "&issue=" + encode(uniqueID)
                + "&receipt=" + encode(base64Receipt == null ? "" : base64Receipt);
    }

    /** Sends the percent done and the time left, estimated from the speed so far, to the handler. */
    private void progress(long done, long total, long start) {
        if (displayMessageHandler == null) {
            return;
        }
        int percent = total <= 0 ? 100 : (int) (done * 100 / total);
        long elapsed = SystemClock.elapsedRealtime() - start;
        long left = done <= 0 ? 0 : elapsed * (total - done) / done / 1000;
        String timeLeft = String.format(Locale.US, "%02d:%02d", left / 60, left % 60);
        displayMessageHandler.obtainMessage(MSG_DOWNLOAD_PROGRESS, percent, 0, timeLeft).sendToTarget();
    }

    /** True when the file exists and its CRC32 is the version the list gives. */
    private static boolean sameContent(File file, long version) throws IOException {
        if (!file.isFile()) {
            return false;
        }
        CRC32 crc = new CRC32();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[GlobalConstants.IO_BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                crc.update(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return crc.getValue() == version;
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value, "UTF-8");
    }
}
