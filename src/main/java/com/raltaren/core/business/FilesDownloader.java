package com.raltaren.core.business;

import android.content.Context;
import android.content.Intent;

import com.raltaren.core.database.services.PublicationIssueSqliteService;
import com.raltaren.core.entity.EnPublicationIssue;
import com.raltaren.core.util.APGLog;
import com.raltaren.core.util.GlobalConstants;
import com.raltaren.core.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import vn.kloon.android.core.util.PreferenceManager;
import vn.kloon.android.core.util.StringUtils;

/**
 * Downloads files of the file server (SERVER_FILES) into the publication folders: covers, small covers, headline
 * images. A file URL given as a key ("issues/abc/cover.jpg") is taken relative to SERVER_FILES; a full http(s) URL
 * is used as it is.
 */
public class FilesDownloader {

    public static final String FILE_DOWNLOAD_SUCCESSFUL = "com.raltaren.core.FILE_DOWNLOAD_SUCCESSFUL";

    private static final int TIMEOUT = 30000;

    private final Context context;

    public FilesDownloader(Context context) {
        this.context = context;
    }

    /**
     * Starts a background download of the full covers (coverimg_<publication>_<id>.jpg in each issue folder) of the
     * issues that need one: flagged needsCoverDownload or coverNeedsUpdate, or without a cover file. The stored
     * issue is marked as having its cover after each download; FILE_DOWNLOAD_SUCCESSFUL is broadcast when all are
     * done.
     *
     * @return the number of covers being downloaded, or -1 when there is no list
     */
    public int downloadCoversNonBlockingForIssueList(ArrayList<EnPublicationIssue> issues, Context ctx, final byte[] appKey,
            final String pwd1, final String pwd2, final boolean isDocumentEncryptionClient) {
        if (issues == null) {
            return -1;
        }
        PreferenceManager pm = new PreferenceManager(context);
        final String publication = pm.getString("KEY_PUBLICATION_ID", "");
        final String publicationFolder = pm.getString("KEY_PUBLICATION_FOLDER", "");
        final ArrayList<EnPublicationIssue> toDownload = new ArrayList<EnPublicationIssue>();
        for (EnPublicationIssue issue : issues) {
            String cover = Utils.getIssueResource(Utils.getIssueFolderPathInInternal(context, publicationFolder, issue.getUniqueID()),
                    GlobalConstants.COVERIMG_STRING, publication, issue.getUniqueID(), GlobalConstants.JPG_TYPE);
            boolean missing = !new File(cover).exists() && !new File(cover + GlobalConstants.PAD_CLOUD_TYPE).exists();
            if (StringUtils.isNotBlank(issue.getCoverURL()) && (missing || issue.isNeedsCoverDownload() || issue.isCoverNeedsUpdate())) {
                toDownload.add(issue);
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                PublicationIssueSqliteService service = new PublicationIssueSqliteService(context);
                for (EnPublicationIssue issue : toDownload) {
                    boolean done = downloadFileFromURL(context, issue.getCoverURL(),
                            Utils.getIssueResource("", GlobalConstants.COVERIMG_STRING, publication, issue.getUniqueID(), GlobalConstants.JPG_TYPE),
                            Utils.getIssueFolderPathInInternal(context, publicationFolder, issue.getUniqueID()), true,
                            appKey, pwd1, pwd2, isDocumentEncryptionClient && !issue.isClientNoLocalEncryption());
                    if (done) {
                        try {
                            EnPublicationIssue stored = service.getIssue(issue.getUniqueID());
                            if (stored != null) {
                                stored.setNeedsCoverDownload(false);
                                service.saveIssue(stored);
                            }
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }
                context.sendBroadcast(new Intent(FILE_DOWNLOAD_SUCCESSFUL));
            }
        }, "covers").start();
        return toDownload.size();
    }

    /**
     * Downloads url into targetFolder/targetFileName (the folder is made when missing). The file is written under a
     * ".download" name first and takes its name only when complete. With encrypt, the file is stored encrypted as
     * targetFileName.padcloud (its key file beside it) and a plain copy is removed.
     *
     * @param overwrite false keeps a file that is already there
     * @return true when the file is there
     */
    public static boolean downloadFileFromURL(Context context, String url, String targetFileName, String targetFolder, boolean overwrite,
            byte[] appKey, String pwd1, String pwd2, boolean encrypt) {
        if (StringUtils.isBlank(url) || StringUtils.isBlank(targetFileName)) {
            return false;
        }
        File folder = new File(targetFolder);
        File target = new File(folder, targetFileName);
        File encrypted = new File(folder, targetFileName + GlobalConstants.PAD_CLOUD_TYPE);
        if (!overwrite && (encrypt ? encrypted : target).exists()) {
            return true;
        }
        folder.mkdirs();
        File temp = new File(folder, targetFileName + GlobalConstants.DOWNLOAD_TEMP_TYPE);
        try {
            HttpURLConnection connection = open(context, url);
            try {
                InputStream in = connection.getInputStream();
                try {
                    if (encrypt) {
                        byte[] fileKey = BuEncryption.createFileKey(appKey, pwd1, targetFolder, targetFileName);
                        BuEncryption.encrypt(in, temp, BuEncryption.cryptKey(targetFileName, appKey, fileKey, pwd2));
                    } else {
                        BuEncryption.copy(in, temp);
                    }
                } finally {
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
            File done = encrypt ? encrypted : target;
            done.delete();
            if (!temp.renameTo(done)) {
                throw new IOException("cannot rename " + temp);
            }
            if (encrypt) {
                target.delete();
            }
            return true;
        } catch (IOException e) {
            APGLog.e("FilesDownloader", "downloadFileFromURL " + url + ": " + e);
            temp.delete();
            return false;
        }
    }

    /** The server's answer to a GET of url (a key is taken relative to SERVER_FILES), or an IOException. */
    static HttpURLConnection open(Context context, String url) throws IOException {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            String base = new PreferenceManager(context).getString("SERVER_FILES", "");
            url = base + (url.startsWith("/") ? "" : "/") + url;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        int status = connection.getResponseCode();
        if (status != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("HTTP " + status + " for " + url);
        }
        return connection;
    }

    /** The text the server answers to a GET of url. */
    static String readText(Context context, String url) throws IOException {
        HttpURLConnection connection = open(context, url);
        try {
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                BuEncryption.copy(in, out);
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
