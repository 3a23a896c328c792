package com.raltaren.core.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltaren.core.R;
import com.raltaren.core.business.BuPublicationIssue;
import com.raltaren.core.business.FilesDownloader;
import com.raltaren.core.entity.EnPublicationIssue;
import com.raltaren.core.interfaces.MigrationDataListener;
import com.raltaren.core.util.APGLog;
import com.raltaren.core.util.Utils;
import com.raltaren.core.view.CoverFlow;
import java.util.ArrayList;
import java.util.List;
import vn.kloon.android.core.util.StringUtils;

/**
 * Shows the issue cover flow, syncs the server issue list with local issues and queues cover
 * downloads; it also listens for migration data, item clicks and back keys from the feed list.
 */
@SuppressLint("NewApi")
public class AcTitleCoversView extends AppActivity implements View.OnClickListener, MigrationDataListener, AdapterView.OnItemClickListener, FeedListFragment.OnBackKeyListener
{
    /**
     * Static, so every instance of this activity sees the same in-progress download.
     */
    public static EnPublicationIssue    currentlyDownloadingIssue;
    private static boolean				isGeneratingPageCache = false;
    private CoverFlow					mCvfIssue;
    private Button						mBtnRead;
    private Button						mBtnContent;
    private TextView					mTxvIssueName;
    private ArrayList<EnPublicationIssue> serverIssuesList;
    private List<EnPublicationIssue>	visibleIssuesList;
    private EnPublicationIssue	        selectedIssue;
    private String						strIssueIDToDelete;
    private byte[]				        appKey;
		
    private LinearLayout                mLlaDownloadDialog;

    
    //download small cover
    private int 						numIssues=0;
    private int 						numDownloading=0;
    
    /**
     * One queued small-cover download; position is the issue's index among the server issues kept
     * after geofencing.
     */
    private class SmallCover
    {
    	public String					getSmallCoverURL;
    	public String					uniqueID;
    	public String					strSmallCoverFile; 	
    	public String					strIssueFolder;
    	public int 						position;
    	public boolean 					isDocumentEncryptionClient;
    	public boolean					isClientNoLocalEncryption;
    	
    }   
    
    /**
     * positions already handed to a download task, used to skip duplicates in one pass.
     */
    private List<SmallCover>			smallCoverList = new ArrayList<SmallCover>();
    private List<Integer>				downloadingList = new ArrayList<Integer>();
    private List<String>				downloadList = new ArrayList<String>();
    
    
    //download headline image
    private int 						numHeadlines=0;
    
 
    private int 						numHeadlinesDownloading=0;
    /**
     * One queued headline image download, queued the same way as SmallCover.
     */
    private class HeadlineImage
    {
    	public String 					id;
    	public boolean 					isDocumentEncryptionClient;
    	public String					strHeadlineImageImageUrl;
    	public String					strHeadlineImageFile; 	
    	public String					strHeadlineImageFolder;
    	public int 						position;
    }
 
    private List<HeadlineImage>			headlineImageList = new ArrayList<HeadlineImage>();
    private List<Integer>				downloadingHeadlineList = new ArrayList<Integer>();
    private List<String>				downloadHeadlineList = new ArrayList<String>();
    
