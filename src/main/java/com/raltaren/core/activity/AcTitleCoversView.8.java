package com.raltaren.core.activity;
import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltaren.core.R;
import com.raltaren.core.entity.EnHeadline;
import com.raltaren.core.entity.EnPublicationIssue;
import com.raltaren.core.interfaces.MigrationDataListener;
import com.raltaren.core.parser.plist.PlistParser;
import com.raltaren.core.util.APGLog;
import com.raltaren.core.util.LayoutUtils;
import com.raltaren.core.util.Utils;
import com.raltaren.core.view.CoverFlow;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import vn.kloon.android.core.util.PreferenceManager;

/**
 * Title screen activity showing issue covers in a cover flow, with a headline list as the other
 * view. It is the click listener for its own bottom buttons and for the headline bar buttons.
 */
@SuppressLint("NewApi")
public class AcTitleCoversView extends AppActivity implements
		View.OnClickListener, MigrationDataListener, AdapterView.OnItemClickListener, FeedListFragment.OnBackKeyListener {

	/**
	 * Decides which list's emptiness drives the status message. False means the headline list is
	 * the one in use.
	 */
	private boolean isIssueListShowed = false;

	private RelativeLayout mRlaLayer1, mRlaLayer3, mRelHeadlineGrid;
	private CoverFlow mCvfIssue;
	private TextView mTxvIssueName;
	private Button mBtnRead, mBtnContent, mBtnBack;
	private LinearLayout mLinButtonsBottom,mLLayoutBack3,mLLayoutContent3,mLLayoutRefresh3,mLLayoutInfo3, mLLayoutRead3,mLLayout3;
	private Button mBtnRefresh, mBtnInfo;
	private AssetManager assetMannager;

	//listView
	private ListView mHeadlineListView;
	private RelativeLayout mRlaHeadlineLayer;
	private ProgressBar pgrsIssueListDownload, pgrsHeadlineListDownload;
	private View mBtnHeadlineRefresh;
	
	// Issue list layout
	private List<EnPublicationIssue> visibleIssuesList;
	private List<EnHeadline> localHeadlineList;
	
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

		// Asset names are built from the exact pixel size, e.g.
		// "title_background_1080x1920_phone.png". Width and height follow the current orientation,
		// so landscape looks for a different file.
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
				
				if (metrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH && mHeightD < 1920) {
					// Shrinks the cover on screens shorter than the density's reference height, in
					// float arithmetic. For example, 600 * 1794 / 1920 gives about 560.6.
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
		// The cover flow is 1.4 times the cover height, leaving room around the image (500 px
		// gives 700 px).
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
		        // A smallest width of exactly 600 dp takes the sw600 branch; only values above 600
		        // use the sw720 dimensions.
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
				
				if (metrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH && mHeightD < 1920) {
					// Pulls the cover flow up by the missing pixels, then pushes it back by a
					// ninth of the cover height. For example, 1920 - 1794 = 126 up and 560/9 ≈ 62
					// down.
					coverFlowMarginTop -=  1920 - mHeightD;
					coverFlowMarginTop += mImageHeight / 9;
				} else if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH && mHeightD < 1280) {
					coverFlowMarginTop -=  1280 - mHeightD;
					// Same adjustment for xhdpi, with a fixed 76 px instead of a fraction of the
					// cover height.
					coverFlowMarginTop += 76;
				}
			} else {
				coverFlowMarginTop = rs.getDimension(R.dimen.cover_flow_phone_landscape_margin_top);
				
				/* Setting headline list margin */
				stripesHeadlineMarginTop = (int) rs.getDimension(R.dimen.headline_list_Landscape_margin_top);
				
				gridsHeadlineMarginTop = rs.getDimensionPixelSize(R.dimen.headline_grid_margin_top_landscape_phone);
				
				// Landscape nudges use the width, since the width is the long side here. For
				// example, a 420 px cover adds 6 px.
				if (metrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH && mWidthD < 1920) {
					coverFlowMarginTop += mImageHeight / 70;
				} else if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH && mWidthD > 720) {
					// For example, a height of 720 gives 0 - 80, so the cover flow moves up 80 px.
					coverFlowMarginTop += mHeightD - 720;
					coverFlowMarginTop -= 80;
				}
			}
			
		}
		if (isTablet()) {
			Configuration config = rs.getConfiguration();         
	        if (config.smallestScreenWidthDp > 600){
	           	// On screens wider than 600 dp the list margin is multiplied by scaledDensity,
	           	// e.g. 40 * 2.0 = 80.
	           	stripesHeadline.topMargin = (int) (stripesHeadlineMarginTop*metrics.scaledDensity);
	           	linGridsHeadline.topMargin = gridsHeadlineMarginTop;
	        }else{
	        	if(metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH){
		        	// The compound assignment narrows back to int, so 25 * 1.5 becomes 37.
		        	stripesHeadlineMarginTop*=1.5;
		        	int headlineListWidth = rs.getDimensionPixelSize(R.dimen.headline_item_width);
		        	stripesHeadline.width = (int)(headlineListWidth*1.5);
		        	linGridsHeadline.topMargin = (int)(gridsHeadlineMarginTop*1.5);
		        }
	        	stripesHeadline.topMargin = stripesHeadlineMarginTop;
	        	linGridsHeadline.topMargin = gridsHeadlineMarginTop;
			}
		} else {
			stripesHeadline.topMargin = stripesHeadlineMarginTop;
		}
		
		// Lifts the cover flow by a fifth of the cover height. For example, a 100 px margin with a
		// 500 px cover gives 0, and the result can be negative.
		layoutParams.topMargin = (int) (coverFlowMarginTop - mImageHeight * 0.2f);
		
		/* Load background - Change Layer 1 Background (Title) */
		Drawable d = Utils.getDrawableFromAsset(this, strBackgroundLayer1.toString());
		
		// The exact-resolution file is tried first. Only if it cannot be set does the lookup by
		// screen resolution run.
		if (!Utils.setBackgroundDrawable(mRlaLayer1, d)) {
			d = LayoutUtils.getDrawableFromAssetForScreenRes(this, mWidthD, mHeightD, isTablet(), "title_background_", ".png");
			Utils.setBackgroundDrawable(mRlaLayer1, d);
		}
		
		/* Load background - Change Layer 3 Background (Bottom) */
		d = Utils.getDrawableFromAsset(this, strBackgroundLayer3.toString());
		
		if (Utils.setBackgroundDrawable(mRlaLayer3, d)) {
			// This branch uses the bitmap's own size, so it expects the drawable here to be a
			// BitmapDrawable.
			Bitmap bitmap3 = ((BitmapDrawable) d).getBitmap();
			// Full screen width, with the height kept in the bitmap's aspect ratio. The multiply
			// comes before the divide so integer division does not lose the result: a 1536x200
			// image on a 768 px screen gives 200 * 768 / 1536 = 100.
			RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bitmap3.getHeight() * mWidthD / bitmap3.getWidth());
			rLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mRlaLayer3.setLayoutParams(rLayoutParams);
		} else {
			d = LayoutUtils.adjustBottomHomeScreen(this, mWidthD, mHeightD, isTablet(), "title_background_bottom_", ".png", mRlaLayer3);
			Utils.setBackgroundDrawable(mRlaLayer3, d);
		}
		
		
		// The headline layer is optional; without it the headline bar buttons are neither wired
		// nor styled.
		if(mRlaHeadlineLayer != null){
			
			/* Get Icon drawable from resource */
			int headlineBarHeight = (int) (getResources().getDimensionPixelSize(R.dimen.headline_bottom_bar_height) / 96f * 40);
			Drawable drawableBack =  getResources().getDrawable(R.drawable.ic_headline_back);
			Drawable drawableRefresh =  getResources().getDrawable(R.drawable.ic_headline_refresh);
			Drawable drawableInfo =  getResources().getDrawable(R.drawable.ic_headline_info);
			Drawable drawableSearch =  getResources().getDrawable(R.drawable.ic_headline_search);
			
			/* Init Views Headline List */
	        pgrsHeadlineListDownload = (ProgressBar) mRlaHeadlineLayer.findViewById(R.id.pgrs_headline_refresh);
			// The layout decides the style. ImageButton bars get icons only, and any other bar is
			// cast to Button and gets a text label with a left icon. mBtnHeadlineRefresh is a View
			// so it can hold either kind.
			if (mRlaHeadlineLayer.findViewById(R.id.btn_headline_back) instanceof ImageButton) {
				ImageButton imgBtnBack = (ImageButton) mRlaHeadlineLayer.findViewById(R.id.btn_headline_back);
				mBtnHeadlineRefresh = (ImageButton) mRlaHeadlineLayer.findViewById(R.id.btn_headline_refresh);
				ImageButton imgBtnInfo = (ImageButton) mRlaHeadlineLayer.findViewById(R.id.btn_headline_info);
				ImageButton imgBtnSearch = (ImageButton) mRlaHeadlineLayer.findViewById(R.id.btn_headline_search);
				 
				imgBtnBack.setOnClickListener(this);
				((ImageButton)mBtnHeadlineRefresh).setOnClickListener(this);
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
		        ((Button)mBtnHeadlineRefresh).setOnClickListener(this);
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
		
		// Only the phone branch below changes these params; the tablet branch positions the label
		// through the preference offsets.
		ViewGroup.MarginLayoutParams coverLableLayoutParams = (ViewGroup.MarginLayoutParams) mTxvIssueName.getLayoutParams();
		if (isTablet()) {   
			Configuration config = rs.getConfiguration();         
	        if (config.smallestScreenWidthDp > 600){
	        	 // Button geometry for tablets comes from a plist asset chosen by the same 600 dp
	        	 // split as the margins above.
	        	 plistPath = Utils.getButtonConfResource(Utils.getAssetFolderPath(isTablet()), "ButtonConf", "sw720", ".plist");
			}else{
				plistPath = Utils.getButtonConfResource(Utils.getAssetFolderPath(isTablet()), "ButtonConf", "sw600", ".plist");
			}
	       APGLog.d("Ana", "plistPath: "+plistPath);
		   InputStream inputPlist = null;
		   try {
			   	// Any Throwable from opening or parsing is printed and layout continues with
			   	// whatever values preferences already hold. The stream is closed in finally
			   	// whether or not parsing succeeded.
			   	inputPlist = assetMannager.open(plistPath);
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
		   // Every offset and size below defaults to 0 when its key is absent.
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
			   // Only the stored value 1 centers the progress bar; any other value, including an
			   // absent key, does not.
			   int centerInPatent = pm.getInt("CUSTOM_PROGRESSBAR_REFRESH_CENTERINPARENT",0);
			   boolean isCenter = centerInPatent == 1 ? true : false;
			   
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
			   
			   // config is the one read above for the plist choice. Above 600 dp the stored values
			   // are scaled by scaledDensity and truncated (e.g. 15 * 1.5 = 22); otherwise they
			   // are used unchanged.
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
			   // The back button takes the refresh button's offsets and size, so the two share one
			   // frame.
			   LayoutUtils.setLayout(mLRefresh, 0, mRRefresh, mTRefresh, hRefresh, wRefresh, false, mBtnBack);
			   LayoutUtils.setLayout(mLContent, 0, mRContent, mTContent, hContent, wContent, false, mBtnContent);
			   LayoutUtils.setLayout(mLRead, 0, mRRead, mTRead, hRead, wRead, false, mBtnRead);
			   LayoutUtils.setLayout(mLInfo, 0, mRInfo, mTInfo, hInfo, wInfo, false, mBtnInfo);
			   
			   // The progress bar has its own offsets but shares the center flag in both
			   // orientations.
			   LayoutUtils.setLayout(mLPRORefresh, 0, mRPRORefresh, mTPRORefresh, hPRORefresh, wPRORefresh, isCenter, pgrsIssueListDownload);
		   }else{
			   // Landscape reads the LANDSCAPE offset keys, but the size keys are the same as in
			   // portrait.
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
			   int centerInPatent = pm.getInt("CUSTOM_PROGRESSBAR_REFRESH_CENTERINPARENT",0);
			   boolean isCenter = centerInPatent == 1 ? true : false;
			  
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
			// Phones ignore the plist and preferences; label, buttons and headline grid are placed
			// from dimension resources only.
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
			// A null list means it has not been set yet, and the status is left as it is. An empty
			// list shows the no-issues status.
			if(visibleIssuesList != null)
			{
				displayStatusNoIssuesAvailable(visibleIssuesList.size() == 0);
			}
			
		} else {
			if(localHeadlineList != null)
			{
				displayStatusNoIssuesAvailable(localHeadlineList.size() == 0);
				// In headline mode the Read and Content buttons are hidden. This only happens once
				// the headline list is set.
				mLLayoutRead3.setVisibility(View.GONE);
				mLLayoutContent3.setVisibility(View.GONE);
			}
		}
	}
}
