package com.raltaren.core.activity;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raltaren.core.R;
import com.raltaren.core.business.BuEncryption;
import com.raltaren.core.entity.EnHeadline;
import com.raltaren.core.entity.EnPublicationIssue;
import com.raltaren.core.geofence.GeofenceRemover;
import com.raltaren.core.geofence.GeofenceRequester;
import com.raltaren.core.interfaces.MigrationDataListener;
import com.raltaren.core.util.APGLog;
import com.raltaren.core.util.Utils;
import com.raltaren.core.view.CoverFlow;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import java.util.ArrayList;
import java.util.List;
import vn.kloon.android.core.util.StringUtils;

/**
 * Activity for showing all the available issues
 */
@SuppressLint("NewApi")
public class AcTitleCoversView extends AppActivity implements View.OnClickListener, MigrationDataListener, AdapterView.OnItemClickListener, FeedListFragment.OnBackKeyListener {

    // location
    private float touchY;
    private float moveY;
    private GeofenceReceiver geofenceReceiver;
    private IntentFilter geofenceFilterAction;
    private GeofenceRequester geofenceRequester;
    private GeofenceRemover geofenceRemover;
    private boolean needsToShowLocationAlert = false;
    private List<EnPublicationIssue> visibleIssuesList;

    private LinearLayout mLlayoutNoIssue;
    private TextView mTxvNoIssue;

    private AssetManager assetMannager;
    private ListView mHeadlineListView;
    private RelativeLayout mRlaLayer1;
    private RelativeLayout mRlaLayer3;
    private RelativeLayout mRlaHeadlineLayer;

    private LinearLayout mLlaDownloadDialog;

    private LinearLayout mLLayout3;
    private LinearLayout mLLayoutInfo3;
    private LinearLayout mLLayoutRefresh3;
    private LinearLayout mLLayoutRead3;
    private LinearLayout mLLayoutBack3;

    private LinearLayout mLLayoutContent3;
    private TextView mTxvIssueName;

    private Button mBtnRead;
    private Button mBtnInfo;
    private Button mBtnRefresh;
    private Button mBtnContent;
    private Button mBtnBack;

    private LinearLayout mLinButtonsBottom;

    public static boolean isCancelDownload = false;
    public static boolean isDownloadCompleted = false;
    private static boolean isGeneratingPageCache = false;
    public static EnPublicationIssue currentlyDownloadingIssue = null;

    private TextView mTxvDownloadingCoverLabel;
    private TextView mTxvDownloadingStatus;
    private ProgressBar prgs_Download;
    private IssuesReceiver issuesReceiver;
    private IntentFilter issuesFilter;
    private CoverFlow mCvfIssue;
    private LruCache<String, Bitmap> mMemoryCache;

    //1. Issue list
    private List<EnHeadline> localHeadlineList;
    private LinearLayout mLinHeadlineGrid;
    private ScrollView mScrHeadlineGrid;
    private RelativeLayout mRelHeadlineGrid;

    //2. Issues refreshs
    private LinearLayout mLlayoutRefreshIssue;
    private TextView mTxvIssueRefresh;
    private ImageView mIvRefreshIssue;
    private ProgressBar pgrsIssueListDownload;

    private int hierarchyMode;

    private boolean isFirstTimeOpen = false;
    GestureDetector headlineGestureDetector = new GestureDetector(new HeadlineGestureListener());
    private byte[] appKey;

    private OnRefreshCompletionBroadcastReceiver mOnRefreshCompletionBroadcastReceiver;
    private RefreshBroadcastReceiver mRefreshBroadcastReceiver;

