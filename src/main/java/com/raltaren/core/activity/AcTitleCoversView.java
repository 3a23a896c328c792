package com.raltaren.core.activity;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LruCache;
import android.support.v4.widget.ViewDragHelper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raltaren.core.R;
import com.raltaren.core.adapter.FeedSourcesAdapter;
import com.raltaren.core.adapter.HeadlinesAdapter;
import com.raltaren.core.adapter.ReflectingImageAdapter;
import com.raltaren.core.adapter.ResourceImageAdapter;
import com.raltaren.core.business.BuEncryption;
import com.raltaren.core.business.BuFuncPdfReader;
import com.raltaren.core.business.BuGlobals;
import com.raltaren.core.business.BuHeadline;
import com.raltaren.core.business.BuPublicationIssue;
import com.raltaren.core.business.FileItemListDownloader;
import com.raltaren.core.business.FilesDownloader;
import com.raltaren.core.database.services.HeadlineSqliteService;
import com.raltaren.core.database.services.PublicationIssueSqliteService;
import com.raltaren.core.database.services.TerritoriesSqliteService;
import com.raltaren.core.encrypted.image.loader.HeadlineImagesLoader;
import com.raltaren.core.entity.EnHeadline;
import com.raltaren.core.entity.EnPublicationIssue;
import com.raltaren.core.entity.EnRect;
import com.raltaren.core.entity.EnTerritory;
import com.raltaren.core.eventlogging.EventLogger;
import com.raltaren.core.eventlogging.LogEvent;
import com.raltaren.core.feeds.DrawerItemClickListener;
import com.raltaren.core.feeds.FeedDataSource;
import com.raltaren.core.feeds.FeedType;
import com.raltaren.core.feeds.LoadFeedsAsycnTask;
import com.raltaren.core.feeds.utils.IFeedView;
import com.raltaren.core.geofence.GeofenceRemover;
import com.raltaren.core.geofence.GeofenceRequester;
import com.raltaren.core.geofence.GeofenceUtils;
import com.raltaren.core.geofence.SimpleGeofence;
import com.raltaren.core.interfaces.MigrationDataListener;
import com.raltaren.core.parser.plist.PlistParser;
import com.raltaren.core.receiver.AlarmDeleteIssueReceiver;
import com.raltaren.core.receiver.AlarmDeletePdfReceiver;
import com.raltaren.core.util.APGLog;
import com.raltaren.core.util.GlobalConstants;
import com.raltaren.core.util.LayoutUtils;
import com.raltaren.core.util.NetworkUtils;
import com.raltaren.core.util.Utils;
import com.raltaren.core.view.CoverFlow;
import com.raltaren.core.view.DragLayout;
import com.raltaren.core.view.DraggedDrawer;
import com.raltaren.core.view.HeadlineGridItem;
import com.raltaren.core.view.ItemCoverImage;
import com.raltaren.core.view.QuickActionDelete;
import com.raltaren.core.view.QuickActionInfoCustom;
import com.raltaren.core.view.QuickActionInfoDefault;
import com.raltaren.core.view.QuickActionShareActionItem;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.location.Geofence;
import com.radaee.pdf.Global;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import vn.kloon.android.core.exceptions.ApplicationException;
import vn.kloon.android.core.gui.dialog.AppDialogsCreator;
import vn.kloon.android.core.intents.IntentManager;
import vn.kloon.android.core.interfaces.IOnDialogButtonClick;
import vn.kloon.android.core.util.PreferenceManager;
import vn.kloon.android.core.util.StringUtils;

/**
 * Activity for showing all the available issues
 *
 * Activity for a publication's covers screen. It shows either the headline level for the current
 * position in the headline flow, or a cover flow of issues when that level has no headlines.
 *
 * Shows the issue cover flow, syncs the server issue list with local issues and queues cover
 * downloads; it also listens for migration data, item clicks and back keys from the feed list.
 *
 * Suppresses lint for API-level calls like executeOnExecutor, which is guarded by an SDK_INT
 * check.
 *
 * Cover-flow screen for a publication's issues. It decides per tap whether to open, update,
 * download or cancel an issue, and runs one issue download at a time, tracked in the static
 * currentlyDownloadingIssue.
 *
 * Title screen activity showing issue covers in a cover flow, with a headline list as the other
 * view. It is the click listener for its own bottom buttons and for the headline bar buttons.
 *
 * Covers screen that reloads the issue list after returning from other screens, schedules alarms
 * that delete expired issues and temporary PDF files, deletes issues that lie outside their
 * territories, and handles logout. NewApi lint is suppressed, so newer API calls need their own
 * SDK_INT checks, as done around executeOnExecutor.
 *
 * Shows the title covers and runs the issue tasks: delete, open externally, forward by mail, and
 * the download chain. The two static fields are shared by every instance of this activity.
 */
@SuppressLint("NewApi")
public class AcTitleCoversView extends AppActivity implements View.OnClickListener, MigrationDataListener, AdapterView.OnItemClickListener, FeedListFragment.OnBackKeyListener {

    // location
    private float touchY;
    /**
     * Works with touchY: dispatchTouchEvent stores the y of ACTION_DOWN in touchY and the y of
     * each ACTION_MOVE here. A difference of more than 10 px hides or shows the headline bottom
     * bar in tile mode.
     */
    private float moveY;
    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy, so it only
     * hears geofence broadcasts sent inside this process while the activity exists.
     */
    private GeofenceReceiver geofenceReceiver;
    private IntentFilter geofenceFilterAction;
    /**
     * Used by requestGeofences to add one geofence per territory, and by removeGeofencesByIntent,
     * which hands its pending intent to geofenceRemover.
     */
    private GeofenceRequester geofenceRequester;
    private GeofenceRemover geofenceRemover;
    /**
     * Taken from the NEEDS_TO_SHOW_LOCATION_ALERT extra of the starting intent. It is set to false
     * the first time the alert is shown, so an activity instance asks at most once to enable
     * location.
     */
    private boolean needsToShowLocationAlert = false;
    /**
     * Issues behind the cover flow, in cover-flow order, so lastSelectedIssueIndex indexes both.
     * It is null while a headline level is shown and an empty list right after onCreate or
     * reloadData.
     */
    private List<EnPublicationIssue> visibleIssuesList;

    /**
     * Panel shown by displayStatusNoIssuesAvailable when nothing is available and no server
     * recheck is running; the refresh panel takes its place while a recheck runs.
     */
    private LinearLayout mLlayoutNoIssue;
    private TextView mTxvNoIssue;

    /**
     * Must be set before refreshInterfaceForOrientation, which opens the tablet button plist
     * through it; onCreate assigns it just before that call.
     */
    private AssetManager assetManager;
    private ListView mHeadlineListView;
    private RelativeLayout mRlaLayer1;
    private RelativeLayout mRlaLayer3;
    private RelativeLayout mRlaHeadlineLayer;

    /**
     * Download progress panel. It is visible only while the issue centred in the cover flow is the
     * one in currentlyDownloadingIssue and the cover flow is on screen.
     */
    private LinearLayout mLlaDownloadDialog;

    private LinearLayout mLLayout3;
    private LinearLayout mLLayoutInfo3;
    private LinearLayout mLLayoutRefresh3;
    /**
     * UI elements
     */
    private LinearLayout mLLayoutRead3;
    private LinearLayout mLLayoutBack3;

    private LinearLayout mLLayoutContent3;
    private TextView mTxvIssueName;

    private Button mBtnRead;
    private Button mBtnInfo;
    private Button mBtnRefresh;
    private Button mBtnContent;
    private Button mBtnBack;

    /**
     * Bottom button row; on phones refreshInterfaceForOrientation sets its bottom margin from the
     * portrait or landscape dimension.
     */
    private LinearLayout mLinButtonsBottom;

    /**
     * Read only when a download finishes. It is reset to false on every path through that handler,
     * so one cancel affects one download.
     *
     * Static flag set by cancelIssueDownload and read in updateFileListForIssueDownload before the
     * page cache is built.
     */
    public static boolean isCancelDownload = false;
    /**
     * Reset to false together with the other download flags in onCreate and after all local issues
     * are deleted on logout.
     */
    public static boolean isDownloadCompleted = false;
    /**
     * True while updateFileListForIssueDownload is past the file download and around the
     * page-cache step. During that time updateInterfaceForCover disables the read button and the
     * cancel dialog will not cancel this issue. It is reset on every exit of that method and by
     * cancelIssueDownload.
     */
    private static boolean isGeneratingPageCache = false;
    /**
     * Static, so it is shared by every instance. onBackPress reads it, and while it is non-null
     * the back key sends the app to the home screen instead of closing it.
     *
     * A clone of the tapped issue, not the list entry, so flag changes on it leave
     * visibleIssuesList untouched. Null means no download is running.
     *
     * Null means no download is running. The download task returns 0 at once when it is null, and
     * every finished download sets it back to null.
     *
     * Static, so it is shared by every instance of this activity. The context menu uses it to
     * block actions on the issue being downloaded.
     *
     * Static, so it is shared by all instances and outlives the activity. It stays null when
     * nothing is downloading.
     *
     * Static, so it is shared by all instances of this activity. Null when no issue is
     * downloading.
     *
     * Singleton Holder of current Downloading Issue, can be used to cancel
     * current downloading
     *
     * These flags are static, so all instances of this activity share one download state.
     *
     * Static, so every instance of this activity sees the same in-progress download.
     */
    public static EnPublicationIssue currentlyDownloadingIssue = null;

    /**
     * Shows the downloading issue's title, and during page-cache generation the text sent by
     * displayMessageHandler.
     */
    private TextView mTxvDownloadingCoverLabel;
    /**
     * Remaining-time text of the download panel, filled from MSG_DOWNLOAD_PROGRESS messages.
     */
    private TextView mTxvDownloadingStatus;
    /**
     * Percent bar of the download panel; executeDownloadFileItemsForIssueAsyncTask sets its max to
     * 100 and each handler message sets arg1 as progress.
     */
    private ProgressBar prgs_Download;
    /**
     * Registered in onStart for EXPIRATION_ISSUES broadcasts and unregistered in onStop, so
     * expirations that arrive while the activity is stopped are not seen here.
     */
    private IssuesReceiver issuesReceiver;
    private IntentFilter issuesFilter;
    /**
     * Cover flow of visibleIssuesList. Item clicks, selection and long clicks are wired in
     * setupListeners.
     */
    private CoverFlow mCvfIssue;
    /**
     * Headline bitmap cache keyed by headline id. Entries are dropped when a headline's image
     * timestamp changes and when a new image finishes downloading, and the whole cache is cleared
     * in onDestroy.
     */
    private LruCache<String, Bitmap> mMemoryCache;

    //1. Issue list
    private List<EnHeadline> localHeadlineList;
    /**
     * Holds one horizontal LinearLayout per grid row in tile mode; initializeCovers fills it, and
     * tilesViewMap points into it.
     */
    private LinearLayout mLinHeadlineGrid;
    private ScrollView mScrHeadlineGrid;
    private RelativeLayout mRelHeadlineGrid;

    //2. Issues refreshs
    private LinearLayout mLlayoutRefreshIssue;
    /**
     * Text of the refresh panel; onCreate and reloadData pick one of two strings depending on the
     * cloud-only client preference.
     */
    private TextView mTxvIssueRefresh;
    private ImageView mIvRefreshIssue;
    private ProgressBar pgrsIssueListDownload;

    /**
     * Selects how headlines are drawn: HIERARCHY_LIST gives the stripes ListView, HIERARCHY_TILES
     * the grid of HeadlineGridItem rows. It is read from HIERARCHY_UI_MODE in onCreate and again
     * in reloadHeadlinesUI.
     */
    private int hierarchyMode;

    /**
     * True from onCreate until the cover flow is first filled; only then does initializeCovers try
     * to reopen the issue that was open when the app state was saved.
     */
    private boolean isFirstTimeOpen = false;
    /**
     * Shared by the list and grid touch listeners. Its listener hides or shows the headline bottom
     * bar on flings and scrolls.
     */
    GestureDetector headlineGestureDetector = new GestureDetector(new HeadlineGestureListener());
    /**
     * Becomes part of the key string for encrypted documents, so it must be set before an
     * encrypted issue is opened or forwarded.
     *
     * This key is passed to every download and to the database read in this class.
     */
    private byte[] appKey;

    /**
     * Registered in onStart for the headline, small-cover and full-file download broadcasts, and
     * removed in onStop.
     */
    private OnRefreshCompletionBroadcastReceiver mOnRefreshCompletionBroadcastReceiver;
    /**
     * Registered in onStart for cover-flow refresh, headline-mode change and user-present
     * broadcasts, and removed in onStop.
     */
    private RefreshBroadcastReceiver mRefreshBroadcastReceiver;