    //smallcover
    private void adjustPublicationIssueList(
            ArrayList<EnPublicationIssue> serverIssuesList)
    {
        // Builds smallCoverList, drops geofenced issues from serverIssuesList, deletes local
        // issues no longer offered, broadcasts updated and deleted IDs, and then starts the
        // small-cover downloads.
        APGLog.d("adjustPublicationIssueList original serverIssuesList size "
                + serverIssuesList.size());

        boolean isDocumentEncryptionClient = getPreferenceManager().getBoolean(
                "DOCUMENT_ENCRYPTION_CLIENT", false);
        ArrayList<String> lstUpdatedIssues = new ArrayList<String>();
        smallCoverList = new ArrayList<SmallCover>();
        // kiem tra coi bao phat hanh nao can xoa di (do khong con nam trong
        // serverIssuesList)
        int position = 0;
        // Starts empty so a failing database read leaves an empty list instead of null.
        ArrayList<EnPublicationIssue> allLocalIssuesList = new ArrayList<EnPublicationIssue>();

        try
        {
            allLocalIssuesList = BuPublicationIssue
                    .getPublicationIssuesListFromDatabase(
                            this,
                            isTablet(),
                            getTargetPublication(),
                            getPreferenceManager().getString(
                                    "KEY_PUBLICATION_FOLDER", ""),
                            appKey, "0000",
                            "0000", "");
        } catch (Throwable e1)
        {
            e1.printStackTrace();
        }

        APGLog.d("adjustPublicationIssueList allLocalIssuesList size "
                + allLocalIssuesList.size());

        // Location manager for GeoFencing.
        LocationManager locationManager = (LocationManager) getSystemService(this.LOCATION_SERVICE);

        // An empty Criteria accepts any provider; passing false to getBestProvider also allows
        // disabled ones, and getLastKnownLocation may still return null.
        Criteria criteria = new Criteria();
        // Get the name of the best provider
        String provider = locationManager.getBestProvider(criteria, false);
        // Get Current Location
        Location location = locationManager.getLastKnownLocation(provider);

        // The ID list also collects IDs of local issues deleted further down, so one broadcast
        // reports both.
        ArrayList<EnPublicationIssue> geoFencedIssuesNeed2Delete = new ArrayList<EnPublicationIssue>();
        ArrayList<String> geoFencedIssueIdsNeed2Delete = new ArrayList<String>();
        for (EnPublicationIssue si : serverIssuesList)
        {
            // GoeFence magic bit.
            if (location == null)
            {
                // Without a location, any issue restricted to territories is dropped; unrestricted
                // issues are always kept.
                if (!si.getTerritories().isEmpty())
                {
                    // Has Territories but return a null connot determine where
                    // the device are.
                    // Discard.
                    geoFencedIssuesNeed2Delete.add(si);
                    geoFencedIssueIdsNeed2Delete.add(si.getUniqueID());
                    continue;
                }
            } else if (!si.getTerritories().isEmpty()
                    && isLocationOutOfAllTers(location, si.getTerritories()))
            {
                // Has Territories and located out of them.
                // Discard.
                geoFencedIssuesNeed2Delete.add(si);
                geoFencedIssueIdsNeed2Delete.add(si.getUniqueID());
                continue;
            }

            // Found returning Issues. We adjust for further calculating
            EnPublicationIssue localIssue = null;
            // Matching is case-insensitive and has no break, so the last duplicate ID in the local
            // list wins.
            for (EnPublicationIssue i : allLocalIssuesList)
            {
                if (i.getUniqueID().equalsIgnoreCase(si.getUniqueID()))
                {
                    localIssue = i;
                }
            }
            // setup Pdf file for issue
            si.setPdfFile(Utils.getIssueResource("",
                    "issue", getTargetPublication(),
                    si.getUniqueID(), ".pdf"));
            // Local download, cover and schedule state is copied onto the server object, so the
            // list keeps what is already on the device.
            if (localIssue != null)
            {
                si.setDownloadedAndReady(localIssue.isDownloadedAndReady());
                si.setNeedsCoverDownload(localIssue.isNeedsCoverDownload());
                si.setScheduledForDownload(localIssue.getScheduledForDownload());

                updateIssue(localIssue, si);

                // Only issues already downloaded are reported as updated; any one of the
                // need-update flags is enough.
                if (localIssue.isDownloadedAndReady()
                        && (localIssue.isDocumentNeedUpdate()
                                || localIssue.isSettingsNeedUpdate()
                                || localIssue.isContentNeedUpdate()
                                || localIssue.isTapareaNeedUpdate()
                                || localIssue.isAudioNeedUpdate()
                                || localIssue.isVideoNeedUpdate() || localIssue
                                .isGalleryImageNeedUpdate()))
                {
                    lstUpdatedIssues.add(localIssue.getUniqueID());
                }

                // The settings flag is cleared on the local object after it has been checked
                // above, so this issue is still reported on this pass.
                if (localIssue.isSettingsNeedUpdate())
                {
                    localIssue.setSettingsNeedUpdate(false);
                }

                // A known issue gets a small-cover download only when its cover is flagged as
                // changed.
                if (localIssue.isCoverNeedsUpdate())
                {
                    String strSmallCoverFile = Utils.getIssueResource(
                            "",
                            "smallcoverimg",
                            getTargetPublication(), si.getUniqueID(), ".jpg"); 
        		
                    String strTargetPublicationFolder = getPreferenceManager()
                            .getString("KEY_PUBLICATION_FOLDER", "");
                    String strIssueFolder = Utils.getIssueFolderPathInInternal(
                            this, strTargetPublicationFolder, si.getUniqueID());
                    
                    SmallCover smallCover = new SmallCover();
                    smallCover.uniqueID = si.getUniqueID();
                    smallCover.getSmallCoverURL = si.getSmallCoverURL();
                    smallCover.strSmallCoverFile = strSmallCoverFile;
                    smallCover.strIssueFolder = strIssueFolder;
                    smallCover.isDocumentEncryptionClient = isDocumentEncryptionClient;
                    smallCover.isClientNoLocalEncryption = localIssue.isClientNoLocalEncryption();
                    // position counts only issues that survive geofencing, so it matches the
                    // issue's index in serverIssuesList after the removal below.
                    smallCover.position = position;
                    smallCoverList.add(smallCover);
                    
                    
                }
            } else
            {
                // An issue unknown locally always needs its cover and is never ready yet.
                si.setNeedsCoverDownload(true);
                si.setDownloadedAndReady(false);
                
                String strSmallCoverFile = Utils.getIssueResource(
                        "",
                        "smallcoverimg",
                        getTargetPublication(), si.getUniqueID(), ".jpg"); 
                String strTargetPublicationFolder = getPreferenceManager()
                        .getString("KEY_PUBLICATION_FOLDER", "");
                String strIssueFolder = Utils.getIssueFolderPathInInternal(
                        this, strTargetPublicationFolder, si.getUniqueID());
                SmallCover smallCover = new SmallCover();
                smallCover.uniqueID = si.getUniqueID();
                smallCover.getSmallCoverURL = si.getSmallCoverURL();
                smallCover.strSmallCoverFile = strSmallCoverFile;
                smallCover.strIssueFolder = strIssueFolder;
                smallCover.isDocumentEncryptionClient = isDocumentEncryptionClient;
                smallCover.isClientNoLocalEncryption = si.isClientNoLocalEncryption();
                smallCover.position = position;
                smallCoverList.add(smallCover);
            }
            // Skipped by the continue statements above, which keeps positions free of gaps.
            position++;
        }
        
        APGLog.d("adjustPublicationIssueList geoFencedIssuesNeed2Delete size "
                + geoFencedIssuesNeed2Delete.size());
        // Removed after the loop because removing while iterating with for-each would throw
        // ConcurrentModificationException.
        for (EnPublicationIssue i : geoFencedIssuesNeed2Delete)
        {
            serverIssuesList.remove(i);
        }

        if (lstUpdatedIssues.size() > 0)
        {
            Intent it = new Intent();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("UPDATED_ISSUE_LIST",
                    lstUpdatedIssues);
            it.setAction("com.raltaren.core.UPDATE_ISSUES");
            it.putExtras(bundle);
            sendBroadcast(it);
        }

        int idx = 0;
        // Checks for null even though the list starts empty and is only replaced by the database
        // result.
        int count = allLocalIssuesList != null ? allLocalIssuesList.size() : 0;

        for (; idx < count && count != 0; idx++)
        {
            EnPublicationIssue localIssue = allLocalIssuesList
                    .get(idx);
            boolean isNeedToRemove = false;
            EnPublicationIssue serverIssue = null;
            // A null entry ends the method: no delete broadcast and no small-cover downloads for
            // this pass.
            if (localIssue == null)
                return;
            // Geofenced issues were removed above, so here they count as no longer on the server.
            for (EnPublicationIssue i : serverIssuesList)
            {
                if (localIssue.getUniqueID().equalsIgnoreCase(i.getUniqueID()))
                {
                    serverIssue = i;
                }
            }

            // Rules apply in order and later ones override: absent from server and deletable marks
            // removal, a downloaded issue without forceRemove is kept, and the client-side flag
            // always keeps it.
            if (serverIssue == null && !localIssue.isCanNotBeDeleted()
                    && !(localIssue.hasDownloadLimit() && localIssue.isDownloadedAndReady()))
            {
                isNeedToRemove = true;
            }
            // Downloaded issues are kept unless removal is forced.
            if (localIssue.isDownloadedAndReady() && !localIssue.isForceRemove())
            {
                isNeedToRemove = false;
            }
            // Issues flagged on the client side are not removed.
            if (isNeedToRemove && localIssue.isDoNotRemoveClientSideFlag())
            {
                isNeedToRemove = false;
            }

            APGLog.d("adjustPublicationIssueList localIssue "
                    + localIssue.getTitle() + " isNeedToRemove "
                    + isNeedToRemove);
            // Mark deletion and todo pre deletion task.
            if (isNeedToRemove)
            {
                geoFencedIssueIdsNeed2Delete.add(localIssue.getUniqueID());

                APGLog.d("BuPublicationIssue.deletePublicationIssueByID "
                        + localIssue.getTitle() + " "
                        + localIssue.getUniqueID());

                // Deletes the issue by ID under the publication folder, before any download cancel
                // below.
                BuPublicationIssue
                        .deletePublicationIssueByID(
                                this,
                                getTargetPublication(),
                                getPreferenceManager()
                                        .getString(
                                                "KEY_PUBLICATION_FOLDER",
                                                ""),
                                localIssue.getUniqueID(), true); 
                // If the removed issue is the one downloading, cancel its
                // download.
                if (currentlyDownloadingIssue != null
                        && localIssue.getUniqueID().equalsIgnoreCase(
                                currentlyDownloadingIssue.getUniqueID()))
                {
                    // strIssueIDToDelete keeps the ID of the issue whose download was cancelled
                    // here.
                    cancelIssueDownload(localIssue);
                    strIssueIDToDelete = localIssue.getUniqueID();
                }

            }

        }
        if (geoFencedIssueIdsNeed2Delete.size() > 0)
        {
            Intent it = new Intent();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("DELETED_ISSUE_LIST",
                    geoFencedIssueIdsNeed2Delete);
            it.setAction("com.raltaren.core.DELETE_ISSUES");
            it.putExtras(bundle);
            sendBroadcast(it);
        }
        // Runs synchronously on the calling thread and may sleep there.
        startDownloadSmallCover();

    }