    private class OnRefreshCompletionBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Small-file downloads cause no update here. Headline downloads rebuild the covers,
            // and every other registered action refreshes the home screen.
            if (intent.getAction().equals("com.raltaren.core.FILE_SMALL_DOWNLOAD_SUCCESSFUL")) {
            } else if (intent.getAction().equals("com.raltaren.core.FILE_HEADLINE_DOWNLOAD_SUCCESSFUL")) {
                try {
                    APGLog.d("TitleCovers", "initializeCovers << 13 >>");
                    // A failure while rebuilding covers is swallowed, and the covers shown before
                    // stay in place.
                    initializeCovers();
                } catch (Throwable e) {
                    // Do nothing
                }
            } else {
                updateRefreshHomeScreen();
            }
        }
    }

    private class RefreshBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.raltaren.core.action.UPDATE_HEADLINES_MODE_ACTION".equals(intent.getAction())) {
                // The flag is true only while reloadHeadlinesUI runs synchronously, so only a
                // mode-change broadcast gets the stripes animation.
                isShowHeadLineStripesModeAnimation = true;
                reloadHeadlinesUI();
                isShowHeadLineStripesModeAnimation = false;
            } else
                reloadData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get max available VM memory, exceeding this amount will throw an
        //OutOfMemory exception. Stored in kilobytes as LruCache takes an
        //int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // Cache budget is one eighth of the heap limit, in kilobytes. For example, a 256 MB limit
        // gives 262144 KB, so the cache holds up to 32768 KB of bitmaps.
        final int cacheSize = maxMemory / 8;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

            // Sizes must be in the same unit as the constructor budget (KB). Integer division
            // counts a bitmap under 1 KB as 0. A 1000x800 ARGB_8888 bitmap is 3,200,000 bytes,
            // which counts as 3125.
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return value.getByteCount() / 1024;
            }
        };

        //Changes for Document Encryption
        try {
            // If the key cannot be obtained, appKey stays null and creation continues.
            appKey = BuEncryption.getAppKey(this, getPreferenceManager(), "0000");
        } catch (Throwable e) {
        }
        // -1 means the mode has never been stored. Only mode 1 changes touch handling below.
        hierarchyMode = getPreferenceManager().getInt("HIERARCHY_UI_MODE", -1);

        // These flags are reset each time the activity is created, so a refresh from an earlier
        // instance does not count as done.
        getPreferenceManager().saveBoolean("REFRESH_DONE", false);
        getPreferenceManager().saveBoolean("padcloud_config_refresh", false);

        // Window flags are set before setContentView so the first layout is already fullscreen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        setContentView(R.layout.ac_home);
        isFirstTimeOpen = true;

        issuesReceiver = new IssuesReceiver();
        issuesFilter = new IntentFilter();
        issuesFilter.addAction("com.raltaren.core.EXPIRATION_ISSUES");
        // Only broadcasts that carry this package name as a category match this filter.
        issuesFilter.addCategory(getPackageName());

        mOnRefreshCompletionBroadcastReceiver = new OnRefreshCompletionBroadcastReceiver();
        mRefreshBroadcastReceiver = new RefreshBroadcastReceiver();

        // Creating the UI elements
        mRlaLayer1 = (RelativeLayout) findViewById(R.id.layer_1_view);
        mRlaLayer3 = (RelativeLayout) findViewById(R.id.layer_3_view);

        mRlaHeadlineLayer = (RelativeLayout) findViewById(R.id.headline_layer_view);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so its size comes from the params given to addView. The same
        // dimension is used as the bar height in dispatchTouchEvent.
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

        mBtnRead.setOnClickListener(this);
        mBtnInfo.setOnClickListener(this);
        mBtnRefresh.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        mBtnContent.setOnClickListener(this);
        mHeadlineListView.setOnItemClickListener(this);

        mHeadlineListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return headlineGestureDetector.onTouchEvent(event);
            }
        });

        mScrHeadlineGrid.setOnTouchListener(new View.OnTouchListener() {

            private final int SWIPE_MIN_DISTANCE = 10;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the grid has nothing to scroll, returning false leaves the event to the
                // ScrollView and to dispatchTouchEvent.
                if (isScrollViewHaveScroll())
                    return headlineGestureDetector.onTouchEvent(event);
                else
                    return false;
            }
        });

        // These are static, so they outlive this instance. Resetting them here clears state left
        // by a previous instance.
        isCancelDownload = false;
        isDownloadCompleted = false;
        isGeneratingPageCache = false;

        AcTitleCoversView.currentlyDownloadingIssue = null;

        mLinButtonsBottom = (LinearLayout) findViewById(R.id.lin_buttons_bottom);

        assetMannager = getAssets();

        refreshInterfaceForOrientation();
        setupBackGroundForButtonContent();
        setupBackGroundForButtonRead();
        if (getPreferenceManager().getBoolean("CUSTOM_BUTTONS", false)) {
        }

        if (getPreferenceManager().getBoolean("CUSTOM_REFRESH_INFO_BUTTONS_HIDE_TEXT", false) && isTablet()) {
        }

        if (StringUtils.isNotBlank(getPreferenceManager().getString("CUSTOM_BUTTON_TEXTCOLOR", ""))) {
        }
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

        if (intent != null) {
            Bundle bundle = intent.getExtras();

            // Extras are read only when present. Otherwise the alert flag keeps its default of
            // false.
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

        initSideDrawerPanel();

        // Order matters here. Migration runs first. When encryption is required but not yet done,
        // it runs before loadView, and loadView is not called here. Otherwise the view loads and
        // then the server is asked for issues.
        if (getPreferenceManager().getBoolean("MIGRATION_COMPLETED", false)) {
            if (getPreferenceManager().getBoolean("DOCUMENT_ENCRYPTION_CLIENT", false) && !getPreferenceManager().getBoolean("MIGRATION_ENCRYPTION_COMPLETED", false)) {
                // Encrypt Data
                EncryptDataAsyncTask task = new EncryptDataAsyncTask();
                // The thread pool executor lets this task run in parallel with other AsyncTasks
                // rather than waiting in the default serial queue.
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

        // An event is sent on every creation of this activity, including recreation.
        myTracker.send(new HitBuilders.EventBuilder().setCategory("Journey Events").setAction("Pressed Start Button").build());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Dispatch to the children first so lists and buttons always get the event. The return
        // value below is unrelated to how they handled it.
        super.dispatchTouchEvent(ev);

        // Hide or show the headline bottom bar while swiping in headline mode
        if (hierarchyMode == 1 && !isScrollViewHaveScroll()) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                touchY = ev.getY();
            }
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                moveY = ev.getY();
                // Without headlines there is nothing to lay out. The event has already reached the
                // children.
                if (localHeadlineList == null)
                    return false;

                DisplayMetrics metrics = Utils.getDisplayMetrics(getApplicationContext());
                ViewGroup.MarginLayoutParams stripesHeadline = (ViewGroup.MarginLayoutParams) mRelHeadlineGrid.getLayoutParams();
                int topMargin = stripesHeadline.topMargin;
                int listHeight = mScrHeadlineGrid.getHeight();
                int bottomBarHeight = getResources().getDimensionPixelSize(R.dimen.headline_bottom_bar_height);
                int screenHeight = metrics.heightPixels;

                // Hide or show the bar only when the stripes reach past the area above the bottom
                // bar. For example, with topMargin 100, list height 1800, screen 1920 and bar 120,
                // 1900 > 1800, so the bar reacts.
                if (topMargin + listHeight > screenHeight - bottomBarHeight) {
                    // A drag of more than 10 px upward (finger moves up, so touchY > moveY) hides
                    // the bar, and a drag downward shows it. The isShown checks keep a held drag
                    // from restarting the same animation on every move event.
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

        // The activity always reports the event as consumed, except for the early return when
        // there are no headlines.
        return true;
    }
}