    /**
     * Turns the end-of-download broadcasts into UI work. A finished small-cover batch does
     * nothing, finished headline images rebuild the covers, and the remaining registered action,
     * the full-file download, ends the refresh state through updateRefreshHomeScreen.
     */
    private class OnRefreshCompletionBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Small-cover completion needs no work here; the empty branch only keeps that action
            // out of the else case below.
            if (intent.getAction().equals("com.raltaren.core.FILE_SMALL_DOWNLOAD_SUCCESSFUL")) {
            } else if (intent.getAction().equals("com.raltaren.core.FILE_HEADLINE_DOWNLOAD_SUCCESSFUL")) {
                // Errors while rebuilding are swallowed, so a failed repaint leaves the previous
                // screen in place.
                try {
                    APGLog.d("TitleCovers", "initializeCovers << 13 >>");
                    initializeCovers();
                } catch (Throwable e) {
                    // Do nothing
                }
            } else {
                // Reached for FILE_DOWNLOAD_SUCCESSFUL, the only other action in this receiver's
                // filter; it clears the recheck flag and runs the territory check, which rebuilds
                // the covers.
                updateRefreshHomeScreen();
            }
        }
    }

    /**
     * A headline-mode change reloads only the headline UI; a cover-flow refresh or the user
     * unlocking the device reloads everything through reloadData.
     */
    private class RefreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.raltaren.core.action.UPDATE_HEADLINES_MODE_ACTION".equals(intent.getAction())) {
                // The flag is true only during the reload, so initializeCovers skips its diff
                // against the previous headlines and repaints the whole list or grid, with the
                // flip animation in tile mode.
                isShowHeadLineStripesModeAnimation = true;
                reloadHeadlinesUI();
                isShowHeadLineStripesModeAnimation = false;
            } else
                reloadData();
        }
    }

    /**
     * Builds the screen and starts loading. It sets up the bitmap cache, app key, receivers,
     * views, listeners and geofence helpers, resets the static download state, and then either
     * migrates data, encrypts existing issues, or loads the view and checks the server, depending
     * on two migration flags.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get max available VM memory, exceeding this amount will throw an
        //OutOfMemory exception. Stored in kilobytes as LruCache takes an
        //int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // One eighth of the VM limit in kilobytes; for example a 256 MB limit is 262144 KB, which
        // gives a 32768 KB bitmap cache.
        final int cacheSize = maxMemory / 8;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap value) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return value.getByteCount() / 1024;
            }
        };

        //Changes for Document Encryption
        try {
            // A failure is swallowed and leaves appKey null; that value is then passed on to every
            // database read, download and encryption call in this class.
            appKey = BuEncryption.getAppKey(this, getPreferenceManager(), "0000");
        } catch (Throwable e) {
        }
        hierarchyMode = getPreferenceManager().getInt("HIERARCHY_UI_MODE", GlobalConstants.HIERARCHY_DEFAULT);

        // REFRESH_DONE is set by RecheckServerIssuesAsyncTask and consumed in onResume; clearing
        // both flags here keeps a stale value from a previous session from triggering a refresh on
        // the first resume.
        getPreferenceManager().saveBoolean("REFRESH_DONE", false);
        getPreferenceManager().saveBoolean("padcloud_config_refresh", false);

        // Full screen is requested before setContentView so the layout is measured without the
        // status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        setContentView(R.layout.ac_home);
        isFirstTimeOpen = true;

        // EXPIRATION_ISSUES broadcasts are handled by IssuesReceiver once onStart registers it
        // with this filter.
        issuesReceiver = new IssuesReceiver();
        issuesFilter = new IntentFilter();
        issuesFilter.addAction("com.raltaren.core.EXPIRATION_ISSUES");
        issuesFilter.addCategory(getPackageName());

        mOnRefreshCompletionBroadcastReceiver = new OnRefreshCompletionBroadcastReceiver();
        mRefreshBroadcastReceiver = new RefreshBroadcastReceiver();

        // Creating the UI elements
        mRlaLayer1 = (RelativeLayout) findViewById(R.id.layer_1_view);
        mRlaLayer3 = (RelativeLayout) findViewById(R.id.layer_3_view);

        mRlaHeadlineLayer = (RelativeLayout) findViewById(R.id.headline_layer_view);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The headline bottom bar is inflated into the headline layer with a fixed height;
        // onConfigurationChanged repeats this because the included layout can differ per
        // orientation.
        View view = inflater.inflate(R.layout.include_headline_layer_bottom, null);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.headline_bottom_bar_height));
        mRlaHeadlineLayer.addView(view, params);

        mLLayout3 = (LinearLayout) findViewById(R.id.layoutBtnLayer_3_view);
        mLLayoutInfo3 = (LinearLayout) findViewById(R.id.ll_info_3_view);
        mLLayoutRefresh3 = (LinearLayout) findViewById(R.id.ll_refresh_3_view);
        mLLayoutBack3 = (LinearLayout) findViewById(R.id.ll_back_3_view);
        mLLayoutRead3 = (LinearLayout) findViewById(R.id.ll_read_3_view);

        mLLayoutContent3 = (LinearLayout) findViewById(R.id.llay_content);

        mLlaDownloadDialog = (LinearLayout) findViewById(R.id.layer_title_download_dialog);
        // The download panel starts hidden and empty; executeDownloadFileItemsForIssueAsyncTask
        // and updateInterfaceForCover show it only for the issue being downloaded.
        mLlaDownloadDialog.setVisibility(View.GONE);

        mTxvDownloadingCoverLabel = (TextView) findViewById(R.id.txv_cover_label);
        mTxvDownloadingCoverLabel.setText("");

        mTxvDownloadingStatus = (TextView) findViewById(R.id.txv_download_status);
        mTxvDownloadingStatus.setText("");

        prgs_Download = (ProgressBar) findViewById(R.id.pgrs_download);
        prgs_Download.setProgress(0);

        mCvfIssue = (CoverFlow) findViewById(R.id.cover_flow_view);

        //1. Issue list
        mHeadlineListView = (ListView) findViewById(R.id.headline_list_view);
        mRelHeadlineGrid = (RelativeLayout) findViewById(R.id.rel_headlines_grid);
        mScrHeadlineGrid = (ScrollView) findViewById(R.id.scr_headlines_grid);
        mLinHeadlineGrid = (LinearLayout) findViewById(R.id.lin_headlines_grid);

        mTxvIssueName = (TextView) findViewById(R.id.issue_name_text_view);

        //2. Issues refreshs
        mLlayoutNoIssue = (LinearLayout) findViewById(R.id.layout_no_issue);

        mLlayoutRefreshIssue = (LinearLayout) findViewById(R.id.layout_refresh_issue);
        mTxvNoIssue = (TextView) findViewById(R.id.txv_no_issues_available);
        mTxvIssueRefresh = (TextView) findViewById(R.id.txv_issues_refresh);
        mIvRefreshIssue = (ImageView) findViewById(R.id.iv_no_issues_refresh);

        pgrsIssueListDownload = (ProgressBar) findViewById(R.id.pgrs_refresh);

        // Creating the actions to be performed
        mBtnRead = (Button) findViewById(R.id.btn_read);
        mBtnContent = (Button) findViewById(R.id.btn_content);
        mBtnInfo = (Button) findViewById(R.id.btn_info);
        mBtnRefresh = (Button) findViewById(R.id.btn_refresh);
        mBtnBack = (Button) findViewById(R.id.btn_back_3);

        // All bottom buttons share this activity's onClick, which tells them apart by view id.
        mBtnRead.setOnClickListener(this);
        mBtnInfo.setOnClickListener(this);
        mBtnRefresh.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        mBtnContent.setOnClickListener(this);
        mHeadlineListView.setOnItemClickListener(this);

        // Every touch on the stripes list goes through the gesture detector; its return value
        // decides whether the list still gets the event.
        mHeadlineListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return headlineGestureDetector.onTouchEvent(event);
            }
        });

        // Touches on the grid reach the gesture detector only when the grid is taller than its
        // scroll view; otherwise false lets the ScrollView handle them and dispatchTouchEvent does
        // the bar toggling instead.
        mScrHeadlineGrid.setOnTouchListener(new View.OnTouchListener() {

            private final int SWIPE_MIN_DISTANCE = 10;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isScrollViewHaveScroll())
                    return headlineGestureDetector.onTouchEvent(event);
                else
                    return false;
            }
        });

        // These are static, so resetting them here also discards any download state left by an
        // earlier instance of this activity.
        isCancelDownload = false;
        isDownloadCompleted = false;
        isGeneratingPageCache = false;

        AcTitleCoversView.currentlyDownloadingIssue = null;

        mLinButtonsBottom = (LinearLayout) findViewById(R.id.lin_buttons_bottom);

        assetManager = getAssets();

        // Needs assetManager and the views found above, because it opens the plist asset and
        // changes their layout params.
        refreshInterfaceForOrientation();
        // The button drawables must exist before loadView, because createSubView applies
        // imageContent and imageRead.
        setupBackGroundForButtonContent();
        setupBackGroundForButtonRead();
        if (getPreferenceManager().getBoolean("CUSTOM_BUTTONS", false)) {
        }

        if (getPreferenceManager().getBoolean("CUSTOM_REFRESH_INFO_BUTTONS_HIDE_TEXT", false) && isTablet()) {
        }

        if (StringUtils.isNotBlank(getPreferenceManager().getString("CUSTOM_BUTTON_TEXTCOLOR", ""))) {
        }
        // Clearing this lets recheckServerIssues start one server check for this start-up.
        getPreferenceManager().saveBoolean("onlineIssueListCheckDone", false);

        visibleIssuesList = new ArrayList<>();

        // location
        // Instantiate a new geofence receiver
        geofenceReceiver = new GeofenceReceiver();

        // Set up an intent filter that handles existing fences,
        // new fences
        // and transition events
        geofenceFilterAction = new IntentFilter();
        geofenceFilterAction.addAction("com.example.android.geofence.ACTION_GEOFENCES_ADDED");
        geofenceFilterAction.addAction("com.example.android.geofence.ACTION_GEOFENCES_DELETED");
        geofenceFilterAction.addAction("com.example.android.geofence.ACTION_GEOFENCE_TRANSITION_ENTER");
        geofenceFilterAction.addAction("com.example.android.geofence.ACTION_GEOFENCE_TRANSITION_EXIT");
        geofenceFilterAction.addAction("com.example.android.geofence.ACTION_GEOFENCE_TRANSITION_ERROR");

        // Register the broadcast receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(geofenceReceiver, geofenceFilterAction);

        // Instantiate the geofence request
        // Instantiate the current Activity as the
        // listener
        geofenceRequester = new GeofenceRequester(this);
        geofenceRemover = new GeofenceRemover(this);

        Intent intent = getIntent();

        // The location alert flag comes only from an extra of the starting intent and defaults to
        // false.
        if (intent != null) {
            Bundle bundle = intent.getExtras();

            if (bundle != null)
                needsToShowLocationAlert = getIntent().getExtras().getBoolean("NEEDS_TO_SHOW_LOCATION_ALERT", false);
        }

        // no issues text in case of PADCLOUD_ONLY_CLIENT
        if (getPreferenceManager().getBoolean("PADCLOUD_ONLY_CLIENT", false)) {
            mTxvNoIssue.setText(R.string.str_no_issues_available_padcloud_version);
            mTxvIssueRefresh.setText(R.string.str_refresh_issue_padcloud_version);
        } else {
            mTxvNoIssue.setText(R.string.noIssuesAvailable);
            mTxvIssueRefresh.setText(R.string.str_refresh_issue);
        }

        // The drawer must be set up before loadView, because initializeCovers resizes the drawer
        // view at its end.
        initSideDrawerPanel();

        // Three start paths: without a finished migration the data is migrated first; with
        // migration done but encryption of existing issues pending, EncryptDataAsyncTask runs;
        // otherwise the covers load at once. Each of the first two paths calls loadView and
        // recheckServerIssues when its task finishes.
        if (getPreferenceManager().getBoolean("MIGRATION_COMPLETED", false)) {
            if (getPreferenceManager().getBoolean("DOCUMENT_ENCRYPTION_CLIENT", false) && !getPreferenceManager().getBoolean("MIGRATION_ENCRYPTION_COMPLETED", false)) {
                // Encrypt Data
                EncryptDataAsyncTask task = new EncryptDataAsyncTask();
                // Runs on the thread pool with no parameters, so it does not wait behind other
                // AsyncTasks on the serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
            } else {
                loadView();

                recheckServerIssues();
            }
        } else {
            migrateDataFromExternalToInternal();
        }

        ((AppPadPublisher) getApplication()).getTracker(AppPadPublisher.TrackerName.APP_TRACKER);
        // Get tracker.
        Tracker myTracker = ((AppPadPublisher) getApplication()).getTracker(AppPadPublisher.TrackerName.APP_TRACKER);

        // Records one start event per activity creation with the app tracker.
        myTracker.send(new HitBuilders.EventBuilder().setCategory("Journey Events").setAction("Pressed Start Button").build());
    }

    /**
     * Always forwards the event to the views first and then returns true. In tile mode, while the
     * grid itself cannot scroll, a vertical drag of more than 10 px hides or shows the headline
     * bottom bar with a fade.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);

        // Hide or show the headline bottom bar while swiping in headline mode
        if (hierarchyMode == GlobalConstants.HIERARCHY_TILES && !isScrollViewHaveScroll()) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                touchY = ev.getY();
            }
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                moveY = ev.getY();
                // Without headlines there is no bar to toggle; false is returned only after super
                // has already dispatched the event.
                if (localHeadlineList == null)
                    return false;

                DisplayMetrics metrics = Utils.getDisplayMetrics(getApplicationContext());
                ViewGroup.MarginLayoutParams stripesHeadline = (ViewGroup.MarginLayoutParams) mRelHeadlineGrid.getLayoutParams();
                int topMargin = stripesHeadline.topMargin;
                int listHeight = mScrHeadlineGrid.getHeight();
                int bottomBarHeight = getResources().getDimensionPixelSize(R.dimen.headline_bottom_bar_height);
                int screenHeight = metrics.heightPixels;

                // The bar only toggles when the grid reaches below the space above the bar. For
                // example a top margin of 300 px and a 1600 px scroll view on a 1920 px screen
                // with a 96 px bar give 1900 > 1824, so toggling is allowed.
                if (topMargin + listHeight > screenHeight - bottomBarHeight) {
                    // A drag upward, where the finger ends above its start, fades the bar out; a
                    // drag downward fades it back in. The isShown checks keep each animation from
                    // running twice.
                    if (touchY - moveY > 10 && mRlaHeadlineLayer.isShown()) {
                        Animation myFadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.headline_fade_out);
                        mRlaHeadlineLayer.startAnimation(myFadeOutAnimation);
                        mRlaHeadlineLayer.setVisibility(View.GONE);
                    } else if (moveY - touchY > 10 && !mRlaHeadlineLayer.isShown()) {
                        Animation myFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.headline_fade_in);
                        mRlaHeadlineLayer.startAnimation(myFadeInAnimation);
                        mRlaHeadlineLayer.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        return true;
    }


	/**
	 * The feed source list inside the drawer; it gets a fade-in once, the first time the drawer
	 * opens.
	 */
	private ListView mDrawerList;

	private Drawable backgroundButtonInfo;
	private Drawable backgroundButtonRefresh;

	private Drawable backgroundButtonBack;

	private Drawable imageContent;
	private Drawable imageRead;

	/**
	 * The right-hand feed drawer. Its width is set to a share of the screen here, in
	 * initializeCovers, in onConfigurationChanged and in onBackKeyPressed, or to the full width in
	 * expandDrawerPanel.
	 */
	private DraggedDrawer rightDrawer;

	private DragLayout mDrawerLayout;

	// whether to animate showing the headline stripes mode
	private boolean isShowHeadLineStripesModeAnimation = false;

	/**
	 * True after expandDrawerPanel widened the drawer to full screen; onBackKeyPressed clears it
	 * and restores the partial width.
	 */
	private boolean mFullScreenExpanded = false;
	
	/* Parameters */
	private boolean noIssuesViewVisible = false;

	/**
	 * Text colours chosen by createSubView for the content and read buttons; they are only set for
	 * some package names or when a button text colour preference is set.
	 */
	private int textColorButtonContentInt;
	private int textColorButtonReadInt;

	/**
	 * Same view as btnShowFeeds (both are R.id.right_handle); the drawer listener changes its
	 * icon, and btnShowFeeds gets the click handler.
	 */
	private ImageView mHandle;

	private ImageView btnShowFeeds;

	/**
	 * What the feed loading task and the drawer click listener read from this screen: its views,
	 * tablet mode, fragment manager and preferences. The drawer list is refilled through it.
	 */
	private IFeedView viewRequest = new IFeedView() {
		@Override
		public View requestViewByID(int id) {
			return findViewById(id);
		}

		@Override
		public boolean viewMode() {
			return isTablet();
		}

		@Override
		public FragmentManager getActivityFragmentManager() {
			return getSupportFragmentManager();
		}

		@Override
		public PreferenceManager getPreferencesManager() {
			return getPreferenceManager();
		}
	};

	/**
	 * The drawer layout sends one message the first time the drawer opens: the feed list is
	 * faded in once as a hint, and "feedAnimationShowed" keeps it from being shown again.
	 */
	private Handler feedFirstTimeXPHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mDrawerList.startAnimation(AnimationUtils.loadAnimation(AcTitleCoversView.this, R.anim.fade_in));
			getPreferenceManager().saveBoolean("feedAnimationShowed", true);
		}
	};

	/**
	 * init the side drawer panel with the feed sources list
	 */
	private void initSideDrawerPanel() {
		// Looks up the drawer views, installs the icon and lock rules, sizes the drawer and fills
		// it with feed sources.
		mHandle = (ImageView) findViewById(R.id.right_handle);
		mDrawerLayout = (DragLayout) findViewById(R.id.drawer_layout);
		// Starts locked closed; the handle click opens it, and the state listener below may lock
		// it open.
		mDrawerLayout.setDrawerLockMode(DragLayout.LOCK_MODE_LOCKED_CLOSED);

		rightDrawer = (DraggedDrawer) findViewById(R.id.right);
		rightDrawer.setDrawerListener(new DraggedDrawer.SimpleDrawerListener() {
			@Override
			public void onDrawerSlide(float openRatio) {
				// The handle switches to the close icon once the drawer is more than half open.
				if (openRatio > 0.5) {
					mHandle.setImageResource(R.drawable.drawer_close);
				} else {
					mHandle.setImageResource(R.drawable.drawer_open);
				}
			}

			@Override
			public void onDrawerStateChanged(int state) {
				switch (state) {
				// When the drawer settles: if it is open, the handle shows the close icon and,
				// when exactly one feed source was retrieved, the drawer is locked open so it
				// cannot be dragged shut; if it is closed, any feed fragment still on the back
				// stack is popped through onBackKeyPressed.
				case ViewDragHelper.STATE_IDLE:
					if (mDrawerLayout.isDrawerVisible(rightDrawer)) {
						if (mFullScreenExpanded) {
							mHandle.setImageResource(R.drawable.drawer_close_right);
						} else {
							mHandle.setImageResource(R.drawable.drawer_close);
							if (FeedDataSource.getInstance().getStatusSourceRetrieved() == LoadFeedsAsycnTask.STATUS_ONE_SOURCE_RETRIEVED) {
								mDrawerLayout.setDrawerLockMode(DragLayout.LOCK_MODE_LOCKED_OPEN);
							}
						}
					} else {
						mHandle.setImageResource(R.drawable.drawer_open);
						if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
							onBackKeyPressed();
						}
					}
					break;
				default:
					break;
				}
			}

            @Override
            public void onDrawerOpened() {

            }

            @Override
            public void onDrawerOpening() {

            }

            @Override
            public void onDrawerClosed() {

            }
        });

		// The same drawer is fetched again, so edge dragging applies to the instance that already
		// holds the listener.
		rightDrawer = ((DraggedDrawer) findViewById(R.id.right));
		rightDrawer.setEdgeDraggable(true);
		mDrawerList = (ListView) findViewById(R.id.list_drawer);
		// The first-time handler is only installed until feedFirstTimeXPHandler has stored
		// feedAnimationShowed.
		if (!getPreferenceManager().getBoolean("feedAnimationShowed", false)) {
			mDrawerLayout.setHandler(feedFirstTimeXPHandler);
		}

		// the drawer covers part of the screen unless it is expanded to full screen
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		if (!mFullScreenExpanded) {
			if (isTablet()) {
				width = (int) (width * 0.5);
			} else {
				width = (int) (width * 0.8);
			}
		}
		
		DragLayout.LayoutParams layoutParams = (DragLayout.LayoutParams) rightDrawer.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		rightDrawer.setLayoutParams(layoutParams);

		btnShowFeeds = (ImageView) findViewById(R.id.right_handle);
		// Three cases on a handle tap. A closed drawer opens unless only one source exists. With
		// the drawer open, no feed fragment on the back stack and more than one source, or with
		// the drawer expanded, the tap goes to back handling. Otherwise, when a fragment is shown
		// or only one source exists, the drawer expands to full screen.
		btnShowFeeds.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				int statusSourcesMode = FeedDataSource.getInstance().getStatusSourceRetrieved();
				if (!mDrawerLayout.isDrawerVisible(rightDrawer) && statusSourcesMode != LoadFeedsAsycnTask.STATUS_ONE_SOURCE_RETRIEVED) {
					APGLog.d("btnShowFeeds onClick mDrawerLayout.openDrawer(rightDrawer);");

					mDrawerLayout.openDrawer(rightDrawer);
					if (mFullScreenExpanded) {
						setEdgeColor();
					}

				} else if (getSupportFragmentManager()
						.getBackStackEntryCount() <= 0
						&& statusSourcesMode != LoadFeedsAsycnTask.STATUS_ONE_SOURCE_RETRIEVED
						|| mFullScreenExpanded) {
					APGLog.d("btnShowFeeds onClick onBackKeyPressed");
					onBackKeyPressed();

				} else {
					expandDrawerPanel();
					APGLog.d("btnShowFeeds onClick expandDrawerPanel");
				}
			}
		});
		// Feed sources come from FeedSourcesAdapter; DrawerItemClickListener reaches this screen's
		// views and fragment manager only through viewRequest.
		mDrawerList.setAdapter(new FeedSourcesAdapter(this,
				R.layout.feed_source_list_item));

		mDrawerList.setOnItemClickListener(
				new DrawerItemClickListener(AcTitleCoversView.this,
						viewRequest));
	}

	@Override
	protected void onDestroy() {
		// The geofence receiver is removed through LocalBroadcastManager; the refresh receiver
		// is removed in onStop.
		super.onDestroy();

		// Frees the headline bitmaps held by the cache when the activity goes away.
		if (mMemoryCache != null) {
			mMemoryCache.evictAll();
		}

		LocalBroadcastManager.getInstance(this).unregisterReceiver(geofenceReceiver);
		// Removes the geofences registered through geofenceRequester's pending intent, when Play
		// services are connected.
		removeGeofencesByIntent();
		isShowHeadLineStripesModeAnimation = false;
	}

	/**
	 * Shows a dialog that cannot be dismissed and finishes the activity when external storage is
	 * not readable; nothing is shown while the activity is finishing.
	 */
	private void checkExternalStorageAvaiable() {
		if (!Utils.isExternalStorageReadable()) {
			Dialog dlg = new AlertDialog.Builder(this)
					.setMessage(
							getString(R.string.externalStorageIsNotReadable))
					.setPositiveButton(R.string.buttonOK,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									finish();
								}
							}).create();
			dlg.setCancelable(false);
			if (!isFinishing())
				dlg.show();
		}
	}

	/**
	 * init view
	 */
	private void loadView() {
		// createSubView styles the buttons and then calls initializeCovers, so this draws the
		// whole screen.
		createSubView();

		APGLog.d("Nam",
				"3 - height of bar bottom layout: " + mRlaLayer3.getHeight());
	}

	/**
	 * Applies text sizes, colours, backgrounds and visibility to the bottom buttons from
	 * preferences and the package name, and then builds the covers.
	 */
	private void createSubView() {
		mBtnRead.setTextSize(15);
		mBtnContent.setTextSize(15);
		mBtnInfo.setTextSize(15);
		mBtnRefresh.setTextSize(15);

		// Label colour precedence: CUSTOM_LABEL_TEXTCOLOR first, then the button text colour when
		// custom buttons are on, then white for a fixed set of package names and black for all
		// others. The names blackColor and whiteColor map to resources; any other value goes
		// through getColorHexaCode, and a result of 0 leaves the colour unchanged.
		String labelTextColor = getPreferenceManager().getString("CUSTOM_LABEL_TEXTCOLOR", "");
		int labelColorCode = Utils.getColorHexaCode(labelTextColor);
		if (StringUtils.isNotBlank(labelTextColor)) {
			if ("blackColor".equalsIgnoreCase(labelTextColor)) {
				mTxvIssueName.setTextColor(getResources().getColor(
						R.color.black));
			} else if ("whiteColor".equalsIgnoreCase(labelTextColor)) {
				mTxvIssueName.setTextColor(getResources().getColor(
						R.color.white));
			} else if (labelColorCode != 0) {
				mTxvIssueName.setTextColor(labelColorCode);
			}
		} else if (getPreferenceManager().getBoolean("CUSTOM_BUTTONS", false)) {
			String buttonTextColor = getPreferenceManager().getString("CUSTOM_BUTTON_TEXTCOLOR", "");
			int buttonTextColorCode = Utils.getColorHexaCode(buttonTextColor);
			if (StringUtils.isNotBlank(buttonTextColor)) {
				if ("blackColor".equalsIgnoreCase(buttonTextColor)) {
					mTxvIssueName.setTextColor(getResources().getColor(
							R.color.black));
				} else if ("whiteColor".equalsIgnoreCase(buttonTextColor)) {
					mTxvIssueName.setTextColor(getResources().getColor(
							R.color.white));
				} else if (buttonTextColorCode != 0) {
					mTxvIssueName.setTextColor(buttonTextColorCode);
				}
			}

		} else {

			if ("ccircle".equalsIgnoreCase(getApplicationContext()
					.getPackageName())
					|| "muc2018".equalsIgnoreCase(getApplicationContext().getPackageName())
					|| "muc2018".equalsIgnoreCase(getApplicationContext().getPackageName())
					|| "porscheclub".equalsIgnoreCase(getApplicationContext()
							.getPackageName())
					|| "maxguard".equalsIgnoreCase(getApplicationContext()
							.getPackageName())
					|| "extramagazin".equalsIgnoreCase(getApplicationContext()
							.getPackageName())) {
				mTxvIssueName.setTextColor(getResources().getColor(
						R.color.white));
			} else {
				mTxvIssueName
						.setTextColor(getResources().getColor(R.color.black));
			}

		}

		// Button text is cleared here; updateInterfaceForCover sets the real labels later for the
		// selected issue.
		mBtnContent.setText("");
		mBtnRead.setText("");
		Utils.setBackgroundDrawable(mBtnContent, imageContent);
		Utils.setBackgroundDrawable(mBtnRead, imageRead);
		// Package-specific button colours are applied first, so a non-blank
		// CUSTOM_BUTTON_TEXTCOLOR in the next block overrides them.
		if ("muc2018".equalsIgnoreCase(getApplicationContext()
				.getPackageName())
				|| "muc2018".equalsIgnoreCase(getApplicationContext()
						.getPackageName())) {
			textColorButtonContentInt = getResources().getColor(R.color.blue);
			textColorButtonReadInt = getResources().getColor(R.color.blue);
			mBtnContent.setTextColor(textColorButtonContentInt);
			mBtnRead.setTextColor(textColorButtonReadInt);
		} else
		if ("porscheclub".equalsIgnoreCase(getApplicationContext()
				.getPackageName()) || "maxguard".equalsIgnoreCase(getApplicationContext()
						.getPackageName())) {
			textColorButtonContentInt = getResources().getColor(R.color.black);
			textColorButtonReadInt = getResources().getColor(R.color.black);
			mBtnContent.setTextColor(textColorButtonContentInt);
			mBtnRead.setTextColor(textColorButtonReadInt);
		}

		String buttonTextColor = getPreferenceManager().getString("CUSTOM_BUTTON_TEXTCOLOR", "");
		int buttonTextColorCode = Utils.getColorHexaCode(buttonTextColor);
		if (StringUtils.isNotBlank(buttonTextColor)) {
			if ("blackColor".equalsIgnoreCase(buttonTextColor)) {
				textColorButtonContentInt = getResources()
						.getColor(R.color.black);
				textColorButtonReadInt = getResources().getColor(R.color.black);
				mBtnContent.setTextColor(textColorButtonContentInt);
				mBtnRead.setTextColor(textColorButtonReadInt);
			} else if ("whiteColor".equalsIgnoreCase(buttonTextColor)) {
				textColorButtonContentInt = getResources()
						.getColor(R.color.white);
				textColorButtonReadInt = getResources().getColor(R.color.white);
				mBtnContent.setTextColor(textColorButtonContentInt);
				mBtnRead.setTextColor(textColorButtonReadInt);
			} else if (buttonTextColorCode != 0) {
				mBtnContent.setTextColor(buttonTextColorCode);
				mBtnRead.setTextColor(buttonTextColorCode);

			}
		}



		// Hiding the left (content) button centres the read button in its section; hiding the
		// right one does the reverse below.
		if ("maxguard".equalsIgnoreCase(getApplicationContext()
				.getPackageName())
				|| "extramagazin".equalsIgnoreCase(getApplicationContext()
						.getPackageName())
						|| getPreferenceManager().getBoolean("HIDE_LEFT_BUTTON", false) || 
						getPreferenceManager().getBoolean("HIDE_LEFT_BUTTON_IPHONE", false)) {
			mLLayoutContent3.setVisibility(View.GONE);
			mLLayoutRead3.setGravity(Gravity.CENTER_HORIZONTAL);

		}

		if (getPreferenceManager().getBoolean("HIDE_RIGHT_BUTTON", false) || 
				getPreferenceManager().getBoolean("HIDE_RIGHT_BUTTON_IPHONE", false)) {
			mLLayoutRead3.setVisibility(View.GONE);
			mLLayoutContent3.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		adjustPhoneLayoutLandscape();

		// The info button gets the default resource image unless the package is a specific one or
		// custom refresh/info buttons are on; then a tablet or phone asset image is used.
		if (!"apg".equalsIgnoreCase(getApplicationContext().getPackageName())
				&& !getPreferenceManager().getBoolean(
						"CUSTOM_REFRESH_INFO_BUTTONS", false)) {
			backgroundButtonInfo = getResources().getDrawable(R.drawable.info);
			Utils.setBackgroundDrawable(mBtnInfo, backgroundButtonInfo);

		} else {

			if (isTablet()) {
				backgroundButtonInfo = Utils.getDrawableFromAsset(this,
						"android_assets/images/button_info.png");
			} else {
				backgroundButtonInfo = Utils.getDrawableFromAsset(this,
						"android_assets/images/button_info~iphone.png");
			}
			APGLog.d("Utils.setBackgroundDrawable(mBtnInfo, backgroundButtonInfo); " + Utils.setBackgroundDrawable(mBtnInfo, backgroundButtonInfo));
			Utils.setBackgroundDrawable(mBtnInfo, backgroundButtonInfo);
		}

		// The info label is shown only on tablets and only when the hide-text preference is off.
		if (!getPreferenceManager().getBoolean(
				"CUSTOM_REFRESH_INFO_BUTTONS_HIDE_TEXT", false)) {
			if (isTablet()) {
				mBtnInfo.setText(getString(R.string.button_titleTestNow));
			} else {
				mBtnInfo.setText("");
			}

		} else {
			mBtnInfo.setText("");
		}

		// Same choice for refresh: asset images for the special case, with the phone asset falling
		// back to the default resource when it is missing.
		if ("apg".equalsIgnoreCase(getApplicationContext().getPackageName())
				|| getPreferenceManager().getBoolean(
						"CUSTOM_REFRESH_INFO_BUTTONS", false)) {

			if (isTablet()) {
				backgroundButtonRefresh = Utils.getDrawableFromAsset(this,
						"android_assets/images/button_refresh.png");
			} else {
				backgroundButtonRefresh = Utils.getDrawableFromAsset(this,
						"android_assets/images/button_refresh~iphone.png");
				if (backgroundButtonRefresh == null) {
					backgroundButtonRefresh = getResources().getDrawable(
							R.drawable.refresh);
				}
			}

			Utils.setBackgroundDrawable(mBtnRefresh, backgroundButtonRefresh);
			if (!getPreferenceManager().getBoolean(
					"CUSTOM_REFRESH_INFO_BUTTONS_HIDE_TEXT", false)) {
				if (isTablet()) {
					mBtnRefresh.setText(getString(R.string.button_titleRefresh));
				} else {
					mBtnRefresh.setText("");
				}

			} else {
				mBtnRefresh.setText("");
			}
		} else {
			backgroundButtonRefresh = getResources().getDrawable(
					R.drawable.refresh);
			Utils.setBackgroundDrawable(mBtnRefresh, backgroundButtonRefresh);
		}

		// The back button always uses an asset image; only the phone variant falls back to the
		// resource image when the asset is missing.
		if (isTablet()) {
			backgroundButtonBack = Utils.getDrawableFromAsset(this,
					"android_assets/images/button_back.png");
		} else {
			backgroundButtonBack = Utils.getDrawableFromAsset(this,
					"android_assets/images/button_back~iphone.png");
			if (backgroundButtonBack == null) {
				backgroundButtonBack = getResources().getDrawable(
						R.drawable.back);
			}
		}
		Utils.setBackgroundDrawable(mBtnBack, backgroundButtonBack);

		// Offline clients lose the refresh spinner entirely, so later visibility changes on it
		// have no visible effect.
		if (getPreferenceManager().getBoolean(
				"NO_ONLINE", false)) {

			mRlaLayer1.removeView(pgrsIssueListDownload);

		}

		if (getPreferenceManager().getBoolean(
				"CUSTOM_REFRESH_INFO_BUTTONS", false)) {

		}

		// With custom refresh/info buttons their text colour follows CUSTOM_BUTTON_TEXTCOLOR; only
		// black, white and one named colour are handled.
		if (getPreferenceManager().getBoolean(
				"CUSTOM_REFRESH_INFO_BUTTONS", false)) {
			String buttonInfoRefreshTextColor = getPreferenceManager().getString("CUSTOM_BUTTON_TEXTCOLOR", "");
			if (StringUtils.isNotBlank(buttonInfoRefreshTextColor)) {
				if ("blackColor".equalsIgnoreCase(buttonTextColor)) {
					mBtnInfo.setTextColor(getResources().getColor(
							R.color.black));
					mBtnRefresh.setTextColor(getResources().getColor(
							R.color.black));
				} else if ("whiteColor".equalsIgnoreCase(buttonInfoRefreshTextColor)) {
					mBtnInfo.setTextColor(getResources().getColor(
							R.color.white));
					mBtnRefresh.setTextColor(getResources().getColor(
							R.color.white));
				} else if ("rgb_71_11_11".equalsIgnoreCase(buttonInfoRefreshTextColor)) {
					mBtnInfo.setTextColor(getResources().getColor(
							R.color.rgb_247_52_41));
					mBtnRefresh.setTextColor(getResources().getColor(
							R.color.rgb_247_52_41));
				}
			}

		}

		noIssuesViewVisible = false;
		// HIDE_REFRESH_INFO_BUTTONS hides both buttons here; updateIssueDownloadUI keeps the
		// refresh button hidden as well.
		if (getPreferenceManager()
				.getBoolean("HIDE_REFRESH_INFO_BUTTONS", false)) {
			mBtnInfo.setVisibility(View.GONE);
			mBtnRefresh.setVisibility(View.GONE);
		}


		// The flag is true only while initializeCovers runs. A Throwable from it is printed and
		// the flag is reset too.
		try {
			APGLog.e("TUNT", "initializeCovers << 01 >>");
			isShowHeadLineStripesModeAnimation = true;
			initializeCovers();
			isShowHeadLineStripesModeAnimation = false;
		} catch (Throwable e) {
			e.printStackTrace();
			isShowHeadLineStripesModeAnimation = false;
		}
	}
	/**
	 * Zero-height view added as both header and footer of the stripes list, with the width of a
	 * headline item; a full rebuild removes and re-adds it.
	 */
	View headerFooterView;

	/**
	 * The issue centred in the cover flow, set by the selection listener; it is null when the
	 * level has no issues and after a delete.
	 */
	private EnPublicationIssue selectedIssue;

	// issue covers
	private ArrayList<EnPublicationIssue>	serverIssuesList;	// Current issues list that is downloaded
	// from server
	private EnPublicationIssue nextIssueToDownload;
	/**
	 * Adapter of the stripes list, created on a full rebuild and later updated in place with
	 * updateHeadlinesList.
	 */
	private HeadlinesAdapter mHeadlineListAdapter;
	/**
	 * Added, deleted and updated headlines of the current level, computed by adjustHeadlinesLevel;
	 * initializeCovers resets all three to null before each diff.
	 */
	private List<EnHeadline> lstAddedHeadlines;
	private List<EnHeadline> lstDeletedHeadlines;
	private List<EnHeadline> lstUpdatedHeadlines;
	/**
	 * Id of the last headline entered; it keys the remembered cover index per headline and is null
	 * after going back from a single-entry flow.
	 */
	private String currentHeadlineId;
	/**
	 * Headline id to grid tile, rebuilt on each full tile paint and used to repaint only the
	 * updated tiles.
	 */
	private Map<String, LinearLayout> tilesViewMap;
	/**
	 * Set when every queued headline image finished downloading; the next initializeCovers then
	 * repaints all headlines, and the flag is cleared afterwards.
	 */
	private boolean isUpdateHeadlineList;


	/**
	 * True while the cover flow is shown and false while headlines are shown;
	 * displayStatusNoIssuesAvailable and refreshInterfaceForOrientation switch views on it.
	 */
	private boolean isIssueListShowed = false;

    /**
     * While true, a finished download leaves the download UI as it is.
     *
     * Set while the server issues are being rechecked
     */
    boolean isRecheckServerIssue = false;
	/**
	 * Index of the centred cover, saved in preferences under a global key or under a per-headline
	 * key, and restored when the cover flow is rebuilt.
	 */
	private int lastSelectedIssueIndex;

	/**
	 * Id of the issue last opened in the viewer; it is saved as appState_idOfOpenIssue and cleared
	 * once the issue is reopened automatically or deleted.
	 */
	private String openIssueID;

	private String	lastSelectedIssueID;			// last selected cell in GridView of covers list

	/**
	 * Rebuilds the screen from the database. It finds the current level from the headline flow,
	 * sets the back or refresh buttons, merges server change timestamps into local issues, and
	 * then draws that level's headlines as a list or grid or, if there are none, the cover flow of
	 * issues carrying the headline's tag. Callers set isShowHeadLineStripesModeAnimation first to
	 * force a full repaint; database and date parse errors are thrown to the caller.
	 */
	private void initializeCovers() throws Throwable {
		APGLog.d("initializeCovers hierarchyMode " + hierarchyMode);
		// An empty id stands for the top level, whose headlines are stored with an empty parent
		// id.
		String headlineId = "";

		// check if we must display the back button or not
		String headlineFlow = this.getPreferenceManager().getString(
				"headline_flow", "");
		// With no saved flow the screen is at the top level, so the back button and its bar, the
		// button's grandparent view, are hidden.
		if (StringUtils.isBlank(headlineFlow)) {
			View btnBack = mRlaHeadlineLayer.findViewById(R.id.btn_headline_back);
			View headlineBottomBar = (View) btnBack.getParent().getParent();

			headlineBottomBar.setVisibility(View.GONE);

			btnBack.setVisibility(View.GONE);
		} else {
			// The flow is a list of headline ids joined by ";" and the last one is the level
			// shown; for example "a;b;c" shows level "c".
			String[] headlineIdList = headlineFlow.split(";");
			headlineId = headlineIdList[headlineIdList.length - 1];
			View btnBack = mRlaHeadlineLayer.findViewById(R.id.btn_headline_back);
			View headlineBottomBar = (View) btnBack.getParent()
					.getParent();
			headlineBottomBar.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.VISIBLE);
		}

		// Top-level headlines are read only to pick the bottom buttons: when the call returns
		// null, the refresh button shows, or the spinner while a recheck runs; otherwise the back
		// button shows.
		List<EnHeadline> headlines = BuHeadline.getAllHeadlinesListFromDatabase(
				AcTitleCoversView.this, "");
		
		if (headlines == null) {
			if (this.isTablet()) {
				mLLayoutRefresh3.setVisibility(View.VISIBLE);
				mLLayoutBack3.setVisibility(View.GONE);
				
				if(isRecheckServerIssue) {
					pgrsIssueListDownload.setVisibility(View.VISIBLE);
					mBtnRefresh.setVisibility(View.GONE);
				} else {
					pgrsIssueListDownload.setVisibility(View.GONE);
					mBtnRefresh.setVisibility(View.VISIBLE);
				}
			} else {
				if(isRecheckServerIssue) {
					pgrsIssueListDownload.setVisibility(View.VISIBLE);
					mBtnRefresh.setVisibility(View.GONE);
				} else {
					pgrsIssueListDownload.setVisibility(View.GONE);
					mBtnRefresh.setVisibility(View.VISIBLE);
				}
				mBtnBack.setVisibility(View.GONE);
			}
		} else {
			if (this.isTablet()) {
				mLLayoutRefresh3.setVisibility(View.GONE);
				mLLayoutBack3.setVisibility(View.VISIBLE);
			} else {
				mBtnRefresh.setVisibility(View.GONE);
				pgrsIssueListDownload.setVisibility(View.GONE);
				mBtnBack.setVisibility(View.VISIBLE);
			}
		}
		
		// Every local issue, without a tag filter, so update flags can be merged before the list
		// is cut down to the current level.
		ArrayList<EnPublicationIssue> tempLocalIssueList = BuPublicationIssue
				.getPublicationIssuesListFromDatabase(this, this.isTablet(),
						this.getTargetPublication(), this.getPreferenceManager().getString(
										"KEY_PUBLICATION_FOLDER",
										""), this.appKey, "0000", "0000", "");
		// For each local issue that the last server list also has, compared by id ignoring case:
		// if it is downloaded, each update flag that is still false becomes true when the local
		// and server timestamps differ, and a flag already true stays true; if it is not
		// downloaded, every flag is cleared. The server timestamps are then kept in the Temp
		// fields. For example local document 100 and server 120 set the document flag and store
		// 120 in its Temp field.
		if (!tempLocalIssueList.isEmpty()) {
			EnPublicationIssue nextIssueToDownloadDb = BuPublicationIssue.getNextPublicationIssueToDownloadFromDatabase(this);
			if (this.serverIssuesList != null) {
				for (EnPublicationIssue l : tempLocalIssueList) {
					for (EnPublicationIssue si : this.serverIssuesList) {
						if (l.getUniqueID().equalsIgnoreCase(si.getUniqueID())) {
							if (l.isDownloadedAndReady()) {
								if (!l.isDocumentNeedUpdate()) {
									l.setDocumentNeedUpdate((l
											.getChangeTimestampDocument() != si
											.getChangeTimestampDocument()));
								}
								if (!l.isSettingsNeedUpdate()) {
									l.setSettingsNeedUpdate((l.getChangeTimestampSettings() != si
											.getChangeTimestampSettings()));
								}
								if (!l.isContentNeedUpdate()) {
									l.setContentNeedUpdate((l
											.getChangeTimestampContent() != si
											.getChangeTimestampContent()));
								}
								if (!l.isTapareaNeedUpdate()) {
									l.setTapareaNeedUpdate((l
											.getChangeTimestampTaparea() != si
											.getChangeTimestampTaparea()));
								}
								if (!l.isAudioNeedUpdate()) {
									l.setAudioNeedUpdate((l
											.getChangeTimestampAudio() != si
											.getChangeTimestampAudio()));
								}
								if (!l.isVideoNeedUpdate()) {
									l.setVideoNeedUpdate((l
											.getChangeTimestampVideo() != si
											.getChangeTimestampVideo()));
								}
								if (!l.isGalleryImageNeedUpdate()) {
									l.setGalleryImageNeedUpdate((l
											.getChangeTimestampGalleryImage() != si
											.getChangeTimestampGalleryImage()));
								}
							} else {
								l.setDocumentNeedUpdate(false);
								l.setSettingsNeedUpdate(false);
								l.setContentNeedUpdate(false);
								l.setTapareaNeedUpdate(false);
								l.setAudioNeedUpdate(false);
								l.setVideoNeedUpdate(false);
								l.setGalleryImageNeedUpdate(false);
							}
							l.setChangeTimestampDocumentTemp(si
									.getChangeTimestampDocument());
							l.setChangeTimestampContentTemp(si
									.getChangeTimestampContent());
							l.setChangeTimestampTapareaTemp(si
									.getChangeTimestampTaparea());
							l.setChangeTimestampAudioTemp(si
									.getChangeTimestampAudio());
							l.setChangeTimestampVideoTemp(si
									.getChangeTimestampVideo());
							l.setChangeTimestampGalleryImageTemp(si
									.getChangeTimestampGalleryImage());
						}
					}
					// When the database's next scheduled issue is this local issue, the local
					// object replaces it, is marked not ready, has each update flag moved into its
					// Temp flag and cleared, and has each change timestamp swapped with its Temp
					// value. For example document 100 with Temp 120 becomes document 120 with Temp
					// 100.
					if (nextIssueToDownloadDb != null
							&& nextIssueToDownloadDb.getScheduledForDownload() > 0
							&& nextIssueToDownloadDb.getUniqueID()
									.equalsIgnoreCase(l.getUniqueID())) {
						nextIssueToDownloadDb = l;
						// the scheduled issue is reset so its download can continue
						nextIssueToDownloadDb.setDownloadedAndReady(false);

						nextIssueToDownloadDb
								.setDocumentNeedUpdateTemp(nextIssueToDownloadDb
										.isDocumentNeedUpdate());
						nextIssueToDownloadDb.setDocumentNeedUpdate(false);

						nextIssueToDownloadDb
								.setContentNeedUpdateTemp(nextIssueToDownloadDb
										.isContentNeedUpdate());
						nextIssueToDownloadDb.setContentNeedUpdate(false);

						nextIssueToDownloadDb
								.setTapareaNeedUpdateTemp(nextIssueToDownloadDb
										.isTapareaNeedUpdate());
						nextIssueToDownloadDb.setTapareaNeedUpdate(false);

						nextIssueToDownloadDb
								.setAudioNeedUpdateTemp(nextIssueToDownloadDb
										.isAudioNeedUpdate());
						nextIssueToDownloadDb.setAudioNeedUpdate(false);

						nextIssueToDownloadDb
								.setVideoNeedUpdateTemp(nextIssueToDownloadDb
										.isVideoNeedUpdate());
						nextIssueToDownloadDb.setVideoNeedUpdate(false);

						nextIssueToDownloadDb
								.setGalleryImageNeedUpdateTemp(nextIssueToDownloadDb
										.isGalleryImageNeedUpdate());
						nextIssueToDownloadDb.setGalleryImageNeedUpdate(false);

						long changeTimestampDocument = nextIssueToDownloadDb
								.getChangeTimestampDocumentTemp();
						nextIssueToDownloadDb
								.setChangeTimestampDocumentTemp(nextIssueToDownloadDb
										.getChangeTimestampDocument());
						nextIssueToDownloadDb
								.setChangeTimestampDocument(changeTimestampDocument);

						long changeTimestampContent = nextIssueToDownloadDb
								.getChangeTimestampContentTemp();
						nextIssueToDownloadDb
								.setChangeTimestampContentTemp(nextIssueToDownloadDb
										.getChangeTimestampContent());
						nextIssueToDownloadDb
								.setChangeTimestampContent(changeTimestampContent);

						long changeTimestampTapAreas = nextIssueToDownloadDb
								.getChangeTimestampTapareaTemp();
						nextIssueToDownloadDb
								.setChangeTimestampTapareaTemp(nextIssueToDownloadDb
										.getChangeTimestampTaparea());
						nextIssueToDownloadDb
								.setChangeTimestampTaparea(changeTimestampTapAreas);

						long changeTimestampAudio = nextIssueToDownloadDb
								.getChangeTimestampAudioTemp();
						nextIssueToDownloadDb
								.setChangeTimestampAudioTemp(nextIssueToDownloadDb
										.getChangeTimestampAudio());
						nextIssueToDownloadDb
								.setChangeTimestampAudio(changeTimestampAudio);

						long changeTimestampVideo = nextIssueToDownloadDb
								.getChangeTimestampVideoTemp();
						nextIssueToDownloadDb
								.setChangeTimestampVideoTemp(nextIssueToDownloadDb
										.getChangeTimestampVideo());
						nextIssueToDownloadDb
								.setChangeTimestampVideo(changeTimestampVideo);

						long changeTimestampGalleryImage = nextIssueToDownloadDb
								.getChangeTimestampGalleryImageTemp();
						nextIssueToDownloadDb
								.setChangeTimestampGalleryImageTemp(nextIssueToDownloadDb
										.getChangeTimestampGalleryImage());
						nextIssueToDownloadDb
								.setChangeTimestampGalleryImage(changeTimestampGalleryImage);

					}
				}
			}
			// Set even when no server list is known yet; in that case the issue is the database
			// object without the merge above.
			nextIssueToDownload = nextIssueToDownloadDb;
		}
		// Snapshot of the previous level's headlines, taken only when no full repaint is forced;
		// it is the base for the added, deleted and updated lists.
		List<EnHeadline> lstHeadlinesBefore = null;

		if (this.localHeadlineList != null && this.localHeadlineList.size() > 0
				&& !this.isShowHeadLineStripesModeAnimation) {		
			lstHeadlinesBefore = new ArrayList<EnHeadline>(this.localHeadlineList);			
		}

		this.lstAddedHeadlines = null;
		this.lstUpdatedHeadlines = null;
		this.lstDeletedHeadlines = null;

		// Headlines whose parent is the current level; an empty or null result makes the issue
		// cover flow appear instead.
		this.localHeadlineList = BuHeadline.getAllHeadlinesListFromDatabase(
				this, headlineId);

		if (this.localHeadlineList != null && !this.localHeadlineList.isEmpty()) {
			// headline list is available
			this.visibleIssuesList = null;
			this.isIssueListShowed = false;

			// Stripes mode clears and hides the grid, then either updates the existing adapter in
			// place or builds a new one.
			if(this.hierarchyMode == GlobalConstants.HIERARCHY_LIST) { // headline stripes
				this.mLinHeadlineGrid.removeAllViews();
				this.mLinHeadlineGrid.setVisibility(View.GONE);
				// Incremental path: after the diff the adapter is only given the new list when
				// something was added, updated or deleted, or when all images were just
				// downloaded.
				if(!this.isShowHeadLineStripesModeAnimation &&
						lstHeadlinesBefore != null && !lstHeadlinesBefore.isEmpty()) {
					this.mHeadlineListAdapter
							.setShowHeadLineStripesModeAnimation(false);

					this.adjustHeadlinesLevel(lstHeadlinesBefore);

					if (this.isUpdateHeadlineList
							|| (this.lstAddedHeadlines != null && this.lstAddedHeadlines
									.size() > 0)
							|| (this.lstUpdatedHeadlines != null && this.lstUpdatedHeadlines
									.size() > 0)
							|| (this.lstDeletedHeadlines != null && this.lstDeletedHeadlines
									.size() > 0)) {

						this.mHeadlineListAdapter
								.updateHeadlinesList(this.localHeadlineList);
					}
					this.isUpdateHeadlineList = false;
				} else {					
					// Full rebuild: the old header/footer spacer is removed before a fresh one is
					// added, so spacers do not pile up across rebuilds.
					if(this.headerFooterView != null) {
						this.mHeadlineListView.removeHeaderView(this.headerFooterView);
						this.mHeadlineListView.removeFooterView(this.headerFooterView);
						this.headerFooterView = null;
					}
					this.headerFooterView = new View(this);		
					this.headerFooterView.setLayoutParams(new AbsListView.LayoutParams((int)this.getResources().getDimension(R.dimen.headline_item_width),0));
					this.mHeadlineListView.addHeaderView(this.headerFooterView);
					this.mHeadlineListView.addFooterView(this.headerFooterView);
					this.mHeadlineListAdapter = new HeadlinesAdapter(this,
							R.layout.headline_stripes_mode_item,
							this.localHeadlineList, this.getPreferenceManager().getString(
									"KEY_PUBLICATION_FOLDER",
									""), this.appKey, "0000", "0000",
							this.mMemoryCache);
					this.mHeadlineListView
							.setAdapter(this.mHeadlineListAdapter);
				}
		
				this.mHeadlineListView.setVisibility(View.VISIBLE);
			} else if(this.hierarchyMode == GlobalConstants.HIERARCHY_TILES) { // headline grid
				this.mHeadlineListView.setVisibility(View.GONE);
				int relWidth = 0;
				int relHeight = 0;
				int rowHeight=0;
				// Reused for every tile; setLength(0) resets it before each file name is built.
				StringBuilder imageFileName = new StringBuilder();				
				File headlinesFolder = new File(Utils.getHeadlinesFolderPathInInternal(
						this, this.getPreferenceManager().getString(
								"KEY_PUBLICATION_FOLDER", "")));
				Resources rs = this.getResources();
				// Three size classes: tablets with smallest width over 600 dp, other tablets, and
				// phones, each with its own item width, image height and spacing.
				if (Utils.isTabletDevice(this)) {
					Configuration config = rs.getConfiguration();
					if (config.smallestScreenWidthDp > 600) {
						relWidth = (int) rs.getDimension(R.dimen.headline_grid_item_width_tablet_sw720dp);
						relHeight = (int) rs.getDimension(R.dimen.headline_grid_image_height_tablet_sw720dp);

						// rowHeight estimates one grid row: two vertical spacings, the image
						// and the title. For example 2*10 + 150 + 40 = 210 px.
						rowHeight +=  2*rs.getDimensionPixelSize(R.dimen.headline_grid_margin_vertical_spacing_sw720dp);//top + bottom padding
						rowHeight +=  rs.getDimensionPixelSize(R.dimen.headline_grid_image_height_tablet_sw720dp);
						rowHeight +=  rs.getDimensionPixelSize(R.dimen.headline_grid_title_height_tablet_sw720dp);
						
					} else {
						relWidth = (int) rs.getDimension(R.dimen.headline_grid_item_width_tablet_sw600dp);
						relHeight = (int) rs.getDimension(R.dimen.headline_grid_image_height_tablet_sw600dp);

						rowHeight +=  2*rs.getDimensionPixelSize(R.dimen.headline_grid_margin_vertical_spacing_sw600dp);//top + bottom padding
						rowHeight +=  rs.getDimensionPixelSize(R.dimen.headline_grid_image_height_tablet_sw600dp);
						rowHeight +=  rs.getDimensionPixelSize(R.dimen.headline_grid_title_height_tablet_sw600dp);
					}
				} else {
					relWidth = (int) rs.getDimension(R.dimen.headline_grid_item_width_phone);
					relHeight = (int) rs.getDimension(R.dimen.headline_grid_image_height_phone);
					
					rowHeight +=  2*rs.getDimensionPixelSize(R.dimen.headline_grid_margin_vertical_spacing_phone);//top + bottom padding
					rowHeight +=  rs.getDimensionPixelSize(R.dimen.headline_grid_image_height_phone);
					rowHeight +=  rs.getDimensionPixelSize(R.dimen.headline_grid_title_height_phone);
					
				}

				// Transparent bitmap the size of one tile image, passed to the image loader for
				// every tile.
				Bitmap bmpBackground = Bitmap.createBitmap(relWidth, relHeight,
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bmpBackground);
	            canvas.drawColor(android.graphics.Color.TRANSPARENT);

				// Incremental tile path, used only when a previous list exists and no full repaint
				// was requested.
				if (!this.isShowHeadLineStripesModeAnimation &&
						lstHeadlinesBefore != null && !lstHeadlinesBefore.isEmpty()) {
					this.adjustHeadlinesLevel(lstHeadlinesBefore);

					// Additions, deletions or freshly downloaded images change the tile layout, so
					// all tiles are repainted; updates alone are handled per tile further down.
					if (this.isUpdateHeadlineList
							|| (this.lstAddedHeadlines != null && this.lstAddedHeadlines
									.size() > 0)
							|| (this.lstDeletedHeadlines != null && this.lstDeletedHeadlines
									.size() > 0)) {
						// paint all
						this.mLinHeadlineGrid.removeAllViews();

						// Two columns, or three on a tablet in landscape.
						int num_columns = 2;

						if(!Utils.checkOrientationIsPortrait(this) && this.isTablet()) {
							num_columns = 3;
						}

						// Calculate the grid's number of rows and columns
						final int numberOfColumns = num_columns;
						// Rows come from integer division plus one partial row; for example 7
						// headlines in 2 columns give 3 full rows and a last row of 1, so 4 rows.
						final int numberOfRows = this.localHeadlineList.size()
								/ numberOfColumns;

						int lastRowCount = this.localHeadlineList.size()
								% numberOfColumns;

						int totalRows = 0;
						if (lastRowCount == 0) {
							totalRows = numberOfRows;
						} else {
							totalRows = numberOfRows + 1;
						}

						int columnsInRow = 0;
						LinearLayout mLinGridRow = null;
						LinearLayout.LayoutParams mLinGridRowParam = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						//CENTER_HORIZONTAL
						mLinGridRowParam.gravity = Gravity.CENTER_HORIZONTAL;

						int position = 0;

						EnHeadline item;
						ImageView mImvHeadline;
						TextView mTxvHeadlineDesciption;
						TextView mTxvHeadlineTitle;
						ProgressBar mPrgLoading;
						LinearLayout linHeadlinesGridItem;
						String tempStr;
						File plainHeadlineImage;
						File encryptedHeadlineImage;
						
						final DisplayMetrics metrics = Utils.getDisplayMetrics(this.getApplicationContext());
						ViewGroup.MarginLayoutParams relHeadlineGridParams = (ViewGroup.MarginLayoutParams)this.mRelHeadlineGrid.getLayoutParams();
						// If the estimated grid height exceeds the space above the bottom bar, the
						// bottom margin is 0 so the grid runs under the bar; otherwise the margin
						// equals the bar height. For example 4 rows of 210 px against 1920 - 300 -
						// 96 = 1524 px fit, so the margin becomes 96. The bar height is its
						// measured height, 0 before the first layout.
						int headlineGridHeight = metrics.heightPixels - relHeadlineGridParams.topMargin;
						
						int headlineLayerHeight = this.mRlaHeadlineLayer.getHeight();
						if((((float)totalRows * rowHeight) > (headlineGridHeight - headlineLayerHeight))) {
							relHeadlineGridParams.bottomMargin = 0;
						} else {
							relHeadlineGridParams.bottomMargin = headlineLayerHeight;
						}
						

						this.tilesViewMap = new HashMap<String, LinearLayout>();

						for (int i = 0; i < totalRows; i++) {							
							
							mLinGridRow = new LinearLayout(this);

							// Only the last row may be short, and only when the count does not
							// divide evenly.
							if (i == totalRows - 1 && lastRowCount != 0) {
								columnsInRow = lastRowCount;
							} else {
								columnsInRow = numberOfColumns;
							}
							for (int j = 0; j < columnsInRow; j++) {
								linHeadlinesGridItem = new HeadlineGridItem(
										this);

								mImvHeadline = (ImageView) linHeadlinesGridItem
										.findViewById(R.id.headline_image_view);
								mTxvHeadlineDesciption = (TextView) linHeadlinesGridItem
										.findViewById(R.id.headline_description_text_view);
								mTxvHeadlineTitle = (TextView) linHeadlinesGridItem
										.findViewById(R.id.headline_title_text_view);
								mPrgLoading = (ProgressBar) linHeadlinesGridItem
										.findViewById(R.id.prg_loading);

								// position runs across all rows, so tiles follow the order of
								// localHeadlineList.
								item = this.localHeadlineList.get(position);
								tempStr = item.getTitle();
								if (StringUtils.isBlank(tempStr)) {
									mTxvHeadlineTitle.setText("");					
								} else {
									mTxvHeadlineTitle.setText(tempStr);
								}
								imageFileName.setLength(0);
								// Image file name is "headline" + id + ".jpg", for example
								// headline42.jpg; the encrypted copy has the same name plus a
								// suffix, and either file counts as present.
								imageFileName.append("headline").append(item.getId())
										.append(".jpg");

								plainHeadlineImage = new File(headlinesFolder,
										imageFileName.toString());
								encryptedHeadlineImage = new File(
										headlinesFolder, imageFileName.append(
												".padcloud").toString());

								if (plainHeadlineImage.exists()
										|| encryptedHeadlineImage.exists()) {
									mImvHeadline
											.setVisibility(View.VISIBLE);
									mTxvHeadlineDesciption.setVisibility(View
											.GONE);
									
									// The cached bitmap is reused only when the headline's image
									// has not changed; otherwise the loader reads the file again
									// and is given the cache and the headline id.
									if (!item.isImageUpdated() && mMemoryCache != null
											&& mMemoryCache.get(item.getId()) != null) {
										mImvHeadline.setImageBitmap(mMemoryCache.get(item.getId()));
									} else {
										HeadlineImagesLoader.loadBitmap(this,
												plainHeadlineImage
														.getAbsolutePath(),
												mImvHeadline, mPrgLoading,
												bmpBackground, this.appKey,
												"0000", "0000", this.mMemoryCache,
												item.getId());
									}
									
								} else {
									// Without an image file the tile shows the description text
									// instead of the picture.
									mImvHeadline.setVisibility(View.GONE);
									mPrgLoading.setVisibility(View.GONE);
									mTxvHeadlineDesciption
											.setVisibility(View.VISIBLE);

									tempStr = item.getDescription();
									if (StringUtils.isBlank(tempStr)) {
										mTxvHeadlineDesciption
												.setText("");
									} else {
										mTxvHeadlineDesciption
												.setText(tempStr);
									}
								}

								// Set tag into grid item.
								linHeadlinesGridItem.setTag(item);
								linHeadlinesGridItem.setOnClickListener(this);

								this.tilesViewMap.put(item.getId(),
										linHeadlinesGridItem);

								mLinGridRow.addView(linHeadlinesGridItem);
								position += 1;
							}
							this.mLinHeadlineGrid.addView(mLinGridRow,
									mLinGridRowParam);
						}
					} else if ((this.lstUpdatedHeadlines != null && this.lstUpdatedHeadlines
							.size() > 0) && this.tilesViewMap != null) {
						// only updated headlines
						// paint changed headlines only
						EnHeadline item;
						LinearLayout linHeadlinesGridItem;
						ImageView mImvHeadline;
						TextView mTxvHeadlineDesciption;
						TextView mTxvHeadlineTitle;
						ProgressBar mPrgLoading;
						String tempStr;
						File plainHeadlineImage;
						File encryptedHeadlineImage;

						for (Iterator<EnHeadline> itr = this.lstUpdatedHeadlines
								.iterator(); itr.hasNext();) {
							item = itr.next();
							linHeadlinesGridItem = this.tilesViewMap.get(item
									.getId());

							if (linHeadlinesGridItem != null) {
								mImvHeadline = (ImageView) linHeadlinesGridItem
										.findViewById(R.id.headline_image_view);
								mTxvHeadlineDesciption = (TextView) linHeadlinesGridItem
										.findViewById(R.id.headline_description_text_view);
								mTxvHeadlineTitle = (TextView) linHeadlinesGridItem
										.findViewById(R.id.headline_title_text_view);
								mPrgLoading = (ProgressBar) linHeadlinesGridItem
										.findViewById(R.id.prg_loading);

								tempStr = item.getTitle();
								if (StringUtils.isBlank(tempStr)) {
									mTxvHeadlineTitle.setText("");
								} else {
									mTxvHeadlineTitle.setText(tempStr);
								}
								imageFileName.setLength(0);
								imageFileName.append("headline").append(item.getId())
										.append(".jpg");

								plainHeadlineImage = new File(headlinesFolder,
										imageFileName.toString());
								encryptedHeadlineImage = new File(
										headlinesFolder, imageFileName.append(
												".padcloud").toString());

								if (plainHeadlineImage.exists()
										|| encryptedHeadlineImage.exists()) {
									mImvHeadline.setVisibility(View.VISIBLE);
									mTxvHeadlineDesciption.setVisibility(View
											.GONE);
									
									if(item.isImageUpdated()){
										HeadlineImagesLoader.loadBitmap(this,
												plainHeadlineImage
														.getAbsolutePath(),
												mImvHeadline, mPrgLoading,
												bmpBackground, this.appKey,
												"0000", "0000", this.mMemoryCache,
												item.getId());
									}
								} else {
									mImvHeadline.setVisibility(View.GONE);
									mPrgLoading.setVisibility(View.GONE);
									mTxvHeadlineDesciption
											.setVisibility(View.VISIBLE);

									tempStr = item.getDescription();
									if (StringUtils.isBlank(tempStr)) {
										mTxvHeadlineDesciption.setText("");
									} else {
										mTxvHeadlineDesciption
												.setText(tempStr);
									}
								}

								// Set tag into grid item.
								linHeadlinesGridItem.setTag(item);
								linHeadlinesGridItem.setOnClickListener(this);

								this.tilesViewMap.put(item.getId(),
										linHeadlinesGridItem);
							}
						}
					}
					// Cleared after use, so a completed image download forces only one full
					// repaint.
					this.isUpdateHeadlineList = false;

				} else { // paint all
					this.mLinHeadlineGrid.setVisibility(View.VISIBLE);
					this.mLinHeadlineGrid.removeAllViews();

					int num_columns = 2;

					if(!Utils.checkOrientationIsPortrait(this) && this.isTablet()) {
						num_columns = 3;
					}

					// Calculate the grid's number of rows and columns
					final int numberOfColumns = num_columns;
					final int numberOfRows = this.localHeadlineList.size()
							/ numberOfColumns;

					int lastRowCount = this.localHeadlineList.size()
							% numberOfColumns;

					int totalRows = 0;
					if (lastRowCount == 0) {
						totalRows = numberOfRows;
					} else {
						totalRows = numberOfRows + 1;
					}

					int columnsInRow = 0;
					LinearLayout mLinGridRow = null;
					LinearLayout.LayoutParams mLinGridRowParam = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					//CENTER_HORIZONTAL
					mLinGridRowParam.gravity = Gravity.CENTER_HORIZONTAL;

					int position = 0;

					EnHeadline item;
					ImageView mImvHeadline;
					TextView mTxvHeadlineDesciption;
					TextView mTxvHeadlineTitle;
					ProgressBar mPrgLoading;
					LinearLayout linHeadlinesGridItem;
					String tempStr;
					File plainHeadlineImage;
					File encryptedHeadlineImage;

					final DisplayMetrics metrics = Utils.getDisplayMetrics(this.getApplicationContext());
					ViewGroup.MarginLayoutParams relHeadlineGridParams = (ViewGroup.MarginLayoutParams)this.mRelHeadlineGrid.getLayoutParams();
					int headlineGridHeight = metrics.heightPixels - relHeadlineGridParams.topMargin;
					
					int headlineLayerHeight = this.mRlaHeadlineLayer.getHeight();
					if((((float)totalRows * rowHeight) > (headlineGridHeight - headlineLayerHeight))) {
						relHeadlineGridParams.bottomMargin = 0;
					} else {
						relHeadlineGridParams.bottomMargin = headlineLayerHeight;
					}
					

					this.tilesViewMap = new HashMap<String, LinearLayout>();

					for (int i = 0; i < totalRows; i++) {
						mLinGridRow = new LinearLayout(this);

						if (i == totalRows - 1 && lastRowCount != 0) {
							columnsInRow = lastRowCount;
						} else {
							columnsInRow = numberOfColumns;
						}

						

						for (int j = 0; j < columnsInRow; j++) {
							linHeadlinesGridItem = new HeadlineGridItem(this);
							
							mImvHeadline = (ImageView) linHeadlinesGridItem
									.findViewById(R.id.headline_image_view);
							mTxvHeadlineDesciption = (TextView) linHeadlinesGridItem
									.findViewById(R.id.headline_description_text_view);
							mTxvHeadlineTitle = (TextView) linHeadlinesGridItem
									.findViewById(R.id.headline_title_text_view);
							mPrgLoading = (ProgressBar) linHeadlinesGridItem
									.findViewById(R.id.prg_loading);

							item = this.localHeadlineList.get(position);
							tempStr = item.getTitle();
							if (StringUtils.isBlank(tempStr)) {
								mTxvHeadlineTitle.setText("");
							} else {
								mTxvHeadlineTitle.setText(tempStr);
							}
							imageFileName.setLength(0);
							imageFileName.append("headline").append(item.getId())
									.append(".jpg");

							plainHeadlineImage = new File(headlinesFolder,
									imageFileName.toString());
							encryptedHeadlineImage = new File(headlinesFolder,
									imageFileName.append(".padcloud").toString());

							if (plainHeadlineImage.exists()
									|| encryptedHeadlineImage.exists()) {
								mImvHeadline.setVisibility(View.VISIBLE);
								mTxvHeadlineDesciption.setVisibility(View.GONE);
								
								if (mMemoryCache != null && mMemoryCache.get(item.getId()) != null) {
									mImvHeadline.setImageBitmap(mMemoryCache.get(item.getId()));
								} else {
									HeadlineImagesLoader
									.loadBitmap(this,
											plainHeadlineImage
													.getAbsolutePath(),
											mImvHeadline, mPrgLoading,
											bmpBackground, this.appKey,
											"0000", "0000", this.mMemoryCache,
											item.getId());
								}
								
							} else {
								mImvHeadline.setVisibility(View.GONE);
								mPrgLoading.setVisibility(View.GONE);
								mTxvHeadlineDesciption
										.setVisibility(View.VISIBLE);

								tempStr = item.getDescription();
								if (StringUtils.isBlank(tempStr)) {
									mTxvHeadlineDesciption.setText("");
								} else {
									mTxvHeadlineDesciption.setText(tempStr);
								}
							}

							// Set tag into grid item.
							linHeadlinesGridItem.setTag(item);
							linHeadlinesGridItem.setOnClickListener(this);

							this.tilesViewMap.put(item.getId(),
									linHeadlinesGridItem);
							
							// A forced repaint, such as entering or leaving a level, flips every
							// tile in.
							if (isShowHeadLineStripesModeAnimation) {
								Animation animation = AnimationUtils.loadAnimation(this,
										R.anim.flip_middle);
								linHeadlinesGridItem.startAnimation(animation);
							}

							mLinGridRow.addView(linHeadlinesGridItem);
							position += 1;
						}
						
						this.mLinHeadlineGrid.addView(mLinGridRow,
								mLinGridRowParam);
					}
				}
			}
			
			// Headline mode hides the no-issue, refresh, cover flow and download panels; layer 3
			// becomes INVISIBLE so it keeps its space, and the headline bar shows.
			this.mLlayoutNoIssue.clearAnimation();
			this.mLlayoutNoIssue.setVisibility(View.GONE);
			
			this.mLlayoutRefreshIssue.clearAnimation();
			this.mLlayoutRefreshIssue.setVisibility(View.GONE);
			
			this.mCvfIssue.setVisibility(View.GONE);
			this.mLlaDownloadDialog.setVisibility(View.GONE);
			
			mRlaLayer3.setVisibility(View.INVISIBLE);
			mRlaHeadlineLayer.setVisibility(View.VISIBLE);
		} else {
			this.isIssueListShowed = true;
			// The level's headline supplies the tag that filters the issues; at the top level no
			// headline is found and the tag stays null.
			EnHeadline headline = BuHeadline.getHeadlineFromDatabase(this,
					headlineId);
			String tagText = null;
			if (headline != null) {
				tagText = headline.getTagText();
			}
			
			mRlaLayer3.setVisibility(View.VISIBLE);			
			this.mHeadlineListView.setVisibility(View.GONE);
			this.mLinHeadlineGrid.setVisibility(View.GONE);
			this.mRlaHeadlineLayer.setVisibility(View.GONE);					

			// Issues carrying the tag, read fresh from the database without the update flags
			// merged above.
			this.visibleIssuesList = BuPublicationIssue
					.getPublicationIssuesListFromDatabase(this,
							this.isTablet(), this.getTargetPublication(),
							this.getPreferenceManager().getString(
									"KEY_PUBLICATION_FOLDER",
									""), this.appKey, "0000", "0000", tagText);
			
			// The tagged list is replaced by the matching entries of tempLocalIssueList, which
			// carry the merged update flags, kept in that list's order. For example local [A, B,
			// C] and tagged [C, A] leave redundant [B], so the shown list is [A, C]. Matching uses
			// EnPublicationIssue.equals through removeAll.
			if (tempLocalIssueList != null && tempLocalIssueList.size() > 0 &&
					this.visibleIssuesList != null && this.visibleIssuesList.size() > 0) {
				List<EnPublicationIssue> lstRedundantIssues = new ArrayList<EnPublicationIssue>(tempLocalIssueList);
				lstRedundantIssues.removeAll(this.visibleIssuesList);
				
				tempLocalIssueList.removeAll(lstRedundantIssues);
				this.visibleIssuesList = tempLocalIssueList;
			}

			APGLog.d("initializeCovers isIssueListShowed = true for Headline "
					+ (headline != null ? headline.getTitle() : "first level")
					+ " tag text "
					+ tagText
					+ " visibleIssuesList size "
					+ this.visibleIssuesList.size());
			// Pairwise exchange sort by sort order date, ascending, so an earlier date moves in
			// front of a later one; pairs where either date is blank are not swapped. A parse
			// failure is thrown out of initializeCovers.
			if(this.getPreferenceManager().getBoolean("SORT_ISSUES_BY_SORTORDER", false)) {			
				int length = this.visibleIssuesList.size();
				EnPublicationIssue issues[] = this.visibleIssuesList.toArray(new EnPublicationIssue[length]);	
				for(int i = 0; i < length - 1; i++) {
					for(int j = i+1; j < length; j++) {
						if(StringUtils.isNotBlank(issues[i].getSortOrderDate()) && StringUtils.isNotBlank(issues[j].getSortOrderDate())) {
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							Date date1 = formatter.parse(issues[i].getSortOrderDate());
							Date date2 = formatter.parse(issues[j].getSortOrderDate());
							
							if(date1.compareTo(date2) > 0) {
								EnPublicationIssue temp = issues[i];
								issues[i] = issues[j];
								issues[j] = temp;
							}
						}
					}
				}			
				this.visibleIssuesList.clear();
				for(int i = 0; i < length; i++) {
					this.visibleIssuesList.add(issues[i]);
				}
			}
			
			if (this.visibleIssuesList.size() > 0) {
				this.mLlayoutNoIssue.clearAnimation();
				this.mLlayoutNoIssue.setVisibility(View.GONE);
				
				this.mLlayoutRefreshIssue.clearAnimation();
				this.mLlayoutRefreshIssue.setVisibility(View.GONE);

				this.mBtnRead.setVisibility(View.VISIBLE);
				this.mBtnContent.setVisibility(View.VISIBLE);
				
				this.mLLayoutRead3.setVisibility(View.VISIBLE);
				this.mLLayoutContent3.setVisibility(View.VISIBLE);
				
				// Phones in portrait always hide the content button and centre the read button.
				if (this.getPreferenceManager().getBoolean("HIDE_LEFT_BUTTON", false)
						|| this.getPreferenceManager().getBoolean("HIDE_LEFT_BUTTON_IPHONE", false)
						|| (!this.isTablet() && Utils.checkOrientationIsPortrait(this))) {
					this.mLLayoutContent3.setVisibility(View.GONE);
					this.mLLayoutRead3.setGravity(Gravity.CENTER_HORIZONTAL);										
				} 
				
				if (this.getPreferenceManager().getBoolean("HIDE_RIGHT_BUTTON", false)
						|| this.getPreferenceManager().getBoolean("HIDE_RIGHT_BUTTON_IPHONE", false)) {								

					this.mLLayoutRead3.setVisibility(View.GONE);	
					this.mLLayoutContent3.setGravity(Gravity.CENTER_HORIZONTAL);

				} 
							
				this.mTxvIssueName.setVisibility(View.VISIBLE);
				this.mCvfIssue.setVisibility(View.VISIBLE);								
				
				// The remembered cover is read from a per-headline key when a headline was
				// entered; for example headline h7 uses the key h7lastSelectedIssueIndex.
				this.lastSelectedIssueID = this.getPreferenceManager().getString(
						"appState_idOfSelectedCover", "");
				if (StringUtils.isBlank(this.currentHeadlineId)) {
					this.lastSelectedIssueIndex = this
							.getPreferenceManager().getInt(
									"appState_indexOfSelectedCover", 0);
				} else {
					StringBuilder lastSelectedIssueIndexHeadline = new StringBuilder(
							this.currentHeadlineId).append("lastSelectedIssueIndex");
					this.lastSelectedIssueIndex = this
							.getPreferenceManager().getInt(
									lastSelectedIssueIndexHeadline.toString(), 0);
				}
				
				// setupCoverFlow clamps the stored index to the list and selects that cover, which
				// fires the selection listener.
				setupCoverFlow(this.visibleIssuesList, true, this);

				// Initialises the PDF library before any issue can be opened from this list.
				Global.Init(this);

				// The event logger is initialised only when some shown issue logs events or all
				// issue events are logged.
				if (EnPublicationIssue
						.eventLogsEnabledForAtLeastOneIssue(this.visibleIssuesList)
						|| this.getPreferenceManager().getBoolean(
								"logAllIssueEvents", false)) {
					EventLogger.init(this);
				}

				// issue that was open when the app state was saved
				this.openIssueID = this.getPreferenceManager().getString(
						"appState_idOfOpenIssue", "");

				// On the first display after onCreate the issue open at the last save is reopened,
				// but only when it has no pending updates; the saved id is then cleared so this
				// happens once.
				if (this.isFirstTimeOpen) {
					if (StringUtils.isNotBlank(this.openIssueID)) {
						for (EnPublicationIssue currentIssue : this.visibleIssuesList) {
							if (this.openIssueID.equalsIgnoreCase(currentIssue
									.getUniqueID())) {
								if (!currentIssue.isDocumentNeedUpdate()
										&& !currentIssue.isContentNeedUpdate()
										&& !currentIssue
												.isTapareaNeedUpdate()
										&& !currentIssue.isAudioNeedUpdate()
										&& !currentIssue.isVideoNeedUpdate()
										&& !currentIssue.isGalleryImageNeedUpdate()) {
									this.openIssue(currentIssue);
									if (currentIssue.isLogEvents()
											|| this.getPreferenceManager().getBoolean(
													"logAllIssueEvents", false)) {
										EventLogger.init(this)
												.logEventOfType(
														LogEvent.EventType_DocumentAutoOpened,
														currentIssue);
									}
									// already opened
									this.getPreferenceManager().saveString(
											"appState_idOfOpenIssue", "");
								}
								break;
							}
						}
					}
					this.isFirstTimeOpen = false;
				}
			} else {
				// Without issues nothing is selected, and updateInterfaceForCover below returns at
				// once.
				this.selectedIssue = null;
			}

			try {
				this.updateInterfaceForCover(
						this.selectedIssue, true);
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// show or hide get issues button depending on number of issues available
			if(!this.isRecheckServerIssue) {
				if (isIssueListShowed) {
					if (this.visibleIssuesList != null) {
						displayStatusNoIssuesAvailable(this.visibleIssuesList.size() == 0);
					}
				} else {
					if (this.localHeadlineList != null) {
						displayStatusNoIssuesAvailable(this.localHeadlineList
								.size() == 0);
					}
				}
			}
		}
		
		// The drawer spans the full width when expanded or when the only feed is a website;
		// otherwise it gets half the width on tablets and 80 % on phones.
		boolean isOneFeed = FeedDataSource.getInstance().isOneFeedRetrieved();
		DraggedDrawer mDrawerListLayout = (DraggedDrawer) this.findViewById(R.id.right);
		DisplayMetrics metrics = Utils.getDisplayMetrics(this);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		if (!mFullScreenExpanded) {
			if(!isOneFeed || FeedDataSource.getInstance()
				.getOneFeedSourceType() != FeedType.FEED_TYPE_WEBSITE){
				if(isTablet())
					width = (int) (width * 0.5);
				else
					width = (int) (width * 0.8);
			}
		}
		
		DragLayout.LayoutParams layoutParams = (DragLayout.LayoutParams) mDrawerListLayout.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		mDrawerListLayout.setLayoutParams(layoutParams);
	}
	/**
	 * Snapshot of the database headlines taken after the deleted ones are removed and before the
	 * server list is saved; adjustHeadlineList compares the server headlines with it.
	 */
	private List<EnHeadline> allLocalHeadlinesList;

	/**
	 * Static, so it is shared by every instance of this activity.
	 */
	public static RecheckServerIssuesAsyncTask recheckServerIssuesAsyncTask;
	/**
	 * Refresh button of the headline bar, found in refreshInterfaceForOrientation as an
	 * ImageButton or a Button depending on the layout.
	 */
	private View mBtnHeadlineRefresh;
	private ProgressBar pgrsHeadlineListDownload;

	/**
	 * Static feed loading task; openIssue cancels it when a feed load is still running.
	 */
	public static LoadFeedsAsycnTask loadFeedsAsycnTask;

	/**
	 * Queue of headline images to download, rebuilt by adjustHeadlineList.
	 */
	private List<HeadlineImage> headlineImageList = new ArrayList<HeadlineImage>();	
	
	/**
	 * One pending headline image download: source URL, target file and folder, the encryption
	 * setting read when it was queued, and the headline's index in the server list.
	 *
	 * One queued headline image download, queued the same way as SmallCover.
	 *
	 * Holds the information required to download a headline image.
	 */
	private class HeadlineImage{
	     public String id;
	     public String strHeadlineImageFile;
	     public String strHeadlineImageFolder;
	     public String strHeadlineImageUrl;
	     public boolean isDocumentEncryptionClient;
	     /**
	      * Index of the headline in the server list; startDownloadHeadlineImage uses it to skip an
	      * image already started.
	      */
	     public int position;
	 }


	private void setCustomButtonFrames(boolean forInfo, boolean forRefresh, boolean forContent, boolean forRead, boolean forBuySubscription, boolean forLabel) {
	}

	
	
	/**
	 * Starts a feed load when none is running, and, unless the client is offline, one server issue
	 * check; onlineIssueListCheckDone is saved before the task starts, so further calls do nothing
	 * until the refresh button, a dialog, a receiver or reloadData clears it.
	 */
	private void recheckServerIssues() {
		if(!FeedDataSource.getInstance().isLoading()){
			executeDownloadNewsFeedAsycnTask();
		}
		
		APGLog.d("recheckServerIssues()");
		if (!getPreferenceManager().getBoolean("NO_ONLINE", false)) {
			if(!getPreferenceManager().getBoolean("onlineIssueListCheckDone", false)) {
				getPreferenceManager().saveBoolean("onlineIssueListCheckDone", true);
				executeRecheckServerIssuesAsycnTask();
			}

		}
	}

	/**
	 * Before API 11 execute is the only choice; newer systems run the task on the thread pool so
	 * it does not wait behind the serial queue.
	 */
	private void executeRecheckServerIssuesAsycnTask() {
		recheckServerIssuesAsyncTask = new RecheckServerIssuesAsyncTask();
		if (Build.VERSION.SDK_INT < 11) {
			recheckServerIssuesAsyncTask.execute(0);
		} else {
			recheckServerIssuesAsyncTask
			.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
		}
	}

	/**
	 * Feeds load in parallel with the issue check on the thread pool; loadFeedsAsycnTask keeps the
	 * reference so openIssue can cancel it.
	 */
	private void executeDownloadNewsFeedAsycnTask() {
		loadFeedsAsycnTask = new LoadFeedsAsycnTask(this, viewRequest);
		if (Build.VERSION.SDK_INT < 11) {
			loadFeedsAsycnTask.execute(0);
		} else {
			loadFeedsAsycnTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
		}
	}

	/**
	 * The chain down to updateIssueListBlocking runs entirely on the calling thread, which is the
	 * recheck task's background thread.
	 */
	private void startUpdateIssueList() {
		updateIssueListFromServer();
	}

	/**
	 * Toggles refresh buttons and spinners. While downloading, the refresh buttons are hidden and
	 * the headline bar spinner shows, plus the issue spinner when there are no top-level
	 * headlines. When not downloading, the headline refresh button returns and the issue refresh
	 * button returns only without top-level headlines. HIDE_REFRESH_INFO_BUTTONS keeps both
	 * buttons hidden in every case.
	 */
	private void updateIssueDownloadUI(boolean downloading) {
		if (!getPreferenceManager().getBoolean("HIDE_REFRESH_INFO_BUTTONS", false)) {
			if (downloading) {
			  	mBtnRefresh.setVisibility(View.INVISIBLE);
				// The headline refresh button sits two levels down in the bar, so its grandparent
				// is the section that is hidden.
				View parent = (View) mBtnHeadlineRefresh.getParent().getParent();
				parent.setVisibility(View.GONE);
				mBtnHeadlineRefresh.setVisibility(View.GONE);
			} else {
				List<EnHeadline> lstHeadlines = BuHeadline.getAllHeadlinesListFromDatabase(this, "");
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
	 * Syncs headlines and issues with the server on a background thread: local headlines missing
	 * on the server are deleted, changed images are queued and the headlines saved; then the
	 * issues are fetched, run through the pending database upgrades, merged and saved, and their
	 * covers downloaded. Any error is printed and the steps already done stay in effect.
	 */
	private void updateIssueListBlocking() {
		// The highest local issue index is passed so the server request can start from it.
		int lastLocalIssueIndex = BuPublicationIssue.getlastLocalIssueIndex(visibleIssuesList);
		String strDevModeEnabled = "no";
		try {
			List<EnHeadline> lstHeadlines = BuHeadline.getHeadlinesListFromServer(this, getTargetPublication());
			
			HeadlineSqliteService headlineSqliteService = new HeadlineSqliteService(getApplicationContext());
			// A null or empty server answer deletes every local headline in the else branch.
			if(lstHeadlines != null && lstHeadlines.size() > 0){//server return headline list
				//1. Remove headline from local if it's not exist on server (deleted from server)
				List<EnHeadline> lstEnHeadlinesLocal = headlineSqliteService.getAllHeadlines();
				if(lstEnHeadlinesLocal != null && lstEnHeadlinesLocal.size() > 0){//local not null and not empty
					//1.1 remove headline if it's not exist on server
					lstEnHeadlinesLocal.removeAll(lstHeadlines);
					if(lstEnHeadlinesLocal != null && lstEnHeadlinesLocal.size() > 0){
						headlineSqliteService.deleteHeadlines(lstEnHeadlinesLocal);
					}
				}
				allLocalHeadlinesList = headlineSqliteService.getAllHeadlines();
				adjustHeadlineList(lstHeadlines);
				// Saved after adjustHeadlineList so the image queue compares against the old image
				// timestamps.
				headlineSqliteService.saveHeadlines(lstHeadlines);
			}else{
				//clear all headlines
				headlineSqliteService.deleteAllHeadlines();
			}

			serverIssuesList = BuPublicationIssue.getPublicationIssuesListFromServer(this, getTargetPublication(), 
					lastLocalIssueIndex, strDevModeEnabled);						
			
			// Each database upgrade flag runs its upgrade at most once; the flag is saved as false
			// afterwards whether it was set or not.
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

			// With no server list nothing is merged, saved or downloaded, and the recheck task
			// treats the refresh as done.
			if (serverIssuesList != null) {

				adjustPublicationIssueList(serverIssuesList);

				// Issues are saved before the full cover download starts, so the downloader works
				// on stored records.
				BuPublicationIssue.saveIssuesListToDatabase(serverIssuesList, this);

				// after saving the issues to the database, start the full cover download
				startFullCoverDownload(serverIssuesList);
			}

		} catch (Throwable e) {
			APGLog.d("updateIssueListBlocking catch Throwable");
			e.printStackTrace();
		}
	}
	
	 /**
	  * Copies the server's fields onto the local issue and recomputes its change flags. Cover and
	  * title flags are set whenever their timestamps differ; the content flags are set the same
	  * way but only for downloaded issues, and a flag already true stays true; issues that are not
	  * downloaded lose all content flags. The timestamps are overwritten last, so the next
	  * comparison starts from the server values. For example cover 5 locally and 7 on the server
	  * set the cover flag and store 7.
	  */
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
	      // The caller first copies the local ready state onto the server issue, so this keeps the
	      // local value.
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
	      
		  enPublicationIssueLocal.setCoverNeedsUpdate((enPublicationIssueLocal.getChangeTimestampCover() == enPublicationIssue.getChangeTimestampCover()) ? false : true);
	      enPublicationIssueLocal.setTitleNeedsUpdate((enPublicationIssueLocal.getChangeTimestampTitle() == enPublicationIssue.getChangeTimestampTitle()) ? false : true);
	      if (enPublicationIssueLocal.isDownloadedAndReady()) {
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
	 

	/**
	 * Queues an image download for each server headline that is new or whose image timestamp
	 * changed, dropping the cached bitmap of changed ones; with no local headlines every headline
	 * is queued. An empty queue broadcasts headline success at once, so the covers are rebuilt
	 * without waiting for downloads.
	 */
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
						// Matched by id. A non-blank image timestamp that differs from the local
						// one marks an update and stops the inner loop; otherwise the match marks
						// the headline as not new.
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
					StringBuilder strHeadlineImageFile = new StringBuilder("");
					strHeadlineImageFile.append("headline");
					strHeadlineImageFile.append(headline.getId());
					strHeadlineImageFile.append(".jpg");

					// Images go to the headline folder in internal storage of the publication
					// folder.
					String strTargetPublicationFolder = getPreferenceManager().getString("KEY_PUBLICATION_FOLDER", "");
					String strHeadlineImageFolder = Utils.getHeadlinesFolderPathInInternal(getApplicationContext(), strTargetPublicationFolder);
					HeadlineImage headlineImage = new HeadlineImage();
					headlineImage.id = headline.getId();
					headlineImage.strHeadlineImageUrl = headline.getImageUrl();
					headlineImage.strHeadlineImageFile = strHeadlineImageFile.toString();
					headlineImage.strHeadlineImageFolder = strHeadlineImageFolder;
					// The encryption setting is read once per call and stored on each item, so
					// every queued download uses the same value.
					headlineImage.isDocumentEncryptionClient = isDocumentEncryptionClient;
					headlineImage.position = position;
					headlineImageList.add(headlineImage);
				}
			}		
		} 
		if (headlineImageList.isEmpty()) {
			Intent intent = new Intent();
			intent.setAction("com.raltaren.core.FILE_HEADLINE_DOWNLOAD_SUCCESSFUL");
			sendBroadcast(intent);
		} else {
			startDownloadHeadlineImage();
		}
	}
	
	/**
	 * Diffs the previous headlines against localHeadlineList. Added and deleted come from
	 * removeAll and so follow EnHeadline.equals; updated means same id but different toString. For
	 * example before [A, B] and now [B, C] give added [C] and deleted [A], and B is then compared
	 * by id and text. lstHeadlinesBefore loses its deleted entries along the way.
	 */
	private void adjustHeadlinesLevel(List<EnHeadline> lstHeadlinesBefore){
		if(lstHeadlinesBefore != null && !lstHeadlinesBefore.isEmpty()
				&& localHeadlineList != null && !localHeadlineList.isEmpty()
				){
			//lstAddedHeadlines 
			lstAddedHeadlines = new ArrayList<EnHeadline>(localHeadlineList);
			lstAddedHeadlines.removeAll(lstHeadlinesBefore);
			//lstDeletedHeadlines
			lstDeletedHeadlines = new ArrayList<EnHeadline>(lstHeadlinesBefore);
			lstDeletedHeadlines.removeAll(localHeadlineList);
			if(lstDeletedHeadlines != null && lstDeletedHeadlines.size() > 0){
				lstHeadlinesBefore.removeAll(lstDeletedHeadlines);
			}
			//lstUpdatedHeadlines
			//compare with update list
			if(lstHeadlinesBefore.size() > 0){
				lstUpdatedHeadlines = new ArrayList<EnHeadline>();
				for (EnHeadline headlineAf : localHeadlineList) {
					for (EnHeadline headlineBf : lstHeadlinesBefore) {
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
    /**
     * Id of an issue deleted while it was downloading. The download task's cancel branch deletes
     * it from the database and clears this value.
     */
    private String strIssueIDToDelete;

	// for download small cover purpose
	private int					numIssues				= 0;
    /**
     * Small-cover tasks started and not yet finished. The start loop increments it on its own
     * thread and onPostExecute decrements it on the main thread, hence volatile.
     */
    private volatile int 				numDownloading=0;
    
    /**
     * One queued small-cover download; position is the issue's index among the server issues kept
     * after geofencing.
     *
     * An inner class to hold on the information required to download a small
     * cover.
     */
    private class SmallCover
    {
    	public String					smallCoverURL;
    	public String					uniqueID;
    	public String					strSmallCoverFile; 	
    	public String					strIssueFolder;
    	public int 						position;
    	public boolean 					isDocumentEncryptionClient;
    	/**
    	 * Files are encrypted only when client encryption is on and this issue does not opt out,
    	 * as DownloadSmallCoverAsyntask combines the two.
    	 */
    	public boolean					isClientNoLocalEncryption;
    	
    }   
    
    /**
     * Rebuilt on each adjustPublicationIssueList call; startDownloadSmallCover walks it.
     */
    private List<SmallCover>			smallCoverList = new ArrayList<SmallCover>();
    /**
     * Positions already started in the current batch, so no cover is started twice.
     */
    private List<Integer>				downloadingList = new ArrayList<Integer>();
    /**
     * Ids of finished covers; when its size reaches numIssues the small-cover success broadcast is
     * sent.
     */
    private List<String>				downloadList = new ArrayList<String>();

	// for download headline cover purpose
	private int					numHeadlines			= 0;
    
 
    /**
     * Headline image tasks started and not yet finished, with the same threading as
     * numDownloading.
     */
    private volatile int 				numHeadlinesDownloading=0;
    /**
     * Positions started in the current headline batch.
     */
    private List<Integer>				downloadingHeadlineList = new ArrayList<Integer>();
    /**
     * Ids of finished headline images, compared with numHeadlines to detect the end of the batch.
     */
    private List<String>				downloadHeadlineList = new ArrayList<String>();
    
    //smallcover
    private void adjustPublicationIssueList(
            ArrayList<EnPublicationIssue> serverIssuesList)
    {
        // Runs on the recheck task's thread. It drops server issues outside their territories,
        // merges each kept one with its local copy, queues small covers for new or changed covers,
        // broadcasts updated issue ids, deletes local issues that may go, broadcasts all removed
        // ids in one DELETE_ISSUES intent, and starts the cover downloads.
        APGLog.d("adjustPublicationIssueList original serverIssuesList size "
                + serverIssuesList.size());

        boolean isDocumentEncryptionClient = getPreferenceManager().getBoolean(
                "DOCUMENT_ENCRYPTION_CLIENT", false);
        ArrayList<String> lstUpdatedIssues = new ArrayList<String>();
        smallCoverList = new ArrayList<SmallCover>();
        // kiem tra coi bao phat hanh nao can xoa di (do khong con nam trong
        // serverIssuesList)
        int position = 0;
        ArrayList<EnPublicationIssue> allLocalIssuesList = new ArrayList<EnPublicationIssue>();

        try
        {
            // On failure the local list stays empty, so every server issue is treated as new.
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

        // An empty Criteria with enabledOnly false lets getBestProvider pick from all providers;
        // getLastKnownLocation may still return null, which the loop handles.
        Criteria criteria = new Criteria();
        // Get the name of the best provider
        String provider = locationManager.getBestProvider(criteria, false);
        // Get Current Location
        Location location = locationManager.getLastKnownLocation(provider);

        ArrayList<EnPublicationIssue> geoFencedIssuesNeed2Delete = new ArrayList<EnPublicationIssue>();
        ArrayList<String> geoFencedIssueIdsNeed2Delete = new ArrayList<String>();
        // Without a location, issues that have territories are dropped because their position
        // cannot be checked; with a location, they are dropped when it lies outside every
        // territory. Dropped issues skip the merge and do not advance position.
        for (EnPublicationIssue si : serverIssuesList)
        {
            // GoeFence magic bit.
            if (location == null)
            {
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
            // There is no break, so if several local issues match the id the last one wins.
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
            // Local download state is copied onto the server issue first, so updateIssue and the
            // database save keep the local ready, cover and schedule values.
            if (localIssue != null)
            {
                si.setDownloadedAndReady(localIssue.isDownloadedAndReady());
                si.setNeedsCoverDownload(localIssue.isNeedsCoverDownload());
                si.setScheduledForDownload(localIssue.getScheduledForDownload());

                updateIssue(localIssue, si);

                // Downloaded issues with any pending update are reported in the UPDATE_ISSUES
                // broadcast below.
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

                // The settings flag is only reported once; it is cleared after being added to the
                // updated list.
                if (localIssue.isSettingsNeedUpdate())
                {
                    localIssue.setSettingsNeedUpdate(false);
                }

                // A changed cover timestamp queues a small-cover download into the issue's
                // internal folder.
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
                    smallCover.smallCoverURL = si.getSmallCoverURL();
                    smallCover.strSmallCoverFile = strSmallCoverFile;
                    smallCover.strIssueFolder = strIssueFolder;
                    smallCover.isDocumentEncryptionClient = isDocumentEncryptionClient;
                    smallCover.isClientNoLocalEncryption = localIssue.isClientNoLocalEncryption();
                    smallCover.position = position;
                    smallCoverList.add(smallCover);
                    
                    
                }
            } else
            {
                // An issue with no local copy needs its cover and is not ready; its small cover is
                // always queued.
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
                smallCover.smallCoverURL = si.getSmallCoverURL();
                smallCover.strSmallCoverFile = strSmallCoverFile;
                smallCover.strIssueFolder = strIssueFolder;
                smallCover.isDocumentEncryptionClient = isDocumentEncryptionClient;
                smallCover.isClientNoLocalEncryption = si.isClientNoLocalEncryption();
                smallCover.position = position;
                smallCoverList.add(smallCover);
            }
            // Counts only issues kept by the territory check, so positions are unique within this
            // batch.
            position++;
        }
        
        APGLog.d("adjustPublicationIssueList geoFencedIssuesNeed2Delete size "
                + geoFencedIssuesNeed2Delete.size());
        // Dropped issues are removed after the loop, since removing inside the loop would break
        // the iteration.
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

        // Local cleanup: an issue goes when the server no longer lists it, it is deletable, and it
        // is not a downloaded issue with a download limit. A downloaded issue always stays unless
        // forced removal is set, and the client-side flag protects any issue. For example a
        // downloaded issue missing on the server without forced removal is kept.
        int idx = 0;
        int count = allLocalIssuesList != null ? allLocalIssuesList.size() : 0;

        for (; idx < count && count != 0; idx++)
        {
            EnPublicationIssue localIssue = allLocalIssuesList
                    .get(idx);
            boolean isNeedToRemove = false;
            EnPublicationIssue serverIssue = null;
            // A null entry ends the method at once, skipping the broadcast and the small-cover
            // downloads below.
            if (localIssue == null)
                return;
            for (EnPublicationIssue i : serverIssuesList)
            {
                if (localIssue.getUniqueID().equalsIgnoreCase(i.getUniqueID()))
                {
                    serverIssue = i;
                }
            }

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
                // Locally removed ids join the territory-dropped ids so one DELETE_ISSUES
                // broadcast covers both.
                geoFencedIssueIdsNeed2Delete.add(localIssue.getUniqueID());

                APGLog.d("BuPublicationIssue.deletePublicationIssueByID "
                        + localIssue.getTitle() + " "
                        + localIssue.getUniqueID());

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
        // Started last, after smallCoverList holds every queued cover.
        startDownloadSmallCover();

    }

    /**
     * Starts the queued small-cover downloads on the thread pool, at most five in flight. When
     * five are running, --i cancels the later ++i so the same index is tried again after 500 ms.
     * The last index is started even when five are running, and positions already started are
     * skipped. It sleeps on the calling thread, which is the recheck task's background thread.
     */
    public void startDownloadSmallCover()
    {
        try
        {
            downloadingList.clear();
            downloadList.clear();
            numDownloading=0;
            // numIssues is fixed here; DownloadSmallCoverAsyntask compares its finished count
            // against it. With an empty list the loop never runs and no success broadcast is sent.
            numIssues = smallCoverList.size();
            
            SmallCover smallCover;
            
            int i = 0;
            while (i < numIssues)
            {
                // at most 5 parallel downloads; wait and retry the same index
                if (numDownloading >= 5 && i != numIssues-1)
                {
                    --i;
                    Thread.sleep(500);
                } else
                {
                    
                    smallCover = smallCoverList.get(i);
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
            e.printStackTrace();
        }
    }

    

    //headlineImage
    public void startDownloadHeadlineImage()
    {
       
        // Starts the headline image downloads with the same rules as startDownloadSmallCover: at
        // most five in flight except for the last one, a 500 ms wait on the same index when full,
        // and positions started only once. It sleeps on the calling thread.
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


    /**
     * Starts the large cover downloads for the saved server issues; the returned status is kept,
     * and -1 makes the recheck task treat the refresh as done.
     */
    private void startFullCoverDownload(
            ArrayList<EnPublicationIssue> serverIssuesList) 
    {
        boolean isDocumentEncryptionClient = getPreferenceManager().getBoolean(
                "DOCUMENT_ENCRYPTION_CLIENT", false);
        FilesDownloader filesDownloader = new FilesDownloader(
                getApplicationContext());

        fullCoverDownloadStatus = filesDownloader
                .downloadCoversNonBlockingForIssueList(serverIssuesList,
                        getApplicationContext(), appKey,
                        "0000",
                        "0000",
                        isDocumentEncryptionClient);
    }

    /**
     * Status from downloadCoversNonBlockingForIssueList, read by RecheckServerIssuesAsyncTask
     * right after the sync.
     */
    private int	fullCoverDownloadStatus; 

    /**
     * Sets the cover label and the texts, backgrounds and enabled state of the content and read
     * buttons for the given issue, and shows the download panel when it is the downloading one. A
     * null issue changes nothing. The label is taken from selectedIssue, which every caller passes
     * as issue.
     */
    private void updateInterfaceForCover(EnPublicationIssue issue, boolean updateCoverFlow) throws Throwable
    {
        if (issue != null)
        {
            APGLog.d("updateInterfaceForCover for issue " + issue.getTitle());

            mTxvIssueName.setText(selectedIssue.getCoverLabeltext());

            String leftButtonText = getString(R.string.buttonContent);
            String rightButtonText = "";
            // An issue with a preview looks up the issue with id + "_preview"; its ready state
            // picks the read-preview or download-preview text for the left button.
            if (issue.isHasPreview())
            {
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
                        leftButtonText = getString(R.string.buttonPreviewRead);
                    } else
                    {
                        leftButtonText = getString(R.string.buttonPreviewDownload);
                    }
                }
            }
     
            // Right button text: Read for a downloaded issue; otherwise free download, the
            // localized price, or the price formatted with two decimals and a fixed character, for
            // example 4.5 gives "4.50" followed by that character.
            if (issue.isDownloadedAndReady())
            {
                rightButtonText = getString(R.string.buttonRead);
                backgroundButtonRead = imageRead;
            } else
            {
                if (issue.isFreeIssue())
                {
                    rightButtonText = getString(R.string.freeDownload);
                } else
                {
                    if (StringUtils.isNotBlank(issue.getLocalizedPriceStr()))
                    {
                        rightButtonText = issue.getLocalizedPriceStr();
                    } else
                    {
                        rightButtonText = String.format("%2.2f \ufffd",
                                issue.getPrice());
                    }
                }
                backgroundButtonRead = imageReadInactive;
            }

            // set read button active
            Utils.changeStateAndBackground(mBtnRead, true);
            // For the issue being downloaded, with the cover flow on screen, the right button
            // becomes stop-download and the panel shows; while its page cache is built the button
            // is disabled. Any other issue hides the panel and is disabled when it is itself
            // scheduled.
            if (currentlyDownloadingIssue != null)
            {
                if (currentlyDownloadingIssue.getUniqueID().equalsIgnoreCase(
                        issue.getUniqueID()) && mCvfIssue.isShown() && !visibleIssuesList.isEmpty())
                {
                    rightButtonText = getString(R.string.stopDownload);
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
                    if (issue.getScheduledForDownload() > 0)
                    {
                        Utils.changeStateAndBackground(mBtnRead, false);
                    }
                }
            } else
            {
                // With nothing downloading, a scheduled issue offers to continue its download.
                if (issue.getScheduledForDownload() > 0)
                {
                    rightButtonText = getString(R.string.continueDownload);
                }
            }

            mBtnContent.setText(leftButtonText);
            mBtnRead.setText(rightButtonText);
            
         // create state list
            StateListDrawable statesRead = new StateListDrawable();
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

            // Content is enabled for an issue that is neither downloaded nor scheduled, or for one
            // with a preview that is not downloaded yet.
            Utils.changeStateAndBackground(mBtnContent,(!issue.isDownloadedAndReady() && issue
                            .getScheduledForDownload() == 0)
                            || (issue.isHasPreview() && !issue.isDownloadedAndReady()) );

        }
    }
    /**
     * Ready or inactive read image picked per issue by updateInterfaceForCover.
     */
    private Drawable backgroundButtonRead;
    private Drawable imageContentPressed ;
    private Drawable imageReadPressed ;
    private Drawable imageReadInactive ;
    /**
     * Chooses the normal and pressed content button images: a few package names get fixed asset or
     * resource images, custom buttons use the content assets, and all others get the default green
     * and grey resources.
     */
    private void setupBackGroundForButtonContent()
    {   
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
        	imageContent = Utils.getDrawableFromAsset(this, "android_assets/images/button_content.png");
            imageContentPressed = Utils.getDrawableFromAsset(this, "android_assets/images/button_content_pressed.png");
        } else
        {
        	imageContent = getResources().getDrawable(R.drawable.green_button);
        	imageContentPressed = getResources().getDrawable(R.drawable.gray_button);
        }

    }

    /**
     * Shared by the info, delete, open-externally, logout and deregistration flows; each one
     * dismisses the previous dialog before creating its own.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Kept so onConfigurationChanged can dismiss the popup when the screen rotates.
     */
    private QuickActionDelete quickActionDelete;

	/* Uses in Context Menu */
	private EnPublicationIssue longSelectedIssue;

    /**
     * Created per info tap with the tapped view, which stays disabled until the task ends.
     */
    private CheckDeregistrationAsyncTask checkDeregistrationAsyncTask;


    /**
     * Chooses the ready, inactive and pressed read button images with the same package rules as
     * the content button; custom buttons use three separate assets and the default is green, blue
     * and grey.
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
     * Switches between the empty-state panels and the content. True hides the buttons, label and
     * the cover flow or headlines, and fades in the refresh panel during a recheck or the no-issue
     * panel otherwise. False brings the content back, with the same button-hiding rules as
     * createSubView. The flag becomes true only for a true call when it was false, so two true
     * calls in a row leave it false.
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
                mLLayoutContent3.setVisibility(View.GONE);
                mLLayoutRead3.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            if (getPreferenceManager().getBoolean("HIDE_RIGHT_BUTTON", false) || getPreferenceManager().getBoolean("HIDE_RIGHT_BUTTON_IPHONE", false)) {
                mLLayoutRead3.setVisibility(View.GONE);
                mLLayoutContent3.setGravity(Gravity.CENTER_HORIZONTAL);
            }

            mTxvIssueName.setVisibility(View.VISIBLE);
            if (isIssueListShowed) {
                mCvfIssue.setVisibility(View.VISIBLE);
            } else {
                if (hierarchyMode == GlobalConstants.HIERARCHY_LIST) {
                    mHeadlineListView.setVisibility(View.VISIBLE);
                } else if (hierarchyMode == GlobalConstants.HIERARCHY_TILES) {
                    mLinHeadlineGrid.setVisibility(View.VISIBLE);
                }
            }

            mLlayoutNoIssue.clearAnimation();
            mLlayoutNoIssue.setVisibility(View.GONE);
        }

        // Applied on every call so phone landscape margins match the buttons just shown or hidden.
        adjustPhoneLayoutLandscape();
    }

    /**
     * Registers the three broadcast receivers, which onStop removes again, and shows a one-time
     * notice when documents expired while the app was away.
     */
    @Override
    protected void onStart() {
        super.onStart();
        registerReceiver(issuesReceiver, issuesFilter);

        IntentFilter intentFilterRefreshCompletion = new IntentFilter();
        intentFilterRefreshCompletion.addAction("com.raltaren.core.FILE_HEADLINE_DOWNLOAD_SUCCESSFUL");
        intentFilterRefreshCompletion.addAction("com.raltaren.core.FILE_SMALL_DOWNLOAD_SUCCESSFUL");
        intentFilterRefreshCompletion.addAction("com.raltaren.core.FILE_DOWNLOAD_SUCCESSFUL");
        intentFilterRefreshCompletion.addCategory(getPackageName());
        registerReceiver(mOnRefreshCompletionBroadcastReceiver, intentFilterRefreshCompletion);

        // Create the IntentFilter for messages received
        IntentFilter intentFilterRefreshCoverflow = new IntentFilter();
        intentFilterRefreshCoverflow.addAction("com.raltaren.core.action.REFRESH_COVERFLOW");
        intentFilterRefreshCoverflow.addAction("com.raltaren.core.action.UPDATE_HEADLINES_MODE_ACTION");
        intentFilterRefreshCoverflow.addAction(Intent.ACTION_USER_PRESENT);
        intentFilterRefreshCoverflow.addCategory(getPackageName());
        registerReceiver(mRefreshBroadcastReceiver, intentFilterRefreshCoverflow);

        // On OK the flag is cleared, the covers are rebuilt, the expiration alarm is set again and
        // any download of an issue that no longer exists is cancelled; then the refresh buttons
        // return and a new server check is allowed.
        if (getPreferenceManager().getBoolean("isSomeDocumentsExpired", false)) {
            Dialog dialog = new AlertDialog.Builder(this).setMessage(R.string.alertRemovedExpiredIssueInCoverFlowMsg)
                    .setPositiveButton(R.string.buttonOK, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getPreferenceManager().saveBoolean("isSomeDocumentsExpired", false);
                            try {
                                APGLog.d("TUNT", "initializeCovers << 14 >>");
                                initializeCovers();

                                // reinitialize the alarm for expired issue
                                initAlarmExpirationIssue();
                                // This stays true while an issue downloads whose ID no stored issue
                                // has. The ID comparison ignores case, and the loop keeps scanning
                                // after a match.
                                boolean isCancelDownloading = currentlyDownloadingIssue != null;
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
                                    // The id is kept so the download task deletes the issue once
                                    // it stops.
                                    cancelIssueDownload(currentlyDownloadingIssue);
                                    strIssueIDToDelete = currentlyDownloadingIssue.getUniqueID();
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            updateIssueDownloadUI(false);

                            // reset onlineIssueListCheckDone so new issues get checked after deleting the expired issue
                            getPreferenceManager().saveBoolean("onlineIssueListCheckDone", false);
                        }
                    })
                    .create();
            dialog.setCancelable(false);
            dialog.show();
        }

        // Starts activity tracking for analytics; onStop reports the stop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    /**
     * Unregisters exactly what onStart registered, so broadcasts sent while the activity is
     * stopped are not received.
     */
    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(issuesReceiver);

        unregisterReceiver(mOnRefreshCompletionBroadcastReceiver);

        if (mRefreshBroadcastReceiver != null)
            unregisterReceiver(mRefreshBroadcastReceiver);

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }


    /**
     * Checks storage, finishes a refresh that completed in the background, reloads headlines when
     * the config was refreshed, and reloads everything after the app returned from the background
     * unless a recheck is still running.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // check external sd card
        checkExternalStorageAvaiable();

        if (getPreferenceManager().getBoolean("REFRESH_DONE", false)) {
            updateRefreshHomeScreen();
        }
        // Cleared right after use so one finished refresh is handled only once.
        getPreferenceManager().saveBoolean("REFRESH_DONE", false);

        // reload the config headlines
        if (getPreferenceManager().getBoolean("padcloud_config_refresh", false))
            reloadHeadlinesUI();

        if (!isRecheckServerIssue && getPreferenceManager().getBoolean("APP_BACKGROUND", false)) {
            reloadData();
            getPreferenceManager().saveBoolean("APP_BACKGROUND", false);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The app's screens are all hidden: it went into the background.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            // onResume reads this flag to reload data after the app comes back.
            getPreferenceManager().saveBoolean("APP_BACKGROUND", true);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Called in place of recreation, so the views stay and only their layout is redone: the bottom
     * bar is inflated again, sizes and backgrounds recomputed, buttons set for the recheck state,
     * covers fully repainted, tablet popups recreated, the drawer resized and the delete popup
     * closed.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // re-adjust the view when orientation change
        // warning: don't inflate the content view again, only replace the two differentiating views

        mRlaHeadlineLayer.removeAllViews();
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.include_headline_layer_bottom, null);
        RelativeLayout.LayoutParams rlaLayoutParams = new RelativeLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.headline_bottom_bar_height));
        mRlaHeadlineLayer.addView(view, rlaLayoutParams);
        refreshInterfaceForOrientation();

        // Check again the displayed issue icons depending on the orientation
        updateIssueDownloadUI(isRecheckServerIssue);
        if (isRecheckServerIssue) {
            mLlayoutNoIssue.clearAnimation();
            mLlayoutNoIssue.setVisibility(View.GONE);
            // During a recheck the refresh panel shows only when neither issues nor headlines are
            // on screen.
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

        // The drawer keeps the full width when expanded or when the only feed is a website;
        // otherwise it gets half the width on tablets and 80 % on phones.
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

        if (quickActionDelete != null)
            quickActionDelete.dismiss();

        APGLog.d("Nam", "size of layout mRlaLayer1: " + mRlaLayer1.getWidth() + "x " + mRlaLayer1.getHeight());
    }

    /**
     * Handles every button of this screen and the grid tiles, told apart by view id, with grid
     * tiles recognised by their EnHeadline tag.
     */
    @Override
    public void onClick(View v) {
        // The read button acts on the centred issue; it is the same decision as a cover tap except
        // that no confirmation is shown for free downloads.
        if (v.getId() == R.id.btn_read) {
            if (selectedIssue != null) {
                rightButtonTap(lastSelectedIssueIndex, selectedIssue);
            }
        }
        else if (v.getId() == R.id.btn_info || v.getId() == R.id.btn_headline_info) {
            // A wait dialog covers the deregistration check; the task's onPostExecute shows the
            // info popup and dismisses the dialog.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = new ProgressDialog(AcTitleCoversView.this);
            mProgressDialog.setMessage(getString(R.string.msgPleaseWait));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();

            checkDeregistrationAsyncTask = new CheckDeregistrationAsyncTask(v);
            if (android.os.Build.VERSION.SDK_INT >= 11)
                checkDeregistrationAsyncTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
            else
                checkDeregistrationAsyncTask.execute();
        }
        else if (v.getId() == R.id.btn_refresh || v.getId() == R.id.btn_headline_refresh) {
            // only reset onlineIssueListCheckDone when it is not from recheckServerIssues
            if (!isRecheckServerIssue)
                getPreferenceManager().saveBoolean("onlineIssueListCheckDone", false);
            recheckServerIssues();
        }

        else if (v.getId() == R.id.btn_content) {
            leftButtonTap();
        }
        else if (v.getId() == R.id.img_issue_delete) {
            // The delete control only offers deletion for a deletable, downloaded issue with a
            // download limit; it reuses the long-press selection so DeleteIssueAsyncTask picks it
            // up.
            if (selectedIssue != null) {
                if (!selectedIssue.isCanNotBeDeleted()) {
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
            EnHeadline headline = (EnHeadline) v.getTag();
            if (headline.hasUrl()) {
                showWebPage(headline.getUrl());
            } else {
                showHeadline(headline);
            }
        }
    }

    private void leftButtonTap() {
        // A preview issue has no preview of its own, so an alert is shown instead of the preview
        // screen.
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
        // "_preview" is 8 characters, so a shorter id cannot end with it; for example
        // "abc_preview" gives "_preview" and returns true.
        if (selectedIssue.getUniqueID().length() < 8) {
            return false;
        } else {
            String endPart = selectedIssue.getUniqueID().substring(selectedIssue.getUniqueID().length() - 8);
            return "_preview".equals(endPart);
        }
    }
	
	/**
	 * Kept so a failed download can close the cancel question still on screen.
	 */
	private AlertDialog cancelDownloadIssueDialog;
	
	/**
	 * Holds the issue between showing the confirm dialog and the confirm callback that downloads
	 * it.
	 */
	private EnPublicationIssue previewIssueToDownload;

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
	
	/**
	 * Shows a confirm dialog whose OK starts downloading the stored preview issue; nothing is
	 * shown while the activity is finishing.
	 */
	public void showAlerConfirmPreviewDownload(EnPublicationIssue issueToDownload, int msgId) {
		previewIssueToDownload = issueToDownload;
		
		Dialog dialog = new AppDialogsCreator().getConfirmDialog(this, R.string.str_empty_text, msgId, onConfirmPreviewDownload, onDeclinePreviewDownload);
		if(!isFinishing()) {
			dialog.show();
		}
	}
	
	private void startDownloadPreviewIssue(EnPublicationIssue selectedPreviewIssue) {
		executeDownloadFileItemsForIssueAsyncTask(selectedPreviewIssue);
	}
	
	/**
	 * Opens the preview screen without extras.
	 */
	private void showPreviewPopupForIndex(){
		IntentManager.startActivity(AcTitleCoversView.this, AcPreviewIssueScreen.class, null, null);
	}

	private void rightButtonTap(int selectedIndex, EnPublicationIssue selectedIssue) {
		buyOrOpenIssueIndex(selectedIndex, selectedIssue, false);
	}

	/**
	 * Decides what a tap on an issue does, in this order: ignore a scheduled update while another
	 * issue downloads; open a downloaded issue, or ask first when it has updates; offer to cancel
	 * a download in progress, but not from a cover tap; alert when offline or without network;
	 * otherwise start or confirm the download of a supported free issue. An issue that is not free
	 * reaches no action here.
	 */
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
		
		// Downloaded with thumbnails done and not the one downloading: any pending update asks
		// first, otherwise the issue is logged if needed and opened.
		if(selectedIssue.isDownloadedAndReady() && !selectedIssue.isNeedsThumbCreation()
		        && (currentlyDownloadingIssue == null || !selectedIssue.getUniqueID().equalsIgnoreCase(currentlyDownloadingIssue.getUniqueID()))) {
			//Issue is downloaded but has updates. Ask before update.
			if(selectedIssue.isDocumentNeedUpdate() || selectedIssue.isContentNeedUpdate() || selectedIssue.isTapareaNeedUpdate()
				|| selectedIssue.isAudioNeedUpdate() || selectedIssue.isVideoNeedUpdate() || selectedIssue.isGalleryImageNeedUpdate()) {
				showAlerConfirmUpdateIssue(selectedIssue, R.string.confirmUpdateChangedIssue);
				return;
			}
				
            if(selectedIssue.isLogEvents() || getPreferenceManager().getBoolean("logAllIssueEvents", false)) {
				EventLogger.init(this).logEventOfType(LogEvent.EventType_DocumentOpened, selectedIssue);
			}
			openIssue(selectedIssue);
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
			if(checkIssueVersionSupported(selectedIssue) && selectedIssue.isFreeIssue()) {
				// For one specific target publication an extra confirm dialog is shown first; the
				// check below still runs, so a second dialog or the download follows.
				if("examplepublisher".equalsIgnoreCase(getTargetPublication())) {
					showAlerConfirmFreeDownload(selectedIssue, R.string.titleTapConfirmGuentherTitle);
				}
				// A cover tap asks for confirmation and the read button downloads at once; one
				// package name always asks with its own text.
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
	
	/**
	 * Asks whether to cancel the running download. The positive button only closes the dialog; the
	 * negative button runs the cancel.
	 */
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
	
	/**
	 * Acts only when the issue is the one downloading, compared by id ignoring case. It raises the
	 * static cancel flag read by the download code and clears the page-cache flag. The issue
	 * folder is deleted for a fresh download but kept for an update, so the previous copy stays
	 * readable.
	 */
	public void cancelIssueDownload(final EnPublicationIssue selectedIssue) {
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

	/**
	 * Confirms a free download. The positive button declines and the negative one starts the
	 * download; one message uses OK/decline labels, all others yes/no.
	 */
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
	
	/**
	 * Asks before updating a changed issue. The positive button keeps the old copy and the
	 * negative one runs updateChangedIssue.
	 */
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
	
	/**
	 * UpdateChangedIssueAsyncTask prepares the issue and then calls startDownloadIssue on the main
	 * thread.
	 */
	private void updateChangedIssue(EnPublicationIssue selectedIssue) {
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			new UpdateChangedIssueAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedIssue);
		} else {
			new UpdateChangedIssueAsyncTask().execute(selectedIssue);
		}
	}

	private void continueFreeDownload(EnPublicationIssue selectedIssue) {
		startDownloadIssue(selectedIssue);
	}
	
	/**
	 * Schedules the issue and starts its download when nothing else is downloading. A scheduled
	 * issue waits while another downloads, and resuming a partial download shows a notice. An
	 * unscheduled issue is scheduled in the database and written back into visibleIssuesList at
	 * lastSelectedIssueIndex. The covers are rebuilt so the panel and button texts show, and the
	 * task starts only if this issue became the downloading one.
	 */
	private void startDownloadIssue(EnPublicationIssue selectedIssue) {
		APGLog.d("select DownloadIssue "+ selectedIssue.getTitle());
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
			// NeedsThumbCreation true marks the clone as not finished, so processDownloadedIssue
			// does not treat it as done.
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
	        if(selectedIssue.getUniqueID().equalsIgnoreCase(currentlyDownloadingIssue.getUniqueID())) {
		        executeDownloadFileItemsForIssueAsyncTask(selectedIssue);
		    }
	    }
	}

	/**
	 * Starts the download task for an issue, also used for preview issues. If nothing is
	 * downloading, a clone of the issue becomes currentlyDownloadingIssue. The panel is reset and
	 * shown only when this issue is centred and the cover flow is visible. An issue still flagged
	 * for a document, content or tap-area update is marked not ready and takes its timestamps from
	 * the Temp fields.
	 */
	private void executeDownloadFileItemsForIssueAsyncTask(EnPublicationIssue issueToDownload) {
		if (issueToDownload == null) {
			APGLog.d("issue to download null");
			return;
		}
		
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
		
		if(selectedIssue != null) {
			if(!issueToDownload.getUniqueID().equalsIgnoreCase(selectedIssue.getUniqueID()) || !mCvfIssue.isShown()
					|| visibleIssuesList.isEmpty()) {
				mLlaDownloadDialog.setVisibility(View.GONE);
			} else {
				mLlaDownloadDialog.setVisibility(View.VISIBLE);
			}
		}
		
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

	/**
	 * Static so the running task is shared by all instances of this activity.
	 */
	public static DownloadFileItemsForIssueAsyncTask downloadFileItemsForIssueAsyncTask;

	/**
	 * Handles an issue that is already downloaded: the finish hook runs only when thumbnails are
	 * done, and 2 is always returned, which onPostExecute treats as success.
	 */
	private int processDownloadedIssue() {
		if(currentlyDownloadingIssue != null && !currentlyDownloadingIssue.isNeedsThumbCreation()) {
			downloadAndProcessingFinished();
		}
		return 2;
	}
	
    private void downloadAndProcessingFinished() {
    }

	/**
	 * Progress into the download panel: arg1 is the percent done; a download message carries the
	 * time left, a page cache message the cover label.
	 */
	private Handler displayMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			prgs_Download.setProgress(msg.arg1);
			if (msg.what == FileItemListDownloader.MSG_DOWNLOAD_PROGRESS) {
				mTxvDownloadingStatus.setText(String.format(getString(R.string.downloadFinishedIn), msg.obj));
			} else if (msg.what == BuFuncPdfReader.MSG_PAGE_CACHE_PROGRESS) {
				mTxvDownloadingCoverLabel.setText((String) msg.obj);
			}
		}
	};

	/**
	 * Runs in the download task's background thread. It downloads the issue's files and then,
	 * unless cancelled, builds the PDF page cache. It returns 0 on failure, 1 when cancelled after
	 * the files, 2 on success and 3 when storage ran out. The page cache is built for a fresh
	 * download or a document update only; for example an audio-only update skips it and still
	 * returns 2.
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
		// The encryption setting is copied onto the clone before the download, so the files follow
		// the current preference.
		currentlyDownloadingIssue.setDocumentEncryptionClient(getPreferenceManager().getBoolean("DOCUMENT_ENCRYPTION_CLIENT", false));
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
			Global.Init(this);
			ArrayList<EnPublicationIssue> list = new ArrayList<EnPublicationIssue>();
			list.add(currentlyDownloadingIssue);

			// Set before the cancel check and reset after the try on every path, so the read
			// button and the cancel dialog are blocked only for this stretch.
			isGeneratingPageCache = true;
	        if(!isCancelDownload ) {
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
			// A failure closes the cancel question. A storage message maps to 3, anything else to
			// 0, which makes onPostExecute show an alert and recheck.
			if(cancelDownloadIssueDialog != null && cancelDownloadIssueDialog.isShowing()) {
				cancelDownloadIssueDialog.dismiss();
			}
			if(e instanceof ApplicationException && getString(R.string.msg_not_enough_storage_for_download).equals(e.getMessage())) {
                ret = 3;
            } else {
                ret = 0;
            }
			e.printStackTrace();
		}
		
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

	/**
	 * Only version 1 or lower is supported; for example version 2 shows the update-client alert
	 * and returns false, so the download does not start.
	 */
	private boolean checkIssueVersionSupported(EnPublicationIssue selectedIssue) {
		boolean isSupported = true;
		if(selectedIssue.getVersion() > 1) {
			showAlert(R.string.pleaseUpdateClient);
			isSupported = false;
		}
		return isSupported;
	}

	private void downloadMissingIssueFiles() {
	}

	/**
	 * Opens the issue in the PDF viewer. A running feed load is cancelled and its feeds cleared
	 * first. The viewer gets a clone whose cover image is null, so the bundle does not carry the
	 * bitmap and the list entry keeps its cover. The open id is saved after starting the viewer,
	 * so a later start can reopen it.
	 */
	private void openIssue(EnPublicationIssue selectedIssue) { 
        if(selectedIssue != null) { 
            if(FeedDataSource.getInstance().isLoading()) {
    	        loadFeedsAsycnTask.cancel(true);
    	        if(FeedDataSource.getInstance() != null) {
    	            FeedDataSource.getInstance().clearFeeds();
    	        }
            }
            
            try {
                EnPublicationIssue issueToOpen = selectedIssue.clone();
                issueToOpen.setCoverImg(null);
                openIssueID = selectedIssue.getUniqueID();
                Bundle bundle = new Bundle();
                bundle.putSerializable("publication_issue_object", issueToOpen);
                goToPdfViewerScreen(bundle);
                getPreferenceManager().saveString("appState_idOfOpenIssue", openIssueID);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
	}
	
	/**
	 * Positions the cover flow, headline and bottom button areas for the current
	 * screen size and orientation, loads button styling from the plist asset, and
	 * then updates the status of the issue or headline lists.
	 */
	private void refreshInterfaceForOrientation() {
		DisplayMetrics metrics = Utils.getDisplayMetrics(this);
		int mWidthD = metrics.widthPixels;
		int mHeightD = metrics.heightPixels;
		float mImageHeight;

		// Asset names include the screen size and device class, for example
		// title_background_1080x1920_phone.png.
		StringBuilder strBackgroundLayer1 = new StringBuilder("android_assets/images/title_background_");
		strBackgroundLayer1.append(mWidthD).append("x").append(mHeightD); 
		
		StringBuilder strBackgroundLayer3 = new StringBuilder("android_assets/images/title_background_bottom_");
		strBackgroundLayer3.append(mWidthD).append("x").append(mHeightD); 
		
		Resources rs = getResources();
		
		// Get image cover layout params
		if (isTablet()) {				
			strBackgroundLayer1.append("_tablet").append(".png");
			strBackgroundLayer3.append("_tablet").append(".png");
			
			if (Utils.checkOrientationIsPortrait(this)) {
				mCvfIssue.setImageWidth(rs.getDimension(R.dimen.width_of_cover_tablet_p));
				mImageHeight = rs.getDimension(R.dimen.height_of_cover_tablet_p);
			} else {
				mCvfIssue.setImageWidth(rs.getDimension(R.dimen.width_of_cover_tablet_l));
				mImageHeight = rs.getDimension(R.dimen.height_of_cover_tablet_l);
			}
		} else {
			strBackgroundLayer1.append("_phone").append(".png");
			strBackgroundLayer3.append("_phone").append(".png");
			
			if (Utils.checkOrientationIsPortrait(this)) {				
				mCvfIssue.setImageWidth(rs.getDimension(R.dimen.width_of_cover_p));
				mImageHeight = rs.getDimension(R.dimen.height_of_cover_p);
				
				// Phones in portrait with XXHIGH or XHIGH density but fewer pixels than the usual
				// height get smaller covers; for example a 600 px cover on a 1776 px XXHIGH screen
				// becomes 600 x 1776 / 1920 = 555 px.
				if (metrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH && mHeightD < 1920) {
					mImageHeight = mImageHeight * mHeightD / 1920; 
				} else if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH && mHeightD < 1280) {
					mImageHeight = mImageHeight * mHeightD / 1280; 
				}
			} else {
				mCvfIssue.setImageWidth(rs.getDimension(R.dimen.width_of_cover_l));
				mImageHeight = rs.getDimension(R.dimen.height_of_cover_l);
			}				
		}
		
		// Resize cover image
		mCvfIssue.setImageHeight(mImageHeight);

		// Cover flow height
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mCvfIssue
				.getLayoutParams();
		// The cover flow is 1.4 times the cover height, leaving room for the reflection; a 555 px
		// cover gives 777 px.
		layoutParams.height = (int) (mImageHeight * 1.4f);

		RelativeLayout relHeadlineListBG = (RelativeLayout) mHeadlineListView.getParent();
		ViewGroup.MarginLayoutParams stripesHeadline = (ViewGroup.MarginLayoutParams) relHeadlineListBG.getLayoutParams();
		ViewGroup.MarginLayoutParams linGridsHeadline = (ViewGroup.MarginLayoutParams) mRelHeadlineGrid.getLayoutParams();
		
		float coverFlowMarginTop;
		int stripesHeadlineMarginTop;
		int gridsHeadlineMarginTop;
		
		if (isTablet()) {
			if (Utils.checkOrientationIsPortrait(this)) {
				coverFlowMarginTop = rs.getDimension(R.dimen.cover_flow_tablet_portrait_margin_top);
				
				/* Setting headline list margin */
				stripesHeadlineMarginTop = (int) rs.getDimension(R.dimen.headline_list_portrait_margin_top);
				
				Configuration config = rs.getConfiguration();         
		        if (config.smallestScreenWidthDp > 600){
		        	gridsHeadlineMarginTop = rs.getDimensionPixelSize(R.dimen.headline_grid_margin_top_portrait_sw720dp);
		        }else{
		        	gridsHeadlineMarginTop = rs.getDimensionPixelSize(R.dimen.headline_grid_margin_top_portrait_sw600dp);
				}
			} else {
				coverFlowMarginTop = rs.getDimension(R.dimen.cover_flow_tablet_landscape_margin_top);
				
				/* Setting headline list margin */
				stripesHeadlineMarginTop = (int) rs.getDimension(R.dimen.headline_list_Landscape_margin_top);
				
				Configuration config = rs.getConfiguration();         
		        if (config.smallestScreenWidthDp > 600){
		        	gridsHeadlineMarginTop = rs.getDimensionPixelSize(R.dimen.headline_grid_margin_top_landscape_sw720dp);
		        }else{
		        	gridsHeadlineMarginTop = rs.getDimensionPixelSize(R.dimen.headline_grid_margin_top_landscape_sw600dp);
				}
			}
		} else {
			if (Utils.checkOrientationIsPortrait(this)) {
				coverFlowMarginTop = rs.getDimension(R.dimen.cover_flow_phone_portrait_margin_top);
				
				/* Setting headline list margin */
				stripesHeadlineMarginTop = (int) rs.getDimension(R.dimen.headline_list_portrait_margin_top);
				
				gridsHeadlineMarginTop = rs.getDimensionPixelSize(R.dimen.headline_grid_margin_top_portrait_phone);
				
				// The same short phones move the cover flow up by the missing height; XXHIGH adds
				// back a ninth of the cover height, for example 1920 - 1776 = 144 px up and 555 /
				// 9 = 61 px down.
				if (metrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH && mHeightD < 1920) {
					coverFlowMarginTop -=  1920 - mHeightD;
					coverFlowMarginTop += mImageHeight / 9;
				} else if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH && mHeightD < 1280) {
					coverFlowMarginTop -=  1280 - mHeightD;
					coverFlowMarginTop += 76;
				}
			} else {
				coverFlowMarginTop = rs.getDimension(R.dimen.cover_flow_phone_landscape_margin_top);
				
				/* Setting headline list margin */
				stripesHeadlineMarginTop = (int) rs.getDimension(R.dimen.headline_list_Landscape_margin_top);
				
				gridsHeadlineMarginTop = rs.getDimensionPixelSize(R.dimen.headline_grid_margin_top_landscape_phone);
				
				// In landscape, XXHIGH phones narrower than 1920 px add a seventieth of the cover
				// height, and XHIGH phones wider than 720 px add the height above 720 px minus 80
				// px.
				if (metrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH && mWidthD < 1920) {
					coverFlowMarginTop += mImageHeight / 70;
				} else if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH && mWidthD > 720) {
					coverFlowMarginTop += mHeightD - 720;
					coverFlowMarginTop -= 80;
				}
			}
			
		}
		if (isTablet()) {
			Configuration config = rs.getConfiguration();         
	        if (config.smallestScreenWidthDp > 600){
	           	// Tablets of 720 dp and more scale the list margin by scaledDensity; smaller XHIGH
	           	// tablets multiply margins and list width by 1.5.
	           	stripesHeadline.topMargin = (int) (stripesHeadlineMarginTop*metrics.scaledDensity);
	           	linGridsHeadline.topMargin = gridsHeadlineMarginTop;
	        }else{
	        	if(metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH){
		        	stripesHeadlineMarginTop*=1.5;
		        	int headlineListWidth = rs.getDimensionPixelSize(R.dimen.headline_item_width);
		        	stripesHeadline.width = (int)(headlineListWidth*1.5);
		        	gridsHeadlineMarginTop*=1.5;
		        }
	        	stripesHeadline.topMargin = stripesHeadlineMarginTop;
	        	linGridsHeadline.topMargin = gridsHeadlineMarginTop;
			}
		} else {
			stripesHeadline.topMargin = stripesHeadlineMarginTop;
		}
		
		// The cover flow starts 20 % of the cover height above the computed margin; for example
		// 300 px and a 555 px cover give 189 px.
		layoutParams.topMargin = (int) (coverFlowMarginTop - mImageHeight * 0.2f);
		
		/* Load background - Change Layer 1 Background (Title) */
		Drawable d = Utils.getDrawableFromAsset(this, strBackgroundLayer1.toString());
		
		// setBackgroundDrawable returns false when no image was found for the exact size, so
		// LayoutUtils picks one by screen resolution instead.
		if (!Utils.setBackgroundDrawable(mRlaLayer1, d)) {
			d = LayoutUtils.getDrawableFromAssetForScreenRes(this, mWidthD, mHeightD, isTablet(), "title_background_", ".png");
			Utils.setBackgroundDrawable(mRlaLayer1, d);
		}
		
		/* Load background - Change Layer 3 Background (Bottom) */
		d = Utils.getDrawableFromAsset(this, strBackgroundLayer3.toString());
		
		// The bottom layer keeps the image's aspect ratio at full width; for example a 720 x 120
		// image on a 1080 px screen is 180 px high.
		if (Utils.setBackgroundDrawable(mRlaLayer3, d)) {
			Bitmap bitmap3 = ((BitmapDrawable) d).getBitmap();
			RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bitmap3.getHeight() * mWidthD / bitmap3.getWidth());
			rLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mRlaLayer3.setLayoutParams(rLayoutParams);
		} else {
			d = LayoutUtils.adjustBottomHomeScreen(this, mWidthD, mHeightD, isTablet(), "title_background_bottom_", ".png", mRlaLayer3);
			Utils.setBackgroundDrawable(mRlaLayer3, d);
		}
		
		
		if(mRlaHeadlineLayer != null){
			
			/* Get Icon drawable from resource */
			int headlineBarHeight = (int) (getResources().getDimensionPixelSize(R.dimen.headline_bottom_bar_height) / 96f * 40);
			Drawable drawableBack =  getResources().getDrawable(R.drawable.ic_headline_back);
			Drawable drawableRefresh =  getResources().getDrawable(R.drawable.ic_headline_refresh);
			Drawable drawableInfo =  getResources().getDrawable(R.drawable.ic_headline_info);
			Drawable drawableSearch =  getResources().getDrawable(R.drawable.ic_headline_search);
			
			/* Init Views Headline List */
	        pgrsHeadlineListDownload = (ProgressBar) mRlaHeadlineLayer.findViewById(R.id.pgrs_headline_refresh);
			// The bar layout may use ImageButtons or Buttons; both get this activity as listener,
			// and Buttons also get a text label beside the icon.
			if (mRlaHeadlineLayer.findViewById(R.id.btn_headline_back) instanceof ImageButton) {
				ImageButton imgBtnBack = (ImageButton) mRlaHeadlineLayer.findViewById(R.id.btn_headline_back);
				mBtnHeadlineRefresh = (ImageButton) mRlaHeadlineLayer.findViewById(R.id.btn_headline_refresh);
				ImageButton imgBtnInfo = (ImageButton) mRlaHeadlineLayer.findViewById(R.id.btn_headline_info);
				ImageButton imgBtnSearch = (ImageButton) mRlaHeadlineLayer.findViewById(R.id.btn_headline_search);
				 
				imgBtnBack.setOnClickListener(this);
				mBtnHeadlineRefresh.setOnClickListener(this);
				imgBtnInfo.setOnClickListener(this);
				imgBtnSearch.setOnClickListener(this);
				
				Utils.setImageResource(imgBtnBack, drawableBack, headlineBarHeight);
				Utils.setImageResource((ImageButton)mBtnHeadlineRefresh, drawableRefresh, headlineBarHeight);
				Utils.setImageResource(imgBtnInfo, drawableInfo, headlineBarHeight);
				Utils.setImageResource(imgBtnSearch, drawableSearch, headlineBarHeight);
			} else {
				Button btnBack = (Button) mRlaHeadlineLayer.findViewById(R.id.btn_headline_back);
		        mBtnHeadlineRefresh = (Button) mRlaHeadlineLayer.findViewById(R.id.btn_headline_refresh);
		        Button btnInfo = (Button) mRlaHeadlineLayer.findViewById(R.id.btn_headline_info);
		        Button btnSearch = (Button) mRlaHeadlineLayer.findViewById(R.id.btn_headline_search);
		        
		        btnBack.setOnClickListener(this);
		        mBtnHeadlineRefresh.setOnClickListener(this);
		        btnInfo.setOnClickListener(this);
		        btnSearch.setOnClickListener(this);
			    
		        Utils.setCompoundDrawablesLeft(getApplicationContext(), btnBack, "  Back", drawableBack, headlineBarHeight);
		        Utils.setCompoundDrawablesLeft(getApplicationContext(), (Button)mBtnHeadlineRefresh, "  Refresh", drawableRefresh, headlineBarHeight);
		        Utils.setCompoundDrawablesLeft(getApplicationContext(), btnInfo, "  Info", drawableInfo, headlineBarHeight);
		        Utils.setCompoundDrawablesLeft(getApplicationContext(), btnSearch, "  Search", drawableSearch, headlineBarHeight);
			}
	        
		}
		
	
		//Set the value for Button and Textview
		String plistPath ;
		
		// Tablets load a button plist chosen by smallest width and then position the buttons from
		// CUSTOM_* preferences, each defaulting to 0; phones use fixed dimensions instead.
		ViewGroup.MarginLayoutParams coverLableLayoutParams = (ViewGroup.MarginLayoutParams) mTxvIssueName.getLayoutParams();
		if (isTablet()) {   
			Configuration config = rs.getConfiguration();         
	        if (config.smallestScreenWidthDp > 600){
	        	 plistPath = Utils.getButtonConfResource(Utils.getAssetFolderPath(isTablet()), "ButtonConf", "sw720", ".plist");
			}else{
				plistPath = Utils.getButtonConfResource(Utils.getAssetFolderPath(isTablet()), "ButtonConf", "sw600", ".plist");
			}
	       APGLog.d("Ana", "plistPath: "+plistPath);
		   InputStream inputPlist = null;
		   try {
			   	inputPlist = assetManager.open(plistPath);
			   	boolean check = PlistParser.loadCustomButtonFromPlist(this, inputPlist);
			   	if(check){
			   		APGLog.d("Ana","loadCustomButtonFromPlist success");
			   	}else{
			   		APGLog.d("Ana", "loadCustomaButtonFromPlist faild");
			   	}
			   
		   		} catch (Throwable e) {
		   			e.printStackTrace();
		   		}finally{
		   			if (inputPlist != null) {
	   					try {
	   						inputPlist.close();
	   					} catch (IOException e) {
	   						e.printStackTrace();
	   					}
		   			}
			   }
		   PreferenceManager pm = new PreferenceManager(this);
		   if(Utils.checkOrientationIsPortrait(this)){
			   int mTText = pm.getInt("CUSTOM_LABEL_TABLET_PORTRAIT_BOTTOM_OFS", 0);
			   int mTButton = pm.getInt("CUSTOM_BUTTON_TABLET_PORTRAIT_BOTTOM_OFS", 0);
			   LayoutUtils.setPropertiesLayoutBtn(0, true, false, false,false,false, mLLayoutRefresh3);
			   LayoutUtils.setPropertiesLayoutBtn(0, true, false, false,false,false,mLLayoutBack3);
			   LayoutUtils.setPropertiesLayoutBtn(0, false, true, false,false,false, mLLayoutContent3);
			   LayoutUtils.setPropertiesLayoutBtn(0, true, false, false,false,false, mLLayoutRead3);
			   LayoutUtils.setPropertiesLayoutBtn(0, false, true, false,false,false, mLLayoutInfo3);
			   int mLRefresh = pm.getInt("CUSTOM_REFRESH_BUTTON_TABLET_PORTRAIT_LEFT_OFS", 0);
			   int mTRefresh = pm.getInt("CUSTOM_REFRESH_BUTTON_TABLET_PORTRAIT_BOTTOM_OFS", 0);
			   int mRRefresh = pm.getInt("CUSTOM_REFRESH_BUTTON_TABLET_PORTRAIT_RIGHT_OFS", 0);
			   int hRefresh = pm.getInt("CUSTOM_REFRESH_BUTTON_TABLET_SIZE_HEIGHT", 0);
			   int wRefresh = pm.getInt("CUSTOM_REFRESH_BUTTON_TABLET_SIZE_WIDTH", 0);
			   
			   int mLPRORefresh = pm.getInt("CUSTOM_PROGRESSBAR_REFRESH_TABLET_PORTRAIT_LEFT_OFS", 0);
			   int mTPRORefresh= pm.getInt("CUSTOM_PROGRESSBAR_REFRESH_TABLET_PORTRAIT_BOTTOM_OFS", 0);
			   int mRPRORefresh = pm.getInt("CUSTOM_PROGRESSBAR_REFRESH_TABLET_PORTRAIT_RIGHT_OFS", 0);
			   int hPRORefresh = pm.getInt("CUSTOM_PROGRESSBAR_REFRESH_TABLET_SIZE_HEIGHT", 0);
			   int wPRORefresh = pm.getInt("CUSTOM_PROGRESSBAR_REFRESH_TABLET_SIZE_WIDTH", 0);
			   // A value of 1 centres the refresh spinner in its parent; any other value uses the
			   // offsets.
			   int centerInParent = pm.getInt("CUSTOM_PROGRESSBAR_REFRESH_CENTERINPARENT",0);
			   boolean isCenter = centerInParent == 1 ? true : false;
			   
			   int mLContent = pm.getInt("CUSTOM_CONTENT_BUTTON_TABLET_PORTRAIT_LEFT_OFS", 0);
			   int mTContent = pm.getInt("CUSTOM_CONTENT_BUTTON_TABLET_PORTRAIT_BOTTOM_OFS", 0);
			   int mRContent = pm.getInt("CUSTOM_CONTENT_BUTTON_TABLET_PORTRAIT_RIGHT_OFS", 0);
			   int hContent = pm.getInt("CUSTOM_CONTENT_BUTTON_TABLET_SIZE_HEIGHT", 0);
			   int wContent = pm.getInt("CUSTOM_CONTENT_BUTTON_TABLET_SIZE_WIDTH", 0);
			   
			   int mLRead = pm.getInt("CUSTOM_READ_BUTTON_TABLET_PORTRAIT_LEFT_OFS", 0);
			   int mTRead = pm.getInt("CUSTOM_READ_BUTTON_TABLET_PORTRAIT_BOTTOM_OFS", 0);
			   int mRRead = pm.getInt("CUSTOM_READ_BUTTON_TABLET_PORTRAIT_RIGHT_OFS", 0);
			   int hRead = pm.getInt("CUSTOM_READ_BUTTON_TABLET_SIZE_HEIGHT", 0);
			   int wRead = pm.getInt("CUSTOM_READ_BUTTON_TABLET_SIZE_WIDTH", 0);
			   
			   int mLInfo = pm.getInt("CUSTOM_INFO_BUTTON_TABLET_PORTRAIT_LEFT_OFS", 0);
			   int mTInfo = pm.getInt("CUSTOM_INFO_BUTTON_TABLET_PORTRAIT_BOTTOM_OFS", 0);
			   int mRInfo = pm.getInt("CUSTOM_INFO_BUTTON_TABLET_PORTRAIT_RIGHT_OFS", 0);
			   int hInfo = pm.getInt("CUSTOM_INFO_BUTTON_TABLET_SIZE_HEIGHT", 0);
			   int wInfo = pm.getInt("CUSTOM_INFO_BUTTON_TABLET_SIZE_WIDTH", 0);
			   
			   // On tablets of 720 dp and more the stored offsets and sizes are multiplied by
			   // scaledDensity; for example 20 at density 2.0 becomes 40 px.
			   if (config.smallestScreenWidthDp > 600){
				   mTText = (int)(mTText*metrics.scaledDensity);
				   mTButton = (int)(mTButton*metrics.scaledDensity);
				   
				   mLRefresh = (int)(mLRefresh*metrics.scaledDensity);
				   mTRefresh = (int)(mTRefresh*metrics.scaledDensity);
				   mRRefresh = (int)(mRRefresh*metrics.scaledDensity);
				   hRefresh = (int)(hRefresh*metrics.scaledDensity);
				   wRefresh = (int)(wRefresh*metrics.scaledDensity);
				   
				   mLContent = (int)(mLContent*metrics.scaledDensity);
				   mTContent = (int)(mTContent*metrics.scaledDensity);
				   mRContent = (int)(mRContent*metrics.scaledDensity);
				   hContent = (int)(hContent*metrics.scaledDensity);
				   wContent = (int)(wContent*metrics.scaledDensity);
				   
				   mLRead = (int)(mLRead*metrics.scaledDensity);
				   mTRead = (int)(mTRead*metrics.scaledDensity);
				   mRRead = (int)(mRRead*metrics.scaledDensity);
				   hRead = (int)(hRead*metrics.scaledDensity);
				   wRead = (int)(wRead*metrics.scaledDensity);
				   
				   mLInfo = (int)(mLInfo*metrics.scaledDensity);
				   mTInfo = (int)(mTInfo*metrics.scaledDensity);
				   mRInfo = (int)(mRInfo*metrics.scaledDensity);
				   hInfo = (int)(hInfo*metrics.scaledDensity);
				   wInfo =  (int)(wInfo*metrics.scaledDensity);
				   
				   mLPRORefresh = (int)(mLPRORefresh*metrics.scaledDensity);
				   mTPRORefresh= (int)(mTPRORefresh*metrics.scaledDensity);
				   mRPRORefresh = (int)(mRPRORefresh*metrics.scaledDensity);
				   hPRORefresh = (int)(hPRORefresh*metrics.scaledDensity);
				   wPRORefresh = (int)(wPRORefresh*metrics.scaledDensity);
			   }
			   
			   
			   LayoutUtils.setFameForTextAndLayoutBtn(mTText,mTButton, mTxvIssueName, mLLayout3);
			   LayoutUtils.setLayout(mLRefresh, 0, mRRefresh, mTRefresh, hRefresh, wRefresh, false, mBtnRefresh);
			   // The back button takes the refresh button's offsets, so both occupy the same spot.
			   LayoutUtils.setLayout(mLRefresh, 0, mRRefresh, mTRefresh, hRefresh, wRefresh, false, mBtnBack);
			   LayoutUtils.setLayout(mLContent, 0, mRContent, mTContent, hContent, wContent, false, mBtnContent);
			   LayoutUtils.setLayout(mLRead, 0, mRRead, mTRead, hRead, wRead, false, mBtnRead);
			   LayoutUtils.setLayout(mLInfo, 0, mRInfo, mTInfo, hInfo, wInfo, false, mBtnInfo);
			   
			   LayoutUtils.setLayout(mLPRORefresh, 0, mRPRORefresh, mTPRORefresh, hPRORefresh, wPRORefresh, isCenter, pgrsIssueListDownload);
		   }else{
			   int mTText = pm.getInt("CUSTOM_LABEL_TABLET_LANDSCAPE_BOTTOM_OFS", 0);
			   int mTButton = pm.getInt("CUSTOM_BUTTON_TABLET_LANDSCAPE_BOTTOM_OFS", 0);
			   LayoutUtils.setPropertiesLayoutBtn(0, true, false, false,false,false,mLLayoutRefresh3);
			   LayoutUtils.setPropertiesLayoutBtn(0, true, false, false,false,false,mLLayoutBack3);
			   LayoutUtils.setPropertiesLayoutBtn(0, false, true, false,false,false, mLLayoutContent3);
			   LayoutUtils.setPropertiesLayoutBtn(0, true, false, false,false,false, mLLayoutRead3);
			   LayoutUtils.setPropertiesLayoutBtn(0, false, true, false,false,false, mLLayoutInfo3);
			   int mLRefresh = pm.getInt("CUSTOM_REFRESH_BUTTON_TABLET_LANDSCAPE_LEFT_OFS", 0);
			   int mTRefresh = pm.getInt("CUSTOM_REFRESH_BUTTON_TABLET_LANDSCAPE_BOTTOM_OFS", 0);
			   int mRRefresh = pm.getInt("CUSTOM_REFRESH_BUTTON_TABLET_LANDSCAPE_RIGHT_OFS", 0);
			   int hRefresh = pm.getInt("CUSTOM_REFRESH_BUTTON_TABLET_SIZE_HEIGHT", 0);
			   int wRefresh = pm.getInt("CUSTOM_REFRESH_BUTTON_TABLET_SIZE_WIDTH", 0);
			   
			   int mLPRORefresh = pm.getInt("CUSTOM_PROGRESSBAR_REFRESH_TABLET_LANDSCAPE_LEFT_OFS", 0);
			   int mTPRORefresh= pm.getInt("CUSTOM_PROGRESSBAR_REFRESH_TABLET_LANDSCAPE_BOTTOM_OFS", 0);
			   int mRPRORefresh = pm.getInt("CUSTOM_PROGRESSBAR_REFRESH_TABLET_LANDSCAPE_RIGHT_OFS", 0);
			   int hPRORefresh = pm.getInt("CUSTOM_PROGRESSBAR_REFRESH_TABLET_SIZE_HEIGHT", 0);
			   int wPRORefresh = pm.getInt("CUSTOM_PROGRESSBAR_REFRESH_TABLET_SIZE_WIDTH", 0);
			   int centerInParent = pm.getInt("CUSTOM_PROGRESSBAR_REFRESH_CENTERINPARENT",0);
			   boolean isCenter = centerInParent == 1 ? true : false;
			  
			   int mLContent = pm.getInt("CUSTOM_CONTENT_BUTTON_TABLET_LANDSCAPE_LEFT_OFS", 0);
			   int mTContent = pm.getInt("CUSTOM_CONTENT_BUTTON_TABLET_LANDSCAPE_BOTTOM_OFS", 0);
			   int mRContent = pm.getInt("CUSTOM_CONTENT_BUTTON_TABLET_LANDSCAPE_RIGHT_OFS", 0);
			   int hContent = pm.getInt("CUSTOM_CONTENT_BUTTON_TABLET_SIZE_HEIGHT", 0);
			   int wContent = pm.getInt("CUSTOM_CONTENT_BUTTON_TABLET_SIZE_WIDTH", 0);
			   
			   int mLRead = pm.getInt("CUSTOM_READ_BUTTON_TABLET_LANDSCAPE_LEFT_OFS", 0);
			   int mTRead = pm.getInt("CUSTOM_READ_BUTTON_TABLET_LANDSCAPE_BOTTOM_OFS", 0);
			   int mRRead = pm.getInt("CUSTOM_READ_BUTTON_TABLET_LANDSCAPE_RIGHT_OFS", 0);
			   int hRead = pm.getInt("CUSTOM_READ_BUTTON_TABLET_SIZE_HEIGHT", 0);
			   int wRead = pm.getInt("CUSTOM_READ_BUTTON_TABLET_SIZE_WIDTH", 0);

			   int mLInfo = pm.getInt("CUSTOM_INFO_BUTTON_TABLET_LANDSCAPE_LEFT_OFS", 0);
			   int mTInfo = pm.getInt("CUSTOM_INFO_BUTTON_TABLET_LANDSCAPE_BOTTOM_OFS", 0);
			   int mRInfo = pm.getInt("CUSTOM_INFO_BUTTON_TABLET_LANDSCAPE_RIGHT_OFS", 0);
			   int hInfo = pm.getInt("CUSTOM_INFO_BUTTON_TABLET_SIZE_HEIGHT", 0);
			   int wInfo = pm.getInt("CUSTOM_INFO_BUTTON_TABLET_SIZE_WIDTH", 0);
			   if (config.smallestScreenWidthDp > 600){
				   mTText = (int)(mTText*metrics.scaledDensity);
				   mTButton = (int)(mTButton*metrics.scaledDensity);
				   
				   mLRefresh = (int)(mLRefresh*metrics.scaledDensity);
				   mTRefresh = (int)(mTRefresh*metrics.scaledDensity);
				   mRRefresh = (int)(mRRefresh*metrics.scaledDensity);
				   hRefresh = (int)(hRefresh*metrics.scaledDensity);
				   wRefresh = (int)(wRefresh*metrics.scaledDensity);
				   
				   mLContent = (int)(mLContent*metrics.scaledDensity);
				   mTContent = (int)(mTContent*metrics.scaledDensity);
				   mRContent = (int)(mRContent*metrics.scaledDensity);
				   hContent = (int)(hContent*metrics.scaledDensity);
				   wContent = (int)(wContent*metrics.scaledDensity);
				   
				   mLRead = (int)(mLRead*metrics.scaledDensity);
				   mTRead = (int)(mTRead*metrics.scaledDensity);
				   mRRead = (int)(mRRead*metrics.scaledDensity);
				   hRead = (int)(hRead*metrics.scaledDensity);
				   wRead = (int)(wRead*metrics.scaledDensity);
				   
				   mLInfo = (int)(mLInfo*metrics.scaledDensity);
				   mTInfo = (int)(mTInfo*metrics.scaledDensity);
				   mRInfo = (int)(mRInfo*metrics.scaledDensity);
				   hInfo = (int)(hInfo*metrics.scaledDensity);
				   wInfo =  (int)(wInfo*metrics.scaledDensity);
				   
				   mLPRORefresh = (int)(mLPRORefresh*metrics.scaledDensity);
				   mTPRORefresh= (int)(mTPRORefresh*metrics.scaledDensity);
				   mRPRORefresh = (int)(mRPRORefresh*metrics.scaledDensity);
				   hPRORefresh = (int)(hPRORefresh*metrics.scaledDensity);
				   wPRORefresh = (int)(wPRORefresh*metrics.scaledDensity);
			   }
			   LayoutUtils.setFameForTextAndLayoutBtn(mTText,mTButton, mTxvIssueName, mLLayout3);
			   LayoutUtils.setLayout(mLRefresh, 0, mRRefresh, mTRefresh, hRefresh, wRefresh, false, mBtnRefresh);
			   LayoutUtils.setLayout(mLRefresh, 0, mRRefresh, mTRefresh, hRefresh, wRefresh, false, mBtnBack);
			   LayoutUtils.setLayout(mLContent, 0, mRContent, mTContent, hContent, wContent, false, mBtnContent);
			   LayoutUtils.setLayout(mLRead, 0, mRRead, mTRead, hRead, wRead, false, mBtnRead);
			   LayoutUtils.setLayout(mLInfo, 0, mRInfo, mTInfo, hInfo, wInfo, false, mBtnInfo);
			   
			   LayoutUtils.setLayout(mLPRORefresh, 0, mRPRORefresh, mTPRORefresh, hPRORefresh, wPRORefresh, isCenter, pgrsIssueListDownload);
			}
			
		} else {
			ViewGroup.MarginLayoutParams bottombuttonsLayoutParams =(ViewGroup.MarginLayoutParams) mLinButtonsBottom.getLayoutParams();
			if(Utils.checkOrientationIsPortrait(this)){
				coverLableLayoutParams.bottomMargin = (int) rs.getDimension(R.dimen.cover_label_phone_portrait_margin_bottom);
				bottombuttonsLayoutParams.bottomMargin = (int) rs.getDimension(R.dimen.button_read_phone_portrait_margin_bottom);
				
				linGridsHeadline.topMargin = (int) rs.getDimension(R.dimen.headline_grid_margin_top_portrait_phone);
			}else{
				coverLableLayoutParams.bottomMargin = (int) rs.getDimension(R.dimen.cover_label_phone_landscape_margin_bottom);
				bottombuttonsLayoutParams.bottomMargin = (int) rs.getDimension(R.dimen.button_read_phone_landscape_margin_bottom);
				
				linGridsHeadline.topMargin = (int) rs.getDimension(R.dimen.headline_grid_margin_top_landscape_phone);
			}
		}	
		
		
		/** Update Issue status under list views */
		if (isIssueListShowed) {
			if(visibleIssuesList != null)
			{
				displayStatusNoIssuesAvailable(visibleIssuesList.size() == 0);
			}
			
		} else {
			if(localHeadlineList != null)
			{
				displayStatusNoIssuesAvailable(localHeadlineList.size() == 0);
				mLLayoutRead3.setVisibility(View.GONE);
				mLLayoutContent3.setVisibility(View.GONE);
			}
		}
	}
    private QuickActionInfoDefault quickActionInfo;
    /**
     * Created per delete confirmation; it reads longSelectedIssue when it starts.
     */
    private DeleteIssueAsyncTask deleteIssueAsyncTask;

	/**
	 * Async task that is used for removing invalid issues (Task run after the
	 * manual check action from AlertDialog on location provider)
	 *
	 * Runs the territory check off the main thread. The covers, alarms and geofences are rebuilt
	 * on the UI thread whether or not anything was deleted.
	 */
	private class DeleteIssuesWhenManualCheckLocationTask extends AsyncTask<Void, Void, Boolean>
	{

		@Override
		protected Boolean doInBackground(Void... params)
		{
			// The deletions happen on the background thread; the rebuild waits for onPostExecute
			// on the main thread.
			return removeIssueIfBreachTerritories();
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// Re-initialize the covers on UI.
			try
			{
				APGLog.e("TUNT","initializeCovers << 03 >>");
				// A repaint without animation, so unchanged headlines are diffed instead of
				// redrawn.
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
			// Allows the next server check after this territory pass.
			getPreferenceManager().saveBoolean("onlineIssueListCheckDone", false);
			super.onPostExecute(result);
		}

	}

    /**
     * Reflecting wrapper around the issue covers, recreated in setupCoverFlow and told the centre
     * position on every selection.
     */
    private ReflectingImageAdapter coverImageAdapter;

    /**
     * Reports a finished download of a download-limited issue off the main thread; onPreExecute
     * and onPostExecute do nothing.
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

    private QuickActionInfoCustom quickActionCustom;

    /**
     * Rotation changes popup geometry, so an open info popup is dismissed and replaced by a new
     * one; popups never created stay null.
     */
    private void refreshInterfaceForOrientationQuickAction() {
        if (quickActionCustom != null) {
            quickActionCustom.dismiss();
            quickActionCustom = new QuickActionInfoCustom(this, this);
        }

        if (quickActionInfo != null) {
            quickActionInfo.dismiss();
            quickActionInfo = new QuickActionInfoDefault(this, this);
        }
    }

    /**
     * On tablets shows the custom info popup when the about page asset can be opened, otherwise
     * the default popup; on phones opens the info screen for a result, and a logout result leads
     * to showDialogLogout.
     */
    public void showPopupInfo(View v) {
        if (Utils.isTabletDevice(this)) {
            AssetManager assets = getResources().getAssets();
            try {
                assets.open("android_assets/app_config/about/about.html").close();
                APGLog.d("Nam", "qa Custom");
                quickActionCustom = new QuickActionInfoCustom(this, this);
                quickActionCustom.setOnDismissListener(new QuickActionInfoCustom.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                    }
                });

                quickActionCustom.show(v);

            } catch (IOException ex) {
                ex.printStackTrace();
                APGLog.d("Nam", "qa Info");

                quickActionInfo = new QuickActionInfoDefault(this, this);
                quickActionInfo.setOnDismissListener(new QuickActionInfoDefault.OnDismissListener() {

                    @Override
                    public void onDismiss() {

                    }
                });

                quickActionInfo.show(v);
            }
        } else {
            IntentManager.startActivityForResult(this, AcInfoScreen.class, null, AcInfoScreen.REQUEST_LOGOUT);
        }
    }

    /**
     * Builds the cover adapter and listeners and selects the remembered cover; an empty or null
     * list leaves the cover flow unchanged.
     */
    private void setupCoverFlow(List<EnPublicationIssue> publicationIssueList, boolean reflect, Context context) {
        if (publicationIssueList != null && publicationIssueList.size() > 0) {
            if (reflect) {
                coverImageAdapter = new ReflectingImageAdapter(this, new ResourceImageAdapter(this, publicationIssueList));
            }

            coverImageAdapter.setCenterPosition(lastSelectedIssueIndex);

            mCvfIssue.setAdapter(coverImageAdapter);
            setupListeners(mCvfIssue, context);

            // The remembered index may be past the end after issues were removed; for example a
            // stored 9 with 4 issues becomes 3.
            if (lastSelectedIssueIndex >= publicationIssueList.size()) {
                lastSelectedIssueIndex = publicationIssueList.size() - 1;
            }
            mCvfIssue.setSelection(lastSelectedIssueIndex, true);
        }
    }

    /**
     * A click acts only on the centred cover and counts as a cover tap; selecting a cover
     * remembers it and refreshes the buttons; a long click records the issue for the context menu,
     * which is registered here.
     */
    private void setupListeners(CoverFlow mCoverFlow, Context context) {
        mCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == lastSelectedIssueIndex) {
                    selectedIssue = (EnPublicationIssue) parent.getItemAtPosition(position);
                    if (selectedIssue != null)
                        buyOrOpenIssueIndex(position, selectedIssue, true);
                }
            }
        });

        mCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                coverImageAdapter.setCenterPosition(position);

                selectedIssue = (EnPublicationIssue) parent.getItemAtPosition(position);
                lastSelectedIssueIndex = position;

                // The index is stored per headline when one was entered, for example under
                // h7lastSelectedIssueIndex, so each level remembers its own cover.
                if (StringUtils.isBlank(currentHeadlineId)) {
                    getPreferenceManager().saveInt("appState_indexOfSelectedCover", lastSelectedIssueIndex);
                } else {
                    StringBuilder lastSelectedIssueIndexHeadline = new StringBuilder(currentHeadlineId).append("lastSelectedIssueIndex");
                    getPreferenceManager().saveInt(lastSelectedIssueIndexHeadline.toString(), lastSelectedIssueIndex);
                }

                selectedIssue = (EnPublicationIssue) parent.getItemAtPosition(position);
                lastSelectedIssueID = selectedIssue.getUniqueID();
                getPreferenceManager().saveString("appState_idOfSelectedCover", lastSelectedIssueID);

                try {
                    updateInterfaceForCover(selectedIssue, true);
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                APGLog.d("onNothingSelected ");
            }
        });

        mCoverFlow.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false in both cases lets the long press continue to the context menu;
                // during a recheck longSelectedIssue is not updated.
                if (isRecheckServerIssue)
                    return false;
                if (position == lastSelectedIssueIndex) {
                    longSelectedIssue = (EnPublicationIssue) parent.getItemAtPosition(position);

                }

                return false;
            }
        });
        registerForContextMenu(mCoverFlow);
    }

    private void showMenuDelete(View v, final EnPublicationIssue issueSelected) {
        showQuickActionDelete(v);
    }

    /**
     * Shows a one-item popup for deleting, placed on a 190 x 150 rectangle centred on the touch
     * point; for example a touch at (400, 300) gives the corner (305, 225). Only ItemCoverImage
     * views carry that touch point, so other views get no popup.
     */
    private void showQuickActionDelete(View v) {
        QuickActionShareActionItem deleteItem = new QuickActionShareActionItem(1,
                getString(R.string.buttonDeleteIssue), null);

        quickActionDelete = new QuickActionDelete(this, QuickActionDelete.VERTICAL);
        quickActionDelete.addActionItem(deleteItem);
        quickActionDelete.setOnActionItemClickListener(new QuickActionDelete.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickActionDelete source, int pos, int actionId) {
                if (actionId == 1) {
                    showDeleteConfirmationDialog();
                }
            }

        });

        quickActionDelete.setOnDismissListener(new QuickActionDelete.OnDismissListener() {

            @Override
            public void onDismiss() {
            }
        });

        if (v instanceof ItemCoverImage) {
            MotionEvent mMotionEvent = ((ItemCoverImage) v).getMotionEvent();
            EnRect tapRect = new EnRect((int) mMotionEvent.getX(), (int) mMotionEvent.getY(), 190, 150);
            tapRect.x -= tapRect.width / 2;
            tapRect.y -= tapRect.height / 2;

            quickActionDelete.show(v, tapRect);
        }
    }

    /**
     * Asks before deleting. The message depends on selectedIssue's download limit, but the
     * deletion itself acts on longSelectedIssue through DeleteIssueAsyncTask.
     */
    private void showDeleteConfirmationDialog() {
        String strMessage = "<CENTER><FONT SIZE=\"10\">"
                + this.getString(selectedIssue.hasDownloadLimit() ? R.string.msg_confirm_delete_dl_issue
                : R.string.youCanDeleteThisIssue) + "</FONT></CENTER>";

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setMessage(Html.fromHtml(strMessage)).setCancelable(false)
                .setPositiveButton(this.getString(R.string.btnDelIssueCancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).setNegativeButton(this.getString(R.string.buttonDeleteIssue), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteIssue();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        if (!isFinishing()) {
            alertDialog.show();
        }

    }

    /**
     * Asks before opening the issue outside the app; confirming runs the open-externally task for
     * longSelectedIssue.
     */
    private void showOpenExternallyConfirmationDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setMessage(this.getString(R.string.msg_confirm_open_externally_issue)).setCancelable(false)
                .setPositiveButton(this.getString(R.string.btnDelIssueCancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setNegativeButton(this.getString(R.string.buttonConfirmLogout), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        openExternallyORIssueEmailForwardingAsyncTask(OpenExternallyORIssueEmailForwardingAsyncTask.OPEN_EXTERNALLY);
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Shows a wait dialog and runs the deletion on the thread pool; onPostExecute rebuilds the
     * covers and dismisses the dialog.
     */
    private void executeDeleteIssueAsycnTask() {

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        mProgressDialog = new ProgressDialog(AcTitleCoversView.this);

        mProgressDialog.setMessage(getString(R.string.msgPleaseWait));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        deleteIssueAsyncTask = new DeleteIssueAsyncTask();

        if (Build.VERSION.SDK_INT >= 11) {
            deleteIssueAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
        } else {
            deleteIssueAsyncTask.execute(0);
        }

    }

    private void deleteIssue() {
        executeDeleteIssueAsycnTask();
    }

    private OpenExternallyORIssueEmailForwardingAsyncTask openExternallyAsyncTask;

    /**
     * Shows a wait dialog and builds the temporary PDF in the background; taskChoice picks opening
     * or mail forwarding.
     */
    private void executeOpenExternallyORIssueEmailForwardingAsyncTask(int taskChoice) {

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        mProgressDialog = new ProgressDialog(AcTitleCoversView.this);

        mProgressDialog.setMessage(getString(R.string.msgPleaseWait));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        openExternallyAsyncTask = new OpenExternallyORIssueEmailForwardingAsyncTask();

        if (Build.VERSION.SDK_INT >= 11) {
            openExternallyAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskChoice);
        } else {
            openExternallyAsyncTask.execute(taskChoice);
        }

    }

    private void openExternallyORIssueEmailForwardingAsyncTask(int taskChoice) {
        executeOpenExternallyORIssueEmailForwardingAsyncTask(taskChoice);
    }

    /**
     * Back handling for the feed drawer. With a feed fragment open and several sources, the
     * fragment is popped and a full-screen drawer returns to partial width; otherwise an open
     * drawer is closed. It returns true only when it handled the key.
     */
    @Override
    public boolean onBackKeyPressed() {

        boolean result = false;
        final int statusSourcesMode = FeedDataSource.getInstance().getStatusSourceRetrieved();
        if (getSupportFragmentManager().getBackStackEntryCount() > 0 && statusSourcesMode == LoadFeedsAsycnTask.STATUS_MANY_SOURCES_RETRIEVED) {
            getSupportFragmentManager().popBackStack();
            if (mFullScreenExpanded) {
                int width = getResources().getDisplayMetrics().widthPixels;
                if (isTablet()) {
                    width = (int) (width * 0.5);
                } else {
                    width = (int) (width * 0.8);
                }
                DragLayout.LayoutParams layoutParams = (DragLayout.LayoutParams) rightDrawer.getLayoutParams();
                layoutParams.width = width;
                rightDrawer.setLayoutParams(layoutParams);
                mDrawerLayout.openDrawerToOffset(rightDrawer, width);
            }
            mDrawerLayout.setDrawerLockMode(DragLayout.LOCK_MODE_UNLOCKED);
            btnShowFeeds.setImageResource(R.drawable.drawer_close);
            ListView lv = (ListView) findViewById(R.id.list_drawer);
            lv.setVisibility(View.VISIBLE);
            this.mFullScreenExpanded = false;
            restoreEdgeColor();
            result = true;
        } else if (mDrawerLayout.isDrawerVisible(rightDrawer)) {
            mDrawerLayout.closeDrawer(rightDrawer);
            APGLog.d("mDrawerLayout.closeDrawer(rightDrawer);");
            restoreEdgeColor();
            this.mFullScreenExpanded = false;
            result = true;
        }

        return result;
    }

    /**
     * Makes the drawer itself transparent again and gives its content the semi-transparent panel
     * colour; setEdgeColor does the opposite.
     */
    public void restoreEdgeColor() {
        DraggedDrawer drawer = (DraggedDrawer) findViewById(R.id.right);
        drawer.setBackgroundColor(0);
        LinearLayout drawerContent = (LinearLayout) findViewById(R.id.right_content);
        drawerContent.setBackgroundColor(getResources().getColor(R.color.feeds_panel_transparent_bg));
    }

    /**
     * The full screen panel is opaque up to its edge; restoreEdgeColor undoes it.
     */
    public void setEdgeColor() {
        DraggedDrawer drawer = (DraggedDrawer) findViewById(R.id.right);
        drawer.setBackgroundColor(getResources().getColor(R.color.drawer_background));
        LinearLayout drawerContent = (LinearLayout) findViewById(R.id.right_content);
        drawerContent.setBackgroundColor(getResources().getColor(R.color.drawer_background));
    }

    /**
     * Widens the drawer to the full screen width and opens it all the way, once the new width is
     * laid out. The drawer listener then shows the drawer_close_right handle.
     */
    private void expandDrawerPanel() {
        mFullScreenExpanded = true;
        DragLayout.LayoutParams layoutParams = (DragLayout.LayoutParams) rightDrawer.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        rightDrawer.setLayoutParams(layoutParams);
        rightDrawer.post(new Runnable() {
            @Override
            public void run() {
                mDrawerLayout.openDrawerToOffset(rightDrawer, rightDrawer.getWidth());
            }
        });
        setEdgeColor();
    }

    /**
     * Back goes to the drawer while it is visible, otherwise to headline navigation; other keys
     * use the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (mDrawerLayout.isDrawerVisible(rightDrawer)) {
                return onBackKeyPressed();
            } else {
                return onBackPress();
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back at the top level closes the app, or only moves it to the home screen while a download
     * runs, so the download keeps going. Inside headlines, the flow is cut back to the nearest
     * earlier headline still in the database and the covers are rebuilt.
     */
    private boolean onBackPress() {
        String headlineFlow = getPreferenceManager().getString("headline_flow", "");

        if (StringUtils.isBlank(headlineFlow)) {
            if (currentlyDownloadingIssue == null) {
                closeApplication();
            } else {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startActivity(startMain);
            }
        } else {

            // we presume that headline flow has one or more headline ID
            String[] headlineIds = headlineFlow.split(";");
            if (headlineIds.length > 0) {
                // The entry before the last is the parent level; with one entry this is -1 and the
                // flow becomes empty.
                int position = headlineIds.length - 2;
                if (position >= 0) {
                    boolean isHeadlineInDatabase;
                    String headlineId;
                    boolean isContinueCheck = true;
                    // walk back through the flow until a headline still in the database is found
                    do {
                        // Walks back over headlines that have been deleted; for example in "a;b;c"
                        // with b deleted and a present, the flow becomes "a", and with none
                        // present it becomes empty.
                        if (position < 0) {
                            getPreferenceManager().saveString("headline_flow", "");
                            break;
                        }
                        headlineId = headlineIds[position];
                        isHeadlineInDatabase = BuHeadline.isHeadlineInDatabase(AcTitleCoversView.this, headlineId);

                        if (isHeadlineInDatabase) {

                            StringBuilder headlineFlowBuilder = new StringBuilder();

                            // The flow is rebuilt from entry 0 up to the headline found, the ids
                            // separated by ";". With "a;b;c" and "b" found, this gives "a;b".
                            for (int i = 0; i <= position; i++) {
                                headlineFlowBuilder.append(headlineIds[i]);
                                headlineFlowBuilder.append(";");
                            }

                            headlineFlow = headlineFlowBuilder.toString();

                            if (headlineFlow.endsWith(";"))
                                headlineFlow = headlineFlow.substring(0, headlineFlow.length() - 1);

                            getPreferenceManager().saveString("headline_flow", headlineFlow);

                            break;

                        } else {
                            isContinueCheck = true;
                        }
                        position--;
                    } while (isContinueCheck);
                } else {
                    getPreferenceManager().saveString("headline_flow", "");
                }
            } else {
                currentHeadlineId = null;
                getPreferenceManager().saveString("headline_flow", "");
            }

            headlineFlow = getPreferenceManager().getString("headline_flow", "");

            try {
                isShowHeadLineStripesModeAnimation = true;
                APGLog.d("TUNT", "initializeCovers << 11 >>");
                initializeCovers();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Started for a result so onActivityResult can react to EXIT_PDF_VIEWER_RESULT.
     */
    private void goToPdfViewerScreen(Bundle bundle) {
        IntentManager.startActivityForResult(AcTitleCoversView.this, AcPdfViewer.class, bundle, 0);
    }

    /**
     * Runs the download report on the thread pool on API 11 and later.
     */
    private void executeDownloadCompleteAsyncTask(String strUniqueId) {

        if (Build.VERSION.SDK_INT >= 11) {
            new DownloadCompleteAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strUniqueId);
        } else {
            new DownloadCompleteAsyncTask().execute(strUniqueId);
        }

    }

    /**
     * Rereads the hierarchy mode before rebuilding, so switching between list and grid takes
     * effect; then the config refresh flag is cleared.
     */
    private void reloadHeadlinesUI() {
        hierarchyMode = getPreferenceManager().getInt("HIERARCHY_UI_MODE", GlobalConstants.HIERARCHY_DEFAULT);
        try {
            APGLog.d("TUNT", "initializeCovers << 15 >>");
            initializeCovers();
        } catch (Throwable e) {

        }

        getPreferenceManager().saveBoolean("padcloud_config_refresh", false);
    }

    /**
     * Ends the refresh state: clears the recheck flag and panel, restores the buttons, and either
     * asks once to enable location, when issues have territories and no provider is on, or runs
     * the territory check, which rebuilds the covers.
     */
    private void updateRefreshHomeScreen() {
        isRecheckServerIssue = false;
        mLlayoutRefreshIssue.clearAnimation();
        mLlayoutRefreshIssue.setVisibility(View.GONE);

        updateIssueDownloadUI(isRecheckServerIssue);

        TerritoriesSqliteService territoriesSqliteService = new TerritoriesSqliteService(this);
        if (territoriesSqliteService.checkIfHasTerrs() && !GeofenceUtils.isLocationProvidersEnable(this)
                && needsToShowLocationAlert) {
            needsToShowLocationAlert = false;
            askToEnableLocationService();
            return;
        }

        new DeleteIssuesWhenManualCheckLocationTask().execute();
    }


    /**
     * Three results are handled: leaving the PDF viewer rebuilds the covers and checks the running
     * download; a confirmed logout from the info screen asks again; returning from an external
     * viewer or mail app schedules deletion of the temporary PDF.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == GlobalConstants.EXIT_PDF_VIEWER_RESULT) {
            try {
                APGLog.d("TUNT", "initializeCovers << 10 >>");
                initializeCovers();
                initAlarmExpirationIssue();
                // Stays true while an issue downloads that is not found again among the local
                // issues. In that case the download is cancelled and its ID is kept for deletion.
                boolean needCancelDownloadingIssue = currentlyDownloadingIssue != null;
                if (currentlyDownloadingIssue != null) {

                    ArrayList<EnPublicationIssue> deviceIssues = BuPublicationIssue
                            .getPublicationIssuesListFromDatabase(this,
                                    isTablet(), getTargetPublication(), getPreferenceManager()
                                            .getString("KEY_PUBLICATION_FOLDER", ""), appKey,
                                    "0000", "0000", "");

                    for (EnPublicationIssue issue : deviceIssues) {
                        if (issue.getUniqueID().equalsIgnoreCase(
                                currentlyDownloadingIssue.getUniqueID()))
                            needCancelDownloadingIssue = false;
                    }
                }
                // Cancel download if this issue has been deleted
                if (needCancelDownloadingIssue) {
                    cancelIssueDownload(currentlyDownloadingIssue);
                    strIssueIDToDelete = currentlyDownloadingIssue.getUniqueID();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Show download button again
            updateIssueDownloadUI(false);

            getPreferenceManager().saveBoolean("onlineIssueListCheckDone", false);
        }

        if (requestCode == AcInfoScreen.REQUEST_LOGOUT && resultCode == RESULT_OK) {
            showDialogLogout();
        }

        // Schedule deletion of the temporary PDF file
        if (requestCode == GlobalConstants.OPEN_EXTERNALLY_REQUESTCODE || requestCode == GlobalConstants.ISSUE_EMAIL_FORWARDING_REQUESTCODE) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            String filePath = getPreferenceManager().getString("tempPdfFilePath", "");
            if (!filePath.isEmpty()) {
                File file = new File(filePath);
                if (file.exists()) {
                    // The delay assumes 1 MB per 6 seconds with a 30 s minimum; for example a 12
                    // MB file waits 12582912 / 174762.7 = 72 s, and a 3 MB file waits 30 s.
                    float speed = 1024 * 1024 / 6f;
                    long time = (long) (file.length() / speed);
                    if (time < 30)
                        time = 30;
                    long triggerTime = System.currentTimeMillis() + time * 1000;
                    Date dateExpired = new Date(triggerTime);
                    Intent closeReceiverIntent = new Intent(this,
                            AlarmDeletePdfReceiver.class);
                    // One fixed request code with FLAG_UPDATE_CURRENT, so a new alarm replaces any
                    // pending one.
                    PendingIntent pending = PendingIntent.getBroadcast(this, GlobalConstants.ALARM_DELETE_PDF_FILE,
                            closeReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager mgrAlarm = Utils.getInstance(this)
                            .getAlarmManager();
                    mgrAlarm.set(AlarmManager.RTC_WAKEUP, dateExpired.getTime(), pending);
                }
            }
        }
    }

    /**
     * Init Alarm to delete the Expired Issue
     *
     * @throws Throwable
     */
    private void initAlarmExpirationIssue() throws Throwable {
        // Sets one alarm for the earliest expiration among issues that may be force-removed.
        // Expirations are in seconds and become milliseconds; for example 2000 and 1500 give an
        // alarm at 1500000 ms. The fixed request code is also cancelled by
        // RecheckServerIssuesAsyncTask.
        ArrayList<EnPublicationIssue> allIssueList = BuPublicationIssue
                .getPublicationIssuesListFromDatabase(this, isTablet(),
                        getTargetPublication(), getPreferenceManager().getString("KEY_PUBLICATION_FOLDER", ""), appKey, "0000",
                        "0000", "");
        if (allIssueList == null || allIssueList.isEmpty()) {
            return;
        }
        long min = -1;
        for (EnPublicationIssue issue : allIssueList) {
            if (!issue.isCanNotBeDeleted() && issue.isForceRemove()
                    && !issue.isDoNotRemoveClientSideFlag()
                    && (issue.getExpiration() != 0)) {
                long time = issue.getExpiration() * 1000L;
                if (min == -1 || time < min) {
                    min = time;
                }
            }
        }
        if (min != -1) {
            Date dateExpired = new Date(min);
            Intent closeReceiverIntent = new Intent(this,
                    AlarmDeleteIssueReceiver.class);
            PendingIntent pending = PendingIntent.getBroadcast(this, 192837,
                    closeReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager mgrAlarm = Utils.getInstance(this).getAlarmManager();
            mgrAlarm.set(AlarmManager.RTC_WAKEUP, dateExpired.getTime(), pending);
        }
    }

    /**
     * Ask to enable location service
     */
    private void askToEnableLocationService() {
        // Confirming the dialog runs the territory check anyway, which deletes issues with
        // territories while no location is known.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.alert_location_service_disable);
        builder.setNegativeButton(R.string.buttonOK,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DeleteIssuesWhenManualCheckLocationTask().execute();

                    }
                });
        builder.setCancelable(false);
        builder.show();
    }

    /*
     * Delete local issues that lie outside all of their territories
     */
    private boolean removeIssueIfBreachTerritories() {
        // Returns true only when at least one issue was deleted and the DELETE_ISSUES broadcast
        // sent; errors are printed and give false. It runs on a background thread from the
        // territory task and on the main thread from the download task.
        LocationManager locationManager = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        String providerName = locationManager.getBestProvider(criteria, false);
        Location location = locationManager.getLastKnownLocation(providerName);

        try {
            ArrayList<EnPublicationIssue> allLocalIssues = BuPublicationIssue
                    .getPublicationIssuesListFromDatabase(this, isTablet(),
                            getTargetPublication(), getPreferenceManager().getString("KEY_PUBLICATION_FOLDER", ""), appKey,
                            "0000", "0000", null);
            ArrayList<EnPublicationIssue> issuesNeed2Delete = new ArrayList<>();
            ArrayList<String> lstDeletedIssueIds = new ArrayList<>();
            for (EnPublicationIssue issue : allLocalIssues) {
                // Without a last known location every issue with territories is deleted, since its
                // position cannot be confirmed.
                if (location == null) { // Delete issues which has completely
                    // geofence
                    if (!issue.getTerritories().isEmpty()) {
                        issuesNeed2Delete.add(issue);
                        lstDeletedIssueIds.add(issue.getUniqueID());
                    }
                } else {
                    if (!issue.getTerritories().isEmpty()) {
                        if (isLocationOutOfAllTers(location,
                                issue.getTerritories())) {
                            issuesNeed2Delete.add(issue);
                            lstDeletedIssueIds.add(issue.getUniqueID());
                        }
                    }
                }
            }
            for (EnPublicationIssue issue : issuesNeed2Delete) {
                if (currentlyDownloadingIssue != null
                        && issue.getUniqueID().equalsIgnoreCase(
                        currentlyDownloadingIssue.getUniqueID())) {
                    // A deleted issue that is downloading has its download cancelled and its id
                    // kept so the download task deletes it afterwards.
                    cancelIssueDownload(currentlyDownloadingIssue);
                    strIssueIDToDelete = currentlyDownloadingIssue.getUniqueID();
                }
                BuPublicationIssue
                        .deletePublicationIssueByID(this,
                                getTargetPublication(), getPreferenceManager().getString("KEY_PUBLICATION_FOLDER", ""),
                                issue.getUniqueID(), true);
                if (issue.isLogEvents() || getPreferenceManager().getBoolean("logAllIssueEvents", false))
                    try {
                        EventLogger.init(this).logEventOfType(LogEvent.EventType_DocumentGeofenceRemoved, issue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
            if (!lstDeletedIssueIds.isEmpty()) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("DELETED_ISSUE_LIST", lstDeletedIssueIds);
                intent.setAction("com.raltaren.core.DELETE_ISSUES");
                intent.putExtras(bundle);
                sendBroadcast(intent);
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false as soon as one territory contains the location, using the haversine distance
     * against the radius. For example distance 1200 with radius 1000 is outside, but a second
     * territory at 300 with radius 500 makes the result false. An empty list returns true.
     */
    private boolean isLocationOutOfAllTers(Location loc,
                                           ArrayList<EnTerritory> territories) {
        boolean isOutOfAll = true;
        for (EnTerritory ter : territories) {
            double distance = GeofenceUtils.computeDistanceUseHaversine(
                    loc.getLatitude(), loc.getLongitude(), ter.getLatitude(),
                    ter.getLongitude());
            if (distance < ter.getRadius()) {
                isOutOfAll = false;
                break;
            }
        }
        return isOutOfAll;
    }

    /**
     * Registers one never-expiring enter/exit geofence per territory of every local issue, with
     * the territory id as request id. Nothing is sent when Play services are not connected or
     * there are no territories, and an unsupported-operation error is ignored.
     */
    private void requestGeofences() throws Throwable {
        ArrayList<Geofence> geofences = new ArrayList<>();
        ArrayList<EnPublicationIssue> allLocalIssuesList = BuPublicationIssue
                .getPublicationIssuesListFromDatabase(this, isTablet(),
                        getTargetPublication(), getPreferenceManager().getString("KEY_PUBLICATION_FOLDER", ""), appKey, "0000",
                        "0000", null);
        if (allLocalIssuesList != null)
            for (EnPublicationIssue issue : allLocalIssuesList) {
                if (issue.getTerritories() != null) {
                    for (EnTerritory ter : issue.getTerritories()) {
                        SimpleGeofence geofence = new SimpleGeofence(String.valueOf(ter.getId()),
                                ter.getLatitude(), ter.getLongitude(),
                                (float) ter.getRadius(), Geofence.NEVER_EXPIRE,
                                Geofence.GEOFENCE_TRANSITION_ENTER
                                        | Geofence.GEOFENCE_TRANSITION_EXIT);
                        geofences.add(geofence.toGeofence());
                    }

                }
            }
        if (GeofenceUtils.isGooglePlayServicesConnected(AcTitleCoversView.this)
                && geofenceRequester != null && !geofences.isEmpty()) {
            try {
                geofenceRequester.addGeofences(geofences);
            } catch (UnsupportedOperationException e) {
                // Ignored
            }
        }
    }

    /**
     * Removes the fences registered with the requester's pending intent, only when Play services
     * are connected.
     */
    private void removeGeofencesByIntent() {
        if (GeofenceUtils.isGooglePlayServicesConnected(AcTitleCoversView.this)
                && geofenceRequester != null && geofenceRemover != null) {
            geofenceRemover.removeGeofencesByIntent(geofenceRequester
                    .getRequestPendingIntent());
        }
    }

    /**
     * Delete issues breach geofences when entering broadcast
     *
     * @param listGeofencesEnterId
     * @throws Throwable
     */
    private void deleteIssuesBreachGeofencesEnter(
            int[] listGeofencesEnterId) throws Throwable {
        // Delete issues that have territories, none of which is among the
        // entered geofences
        ArrayList<EnPublicationIssue> allLocalIssueList = BuPublicationIssue
                .getPublicationIssuesListFromDatabase(AcTitleCoversView.this,
                        isTablet(), getTargetPublication(), getPreferenceManager().getString("KEY_PUBLICATION_FOLDER", ""), appKey,
                        "0000", "0000", "");
        // An issue without territories counts as inside; an issue with territories survives only
        // when one of them is among the entered ids. Deletion runs in
        // DeleteIssuseBreachGeofenceTask.
        if (allLocalIssueList != null) {
            ArrayList<EnPublicationIssue> issuesNeed2Del = new ArrayList<>();
            for (EnPublicationIssue issue : allLocalIssueList) {
                boolean isInGeofence = false;
                if (issue.getTerritories() != null
                        && !issue.getTerritories().isEmpty()) {
                    ter:
                    for (EnTerritory terr : issue.getTerritories()) {
                        for (int ind = 0; ind < listGeofencesEnterId.length; ind++) {
                            if (terr.getId() == listGeofencesEnterId[ind]) {
                                isInGeofence = true;
                                break ter;
                            }
                        }
                    }

                } else {
                    isInGeofence = true;
                }
                if (!isInGeofence)
                    issuesNeed2Del.add(issue);
            }
            if (!issuesNeed2Del.isEmpty())
                new DeleteIssuseBreachGeofenceTask(issuesNeed2Del)
                        .execute();
        }
    }

    /**
     * Delete issue breach geofence when exit geofence
     *
     * @param listGeofencesExitId
     * @throws Throwable
     */
    private void deleteIssuesBreachGeofencesExit(
            int[] listGeofencesExitId) throws Throwable {
        ArrayList<EnPublicationIssue> issuesNeed2Delete = new ArrayList<>();
        // Get current location
        LocationManager locationManager = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        String providerName = locationManager.getBestProvider(criteria, false);
        Location location = locationManager.getLastKnownLocation(providerName);
        APGLog.d("Geofence Detection", "Transition exit check: location is null --- "
                + (location == null));
        ArrayList<EnPublicationIssue> allLocalIssuesList = BuPublicationIssue
                .getPublicationIssuesListFromDatabase(this, isTablet(),
                        getTargetPublication(), getPreferenceManager().getString("KEY_PUBLICATION_FOLDER", ""),
                        appKey, "0000", "0000", null);
        // An issue is affected only when one of its territories was exited. It is then deleted
        // when the location is unknown or lies outside all of its other territories; for example
        // with territories 3 and 8, exiting 3 while inside 8 keeps it.
        for (EnPublicationIssue issue : allLocalIssuesList) {
            boolean isTerri = false;
            if (issue.getTerritories() != null
                    && !issue.getTerritories().isEmpty()) {
                ArrayList<EnTerritory> remainingTerritories = new ArrayList<>();
                for (EnTerritory terr : issue.getTerritories()) {
                    boolean isGeofenceId = false;
                    for (int ind = 0; ind < listGeofencesExitId.length; ind++) {
                        if (terr.getId() == listGeofencesExitId[ind]) {
                            isTerri = true;
                            isGeofenceId = true;
                        }
                    }

                    if (!isGeofenceId)
                        remainingTerritories.add(terr);
                }
                APGLog.d("Geofence Detection", issue.getTitle() + " " + isTerri
                        + " remain " + remainingTerritories.size());
                if (isTerri) {
                    if (location == null) {
                        issuesNeed2Delete.add(issue);
                        APGLog.d("Geofence Detection",
                                "GeofenceReceiver --- ACTION_GEOFENCE_TRANSITION_EXIT: delete "
                                        + issue.getTitle());
                    } else {
                        if (isLocationOutOfAllTers(location,
                                remainingTerritories)) {
                            issuesNeed2Delete.add(issue);
                            APGLog.d("Geofence Detection",
                                    "GeofenceReceiver --- ACTION_GEOFENCE_TRANSITION_EXIT: delete "
                                            + issue.getTitle());
                        }
                    }
                }
            }
        }
        if (!issuesNeed2Delete.isEmpty())
            new DeleteIssuseBreachGeofenceTask(issuesNeed2Delete)
                    .execute();
    }


    /**
     * Show dialog alert explaining that issues have been deleted because of
     * breaching geofence
     *
     * @param issues
     */
    private void showAlertDeleteIssuesBreachGeofences(int issues) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.msg_delete_issues_breach_geo, issues));
        builder.setPositiveButton(R.string.buttonOK,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(false);
        builder.show();
    }


    /**
     * Asks to confirm logout. Confirming needs network, shows a wait dialog and runs the
     * deregistration task on the serial executor.
     */
    public void showDialogLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(R.string.msgConfirmLogout)
                .setNegativeButton(R.string.buttonCancelLogout,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(R.string.buttonConfirmLogout,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Don't allow to logout if there is no network connection available
                                if (!NetworkUtils.isNetworkSettingEnable(AcTitleCoversView.this)) {
                                    showAlert(R.string.subscriptionLoginNoInternet);
                                    return;
                                }

                                if (mProgressDialog != null) {
                                    mProgressDialog.dismiss();
                                }
                                mProgressDialog = new ProgressDialog(
                                        AcTitleCoversView.this);
                                mProgressDialog
                                        .setMessage(getString(R.string.msgPleaseWait));
                                mProgressDialog.setCancelable(false);
                                mProgressDialog.show();

                                deregistrationAsyncTask = new DeregistrationAsyncTask();
                                if (Build.VERSION.SDK_INT >= 11) {
                                    deregistrationAsyncTask.executeOnExecutor(
                                            AsyncTask.SERIAL_EXECUTOR,
                                            0);
                                } else {
                                    deregistrationAsyncTask.execute();
                                }
                                dialog.dismiss();
                            }
                        });
        builder.create().show();
    }

    /**
     * Redoes the start-up work: layout, button images, a fresh issue list, the view and a server
     * check, which is allowed again by clearing onlineIssueListCheckDone; the empty-state texts
     * are reset last.
     */
    private void reloadData() {
        refreshInterfaceForOrientation();
        setupBackGroundForButtonContent();
        setupBackGroundForButtonRead();
        getPreferenceManager().saveBoolean("onlineIssueListCheckDone", false);
        visibleIssuesList = new ArrayList<>();
        loadView();
        recheckServerIssues();
        if (getPreferenceManager()
                .getBoolean("PADCLOUD_ONLY_CLIENT", false)) {
            mTxvNoIssue.setText(R.string.str_no_issues_available_padcloud_version);
            mTxvIssueRefresh.setText(R.string.str_refresh_issue_padcloud_version);
        } else {
            mTxvNoIssue.setText(R.string.noIssuesAvailable);
            mTxvIssueRefresh.setText(R.string.str_refresh_issue);
        }
    }

    /**
     * Spins the view from its current rotation to 360 degrees every 2 s, restarting forever, with
     * linear timing so the speed is even.
     */
    public void refresh(View v) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(v, "rotation",
                new float[]{360}).setDuration(2000);
        anim.setRepeatMode(ObjectAnimator.RESTART);
        anim.setRepeatCount(ObjectAnimator.INFINITE);
        anim.setInterpolator(new LinearInterpolator()); // Linear interpolation for smooth rotation
        anim.start();
    }

    /**
     * Created on each confirmed logout and run on the serial executor.
     */
    private DeregistrationAsyncTask deregistrationAsyncTask;

    /**
     * A failed migration starts the migration again.
     */
    @Override
    public void onMigrateError() {
        APGLog.d("TamNV", "migrate error");
        migrateDataFromExternalToInternal();
    }

    /**
     * Runs the copy from external to internal storage on the thread pool, with this activity as
     * the listener for errors.
     */
    private void migrateDataFromExternalToInternal() {
        APGLog.d("TamNV", "Migration completed --- "
                + getPreferenceManager().getBoolean("MIGRATION_COMPLETED",
                false));
        MigrationDataFromExternalToInternal migration = new MigrationDataFromExternalToInternal();
        migration.setMigrationDataListener(this);
        if (Build.VERSION.SDK_INT >= 11) {
            migration.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            migration.execute();
        }
    }

	/**
	 * Applies the same button and label styling as createSubView while migrating, but without the
	 * phone layout adjustment or building the covers; loadView does that once migration ends.
	 */
	private void createSubViewForMigrateData() {
		mBtnRead.setTextSize(15);
		mBtnContent.setTextSize(15);
		mBtnInfo.setTextSize(15);
		mBtnRefresh.setTextSize(15);

		String labelTextColor = getPreferenceManager().getString("CUSTOM_LABEL_TEXTCOLOR", "");
		int labelTextColorCode = Utils.getColorHexaCode(labelTextColor);
		if (StringUtils.isNotBlank(labelTextColor)) {
			if ("blackColor".equalsIgnoreCase(labelTextColor)) {
				mTxvIssueName.setTextColor(getResources().getColor(R.color.black));
			} else if ("whiteColor".equalsIgnoreCase(labelTextColor)) {
				mTxvIssueName.setTextColor(getResources().getColor(R.color.white));
			} else if (labelTextColorCode != 0) {
				mTxvIssueName.setTextColor(labelTextColorCode);
			}
		} else {
			if (getPreferenceManager().getBoolean("CUSTOM_BUTTONS", false)) {
				String buttonTextColor = getPreferenceManager().getString("CUSTOM_BUTTON_TEXTCOLOR", "");
				int buttonTextColorCode = Utils.getColorHexaCode(buttonTextColor);
				if (StringUtils.isNotBlank(buttonTextColor)) {
					if ("blackColor".equalsIgnoreCase(buttonTextColor)) {
						mTxvIssueName.setTextColor(getResources().getColor(R.color.black));
					} else if ("whiteColor".equalsIgnoreCase(buttonTextColor)) {
						mTxvIssueName.setTextColor(getResources().getColor(R.color.white));
					} else if (buttonTextColorCode != 0) {
						mTxvIssueName.setTextColor(buttonTextColorCode);
					}
				}
			} else if ("ccircle".equalsIgnoreCase(getApplicationContext().getPackageName())
					|| "muc2018".equalsIgnoreCase(getApplicationContext().getPackageName())
					|| "muc2018".equalsIgnoreCase(getApplicationContext().getPackageName())
					|| "porscheclub".equalsIgnoreCase(getApplicationContext().getPackageName())
					|| "maxguard".equalsIgnoreCase(getApplicationContext().getPackageName())
					|| "extramagazin".equalsIgnoreCase(getApplicationContext().getPackageName())) {
				mTxvIssueName.setTextColor(getResources().getColor(R.color.white));
			} else {
				/* Default text color of textview mTxvIssueName is black */
				mTxvIssueName.setTextColor(getResources().getColor(R.color.black));
			}
		}
				
		mBtnContent.setText("");
		mBtnRead.setText("");

		Utils.setBackgroundDrawable(mBtnContent, imageContent);
		Utils.setBackgroundDrawable(mBtnRead, imageRead);
		
		if("muc2018".equalsIgnoreCase(getApplicationContext().getPackageName())
			|| "muc2018".equalsIgnoreCase(getApplicationContext().getPackageName())) {
			textColorButtonContentInt = getResources().getColor(R.color.blue);
			textColorButtonReadInt = getResources().getColor(R.color.blue);
			mBtnContent.setTextColor(textColorButtonContentInt);
			mBtnRead.setTextColor(textColorButtonReadInt);
		} else if("porscheclub".equalsIgnoreCase(getApplicationContext().getPackageName())
				|| "maxguard".equalsIgnoreCase(getApplicationContext().getPackageName())) {
			textColorButtonContentInt = getResources().getColor(R.color.black);
			textColorButtonReadInt = getResources().getColor(R.color.black);
			mBtnContent.setTextColor(textColorButtonContentInt);
			mBtnRead.setTextColor(textColorButtonReadInt);
		}

		String buttonTextColor = getPreferenceManager().getString("CUSTOM_BUTTON_TEXTCOLOR", "");
		int buttonTextColorCode  = Utils.getColorHexaCode(buttonTextColor);
		if (StringUtils.isNotBlank(buttonTextColor)) {
			if ("blackColor".equalsIgnoreCase(buttonTextColor)) {
				textColorButtonContentInt = getResources().getColor(R.color.black);
				textColorButtonReadInt = getResources().getColor(R.color.black);
				mBtnContent.setTextColor(textColorButtonContentInt);
				mBtnRead.setTextColor(textColorButtonReadInt);
			} else if ("whiteColor".equalsIgnoreCase(buttonTextColor)) {
				textColorButtonContentInt = getResources().getColor(R.color.white);
				textColorButtonReadInt = getResources().getColor(R.color.white);
				mBtnContent.setTextColor(textColorButtonContentInt);
				mBtnRead.setTextColor(textColorButtonReadInt);
			} else if (buttonTextColorCode != 0) {
				mBtnContent.setTextColor(buttonTextColorCode);
				mBtnRead.setTextColor(buttonTextColorCode);
			}
		}
				
		if("maxguard".equalsIgnoreCase(getApplicationContext().getPackageName())
				|| "extramagazin".equalsIgnoreCase(getApplicationContext().getPackageName())
				|| getPreferenceManager().getBoolean("HIDE_LEFT_BUTTON", false)
				|| getPreferenceManager().getBoolean("HIDE_LEFT_BUTTON_IPHONE", false)) {
			mLLayoutContent3.setVisibility(View.GONE);
			mLLayoutRead3.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		
		
		if(getPreferenceManager().getBoolean("HIDE_RIGHT_BUTTON", false)
				|| getPreferenceManager().getBoolean("HIDE_RIGHT_BUTTON_IPHONE", false)) {
			
			mLLayoutRead3.setVisibility(View.GONE);
			mLLayoutContent3.setGravity(Gravity.CENTER_HORIZONTAL);
		}

		if ("apg".equalsIgnoreCase(getApplicationContext().getPackageName())
				|| getPreferenceManager().getBoolean("CUSTOM_REFRESH_INFO_BUTTONS", false)) {
			if(isTablet()) {
				backgroundButtonInfo = Utils.getDrawableFromAsset(this, "android_assets/images/button_info.png");
			} else  {
				backgroundButtonInfo = Utils.getDrawableFromAsset(this, "android_assets/images/button_info~iphone.png");
			}
			
			APGLog.d("Utils.setBackgroundDrawable(mBtnInfo, backgroundButtonInfo); " + Utils.setBackgroundDrawable(mBtnInfo, backgroundButtonInfo));
			Utils.setBackgroundDrawable(mBtnInfo, backgroundButtonInfo);
			
		} else {
			backgroundButtonInfo = getResources().getDrawable(R.drawable.info);
			Utils.setBackgroundDrawable(mBtnInfo, backgroundButtonInfo);
		}
		
		if (!getPreferenceManager().getBoolean("CUSTOM_REFRESH_INFO_BUTTONS_HIDE_TEXT", false)) {
			if(isTablet()) {
				mBtnInfo.setText(getString(R.string.button_titleTestNow));
			} else {
				mBtnInfo.setText("");
			}
		} else {
			mBtnInfo.setText("");
		}
		
		if ("apg".equalsIgnoreCase(getApplicationContext().getPackageName())
				|| getPreferenceManager().getBoolean("CUSTOM_REFRESH_INFO_BUTTONS", false)) {
			if(isTablet()) {
				backgroundButtonRefresh = Utils.getDrawableFromAsset(this, "android_assets/images/button_refresh.png");
			} else {
				backgroundButtonRefresh = Utils.getDrawableFromAsset(this, "android_assets/images/button_refresh~iphone.png");
				
				if (backgroundButtonRefresh == null) {
					backgroundButtonRefresh = getResources().getDrawable(R.drawable.refresh);
				}
			}
			
			Utils.setBackgroundDrawable(mBtnRefresh, backgroundButtonRefresh);

			if (!getPreferenceManager().getBoolean("CUSTOM_REFRESH_INFO_BUTTONS_HIDE_TEXT", false)) {
				if(isTablet()) {
					mBtnRefresh.setText(getString(R.string.button_titleRefresh));
				} else {
					mBtnRefresh.setText("");
				}
			} else {
				mBtnRefresh.setText("");
			}

		} else {
			backgroundButtonRefresh = getResources().getDrawable(R.drawable.refresh);
			
			Utils.setBackgroundDrawable(mBtnRefresh, backgroundButtonRefresh);
		}

		if(isTablet()) {
			backgroundButtonBack = Utils.getDrawableFromAsset(this, "android_assets/images/button_back.png");
		} else {
			backgroundButtonBack = Utils.getDrawableFromAsset(this, "android_assets/images/button_back~iphone.png");
			
			if (backgroundButtonBack == null) {
				backgroundButtonBack = getResources().getDrawable(R.drawable.back);
			}
		}
		
		Utils.setBackgroundDrawable(mBtnBack, backgroundButtonBack);
		
		
		if(getPreferenceManager().getBoolean("NO_ONLINE", false)){
			mRlaLayer1.removeView(pgrsIssueListDownload); // This is the spinner wheel
		}
		
		if (getPreferenceManager().getBoolean("CUSTOM_REFRESH_INFO_BUTTONS", false)) {
		}
		
		/* Updating color Button info and refresh */
		if (getPreferenceManager().getBoolean("CUSTOM_REFRESH_INFO_BUTTONS", false)) {
			String buttonInfoRefreshTextColor = getPreferenceManager().getString("CUSTOM_BUTTON_TEXTCOLOR", "");
			if (StringUtils.isNotBlank(buttonInfoRefreshTextColor)) {
				if ("blackColor".equalsIgnoreCase(buttonTextColor)) {
					mBtnInfo.setTextColor(getResources().getColor(R.color.black));
					mBtnRefresh.setTextColor(getResources().getColor(R.color.black));
				} else if ("whiteColor".equalsIgnoreCase(buttonInfoRefreshTextColor)) {
					mBtnInfo.setTextColor(getResources().getColor(R.color.white));
					mBtnRefresh.setTextColor(getResources().getColor(R.color.white));
				} else if ("rgb_71_11_11".equalsIgnoreCase(buttonInfoRefreshTextColor)) {
					mBtnInfo.setTextColor(getResources().getColor(R.color.rgb_247_52_41));
					mBtnRefresh.setTextColor(getResources().getColor(R.color.rgb_247_52_41));
				}
			}
		}

		noIssuesViewVisible = false;

		if(getPreferenceManager().getBoolean("HIDE_REFRESH_INFO_BUTTONS", false)) {
			mBtnInfo.setVisibility(View.GONE);
			mBtnRefresh.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Without enough internal space the app cannot continue, so OK closes it.
	 */
	private void showAlertConfirmFreeInternalStorage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.msg_not_enough_storage_for_migration);
		builder.setNegativeButton(R.string.buttonOK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				closeApplication();
			}
		});
		builder.setCancelable(false);
		builder.show();
	}
	
	/**
	 * On phones in landscape with both buttons shown, read goes left and content right, each inset
	 * by a tenth of the phone button width, for example 20 px for 200 px; otherwise the read
	 * margin is 0.
	 */
	private void adjustPhoneLayoutLandscape() {
		if(!isTablet()) {
			boolean shouldLeftButtonShown = true;
			boolean shouldRightButtonShown = true;
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mLLayoutRead3.getLayoutParams(); 
			
			if ("maxguard".equalsIgnoreCase(getApplicationContext().getPackageName())
					|| "extramagazin".equalsIgnoreCase(getApplicationContext().getPackageName())
					|| getPreferenceManager().getBoolean("HIDE_LEFT_BUTTON", false)
					|| getPreferenceManager().getBoolean("HIDE_LEFT_BUTTON_IPHONE", false)) {
				shouldLeftButtonShown = false;
			}
			
			if (getPreferenceManager().getBoolean("HIDE_RIGHT_BUTTON", false)
				|| getPreferenceManager().getBoolean("HIDE_RIGHT_BUTTON_IPHONE", false)) {
				shouldRightButtonShown = false;
			}
			

			if (Utils.checkOrientationIsPortrait(this) || !shouldLeftButtonShown || !shouldRightButtonShown) {
				params.leftMargin = 0;
			} else {
				mLLayoutRead3.setGravity(Gravity.LEFT);
				mLLayoutContent3.setGravity(Gravity.RIGHT);
				params.leftMargin = (int) getResources()
									.getDimension(R.dimen.home_phone_button_width) / 10;
				
				ViewGroup.MarginLayoutParams paramsContent3 = (ViewGroup.MarginLayoutParams) mLLayoutContent3.getLayoutParams();
				paramsContent3.rightMargin = (int) getResources()
				.getDimension(R.dimen.home_phone_button_width) / 10;
			}
		}
	}

	/**
	 * Builds the long-press menu for longSelectedIssue. Nothing is offered during a recheck, for
	 * the downloading issue, for issues that cannot be deleted or for issues not yet downloaded.
	 * Delete is always added otherwise, while open-externally and forwarding are added only when
	 * no update is pending and the issue allows them.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		if(longSelectedIssue == null) return;

		if(isRecheckServerIssue) {
			return;
		}

		if(currentlyDownloadingIssue != null
				&& currentlyDownloadingIssue.getUniqueID().equals(longSelectedIssue.getUniqueID())){
			return;
		}
		
		if(longSelectedIssue.isCanNotBeDeleted()){
			return;
		}
		
		if(!longSelectedIssue.isDownloadedAndReady()) return;

		menu.add(Menu.NONE, R.id.issue_menu_delete, Menu.NONE, getResources().getString(R.string.buttonDeleteIssue));

		if(longSelectedIssue.isDocumentNeedUpdate()
				||longSelectedIssue.isContentNeedUpdate()
		        ||longSelectedIssue.isTapareaNeedUpdate()
		        ||longSelectedIssue.isAudioNeedUpdate()
		        ||longSelectedIssue.isVideoNeedUpdate()
		        ||longSelectedIssue.isGalleryImageNeedUpdate()
			) return;

		if(longSelectedIssue.isOpenExternally()) {
			menu.add(Menu.NONE, R.id.issue_menu_open_externally, 1, getResources().getString(R.string.buttonOpenExternally));
		}
		if(longSelectedIssue.isIssueEmailForwarding()){
			menu.add(Menu.NONE, R.id.issue_menu_isse_email_forwarding, 2, getResources().getString(R.string.buttonForward));
		}
	}

	/**
	 * Runs the chosen action for longSelectedIssue. If the issue was removed meanwhile,
	 * IssuesReceiver has cleared it and an alert says so.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		if(longSelectedIssue != null) {
			int itemId = item.getItemId();
			if (itemId == R.id.issue_menu_delete) {

				showDeleteConfirmationDialog();
				
			} else if (itemId == R.id.issue_menu_open_externally) {

				showOpenExternallyConfirmationDialog();
				
			} else if (itemId == R.id.issue_menu_isse_email_forwarding) {
				
				/* 1 = issue e-mail forwarding */
				openExternallyORIssueEmailForwardingAsyncTask(OpenExternallyORIssueEmailForwardingAsyncTask.ISSUE_EMAIL_FORWARDING);

			}
		} else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setMessage(getString(R.string.document_was_removed)).setCancelable(false).setPositiveButton(getString(R.string.buttonOK),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			AlertDialog alertDialog = alertDialogBuilder.create();
			if (!isFinishing()) {
				alertDialog.show();
			}
		}

		return super.onContextItemSelected(item);
	}
    
    /**
     * In list mode the tapped row's headline comes from the list's adapter, which includes the
     * spacer header; that header has no data, so a tap on it passes null and showHeadline does
     * nothing.
     */
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {

		EnHeadline headline = null;

		/* 3 = publication with headlines */
		if(hierarchyMode == GlobalConstants.HIERARCHY_LIST){

			if(mHeadlineListView.getAdapter() == null) {
				return;
			}

			headline = (EnHeadline) mHeadlineListView.getAdapter().getItem(position);
		}

		showHeadline(headline);
	}
    
    private void showWebPage(String headlineUrl) {
    	if(headlineUrl == null || headlineUrl.isEmpty()) return;
    	
    	if(NetworkUtils.hasInternetConnection(this)) {
	    	StringBuilder url = new StringBuilder();
	    	if(!headlineUrl.startsWith("http://") && !headlineUrl.startsWith("https://")){
	    		url.append("http://");
        	}
    		url.append(headlineUrl);
    		
    		Bundle extras = new Bundle();
            extras.putString("pageURL", url.toString());
            IntentManager.startActivityForResult(this, AcWebViewPageURL.class, extras, 0);
    	} else {
    		showAlert(R.string.websiteNoInternet);
    	}
    }
    
    /**
     * Enters a headline's level. A headline without password is appended to the flow, for example
     * "a" becomes "a;b" and an empty flow becomes "b", and the covers are rebuilt with animation;
     * a protected headline asks for its password first.
     */
    private void showHeadline(EnHeadline headline) {
    	
    	if( headline != null ) {

			/* if the headline is not protected by password, view headline content*/
			if(StringUtils.isBlank(headline.getPassword())) {

				currentHeadlineId = headline.getId();

		    	StringBuilder headlineFlowBuilder = new StringBuilder(getPreferenceManager().getString("headline_flow", ""));
		    	if(headlineFlowBuilder.length() > 0 && !(headlineFlowBuilder.toString().endsWith(";"))) {
		    		headlineFlowBuilder.append(";");
		    	}
		    	headlineFlowBuilder.append(headline.getId());
		    	getPreferenceManager().saveString("headline_flow", headlineFlowBuilder.toString());
		    	
		    	try {
					isShowHeadLineStripesModeAnimation = true;
					// The current content is hidden before the rebuild so the old level does not
					// show while the new one is drawn.
					displayStatusNoIssuesAvailable(true);
					APGLog.e("TRACE", "initializeCovers << 16 >>");
					initializeCovers();
				} catch (Throwable e) {
					e.printStackTrace();
				}

			}else{

				/* else show password dialog then view headline content */
				showHeadlinePasswordDialog(headline);
			}
    	}
    }


	/**
	 * Asks for a headline's password, compared after trimming. The right password enters the level
	 * like showHeadline but without animation; a blank or wrong one shows a message whose OK opens
	 * this dialog again.
	 */
	private void showHeadlinePasswordDialog(final EnHeadline headline) {
		if (headline == null)
			return;

		if (StringUtils.isBlank(headline.getPassword())) {
			return;
		}

		// Validate password
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		View headlinePasswordDialog = layoutInflater.inflate(
				R.layout.alert_dialog_headline_password, null);
		final EditText edtPassword = (EditText) headlinePasswordDialog
				.findViewById(R.id.edt_password);

		AlertDialog dialog = new AlertDialog.Builder(this,
				android.app.AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(R.string.title_Headline_password)
				.setView(headlinePasswordDialog)
				.setPositiveButton(R.string.buttonOK,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String password = StringUtils
										.trim(edtPassword.getEditableText()
												.toString());

								/** Check password correct or not. */
								if (headline.getPassword().equals(password)) {
									currentHeadlineId = headline.getId();

									// Store current headline flow string to preference
									StringBuilder headlineFlowBuilder = new StringBuilder(
											getPreferenceManager()
											.getString("headline_flow", ""));
									if (headlineFlowBuilder.length() > 0
											&& !headlineFlowBuilder.toString().endsWith(";")) {
										headlineFlowBuilder.append(";");
									}
									headlineFlowBuilder
									.append(headline.getId());
									getPreferenceManager()
									.saveString(
											"headline_flow",
											headlineFlowBuilder
											.toString());
									try {

										isShowHeadLineStripesModeAnimation = false;
										APGLog.e("COVERS",
												"initializeCovers << 17 >>");
										initializeCovers();
									} catch (Throwable e) {
										e.printStackTrace();
									}
								} else if (StringUtils
										.isBlank(password)) {
									Dialog dialogTemp = new AlertDialog.Builder(
											AcTitleCoversView.this,
											android.app.AlertDialog.THEME_HOLO_LIGHT)
											.setMessage(
													R.string.msg_headline_password_empty)
													.setPositiveButton(
															R.string.buttonOK,
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	showHeadlinePasswordDialog(headline);
																}
															}).create();

									dialogTemp.show();
								} else {
									Dialog dialogTemp = new AlertDialog.Builder(
											AcTitleCoversView.this,
											android.app.AlertDialog.THEME_HOLO_LIGHT)
											.setMessage(
													R.string.msg_headline_password_wrong)
													.setPositiveButton(
															R.string.buttonOK,
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	showHeadlinePasswordDialog(headline);
																}
															}).create();
									dialogTemp.show();
								}
							}
						})
						.setNegativeButton(R.string.str_cancel,
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Hide soft key board
				LayoutUtils.hideSoftKeyBoard(
						edtPassword.getWindowToken(), AcTitleCoversView.this);
			}
		});

		// The keyboard is forced visible for the password field; the dismiss listener hides it
		// again.
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		// Show dialog after all things are done
		dialog.show();
	}

	/**
	 * True when the grid content is taller than its scroll view, meaning the grid itself scrolls.
	 */
	private boolean isScrollViewHaveScroll(){
		return (mScrHeadlineGrid != null && mLinHeadlineGrid != null && mLinHeadlineGrid.getHeight() > mScrHeadlineGrid
				.getHeight());
	}

	//get height of GridView
	private int getItemHeightofGridView(GridView gridView, int items) {
		// Estimates the grid height from the first item: rows are items divided by columns rounded
		// up, plus spacing between rows; for example 7 items in 2 columns give 4 rows and 3
		// spacings.
		ListAdapter mAdapter = gridView.getAdapter();
		int rowCount = (int) Math.ceil((double)items/gridView.getNumColumns());
		int verticalSpacing = gridView.getVerticalSpacing() * (rowCount - 1);

		int listviewElementsHeight = verticalSpacing;
		View listItem = mAdapter.getView(0, null, gridView);
		listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		listviewElementsHeight += (listItem.getMeasuredHeight() * rowCount);

		return listviewElementsHeight;
	}

	/**
	 * True unless the first and last items are both visible, so a grid that shows all items does
	 * not scroll.
	 */
	private boolean isGridViewHaveScroll(GridView gridview){
		return (gridview != null && (gridview.getFirstVisiblePosition() != 0 ||
				gridview.getLastVisiblePosition() + 1 != gridview.getCount()));
	}

	/**
	 * Centres the columns by splitting the leftover width into equal side padding; for example a
	 * 1080 px screen with three 300 px columns, 20 px spacing and no margins leaves 140 px, so 70
	 * px on each side.
	 */
	private void initGrid(GridView grid,
			int screenWidth,
			int numbOfCol,
			int columnWidth,
			int horizontalSpacing){

		ViewGroup.MarginLayoutParams gridsHeadline = (ViewGroup.MarginLayoutParams) grid.getLayoutParams();
		int numbOfHorizSpace = numbOfCol - 1;
		int widthOfCols = columnWidth * numbOfCol;
		int widthOfHorizSpaces = numbOfHorizSpace * horizontalSpacing;
		int padding =  screenWidth-(widthOfCols + widthOfHorizSpaces) - ( gridsHeadline.leftMargin + gridsHeadline.rightMargin);
		grid.setPadding(padding / 2, 0, padding / 2, 0);
	}
	/**
	 * Hides the headline bar when the user scrolls or flings toward later items and shows it when
	 * going back, in list mode and in a scrollable grid.
	 */
	class HeadlineGestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * Distances in pixels and velocity in pixels per second, as MotionEvent and
		 * GestureDetector report them.
		 */
		private static final int SWIPE_MIN_DISTANCE = 20;
		private static final int SWIPE_THRESHOLD_VELOCITY = 20;
		int mLastFirstVisibleItem;
		float lastY;

		@Override
		public boolean onFling(final MotionEvent e1,final MotionEvent e2,final float velocityX,final  float velocityY) {
			// Flings only matter when the whole list is visible at once and its estimated height
			// still reaches below the bar; scrolling covers the other case.
			if(hierarchyMode == GlobalConstants.HIERARCHY_LIST){
				if (mHeadlineListView != null && (mHeadlineListView.getFirstVisiblePosition() == 0 &&
						mHeadlineListView.getLastVisiblePosition() + 1 == mHeadlineListView.getCount()) && localHeadlineList != null) {
					DisplayMetrics metrics = Utils.getDisplayMetrics(getApplicationContext());
					ViewGroup.MarginLayoutParams stripesHeadline = (ViewGroup.MarginLayoutParams) mHeadlineListView.getLayoutParams();
					int topMargin = stripesHeadline.topMargin;
					// Height of the visible children plus one divider per headline, as an estimate
					// of the full list height.
					int listHeight = getItemHeightofListView(mHeadlineListView, mHeadlineListView.getChildCount())
							+ (mHeadlineListView.getDividerHeight() * localHeadlineList.size());
					int bottomBarHeight = getResources().getDimensionPixelSize(R.dimen.headline_bottom_bar_height);
					int screenHeight = metrics.heightPixels;
					if ((topMargin + listHeight) > ( screenHeight -
							bottomBarHeight)) {
						if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
								&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY &&
								mRlaHeadlineLayer.isShown()) {
							// hide bottom layer
							Animation myFadeOutAnimation = AnimationUtils
									.loadAnimation(getApplicationContext(),
											R.anim.headline_fade_out);
							mRlaHeadlineLayer.startAnimation(myFadeOutAnimation);
							mRlaHeadlineLayer.setVisibility(View.GONE);

						} else if (e2.getY() - e1.getY() > SWIPE_MIN_DISTANCE
								&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY && !mRlaHeadlineLayer.isShown()) {
							// show bottom layer
							Animation myFadeInAnimation = AnimationUtils
									.loadAnimation(getApplicationContext(),
											R.anim.headline_fade_in);
							mRlaHeadlineLayer.startAnimation(myFadeInAnimation);
							mRlaHeadlineLayer.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			return false;

		}

		@Override
		public boolean onDown(MotionEvent e) {
			// Starting y of each gesture; onScroll compares the current y with it in tile mode.
			lastY = e.getY();
			return super.onDown(e);
		}

		@Override
		public boolean onScroll(final MotionEvent e1,final  MotionEvent e2,final float distanceX,final float distanceY) {
			// In list mode a larger first visible index means the list moved forward, which hides
			// the bar; a smaller one shows it.
			if (hierarchyMode == GlobalConstants.HIERARCHY_LIST) {
				final int currentFirstVisibleItem = mHeadlineListView.getFirstVisiblePosition();
				if (currentFirstVisibleItem > mLastFirstVisibleItem
						&& mRlaHeadlineLayer.isShown()) {
					Animation myFadeOutAnimation = AnimationUtils
							.loadAnimation(getApplicationContext(),
									R.anim.headline_fade_out);
					mRlaHeadlineLayer.startAnimation(myFadeOutAnimation);
					mRlaHeadlineLayer.setVisibility(View.GONE);

				} else if (currentFirstVisibleItem < mLastFirstVisibleItem
						&& !mRlaHeadlineLayer.isShown()) {
					Animation myFadeInAnimation = AnimationUtils
							.loadAnimation(getApplicationContext(),
									R.anim.headline_fade_in);
					mRlaHeadlineLayer.startAnimation(myFadeInAnimation);
					mRlaHeadlineLayer.setVisibility(View.VISIBLE);
				}
				mLastFirstVisibleItem = currentFirstVisibleItem;

			} else if (hierarchyMode == GlobalConstants.HIERARCHY_TILES) {
				// In tile mode the direction comes from y: moving up hides the bar, moving down
				// shows it, and lastY follows the finger either way.
				if (isScrollViewHaveScroll()) {
					float currentY = e2.getY();
					if (currentY < lastY && mRlaHeadlineLayer.isShown()) {
						Animation myFadeOutAnimation = AnimationUtils
								.loadAnimation(getApplicationContext(),
										R.anim.headline_fade_out);
						mRlaHeadlineLayer.startAnimation(myFadeOutAnimation);
						mRlaHeadlineLayer.setVisibility(View.GONE);
						lastY = currentY;
					} else if (currentY > lastY && !mRlaHeadlineLayer.isShown()) {
						Animation myFadeInAnimation = AnimationUtils
								.loadAnimation(getApplicationContext(),
										R.anim.headline_fade_in);
						mRlaHeadlineLayer.startAnimation(myFadeInAnimation);
						mRlaHeadlineLayer.setVisibility(View.VISIBLE);
						lastY = currentY;
					} else {
						lastY = currentY;
					}
				}
			}
			return false;

		}
		/**
		 * Measures each of the first items with an unspecified size and sums their heights.
		 */
		private int getItemHeightofListView(ListView listView, int items) {
			ListAdapter mAdapter = listView.getAdapter();
			int listviewElementsHeight = 0;
			for (int i = 0; i < items; i++) {
				View mView = mAdapter.getView(i, null, listView);
				mView.measure(View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
								0, View.MeasureSpec.UNSPECIFIED));
				listviewElementsHeight += mView.getMeasuredHeight();
			}
			return listviewElementsHeight;
		}
	}


	/**
	 * Copies the publication folder from external to internal storage, encrypting as it goes, and
	 * reports the outcome: not enough space closes the app, success marks migration done and loads
	 * the screen, and any other failure calls the listener.
	 */
	private class MigrationDataFromExternalToInternal extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog progressDialog;
		private boolean isNotEnoughStorage = false;
		private MigrationDataListener migrationDataListener;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The bottom layers stay hidden during migration, so no covers or headlines show
			// half-loaded.
			mRlaLayer3.setVisibility(View.GONE);
			mRlaHeadlineLayer.setVisibility(View.GONE);
			createSubViewForMigrateData();

			String sourcePath = Utils.getPublicationFolderInSDCard(
					AcTitleCoversView.this,
					getPreferenceManager().getString(
							"KEY_PUBLICATION_FOLDER", ""));
			File source = new File(sourcePath);
			// The wait dialog only appears when there is an external folder to copy.
			if (source.exists()) {
				progressDialog = ProgressDialog.show(
						AcTitleCoversView.this,
						"",
						getResources().getString(
								R.string.waiting_migrating));
				progressDialog.setCancelable(false);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean result = false;
			boolean isDocumentEncryptionClient = getPreferenceManager().getBoolean("DOCUMENT_ENCRYPTION_CLIENT", false);

			String sourcePath = Utils.getPublicationFolderInSDCard(
					AcTitleCoversView.this,
					getPreferenceManager().getString(
							"KEY_PUBLICATION_FOLDER", ""));
			File source = new File(sourcePath);
			String destPath = Utils.getPublicationFolderInInternal(
					AcTitleCoversView.this,
					getPreferenceManager().getString(
							"KEY_PUBLICATION_FOLDER", ""));
			File destination = new File(destPath);
			try {
				if (!source.exists()) {
					result = true;
					APGLog.d("MIGRATE", "Migration already done because this version don't save file to external");
				} else {

					// keep 100 MB of internal storage free
					long available = Utils.getInternalAvailableSpace() - GlobalConstants.HUNDRED_MB;
					long dataSize = Utils.getFolderSize(source);
					if (dataSize >= available) {

						isNotEnoughStorage = true;
					} else {

						ArrayList<EnPublicationIssue> issues = BuPublicationIssue.getPublicationIssuesListFromDatabase(AcTitleCoversView.this,
								isTablet(), getTargetPublication(),
								getPreferenceManager().getString("KEY_PUBLICATION_FOLDER", ""), appKey, "0000", "0000", null);
						APGLog.d("MIGRATE", "Migrate " + sourcePath + " to " + destPath);
						Utils.copyDirectoryAndEncrypt(issues, source, destination, AcTitleCoversView.this, appKey, "0000", "0000", isDocumentEncryptionClient);
						result = true;
					}
				}
			} catch (IOException e) {
				result = false;
			} catch (Throwable e) {
				e.printStackTrace();
				// Running out of space during the copy deletes the partial internal copy and is
				// reported as not enough storage.
				if(e instanceof ApplicationException && getString(R.string.msg_not_enough_storage_for_migration).equals(e.getMessage())){
					isNotEnoughStorage = true;
					Utils.deleteDirectory(destination);
					APGLog.d("MIGRATE", "ApplicationException --- " + e.getMessage());
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			APGLog.d("MIGRATE", "Migration onPostExecute --- progress done: " + result.booleanValue());
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			if(isNotEnoughStorage){

				showAlertConfirmFreeInternalStorage();
			}else if(result){

				// The copy already encrypted the data when client encryption is on, so the
				// encryption step is marked done as well.
				getPreferenceManager().saveBoolean("MIGRATION_COMPLETED", true);

				if(getPreferenceManager().getBoolean("DOCUMENT_ENCRYPTION_CLIENT", false)){
					getPreferenceManager().saveBoolean("MIGRATION_ENCRYPTION_COMPLETED", true);
				}

				// Delete the external copy after migration
				String sourcePath = Utils.getPublicationFolderInSDCard(
						AcTitleCoversView.this,
						getPreferenceManager().getString(
								"KEY_PUBLICATION_FOLDER", ""));
				File source = new File(sourcePath);
				// The external copy is deleted only after a successful migration.
				Utils.deleteDirectory(source);
				loadView();
				recheckServerIssues();
			}else{

				if(migrationDataListener != null){
					migrationDataListener.onMigrateError();
				}
			}
		}

		public void setMigrationDataListener(MigrationDataListener migrationDataListener){
			this.migrationDataListener = migrationDataListener;
		}
	}

	/**
	 * Encrypts the folders of issues the database lists, then loads the screen whether or not it
	 * succeeded.
	 */
	private class EncryptDataAsyncTask extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog progressDialog;
		@Override
		protected void onPreExecute() {
			createSubViewForMigrateData();
			progressDialog = ProgressDialog.show(AcTitleCoversView.this, "",
					getResources().getString(R.string.waiting_migrating));
			progressDialog.setCancelable(false);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Boolean result = false;
			try {
				PublicationIssueSqliteService service = new PublicationIssueSqliteService(AcTitleCoversView.this);
				List<String> lstIssues = service.getEncryptedIssuesList();
				if(lstIssues != null && lstIssues.size() > 0){
					String strTargetPublicationFolder = getPreferenceManager().getString("KEY_PUBLICATION_FOLDER", "");
					for(String issue : lstIssues){
						String strIssueFolder = Utils.getIssueFolderPathInInternal(AcTitleCoversView.this, strTargetPublicationFolder, issue);
						File issueFolder = new File(strIssueFolder);
						if(issueFolder.exists() && issueFolder.isDirectory()){
							Utils.encryptData(issueFolder, AcTitleCoversView.this, appKey, "0000",
									"0000", strIssueFolder);
						}
					}
				}

				result = true;
			} catch (Throwable e) {
				e.printStackTrace();
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// After a failure the flag stays unset, so the encryption runs again at the next start.
			if (result) {
				getPreferenceManager().saveBoolean("MIGRATION_ENCRYPTION_COMPLETED", true);
			}
			loadView();
			recheckServerIssues();
		}
	}
	/**
	 * Utility to be executed asynchronously, to deregister the subscriber.
	 *
	 */
	private class DeregistrationAsyncTask extends AsyncTask<Integer, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Integer... params) {

			return Utils.deregistrateSubcriber(AcTitleCoversView.this);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// On success the headline flow and registration flags are reset and the cancel flag is
			// raised, so a running download ends as cancelled; then all deletable local issues are
			// removed.
			if ( result ) {
				// case success
				// reset all preferences
				getPreferenceManager().saveString("headline_flow", "");
				getPreferenceManager().saveBoolean("appState_lockScreenRegistrationFinished", false);
				getPreferenceManager().saveBoolean("UIF_SUBCRIBER_DEREGISTRATION_ALLOWED", false);
				isCancelDownload = true;

				deleteAllLocalIssuesAsyncTask = new DeleteAllLocalIssuesAsyncTask();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					deleteAllLocalIssuesAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					deleteAllLocalIssuesAsyncTask.execute();
				}

			} else {
				// case error
				new AlertDialog.Builder(AcTitleCoversView.this)
					.setMessage(R.string.msgLogoutNotSuccessful)
					.setCancelable(false)
					.setPositiveButton(R.string.buttonOK, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.create()
					.show();
			}
			if ( mProgressDialog != null ) {
				mProgressDialog.dismiss();
			}
			
		}
	}

	
	/**
	 * Utility to be executed asynchronously, to check if subscriber
	 * De-registration has been allowed prior to showing a session delete popup.
	 *
	 */
	private class CheckDeregistrationAsyncTask extends AsyncTask<Void, Void, Void> {

		private View view;

		public CheckDeregistrationAsyncTask(View v) {

			// The tapped button stays disabled until onPostExecute, so a second tap cannot start
			// another check.
			view = v;

			// disable the view while checking
			view.setEnabled(false);
		}

		@Override
		protected Void doInBackground(Void... params) {

			String response = Utils.isSubcriberDeregistrationAllowed(AcTitleCoversView.this);

			// Only a clear yes or no changes the stored permission; any other answer keeps the
			// previous value.
			if ( "yes".equalsIgnoreCase(response) ) {
				getPreferenceManager().saveBoolean("UIF_SUBCRIBER_DEREGISTRATION_ALLOWED", true);

			} else if ( "no".equalsIgnoreCase(response) ) {
				getPreferenceManager().saveBoolean("UIF_SUBCRIBER_DEREGISTRATION_ALLOWED", false);

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// show session delete popup
			showPopupInfo(view);
			
			// enable the view again
			view.setEnabled(true);

			if ( mProgressDialog != null ) {
				mProgressDialog.dismiss();
			}

		}
	};
	private DeleteAllLocalIssuesAsyncTask deleteAllLocalIssuesAsyncTask;
	/**
	 * Deletes every local issue that may be deleted, then clears the static download state and
	 * continues with automatic login, the lock screen, or a reload, in that order of preference.
	 */
	private class DeleteAllLocalIssuesAsyncTask extends AsyncTask<Void,Void,Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
			

				final String keyPublicationFolder = getPreferenceManager().getString("KEY_PUBLICATION_FOLDER","");
				ArrayList<EnPublicationIssue> allLocalIssues =
						BuPublicationIssue.getPublicationIssuesListFromDatabase(AcTitleCoversView.this, isTablet(),
								getTargetPublication(), keyPublicationFolder, appKey, "0000", "0000", null);

				for (EnPublicationIssue issue : allLocalIssues) {

					if (!issue.isCanNotBeDeleted() ){
						BuPublicationIssue.deletePublicationIssueByID(AcTitleCoversView.this, getTargetPublication(), keyPublicationFolder, issue.getUniqueID(),true);
					}
				}

			} catch (Throwable e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if ( mProgressDialog != null ) {
				mProgressDialog.dismiss();
			}
			isCancelDownload = false;
			isDownloadCompleted = false ;
			isGeneratingPageCache = false;
			currentlyDownloadingIssue = null;

			String defaultPasscode = getPreferenceManager().getString("DEFAULT_SUBSCRIBER_REGISTRATION_CODE_SERVER", "");
			if (StringUtils.isNotBlank(defaultPasscode)) {
				BuGlobals.getInstance(AcTitleCoversView.this).runAutomaticLogin(AcTitleCoversView.this);
			} else if (getPreferenceManager().getBoolean("LOCK_SCREEN_SERVER", false)) {
				IntentManager.startActivity(AcTitleCoversView.this, AcLockScreen.class, null, null);
				finish();
			} else {
				reloadData();
			}

		}
	}

	

	/**
	 * Broadcast receiver for Issues, to update when the issues list is modified.
	 *
	 */
	private class IssuesReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				
				// A long-selected issue that just expired is forgotten, so its context menu cannot
				// act on a removed issue.
				if ( longSelectedIssue != null ) {
					Bundle bundle;
					bundle = intent.getExtras();
					if (bundle != null && "com.raltaren.core.EXPIRATION_ISSUES".equalsIgnoreCase(intent.getAction())) {
						
						List<String> lstDeletedIssueIds = (List<String>) bundle.get("DELETED_ISSUE_LIST");
						if ( null != lstDeletedIssueIds ) {
							for ( String deleteIssue : lstDeletedIssueIds ) {
								
								if ( longSelectedIssue.getUniqueID().equals(deleteIssue) ) {
									
									longSelectedIssue = null;
									break;
								}
							}
						}
					}
				}

				APGLog.d("COVERS", "initializeCovers << 09 >>");
				initializeCovers();
				initAlarmExpirationIssue();
				
				// A running download is treated as cancelled unless its issue is still among the
				// local issues after the list changed.
				boolean isCancelDownloading = currentlyDownloadingIssue != null;
				if(currentlyDownloadingIssue != null){
					final ArrayList<EnPublicationIssue> allLocalIssues =
							BuPublicationIssue.getPublicationIssuesListFromDatabase(AcTitleCoversView.this, isTablet(),
									getTargetPublication(), getPreferenceManager().getString("KEY_PUBLICATION_FOLDER", ""),
									appKey, "0000", "0000", "");
					for(EnPublicationIssue localIssue:allLocalIssues){
						if(localIssue.getUniqueID().equalsIgnoreCase(currentlyDownloadingIssue.getUniqueID())){
							isCancelDownloading = false;
						}
					}
					
				}
				if(isCancelDownloading){
					cancelIssueDownload(currentlyDownloadingIssue);
					strIssueIDToDelete = currentlyDownloadingIssue.getUniqueID();
				}

			} catch ( Throwable e ) {
				e.printStackTrace();
			}

			// Runs even after an error, so the refresh buttons return and a new server check is
			// allowed.
			updateIssueDownloadUI(false);
			getPreferenceManager().saveBoolean("onlineIssueListCheckDone", false);
			getPreferenceManager().saveBoolean("isSomeDocumentsExpired", false);
		}
	}
	
	/**
	 * Deletes the given issues in the background, cancelling any of them that is downloading, and
	 * broadcasts their ids; the main thread then rebuilds the covers and shows how many were
	 * removed.
	 */
	private class DeleteIssuseBreachGeofenceTask extends AsyncTask<Void, Void, Void> {

		private ArrayList<EnPublicationIssue> issuesNeed2Delete;
		
		public DeleteIssuseBreachGeofenceTask(ArrayList<EnPublicationIssue> issues) {
			issuesNeed2Delete = issues;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			if ( null != issuesNeed2Delete && !issuesNeed2Delete.isEmpty() ) {
				ArrayList<String> lstDeletedIssueIds= new ArrayList<String>();
				for(EnPublicationIssue issue:issuesNeed2Delete){
					
					if ( null != currentlyDownloadingIssue
							&& issue.getUniqueID().equalsIgnoreCase(currentlyDownloadingIssue.getUniqueID()) ) {
						
						cancelIssueDownload(currentlyDownloadingIssue);
						strIssueIDToDelete = currentlyDownloadingIssue.getUniqueID();
					}
					lstDeletedIssueIds.add(issue.getUniqueID());
					BuPublicationIssue.deletePublicationIssueByID(AcTitleCoversView.this, getTargetPublication(),
							getPreferenceManager().getString("KEY_PUBLICATION_FOLDER", ""),issue.getUniqueID(),true);
					if(issue.isLogEvents() || getPreferenceManager().getBoolean("logAllIssueEvents", false)) {
						EventLogger.init(AcTitleCoversView.this).logEventOfType(LogEvent.EventType_DocumentGeofenceRemoved, issue);
					}
				}
				if ( lstDeletedIssueIds.size() > 0 ) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("DELETED_ISSUE_LIST", lstDeletedIssueIds);
					intent.setAction("com.raltaren.core.DELETE_ISSUES");
					intent.putExtras(bundle);
					sendBroadcast(intent);
				}
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				APGLog.e("COVERS", "initializeCovers << 04 >>");
				initializeCovers();
				
				if ( null != issuesNeed2Delete ) {
					showAlertDeleteIssuesBreachGeofences(issuesNeed2Delete.size());
				}
				
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Handles geofence broadcasts. A transition error deletes every issue with territories. Enter
	 * and exit events carry territory ids, which are parsed and checked against local issues. The
	 * deleted-fences event needs no work.
	 */
	private class GeofenceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ( TextUtils.equals(action, "com.example.android.geofence.ACTION_GEOFENCES_DELETED") ) {

			}
			if ( TextUtils.equals(action, "com.example.android.geofence.ACTION_GEOFENCE_TRANSITION_ERROR") ) {
				try {
					final ArrayList<EnPublicationIssue> allLocalIssuesList =
							BuPublicationIssue.getPublicationIssuesListFromDatabase(AcTitleCoversView.this, isTablet(),
									getTargetPublication(),
									getPreferenceManager().getString("KEY_PUBLICATION_FOLDER", ""),
									appKey, "0000", "0000", null);
					final ArrayList<EnPublicationIssue> issuesNeed2Delete = new ArrayList<EnPublicationIssue>();
					
					for (final EnPublicationIssue issue : allLocalIssuesList) {
						if ( null != issue.getTerritories() && !issue.getTerritories().isEmpty() ) {
							issuesNeed2Delete.add(issue);
						}
					}
					if ( !issuesNeed2Delete.isEmpty() ) {
						new DeleteIssuseBreachGeofenceTask(issuesNeed2Delete).execute();
					}
					
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			if ( TextUtils.equals(action, "com.example.android.geofence.ACTION_GEOFENCE_TRANSITION_ENTER") ) {
				final Bundle bundle = intent.getExtras();
				String listGeofencesEnterId = bundle.getString("com.example.android.geofence.EXTRA_GEOFENCE_LIST_TRANSITION", "");
				
				// Each part of the id list becomes an int; a part that is not a number becomes -1,
				// which matches only a territory with that id.
				final String geoIds[] = TextUtils.split(listGeofencesEnterId, GeofenceUtils.GEOFENCE_ID_DELIMITER.toString());
				int ids[] = new int[geoIds.length];

				for (int index = 0; index < geoIds.length; index++) {
					try {
						ids[index] = Integer.valueOf(geoIds[index]);
					} catch (NumberFormatException e) {
						ids[index] = -1;
					}
				}
				
				try {
					deleteIssuesBreachGeofencesEnter(ids);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			if ( TextUtils.equals(action, "com.example.android.geofence.ACTION_GEOFENCE_TRANSITION_EXIT") ) {
				final Bundle bundle = intent.getExtras();
				String listGeofencesEnterId = bundle.getString("com.example.android.geofence.EXTRA_GEOFENCE_LIST_TRANSITION", "");
				
				final String geoIds[] = TextUtils.split(listGeofencesEnterId, GeofenceUtils.GEOFENCE_ID_DELIMITER.toString());
				int ids[] = new int[geoIds.length];

				for (int index = 0; index < geoIds.length; index++) {
					try {
						ids[index] = Integer.valueOf(geoIds[index]);
					} catch (NumberFormatException e) {
						ids[index] = -1;
					}
				}
				
				try {
					deleteIssuesBreachGeofencesExit(ids);
					APGLog.e("COVERS", "initializeCovers << 08 >>");
					initializeCovers();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

		}
	}

    /**
     * Deletes the issue captured from longSelectedIssue on the main thread before the task runs;
     * the result is always 0, so the covers are rebuilt unless the task was cancelled.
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
                    // The deleted issue must not be reopened automatically, so a matching saved
                    // open id is cleared.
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
            if (result == 0 && !isCancelled())
                try {
                    APGLog.d("TUNT", "initializeCovers << 02 >>");
                    initializeCovers();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
            selectedIssue = null;
            longSelectedIssue = null;
        }

    }

    /**
     * Builds a temporary PDF of longSelectedIssue and hands it to a viewer or a mail chooser.
     * Issues that cannot be deleted come from the app assets, others from internal storage; when
     * only the encrypted file exists, a key string is built from its file name, the app key and
     * the file key. onActivityResult later schedules deletion of the temporary file.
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
        protected String doInBackground(Integer... taskChoices) {
            this.taskChoice = taskChoices[0];
            String pdfTempPath = null;
            if (!isCancelled() && item != null) {
                try {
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
                            // The last path segment, the PDF file name, starts the key string,
                            // followed by the Base64 app key, the Base64 file key and a fixed
                            // suffix.
                            String[] fileNameEncryption = pdfPath.split(File.separator);
                            String encryptionKey = fileNameEncryption[fileNameEncryption.length - 1];
                            byte[] secretKey = BuEncryption.getFileKey(AcTitleCoversView.this,
                                    "0000", strIssuePath, encryptionKey);

                            StringBuilder idCryptKey = new StringBuilder(encryptionKey);
                            idCryptKey.append(Base64.encodeToString(appKey, Base64.DEFAULT))
                                    .append(Base64.encodeToString(secretKey, Base64.DEFAULT))
                                    .append("0000");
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
            if (result != null) {
                if (!isCancelled()) {
                    // The temporary path is stored for onActivityResult, which reads it to
                    // schedule the deletion alarm.
                    getPreferenceManager().saveString("tempPdfFileUniqueId", item.getUniqueID());
                    getPreferenceManager().saveString("tempPdfFilePath", result);
                    if (taskChoice == OPEN_EXTERNALLY) {
                        File file = new File(result);
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setDataAndType(Uri.fromFile(file), "application/pdf");
                        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        try {
                            startActivityForResult(i, GlobalConstants.OPEN_EXTERNALLY_REQUESTCODE);
                        } catch (android.content.ActivityNotFoundException ex) {
                            ex.printStackTrace();
                            if (mProgressDialog != null)
                                mProgressDialog.dismiss();
                        }
                    } else {
                        File f = new File(result);
                        Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
                        intent.setType("application/pdf");
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
                        try {
                            startActivityForResult(Intent.createChooser(intent, "Send mail..."),
                                    GlobalConstants.ISSUE_EMAIL_FORWARDING_REQUESTCODE);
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

            longSelectedIssue = null;
        }
    }

    /**
     * Runs the download of currentlyDownloadingIssue and then settles the result on the main
     * thread: success marks and saves the issue, a cancel restores or deletes it, failures show
     * alerts. It then clears the download state, rebuilds the covers and continues with the next
     * scheduled issue after a success.
     */
    public class DownloadFileItemsForIssueAsyncTask extends AsyncTask<Integer, String, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {
            APGLog.d("doInBackground");
            int result = 0;
            // Nothing to do when no issue is set; 0 is returned and reported like a failure.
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
            // Success: the issue is unscheduled, ready and done, takes the change timestamps of
            // the matching server issue and is saved.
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

                // Download-limited issues report the finished download to the server side through
                // DownloadCompleteAsyncTask.
                if (currentlyDownloadingIssue.hasDownloadLimit())
                    executeDownloadCompleteAsyncTask(currentlyDownloadingIssue.getUniqueID());
            } else if (isCancelDownload) {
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
            // Cleared on every path, so the next download can start and the panel hides.
            currentlyDownloadingIssue = null;
            mLlaDownloadDialog.setVisibility(View.GONE);
            try {
                APGLog.d("TUNT", "initializeCovers << 05.1 >>");
                isShowHeadLineStripesModeAnimation = false;
                initializeCovers();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // A failure that was not a cancel shows an alert and checks the server again.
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
                    // Any other end runs a territory check and rebuilds again only if it deleted
                    // something.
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
            // After a success the database decides whether another issue is scheduled; the issue
            // cloned and started is nextIssueToDownload, which the initializeCovers call above set
            // to the matching local entry.
            if (isContinueDownload) {
                try {
                    EnPublicationIssue nextIssueToDownloadDb = BuPublicationIssue
                            .getNextPublicationIssueToDownloadFromDatabase(AcTitleCoversView.this);
                    if (nextIssueToDownloadDb != null && nextIssueToDownloadDb.getScheduledForDownload() > 0) {
                        APGLog.d("nextIssueToDownload.getScheduledForDownload() " + nextIssueToDownloadDb.getScheduledForDownload() + " " + nextIssueToDownloadDb.getTitle());
                        if (currentlyDownloadingIssue == null) {
                            try {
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
			// The flag is raised after the buttons switch to their downloading state;
			// initializeCovers and displayStatusNoIssuesAvailable read it to show spinners instead
			// of the no-issue panel.
			isRecheckServerIssue = true;
			mLlayoutNoIssue.clearAnimation();
			mLlayoutNoIssue.setVisibility(View.GONE);
			// The refresh panel fades in only when nothing is on screen; otherwise the current
			// list stays visible during the check.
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
			// Cancels the pending expiration alarm by matching its request code; the territory
			// task run in onPostExecute sets it again.
			Intent intent = new Intent(AcTitleCoversView.this, AlarmDeleteIssueReceiver.class);
			PendingIntent sender = PendingIntent.getBroadcast(AcTitleCoversView.this, 192837, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = Utils.getInstance(AcTitleCoversView.this).getAlarmManager();
			am.cancel(sender);
		}

		@Override
		protected Integer doInBackground(Integer... params){
			int result = 0;
			if (!isCancelled())
			{
				// Online: the full sync runs here. The refresh counts as done when there is
				// nothing left to wait for: no server issues, no small covers queued, or a failed
				// full cover start. Otherwise REFRESH_DONE waits for the full download broadcast.
				if (NetworkUtils.hasInternetConnection(AcTitleCoversView.this))
				{
					if (!isCancelled())
					{
						startUpdateIssueList();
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
						// Now in milliseconds cut to whole seconds; for example 1234567 ms becomes
						// 1234000.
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
									if (localIssue.getExpiration() != 0)
									{
										// Time passed since expiration, with expiration in
										// seconds; for example expiration 1000 gives 1000000 ms,
										// and at 1234000 ms the result is 234000, so the issue has
										// expired.
										long timeToExpirationSeconds = timeTodaySeconds - new Date(localIssue.getExpiration() * 1000).getTime();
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

											if (currentlyDownloadingIssue != null 
													&& localIssue.getUniqueID().equalsIgnoreCase(currentlyDownloadingIssue.getUniqueID()))
											{
												cancelIssueDownload(localIssue);
												strIssueIDToDelete = localIssue.getUniqueID();
											}
										}

									}
								}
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
					// Offline checks always count as finished, whatever was deleted.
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
	 * Creates the PDF page cache of the selected issue and then opens the
	 * PDF viewer for it.
	 */
	private class CreatePdfPagesCache extends AsyncTask<Integer, Integer, Integer>{
		@Override
		protected Integer doInBackground(Integer... params){
			try
			{
				APGLog.d("start create page cache");

				// Root folder for the page cache is the app's external files directory.
				String strRootFolder = getExternalFilesDir(null).getPath();

				BuFuncPdfReader.savePdfPagesCacheForIssue(selectedIssue, AcTitleCoversView.this, strRootFolder);

				Bundle bundle = new Bundle();
				bundle.putSerializable("publication_issue_object", selectedIssue);
				goToPdfViewerScreen(bundle);
				getPreferenceManager().saveString("appState_idOfOpenIssue", lastSelectedIssueID);

				APGLog.d("end create page cache");
			}
			catch (Throwable e)
			{
				e.printStackTrace();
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
			// Both early returns hand the unchanged issue to onPostExecute, which still swaps the
			// timestamps and calls startDownloadIssue.
			if (issue.getScheduledForDownload() > 0 && currentlyDownloadingIssue != null)
				return issue; // current issue is being scheduled and another is already
			// being downloaded
			if (issue.isDownloadedAndReady() == false)
				return issue; // current issue is not available offline, no need to update
			String strTargetPublicationFolder = getPreferenceManager().getString("KEY_PUBLICATION_FOLDER", "");
			String strSmallCoverFile = Utils.getIssueResource("", "smallcoverimg", getTargetPublication(), issue.getUniqueID(), ".jpg");
			String strIssueFolder = Utils.getIssueFolderPathInInternal(AcTitleCoversView.this, strTargetPublicationFolder, issue.getUniqueID());

			// The small cover is downloaded again before the update, encrypted only when client
			// encryption is on and the issue does not opt out.
			FilesDownloader.downloadFileFromURL(	AcTitleCoversView.this
													, issue.getSmallCoverURL()
													, strSmallCoverFile
													, strIssueFolder
													, true
													, appKey
													, "0000"
													, "0000"
													, isDocumentEncryptionClient && !issue.isClientNoLocalEncryption());

			// The issue becomes not ready and each update flag moves into its Temp flag, so a
			// later cancel can tell an update from a fresh download.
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
			// Each timestamp swaps with its Temp value; for example document 100 with Temp 120
			// becomes document 120 with Temp 100.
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
		/**
		 * Set in doInBackground and read in onPostExecute, which runs after it.
		 */
		HeadlineImage	headlineImage;

		@Override
		protected Void doInBackground(Object... params)
		{
			headlineImage = (HeadlineImage) params[0];
			FilesDownloader.downloadFileFromURL(	AcTitleCoversView.this.getApplicationContext()
													, headlineImage.strHeadlineImageUrl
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
			// Finished images are counted by adding their id; the stale cached bitmap is dropped
			// so the new file is loaded.
			downloadHeadlineList.add(headlineImage.id);
			if (mMemoryCache != null)
				mMemoryCache.remove(headlineImage.id);
			numHeadlinesDownloading--;
			// when download complete headline images
			if (downloadHeadlineList.size() == numHeadlines)
			{

				// When the count reaches numHeadlines, the next initializeCovers repaints all
				// headlines and the broadcast triggers that rebuild.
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
	 * Downloads one small cover in the background and broadcasts when all
	 * small covers are downloaded.
	 */
	private class DownloadSmallCoverAsyntask extends AsyncTask<Object, Void, Void>
	{
		/**
		 * Set in doInBackground and read in onPostExecute.
		 */
		SmallCover	coverDownload;

		@Override
		protected Void doInBackground(Object... params)
		{
			coverDownload = (SmallCover) params[0];

			// The cover is encrypted only when client encryption is on and the issue does not opt
			// out.
			FilesDownloader.downloadFileFromURL(	AcTitleCoversView.this.getApplicationContext()
													, coverDownload.smallCoverURL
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
			// Finished covers are counted by id; when all numIssues are done the small-cover
			// success broadcast is sent, which the completion receiver leaves without action.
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
