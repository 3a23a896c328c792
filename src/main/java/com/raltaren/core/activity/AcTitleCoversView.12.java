package com.raltaren.core.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.raltaren.core.R;
import com.raltaren.core.business.BuPublicationIssue;
import com.raltaren.core.database.services.PublicationIssueSqliteService;
import com.raltaren.core.entity.EnHeadline;
import com.raltaren.core.entity.EnPublicationIssue;
import com.raltaren.core.interfaces.MigrationDataListener;
import com.raltaren.core.util.APGLog;
import com.raltaren.core.util.LayoutUtils;
import com.raltaren.core.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import vn.kloon.android.core.exceptions.ApplicationException;
import vn.kloon.android.core.util.StringUtils;

/*
 * This file is one section of the larger AcTitleCoversView class. This section covers
 * headline password handling, grid and list sizing helpers, scroll and fling animations
 * for the headline layer, and the background tasks that migrate and encrypt publication data.
 *
 * Members declared in other sections that this code calls:
 *   private void loadView()
 *   private void initializeCovers() throws Throwable
 *   private void recheckServerIssues()
 *   public void onMigrateError()
 *   private void createSubViewForMigrateData()
 *   private void showAlertConfirmFreeInternalStorage()
 */
@SuppressLint("NewApi")

public class AcTitleCoversView extends AppActivity implements
		View.OnClickListener, MigrationDataListener,
		AdapterView.OnItemClickListener, FeedListFragment.OnBackKeyListener {

	private List<EnHeadline> localHeadlineList;
	private ListView mHeadlineListView;

	// Using app key for migrating when having encryption
	private byte[] appKey;

	private int hierarchyMode;
	private RelativeLayout mRlaLayer3;
	private RelativeLayout mRlaHeadlineLayer;
	private String currentHeadlineId;
	private ScrollView mScrHeadlineGrid;
	private LinearLayout mLinHeadlineGrid;

	// whether to animate showing the headline stripes mode
	private boolean isShowHeadLineStripesModeAnimation = false;


	/**
	 * Returns without a dialog when there is no headline or its password is blank.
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
									// Set only after a correct password.
									currentHeadlineId = headline.getId();

									// Store current headline flow string to preference
									StringBuilder headlineFlowBuilder = new StringBuilder(
											getPreferenceManager()
											.getString("headline_flow", ""));
									// Appends the id to a semicolon-separated list, adding a
									// separator only when the stored value is non-empty and lacks
									// one. For example, "a;b" becomes "a;b;c" and "" becomes "c".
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

										// Reset so the reload does not animate the stripes mode.
										isShowHeadLineStripesModeAnimation = false;
										APGLog.e("COVERS",
												"initializeCovers << 17 >>");
										initializeCovers();
									} catch (Throwable e) {
										// Errors while reloading are only printed. The password
										// dialog has already closed.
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
		// Hides the keyboard on every dismissal, whether by OK, cancel or back.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Hide soft key board
				LayoutUtils.hideSoftKeyBoard(
						edtPassword.getWindowToken(), AcTitleCoversView.this);
			}
		});

		// Set before show so the keyboard opens along with the dialog.
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		// Show dialog after all things are done
		dialog.show();
	}

	private boolean isScrollViewHaveScroll(){
		// True only when the grid content is taller than the scroll view showing it.
		return (mScrHeadlineGrid != null && mLinHeadlineGrid != null && mLinHeadlineGrid.getHeight() > mScrHeadlineGrid
				.getHeight());
	}

	//get height of GridView
	private int getItemHeightofGridView(GridView gridView, int items) {
		ListAdapter mAdapter = gridView.getAdapter();
		// Rounds up so a partly filled last row counts. For example, 7 items in 3 columns give 3
		// rows and 2 spacing gaps.
		int rowCount = (int) Math.ceil((double)items/gridView.getNumColumns());
		int verticalSpacing = gridView.getVerticalSpacing() * (rowCount - 1);

		int listviewElementsHeight = verticalSpacing;
		// Measures only position 0, so every row is taken to be as tall as the first item.
		View listItem = mAdapter.getView(0, null, gridView);
		listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		listviewElementsHeight += (listItem.getMeasuredHeight() * rowCount);

		return listviewElementsHeight;
	}

	private boolean isGridViewHaveScroll(GridView gridview){
		// The grid counts as scrolled when the first item is off the top or the last item is off
		// the bottom.
		return (gridview != null && (gridview.getFirstVisiblePosition() != 0 ||
				gridview.getLastVisiblePosition() + 1 != gridview.getCount()));
	}

	private void initGrid(GridView grid,
			int screenWidth,
			int numbOfCol,
			int columnWith,
			int horizontalSpacing){

		ViewGroup.MarginLayoutParams gridsHeadline = (ViewGroup.MarginLayoutParams) grid.getLayoutParams();
		int numbOfHorizSpace = numbOfCol - 1;
		int withOfCols = columnWith * numbOfCol;
		int withOfHorizSpaces = numbOfHorizSpace * horizontalSpacing;
		// Splits the width left after columns, spacing and margins evenly between the sides. For
		// example, 1080 - (3*300 + 2*20) - (20+20) = 100 gives 50 px each side. An odd remainder
		// loses one pixel to integer division.
		int padding =  screenWidth-(withOfCols + withOfHorizSpaces) - ( gridsHeadline.leftMargin + gridsHeadline.rightMargin);
		grid.setPadding(padding / 2, 0, padding / 2, 0);
	}
	class HeadlineGestureListener extends GestureDetector.SimpleOnGestureListener {

		private static final int SWIPE_MIN_DISTANCE = 20;
		private static final int SWIPE_THRESHOLD_VELOCITY = 20;
		int mLastFirstVisibleItem;
		float lastY;

		@Override
		public boolean onFling(final MotionEvent e1,final MotionEvent e2,final float velocityX,final  float velocityY) {
			// Fling is handled only in mode 3, and only when every list item fits on screen so the
			// list itself cannot scroll.
			if(hierarchyMode == 3){
				if (mHeadlineListView != null && (mHeadlineListView.getFirstVisiblePosition() == 0 &&
						mHeadlineListView.getLastVisiblePosition() + 1 == mHeadlineListView.getCount()) && localHeadlineList != null) {
					DisplayMetrics metrics = Utils.getDisplayMetrics(getApplicationContext());
					ViewGroup.MarginLayoutParams stripesHeadline = (ViewGroup.MarginLayoutParams) mHeadlineListView.getLayoutParams();
					int topMargin = stripesHeadline.topMargin;
					// Adds one divider per headline to the measured height of the visible
					// children.
					int listHeight = getItemHeightofListView(mHeadlineListView, mHeadlineListView.getChildCount())
							+ (mHeadlineListView.getDividerHeight() * localHeadlineList.size());
					int bottomBarHeight = getResources().getDimensionPixelSize(R.dimen.headline_bottom_bar_height);
					int screenHeight = metrics.heightPixels;
					// The layer is toggled only if the list would reach under the bottom bar area.
					if ((topMargin + listHeight) > ( screenHeight -
							bottomBarHeight)) {
						// e1 is the down event. A y drop of more than 20 px means an upward fling,
						// which hides the layer.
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
			// Returns false so the fling is not reported as consumed.
			return false;

		}

		@Override
		public boolean onDown(MotionEvent e) {
			lastY = e.getY();
			// Records the start y that mode 1 compares the first scroll event against.
			return super.onDown(e);
		}

		@Override
		public boolean onScroll(final MotionEvent e1,final  MotionEvent e2,final float distanceX,final float distanceY) {
			if (hierarchyMode == 3) {
				// Mode 3 judges direction from the list's first visible position, not from finger
				// movement.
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
				// Updated on every call so the next comparison is against the latest position.
				mLastFirstVisibleItem = currentFirstVisibleItem;

			} else if (hierarchyMode == 1) {
				if (isScrollViewHaveScroll()) {
					float currentY = e2.getY();
					// lastY moves in every branch, so each event is compared with the previous
					// one, not the down point.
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
		 * Each item is measured with no size limit, so its natural height is summed.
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


	private class MigrationDataFromExternalToInternal extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog progressDialog;
		private boolean isNotEnoughStorage = false;
		private MigrationDataListener migrationDataListener;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Hides both layers before the migration view is built.
			mRlaLayer3.setVisibility(View.GONE);
			mRlaHeadlineLayer.setVisibility(View.GONE);
			createSubViewForMigrateData();

			String sourcePath = Utils.getPublicationFolderInSDCard(
					AcTitleCoversView.this,
					getPreferenceManager().getString(
							"KEY_PUBLICATION_FOLDER", ""));
			File source = new File(sourcePath);
			// The progress dialog exists only when there is something to copy. onPostExecute
			// null-checks it for that reason.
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
				// No external folder is treated as success, so onPostExecute marks migration
				// completed without copying anything.
				if (!source.exists()) {
					result = true;
					APGLog.d("MIGRATE", "Migration already done because this version don't save file to external");
				} else {

					// keep 100 MB of internal storage free
					long available = Utils.getInternalAvailableSpace() - (100 * 1024 * 1024);
					long dataSize = Utils.getFolderSize(source);
					// Equality also counts as not enough storage, so the data must fit strictly
					// below the reserve line.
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
				// An IOException leaves isNotEnoughStorage false, so onPostExecute reports it
				// through the listener, if one is set.
				result = false;
			} catch (Throwable e) {
				e.printStackTrace();
				// Only an ApplicationException whose message equals this string resource counts as
				// a storage shortage. The partly filled destination is then deleted. Any other
				// Throwable just leaves result false.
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

			// The storage shortage is checked before result, so it wins even if result were true.
			if(isNotEnoughStorage){

				showAlertConfirmFreeInternalStorage();
			}else if(result){

				// The completion flags are saved before the external copy is deleted.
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
				// The external copy is removed only on success. After a failure or storage
				// shortage the source stays in place.
				Utils.deleteDirectory(source);
				loadView();
				recheckServerIssues();
			}else{

				// With no listener set, a failed migration has no visible outcome.
				if(migrationDataListener != null){
					migrationDataListener.onMigrateError();
				}
			}
		}

		public void setMigrationDataListener(MigrationDataListener migrationDataListener){
			this.migrationDataListener = migrationDataListener;
		}
	}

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
				// A null or empty list still ends with result true, so encryption is marked
				// completed.
				if(lstIssues != null && lstIssues.size() > 0){
					String strTargetPublicationFolder = getPreferenceManager().getString("KEY_PUBLICATION_FOLDER", "");
					for(String issue : lstIssues){
						String strIssueFolder = Utils.getIssueFolderPathInInternal(AcTitleCoversView.this, strTargetPublicationFolder, issue);
						File issueFolder = new File(strIssueFolder);
						// Issues whose folder is missing or is not a directory are skipped without
						// failing the task.
						if(issueFolder.exists() && issueFolder.isDirectory()){
							Utils.encryptData(issueFolder, AcTitleCoversView.this, appKey, "0000",
									"0000", strIssueFolder);
						}
					}
				}

				result = true;
			} catch (Throwable e) {
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// progressDialog is always created in onPreExecute, so it is non-null here.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (result) {
				getPreferenceManager().saveBoolean("MIGRATION_ENCRYPTION_COMPLETED", true);
				loadView();
				recheckServerIssues();
			}
		}
	}

}
