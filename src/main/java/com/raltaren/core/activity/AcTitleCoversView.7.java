package com.raltaren.core.activity;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltaren.core.R;
import com.raltaren.core.business.BuFuncPdfReader;
import com.raltaren.core.business.BuPublicationIssue;
import com.raltaren.core.business.FileItemListDownloader;
import com.raltaren.core.entity.EnPublicationIssue;
import com.raltaren.core.eventlogging.EventLogger;
import com.raltaren.core.eventlogging.LogEvent;
import com.raltaren.core.feeds.FeedDataSource;
import com.raltaren.core.feeds.LoadFeedsAsycnTask;
import com.raltaren.core.interfaces.MigrationDataListener;
import com.raltaren.core.util.APGLog;
import com.raltaren.core.util.NetworkUtils;
import com.raltaren.core.util.Utils;
import com.raltaren.core.view.CoverFlow;
import com.radaee.pdf.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import vn.kloon.android.core.exceptions.ApplicationException;
import vn.kloon.android.core.gui.dialog.AppDialogsCreator;
import vn.kloon.android.core.intents.IntentManager;
import vn.kloon.android.core.interfaces.IOnDialogButtonClick;
import vn.kloon.android.core.util.StringUtils;

/**
 * Cover-flow screen for a publication's issues. It decides per tap whether to open, update,
 * download or cancel an issue, and runs one issue download at a time, tracked in the static
 * currentlyDownloadingIssue.
 */
