package com.raltaren.core.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.TextView;

import com.raltaren.core.R;
import com.raltaren.core.business.BuPublicationIssue;
import com.raltaren.core.entity.EnPublicationIssue;
import com.raltaren.core.entity.EnTerritory;
import com.raltaren.core.eventlogging.EventLogger;
import com.raltaren.core.eventlogging.LogEvent;
import com.raltaren.core.geofence.GeofenceRemover;
import com.raltaren.core.geofence.GeofenceRequester;
import com.raltaren.core.geofence.GeofenceUtils;
import com.raltaren.core.geofence.SimpleGeofence;
import com.raltaren.core.interfaces.MigrationDataListener;
import com.raltaren.core.receiver.AlarmDeleteIssueReceiver;
import com.raltaren.core.receiver.AlarmDeletePdfReceiver;
import com.raltaren.core.util.APGLog;
import com.raltaren.core.util.NetworkUtils;
import com.raltaren.core.util.Utils;
import com.google.android.gms.location.Geofence;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Covers screen that reloads the issue list after returning from other screens, schedules alarms
 * that delete expired issues and temporary PDF files, deletes issues that lie outside their
 * territories, and handles logout. NewApi lint is suppressed, so newer API calls need their own
 * SDK_INT checks, as done around executeOnExecutor.
 */