    /**
     * Starts one AsyncTask per queued small cover on the thread pool, throttled to five counted
     * downloads.
     */
    public void startDownloadSmallCover()
    {
        try
        {
            // Counters restart per call, so tasks still running from an earlier call are not
            // counted.
            downloadingList.clear();
            downloadList.clear();
            numDownloading=0;
            numIssues = smallCoverList.size();
            
            SmallCover smallCover;
            
            int i = 0;
            while (i < numIssues)
            {
                // at most 5 parallel downloads; wait and retry the same index
                if (numDownloading >= 5 && i != numIssues-1)
                {
                    // The --i cancels the ++i below, so the same index is retried. The last index
                    // is started even when five are running. Any other index only moves on if
                    // numDownloading drops while this thread sleeps, so finished downloads have to
                    // decrement it.
                    --i;
                    // Sleeps on the calling thread in 500 ms steps.
                    Thread.sleep(500);
                } else
                {
                    
                    smallCover = smallCoverList.get(i);
                    // Each position is started at most once per call.
                    if (!downloadingList.contains(smallCover.position))
                    {
                    	
                        downloadingList.add(smallCover.position);
                        DownloadSmallCoverAsyntask downloadSmallCoverAsyntask = new DownloadSmallCoverAsyntask();
                        downloadSmallCoverAsyntask
                                .executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                        smallCover);
                        ++numDownloading;
                    }
                }
                ++i;
            }

        } catch (Exception e)
        {
            // An exception, including an interrupted sleep, stops queuing the remaining covers;
            // started tasks keep running.
            e.printStackTrace();
        }
    }

    

    //headlineImage
    public void startDownloadHeadlineImage()
    {
       
        // Same throttling as startDownloadSmallCover, applied to headlineImageList.
        try
        {
            downloadingHeadlineList.clear();
            downloadHeadlineList.clear();
            numHeadlinesDownloading=0;
            numHeadlines = headlineImageList.size();
            
            HeadlineImage headlineImage;
            
            
            int i = 0;
            while (i < numHeadlines)
            {
                if (numHeadlinesDownloading >= 5 && i != numHeadlines-1) 
                {
                    --i;
                    Thread.sleep(500);
                } else
                {
                	headlineImage = headlineImageList.get(i);
                    if (!downloadingHeadlineList.contains(headlineImage.position))
                    {
                        downloadingHeadlineList.add(headlineImage.position);
                        DownloadHeadlineImageAsyntask downloadHeadlineImageAsyntask = new DownloadHeadlineImageAsyntask();
                        downloadHeadlineImageAsyntask
                                .executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                        headlineImage);
                        ++numHeadlinesDownloading;
                    }
                }
                ++i;
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    private void startFullCoverDownload(
            ArrayList<EnPublicationIssue> serverIssuesList) 
    {
        boolean isDocumentEncryptionClient = getPreferenceManager().getBoolean(
                "DOCUMENT_ENCRYPTION_CLIENT", false);
        FilesDownloader filesDownloader = new FilesDownloader(
                getApplicationContext());

        // Non-blocking; only the returned status is kept here.
        fullCoverDownloadStatus = filesDownloader
                .downloadCoversNonBlockingForIssueList(serverIssuesList,
                        getApplicationContext(), appKey,
                        "0000",
                        "0000",
                        isDocumentEncryptionClient);
    }

    private int	fullCoverDownloadStatus; 

    /**
     * Sets labels, enabled state and backgrounds of the content and read buttons for the given
     * issue; a null issue leaves the UI unchanged.
     */
    private void updateInterfaceForCover(EnPublicationIssue issue, boolean updateCoverFlow) throws Throwable
    {
        if (issue != null)
        {
            APGLog.d("updateInterfaceForCover for issue " + issue.getTitle());

            // The label is read from selectedIssue, not from the issue argument, so selectedIssue
            // must be set first.
            mTxvIssueName.setText(selectedIssue.getCoverLabeltext());

            String b_txt_left = getString(R.string.buttonContent);
            String b_txt_right = "";
            if (issue.isHasPreview())
            {
                // Preview records use the issue ID plus a suffix, e.g. "abc" looks up
                // "abc_preview"; without such a record the left button keeps the content text.
                String previewID = issue.getUniqueID() + "_preview";
                EnPublicationIssue previewIssue = BuPublicationIssue
                        .getPublicationIssueByIDFromDatabase(
                                this,
                                isTablet(),
                                getTargetPublication(),
                                getPreferenceManager().getString(
                                        "KEY_PUBLICATION_FOLDER", ""),
                                previewID);
                if (previewIssue != null)
                {
                    if (previewIssue.isDownloadedAndReady())
                    {
                        b_txt_left = getString(R.string.buttonPreviewRead);
                    } else
                    {
                        b_txt_left = getString(R.string.buttonPreviewDownload);
                    }
                }
            }
     
            // Right button text priority: read if downloaded, else free download, else the store's
            // localized price, else the formatted price.
            if (issue.isDownloadedAndReady())
            {
                b_txt_right = getString(R.string.buttonRead);
                backgroundButtonRead = imageRead;
            } else
            {
                if (issue.isFreeIssue())
                {
                    b_txt_right = getString(R.string.freeDownload);
                } else
                {
                    if (StringUtils.isNotBlank(issue.getLocalizedPriceStr()))
                    {
                        b_txt_right = issue.getLocalizedPriceStr();
                    } else
                    {
                        // Uses the default locale, so 3.5 gives "3.50" or "3,50" followed by the
                        // symbol; width 2 never pads a value with two decimals.
                        b_txt_right = String.format("%2.2f \ufffd",
                                issue.getPrice());
                    }
                }
                backgroundButtonRead = imageReadInactive;
            }

            // set read button active
            Utils.changeStateAndBackground(mBtnRead, true);
            // Stop text and the download dialog appear only for the issue being downloaded, and
            // only while the cover flow is shown and the visible list is not empty.
            if (currentlyDownloadingIssue != null)
            {
                if (currentlyDownloadingIssue.getUniqueID().equalsIgnoreCase(
                        issue.getUniqueID()) && mCvfIssue.isShown() && !visibleIssuesList.isEmpty())
                {
                    b_txt_right = getString(R.string.stopDownload);
                    mLlaDownloadDialog.setVisibility(View.VISIBLE);

                    // While the page cache is being generated, don't
                    // allow user to read issue
                    if (isGeneratingPageCache)
                    {
                        Utils.changeStateAndBackground(mBtnRead, false);
                    } else
                    {
                        Utils.changeStateAndBackground(mBtnRead, true);
                    }
                }
                // if issue is anything else, hide the download dialog
                else
                {
                    mLlaDownloadDialog.setVisibility(View.GONE);
                    // Another issue is downloading, so a scheduled issue cannot be read yet.
                    if (issue.getScheduledForDownload() > 0)
                    {
                        Utils.changeStateAndBackground(mBtnRead, false);
                    }
                }
            } else
            {
                // With nothing downloading, a scheduled issue offers to continue; the read button
                // stays enabled.
                if (issue.getScheduledForDownload() > 0)
                {
                    b_txt_right = getString(R.string.continueDownload);
                }
            }

            mBtnContent.setText(b_txt_left);
            mBtnRead.setText(b_txt_right);
            
         // create state list
            StateListDrawable statesRead = new StateListDrawable();
            // A StateListDrawable uses the first matching state set, so pressed must come before
            // focused and the empty default goes last.
            statesRead.addState(new int[] { android.R.attr.state_pressed },
            		imageReadPressed);
            statesRead.addState(new int[] { android.R.attr.state_focused },
            		backgroundButtonRead);
            statesRead.addState(new int[] {}, backgroundButtonRead);
            Utils.setBackgroundDrawable(mBtnRead, statesRead);

            // create state list
            StateListDrawable statesContent = new StateListDrawable();
            statesContent.addState(new int[] { android.R.attr.state_pressed },
                    imageContentPressed);
            statesContent.addState(new int[] { android.R.attr.state_focused },
                    imageContent);
            statesContent.addState(new int[] {}, imageContent);
                        
            Utils.setBackgroundDrawable(mBtnRead, statesRead);
            
            Utils.setBackgroundDrawable(mBtnContent, statesContent);

            // Content is enabled for an issue neither downloaded nor scheduled, or for an
            // undownloaded issue with a preview.
            Utils.changeStateAndBackground(mBtnContent,(!issue.isDownloadedAndReady() && issue
                            .getScheduledForDownload() == 0)
                            || (issue.isHasPreview() && !issue.isDownloadedAndReady()) );

        }
    }
    private Drawable backgroundButtonRead;
    private Drawable imageContent ;
    private Drawable imageContentPressed ;
    private Drawable imageRead ;
    private Drawable imageReadPressed ;
    private Drawable imageReadInactive ;
    /**
     * Picks the content button images read by updateInterfaceForCover, so this must run before it.
     * Read button images are not set here.
     */
    private void setupBackGroundForButtonContent()
    {   
    	// Package names are compared whole and case-insensitively; the first match wins.
    	if ("kraftstoff".equalsIgnoreCase(getApplicationContext()
                .getPackageName())) 
               
        {  
        	imageContent = Utils.getDrawableFromAsset(this, "android_assets/images/kraftstoff_button1.png");
            imageContentPressed = Utils.getDrawableFromAsset(this, "android_assets/images/kraftstoff_button1.png");
        } else if ("passport"
                .equalsIgnoreCase(getApplicationContext().getPackageName()))
        {
        	imageContent = Utils.getDrawableFromAsset(this, "android_assets/images/button1.png");
            imageContentPressed = Utils.getDrawableFromAsset(this, "android_assets/images/button2.png");
        } else if ("muc2018".equalsIgnoreCase(getApplicationContext()
                .getPackageName())
                || "muc2018".equalsIgnoreCase(getApplicationContext()
                        .getPackageName()))
        {
        	imageContent = Utils.getDrawableFromAsset(this, "android_assets/images/button_w.png");
            imageContentPressed = Utils.getDrawableFromAsset(this, "android_assets/images/button_b.png");
        } else if ("avrbraut".equalsIgnoreCase(getApplicationContext()
                .getPackageName()))
        {
        	imageContent = getResources().getDrawable(R.drawable.black_button);
            imageContentPressed = getResources().getDrawable(R.drawable.gray_button);
        } else if ("apg".equalsIgnoreCase(getApplicationContext()
                .getPackageName()))
        {
        	imageContent = Utils.getDrawableFromAsset(this, "android_assets/images/apg_graybutton1.png");
            imageContentPressed = Utils.getDrawableFromAsset(this, "android_assets/images/apg_graybutton1.png");
        } else if ("porscheclub"
                .equalsIgnoreCase(getApplicationContext().getPackageName()))
        {
        	imageContent = Utils.getDrawableFromAsset(this, "android_assets/images/porscheclub_button.png");
            imageContentPressed = Utils.getDrawableFromAsset(this, "android_assets/images/porscheclub_button.png");
        } else if (getPreferenceManager().getBoolean("CUSTOM_BUTTONS",
                false))
        {
        	// The CUSTOM_BUTTONS preference is consulted only when no package name matched.
        	imageContent = Utils.getDrawableFromAsset(this, "android_assets/images/button_content.png");
            imageContentPressed = Utils.getDrawableFromAsset(this, "android_assets/images/button_content_pressed.png");
        } else
        {
        	imageContent = getResources().getDrawable(R.drawable.green_button);
        	imageContentPressed = getResources().getDrawable(R.drawable.gray_button);
        }

    }
  
}
