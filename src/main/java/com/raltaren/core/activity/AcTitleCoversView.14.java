package com.raltaren.core.activity;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.raltaren.core.R;
import com.raltaren.core.business.BuEncryption;
import com.raltaren.core.business.BuFuncPdfReader;
import com.raltaren.core.business.BuPublicationIssue;
import com.raltaren.core.entity.EnPublicationIssue;
import com.raltaren.core.eventlogging.EventLogger;
import com.raltaren.core.eventlogging.LogEvent;
import com.raltaren.core.interfaces.MigrationDataListener;
import com.raltaren.core.util.APGLog;
import com.raltaren.core.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import vn.kloon.android.core.util.StringUtils;

/**
 * Shows the title covers and runs the issue tasks: delete, open externally, forward by mail, and
 * the download chain. The two static fields are shared by every instance of this activity.
 */
@SuppressLint("NewApi")
public class AcTitleCoversView extends AppActivity implements View.OnClickListener, MigrationDataListener,
        AdapterView.OnItemClickListener, FeedListFragment.OnBackKeyListener {
    /**
     * Null means no download is running. The download task returns 0 at once when it is null, and
     * every finished download sets it back to null.
     */
    public static EnPublicationIssue currentlyDownloadingIssue = null;

    /**
     * Read only when a download finishes. It is reset to false on every path through that handler,
     * so one cancel affects one download.
     */
    public static boolean isCancelDownload = false;

    /**
     * While true, a finished download leaves the download UI as it is.
     */
    boolean isRecheckServerIssue = false;
    private ProgressDialog mProgressDialog;

    private String openIssueID;
    /**
     * If this is not blank when a download is cancelled, the issue with this ID is deleted instead
     * of saved. It is cleared only after the delete succeeds.
     */
    private String strIssueIDToDelete;

    private EnPublicationIssue nextIssueToDownload;

    private ArrayList<EnPublicationIssue> serverIssuesList;

    private EnPublicationIssue selectedIssue;
    private EnPublicationIssue longSelectedIssue;

    /**
     * Becomes part of the key string for encrypted documents, so it must be set before an
     * encrypted issue is opened or forwarded.
     */
    private byte[] appKey;

    /**
     * The issue is captured on the UI thread in onPreExecute, so clearing longSelectedIssue later
     * does not affect the delete. doInBackground always returns 0, and errors are only printed.
     */
    private class DeleteIssueAsyncTask extends AsyncTask<Integer, Integer, Integer> {
        EnPublicationIssue item;

        @Override
        protected void onPreExecute() {
            item = longSelectedIssue;
        }

        @Override
        protected Integer doInBackground(Integer... arg0) {
            int result = 0;
            if (!isCancelled() && item != null) {
                try {
                    BuPublicationIssue.deletePublicationIssueByID(AcTitleCoversView.this, getTargetPublication(),
                            getPreferenceManager().getString("KEY_PUBLICATION_FOLDER", ""), item.getUniqueID(), true);

                    if (item.isLogEvents() || getPreferenceManager().getBoolean(
                            "logAllIssueEvents", false))    //log delete event if needed
                        EventLogger.init(AcTitleCoversView.this)
                                .logEventOfType(LogEvent.EventType_DocumentSubscriberDeleted, item);
                    // Clears the remembered open issue when it is the one just deleted, so the app
                    // state never names a removed issue. The IDs are compared ignoring case.
                    openIssueID = getPreferenceManager().getString("appState_idOfOpenIssue", "");
                    if (openIssueID.equalsIgnoreCase(item.getUniqueID()))
                        getPreferenceManager().saveString("appState_idOfOpenIssue", "");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The result is always 0, so only cancellation skips the refresh.
            if (result == 0 && !isCancelled())
                try {
                    APGLog.d("TUNT", "initializeCovers << 02 >>");
                    initializeCovers();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
            // Both selections are cleared even when the task was cancelled.
            selectedIssue = null;
            longSelectedIssue = null;
        }

    }

    /**
     * The first argument picks the action. Any value other than OPEN_EXTERNALLY takes the mail
     * path. The task yields the temp PDF path, or null when none was made.
     */
    private class OpenExternallyORIssueEmailForwardingAsyncTask extends AsyncTask<Integer, String, String> {
        public static final int OPEN_EXTERNALLY = 0;
        public static final int ISSUE_EMAIL_FORWARDING = 1;
        int taskChoice;
        private EnPublicationIssue item;

        @Override
        protected void onPreExecute() {
            item = longSelectedIssue;
        }

        @Override
        protected String doInBackground(Integer... taskCho) {
            // The task must be executed with at least one argument.
            this.taskChoice = taskCho[0];
            String pdfTempPath = null;
            if (!isCancelled() && item != null) {
                try {
                    // Issues that cannot be deleted are read from the assets folder under
                    // KEY_PUBLICATION_ID. All others are read from internal storage under the
                    // target publication.
                    boolean isInternalIssue = item.isCanNotBeDeleted();

                    String strTargetPublicationFolder = getPreferenceManager()
                            .getString("KEY_PUBLICATION_FOLDER", "");

                    String pdfPath;
                    if (isInternalIssue) {
                        pdfPath = Utils.getIssueResource(
                                Utils.getInternalIssueFolderPathInAsset(isTablet()),
                                "issue",
                                getPreferenceManager().getString("KEY_PUBLICATION_ID", ""),
                                item.getUniqueID(), ".pdf"
                        );
                    } else {
                        pdfPath = Utils.getIssueResource(
                                Utils.getIssueFolderPathInInternal(
                                        AcTitleCoversView.this,
                                        strTargetPublicationFolder,
                                        item.getUniqueID()
                                ),
                                "issue",
                                getTargetPublication(), item.getUniqueID(), ".pdf");
                    }

                    // The temp copy always goes to the SD card folder, whichever source is used.
                    String targetPath = Utils.getIssueResource(Utils.getIssueFolderPathInSDCard(AcTitleCoversView.this,
                            strTargetPublicationFolder, item.getUniqueID()), "issue", getTargetPublication(),
                            item.getUniqueID(), ".pdf");

                    if (isInternalIssue) {
                        pdfTempPath = BuFuncPdfReader.createTempDocumentPdf(AcTitleCoversView.this, pdfPath,
                                targetPath, item.getTitle(), item.isCanNotBeDeleted(), "");
                    } else {
                        File f = new File(pdfPath);
                        if (f.exists())
                            pdfTempPath = BuFuncPdfReader.createTempDocumentPdf(AcTitleCoversView.this, pdfPath,
                                    targetPath, item.getTitle(), item.isCanNotBeDeleted(), "");
                        else {
                            // only the encrypted document exists: build its key from the file name, app key and file key
                            String strIssuePath = Utils.getIssueFolderPathInInternal(AcTitleCoversView.this,
                                    strTargetPublicationFolder, item.getUniqueID());
                            // The last path segment is the file name. For example, "a/b/c.pdf"
                            // gives "c.pdf", and that name starts the key.
                            String[] fileNameEncryption = pdfPath.split(File.separator);
                            String encryptionKey = fileNameEncryption[fileNameEncryption.length - 1];
                            byte[] secretKey = BuEncryption.getFileKey(AcTitleCoversView.this,
                                    "0000", strIssuePath, encryptionKey);

                            // The key is the file name, then Base64 of the app key, then Base64 of
                            // the file key, then "0000". Base64.DEFAULT ends each encoded part
                            // with a newline, so the same flags are needed wherever this key is
                            // built again.
                            StringBuilder idCryptKey = new StringBuilder(encryptionKey);
                            idCryptKey.append(Base64.encodeToString(appKey, Base64.DEFAULT))
                                    .append(Base64.encodeToString(secretKey, Base64.DEFAULT))
                                    .append("0000");
                            // The encrypted file sits next to the plain PDF path, with ".padcloud"
                            // appended.
                            pdfPath = pdfPath + ".padcloud";
                            pdfTempPath = BuFuncPdfReader.createTempDocumentPdf(AcTitleCoversView.this, pdfPath,
                                    targetPath, item.getTitle(), item.isCanNotBeDeleted(), idCryptKey.toString());
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return pdfTempPath;
        }

        @Override
        protected void onPostExecute(String result) {
            // Only a missing path or a cancel dismisses the dialog here. On success it stays open
            // while the viewer or mail app starts.
            if (result != null) {
                if (!isCancelled()) {
                    // The temp file's issue ID and path are stored before launching.
                    getPreferenceManager().saveString("tempPdfFileUniqueId", item.getUniqueID());
                    getPreferenceManager().saveString("tempPdfFilePath", result);
                    if (taskChoice == OPEN_EXTERNALLY) {
                        File file = new File(result);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setDataAndType(Uri.fromFile(file), "application/pdf");
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        // The request codes, 42 for viewing and 43 for mail, tell apart the
                        // results of the two launches.
                        startActivityForResult(i, 42);
                    } else {
                        File f = new File(result);
                        Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
                        intent.setType("application/pdf");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                        try {
                            // If no app can send the file, nothing happens and no message is
                            // shown.
                            startActivityForResult(Intent.createChooser(intent, "Send mail..."),
                                    43);
                        } catch (android.content.ActivityNotFoundException ex) {

                        }
                    }
                } else {
                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();
                }
            } else {
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();
            }

            // Cleared whether or not a temp file was made.
            longSelectedIssue = null;
        }
    }

    /**
     * Reports a finished download for the issue ID in params[0] off the UI thread. It is started
     * only for issues with a download limit.
     */
    private class DownloadCompleteAsyncTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
        }

        @Override
        protected Void doInBackground(String... params) {
            Utils.sendIssueDownloaded(AcTitleCoversView.this, params[0]);
            return null;
        }

        @Override
        protected void onPreExecute() {
        }

    }

    /**
     * Result codes: 0 means no file list or an error, 2 means the download is complete, 3 means
     * there is not enough storage. Any other value takes the general branch.
     */
    public class DownloadFileItemsForIssueAsyncTask extends AsyncTask<Integer, String, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            APGLog.d("doInBackground");
            int result = 0;
            if (currentlyDownloadingIssue == null) {
                APGLog.d("currentlyDownloadingIssue null");
                return result;
            }
            try {
                if (currentlyDownloadingIssue.isDownloadedAndReady())
                    result = processDownloadedIssue();
                else
                    result = updateFileListForIssueDownload(this);
            } catch (Exception ex) {
                ex.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(String... values) {
        }

        @Override
        protected void onPostExecute(Integer result) {
            APGLog.d("DownloadFileItemsForIssueAsyncTask onPostExecute result " + result);
            boolean isContinueDownload = false;
            // A complete download is unscheduled, marked ready and saved before the next one is
            // considered.
            if (result == 2 && currentlyDownloadingIssue != null) {
                isContinueDownload = true;
                currentlyDownloadingIssue.setScheduledForDownload(0);
                currentlyDownloadingIssue.setDownloadedAndReady(true);
                currentlyDownloadingIssue.setNeedsThumbCreation(false);

                // take over the change timestamps of the matching server issue
                if (serverIssuesList != null && serverIssuesList.size() > 0) {
                    for (EnPublicationIssue issue : serverIssuesList) {
                        if (currentlyDownloadingIssue.getUniqueID().equals(issue.getUniqueID())) {
                            currentlyDownloadingIssue.setChangeTimestampCover(issue.getChangeTimestampCover());
                            currentlyDownloadingIssue.setChangeTimestampTitle(issue.getChangeTimestampTitle());
                            currentlyDownloadingIssue.setChangeTimestampSettings(issue.getChangeTimestampSettings());
                            currentlyDownloadingIssue.setChangeTimestampDocument(issue.getChangeTimestampDocument());
                            currentlyDownloadingIssue.setChangeTimestampContent(issue.getChangeTimestampContent());
                            currentlyDownloadingIssue.setChangeTimestampTaparea(issue.getChangeTimestampTaparea());
                            break;
                        }
                    }
                }
                try {
                    BuPublicationIssue.saveIssueToDatabase(currentlyDownloadingIssue, AcTitleCoversView.this);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                if (currentlyDownloadingIssue.hasDownloadLimit())
                    executeDownloadCompleteAsyncTask(currentlyDownloadingIssue.getUniqueID());
            } else if (isCancelDownload) {
                // A cancel with no pending delete keeps the issue. If any part was flagged for
                // update, it is marked ready again and each timestamp is taken from its Temp
                // counterpart.
                if (StringUtils.isBlank(strIssueIDToDelete)) {
                    currentlyDownloadingIssue.setScheduledForDownload(0);
                    if (currentlyDownloadingIssue.isDocumentNeedUpdateTemp()
                            || currentlyDownloadingIssue.isContentNeedUpdateTemp()
                            || currentlyDownloadingIssue.isTapareaNeedUpdateTemp()
                            || currentlyDownloadingIssue.isAudioNeedUpdateTemp()
                            || currentlyDownloadingIssue.isVideoNeedUpdateTemp()
                            || currentlyDownloadingIssue.isGalleryImageNeedUpdateTemp()) {
                        currentlyDownloadingIssue.setDownloadedAndReady(true);
                        currentlyDownloadingIssue.setNeedsThumbCreation(false);
                        currentlyDownloadingIssue.setChangeTimestampDocument(currentlyDownloadingIssue.getChangeTimestampDocumentTemp());
                        currentlyDownloadingIssue.setChangeTimestampContent(currentlyDownloadingIssue.getChangeTimestampContentTemp());
                        currentlyDownloadingIssue.setChangeTimestampTaparea(currentlyDownloadingIssue.getChangeTimestampTapareaTemp());
                        currentlyDownloadingIssue.setChangeTimestampAudio(currentlyDownloadingIssue.getChangeTimestampAudioTemp());
                        currentlyDownloadingIssue.setChangeTimestampVideo(currentlyDownloadingIssue.getChangeTimestampVideoTemp());
                        currentlyDownloadingIssue.setChangeTimestampGalleryImage(currentlyDownloadingIssue.getChangeTimestampGalleryImageTemp());
                    }
                    try {
                        BuPublicationIssue.saveIssueToDatabase(currentlyDownloadingIssue, AcTitleCoversView.this);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        BuPublicationIssue.deletePublicationIssueByID(AcTitleCoversView.this, getTargetPublication(),
                                getTargetPublicationFolder(), strIssueIDToDelete, true);
                        strIssueIDToDelete = "";
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
            // Cleared before the covers are redrawn, so the next download can start.
            currentlyDownloadingIssue = null;
            mLlaDownloadDialog.setVisibility(View.GONE);
            try {
                APGLog.d("TUNT", "initializeCovers << 05.1 >>");
                isShowHeadLineStripesModeAnimation = false;
                initializeCovers();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // A cancel suppresses the missing-file-list alert and the server recheck.
            if (result == 0 && !isCancelDownload) {
                showAlert(R.string.msgNoServerFilelist);
                recheckServerIssues();
            } else if (result == 3) {
                try {
                    APGLog.d("TUNT", "initializeCovers << 05.2 >>");
                    initializeCovers();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if (!isRecheckServerIssue) {
                    updateIssueDownloadUI(false);
                }
                showAlert(R.string.msg_not_enough_storage_for_download);
                isCancelDownload = false;
                return;
            } else {
                try {
                    // Covers are redrawn again only if an issue was removed for a territory
                    // breach.
                    if (removeIssueIfBreachTerritories()) {
                        APGLog.d("TUNT", "initializeCovers << 06 >>");
                        initializeCovers();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                if (!isRecheckServerIssue) {
                    updateIssueDownloadUI(false);
                }
            }
            isCancelDownload = false;
            if (isContinueDownload) {
                try {
                    EnPublicationIssue nextIssueToDownloadDb = BuPublicationIssue
                            .getNextPublicationIssueToDownloadFromDatabase(AcTitleCoversView.this);
                    // The database decides whether another download follows; it goes ahead only
                    // when its schedule value is above 0.
                    if (nextIssueToDownloadDb != null && nextIssueToDownloadDb.getScheduledForDownload() > 0) {
                        APGLog.d("nextIssueToDownload.getScheduledForDownload() " + nextIssueToDownloadDb.getScheduledForDownload() + " " + nextIssueToDownloadDb.getTitle());
                        if (currentlyDownloadingIssue == null) {
                            try {
                                // If cloning fails, the download chain stops here.
                                currentlyDownloadingIssue = nextIssueToDownload.clone();
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                                return;
                            }
                            currentlyDownloadingIssue.setNeedsThumbCreation(true);
                        }
                        if (currentlyDownloadingIssue != null) {
                            APGLog.d("TUNT", "initializeCovers << 07 >>");
                            initializeCovers();
                            executeDownloadFileItemsForIssueAsyncTask(nextIssueToDownload);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

        }

    }

    private LinearLayout mLlaDownloadDialog;

    private boolean isShowHeadLineStripesModeAnimation = false;

}