@SuppressLint("NewApi")
public class AcTitleCoversView extends AppActivity implements View.OnClickListener, MigrationDataListener,
        AdapterView.OnItemClickListener, FeedListFragment.OnBackKeyListener {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 41 reloads the covers and the expiration alarm. It also checks whether the
        // issue being downloaded is still in the local database.
        if (resultCode == 41) {
            try {
                APGLog.d("TUNT", "initializeCovers << 10 >>");
                initializeCovers();
                initAlarmExpirationIssue();
                // Stays true unless the downloading issue is found again among the local issues.
                // In that case the download is cancelled and its ID is kept for deletion.
                boolean needCancelDownloadingIssue = true;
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
                // Any failure above is swallowed, so the download button and the check flag below
                // are still reset.
                e.printStackTrace();
            }
            // Show download button again
            updateIssueDownloadUI(false);

            getPreferenceManager().saveBoolean("onlineIssueListCheckDone", false);
        }

        // Schedule deletion of the temporary PDF file
        if (requestCode == 42 || requestCode == 43) {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            String filePath = getPreferenceManager().getString("tempPdfFilePath", "");
            if (!filePath.isEmpty()) {
                File file = new File(filePath);
                if (file.exists()) {
                    // Assumes about 6 bytes per 1 MiB, that is 174,762.67 bytes per second. A 12
                    // MiB file gives 72 s. A 3 MiB file gives 18 s, which is raised to the 30 s
                    // floor.
                    float speed = 1024 * 1024 / 6f;
                    long time = (long) (file.length() / speed);
                    if (time < 30)
                        time = 30;
                    long triggerTime = System.currentTimeMillis() + time * 1000;
                    Date dateExpired = new Date(triggerTime);
                    Intent closeReceiverIntent = new Intent(this,
                            AlarmDeletePdfReceiver.class);
                    // The request code stays fixed and the flag is FLAG_UPDATE_CURRENT.
                    // AlarmManager.set with an equal PendingIntent replaces the earlier alarm, so
                    // only one PDF deletion is ever pending.
                    PendingIntent pending = PendingIntent.getBroadcast(this, 192835,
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
        // Schedules a single alarm for the earliest expiry among issues that may be removed.
        // Returns without scheduling when no issues are stored.
        ArrayList<EnPublicationIssue> allIssueList = BuPublicationIssue
                .getPublicationIssuesListFromDatabase(this, isTablet(),
                        getTargetPublication(), getPreferenceManager().getString("KEY_PUBLICATION_FOLDER", ""), appKey, "0000",
                        "0000", "");
        if (allIssueList == null || allIssueList.isEmpty()) {
            return;
        }
        // -1 marks that no candidate has been seen yet, because expirations of 0 are skipped.
        long min = -1;
        for (EnPublicationIssue issue : allIssueList) {
            if (!issue.isCanNotBeDeleted() && issue.isForceRemove()
                    && !issue.isDoNotRemoveClientSideFlag()
                    && (issue.getExpiration() != 0)) {
                // Expiration is stored in seconds and AlarmManager needs milliseconds, so 1,000
                // becomes 1,000,000.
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
            // This request code differs from the PDF alarm's, so the two alarms never replace each
            // other. A new call still replaces the previous issue alarm.
            PendingIntent pending = PendingIntent.getBroadcast(this, 192837,
                    closeReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager mgrAlarm = Utils.getInstance(this).getAlarmManager();
            mgrAlarm.set(AlarmManager.RTC_WAKEUP, dateExpired.getTime(), pending);
        }
    }


    /**
     * Runs the territory check off the main thread. The covers, alarms and geofences are rebuilt
     * on the UI thread whether or not anything was deleted.
     */
    private class DeleteIssuesWhenManualCheckLocationTask extends
            AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            return removeIssueIfBreachTerritories();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            try {
                APGLog.e("TUNT", "initializeCovers << 03 >>");
                isShowHeadLineStripesModeAnimation = false;
                initializeCovers();
                initAlarmExpirationIssue();
                requestGeofences();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            getPreferenceManager().saveBoolean("onlineIssueListCheckDone", false);
            super.onPostExecute(result);
        }
    }

    /**
     * Ask to enable location service
     */
    private void askToEnableLocationService() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.alert_location_service_disable);
        builder.setNegativeButton(R.string.buttonOK,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DeleteIssuesWhenManualCheckLocationTask().execute();

                    }
                });
        // The dialog can't be cancelled, so OK is the only way out, and it always starts the
        // location check.
        builder.setCancelable(false);
        builder.show();
    }

    /*
     * Delete local issues that lie outside all of their territories
     */
    private boolean removeIssueIfBreachTerritories() {
        LocationManager locationManager = (LocationManager) this
                .getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        // Passing false lets a disabled provider be chosen, so the last known location may be
        // null.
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
                // Without a location, every issue that has at least one territory is deleted.
                // Issues without territories are always kept.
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
                // The running download is cancelled before its files are deleted.
                if (currentlyDownloadingIssue != null
                        && issue.getUniqueID().equalsIgnoreCase(
                        currentlyDownloadingIssue.getUniqueID())) {
                    cancelIssueDownload(currentlyDownloadingIssue);
                    strIssueIDToDelete = currentlyDownloadingIssue.getUniqueID();
                }
                BuPublicationIssue
                        .deletePublicationIssueByID(this,
                                getTargetPublication(), getPreferenceManager().getString("KEY_PUBLICATION_FOLDER", ""),
                                issue.getUniqueID(), true);
                // A logging failure doesn't stop the remaining deletions.
                if (issue.isLogEvents() || getPreferenceManager().getBoolean("logAllIssueEvents", false))
                    try {
                        EventLogger.init(this).logEventOfType(LogEvent.EventType_DocumentGeofenceRemoved, issue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
            // Returns true only when something was deleted and the broadcast was sent. A failure
            // partway through returns false even after some deletions.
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
     * Returns true for an empty list. A distance equal to the radius counts as outside, and the
     * radius must share the unit of the haversine result.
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
                        // The geofence ID is the territory ID as a string. The enter and exit
                        // handlers match the transition IDs against territory IDs as ints.
                        SimpleGeofence geofence = new SimpleGeofence(String.valueOf(ter.getId()),
                                ter.getLatitude(), ter.getLongitude(),
                                (float) ter.getRadius(), Geofence.NEVER_EXPIRE,
                                Geofence.GEOFENCE_TRANSITION_ENTER
                                        | Geofence.GEOFENCE_TRANSITION_EXIT);
                        geofences.add(geofence.toGeofence());
                    }

                }
            }
        // Nothing is registered without a Play services connection, a requester or any territory.
        if (GeofenceUtils.isGooglePlayServicesConnected(AcTitleCoversView.this)
                && geofenceRequester != null && !geofences.isEmpty()) {
            try {
                geofenceRequester.addGeofences(geofences);
            } catch (UnsupportedOperationException e) {
                // Ignored
            }
        }
    }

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
        // Territories whose IDs are in the exit list are dropped. An issue is deleted only if one
        // of its territories was exited and, when a location is known, that location lies outside
        // every remaining territory.
        ArrayList<EnPublicationIssue> allLocalIssuesList = BuPublicationIssue
                .getPublicationIssuesListFromDatabase(this, isTablet(),
                        getTargetPublication(), getPreferenceManager().getString("KEY_PUBLICATION_FOLDER", ""),
                        appKey, "0000", "0000", null);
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
                        // If every territory was exited, the remaining list is empty and the issue
                        // is always deleted.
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
        builder.setMessage(R.string.msg_delete_issues_breach_geo);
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

                                // Dismisses any earlier progress dialog before replacing the
                                // reference, so that dialog isn't left showing.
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
                                // executeOnExecutor exists from API 11. The serial executor queues
                                // deregistration behind other serially run tasks.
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

    private void reloadData() {
        refreshInterfaceForOrientation();
        setupBackGroundForButtonContent();
        setupBackGroundForButtonRead();
        getPreferenceManager().saveBoolean("onlineIssueListCheckDone", false);
        // The visible list starts empty before loadView and the server recheck rebuild it.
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

    public void refresh(View v) {
        // With a single value the rotation starts from the view's current angle and turns to 360
        // over 2000 ms, repeating without end. Nothing here stops it.
        ObjectAnimator anim = ObjectAnimator.ofFloat(v, "rotation",
                new float[]{360}).setDuration(2000);
        anim.setRepeatMode(ObjectAnimator.INFINITE);
        anim.setRepeatCount(ObjectAnimator.INFINITE);
        anim.setInterpolator(new LinearInterpolator()); // Linear interpolation for smooth rotation
        anim.start();
    }

    /**
     * Static, so it is shared by all instances and outlives the activity. It stays null when
     * nothing is downloading.
     */
    public static EnPublicationIssue currentlyDownloadingIssue;

    private byte[] appKey;

    private DeregistrationAsyncTask deregistrationAsyncTask;

    private GeofenceRemover geofenceRemover;

    private GeofenceRequester geofenceRequester;

    private ProgressDialog mProgressDialog;

    private TextView mTxvNoIssue;

    private String strIssueIDToDelete;

    private List<EnPublicationIssue> visibleIssuesList;

    private TextView mTxvIssueRefresh;

    @Override
    public void onMigrateError() {
        APGLog.d("TamNV", "migrate error");
        // A failed migration is started again, with no retry count kept here.
        migrateDataFromExternalToInternal();
    }

    private void migrateDataFromExternalToInternal() {
        APGLog.d("TamNV", "Migration completed --- "
                + getPreferenceManager().getBoolean("MIGRATION_COMPLETED",
                false));
        MigrationDataFromExternalToInternal migration = new MigrationDataFromExternalToInternal();
        if (Build.VERSION.SDK_INT >= 11) {
            // The thread pool lets the migration run beside tasks queued on the serial executor.
            migration.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            migration.execute();
        }
    }

}