@SuppressLint("NewApi") public class AcTitleCoversView extends AppActivity implements View.OnClickListener, MigrationDataListener,
		AdapterView.OnItemClickListener, FeedListFragment.OnBackKeyListener {
	
	private LinearLayout mLlaDownloadDialog;
	
	private TextView mTxvDownloadingCoverLabel;
	private TextView mTxvDownloadingStatus;
	
	private ProgressBar prgs_Download;
	
	private AlertDialog cancelDownloadIssueDialog;
	private int lastSelectedIssueIndex;
	private String openIssueID;
	
	/**
	 * Static so it outlives this activity instance. It is true while the page cache is built, and
	 * while true the cancel dialog will not cancel that issue.
	 */
	private static boolean isGeneratingPageCache = false;
	/**
	 * Static flag set by cancelIssueDownload and read in updateFileListForIssueDownload before the
	 * page cache is built.
	 */
	public static boolean isCancelDownload = false;
	
	private byte[] appKey;
	
	private EnPublicationIssue selectedIssue;
	
	private EnPublicationIssue previewIssueToDownload;
	
	private List<EnPublicationIssue> visibleIssuesList;
	
	private CoverFlow mCvfIssue;
	
	/**
	 * A clone of the tapped issue, not the list entry, so flag changes on it leave
	 * visibleIssuesList untouched. Null means no download is running.
	 */
	public static EnPublicationIssue currentlyDownloadingIssue = null;

	IOnDialogButtonClick onConfirmPreviewDownload = new IOnDialogButtonClick() {
		
		@Override
		public void onClickEvent(String msg) {
			startDownloadPreviewIssue(previewIssueToDownload);
		}
	};
	
	IOnDialogButtonClick onDeclinePreviewDownload = new IOnDialogButtonClick() {
		
		@Override
		public void onClickEvent(String msg) {
			//DO NOTHING
		}
	};
	
	public void showAlerConfirmPreviewDownload(EnPublicationIssue issueToDownload, int msgId) {
		// Kept in a field because the confirm callback reads it later. A second call before
		// confirming replaces the issue that will be downloaded.
		previewIssueToDownload = issueToDownload;
		
		Dialog dialog = new AppDialogsCreator().getConfirmDialog(this, R.string.str_empty_text, msgId, onConfirmPreviewDownload, onDeclinePreviewDownload);
		// Showing a dialog on a finishing activity fails with a window token error, so it is
		// skipped.
		if(!isFinishing()) {
			dialog.show();
		}
	}
	
	private void startDownloadPreviewIssue(EnPublicationIssue selectedPreviewIssue) {
		executeDownloadFileItemsForIssueAsyncTask(selectedPreviewIssue);
	}
	
	private void showPreviewPopupForIndex(){
		IntentManager.startActivity(AcTitleCoversView.this, AcPreviewIssueScreen.class, null, null);
	}

	private void rightButtonTap(int selectedIndex, EnPublicationIssue selectedIssue) {
		buyOrOpenIssueIndex(selectedIndex, selectedIssue, false);
	}

	private void buyOrOpenIssueIndex(int issueIndex, EnPublicationIssue selectedIssue, boolean fromCover) {
		if(selectedIssue == null) {
			return;
		}
		
		if((selectedIssue.isDocumentNeedUpdate() || selectedIssue.isContentNeedUpdate() || selectedIssue.isTapareaNeedUpdate()
				|| selectedIssue.isAudioNeedUpdate() || selectedIssue.isVideoNeedUpdate() || selectedIssue.isGalleryImageNeedUpdate())
				&& selectedIssue.getScheduledForDownload() > 0 && currentlyDownloadingIssue != null
				&& !selectedIssue.getUniqueID().equalsIgnoreCase(currentlyDownloadingIssue.getUniqueID())) {
			//Issue has updates and scheduled for download but not currently downloading (you've scheduled updates for another issue before)
			return;
		}
		
		// Opens only a fully processed issue (thumbs created) that is not the one being downloaded
		// right now.
		if(selectedIssue.isDownloadedAndReady() && !selectedIssue.isNeedsThumbCreation()
		        && (currentlyDownloadingIssue == null || !selectedIssue.getUniqueID().equalsIgnoreCase(currentlyDownloadingIssue.getUniqueID()))) {
			//Issue is downloaded but has updates. Ask before update.
			if(selectedIssue.isDocumentNeedUpdate() || selectedIssue.isContentNeedUpdate() || selectedIssue.isTapareaNeedUpdate()
				|| selectedIssue.isAudioNeedUpdate() || selectedIssue.isVideoNeedUpdate() || selectedIssue.isGalleryImageNeedUpdate()) {
				showAlerConfirmUpdateIssue(selectedIssue, R.string.confirmUpdateChangedIssue);
				return;
			}
				
            EnPublicationIssue selectedClonedIssue = selectedIssue;
            if(selectedIssue.isLogEvents() || getPreferenceManager().getBoolean("logAllIssueEvents", false)) {
				EventLogger.init(this).logEventOfType(LogEvent.EventType_DocumentOpened, selectedClonedIssue);
			}
			openIssue(selectedClonedIssue);
		}
		else if(currentlyDownloadingIssue != null && (selectedIssue.getScheduledForDownload() > 0
		        || selectedIssue.getUniqueID().equalsIgnoreCase(currentlyDownloadingIssue.getUniqueID()))) {
		    //Issue is currently downloading -> cancel download action
		    if(!fromCover) {
		        showAlerConfirmCancelDownload(selectedIssue, R.string.questionCancelThisIssueDownload);
		    }
        } else if(getPreferenceManager().getBoolean("NO_ONLINE", false)) {
    		showAlert(R.string.msgDownloadOrPurchaseNotPossible);
    	} else if(!NetworkUtils.isNetworkSettingEnable(this)) {
    	    showAlert(R.string.msgIssueDownloadNoInternet);
    	} else {
			// checkIssueVersionSupported shows its own alert. Non-free or unsupported issues get
			// no further action here.
			if(checkIssueVersionSupported(selectedIssue) && selectedIssue.isFreeIssue()) {
				if("examplepublisher".equalsIgnoreCase(getTargetPublication())) {
					showAlerConfirmFreeDownload(selectedIssue, R.string.titleTapConfirmGuentherTitle);
				}
				if (!"immocloud".equalsIgnoreCase(getApplicationContext().getPackageName())) {
                    if (fromCover) {
                        showAlerConfirmFreeDownload(selectedIssue, R.string.titleTapConfirmFreeDownload);
                    } else {
                        startDownloadIssue(selectedIssue);
                    }
                } else {
                    showAlerConfirmFreeDownload(selectedIssue, R.string.titleTapConfirmSpecialText);
                }
			}
		}
	}
	
	public void showAlerConfirmCancelDownload(final EnPublicationIssue selectedIssue, int msgId) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		String strMessage = getString(msgId);
		
		alertDialogBuilder
		.setMessage(strMessage)
		.setCancelable(false)
		.setPositiveButton(getString(R.string.cancelButtonCancelIssueDownload),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		})
		.setNegativeButton(getString(R.string.continueButtonCancelIssueDownload),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
			    // do not cancel while the page cache of this very issue is being generated
			    if(currentlyDownloadingIssue == null || selectedIssue == null || !StringUtils.isNotBlank(currentlyDownloadingIssue.getUniqueID()) || !currentlyDownloadingIssue.getUniqueID().equals(selectedIssue.getUniqueID())
			            || !isGeneratingPageCache) {
			        cancelIssueDownload(selectedIssue);
			    }
			}
		});
		
		cancelDownloadIssueDialog = alertDialogBuilder.create();
		
		if(!isFinishing()) {
			cancelDownloadIssueDialog.show();
		}
	}
	
	public void cancelIssueDownload(final EnPublicationIssue selectedIssue) {
	    // Acts only on the issue that is actually downloading. Any other issue, or a null one, is
	    // ignored.
	    if(selectedIssue != null && currentlyDownloadingIssue != null && selectedIssue.getUniqueID().equalsIgnoreCase(currentlyDownloadingIssue.getUniqueID())) {
            isCancelDownload = true;
        	isGeneratingPageCache = false;
    		// delete the partially downloaded issue folder unless this was an update
        	if(!currentlyDownloadingIssue.isDocumentNeedUpdateTemp() && !currentlyDownloadingIssue.isContentNeedUpdateTemp() && !currentlyDownloadingIssue.isTapareaNeedUpdateTemp()
        		&& !currentlyDownloadingIssue.isAudioNeedUpdateTemp() && !currentlyDownloadingIssue.isVideoNeedUpdateTemp() && !currentlyDownloadingIssue.isGalleryImageNeedUpdateTemp()) {
        		BuPublicationIssue.deleteFolderRecursiveCancelDownload(new File(Utils.getIssueFolderPathInInternal(AcTitleCoversView.this,
        				getPreferenceManager().getString("KEY_PUBLICATION_FOLDER", ""), selectedIssue.getUniqueID())));
        	}
        	APGLog.d("cancelDownloadIssue AcTitleCoversView.isCancelDownload "+AcTitleCoversView.isCancelDownload);
        	APGLog.d("cancelDownloadIssue currentlyDownloadingIssue "+currentlyDownloadingIssue.getTitle());
    	}
	}

	public void showAlerConfirmFreeDownload(final EnPublicationIssue selectedIssue, int msgId) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		String strMessage = getString(msgId);
		String confirmButtonMessage, declineButtonMessage;
		if(msgId == R.string.titleTapConfirmGuentherTitle){
			confirmButtonMessage = getString(R.string.buttonOK);
			declineButtonMessage = getString(R.string.buttonDecline);
		}else{
			confirmButtonMessage = getString(R.string.buttonYES);
			declineButtonMessage = getString(R.string.buttonNO);
		}
		
		alertDialogBuilder
		.setMessage(strMessage)
		.setCancelable(false)
		.setPositiveButton(declineButtonMessage,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		})
		.setNegativeButton(confirmButtonMessage,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				continueFreeDownload(selectedIssue);
			}
		});
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		
		if(!isFinishing()) {
			alertDialog.show();
		}
	}
	
	public void showAlerConfirmUpdateIssue(final EnPublicationIssue selectedIssue, int msgId) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		String strMessage = getString(msgId);
		
		alertDialogBuilder
		.setMessage(strMessage)
		.setCancelable(false)
		.setPositiveButton(getString(R.string.buttonDoNotUpdateChangedIssue),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		})
		.setNegativeButton(getString(R.string.buttonUpdateChangedIssue),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				updateChangedIssue(selectedIssue);
			}
		});
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		
		if(!isFinishing()) {
			alertDialog.show();
		}
	}
	
	private void updateChangedIssue(EnPublicationIssue selectedIssue) {
		// From API 11 on, execute() runs tasks one after another. The thread pool lets this run
		// beside a download task.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			new UpdateChangedIssueAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedIssue);
		} else {
			new UpdateChangedIssueAsyncTask().execute(selectedIssue);
		}
	}

	private void continueFreeDownload(EnPublicationIssue selectedIssue) {
		startDownloadIssue(selectedIssue);
	}
	
	private void startDownloadIssue(EnPublicationIssue selectedIssue) {
		APGLog.d("select DownloadIssue "+ selectedIssue.getTitle());
		// A scheduled issue waits while another download runs. Otherwise the user is told the
		// download goes on.
		if(selectedIssue.getScheduledForDownload() > 0) {
			if(currentlyDownloadingIssue != null) {
				return;
			}
			
			if(!selectedIssue.isDownloadedAndReady()) {
				showAlert(R.string.downloadContinues);
			}
		}
		
		if(selectedIssue.getScheduledForDownload() == 0) {
			try {
				BuPublicationIssue.scheduleIssueForDownload(selectedIssue, AcTitleCoversView.this);
				// Assumes lastSelectedIssueIndex is still the position of this issue. Scheduling
				// errors are swallowed and the download still goes ahead.
				visibleIssuesList.set(lastSelectedIssueIndex, selectedIssue);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		if (currentlyDownloadingIssue == null) {
			try {
				currentlyDownloadingIssue = selectedIssue.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
				return;
			}
			// Stays true until thumbs exist. Until then the issue is not opened, and
			// processDownloadedIssue does not finish.
			currentlyDownloadingIssue.setNeedsThumbCreation(true);
		}
		
		// download single issue
		if(currentlyDownloadingIssue != null) {
			try {
				APGLog.d("DEV", "initializeCovers << 18 >>");
			    initializeCovers();
            } catch (Throwable e) {
                e.printStackTrace();
            }
	        // Starts work only for the issue being downloaded. Others stay scheduled.
	        if(selectedIssue.getUniqueID().equalsIgnoreCase(currentlyDownloadingIssue.getUniqueID())) {
		        executeDownloadFileItemsForIssueAsyncTask(selectedIssue);
		    }
	    }
	}

	private void executeDownloadFileItemsForIssueAsyncTask(EnPublicationIssue issueToDownload) {
		if (issueToDownload == null) {
			APGLog.d("issue to download null");
			return;
		}
		
		// The preview path arrives here without startDownloadIssue, so the current issue is set
		// here too.
		if(currentlyDownloadingIssue == null) {
			try {
				currentlyDownloadingIssue = issueToDownload.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
				return;
			}
			APGLog.d("currentlyDownloadingIssue "+ currentlyDownloadingIssue.getTitle());
			currentlyDownloadingIssue.setNeedsThumbCreation(true);
		}
		
		mTxvDownloadingCoverLabel.setText(issueToDownload.getTitle());
		prgs_Download.setMax(100);
		prgs_Download.setProgress(0);
		mTxvDownloadingStatus.setText(String.format(getString(R.string.downloadFinishedIn), "00:00"));
		
		// The download panel shows only for the selected issue while the cover flow is visible and
		// has issues. With no selection its visibility is left as it was.
		if(selectedIssue != null) {
			if(!issueToDownload.getUniqueID().equalsIgnoreCase(selectedIssue.getUniqueID()) || !mCvfIssue.isShown()
					|| visibleIssuesList.isEmpty()) {
				mLlaDownloadDialog.setVisibility(View.GONE);
			} else {
				mLlaDownloadDialog.setVisibility(View.VISIBLE);
			}
		}
		
		// The issue is marked not ready, so it cannot be opened mid-update, and the new timestamps
		// are taken from the Temp fields. Audio, video and gallery flags are not touched here.
		if(currentlyDownloadingIssue.isDocumentNeedUpdate() || currentlyDownloadingIssue.isContentNeedUpdate() || currentlyDownloadingIssue.isTapareaNeedUpdate()) {
			currentlyDownloadingIssue.setDownloadedAndReady(false);
			currentlyDownloadingIssue.setDocumentNeedUpdate(false);
			currentlyDownloadingIssue.setChangeTimestampDocument(currentlyDownloadingIssue.getChangeTimestampDocumentTemp());
			currentlyDownloadingIssue.setChangeTimestampContent(currentlyDownloadingIssue.getChangeTimestampContentTemp());
			currentlyDownloadingIssue.setChangeTimestampTaparea(currentlyDownloadingIssue.getChangeTimestampTapareaTemp());
		}
		
		downloadFileItemsForIssueAsyncTask = new DownloadFileItemsForIssueAsyncTask();
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			downloadFileItemsForIssueAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
		} else {
			downloadFileItemsForIssueAsyncTask.execute(0);
		}
	}

	public static DownloadFileItemsForIssueAsyncTask downloadFileItemsForIssueAsyncTask;

	private int processDownloadedIssue() {
		if(currentlyDownloadingIssue != null && !currentlyDownloadingIssue.isNeedsThumbCreation()) {
			downloadAndProcessingFinished();
		}
		return 2;
	}
	
    private void downloadAndProcessingFinished() {
    }

	/**
	 * Result codes: 0 failure, 1 file list done but cancelled before the page cache, 2 complete, 3
	 * not enough storage.
	 */
	private int updateFileListForIssueDownload(AsyncTask<Integer, String, Integer> params) {
		int ret = 0;
		
		issueFilesListReceived();
		
		APGLog.d("currentlyDownloadingIssue.getCoverLabeltext() "+ currentlyDownloadingIssue.getCoverLabeltext());
		APGLog.d("currentlyDownloadingIssue.getTitle() "+currentlyDownloadingIssue.getTitle());
		final FileItemListDownloader fileItemListDownloader = new FileItemListDownloader(AcTitleCoversView.this,
				currentlyDownloadingIssue.getUniqueID(),
				currentlyDownloadingIssue.getCoverLabeltext(), 
				displayMessageHandler);
		
		String crs64 = createBase64ProductReceiptForIssue(currentlyDownloadingIssue);
		try {
			fileItemListDownloader.downloadFileItemListNonBlockingForIssueID(currentlyDownloadingIssue.getUniqueID(),
					crs64, "0000", "0000", currentlyDownloadingIssue.isEncrypted(),
					appKey,
					currentlyDownloadingIssue.isDocumentNeedUpdateTemp(),
					currentlyDownloadingIssue.isContentNeedUpdateTemp(),
					currentlyDownloadingIssue.isTapareaNeedUpdateTemp(),
					currentlyDownloadingIssue.isAudioNeedUpdateTemp(),
					currentlyDownloadingIssue.isVideoNeedUpdateTemp(),
					currentlyDownloadingIssue.isGalleryImageNeedUpdateTemp());
			ret = 1;
			// The PDF library is initialised before the page cache is rendered.
			Global.Init(this);
			ArrayList<EnPublicationIssue> list = new ArrayList<EnPublicationIssue>();
			list.add(currentlyDownloadingIssue);

			// Set before the cancel check, so a cancel that arrives from here on keeps the cache
			// build going.
			isGeneratingPageCache = true;
	        if(!isCancelDownload ) {
	            // The page cache is rebuilt for a full download or a document update. Updates of
	            // only content, tap areas, audio, video or gallery skip it.
	            if (currentlyDownloadingIssue.isDocumentNeedUpdateTemp() || (!currentlyDownloadingIssue.isContentNeedUpdateTemp() && !currentlyDownloadingIssue.isTapareaNeedUpdateTemp()
					&& !currentlyDownloadingIssue.isAudioNeedUpdateTemp() && !currentlyDownloadingIssue.isVideoNeedUpdateTemp() && !currentlyDownloadingIssue.isGalleryImageNeedUpdateTemp())) {
					BuFuncPdfReader.savePdfPagesCache(list, AcTitleCoversView.this, displayMessageHandler,
							currentlyDownloadingIssue.getCoverLabeltext(),
	                        appKey,
	                        "0000", "0000", currentlyDownloadingIssue.isEncrypted());
				}
				ret = 2;
			}
			if(currentlyDownloadingIssue.isLogEvents()) {
				EventLogger.init(this).logEventOfType(LogEvent.EventType_DocumentDownloaded, currentlyDownloadingIssue);
			}
		} catch (Throwable e) {
			// The download has failed, so a pending cancel question no longer applies.
			if(cancelDownloadIssueDialog != null && cancelDownloadIssueDialog.isShowing()) {
				cancelDownloadIssueDialog.dismiss();
			}
			// Storage errors are recognised only by an exact match with the localized message
			// text.
			if(e instanceof ApplicationException && getString(R.string.msg_not_enough_storage_for_download).equals(e.getMessage())) {
                ret = 3;
            } else {
                ret = 0;
            }
			e.printStackTrace();
		}
		
		// Reset on success, cancel and failure alike.
		isGeneratingPageCache = false;
		APGLog.d("end savePdfPagesCache isGeneratingPageCache "+isGeneratingPageCache);
		return ret;
	}

	private String createBase64ProductReceiptForIssue(EnPublicationIssue issue) {
	    if(StringUtils.isBlank(issue.getItunesID())) {
	        return "";
	    }
		return "";
	}

	private void issueFilesListReceived() {
	}

	private boolean checkIssueVersionSupported(EnPublicationIssue selectedIssue) {
		boolean isSupported = true;
		// Any issue version above 1 counts as unsupported.
		if(selectedIssue.getVersion() > 1) {
			showAlert(R.string.pleaseUpdateClient);
			isSupported = false;
		}
		return isSupported;
	}

	private void downloadMissingIssueFiles() {
	}

	private void openIssue(EnPublicationIssue selectedIssue) { 
        if(selectedIssue != null) { 
            // Assumes loadFeedsAsycnTask is set whenever the feed source reports loading.
            if(FeedDataSource.getInstance().isLoading()) {
    	        loadFeedsAsycnTask.cancel(true);
    	        if(FeedDataSource.getInstance() != null) {
    	            FeedDataSource.getInstance().clearFeeds();
    	        }
            }
            
            try {
                // The cover image is cleared on a clone, so it is not serialized into the bundle
                // and the list entry keeps its image.
                EnPublicationIssue temp = selectedIssue.clone();
                temp.setCoverImg(null);
                openIssueID = selectedIssue.getUniqueID();
                Bundle bundle = new Bundle();
                bundle.putSerializable("publication_issue_object", temp);
                goToPdfViewerScreen(bundle);
                // Saved so the state of the open issue can be restored later.
                getPreferenceManager().saveString("appState_idOfOpenIssue", openIssueID);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
	}

	public static LoadFeedsAsycnTask loadFeedsAsycnTask;
	
}
