package com.raltaren.core.activity;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltaren.core.R;
import com.raltaren.core.entity.EnHeadline;
import com.raltaren.core.entity.EnPublicationIssue;
import com.raltaren.core.interfaces.MigrationDataListener;
import com.raltaren.core.util.APGLog;
import com.raltaren.core.util.NetworkUtils;
import com.raltaren.core.util.Utils;
import vn.kloon.android.core.intents.IntentManager;
import vn.kloon.android.core.util.StringUtils;

@SuppressLint("NewApi")
public class AcTitleCoversView extends AppActivity implements View.OnClickListener,
		MigrationDataListener, AdapterView.OnItemClickListener, FeedListFragment.OnBackKeyListener {

	/* Views in layout */
	private RelativeLayout mRlaLayer1;
	private ListView mHeadlineListView;
	private ProgressBar pgrsIssueListDownload;
	private Button mBtnRead;
	private Button mBtnContent;
	private LinearLayout mLLayoutRead3;
	private LinearLayout mLLayoutContent3;
	private Button mBtnInfo;
	private Button mBtnRefresh;
	private Button mBtnBack;

	/* Headline */
	private int hierarchyMode;
	private String currentHeadlineId;

	/**
	 * Static, so it is shared by every instance of this activity. The context menu uses it to
	 * block actions on the issue being downloaded.
	 */
	public static EnPublicationIssue currentlyDownloadingIssue = null;
	
	/* Parameters */
	private boolean noIssuesViewVisible = false;

	private boolean isShowHeadLineStripesModeAnimation = false;

	/* Uses in Context Menu */
	private EnPublicationIssue longSelectedIssue;

	private TextView mTxvIssueName;
	private Drawable imageContent, imageRead;
	private Drawable backgroundButtonInfo;
	private Drawable backgroundButtonBack;
	private Drawable backgroundButtonRefresh;
	private int textColorButtonReadInt;
	private int textColorButtonContentInt;

	boolean isRecheckServerIssue = false;

	/**
	 * Styles the home buttons and issue label from preferences and the package name. Order
	 * matters: package-specific button colors are set first, then a configured
	 * CUSTOM_BUTTON_TEXTCOLOR overrides them.
	 */
	private void createSubViewForMigrateData() {
		mBtnRead.setTextSize(15);
		mBtnContent.setTextSize(15);
		mBtnInfo.setTextSize(15);
		mBtnRefresh.setTextSize(15);

		String labelTextColor = getPreferenceManager().getString("CUSTOM_LABEL_TEXTCOLOR", "");
		// Computed before the blank check. A code of 0 is treated as "no usable color" and leaves
		// the current color as it is.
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
			// Without a label color, the label follows the button text color, but only when
			// CUSTOM_BUTTONS is on.
			if (getPreferenceManager().getBoolean("CUSTOM_BUTTONS", false)) {
				String buttonTextColor = getPreferenceManager().getString("CUSTOM_BUTTON_TEXTCOLOR", "");
				if (StringUtils.isNotBlank(buttonTextColor)) {
					if ("blackColor".equalsIgnoreCase(buttonTextColor)) {
						mTxvIssueName.setTextColor(getResources().getColor(R.color.black));
					} else if ("whiteColor".equalsIgnoreCase(buttonTextColor)) {
						mTxvIssueName.setTextColor(getResources().getColor(R.color.white));
					} else if (labelTextColorCode != 0) {
						mTxvIssueName.setTextColor(labelTextColorCode);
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
				
		// The buttons show images as their background, so their text is cleared.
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

		// Runs after the package-specific colors so a configured value wins. A numeric code colors
		// the buttons but leaves textColorButton*Int unchanged.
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
				
		// Hiding one button centers the other. The left and right checks are independent, so both
		// can end up hidden.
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
			// Tablets load the plain asset name, phones the "~iphone" variant.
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
		
		// Info text is shown only on tablets, and only while CUSTOM_REFRESH_INFO_BUTTONS_HIDE_TEXT
		// is off.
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
				
				// If the phone asset cannot be loaded, the bundled drawable is used instead.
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
		
		
		// With NO_ONLINE the spinner is removed from the layout. Later code must not assume
		// pgrsIssueListDownload is still attached.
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
	 * The dialog cannot be dismissed. Its only button closes the application.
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
	 * Phones only. In landscape with both buttons shown, the read button is pushed left and the
	 * content button right, each with a margin of a tenth of the button width. For example, a
	 * width of 245.7px is truncated to 245, then integer-divided to 24px.
	 */
	private void adjustPhoneLayoutLandscape() {
		if(!isTablet()) {
			boolean shouldLeftButtonShown = true;
			boolean shouldRightButtonShown = true;
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mLLayoutRead3.getLayoutParams(); 
			
			// These hide rules must match the ones in createSubViewForMigrateData, or the margins
			// will not fit the buttons actually shown.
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
				// Only the read layout's left margin is reset here. The content layout's right
				// margin and the gravities set in landscape keep their values.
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

	@SuppressLint("NewApi")
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// A menu appears only for a downloaded, ready, deletable issue that is not downloading,
		// and only while no server recheck runs. Otherwise the menu stays empty.
		if(longSelectedIssue == null) return;

		if(isRecheckServerIssue) {
			return;
		}

		// Issues are matched by unique ID, not by reference.
		if(currentlyDownloadingIssue != null
				&& currentlyDownloadingIssue.getUniqueID().equals(longSelectedIssue.getUniqueID())){
			return;
		}
		
		if(longSelectedIssue.isCanNotBeDeleted()){
			return;
		}
		
		if(!longSelectedIssue.isDownloadedAndReady()) return;

		// Delete has order NONE (0), so it lists before open-externally (1) and forward (2).
		menu.add(Menu.NONE, R.id.issue_menu_delete, Menu.NONE, getResources().getString(R.string.buttonDeleteIssue));

		// With any pending update, only delete is offered. Opening externally and forwarding need
		// every part to be current.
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The issue can be gone by the time an item is picked. In that case the user is told the
		// document was removed.
		if(longSelectedIssue != null) {
			int itemId = item.getItemId();
			if (itemId == R.id.issue_menu_delete) {

				showDeleteConfirmationDialog();
				
			} else if (itemId == R.id.issue_menu_open_externally) {

				showOpenExternallyConfirmationDialog();
				
			} else if (itemId == R.id.issue_menu_isse_email_forwarding) {
				
				/* 1 = issue e-mail forwarding */
				openExternallyORIssueEmailForwardingAsyncTask(1);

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
			// Showing a dialog on a finishing activity can fail, so it is skipped then.
			if (!isFinishing()) {
				alertDialog.show();
			}
		}

		return super.onContextItemSelected(item);
	}
    
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {

		EnHeadline headline = null;

		/* 3 = publication with headlines */
		if(hierarchyMode == 3){

			if(mHeadlineListView.getAdapter() == null) {
				return;
			}

			headline = (EnHeadline) mHeadlineListView.getAdapter().getItem(position);
		}

		showHeadline(headline);
	}
    
    private void showWebPage(String headlineUrl) {
    	// A null or empty URL does nothing.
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
    
    private void showHeadline(EnHeadline headline) {
    	
    	if( headline != null ) {

			/* if the headline is not protected by password, view headline content*/
			if(StringUtils.isBlank(headline.getPassword())) {

				currentHeadlineId = headline.getId();

		    	// headline_flow is a ';'-separated trail of opened headline ids. A separator is
		    	// added only if the stored value does not already end with one. For example, "a;b"
		    	// plus "c" gives "a;b;c", and "" plus "c" gives "c". Repeated ids are appended
		    	// again.
		    	StringBuilder headlineFlowBuilder = new StringBuilder(getPreferenceManager().getString("headline_flow", ""));
		    	if(headlineFlowBuilder.length() > 0 && !(headlineFlowBuilder.toString().endsWith(";"))) {
		    		headlineFlowBuilder.append(";");
		    	}
		    	headlineFlowBuilder.append(headline.getId());
		    	getPreferenceManager().saveString("headline_flow", headlineFlowBuilder.toString());
		    	
		    	// Any Throwable from reloading the covers is printed and swallowed, so a failed
		    	// reload does not end the activity.
		    	try {
					isShowHeadLineStripesModeAnimation = true;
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

}
