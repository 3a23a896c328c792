package com.raltaren.core.activity;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.raltaren.core.R;
import com.raltaren.core.business.BuGlobals;
import com.raltaren.core.business.BuPublicationIssue;
import com.raltaren.core.entity.EnPublicationIssue;
import com.raltaren.core.eventlogging.EventLogger;
import com.raltaren.core.eventlogging.LogEvent;
import com.raltaren.core.geofence.GeofenceUtils;
import com.raltaren.core.interfaces.MigrationDataListener;
import com.raltaren.core.util.APGLog;
import com.raltaren.core.util.Utils;
import java.util.ArrayList;
import java.util.List;
import vn.kloon.android.core.intents.IntentManager;
import vn.kloon.android.core.util.StringUtils;

@SuppressLint("NewApi")
public class AcTitleCoversView extends AppActivity implements View.OnClickListener,
		MigrationDataListener , AdapterView.OnItemClickListener , FeedListFragment.OnBackKeyListener{



	/**
	 * These flags are static, so all instances of this activity share one download state.
	 */
	public static EnPublicationIssue currentlyDownloadingIssue;
	public static boolean isCancelDownload = false;
	public static boolean isDownloadCompleted = false ;
	private static boolean isGeneratingPageCache;
	/**
	 * Utility to be executed asynchronously, to deregister the subscriber.
	 *
	 */
	private class DeregistrationAsyncTask extends AsyncTask<Integer, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Integer... params) {

			boolean result = Utils.deregistrateSubcriber(AcTitleCoversView.this);
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// The preferences are reset and isCancelDownload is set before local issues are
			// deleted, so a running download sees the cancel.
			if ( result ) {
				// case success
				// reset all preferences
				getPreferenceManager().saveString("headline_flow", "");
				getPreferenceManager().saveBoolean("appState_lockScreenRegistrationFinished", false);
				getPreferenceManager().saveBoolean("UIF_SUBCRIBER_DEREGISTRATION_ALLOWED", false);
				isCancelDownload = true;

				deleteAllLocalIssuesAsyncTask = new DeleteAllLocalIssuesAsyncTask();
				// From Honeycomb on, plain execute() runs tasks one at a time. executeOnExecutor
				// lets this deletion run beside other AsyncTasks.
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
			// The dialog is dismissed on both success and error.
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

		/**
		 * The view stays disabled until onPostExecute, so repeated taps cannot start overlapping
		 * checks.
		 */
		public CheckDeregistrationAsyncTask(View v) {

			view = v;

			// disable the view while checking
			view.setEnabled(false);
		}

		@Override
		protected Void doInBackground(Void... params) {

			String response = Utils.isSubcriberDeregistrationAllowed(AcTitleCoversView.this);

			// Any response other than "yes" or "no", including null, leaves the stored flag
			// unchanged.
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
	
	private byte[] appKey ;
	private DeleteAllLocalIssuesAsyncTask deleteAllLocalIssuesAsyncTask;
	private EnPublicationIssue longSelectedIssue;
	private ProgressDialog mProgressDialog;
	private String strIssueIDToDelete;
	private class DeleteAllLocalIssuesAsyncTask extends AsyncTask<Void,Void,Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
			

				final String keyPublicationFolder = getPreferenceManager().getString("KEY_PUBLICATION_FOLDER","");
				ArrayList<EnPublicationIssue> allLocalIssues =
						BuPublicationIssue.getPublicationIssuesListFromDatabase(AcTitleCoversView.this, isTablet(),
								getTargetPublication(), keyPublicationFolder, appKey, "0000", "0000", null);

				for (EnPublicationIssue issue : allLocalIssues) {

					// Issues flagged as not deletable are kept.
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
			// The shared download state is reset only after the deletion has finished, before the
			// next screen is chosen.
			isCancelDownload = false;
			isDownloadCompleted = false ;
			isGeneratingPageCache = false;
			currentlyDownloadingIssue = null;

			// A stored default passcode wins and triggers automatic login. Only without one is the
			// lock-screen flag checked, and if that is also unset the covers are reloaded.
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
				
				// Only expiration broadcasts with extras are checked. A long-press selection that
				// names a removed issue is cleared.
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
				
				// The running download is treated as cancelled unless its issue is still among the
				// local issues after the list changed.
				boolean isCancelDownloading = true;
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

			// These lines run even if the block above threw.
			updateIssueDownloadUI(false);
			getPreferenceManager().saveBoolean("onlineIssueListCheckDone", false);
			getPreferenceManager().saveBoolean("isSomeDocumentsExpired", false);
		}
	}
	
	private class RefreshBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ( "com.raltaren.core.action.UPDATE_HEADLINES_MODE_ACTION".equals(intent.getAction()) ) {
				// The flag is true only for the duration of the reloadHeadlinesUI call.
				isShowHeadLineStripesModeAnimation = true;
				reloadHeadlinesUI();
				isShowHeadLineStripesModeAnimation = false;
			} else {
				reloadData();
			}
		}
	}

	private boolean isShowHeadLineStripesModeAnimation = false ;

	private class DeleteIssuesWhenManualCheckLocationTask extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Void... params) {
			return removeIssueIfBreachTerritories();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {

			try {
				APGLog.e("COVERS", "initializeCovers << 03 >>");
				// The flag is cleared before the covers are rebuilt.
				isShowHeadLineStripesModeAnimation = false ;
				initializeCovers();
				initAlarmExpirationIssue();
				requestGeofences();
				
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// This runs even if rebuilding the covers or requesting geofences failed.
			getPreferenceManager().saveBoolean("onlineIssueListCheckDone", false);
			super.onPostExecute(result);
		}
	}
	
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
					
					// The issue being downloaded is cancelled before its files are deleted. Its ID
					// is kept in strIssueIDToDelete.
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
				// Other receivers learn of the removed IDs through the DELETE_ISSUES broadcast.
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
				
				// The alert shows how many issues were passed in.
				if ( null != issuesNeed2Delete ) {
					showAlertDeleteIssuesBreachGeofences(issuesNeed2Delete.size());
				}
				
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	private class OnRefreshCompletionBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Small-file download success is ignored. Headline download success rebuilds the
			// covers, and any other action refreshes the home screen.
			if(!intent.getAction().equals("com.raltaren.core.FILE_SMALL_DOWNLOAD_SUCCESSFUL")){
				if(intent.getAction().equals("com.raltaren.core.FILE_HEADLINE_DOWNLOAD_SUCCESSFUL")){
					try {
						APGLog.d("COVERS", "initializeCovers << 13 >>");
						initializeCovers();
					} catch (Throwable e) {
					}
				}
				else{
					updateRefreshHomeScreen();
				}
			}
		}
	}
	
	private class GeofenceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ( TextUtils.equals(action, "com.example.android.geofence.ACTION_GEOFENCES_DELETED") ) {

			}
			// On a transition error, every local issue with at least one territory is removed, not
			// only the issues tied to a specific fence.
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
				
				// An empty extra gives no tokens and so no IDs. A token that is not an integer
				// becomes -1, so the positions of the other IDs are kept: tokens "12", "ab", "40"
				// give 12, -1, 40.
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
				
				// Same parsing as the enter branch: an empty extra gives no IDs, and a non-numeric
				// token becomes -1.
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

}
