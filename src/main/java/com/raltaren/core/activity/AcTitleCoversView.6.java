package com.raltaren.core.activity;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltaren.core.R;
import com.raltaren.core.business.BuPublicationIssue;
import com.raltaren.core.entity.EnHeadline;
import com.raltaren.core.entity.EnPublicationIssue;
import com.raltaren.core.feeds.FeedDataSource;
import com.raltaren.core.feeds.FeedType;
import com.raltaren.core.interfaces.MigrationDataListener;
import com.raltaren.core.util.APGLog;
import com.raltaren.core.util.Utils;
import com.raltaren.core.view.CoverFlow;
import com.raltaren.core.view.DragLayout;
import com.raltaren.core.view.DraggedDrawer;
import com.raltaren.core.view.HeadlineGridItem;
import com.raltaren.core.view.QuickActionDelete;
import com.google.android.gms.analytics.GoogleAnalytics;
import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses lint for API-level calls like executeOnExecutor, which is guarded by an SDK_INT
 * check.
 */
@SuppressLint("NewApi")
public class AcTitleCoversView extends AppActivity implements View.OnClickListener,
        MigrationDataListener, AdapterView.OnItemClickListener, FeedListFragment.OnBackKeyListener {

    /**
     * Static, so it is shared by all instances of this activity. Null when no issue is
     * downloading.
     */
    public static EnPublicationIssue currentlyDownloadingIssue;

    /**
     * UI elements
     */
    private LinearLayout mLLayoutRead3;
    private LinearLayout mLLayoutContent3;

    private CoverFlow mCvfIssue;
    private TextView mTxvIssueName;

    private Button mBtnRead;
    private Button mBtnContent;

    private LinearLayout mLlayoutRefreshIssue;

    private LinearLayout mLlayoutNoIssue;

    private LinearLayout mLlaDownloadDialog;

    private boolean noIssuesViewVisible = false;

    private int hierarchyMode;

    private LinearLayout mLinHeadlineGrid;

    private List<EnHeadline> localHeadlineList;

    private List<EnPublicationIssue> visibleIssuesList;

    private ListView mHeadlineListView;

    private boolean isShowHeadLineStripesModeAnimation = false;

    boolean isRecheckServerIssue = false;

    private ProgressDialog mProgressDialog;

    private RelativeLayout mRlaHeadlineLayer;

    private RelativeLayout mRlaLayer1;

    private boolean mFullScreenExpanded = false;

    private boolean isIssueListShowed = false;

    private QuickActionDelete quickActionDelete;

    private EnPublicationIssue selectedIssue;

    private Drawable imageRead;
    private Drawable imageReadInactive;
    private Drawable imageReadPressed;

    private int lastSelectedIssueIndex;

    private String strIssueIDToDelete;
    private EnPublicationIssue longSelectedIssue;

    private byte[] appKey;

    private CheckDeregistrationAsyncTask checkDeregistrationAsyncTask;

    private OnRefreshCompletionBroadcastReceiver mOnRefreshCompletionBroadcastReceiver;

    private RefreshBroadcastReceiver mRefreshBroadcastReceiver;


    /**
     * Button images are chosen by the package name, ignoring case, and the first matching branch
     * wins. CUSTOM_BUTTONS is read only when no package name matches, and the drawable resources
     * are the last fallback. Some branches use the same image for every state.
     */
    private void setupBackGroundForButtonRead(){
        if ("kraftstoff".equalsIgnoreCase(getApplicationContext().getPackageName())) {
            imageRead = Utils.getDrawableFromAsset(this,"android_assets/images/kraftstoff_button1.png");
            imageReadInactive = Utils.getDrawableFromAsset(this,"android_assets/images/kraftstoff_button1.png");
            imageReadPressed = Utils.getDrawableFromAsset(this,"android_assets/images/kraftstoff_button1.png");
        } else if ("passport".equalsIgnoreCase(getApplicationContext().getPackageName())) {
            imageRead = Utils.getDrawableFromAsset(this,"android_assets/images/button1.png");
            imageReadInactive = Utils.getDrawableFromAsset(this,"android_assets/images/button1.png");
            imageReadPressed = Utils.getDrawableFromAsset(this,"android_assets/images/button2.png");
        }else if ("muc2018".equalsIgnoreCase(getApplicationContext().getPackageName())) {
            imageRead = Utils.getDrawableFromAsset(this,"android_assets/images/button_w.png");
            imageReadInactive = Utils.getDrawableFromAsset(this,"android_assets/images/button_w.png");
            imageReadPressed = Utils.getDrawableFromAsset(this,"android_assets/images/button_b.png");
        }

        else if ("muc2018".equalsIgnoreCase(getApplicationContext().getPackageName())) {
            imageRead = Utils.getDrawableFromAsset(this,"android_assets/images/button_w.png");
            imageReadInactive = Utils.getDrawableFromAsset(this,"android_assets/images/button_w.png");
            imageReadPressed = Utils.getDrawableFromAsset(this,"android_assets/images/button_b.png");
        }

        else if("avrbraut".equalsIgnoreCase(getApplicationContext().getPackageName())) {
            imageRead = getResources().getDrawable(R.drawable.black_button);
            imageReadInactive = getResources().getDrawable(R.drawable.black_button);
            imageReadPressed = getResources().getDrawable(R.drawable.gray_button);
        } else if ("apg".equalsIgnoreCase(getApplicationContext().getPackageName())) {
            imageRead = Utils.getDrawableFromAsset(this,"android_assets/images/apg_graybutton1.png");
            imageReadInactive = Utils.getDrawableFromAsset(this,"android_assets/images/apg_graybutton1.png");
            imageReadPressed = Utils.getDrawableFromAsset(this,"android_assets/images/apg_graybutton1.png");
        } else if ("porscheclub".equalsIgnoreCase(getApplicationContext().getPackageName())) {
            imageRead = Utils.getDrawableFromAsset(this,"android_assets/images/porscheclub_button.png");
            imageReadInactive = Utils.getDrawableFromAsset(this,"android_assets/images/porscheclub_button.png");
            imageReadPressed = Utils.getDrawableFromAsset(this,"android_assets/images/porscheclub_button.png");
        } else if(getPreferenceManager().getBoolean("CUSTOM_BUTTONS", false)){
            imageRead = Utils.getDrawableFromAsset(this,"android_assets/images/button_read_available.png");
            imageReadInactive = Utils.getDrawableFromAsset(this,"android_assets/images/button_read_inactive.png");
            imageReadPressed = Utils.getDrawableFromAsset(this,"android_assets/images/button_read_pressed.png");
        } else {
            imageRead = getResources().getDrawable(R.drawable.green_button);
            imageReadInactive = getResources().getDrawable(R.drawable.blue_button);
            imageReadPressed = getResources().getDrawable(R.drawable.gray_button);
        }
    }

    /**
     * When state is true, the read and content buttons are hidden. Depending on isIssueListShowed,
     * either the cover flow or the headline views are also hidden. The refresh placeholder fades
     * in during a server recheck, otherwise the no-issue placeholder does. When state is false,
     * the normal views are restored. Both paths end by adjusting the phone landscape layout.
     */
    private void displayStatusNoIssuesAvailable(boolean state) {
        // a few overlapping UI elements depending on the availability
        if(state && !noIssuesViewVisible) noIssuesViewVisible = true;
        else noIssuesViewVisible = false;

        if (state) {
            mBtnRead.setVisibility(View.INVISIBLE);
            mBtnContent.setVisibility(View.INVISIBLE);
            mLLayoutRead3.setVisibility(View.INVISIBLE);
            mLLayoutContent3.setVisibility(View.INVISIBLE);
            mTxvIssueName.setVisibility(View.INVISIBLE);
            if (isIssueListShowed) {
                mCvfIssue.setVisibility(View.GONE);
                mLlaDownloadDialog.setVisibility(View.GONE);
            } else {
                mHeadlineListView.setVisibility(View.GONE);
                mLinHeadlineGrid.setVisibility(View.GONE);
            }
            if (isRecheckServerIssue) {
                Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
                mLlayoutRefreshIssue.startAnimation(fadeIn);
                mLlayoutRefreshIssue.setVisibility(View.VISIBLE);
                mLlayoutNoIssue.clearAnimation();
                mLlayoutNoIssue.setVisibility(View.GONE);
            } else {
                Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
                mLlayoutNoIssue.startAnimation(fadeIn);
                mLlayoutNoIssue.setVisibility(View.VISIBLE);
                mLlayoutRefreshIssue.clearAnimation();
                mLlayoutRefreshIssue.setVisibility(View.GONE);
            }
        } else {
            mBtnRead.setVisibility(View.VISIBLE);
            mBtnContent.setVisibility(View.VISIBLE);
            mLLayoutRead3.setVisibility(View.VISIBLE);
            mLLayoutContent3.setVisibility(View.VISIBLE);

            // if the left / right button is hidden, center the remaining one
            if (getPreferenceManager().getBoolean("HIDE_LEFT_BUTTON", false) || getPreferenceManager().getBoolean("HIDE_LEFT_BUTTON_IPHONE", false)
                    || (!isTablet() && Utils.checkOrientationIsPortrait(this))) {
                // On phones in portrait only the read button remains, centered.
                mLLayoutContent3.setVisibility(View.GONE);
                mLLayoutRead3.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            // If both hide flags are set, both button layouts end up gone.
            if (getPreferenceManager().getBoolean("HIDE_RIGHT_BUTTON", false) || getPreferenceManager().getBoolean("HIDE_RIGHT_BUTTON_IPHONE", false)) {
                mLLayoutRead3.setVisibility(View.GONE);
                mLLayoutContent3.setGravity(Gravity.CENTER_HORIZONTAL);
            }

            mTxvIssueName.setVisibility(View.VISIBLE);
            if (isIssueListShowed) {
                mCvfIssue.setVisibility(View.VISIBLE);
            } else {
                // Mode 3 shows the list and mode 1 the grid. Any other mode shows neither.
                if (hierarchyMode == 3) {
                    mHeadlineListView.setVisibility(View.VISIBLE);
                } else if (hierarchyMode == 1) {
                    mLinHeadlineGrid.setVisibility(View.VISIBLE);
                }
            }

            // Only the no-issue placeholder is cleared here; the refresh placeholder keeps its
            // current state.
            mLlayoutNoIssue.clearAnimation();
            mLlayoutNoIssue.setVisibility(View.GONE);
        }

        adjustPhoneLayoutLandscape();
    }


    private IntentFilter issuesFilter;
    private IssuesReceiver issuesReceiver;

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so it receives broadcasts only while the
        // activity is visible.
        registerReceiver(issuesReceiver, issuesFilter);

        IntentFilter intentFilterNotificationDelete = new IntentFilter();
        intentFilterNotificationDelete.addAction("com.raltaren.core.FILE_HEADLINE_DOWNLOAD_SUCCESSFUL");
        intentFilterNotificationDelete.addAction("com.raltaren.core.FILE_SMALL_DOWNLOAD_SUCCESSFUL");
        intentFilterNotificationDelete.addAction("com.raltaren.core.FILE_DOWNLOAD_SUCCESSFUL");
        // With a category in the filter, a broadcast that carries another package's category does
        // not match. Intents that carry no category still match.
        intentFilterNotificationDelete.addCategory(getPackageName());
        registerReceiver(mOnRefreshCompletionBroadcastReceiver, intentFilterNotificationDelete);

        // Create the IntentFilter for messages received
        IntentFilter intentFilterRefreshCoverflow = new IntentFilter();
        intentFilterRefreshCoverflow.addAction("com.raltaren.core.action.REFRESH_COVERFLOW");
        intentFilterRefreshCoverflow.addAction("com.raltaren.core.action.UPDATE_HEADLINES_MODE_ACTION");
        // This system broadcast carries no category, so it still passes the package category check
        // above.
        intentFilterRefreshCoverflow.addAction(Intent.ACTION_USER_PRESENT);
        intentFilterRefreshCoverflow.addCategory(getPackageName());
        registerReceiver(mRefreshBroadcastReceiver, intentFilterRefreshCoverflow);

        if (getPreferenceManager().getBoolean("isSomeDocumentsExpired", false)) {
            Dialog dialog = new AlertDialog.Builder(this).setMessage(R.string.alertRemovedExpiredIssueInCoverFlowMsg)
                    .setPositiveButton(R.string.buttonOK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The flag is cleared before the reload, so the dialog does not come
                            // back on the next onStart even if the reload throws.
                            getPreferenceManager().saveBoolean("isSomeDocumentsExpired", false);
                            try {
                                APGLog.d("TUNT", "initializeCovers << 14 >>");
                                initializeCovers();

                                // reinitialize the alarm for expired issue
                                initAlarmExpirationIssue();
                                // This stays true when nothing is downloading, or when no stored
                                // issue has the downloading issue's ID. The ID comparison ignores
                                // case, and the loop keeps scanning after a match.
                                boolean isCancelDownloading = true;
                                if (currentlyDownloadingIssue != null) {
                                    // check whether the issue being downloaded still exists
                                    ArrayList<EnPublicationIssue> arlIssues = BuPublicationIssue.getPublicationIssuesListFromDatabase(
                                            AcTitleCoversView.this, isTablet(), getTargetPublication(),
                                            getPreferenceManager().getString("KEY_PUBLICATION_FOLDER", ""),
                                            appKey, "0000", "0000", "");

                                    for (EnPublicationIssue issue : arlIssues) {
                                        if (issue.getUniqueID().equalsIgnoreCase(currentlyDownloadingIssue.getUniqueID())) {
                                            isCancelDownloading = false;
                                        }
                                    }
                                }
                                // cancel the download of an issue that no longer exists
                                if (isCancelDownloading) {
                                    cancelIssueDownload(currentlyDownloadingIssue);
                                    strIssueIDToDelete = currentlyDownloadingIssue.getUniqueID();
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            // This runs whether or not the reload above succeeded.
                            updateIssueDownloadUI(false);

                            // reset onlineIssueListCheckDone so new issues get checked after deleting the expired issue
                            getPreferenceManager().saveBoolean("onlineIssueListCheckDone", false);
                        }
                    })
                    .create();
            // The dialog cannot be cancelled, so the OK button is the only path that clears the
            // expiry flag.
            dialog.setCancelable(false);
            dialog.show();
        }

        // Paired with reportActivityStop in onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(issuesReceiver);

        unregisterReceiver(mOnRefreshCompletionBroadcastReceiver);

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // check external sd card
        checkExternalStorageAvaiable();

        // REFRESH_DONE is consumed once: it is read here and then always cleared.
        if (getPreferenceManager().getBoolean("REFRESH_DONE", false)) {
            updateRefreshHomeScreen();
        }
        getPreferenceManager().saveBoolean("REFRESH_DONE", false);

        // reload the config headlines
        if (getPreferenceManager().getBoolean("padcloud_config_refresh", false))
            reloadHeadlinesUI();

        // No reload while a server recheck is in progress.
        if (!isRecheckServerIssue && getPreferenceManager().getBoolean("APP_BACKGROUND", false)) {
            reloadData();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // re-adjust the view when orientation change
        // warning: don't inflate the content view again, only replace the two differentiating views

        mRlaHeadlineLayer.removeAllViews();
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Re-inflating picks up the layout and bar height for the new orientation.
        View view = inflater.inflate(R.layout.include_headline_layer_bottom, null);
        RelativeLayout.LayoutParams rlaLayoutParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.headline_bottom_bar_height));
        mRlaHeadlineLayer.addView(view, rlaLayoutParams);
        refreshInterfaceForOrientation();

        // Check again the displayed issue icons depending on the orientation
        updateIssueDownloadUI(isRecheckServerIssue);
        // The refresh placeholder is shown only when both the issue list and the headline list are
        // null or empty.
        if (isRecheckServerIssue) {
            mLlayoutNoIssue.clearAnimation();
            mLlayoutNoIssue.setVisibility(View.GONE);
            if ((visibleIssuesList == null || visibleIssuesList.isEmpty()) && (localHeadlineList == null || localHeadlineList.isEmpty())) {
                Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
                mLlayoutRefreshIssue.startAnimation(fadeIn);
                mLlayoutRefreshIssue.setVisibility(View.VISIBLE);
            }
        } else {
            mLlayoutRefreshIssue.clearAnimation();
            mLlayoutRefreshIssue.setVisibility(View.GONE);
        }

        try {
            // initialize the coverflow
            APGLog.d("TUNT", "initializeCovers << 12 >>");
            // The flag is true only while initializeCovers runs, so the stripes animation plays
            // just for this rotation-triggered rebuild. Because the reset is inside the try, an
            // exception leaves the flag set to true.
            isShowHeadLineStripesModeAnimation = true;
            initializeCovers();
            isShowHeadLineStripesModeAnimation = false;
        } catch (Throwable e) {
            e.printStackTrace();
        }
	    if (Utils.isTabletDevice(this)) {
            refreshInterfaceForOrientationQuickAction();
        }

        boolean isOneFeed = FeedDataSource.getInstance().isOneFeedRetrieved();
        // re-adjust right side bar (for e.g. feeds)
        DraggedDrawer mDrawerListLayout = (DraggedDrawer) findViewById(R.id.right);

        DisplayMetrics display = Utils.getDisplayMetrics(this);
        int width = display.widthPixels;
        int height = display.heightPixels;

        // The drawer takes the full screen width when expanded or when the only feed is a website.
        // Otherwise it takes half the width on tablets and 80% on phones, so 1280 px becomes 640
        // px or 1024 px. The height is always the full screen height.
        if (!mFullScreenExpanded && !(isOneFeed && (FeedDataSource.getInstance().getOneFeedSourceType() == FeedType.FEED_TYPE_WEBSITE))) {
            if (isTablet()) {
                width = (int) (width * 0.5);
            } else {
                width = (int) (width * 0.8);
            }
        }
        DragLayout.LayoutParams mDrawerListLayoutParams = (DragLayout.LayoutParams) mDrawerListLayout.getLayoutParams();
        mDrawerListLayoutParams.width = width;
        mDrawerListLayoutParams.height = height;
        mDrawerListLayout.setLayoutParams(mDrawerListLayoutParams);

        // Any open delete popup is closed on rotation.
        if (quickActionDelete != null)
            quickActionDelete.dismiss();

        APGLog.d("Nam", "size of layout mRlaLayer1: " + mRlaLayer1.getWidth() + "x " + mRlaLayer1.getHeight());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_read) {
            if (selectedIssue != null) {
                // Does nothing without a selected issue. The stored index is passed along with it.
                rightButtonTap(lastSelectedIssueIndex, selectedIssue);
            }
        }
        else if (v.getId() == R.id.btn_info || v.getId() == R.id.btn_headline_info) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            // Any earlier progress dialog is dismissed first, so only one is ever shown. This one
            // cannot be cancelled by the user and stays until code dismisses it.
            mProgressDialog = new ProgressDialog(AcTitleCoversView.this);
            mProgressDialog.setMessage(getString(R.string.msgPleaseWait));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            checkDeregistrationAsyncTask = new CheckDeregistrationAsyncTask(v);
            // executeOnExecutor exists only from API 11. On those versions the thread pool lets
            // this task run in parallel instead of queuing on the default serial executor.
            if (android.os.Build.VERSION.SDK_INT >= 11)
                checkDeregistrationAsyncTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
            else
                checkDeregistrationAsyncTask.execute();
        }
        else if (v.getId() == R.id.btn_refresh || v.getId() == R.id.btn_headline_refresh) {
            // only reset onlineIssueListCheckDone when it is not from recheckServerIssues
            if (!isRecheckServerIssue)
                getPreferenceManager().saveBoolean("onlineIssueListCheckDone", false);
            // Called in both cases; only the reset of the check flag depends on
            // isRecheckServerIssue.
            recheckServerIssues();
        }

        else if (v.getId() == R.id.btn_content) {
            leftButtonTap();
        }
        else if (v.getId() == R.id.img_issue_delete) {
            if (selectedIssue != null) {
                if (!selectedIssue.isCanNotBeDeleted()) {
                    // Deletion is offered only for a deletable issue that is downloaded, ready and
                    // has a download limit. In any other case the tap does nothing.
                    // longSelectedIssue holds the target for the confirmation dialog.
                    if (selectedIssue.isDownloadedAndReady() && selectedIssue.hasDownloadLimit()) {
                        longSelectedIssue = selectedIssue;
                        showDeleteConfirmationDialog();
                    }
                }
            }
        }

        else if (v.getId() == R.id.btn_headline_back || v.getId() == R.id.btn_back_3) {
            onBackPress();
        }

        else if (v.getId() != R.id.btn_headline_search && v instanceof HeadlineGridItem && v.getTag() instanceof EnHeadline) {
            EnHeadline tmp = (EnHeadline) v.getTag();
            if (tmp.hasUrl()) {
                showWebPage(tmp.getUrl());
            } else {
                showHeadline(tmp);
            }
        }
    }

    private void leftButtonTap() {
        if (selectedIssue != null) {
            if (issueIsPreview(selectedIssue)) {
                showAlert(R.string.noPreviewForPreviewIssue);
            } else {
                showPreviewPopupForIndex();
            }
        }
    }

    // An issue is a preview when its unique ID ends with "_preview"
    private boolean issueIsPreview(EnPublicationIssue selectedIssue) {
        // "_preview" is exactly 8 characters, so an ID shorter than that cannot end with it. For
        // an ID like "1234_preview" (length 12), substring(4) gives "_preview". The match is
        // case-sensitive, unlike the ID comparison in onStart.
        if (selectedIssue.getUniqueID().length() < 8) {
            return false;
        } else {
            String endPart = selectedIssue.getUniqueID().substring(selectedIssue.getUniqueID().length() - 8);
            return "_preview".equals(endPart);
        }
    }
}
