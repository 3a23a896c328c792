package com.raltaren.core.activity;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import com.raltaren.core.business.BuHeadline;
import com.raltaren.core.business.BuPublicationIssue;
import com.raltaren.core.database.services.HeadlineSqliteService;
import com.raltaren.core.entity.EnHeadline;
import com.raltaren.core.entity.EnPublicationIssue;
import com.raltaren.core.feeds.FeedDataSource;
import com.raltaren.core.feeds.LoadFeedsAsycnTask;
import com.raltaren.core.interfaces.MigrationDataListener;
import com.raltaren.core.util.APGLog;
import com.raltaren.core.util.Utils;
import java.util.ArrayList;
import java.util.List;
import vn.kloon.android.core.util.StringUtils;

@SuppressLint("NewApi")
public class AcTitleCoversView extends AppActivity implements
		View.OnClickListener, MigrationDataListener, AdapterView.OnItemClickListener, FeedListFragment.OnBackKeyListener {

	private ArrayList<EnPublicationIssue> serverIssuesList;
	private List<EnPublicationIssue> visibleIssuesList;

	private List<EnHeadline> localHeadlineList;
	private List<EnHeadline> allLocalHeadlinesList;
	private List<EnHeadline> lstAddedHeadlines;
	private List<EnHeadline> lstDeletedHeadlines;
	private List<EnHeadline> lstUpdatedHeadlines;

	public static RecheckServerIssuesAsyncTask recheckServerIssuesAsyncTask;
	private Button mBtnRefresh ;
	private View mBtnHeadlineRefresh;
	private ProgressBar pgrsIssueListDownload;
	private ProgressBar pgrsHeadlineListDownload;
	private LruCache<String, Bitmap> mMemoryCache;

	public static LoadFeedsAsycnTask loadFeedsAsycnTask;

	private List<HeadlineImage> headlineImageList = new ArrayList<HeadlineImage>();	
	
	/**
	 * One pending headline image download: source URL, target file and folder, the encryption
	 * setting read when it was queued, and the headline's index in the server list.
	 */
	private class HeadlineImage{
	     public String id;
	     public String strHeadlineImageFile;
	     public String strHeadlineImageFolder;
	     public String strHeadlineImageImageUrl;
	     public boolean isDocumentEncryptionClient;
	     public int position;
	 }


	private void setCustomButtonFrames(boolean forInfo, boolean forRefresh, boolean forContent, boolean forRead, boolean forBuySubscription, boolean forLabel) {
	}

	
	
	private void recheckServerIssues() {
		// The feed download does not depend on NO_ONLINE and is skipped only while FeedDataSource
		// reports a load in progress.
		if(!FeedDataSource.getInstance().isLoading()){
			executeDownloadNewsFeedAsycnTask();
		}
		
		APGLog.d("recheckServerIssues()");
		if (!getPreferenceManager().getBoolean("NO_ONLINE", false)) {
			if(!getPreferenceManager().getBoolean("onlineIssueListCheckDone", false)) {
				// The flag is saved before the task starts, so later calls skip the recheck while
				// it stays true.
				getPreferenceManager().saveBoolean("onlineIssueListCheckDone", true);
				executeRecheckServerIssuesAsycnTask();
			}

		}
	}

	private void executeRecheckServerIssuesAsycnTask() {
		// The static field always points at the most recently started task; earlier ones are not
		// referenced here.
		recheckServerIssuesAsyncTask = new RecheckServerIssuesAsyncTask();
		// Before API 11 execute is used; from 11 on, the thread pool lets this task run alongside
		// other AsyncTasks instead of waiting in the serial queue.
		if (Build.VERSION.SDK_INT < 11) {
			recheckServerIssuesAsyncTask.execute(0);
		} else {
			recheckServerIssuesAsyncTask
			.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
		}
	}

	private void executeDownloadNewsFeedAsycnTask() {
		loadFeedsAsycnTask = new LoadFeedsAsycnTask(this, viewRequest);
		if (Build.VERSION.SDK_INT < 11) {
			loadFeedsAsycnTask.execute(0);
		} else {
			loadFeedsAsycnTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
		}
	}

	private void startUpdateIssueList() {
		updateIssueListFromServer();
	}

	private void updateIssueDownloadUI(boolean downloading) {
		// With HIDE_REFRESH_INFO_BUTTONS set, both refresh controls stay hidden whatever the
		// download state.
		if (!getPreferenceManager().getBoolean("HIDE_REFRESH_INFO_BUTTONS", false)) {
			if (downloading) {
			  	mBtnRefresh.setVisibility(View.INVISIBLE);
				// The headline refresh button's grandparent is hidden together with the button;
				// both ancestors must be Views for the cast.
				View parent = (View) mBtnHeadlineRefresh.getParent().getParent();
				parent.setVisibility(View.GONE);
				mBtnHeadlineRefresh.setVisibility(View.GONE);
			} else {
				List<EnHeadline> lstHeadlines = BuHeadline.getAllHeadlinesListFromDatabase(this, "");
				// Any non-null list from the database hides the refresh button; only null shows
				// it.
				if (lstHeadlines != null) {
					mBtnRefresh.setVisibility(View.GONE);
				} else {
					mBtnRefresh.setVisibility(View.VISIBLE);
				}
				View parent = (View) mBtnHeadlineRefresh.getParent().getParent();
				parent.setVisibility(View.VISIBLE);
				mBtnHeadlineRefresh.setVisibility(View.VISIBLE);
			}
		} else {
			mBtnRefresh.setVisibility(View.INVISIBLE);
			View parent = (View) mBtnHeadlineRefresh.getParent().getParent();
			parent.setVisibility(View.GONE);
			mBtnHeadlineRefresh.setVisibility(View.GONE);
		}
		
		if(downloading){
			List<EnHeadline> lstHeadlines = BuHeadline.getAllHeadlinesListFromDatabase(this, "");
			// The issue spinner shows only when the headline query returns null; the headline
			// spinner shows whenever downloading is true.
			if (lstHeadlines != null) {
				pgrsIssueListDownload.setVisibility(View.GONE);
			} else {
				pgrsIssueListDownload.setVisibility(View.VISIBLE);
			}
			View parent = (View) pgrsHeadlineListDownload.getParent().getParent();
			parent.setVisibility(View.VISIBLE);
			pgrsHeadlineListDownload.setVisibility(View.VISIBLE);
		}else{
			pgrsIssueListDownload.setVisibility(View.INVISIBLE);
			View parent = (View) pgrsHeadlineListDownload.getParent().getParent();
			parent.setVisibility(View.GONE);
			pgrsHeadlineListDownload.setVisibility(View.GONE);
		}
		APGLog.d("updateIssueDownloadUI downloading "+downloading +" pgrsHeadlineListDownload.getVisibility "+pgrsHeadlineListDownload.getVisibility());
	}

	private void updateIssueListFromServer() {
		updateIssueListNonBlocking();
	}
	private void updateIssueListNonBlocking() {
		updateIssueListBlocking();
	}


	/**
	 * Runs every step in sequence on the calling thread.
	 */
	private void updateIssueListBlocking() {
		// Taken from the visible list before any server call and passed to the issue request.
		int lastLocalIssueIndex = BuPublicationIssue.getlastLocalIssueIndex(visibleIssuesList);
		String strDevModeEnabled = "no";
		try {
			List<EnHeadline> lstHeadlines = BuHeadline.getHeadlinesListFromServer(this, getTargetPublication());
			
			HeadlineSqliteService headlineSqliteService = new HeadlineSqliteService(getApplicationContext());
			// A null or empty server list wipes every local headline.
			if(lstHeadlines != null && lstHeadlines.size() > 0){//server return headline list
				//1. Remove headline from local if it's not exist on server (deleted from server)
				List<EnHeadline> lstEnHeadlinesLocal = headlineSqliteService.getAllHeadlines();
				// removeAll matches by EnHeadline.equals, so what is left are local headlines the
				// server no longer lists.
				if(lstEnHeadlinesLocal != null && lstEnHeadlinesLocal.size() > 0){//local not null and not empty
					//1.1 remove headline if it's not exist on server
					lstEnHeadlinesLocal.removeAll(lstHeadlines);
					if(lstEnHeadlinesLocal != null && lstEnHeadlinesLocal.size() > 0){
						headlineSqliteService.deleteHeadlines(lstEnHeadlinesLocal);
					}
				}
				// Reloaded after the deletions so adjustHeadlineList compares against the rows
				// that remain. It must run before saveHeadlines, which would overwrite the old
				// changeTSImage values it compares against.
				allLocalHeadlinesList = headlineSqliteService.getAllHeadlines();
				adjustHeadlineList(lstHeadlines);
				headlineSqliteService.saveHeadlines(lstHeadlines);
			}else{
				//clear all headlines
				headlineSqliteService.deleteAllHeadlines();
			}

			serverIssuesList = BuPublicationIssue.getPublicationIssuesListFromServer(this, getTargetPublication(), 
					lastLocalIssueIndex, strDevModeEnabled);						
			
			// Each migration flag is cleared right after its check, so a migration runs at most
			// once. If a migration throws, the clear is skipped and the flag stays set for the
			// next run.
			if(getPreferenceManager().getBoolean("updateDatabaseForVersion4Flag", false)) {
				BuPublicationIssue.updateDatabaseForVersion4(visibleIssuesList, serverIssuesList, getPreferenceManager(), this);
			}
			getPreferenceManager().saveBoolean("updateDatabaseForVersion4Flag", false);

			if(getPreferenceManager().getBoolean("updateDatabaseForVersion5Flag", false)) {
				BuPublicationIssue.updateDatabaseForVersion5(visibleIssuesList, serverIssuesList, getPreferenceManager(), this);
			}
			getPreferenceManager().saveBoolean("updateDatabaseForVersion5Flag", false);

			if(getPreferenceManager().getBoolean("UPDATE_DATABASE_VERSION_14_FLAG", false)) {
				BuPublicationIssue.updateDatabaseForVersion14(visibleIssuesList, serverIssuesList, getPreferenceManager(), this);
			}
			getPreferenceManager().saveBoolean("UPDATE_DATABASE_VERSION_14_FLAG", false);

			// Issues are saved and covers downloaded only when the server list is non-null and
			// nothing above threw.
			if (serverIssuesList != null) {

				adjustPublicationIssueList(serverIssuesList);

				BuPublicationIssue.saveIssuesListToDatabase(serverIssuesList, this);

				// after saving the issues to the database, start the full cover download
				startFullCoverDownload(serverIssuesList);
			}

		} catch (Throwable e) {
			APGLog.d("updateIssueListBlocking catch Throwable");
			e.printStackTrace();
		}
	}
	
	 private void updateIssue(EnPublicationIssue enPublicationIssueLocal, EnPublicationIssue enPublicationIssue) {
	      enPublicationIssueLocal.setTitle(enPublicationIssue.getTitle());
	      enPublicationIssueLocal.setPdfFile(enPublicationIssue.getPdfFile());
	      enPublicationIssueLocal.setCoverLabeltext(enPublicationIssue.getCoverLabeltext());
	      enPublicationIssueLocal.setItunesID(enPublicationIssue.getItunesID());
	      enPublicationIssueLocal.setEpap(enPublicationIssue.getEpap());
	      enPublicationIssueLocal.setEpapVersion(enPublicationIssue.getEpapVersion());
	      enPublicationIssueLocal.setPap(enPublicationIssue.getPap());
	      enPublicationIssueLocal.setRenderXOffset(enPublicationIssue.getRenderXOffset());
	      enPublicationIssueLocal.setRenderScalePageFactor(enPublicationIssue.getRenderScalePageFactor());
	      enPublicationIssueLocal.setRenderBlackBordersPortrait(enPublicationIssue.isRenderBlackBordersPortrait());
	      enPublicationIssueLocal.setRenderBlackBordersLandscape(enPublicationIssue.isRenderBlackBordersLandscape());
	      enPublicationIssueLocal.setFirstPageToDisplay(enPublicationIssue.getFirstPageToDisplay());
	      enPublicationIssueLocal.setDownloadedAndReady(enPublicationIssue.isDownloadedAndReady());
	      enPublicationIssueLocal.setNonEditable(enPublicationIssue.isNonEditable());
	      enPublicationIssueLocal.setCanNotBeDeleted(enPublicationIssue.isCanNotBeDeleted());
	      enPublicationIssueLocal.setVertContentTableFontSize(enPublicationIssue.getVertContentTableFontSize());
	      enPublicationIssueLocal.setSingleFirstPageInLandscape(enPublicationIssue.isSingleFirstPageInLandscape());
	      enPublicationIssueLocal.setHasPreview(enPublicationIssue.isHasPreview());
	      enPublicationIssueLocal.setVersion(enPublicationIssue.getVersion());
	      enPublicationIssueLocal.setIssueServerIndex(enPublicationIssue.getIssueServerIndex());
	      enPublicationIssueLocal.setCoverURL(enPublicationIssue.getCoverURL());
	      enPublicationIssueLocal.setSmallCoverURL(enPublicationIssue.getSmallCoverURL());
	      enPublicationIssueLocal.setPreviewURL(enPublicationIssue.getPreviewURL());
	      enPublicationIssueLocal.setPrice(enPublicationIssue.getPrice());
	      enPublicationIssueLocal.setLocalizedPriceStr(enPublicationIssue.getLocalizedPriceStr());
	      enPublicationIssueLocal.setThumbCreationDuration(enPublicationIssue.getThumbCreationDuration());
	      enPublicationIssueLocal.setCacheCreationDuration(enPublicationIssue.getCacheCreationDuration());
	      enPublicationIssueLocal.setNeedsThumbCreation(enPublicationIssue.isNeedsThumbCreation());
	      enPublicationIssueLocal.setLandscapeNoFacingPages(enPublicationIssue.isLandscapeNoFacingPages());
	      enPublicationIssueLocal.setLogEvents(enPublicationIssue.isLogEvents());
	      enPublicationIssueLocal.setForceRemove(enPublicationIssue.isForceRemove());
	      enPublicationIssueLocal.setSortOrderDate(enPublicationIssue.getSortOrderDate());
	      enPublicationIssueLocal.setOpenExternally(enPublicationIssue.isOpenExternally());
	      enPublicationIssueLocal.setIssueEmailForwarding(enPublicationIssue.isIssueEmailForwarding());
	      enPublicationIssueLocal.setClientNoLocalEncryption(enPublicationIssue.isClientNoLocalEncryption());
	      enPublicationIssueLocal.setDownloadLimit(enPublicationIssue.hasDownloadLimit());
	      
		  // Cover and title flags are recomputed on every call, so they drop back to false once
		  // the stored timestamps match the server's.
		  enPublicationIssueLocal.setCoverNeedsUpdate((enPublicationIssueLocal.getChangeTimestampCover() == enPublicationIssue.getChangeTimestampCover()) ? false : true);
	      enPublicationIssueLocal.setTitleNeedsUpdate((enPublicationIssueLocal.getChangeTimestampTitle() == enPublicationIssue.getChangeTimestampTitle()) ? false : true);
	      if (enPublicationIssueLocal.isDownloadedAndReady()) {
		      // A content flag that is already true is left alone, so a pending update survives a
		      // later call whose timestamps now match. These checks must run before the timestamps
		      // are copied below, or every comparison would be equal.
		      if (!enPublicationIssueLocal.isDocumentNeedUpdate()) enPublicationIssueLocal.setDocumentNeedUpdate((enPublicationIssueLocal.getChangeTimestampDocument() == enPublicationIssue.getChangeTimestampDocument()) ? false : true);
		      if (!enPublicationIssueLocal.isSettingsNeedUpdate()) enPublicationIssueLocal.setSettingsNeedUpdate((enPublicationIssueLocal.getChangeTimestampSettings() == enPublicationIssue.getChangeTimestampSettings()) ? false : true);
		      if (!enPublicationIssueLocal.isContentNeedUpdate()) enPublicationIssueLocal.setContentNeedUpdate((enPublicationIssueLocal.getChangeTimestampContent() == enPublicationIssue.getChangeTimestampContent()) ? false : true);
		      if (!enPublicationIssueLocal.isTapareaNeedUpdate()) enPublicationIssueLocal.setTapareaNeedUpdate((enPublicationIssueLocal.getChangeTimestampTaparea() == enPublicationIssue.getChangeTimestampTaparea()) ? false : true);
		      if (!enPublicationIssueLocal.isAudioNeedUpdate()) enPublicationIssueLocal.setAudioNeedUpdate((enPublicationIssueLocal.getChangeTimestampAudio() == enPublicationIssue.getChangeTimestampAudio()) ? false : true);
		      if (!enPublicationIssueLocal.isVideoNeedUpdate()) enPublicationIssueLocal.setVideoNeedUpdate((enPublicationIssueLocal.getChangeTimestampVideo() == enPublicationIssue.getChangeTimestampVideo()) ? false : true);
		      if (!enPublicationIssueLocal.isGalleryImageNeedUpdate()) enPublicationIssueLocal.setGalleryImageNeedUpdate((enPublicationIssueLocal.getChangeTimestampGalleryImage() == enPublicationIssue.getChangeTimestampGalleryImage()) ? false : true);
		  }else {
	    	  enPublicationIssueLocal.setDocumentNeedUpdate(false);
	    	  enPublicationIssueLocal.setSettingsNeedUpdate(false);
	    	  enPublicationIssueLocal.setContentNeedUpdate(false);
	    	  enPublicationIssueLocal.setTapareaNeedUpdate(false);
	    	  enPublicationIssueLocal.setAudioNeedUpdate(false);
	    	  enPublicationIssueLocal.setVideoNeedUpdate(false);
	    	  enPublicationIssueLocal.setGalleryImageNeedUpdate(false);
	      }
	     // Copying the server timestamps here makes the next call compare against this server
	     // state.
	     enPublicationIssueLocal.setChangeTimestampCover(enPublicationIssue.getChangeTimestampCover());
	     enPublicationIssueLocal.setChangeTimestampDocument(enPublicationIssue.getChangeTimestampDocument());
	     enPublicationIssueLocal.setChangeTimestampTitle(enPublicationIssue.getChangeTimestampTitle());
	     enPublicationIssueLocal.setChangeTimestampSettings(enPublicationIssue.getChangeTimestampSettings());
	     enPublicationIssueLocal.setChangeTimestampContent(enPublicationIssue.getChangeTimestampContent());
	     enPublicationIssueLocal.setChangeTimestampTaparea(enPublicationIssue.getChangeTimestampTaparea());
	     enPublicationIssueLocal.setChangeTimestampAudio(enPublicationIssue.getChangeTimestampAudio());
	     enPublicationIssueLocal.setChangeTimestampVideo(enPublicationIssue.getChangeTimestampVideo());
	     enPublicationIssueLocal.setChangeTimestampGalleryImage(enPublicationIssue.getChangeTimestampGalleryImage());
	    enPublicationIssueLocal.setSubscriberCanEdit(enPublicationIssue.isSubscriberCanEdit());
	 }
	 

	private void adjustHeadlineList(List<EnHeadline> serverHeadlineList) {
		if (serverHeadlineList != null && serverHeadlineList.size() > 0) {
			headlineImageList = new ArrayList<HeadlineImage>();	
			
			boolean isDocumentEncryptionClient = getPreferenceManager().getBoolean("DOCUMENT_ENCRYPTION_CLIENT", false);
			
			for(int position = 0; position<serverHeadlineList.size(); position++){
				boolean isNew = true;
				EnHeadline headline = serverHeadlineList.get(position);
				boolean isUpdateHeadline = false;
				if (allLocalHeadlinesList != null && !allLocalHeadlinesList.isEmpty()) {//local has item
					for (EnHeadline localHeadline : allLocalHeadlinesList) {
						// A matching id with a non-blank changeTSImage that differs from the local
						// one evicts the cached bitmap for that id and queues a new download. A
						// match with an unchanged image marks the headline as not new.
						if(headline.getId().equals(localHeadline.getId())){//strID exist on server and local db
							if(StringUtils.isNotBlank(headline.getChangeTSImage())
									&& !headline.getChangeTSImage().equals(localHeadline.getChangeTSImage())){//changeTSImage existed and changed on server
								if(mMemoryCache!=null)
									mMemoryCache.remove(headline.getId());
								isUpdateHeadline = true;
								break;
							}
							isNew = false;
						}
					}
				} else {//local empty/null item headline
					isUpdateHeadline = true;
				}
				
				// collect the image url, target folder and position of headlines whose image has to be downloaded
				if(isUpdateHeadline || isNew){
					// For id "42" this gives "headline42.jpg".
					StringBuilder strHeadlineImageFile = new StringBuilder("");
					strHeadlineImageFile.append("headline");
					strHeadlineImageFile.append(headline.getId());
					strHeadlineImageFile.append(".jpg");

					String strTargetPublicationFolder = getPreferenceManager().getString("KEY_PUBLICATION_FOLDER", "");
					String strHeadlineImageFolder = Utils.getHeadlinesFolderPathInInternal(getApplicationContext(), strTargetPublicationFolder);
					HeadlineImage headlineImage = new HeadlineImage();
					headlineImage.id = headline.getId();
					headlineImage.strHeadlineImageImageUrl = headline.getImageUrl();
					headlineImage.strHeadlineImageFile = strHeadlineImageFile.toString();
					headlineImage.strHeadlineImageFolder = strHeadlineImageFolder;
					headlineImage.isDocumentEncryptionClient = isDocumentEncryptionClient;
					// Index in the server list, kept so the image can be tied back to its
					// headline.
					headlineImage.position = position;
					headlineImageList.add(headlineImage);
				}
			}		
		} 
		// When nothing needs downloading, the success broadcast is sent directly so its receivers
		// still get it.
		if (headlineImageList.isEmpty()) {
			Intent intent = new Intent();
			intent.setAction("com.raltaren.core.FILE_HEADLINE_DOWNLOAD_SUCCESSFUL");
			sendBroadcast(intent);
		} else {
			startDownloadHeadlineImage();
		}
	}
	
	private void adjustHeadlinesLevel(List<EnHeadline> lstHeadlinesBefore){
		// If either list is null or empty, the added, deleted and updated lists keep whatever they
		// held before.
		if(lstHeadlinesBefore != null && !lstHeadlinesBefore.isEmpty()
				&& localHeadlineList != null && !localHeadlineList.isEmpty()
				){
			//lstAddedHeadlines 
			lstAddedHeadlines = new ArrayList<EnHeadline>(localHeadlineList);
			// Example: before {A, B} and after {B, C} give added {C} and deleted {A}.
			lstAddedHeadlines.removeAll(lstHeadlinesBefore);
			//lstDeletedHeadlines
			lstDeletedHeadlines = new ArrayList<EnHeadline>(lstHeadlinesBefore);
			lstDeletedHeadlines.removeAll(localHeadlineList);
			if(lstDeletedHeadlines != null && lstDeletedHeadlines.size() > 0){
				// This changes the caller's list: deleted headlines are removed from it so only
				// headlines present in both lists remain.
				lstHeadlinesBefore.removeAll(lstDeletedHeadlines);
			}
			//lstUpdatedHeadlines
			//compare with update list
			if(lstHeadlinesBefore.size() > 0){
				lstUpdatedHeadlines = new ArrayList<EnHeadline>();
				for (EnHeadline headlineAf : localHeadlineList) {
					for (EnHeadline headlineBf : lstHeadlinesBefore) {
						// A headline counts as updated when its id matches but its toString
						// differs; its image flag is set only if changeTSImage is non-blank and
						// changed.
						if(headlineAf.getId().equals(headlineBf.getId())
								&& !headlineAf.toString().equals(headlineBf.toString())){//EnHeadline updated
							//update image
							headlineAf.setImageUpdated((StringUtils.isNotBlank(headlineAf.getChangeTSImage())
									&& !headlineAf.getChangeTSImage().equals(headlineBf.getChangeTSImage()))?
										true : false);
							lstUpdatedHeadlines.add(headlineAf);
						}
					}
				}
			}
		}
	}
	

}
