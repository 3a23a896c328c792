package com.raltaren.core.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LruCache;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltaren.core.R;
import com.raltaren.core.adapter.FeedSourcesAdapter;
import com.raltaren.core.feeds.DrawerItemClickListener;
import com.raltaren.core.feeds.FeedDataSource;
import com.raltaren.core.interfaces.MigrationDataListener;
import com.raltaren.core.util.APGLog;
import com.raltaren.core.util.Utils;
import com.raltaren.core.view.DragLayout;
import com.raltaren.core.view.DraggedDrawer;
import vn.kloon.android.core.util.StringUtils;

@SuppressLint({ "NewApi" })
public class AcTitleCoversView extends AppActivity implements
		View.OnClickListener, MigrationDataListener, AdapterView.OnItemClickListener,
		FeedListFragment.OnBackKeyListener {

	private ListView mDrawerList;

	private Drawable backgroundButtonInfo;
	private Drawable backgroundButtonRefresh;

	private Drawable backgroundButtonBack;

	private Drawable imageContent;
	private Drawable imageRead;

	private DraggedDrawer rightDrawer;

	private DragLayout mDrawerLayout;

	private boolean isShowHeadLineStripesModeAnimation = false;

	private boolean mFullScreenExpanded = false;

	private boolean noIssuesViewVisible = false;

	private Button mBtnBack;
	private Button mBtnContent;
	private Button mBtnInfo;
	private Button mBtnRead;
	private Button mBtnRefresh;

	private LinearLayout mLLayoutContent3;
	private LinearLayout mLLayoutRead3;

	private LruCache<String, Bitmap> mMemoryCache;

	private RefreshBroadcastReceiver mRefreshBroadcastReceiver;

	private RelativeLayout mRlaLayer1;
	private RelativeLayout mRlaLayer3;

	private TextView mTxvIssueName;

	private ProgressBar pgrsIssueListDownload;

	private GeofenceReceiver geofenceReceiver;

	private int textColorButtonContentInt;
	private int textColorButtonReadInt;

	private ImageView mHandle;

	private ImageView btnShowFeeds;

	/**
	 * init the side drawer panel with the feed sources list
	 */
	private void initSideDrawerPanel() {
		mHandle = (ImageView) findViewById(R.id.right_handle);
		mDrawerLayout = (DragLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerLockMode(1);

		rightDrawer = (DraggedDrawer) findViewById(R.id.right);
		rightDrawer.setDrawerListener(new DraggedDrawer.SimpleDrawerListener() {
			@Override
			public void onDrawerSlide(float openRatio) {
				// The handle shows the close icon once the drawer is more than half open, for
				// example at a ratio of 0.6, and the open icon at 0.5 or below.
				if (openRatio > 0.5) {
					mHandle.setImageResource(R.drawable.drawer_close);
				} else {
					mHandle.setImageResource(R.drawable.drawer_open);
				}
			}

			@Override
			public void onDrawerStateChanged(int state) {
				switch (state) {
				case 0:
					// Only state 0 updates the handle; every other state leaves it as it is.
					if (mDrawerLayout.isDrawerVisible(rightDrawer)) {
						if (mFullScreenExpanded) {
							mHandle.setImageResource(R.drawable.drawer_close_right);
						} else {
							mHandle.setImageResource(R.drawable.drawer_close);
							if (FeedDataSource.getInstance().getStatusSourceRetrieved() == 1) {
								mDrawerLayout.setDrawerLockMode(2);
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

		// The view is looked up again under the same id, so the listener set above stays attached
		// to it.
		rightDrawer = ((DraggedDrawer) findViewById(R.id.right));
		rightDrawer.setEdgeDraggable(true);
		mDrawerList = (ListView) findViewById(R.id.list_drawer);
		// The first-time handler is attached only until the "feedAnimationShowed" preference is
		// true.
		if (!getPreferenceManager().getBoolean("feedAnimationShowed", false)) {
			mDrawerLayout.setHandler(feedFirstTimeXPHandler);
		}

		// the drawer covers part of the screen unless it is expanded to full screen
		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		// A drawer that is not expanded covers part of the width: on a 1080 px phone it is 864 px
		// (0.8), and on a 1600 px tablet it is 800 px (0.5). The height is always the full display
		// height.
		if (!mFullScreenExpanded) {
			if (isTablet()) {
				width = (int) (width * 0.5);
			} else {
				width = (int) (width * 0.8);
			}
		}
		
		// The cast holds only while the drawer's parent is a DragLayout.
		DragLayout.LayoutParams layoutParams = (DragLayout.LayoutParams) rightDrawer.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = height;
		rightDrawer.setLayoutParams(layoutParams);

		// This is the same view as mHandle (same id), so the icon swaps from the drawer listener
		// and this click handler act on one ImageView.
		btnShowFeeds = (ImageView) findViewById(R.id.right_handle);
		btnShowFeeds.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				int statusSourcesMode = FeedDataSource.getInstance().getStatusSourceRetrieved();
				// The && binds tighter than ||, so full screen expansion alone sends the click to
				// onBackKeyPressed. Otherwise a hidden drawer opens when the source status is not
				// 1, an open drawer with an empty back stack goes back, and any other case expands
				// the panel.
				if (!mDrawerLayout.isDrawerVisible(rightDrawer) && statusSourcesMode != 1) {
					APGLog.d("btnShowFeeds onClick mDrawerLayout.openDrawer(rightDrawer);");

					mDrawerLayout.openDrawer(rightDrawer);
					if (mFullScreenExpanded) {
						setEdgeColor();
					}

				} else if (getSupportFragmentManager()
						.getBackStackEntryCount() <= 0
						&& statusSourcesMode != 1
						|| mFullScreenExpanded) {
					APGLog.d("btnShowFeeds onClick onBackKeyPressed");
					onBackKeyPressed();

				} else {
					expandDrawerPanel();
					APGLog.d("btnShowFeeds onClick expandDrawerPanel");
				}
			}
		});
		mDrawerList.setAdapter(new FeedSourcesAdapter(this,
				R.layout.feed_source_list_item));

		mDrawerList.setOnItemClickListener(
				new DrawerItemClickListener(AcTitleCoversView.this,
						viewRequest));
	}

	@Override
	protected void onDestroy() {
		// Each receiver is removed through the mechanism it is unregistered from here: the
		// activity for the refresh receiver and LocalBroadcastManager for the geofence receiver.
		super.onDestroy();

		// The cache may never have been created, so null is skipped.
		if (mMemoryCache != null) {
			mMemoryCache.evictAll();
		}

		if (mRefreshBroadcastReceiver != null)
			unregisterReceiver(mRefreshBroadcastReceiver);
		
		LocalBroadcastManager.getInstance(this).unregisterReceiver(geofenceReceiver);
		removeGeofencesByIntent();
		isShowHeadLineStripesModeAnimation = false;
	}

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
			// The dialog cannot be cancelled, so OK is the only way out, and OK finishes the
			// activity. The dialog is not shown if the activity is already finishing.
			dlg.setCancelable(false);
			if (!isFinishing())
				dlg.show();
		}
	}

	/**
	 * init view
	 */
	private void loadView() {
		createSubView();

		// The logged height is read at call time and is 0 if layout has not run yet.
		APGLog.d("Nam",
				"3 - height of bar bottom layout: " + mRlaLayer3.getHeight());
	}

	private void createSubView() {
		mBtnRead.setTextSize(15);
		mBtnContent.setTextSize(15);
		mBtnInfo.setTextSize(15);
		mBtnRefresh.setTextSize(15);

		// The label colour is chosen in this order: CUSTOM_LABEL_TEXTCOLOR, then
		// CUSTOM_BUTTON_TEXTCOLOR when CUSTOM_BUTTONS is set, then a default based on the package
		// name. "blackColor" and "whiteColor" match case-insensitively. Any other value is applied
		// only when its code is non-zero; otherwise the colour is left untouched.
		String label_ColorIS = getPreferenceManager().getString("CUSTOM_LABEL_TEXTCOLOR", "");
		int labelColorCode = Utils.getColorHexaCode(label_ColorIS);
		if (StringUtils.isNotBlank(label_ColorIS)) {
			if ("blackColor".equalsIgnoreCase(label_ColorIS)) {
				mTxvIssueName.setTextColor(getResources().getColor(
						R.color.black));
			} else if ("whiteColor".equalsIgnoreCase(label_ColorIS)) {
				mTxvIssueName.setTextColor(getResources().getColor(
						R.color.white));
			} else if (labelColorCode != 0) {
				mTxvIssueName.setTextColor(labelColorCode);
			}
		} else if (getPreferenceManager().getBoolean("CUSTOM_BUTTONS", false)) {
			String button_ColorIS = getPreferenceManager().getString("CUSTOM_BUTTON_TEXTCOLOR", "");
			if (StringUtils.isNotBlank(button_ColorIS)) {
				if ("blackColor".equalsIgnoreCase(button_ColorIS)) {
					mTxvIssueName.setTextColor(getResources().getColor(
							R.color.black));
				} else if ("whiteColor".equalsIgnoreCase(button_ColorIS)) {
					mTxvIssueName.setTextColor(getResources().getColor(
							R.color.white));
				} else if (labelColorCode != 0) {
					mTxvIssueName.setTextColor(labelColorCode);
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

		// The text is cleared so the two buttons show only their background images.
		mBtnContent.setText("");
		mBtnRead.setText("");
		Utils.setBackgroundDrawable(mBtnContent, imageContent);
		Utils.setBackgroundDrawable(mBtnRead, imageRead);
		// The package defaults are set first so that CUSTOM_BUTTON_TEXTCOLOR below can override
		// them. The order of these two blocks matters.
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

		String button_ColorIS = getPreferenceManager().getString("CUSTOM_BUTTON_TEXTCOLOR", "");
		int button_ColorCode = Utils.getColorHexaCode(button_ColorIS);
		if (StringUtils.isNotBlank(button_ColorIS)) {
			if ("blackColor".equalsIgnoreCase(button_ColorIS)) {
				textColorButtonContentInt = getResources()
						.getColor(R.color.black);
				textColorButtonReadInt = getResources().getColor(R.color.black);
				mBtnContent.setTextColor(textColorButtonContentInt);
				mBtnRead.setTextColor(textColorButtonReadInt);
			} else if ("whiteColor".equalsIgnoreCase(button_ColorIS)) {
				textColorButtonContentInt = getResources()
						.getColor(R.color.white);
				textColorButtonReadInt = getResources().getColor(R.color.white);
				mBtnContent.setTextColor(textColorButtonContentInt);
				mBtnRead.setTextColor(textColorButtonReadInt);
			} else if (button_ColorCode != 0) {
				mBtnContent.setTextColor(button_ColorCode);
				mBtnRead.setTextColor(button_ColorCode);

			}
		}



		// Hiding the left button removes the content layout and centres the read layout. Hiding
		// the right button does the reverse. With both flags set, both layouts are gone.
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

		// The info button uses the bundled drawable unless the package is "apg" or
		// CUSTOM_REFRESH_INFO_BUTTONS is set; in that case it loads an asset, with a separate file
		// for phones.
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

		// Info text shows only on tablets, and only when the hide-text preference is false.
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

		if ("apg".equalsIgnoreCase(getApplicationContext().getPackageName())
				|| getPreferenceManager().getBoolean(
						"CUSTOM_REFRESH_INFO_BUTTONS", false)) {

			if (isTablet()) {
				backgroundButtonRefresh = Utils.getDrawableFromAsset(this,
						"android_assets/images/button_refresh.png");
			} else {
				backgroundButtonRefresh = Utils.getDrawableFromAsset(this,
						"android_assets/images/button_refresh~iphone.png");
				// On phones, a missing asset falls back to the bundled refresh drawable.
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

		if (isTablet()) {
			backgroundButtonBack = Utils.getDrawableFromAsset(this,
					"android_assets/images/button_back.png");
		} else {
			backgroundButtonBack = Utils.getDrawableFromAsset(this,
					"android_assets/images/button_back~iphone.png");
			// On phones, a missing back asset falls back to the bundled back drawable.
			if (backgroundButtonBack == null) {
				backgroundButtonBack = getResources().getDrawable(
						R.drawable.back);
			}
		}
		Utils.setBackgroundDrawable(mBtnBack, backgroundButtonBack);

		if (getPreferenceManager().getBoolean(
				"NO_ONLINE", false)) {

			// With NO_ONLINE set, the progress bar is removed from the layout rather than hidden.
			mRlaLayer1.removeView(pgrsIssueListDownload);

		}

		if (getPreferenceManager().getBoolean(
				"CUSTOM_REFRESH_INFO_BUTTONS", false)) {

		}

		if (getPreferenceManager().getBoolean(
				"CUSTOM_REFRESH_INFO_BUTTONS", false)) {
			String button_ColorIS1 = getPreferenceManager().getString("CUSTOM_BUTTON_TEXTCOLOR", "");
			if (StringUtils.isNotBlank(button_ColorIS1)) {
				if ("blackColor".equalsIgnoreCase(button_ColorIS)) {
					mBtnInfo.setTextColor(getResources().getColor(
							R.color.black));
					mBtnRefresh.setTextColor(getResources().getColor(
							R.color.black));
				} else if ("whiteColor".equalsIgnoreCase(button_ColorIS1)) {
					mBtnInfo.setTextColor(getResources().getColor(
							R.color.white));
					mBtnRefresh.setTextColor(getResources().getColor(
							R.color.white));
				} else if ("rgb_71_11_11".equalsIgnoreCase(button_ColorIS1)) {
					mBtnInfo.setTextColor(getResources().getColor(
							R.color.rgb_247_52_41));
					mBtnRefresh.setTextColor(getResources().getColor(
							R.color.rgb_247_52_41));
				}
			}

		}

		// The flag is reset every time the view is built.
		noIssuesViewVisible = false;
		if (getPreferenceManager()
				.getBoolean("HIDE_REFRESH_INFO_BUTTONS", false)) {
			mBtnInfo.setVisibility(View.GONE);
			mBtnRefresh.setVisibility(View.GONE);
		}


		// The flag is true only while initializeCovers runs. A Throwable from it is printed and
		// skips the reset line, so the flag stays true until onDestroy clears it.
		try {
			APGLog.e("TUNT", "initializeCovers << 01 >>");
			isShowHeadLineStripesModeAnimation = true;
			initializeCovers();
			isShowHeadLineStripesModeAnimation = false;
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

}
