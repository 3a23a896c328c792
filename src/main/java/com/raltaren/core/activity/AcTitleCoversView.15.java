package com.raltaren.core.activity;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.util.LruCache;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.raltaren.core.R;
import com.raltaren.core.business.BuFuncPdfReader;
import com.raltaren.core.business.BuPublicationIssue;
import com.raltaren.core.business.FilesDownloader;
import com.raltaren.core.database.services.TerritoriesSqliteService;
import com.raltaren.core.entity.EnHeadline;
import com.raltaren.core.entity.EnPublicationIssue;
import com.raltaren.core.eventlogging.EventLogger;
import com.raltaren.core.eventlogging.LogEvent;
import com.raltaren.core.geofence.GeofenceUtils;
import com.raltaren.core.interfaces.MigrationDataListener;
import com.raltaren.core.receiver.AlarmDeleteIssueReceiver;
import com.raltaren.core.util.APGLog;
import com.raltaren.core.util.NetworkUtils;
import com.raltaren.core.util.Utils;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class AcTitleCoversView extends AppActivity implements
		View.OnClickListener, MigrationDataListener, AdapterView.OnItemClickListener, FeedListFragment.OnBackKeyListener
{
	/**
	 * Singleton Holder of current Downloading Issue, can be used to cancel
	 * current downloading
	 */
	public static EnPublicationIssue currentlyDownloadingIssue;

	/**
	 * Set while the server issues are being rechecked
	 */
	boolean isRecheckServerIssue = false;

	private String	lastSelectedIssueID;			// last selected cell in GridView of covers list
	/**
	 * This key is passed to every download and to the database read in this class.
	 */
	private byte[]	appKey;

	// issue covers
	private ArrayList<EnPublicationIssue>	serverIssuesList;	// Current issues list that is downloaded
	// from server
	private List<EnPublicationIssue>		visibleIssuesList;	// issues that are visible to the
	// user
	private int								fullCoverDownloadStatus;
	private EnPublicationIssue				selectedIssue;

	// for download small cover purpose
	private int					numIssues				= 0;
	private int					numDownloading			= 0;
	private List<SmallCover>	smallCoverList			= new ArrayList<SmallCover>();
	private List<String>		downloadList			= new ArrayList<String>();

	// for download headline cover purpose
	private int					numHeadlines			= 0;
	private int					numHeadlinesDownloading	= 0;

	private List<String>		downloadHeadlineList	= new ArrayList<String>();
	private List<EnHeadline>	localHeadlineList;
	private LruCache<String, Bitmap>	mMemoryCache;
	private boolean				isUpdateHeadlineList;

	private String	strIssueIDToDelete;
	private ImageView mIvRefreshIssue;
	
	private LinearLayout mLlayoutNoIssue;
	private LinearLayout mLlayoutRefreshIssue;

	private boolean needsToShowLocationAlert = false;

	/**
	 * Rechecks the issue list: reloads it from the server when online,
	 * otherwise removes expired issues from the local database. Afterwards
	 * the covers are re-initialized.
	 */
	private class RecheckServerIssuesAsyncTask extends AsyncTask<Integer, Integer, Integer>
	{
		@Override
		protected void onPreExecute()
		{
			// Set services flag
			updateIssueDownloadUI(true);
			// The flag is set on the UI thread before doInBackground starts, and onPostExecute
			// clears it.
			isRecheckServerIssue = true;
			mLlayoutNoIssue.clearAnimation();
			mLlayoutNoIssue.setVisibility(View.GONE);
			// The refresh panel is shown only when there are neither issues nor headlines to
			// display.
			if ((visibleIssuesList != null && !visibleIssuesList.isEmpty()) || (localHeadlineList != null && !localHeadlineList.isEmpty()))
			{
				mLlayoutRefreshIssue.clearAnimation();
				mLlayoutRefreshIssue.setVisibility(View.GONE);
			}
			else
			{
				Animation mAnimFadeIn = AnimationUtils.loadAnimation(AcTitleCoversView.this, R.anim.fade_in);
				mLlayoutRefreshIssue.startAnimation(mAnimFadeIn);
				mLlayoutRefreshIssue.setVisibility(View.VISIBLE);
			}
			refresh(mIvRefreshIssue);
			Intent intent = new Intent(AcTitleCoversView.this, AlarmDeleteIssueReceiver.class);
			// cancel() matches this receiver intent and request code 192837. This stops any
			// pending expiration alarm while the recheck runs. initAlarmExpirationIssue() sets it
			// again after the covers are re-initialized.
			PendingIntent sender = PendingIntent.getBroadcast(AcTitleCoversView.this, 192837, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = Utils.getInstance(AcTitleCoversView.this).getAlarmManager();
			am.cancel(sender);
		}

		@Override
		protected Integer doInBackground(Integer... params){
			int result = 0;
			if (!isCancelled())
			{
				if (NetworkUtils.hasInternetConnection(AcTitleCoversView.this))
				{
					if (!isCancelled())
					{
						startUpdateIssueList();
						// Because && binds tighter than ||, the result is 1 when the server list
						// is null or empty, or when small covers are missing or
						// fullCoverDownloadStatus is -1.
						if (serverIssuesList == null 
								|| serverIssuesList.isEmpty() 
								|| serverIssuesList.size() > 0 
									&& (smallCoverList == null 
										|| smallCoverList.isEmpty() 
										|| fullCoverDownloadStatus == -1))
						{

							result = 1;
							
							// mark the refresh as done
							getPreferenceManager().saveBoolean("REFRESH_DONE", true);
						}
					}
				}
				else
				{
					if (!isCancelled())
					{
						Date timeToday = new Date();
						// Whole seconds are kept but the value is still in milliseconds. For
						// example, 1,700,000,000,123 ms becomes 1,700,000,000,000 ms, so it can be
						// compared directly with the expiration converted at the subtraction
						// below.
						long timeTodaySeconds = (timeToday.getTime() / 1000) * 1000;
						ArrayList<EnPublicationIssue> tempLocalIssueList = null;
						try
						{
							tempLocalIssueList = BuPublicationIssue.getPublicationIssuesListFromDatabase(	AcTitleCoversView.this
																											, isTablet()
																											, getTargetPublication()
																											, getPreferenceManager().getString("KEY_PUBLICATION_FOLDER", "")
																											, appKey
																											, "0000"
																											, "0000"
																											, "");
						}
						catch (Throwable e)
						{
							e.printStackTrace();
						}
						if (tempLocalIssueList != null)
						{
							int count = tempLocalIssueList.size();
							if (count != 0)
							{
								EnPublicationIssue localIssue;
								ArrayList<String> lstDeletedIssueIds = new ArrayList<String>();
								for (int idx = 0; idx < count; idx++)
								{
									localIssue = tempLocalIssueList.get(idx);
									// An expiration of 0 means the issue never expires, so it is
									// skipped.
									if (localIssue.getExpiration() != 0)
									{
										// getExpiration() is in seconds and is multiplied by 1000
										// to get milliseconds. The difference is zero or positive
										// once the expiration time has been reached, to one-second
										// precision. For example, expiration 1,700,000,000 s
										// against the time above gives 0, which counts as expired.
										long timeToExpirationSeconds = timeTodaySeconds - new Date(localIssue.getExpiration() * 1000).getTime();
										// An issue is removed only when all of these hold: it has
										// expired, it may be deleted, it is force-removed, and the
										// client has not flagged it to be kept.
										if (localIssue != null 
												&& timeToExpirationSeconds >= 0 
												&& localIssue.isCanNotBeDeleted() == false 
												&& localIssue.isForceRemove() == true 
												&& localIssue.isDoNotRemoveClientSideFlag() == false)
										{
											lstDeletedIssueIds.add(localIssue.getUniqueID());
											APGLog.d("BuPublicationIssue.deletePublicationIssueByID " + localIssue.getTitle() + " " + localIssue.getUniqueID());

											BuPublicationIssue.deletePublicationIssueByID(	AcTitleCoversView.this
																							, getTargetPublication()
																							, getPreferenceManager().getString("KEY_PUBLICATION_FOLDER", "")
																							, localIssue.getUniqueID()
																							, true);

											if (localIssue.isLogEvents() || getPreferenceManager().getBoolean("logAllIssueEvents", false))
												EventLogger.init(AcTitleCoversView.this).logEventOfType(LogEvent.EventType_DocumentExpiredRemoved, localIssue);

											// If the expired issue is the one being downloaded,
											// that download is cancelled and its ID is kept in
											// strIssueIDToDelete.
											if (currentlyDownloadingIssue != null 
													&& localIssue.getUniqueID().equalsIgnoreCase(currentlyDownloadingIssue.getUniqueID()))
											{
												cancelIssueDownload(localIssue);
												strIssueIDToDelete = localIssue.getUniqueID();
											}
										}

									}
								}
								// The broadcast is sent only when at least one issue was removed.
								// The IDs travel under "DELETED_ISSUE_LIST".
								if (lstDeletedIssueIds.size() > 0)
								{
									Intent it = new Intent();
									Bundle bundle = new Bundle();
									bundle.putStringArrayList("DELETED_ISSUE_LIST", lstDeletedIssueIds);
									it.setAction("com.raltaren.core.DELETE_ISSUES");
									it.putExtras(bundle);
									sendBroadcast(it);
								}
							}
						}

					}
					// Offline, the result is 1 whether or not the expiry sweep ran.
					result = 1;

				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			APGLog.d("RecheckServerIssuesAsyncTask onPostExecute result " + result);

			// Unset services flag
			isRecheckServerIssue = false;
			updateIssueDownloadUI(isRecheckServerIssue);
			mLlayoutRefreshIssue.clearAnimation();
			mLlayoutRefreshIssue.setVisibility(View.GONE);
			TerritoriesSqliteService territoriesSqliteService = new TerritoriesSqliteService(AcTitleCoversView.this);
			// The location alert is shown at most once, because the flag is cleared before asking.
			// On that path the invalid issues are not removed and the covers are not
			// re-initialized here.
			if (territoriesSqliteService.checkIfHasTerrs() && !GeofenceUtils.isLocationProvidersEnable(AcTitleCoversView.this) && needsToShowLocationAlert)
			{
				needsToShowLocationAlert = false;
				askToEnableLocationService();
			}
			else
			{
				// Remove invalid issues (doesn't belong to any territory)
				// before initializing Covers.
				new DeleteIssuesWhenManualCheckLocationTask().execute();
			}
		}
	}

	/**
	 * Async task that is used for removing invalid issues (Task run after the
	 * manual check action from AlertDialog on location provider)
	 */
	private class DeleteIssuesWhenManualCheckLocationTask extends AsyncTask<Void, Void, Boolean>
	{

		@Override
		protected Boolean doInBackground(Void... params)
		{
			return removeIssueIfBreachTerritories();
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// Re-initialize the covers on UI.
			try
			{
				APGLog.e("TUNT","initializeCovers << 03 >>");
				// A failure in any step below skips the remaining steps.
				// "onlineIssueListCheckDone" is still reset afterwards.
				isShowHeadLineStripesModeAnimation = false;
				initializeCovers();
				// Reset and set alarm expire issue.
				initAlarmExpirationIssue();
				// Request geofences for forced remove issues
				requestGeofences();
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
			getPreferenceManager().saveBoolean("onlineIssueListCheckDone", false);
			super.onPostExecute(result);
		}

	}

	/**
	 * Creates the PDF page cache of the selected issue and then opens the
	 * PDF viewer for it.
	 */
	private class CreatePdfPagesCache extends AsyncTask<Integer, Integer, Integer>{
		@Override
		protected Integer doInBackground(Integer... params){
			try
			{
				APGLog.d("start create page cache");

				String strRootFolder = getExternalFilesDir(null).getPath();

				BuFuncPdfReader.savePdfPagesCacheForIssue(selectedIssue, AcTitleCoversView.this, strRootFolder);

				Bundle bundle = new Bundle();
				bundle.putSerializable("publication_issue_object", selectedIssue);
				// The viewer is opened only after the page cache has been saved. The open issue's
				// ID is stored after that.
				goToPdfViewerScreen(bundle);
				getPreferenceManager().saveString("appState_idOfOpenIssue", lastSelectedIssueID);

				APGLog.d("end create page cache");
			}
			catch (Throwable e)
			{

			}

			return 0;
		}
	}

	/**
	 * 
	 * Async task that is used for updating the
	 * temporary variables (has flag "Temp" at the end) of the issue
	 * immediately when updating an issue was done. The previous values are
	 * kept in the "*Temp" variables to determine the type of interrupted
	 * download (see startDownloadIssue(issue))
	 */
	private class UpdateChangedIssueAsyncTask extends AsyncTask<EnPublicationIssue, Void, EnPublicationIssue>
	{

		@Override
		protected EnPublicationIssue doInBackground(EnPublicationIssue... params)
		{
			boolean isDocumentEncryptionClient = getPreferenceManager().getBoolean("DOCUMENT_ENCRYPTION_CLIENT", false);
			EnPublicationIssue issue = params[0];
			// Both early returns still reach onPostExecute. There the timestamps are swapped and
			// startDownloadIssue() is called.
			if (issue.getScheduledForDownload() > 0 && currentlyDownloadingIssue != null)
				return issue; // current issue is being scheduled and another is already
			// being downloaded
			if (issue.isDownloadedAndReady() == false)
				return issue; // current issue is not available offline, no need to update
			String strTargetPublicationFolder = getPreferenceManager().getString("KEY_PUBLICATION_FOLDER", "");
			String strSmallCoverFile = Utils.getIssueResource("", "smallcoverimg", getTargetPublication(), issue.getUniqueID(), ".jpg");
			String strIssueFolder = Utils.getIssueFolderPathInInternal(AcTitleCoversView.this, strTargetPublicationFolder, issue.getUniqueID());

			// The small cover is downloaded again before the update flags are cleared.
			FilesDownloader.downloadFileFromURL(	AcTitleCoversView.this
													, issue.getSmallCoverURL()
													, strSmallCoverFile
													, strIssueFolder
													, true
													, appKey
													, "0000"
													, "0000"
													, isDocumentEncryptionClient && !issue.isClientNoLocalEncryption());

			// Each NeedUpdate flag is copied into its Temp field before being cleared.
			// startDownloadIssue() uses the Temp values to tell which kind of download was
			// interrupted.
			issue.setDownloadedAndReady(false);
			// SETTING a "Temp-Value" - THIS IS TO CHECK which type of
			// download(Completed-Update-NotUpdate) was interrupted
			issue.setDocumentNeedUpdateTemp(issue.isDocumentNeedUpdate());
			issue.setDocumentNeedUpdate(false);
			issue.setContentNeedUpdateTemp(issue.isContentNeedUpdate());
			issue.setContentNeedUpdate(false);
			issue.setTapareaNeedUpdateTemp(issue.isTapareaNeedUpdate());
			issue.setTapareaNeedUpdate(false);
			issue.setAudioNeedUpdateTemp(issue.isAudioNeedUpdate());
			issue.setAudioNeedUpdate(false);
			issue.setVideoNeedUpdateTemp(issue.isVideoNeedUpdate());
			issue.setVideoNeedUpdate(false);
			issue.setGalleryImageNeedUpdateTemp(issue.isGalleryImageNeedUpdate());
			issue.setGalleryImageNeedUpdate(false);
			return issue;
		}

		@Override
		protected void onPostExecute(EnPublicationIssue issue)
		{
			// Each live timestamp is swapped with its Temp value through a local variable. For
			// example, live 200 and Temp 100 become live 100 and Temp 200. The swap runs on the UI
			// thread for every issue, including those returned early.
			long changeTimestampDocument = issue.getChangeTimestampDocumentTemp();
			issue.setChangeTimestampDocumentTemp(issue.getChangeTimestampDocument());
			issue.setChangeTimestampDocument(changeTimestampDocument);
			long changeTimestampContent = issue.getChangeTimestampContentTemp();
			issue.setChangeTimestampContentTemp(issue.getChangeTimestampContent());
			issue.setChangeTimestampContent(changeTimestampContent);
			long changeTimestampTapAreas = issue.getChangeTimestampTapareaTemp();
			issue.setChangeTimestampTapareaTemp(issue.getChangeTimestampTaparea());
			issue.setChangeTimestampTaparea(changeTimestampTapAreas);
			long changeTimestampAudio = issue.getChangeTimestampAudioTemp();
			issue.setChangeTimestampAudioTemp(issue.getChangeTimestampAudio());
			issue.setChangeTimestampAudio(changeTimestampAudio);
			long changeTimestampVideo = issue.getChangeTimestampVideoTemp();
			issue.setChangeTimestampVideoTemp(issue.getChangeTimestampVideo());
			issue.setChangeTimestampVideo(changeTimestampVideo);
			long changeTimestampGalleryImage = issue.getChangeTimestampGalleryImageTemp();
			issue.setChangeTimestampGalleryImageTemp(issue.getChangeTimestampGalleryImage());
			issue.setChangeTimestampGalleryImage(changeTimestampGalleryImage);
			startDownloadIssue(issue);
		}
	}

	/**
	 * Downloads one headline image in the background and broadcasts when
	 * all headline images are downloaded.
	 */
	private class DownloadHeadlineImageAsyntask extends AsyncTask<Object, Void, Void>
	{
		HeadlineImage	headlineImage;

		@Override
		protected Void doInBackground(Object... params)
		{
			// params[0] must be a HeadlineImage, otherwise the cast throws.
			headlineImage = (HeadlineImage) params[0];
			FilesDownloader.downloadFileFromURL(	AcTitleCoversView.this.getApplicationContext()
													, headlineImage.strHeadlineImageImageUrl
													, headlineImage.strHeadlineImageFile
													, headlineImage.strHeadlineImageFolder
													, true
													, appKey
													, "0000"
													, "0000"
													, headlineImage.isDocumentEncryptionClient);

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// The ID is recorded without checking the download result. numHeadlines is only
			// reached once every started download has finished.
			downloadHeadlineList.add(headlineImage.id);
			// The cached bitmap is evicted so that the newly downloaded image is loaded next time.
			if (mMemoryCache != null)
				mMemoryCache.remove(headlineImage.id);
			numHeadlinesDownloading--;
			// when download complete headline images
			if (downloadHeadlineList.size() == numHeadlines)
			{

				if (mMemoryCache != null)
					mMemoryCache.remove(headlineImage.id);
				isUpdateHeadlineList = true;
				Intent intent = new Intent();
				intent.setAction("com.raltaren.core.FILE_HEADLINE_DOWNLOAD_SUCCESSFUL");
				sendBroadcast(intent);
			}
		}
	}

	/**
	 * An inner class to hold on the information required to download a small
	 * cover.
	 */
	private class SmallCover
	{
		public String	uniqueID;
		public String	strSmallCoverFile;
		public String	strIssueFolder;
		public String	getSmallCoverURL;
		public int		position;
		public boolean	isDocumentEncryptionClient;
		public boolean	isClientNoLocalEncryption;
	}

	/**
	 * Holds the information required to download a headline image.
	 */
	private class HeadlineImage
	{
		public String	id;
		public String	strHeadlineImageFile;
		public String	strHeadlineImageFolder;
		public String	strHeadlineImageImageUrl;
		public int		position;
		public boolean	isDocumentEncryptionClient;
	}

	/**
	 * Downloads one small cover in the background and broadcasts when all
	 * small covers are downloaded.
	 */
	private class DownloadSmallCoverAsyntask extends AsyncTask<Object, Void, Void>
	{
		SmallCover	coverDownload;

		@Override
		protected Void doInBackground(Object... params)
		{
			// params[0] must be a SmallCover, otherwise the cast throws.
			coverDownload = (SmallCover) params[0];

			FilesDownloader.downloadFileFromURL(	AcTitleCoversView.this.getApplicationContext()
													, coverDownload.getSmallCoverURL
													, coverDownload.strSmallCoverFile
													, coverDownload.strIssueFolder
													, true
													, appKey
													, "0000"
													, "0000"
													, coverDownload.isDocumentEncryptionClient && !coverDownload.isClientNoLocalEncryption);

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// As with headlines, the ID counts as done whatever the download outcome was. The
			// broadcast fires when the count equals numIssues.
			downloadList.add(coverDownload.uniqueID);
			numDownloading--;
			// when download complete small covers
			if (downloadList.size() == numIssues)
			{
				Intent intent = new Intent();
				intent.setAction("com.raltaren.core.FILE_SMALL_DOWNLOAD_SUCCESSFUL");
				sendBroadcast(intent);
			}
		}
	}

}
