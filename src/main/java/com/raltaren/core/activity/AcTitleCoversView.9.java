package com.raltaren.core.activity;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.raltaren.core.R;
import com.raltaren.core.adapter.ReflectingImageAdapter;
import com.raltaren.core.adapter.ResourceImageAdapter;
import com.raltaren.core.business.BuHeadline;
import com.raltaren.core.database.services.TerritoriesSqliteService;
import com.raltaren.core.entity.EnPublicationIssue;
import com.raltaren.core.entity.EnRect;
import com.raltaren.core.feeds.FeedDataSource;
import com.raltaren.core.geofence.GeofenceUtils;
import com.raltaren.core.interfaces.MigrationDataListener;
import com.raltaren.core.util.APGLog;
import com.raltaren.core.util.Utils;
import com.raltaren.core.view.CoverFlow;
import com.raltaren.core.view.DragLayout;
import com.raltaren.core.view.DraggedDrawer;
import com.raltaren.core.view.ItemCoverImage;
import com.raltaren.core.view.QuickActionDelete;
import com.raltaren.core.view.QuickActionInfoCustom;
import com.raltaren.core.view.QuickActionInfoDefault;
import com.raltaren.core.view.QuickActionShareActionItem;
import java.io.IOException;
import java.util.List;
import vn.kloon.android.core.intents.IntentManager;
import vn.kloon.android.core.util.StringUtils;

