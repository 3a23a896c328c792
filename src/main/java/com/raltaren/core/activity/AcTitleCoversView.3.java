package com.raltaren.core.activity;
import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltaren.core.R;
import com.raltaren.core.adapter.HeadlinesAdapter;
import com.raltaren.core.business.BuHeadline;
import com.raltaren.core.business.BuPublicationIssue;
import com.raltaren.core.encrypted.image.loader.HeadlineImagesLoader;
import com.raltaren.core.entity.EnHeadline;
import com.raltaren.core.entity.EnPublicationIssue;
import com.raltaren.core.eventlogging.EventLogger;
import com.raltaren.core.eventlogging.LogEvent;
import com.raltaren.core.feeds.FeedDataSource;
import com.raltaren.core.feeds.FeedType;
import com.raltaren.core.interfaces.MigrationDataListener;
import com.raltaren.core.util.APGLog;
import com.raltaren.core.util.Utils;
import com.raltaren.core.view.CoverFlow;
import com.raltaren.core.view.DragLayout;
import com.raltaren.core.view.DraggedDrawer;
import com.raltaren.core.view.HeadlineGridItem;
import com.radaee.pdf.Global;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import vn.kloon.android.core.util.StringUtils;

/**
 * Activity for a publication's covers screen. It shows either the headline level for the current
 * position in the headline flow, or a cover flow of issues when that level has no headlines.
 */