@SuppressLint("NewApi")
public class AcTitleCoversView extends AppActivity implements View.OnClickListener, MigrationDataListener,
        AdapterView.OnItemClickListener, FeedListFragment.OnBackKeyListener {

    private int lastSelectedIssueIndex;

    /**
     * Static, so it is shared by every instance. onBackPress reads it, and while it is non-null
     * the back key sends the app to the home screen instead of closing it.
     */
    public static EnPublicationIssue currentlyDownloadingIssue;

    private QuickActionDelete quickActionDelete;
    private QuickActionInfoDefault quickActionInfo;
    private EnPublicationIssue selectedIssue;
    private EnPublicationIssue longSelectedIssue;

    private String currentHeadlineId;
    private DeleteIssueAsyncTask deleteIssueAsyncTask;
    private int hierarchyMode;
    private CoverFlow mCvfIssue;
    private LinearLayout mLlayoutRefreshIssue;
    private ProgressDialog mProgressDialog;
    private boolean isShowHeadLineStripesModeAnimation = false;
    boolean isRecheckServerIssue = false;

    private DraggedDrawer rightDrawer;
    private DragLayout mDrawerLayout;
    private boolean mFullScreenExpanded = false;
    private ImageView btnShowFeeds;

    private String lastSelectedIssueID;

    private boolean needsToShowLocationAlert = false;

    private class DeleteIssuesWhenManualCheckLocationTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // The territory check runs off the UI thread. The covers are rebuilt afterwards in
            // onPostExecute on the main thread.
            return removeIssueIfBreachTerritories();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Failures while rebuilding the UI are caught so that the preference reset below
            // always runs.
            try {
                APGLog.e("TUNT", "initializeCovers << 03 >>");
                isShowHeadLineStripesModeAnimation = false;
                initializeCovers();

                // set alarm for expired issue
                initAlarmExpirationIssue();

                requestGeofences();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            getPreferenceManager().saveBoolean("onlineIssueListCheckDone", false);

            super.onPostExecute(result);
        }
    }

    private ReflectingImageAdapter coverImageAdapter;

    private class DownloadCompleteAsyncTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(String... params) {
            Utils.sendIssueDownloaded(AcTitleCoversView.this, params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void res) {
        }

    }

    private QuickActionInfoCustom quickActionCustom;

    /**
     * Recreates only the quick action popups that already exist, dismissing the old one first so
     * it does not stay attached to the previous layout.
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
     * On tablets, the custom popup is used when the about.html asset can be opened, and the
     * default popup when opening it throws. Phones get the full info screen instead.
     */
    public void showPopupInfo(View v) {
        if (Utils.isTabletDevice(this)) {
            AssetManager assets = getResources().getAssets();
            try {
                assets.open("android_assets/app_config/about/about.html");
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
            IntentManager.startActivity(this, AcInfoScreen.class, null, null);
        }
    }

    private void setupCoverFlow(List<EnPublicationIssue> publicationIssueList, boolean reflect, Context context) {
        // A null or empty list leaves the cover flow exactly as it was.
        if (publicationIssueList != null && publicationIssueList.size() > 0) {
            // When reflect is false, the adapter already in coverImageAdapter is reused, so it
            // must have been set by an earlier call.
            if (reflect) {
                coverImageAdapter = new ReflectingImageAdapter(this, new ResourceImageAdapter(this, publicationIssueList));
            }

            coverImageAdapter.setCenterPosition(lastSelectedIssueIndex);

            mCvfIssue.setAdapter(coverImageAdapter);
            setupListeners(mCvfIssue, context);

            // A stored index past the end of a shorter list is pulled back to the last cover. For
            // example, index 5 with 3 issues becomes 2.
            if (lastSelectedIssueIndex >= publicationIssueList.size()) {
                lastSelectedIssueIndex = publicationIssueList.size() - 1;
            }
            mCvfIssue.setSelection(lastSelectedIssueIndex, true);
        }
    }

    private void setupListeners(CoverFlow mCoverFlow, Context context) {
        mCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap opens or buys an issue only when it lands on the cover already centered. A
                // tap on any other cover does nothing here.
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

                // Outside a headline the index goes under one global key. Inside one, the key is
                // the headline id followed by "lastSelectedIssueIndex", so each headline keeps its
                // own position.
                if (StringUtils.isBlank(currentHeadlineId)) {
                    getPreferenceManager().saveInt("appState_indexOfSelectedCover", lastSelectedIssueIndex);
                } else {
                    StringBuilder lastSelectedIssueIndexHeadline = new StringBuilder(currentHeadlineId).append("lastSelectedIssueIndex");
                    getPreferenceManager().saveInt(lastSelectedIssueIndexHeadline.toString(), lastSelectedIssueIndex);
                }

                selectedIssue = (EnPublicationIssue) parent.getItemAtPosition(position);
                lastSelectedIssueID = selectedIssue.getUniqueID();
                getPreferenceManager().saveString("appState_idOfSelectedCover", lastSelectedIssueID);

                // Errors from the cover UI update are only printed, so a failing cover never
                // breaks scrolling through the flow.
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
                // Long presses are ignored while the server issue list is being rechecked.
                if (isRecheckServerIssue)
                    return false;
                if (position == lastSelectedIssueIndex) {
                    longSelectedIssue = (EnPublicationIssue) parent.getItemAtPosition(position);

                }

                // Returning false leaves the long press unconsumed, so the context menu registered
                // below can still open.
                return false;
            }
        });
        registerForContextMenu(mCoverFlow);
    }

    private void showMenuDelete(View v, final EnPublicationIssue issueSelected) {
        showQuickActionDelete(v);
    }

    private void showQuickActionDelete(View v) {
        QuickActionShareActionItem deleteItem = new QuickActionShareActionItem(1,
                getString(R.string.buttonDeleteIssue), null);

        quickActionDelete = new QuickActionDelete(this, 1);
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
            // The popup anchor is a 190 by 150 box centered on the touch point. A touch at (400,
            // 300) gives a box at x 305, y 225.
            EnRect tapRect = new EnRect((int) mMotionEvent.getX(), (int) mMotionEvent.getY(), 190, 150);
            tapRect.x -= tapRect.width / 2;
            tapRect.y -= tapRect.height / 2;

            quickActionDelete.show(v, tapRect);
        }
    }

    private void showDeleteConfirmationDialog() {
        String strMessage = "<CENTER><FONT SIZE=\"10\">"
                + this.getString(selectedIssue.hasDownloadLimit() ? R.string.msg_confirm_delete_dl_issue
                : R.string.youCanDeleteThisIssue) + "</FONT></CENTER>";

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // The positive button cancels and the negative button deletes, so keep each listener
        // paired with its label.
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

        // The dialog is shown only while the activity is not finishing, since a dialog on a
        // finishing window can fail with a bad window token.
        if (!isFinishing()) {
            alertDialog.show();
        }

    }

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
                        openExternallyORIssueEmailForwardingAsyncTask(0);
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    private void executeDeleteIssueAsycnTask() {

        // Any progress dialog still showing is dismissed before its reference is replaced, so none
        // stays on screen unreachable.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        mProgressDialog = new ProgressDialog(AcTitleCoversView.this);

        mProgressDialog.setMessage(getString(R.string.msgPleaseWait));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        deleteIssueAsyncTask = new DeleteIssueAsyncTask();

        // executeOnExecutor exists from API 11. The thread pool lets this task run alongside other
        // AsyncTasks instead of waiting behind them.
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

    @Override
    public boolean onBackKeyPressed() {

        boolean result = false;
        final int statusSurcesMode = FeedDataSource.getInstance().getStatusSourceRetrieved();
        // The feed fragment stack is popped only when the feed source status is 2 and at least one
        // entry is on the stack.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0 && statusSurcesMode == 2) {
            getSupportFragmentManager().popBackStack();
            if (mFullScreenExpanded) {
                // When the drawer was expanded full screen, it reopens to half the screen width on
                // tablets and 80% on phones. For example, a 1080 px wide phone gives 864.
                int width = getResources().getDisplayMetrics().widthPixels;
                if (isTablet()) {
                    width = (int) (width * 0.5);
                } else {
                    width = (int) (width * 0.8);
                }
                mDrawerLayout.openDrawerToOffset(rightDrawer, width);
            }
            mDrawerLayout.setDrawerLockMode(0);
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

    public void restoreEdgeColor() {
        DraggedDrawer ll = (DraggedDrawer) findViewById(R.id.right);
        ll.setBackgroundColor(0);
        LinearLayout fl = (LinearLayout) findViewById(R.id.right_content);
        fl.setBackgroundColor(getResources().getColor(R.color.feeds_panel_transparent_bg));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to the drawer and feed handling while the drawer is visible, and to headline
        // navigation otherwise.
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
     * Handles the back key when the drawer is hidden. With no headline flow it leaves the app.
     * Otherwise it drops the current headline from the ";"-separated flow and redraws the covers.
     */
    private boolean onBackPress() {
        String headlineFlow = getPreferenceManager().getString("headline_flow", "");

        if (StringUtils.isBlank(headlineFlow)) {
            // While an issue is downloading, the home screen is brought forward instead of closing
            // the application, so this activity stays in place.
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
                // The last id in the flow is the headline now on screen, so the walk back starts
                // one entry before it. For example, "a;b;c" gives three ids and starts at index 1,
                // "b".
                int position = headlineIds.length - 2;
                if (position >= 0) {
                    boolean isHeadlineInDatabase;
                    String headlineId;
                    boolean isContinueCheck = true;
                    // walk back through the flow until a headline still in the database is found
                    do {
                        // Once every earlier headline has been checked and none is left in the
                        // database, the flow is cleared and the walk stops.
                        if (position < 0) {
                            getPreferenceManager().saveString("headline_flow", "");
                            break;
                        }
                        headlineId = headlineIds[position];
                        isHeadlineInDatabase = BuHeadline.isHeadlineInDatabase(AcTitleCoversView.this, headlineId);

                        if (isHeadlineInDatabase) {

                            StringBuilder headlineFlowBuilder = new StringBuilder();

                            // The flow is rebuilt from entry 0 up to the headline found, each id
                            // followed by ";". With "a;b;c" and "b" found, this gives "a;b;".
                            for (int i = 0; i <= position; i++) {
                                headlineFlowBuilder.append(headlineIds[i]);
                                headlineFlowBuilder.append(";");
                            }

                            headlineFlow = headlineFlowBuilder.toString();

                            if (headlineFlow.endsWith(";"))
                                headlineFlow.substring(0, headlineFlow.length() - 2);

                            getPreferenceManager().saveString("headline_flow", headlineFlow);

                            break;

                        } else {
                            isContinueCheck = true;
                        }
                        position--;
                    } while (isContinueCheck);
                } else {
                    // A flow with a single headline has nothing to go back to, so it is cleared
                    // and the top level is shown.
                    getPreferenceManager().saveString("headline_flow", "");
                }
            } else {
                // Reached only when the flow holds nothing but separators, since a string like
                // ";;" splits into an empty array.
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

        // Always false, so onKeyDown reports the back key as not consumed.
        return false;
    }

    private void goToPdfViewerScreen(Bundle bundle) {
        IntentManager.startActivityForResult(AcTitleCoversView.this, AcPdfViewer.class, bundle, 0);
    }

    private void executeDownloadCompleteAsyncTask(String strUniqueId) {

        if (Build.VERSION.SDK_INT >= 11) {
            new DownloadCompleteAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, strUniqueId);
        } else {
            new DownloadCompleteAsyncTask().execute(strUniqueId);
        }

    }

    private void reloadHeadlinesUI() {
        hierarchyMode = getPreferenceManager().getInt("HIERARCHY_UI_MODE", -1);
        try {
            APGLog.d("TUNT", "initializeCovers << 15 >>");
            initializeCovers();
        } catch (Throwable e) {

        }

        // The refresh flag is cleared even when initializeCovers throws, because that exception is
        // swallowed.
        getPreferenceManager().saveBoolean("padcloud_config_refresh", false);
    }

    private void updateRefreshHomeScreen() {
        isRecheckServerIssue = false;
        mLlayoutRefreshIssue.clearAnimation();
        mLlayoutRefreshIssue.setVisibility(View.GONE);

        updateIssueDownloadUI(isRecheckServerIssue);

        TerritoriesSqliteService territoriesSqliteService = new TerritoriesSqliteService(this);
        // The location prompt appears only when territories exist, location providers are off and
        // the alert is pending. It clears the flag so it asks once, and it returns before the
        // territory cleanup task is started.
        if (territoriesSqliteService.checkIfHasTerrs() && !GeofenceUtils.isLocationProvidersEnable(this)
                && needsToShowLocationAlert) {
            needsToShowLocationAlert = false;
            askToEnableLocationService();
            return;
        }

        new DeleteIssuesWhenManualCheckLocationTask().execute();
    }
}