@SuppressLint("NewApi")
public class AcTitleCoversView extends AppActivity implements View.OnClickListener,
		MigrationDataListener, AdapterView.OnItemClickListener, FeedListFragment.OnBackKeyListener {
	/**
	 * Only 3 (stripes) and 1 (grid) are handled by initializeCovers. Any other value leaves both
	 * headline views at their previous visibility.
	 */
	private int hierarchyMode;
	// GUI
	private CoverFlow mCvfIssue;
	private Button mBtnBack;
	private Button mBtnContent;
	private Button mBtnRead;
	private Button mBtnRefresh;
	private ProgressBar pgrsIssueListDownload;
	private LinearLayout mLLayoutRead3;
	private LinearLayout mLLayoutBack3;
	private LinearLayout mLLayoutContent3;
	private LinearLayout mLLayoutRefresh3;
	private LinearLayout mLinHeadlineGrid;
	private LinearLayout mLlaDownloadDialog;
	private LinearLayout mLlayoutNoIssue;
	private LinearLayout mLlayoutRefreshIssue;
	private RelativeLayout mRelHeadlineGrid;
	View headerFooterView;

	private EnPublicationIssue selectedIssue;
	private boolean isFirstTimeOpen = false;
	/**
	 * Headline bitmaps keyed by headline id, shared by the stripes adapter and the grid loader.
	 */
	private LruCache<String, Bitmap> mMemoryCache;

	private ArrayList<EnPublicationIssue> serverIssuesList;
	private EnPublicationIssue nextIssueToDownload;

	private ListView mHeadlineListView;
	private HeadlinesAdapter mHeadlineListAdapter;
	private List<EnHeadline> localHeadlineList;
	private List<EnHeadline> lstAddedHeadlines;
	private List<EnHeadline> lstDeletedHeadlines;
	private List<EnHeadline> lstUpdatedHeadlines;
	private String currentHeadlineId;
	/**
	 * Grid tiles keyed by headline id, so an update can repaint single tiles without rebuilding
	 * the grid. Replaced on every full grid rebuild.
	 */
	private Map<String, LinearLayout> tilesViewMap;
	private RelativeLayout mRlaHeadlineLayer;
	private RelativeLayout mRlaLayer3;
	private boolean mFullScreenExpanded = false;
	private boolean isUpdateHeadlineList;
	private boolean isShowHeadLineStripesModeAnimation = false;
	private boolean isIssueListShowed = false;

	boolean isRecheckServerIssue = false;

	private List<EnPublicationIssue> visibleIssuesList;
	private TextView mTxvIssueName;
	private int lastSelectedIssueIndex;

	private String openIssueID;
	private String lastSelectedIssueID;

	private byte appKey[];

	/**
	 * Rebuilds the covers screen from the database. It merges server change timestamps into the
	 * local issues, shows the headline stripes or grid, or the issue cover flow when the level has
	 * no headlines, and finally sizes the drawer. Parse and database errors propagate through the
	 * Throwable.
	 */
	private void initializeCovers() throws Throwable {
		APGLog.d("initializeCovers hierarchyMode " + hierarchyMode);
		String headlineId = "";

		// check if we must display the back button or not
		String headlineFlow = this.getPreferenceManager().getString(
				"headline_flow", "");
		if (StringUtils.isBlank(headlineFlow)) {
			View btnBack = mRlaHeadlineLayer.findViewById(R.id.btn_headline_back);
			// The bottom bar is taken as the back button's grandparent, so this depends on that
			// nesting in the layout.
			View headlineBottomBar = (View) btnBack.getParent().getParent();

			headlineBottomBar.setVisibility(View.GONE);

			btnBack.setVisibility(View.GONE);
		} else {
			// headline_flow is a ';'-separated path of headline ids, and the last one is the
			// current level. For example "4;9;17" gives "17". A blank flow keeps headlineId "",
			// the first level.
			String[] headlineIdList = headlineFlow.split(";");
			headlineId = headlineIdList[headlineIdList.length - 1];
			View btnBack = mRlaHeadlineLayer.findViewById(R.id.btn_headline_back);
			View headlineBottomBar = (View) btnBack.getParent()
					.getParent();
			headlineBottomBar.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.VISIBLE);
		}

		// Only a null result switches to refresh mode; an empty list counts as headlines present.
		// This first lookup uses "", not headlineId.
		List<EnHeadline> headlines = BuHeadline.getAllHeadlinesListFromDatabase(
				AcTitleCoversView.this, "");
		
		if (headlines == null) {
			if (this.isTablet()) {
				mLLayoutRefresh3.setVisibility(View.VISIBLE);
				mLLayoutBack3.setVisibility(View.GONE);
				
				// While the server issue list is being rechecked, the progress bar replaces the
				// refresh button.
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
		
		ArrayList<EnPublicationIssue> tempLocalIssueList = BuPublicationIssue
				.getPublicationIssuesListFromDatabase(this, this.isTablet(),
						this.getTargetPublication(), this.getPreferenceManager().getString(
										"KEY_PUBLICATION_FOLDER",
										""), this.appKey, "0000", "0000", "");
		// nextIssueToDownload is assigned only inside this block, so with no local issues it keeps
		// its value from an earlier call.
		if (!tempLocalIssueList.isEmpty()) {
			EnPublicationIssue nextIssueToDownloadDb = BuPublicationIssue.getNextPublicationIssueToDownloadFromDatabase(this);
			if (this.serverIssuesList != null) {
				for (EnPublicationIssue l : tempLocalIssueList) {
					for (EnPublicationIssue si : this.serverIssuesList) {
						// Local and server issues are matched by unique id, ignoring case.
						if (l.getUniqueID().equalsIgnoreCase(si.getUniqueID())) {
							if (l.isDownloadedAndReady()) {
								// Each need-update flag is sticky: a timestamp comparison can only
								// raise it, never clear it. A flag set on an earlier call survives
								// even when the timestamps now agree.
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
								// An issue that is not downloaded has nothing to update, so all
								// flags are cleared.
								l.setDocumentNeedUpdate(false);
								l.setSettingsNeedUpdate(false);
								l.setContentNeedUpdate(false);
								l.setTapareaNeedUpdate(false);
								l.setAudioNeedUpdate(false);
								l.setVideoNeedUpdate(false);
								l.setGalleryImageNeedUpdate(false);
							}
							// Server timestamps are parked in the Temp fields whether or not the
							// issue is downloaded. The swap further down depends on this.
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
					// The scheduled issue from the database is replaced by the matching list
					// instance, so the changes below land on the object that is later shown and
					// opened.
					if (nextIssueToDownloadDb != null
							&& nextIssueToDownloadDb.getScheduledForDownload() > 0
							&& nextIssueToDownloadDb.getUniqueID()
									.equalsIgnoreCase(l.getUniqueID())) {
						nextIssueToDownloadDb = l;
						// the scheduled issue is reset so its download can continue
						nextIssueToDownloadDb.setDownloadedAndReady(false);

						// Each live need-update flag is moved into its Temp counterpart and then
						// cleared. The pending state is kept while the issue is marked as not
						// ready.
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

						// Live and Temp timestamps are swapped. When a server match set Temp
						// above, the live value becomes the server's and Temp keeps the old local
						// one. Example: local 100 and server 200 give live 200 and Temp 100.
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
			// Stays the database instance, or null, when no local issue matched a scheduled
			// download.
			nextIssueToDownload = nextIssueToDownloadDb;
		}
		List<EnHeadline> lstHeadlinesBefore = null;

		// A copy of the previous headlines is taken before the list is reloaded, for diffing. It
		// is skipped while the stripes animation runs, which forces a full rebuild below.
		if (this.localHeadlineList != null && this.localHeadlineList.size() > 0
				&& !this.isShowHeadLineStripesModeAnimation) {		
			lstHeadlinesBefore = new ArrayList<EnHeadline>(this.localHeadlineList);			
		}

		// Reset so that the change checks after adjustHeadlinesLevel never see lists from an
		// earlier call.
		this.lstAddedHeadlines = null;
		this.lstUpdatedHeadlines = null;
		this.lstDeletedHeadlines = null;

		// Unlike the first lookup, this one is scoped to the current headline level.
		this.localHeadlineList = BuHeadline.getAllHeadlinesListFromDatabase(
				this, headlineId);

		if (this.localHeadlineList != null && !this.localHeadlineList.isEmpty()) {
			// headline list is available
			this.visibleIssuesList = null;
			this.isIssueListShowed = false;

			if(this.hierarchyMode == 3) { // headline stripes
				this.mLinHeadlineGrid.removeAllViews();
				this.mLinHeadlineGrid.setVisibility(View.GONE);
				// With a previous list the adapter is updated in place. Otherwise the adapter and
				// the spacer views are recreated.
				if(!this.isShowHeadLineStripesModeAnimation &&
						lstHeadlinesBefore != null && !lstHeadlinesBefore.isEmpty()) {
					this.mHeadlineListAdapter
							.setShowHeadLineStripesModeAnimation(false);

					this.adjustHeadlinesLevel(lstHeadlinesBefore);

					// The adapter is touched only when something changed or a refresh was
					// requested. The request flag is consumed either way.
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
					// One zero-height view serves as both header and footer. It is removed before
					// being re-added, so repeated calls don't stack spacers.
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
			} else if(this.hierarchyMode == 1) { // headline grid
				this.mHeadlineListView.setVisibility(View.GONE);
				int relWidth = 0;
				int relHeight = 0;
				int title_height=0;
				StringBuilder temp = new StringBuilder();				
				File headlinesFolder = new File(Utils.getHeadlinesFolderPathInInternal(
						this, this.getPreferenceManager().getString(
								"KEY_PUBLICATION_FOLDER", "")));
				Resources rs = this.getResources();
				if (Utils.isTabletDevice(this)) {
					Configuration config = rs.getConfiguration();
					// Only a smallest width above 600dp uses the sw720dp sizes; exactly 600dp uses
					// the sw600dp ones.
					if (config.smallestScreenWidthDp > 600) {
						relWidth = (int) rs.getDimension(R.dimen.headline_grid_item_width_tablet_sw720dp);
						relHeight = (int) rs.getDimension(R.dimen.headline_grid_image_height_tablet_sw720dp);

						// title_height estimates one grid row: two vertical spacings, the image
						// and the title. For example 2*10 + 150 + 40 = 210 px.
						title_height +=  2*rs.getDimensionPixelSize(R.dimen.headline_grid_margin_vertical_spacing_sw720dp);//top + bottom padding
						title_height +=  rs.getDimensionPixelSize(R.dimen.headline_grid_image_height_tablet_sw720dp);
						title_height +=  rs.getDimensionPixelSize(R.dimen.headline_grid_title_height_tablet_sw720dp);
						
					} else {
						relWidth = (int) rs.getDimension(R.dimen.headline_grid_item_width_tablet_sw600dp);
						relHeight = (int) rs.getDimension(R.dimen.headline_grid_image_height_tablet_sw600dp);

						title_height +=  2*rs.getDimensionPixelSize(R.dimen.headline_grid_margin_vertical_spacing_sw600dp);//top + bottom padding
						title_height +=  rs.getDimensionPixelSize(R.dimen.headline_grid_image_height_tablet_sw600dp);
						title_height +=  rs.getDimensionPixelSize(R.dimen.headline_grid_title_height_tablet_sw600dp);
					}
				} else {
					relWidth = (int) rs.getDimension(R.dimen.headline_grid_item_width_phone);
					relHeight = (int) rs.getDimension(R.dimen.headline_grid_image_height_phone);
					
					title_height +=  2*rs.getDimensionPixelSize(R.dimen.headline_grid_margin_vertical_spacing_phone);//top + bottom padding
					title_height +=  rs.getDimensionPixelSize(R.dimen.headline_grid_image_height_phone);
					title_height +=  rs.getDimensionPixelSize(R.dimen.headline_grid_title_height_phone);
					
				}

				// Transparent placeholder the size of a tile image, handed to the loader.
				// Bitmap.createBitmap throws if either dimension resolves to 0.
				Bitmap bmpBackground = Bitmap.createBitmap(relWidth, relHeight,
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bmpBackground);
	            canvas.drawColor(android.graphics.Color.TRANSPARENT);

				if (!this.isShowHeadLineStripesModeAnimation &&
						lstHeadlinesBefore != null && !lstHeadlinesBefore.isEmpty()) {
					this.adjustHeadlinesLevel(lstHeadlinesBefore);

					// Added or deleted headlines change the tile layout, so the whole grid is
					// rebuilt. Updates alone go to the branch that repaints single tiles.
					if (this.isUpdateHeadlineList
							|| (this.lstAddedHeadlines != null && this.lstAddedHeadlines
									.size() > 0)
							|| (this.lstDeletedHeadlines != null && this.lstDeletedHeadlines
									.size() > 0)) {
						// paint all
						this.mLinHeadlineGrid.removeAllViews();

						int num_columns = 2;

						// A tablet in landscape gets 3 columns; everything else gets 2.
						if(!Utils.checkOrientationIsPortrait(this) && this.isTablet()) {
							num_columns = 3;
						}

						// Calculate the grid's number of rows and columns
						final int numberOfColumns = num_columns;
						// Rows are rounded up. For example 7 headlines in 3 columns give 2 full
						// rows plus a last row of 1, so 3 rows in all.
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

						int temNumColumns = 0;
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
						int headlineIconHeight = metrics.heightPixels;
						ViewGroup.MarginLayoutParams relHeadlineGridParams = (ViewGroup.MarginLayoutParams)this.mRelHeadlineGrid.getLayoutParams();
						// Space for the grid is the screen height minus the grid's top margin.
						int headlineGridHeight = headlineIconHeight - relHeadlineGridParams.topMargin;
						
						int temHeightHeadlineLayer = this.mRlaHeadlineLayer.getHeight();
						// If the estimated rows are taller than the space left above the headline
						// layer, the bottom margin is dropped so the grid can use it. For example
						// 3 * 210 = 630 > 1000 - 400 gives margin 0. getHeight() is 0 before the
						// first layout.
						if((((float)totalRows * title_height) > (headlineGridHeight - temHeightHeadlineLayer))) {
							relHeadlineGridParams.bottomMargin = 0;
						} else {
							relHeadlineGridParams.bottomMargin = temHeightHeadlineLayer;
						}
						

						this.tilesViewMap = new HashMap<String, LinearLayout>();

						for (int i = 0; i < totalRows; i++) {							
							
							mLinGridRow = new LinearLayout(this);

							// Only the last row may be short, holding lastRowCount tiles.
							if (i == totalRows - 1 && lastRowCount != 0) {
								temNumColumns = lastRowCount;
							} else {
								temNumColumns = numberOfColumns;
							}
							for (int j = 0; j < temNumColumns; j++) {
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

								// position runs over the whole list across rows and ends at size()
								// - 1.
								item = this.localHeadlineList.get(position);
								tempStr = item.getTitle();
								if (StringUtils.isBlank(tempStr)) {
									mTxvHeadlineTitle.setText("");					
								} else {
									mTxvHeadlineTitle.setText(tempStr);
								}
								// The builder is reused. It names "headline<id>.jpg" first, then
								// the same text plus ".padcloud". The loader always gets the plain
								// path, even when only the .padcloud file exists.
								temp.setLength(0);
								temp.append("headline").append(item.getId())
										.append(".jpg");

								plainHeadlineImage = new File(headlinesFolder,
										temp.toString());
								encryptedHeadlineImage = new File(
										headlinesFolder, temp.append(
												".padcloud").toString());

								if (plainHeadlineImage.exists()
										|| encryptedHeadlineImage.exists()) {
									mImvHeadline
											.setVisibility(View.VISIBLE);
									mTxvHeadlineDesciption.setVisibility(View
											.GONE);
									
									// A cached bitmap is reused unless the headline reports an
									// updated image.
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

								// A duplicate headline id keeps only the last tile in the map.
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
							// Only headlines that already have a tile are repainted. Ids missing
							// from the map are skipped.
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
								temp.setLength(0);
								temp.append("headline").append(item.getId())
										.append(".jpg");

								plainHeadlineImage = new File(headlinesFolder,
										temp.toString());
								encryptedHeadlineImage = new File(
										headlinesFolder, temp.append(
												".padcloud").toString());

								if (plainHeadlineImage.exists()
										|| encryptedHeadlineImage.exists()) {
									mImvHeadline.setVisibility(View.VISIBLE);
									mTxvHeadlineDesciption.setVisibility(View
											.GONE);
									
									// The image is reloaded only when it changed. Otherwise the
									// tile keeps the bitmap it already shows.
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

					int temNumColumns = 0;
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
					int headlineIconHeight = metrics.heightPixels;
					ViewGroup.MarginLayoutParams relHeadlineGridParams = (ViewGroup.MarginLayoutParams)this.mRelHeadlineGrid.getLayoutParams();
					int headlineGridHeight = headlineIconHeight - relHeadlineGridParams.topMargin;
					
					int temHeightHeadlineLayer = this.mRlaHeadlineLayer.getHeight();
					if((((float)totalRows * title_height) > (headlineGridHeight - temHeightHeadlineLayer))) {
						relHeadlineGridParams.bottomMargin = 0;
					} else {
						relHeadlineGridParams.bottomMargin = temHeightHeadlineLayer;
					}
					

					this.tilesViewMap = new HashMap<String, LinearLayout>();

					for (int i = 0; i < totalRows; i++) {
						mLinGridRow = new LinearLayout(this);

						if (i == totalRows - 1 && lastRowCount != 0) {
							temNumColumns = lastRowCount;
						} else {
							temNumColumns = numberOfColumns;
						}

						

						for (int j = 0; j < temNumColumns; j++) {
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
							temp.setLength(0);
							temp.append("headline").append(item.getId())
									.append(".jpg");

							plainHeadlineImage = new File(headlinesFolder,
									temp.toString());
							encryptedHeadlineImage = new File(headlinesFolder,
									temp.append(".padcloud").toString());

							if (plainHeadlineImage.exists()
									|| encryptedHeadlineImage.exists()) {
								mImvHeadline.setVisibility(View.VISIBLE);
								mTxvHeadlineDesciption.setVisibility(View.GONE);
								
								// On a full rebuild any cached bitmap is used, whatever
								// isImageUpdated reports.
								if (mMemoryCache != null && mMemoryCache.get(item.getId()) != null) {
									Bitmap bm = mMemoryCache.get(item.getId());
									mImvHeadline.setImageBitmap(bm);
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
							
							// Every tile gets the flip animation while the stripes mode animation
							// flag is set.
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
			
			// Headline mode hides all issue-level views and the cover flow.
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

			// Issues for this level are filtered by the headline's tag text. tagText is null when
			// no headline exists for headlineId.
			this.visibleIssuesList = BuPublicationIssue
					.getPublicationIssuesListFromDatabase(this,
							this.isTablet(), this.getTargetPublication(),
							this.getPreferenceManager().getString(
									"KEY_PUBLICATION_FOLDER",
									""), this.appKey, "0000", "0000", tagText);
			
			// Keeps the merged local instances, in local order, that also appear in the
			// tag-filtered list. For example local [A,B,C] and filtered [C,A] give [A,C]. The
			// match relies on EnPublicationIssue.equals, and visibleIssuesList then becomes the
			// same list as tempLocalIssueList.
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
			// Exchange sort, ascending by sort order date. A pair where either date is blank is
			// never swapped, so such issues do not take part in the ordering. A date that doesn't
			// fit the pattern throws ParseException out of this method.
			if(this.getPreferenceManager().getBoolean("SORT_ISSUES_BY_SORTORDER", false)) {			
				int length = this.visibleIssuesList.size();
				EnPublicationIssue issues[] = this.visibleIssuesList.toArray(new EnPublicationIssue[length]);	
				for(int i = 0; i < length - 1; i++) {
					for(int j = i+1; j < length; j++) {
						if(StringUtils.isNotBlank(issues[i].getSortOrderDate()) && StringUtils.isNotBlank(issues[j].getSortOrderDate())) {
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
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
				// The same list instance is refilled, so anything holding it sees the new order.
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
				
				// A phone in portrait always hides the content button and centres the read button.
				if (this.getPreferenceManager().getBoolean("HIDE_LEFT_BUTTON", false)
						|| this.getPreferenceManager().getBoolean("HIDE_LEFT_BUTTON_IPHONE", false)
						|| (!this.isTablet() && Utils.checkOrientationIsPortrait(this))) {
					this.mLLayoutContent3.setVisibility(View.GONE);
					this.mLLayoutRead3.setGravity(Gravity.CENTER_HORIZONTAL);										
				} 
				
				// Applied after the left-button check, so both buttons can end up hidden.
				if (this.getPreferenceManager().getBoolean("HIDE_RIGHT_BUTTON", false)
						|| this.getPreferenceManager().getBoolean("HIDE_RIGHT_BUTTON_IPHONE", false)) {								

					this.mLLayoutRead3.setVisibility(View.GONE);	
					this.mLLayoutContent3.setGravity(Gravity.CENTER_HORIZONTAL);

				} 
							
				this.mTxvIssueName.setVisibility(View.VISIBLE);
				this.mCvfIssue.setVisibility(View.VISIBLE);								
				
				this.lastSelectedIssueID = this.getPreferenceManager().getString(
						"appState_idOfSelectedCover", "");
				// At the first level the index is global. Inside a headline it is stored per
				// headline, for example "17lastSelectedIssueIndex".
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
				
				// Must follow the preference reads above, since the cover flow is set up after
				// lastSelectedIssueIndex is loaded.
				setupCoverFlow(this.visibleIssuesList, true, this);

				Global.Init(this);

				if (EnPublicationIssue
						.eventLogsEnabledForAtLeastOneIssue(this.visibleIssuesList)
						|| this.getPreferenceManager().getBoolean(
								"logAllIssueEvents", false)) {
					EventLogger.init(this);
				}

				// issue that was open when the app state was saved
				this.openIssueID = this.getPreferenceManager().getString(
						"appState_idOfOpenIssue", "");

				// Auto-open happens only on the first open, and only for an issue with no pending
				// update of any part. The loop stops at the first id match even when that issue is
				// not opened. The flag is cleared either way.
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
				// With no issues, updateInterfaceForCover receives null.
				this.selectedIssue = null;
			}

			// A failure here is logged and swallowed so that the no-issues status below is still
			// updated.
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
		
		boolean isOneFeed = FeedDataSource.getInstance().isOneFeedRetrieved();
		DraggedDrawer mDrawerListLayout = (DraggedDrawer) this.findViewById(R.id.right);
		DisplayMetrics metrics = Utils.getDisplayMetrics(this);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		// Outside full screen the drawer takes 50% of the screen width on tablets and 80% on
		// phones, for example 1280 to 640 or 720 to 576. A single retrieved website feed keeps the
		// full width. The height is always the full screen height.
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
}
