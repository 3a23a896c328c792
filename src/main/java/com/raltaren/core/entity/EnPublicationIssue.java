/*
 * Carries one issue between the database, the update logic and the UI. It holds the stored
 * settings and change timestamps, in-memory update flags with their Temp counterparts, and the
 * issue's territories and tags. PublicationIssueSqliteService fills the stored fields through the
 * setters and writes them back through the getters; the update flags, temp values, coverImg and
 * documentEncryptionClient never reach the database. equals and hashCode both work on the uniqueID
 * folded to one case, so "A1" and "a1" share one HashSet slot. clone gives the copy its own
 * territories list but leaves tags and coverImg shared.
 */
package com.raltaren.core.entity;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One issue of the publication, a row of the "issues" table plus the update state kept in memory.
 * Two issues are equal when their uniqueIDs match, ignoring case.
 */
public class EnPublicationIssue implements Serializable, Cloneable {

	/**
	 * Changing this value makes copies serialized under the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Has no default, so a new issue's id is null; equals then matches only another null id, and
	 * hashCode gives 0.
	 */
	private String uniqueID;
	/**
	 * The String fields start as "", so a freshly built issue returns no null text, though
	 * fromCursor can replace them with null from a NULL column.
	 */
	private String title = "";
	private String pdfFile = "";
	private String coverLabeltext = "";
	private String itunesID = "";
	private String epap = "";
	private int epapVersion;
	private String pap = "";
	private int renderXOffset;
	/**
	 * A factor of 1 stands until a stored value is read or a setter replaces it.
	 */
	private float renderScalePageFactor = 1;
	private boolean renderBlackBordersPortrait;
	private boolean renderBlackBordersLandscape;
	private int firstPageToDisplay;
	/**
	 * Stays 17 until a row is read or the setter replaces it.
	 */
	private int vertContentTableFontSize = 17;
	/**
	 * getEncryptedIssuesList lists only issues saved with this true.
	 */
	private boolean downloadedAndReady;
	private boolean needsCoverDownload;
	private boolean nonEditable;
	/** Issues that cannot be deleted are the internal ones read from the assets folder. */
	private boolean canNotBeDeleted;
	private boolean singleFirstPageInLandscape;
	private boolean hasPreview;
	private boolean doNotRemoveClientSideFlag;
	private int version;
	/**
	 * Issue lists read from the database are sorted by this value, ascending.
	 */
	private int issueServerIndex;
	private String coverURL = "";
	private String smallCoverURL = "";
	private String previewURL = "";
	/**
	 * isFreeIssue treats zero and negative prices alike as free.
	 */
	private float price;
	private String localizedPriceStr = "";
	private float thumbCreationDuration;
	private float cacheCreationDuration;
	private boolean needsThumbCreation;
	/** 0 means not scheduled. */
	private int scheduledForDownload;
	private boolean landscapeNoFacingPages;
	/** Column "isForceDelete", default 1. */
	private boolean forceRemove = true;
	private long changeTimestampCover;
	private long changeTimestampDocument;
	private long changeTimestampTitle;
	private long changeTimestampSettings;
	private long changeTimestampContent;
	private long changeTimestampTaparea;
	private long changeTimestampAudio;
	private long changeTimestampVideo;
	private long changeTimestampGalleryImage;
	private boolean logEvents;
	/** Seconds since the epoch; 0 means the issue never expires. */
	private long expiration;
	/** Column "sortOrder", "yyyy-MM-dd HH:mm:ss". */
	private String sortOrderDate = "";
	/**
	 * This flag is stored; it takes part in isEncrypted and also filters getEncryptedIssuesList.
	 */
	private boolean clientNoLocalEncryption;
	/**
	 * Has no column, so every issue read from the database starts with false here, and isEncrypted
	 * stays false until the setter is called.
	 */
	private boolean documentEncryptionClient;
	/** Column "downloadLimit". */
	private boolean downloadLimit;
	private boolean openExternally;
	private boolean issueEmailForwarding;
	/** Not stored: the remaining fields live only in memory. */
	private boolean subscriberCanEdit;
	private boolean coverNeedsUpdate;
	private boolean titleNeedsUpdate;
	private boolean documentNeedUpdate;
	private boolean settingsNeedUpdate;
	private boolean contentNeedUpdate;
	private boolean tapareaNeedUpdate;
	private boolean audioNeedUpdate;
	private boolean videoNeedUpdate;
	private boolean galleryImageNeedUpdate;
	/**
	 * The Temp flags and timestamps are slots separate from the matching fields above; nothing in
	 * this class copies one into the other.
	 */
	private boolean documentNeedUpdateTemp;
	private boolean contentNeedUpdateTemp;
	private boolean tapareaNeedUpdateTemp;
	private boolean audioNeedUpdateTemp;
	private boolean videoNeedUpdateTemp;
	private boolean galleryImageNeedUpdateTemp;
	private long changeTimestampDocumentTemp;
	private long changeTimestampContentTemp;
	private long changeTimestampTapareaTemp;
	private long changeTimestampAudioTemp;
	private long changeTimestampVideoTemp;
	private long changeTimestampGalleryImageTemp;
	/** Cleared on the copy put into a bundle, since a Bitmap is not serializable. */
	private Bitmap coverImg;
	/** Never null. */
	private ArrayList<EnTerritory> territories = new ArrayList<EnTerritory>();
	/** The tag texts headlines select the issue by ("tags" table); never null. */
	private ArrayList<String> tags = new ArrayList<String>();

	/**
	 * True when at least one issue of the list logs its events.
	 */
	public static boolean eventLogsEnabledForAtLeastOneIssue(List<EnPublicationIssue> issues) {
		// A null or empty list gives false.
		if (issues != null) {
			for (EnPublicationIssue issue : issues) {
				// Stops at the first issue that logs, so for [false, true, false] it returns true
				// after two checks.
				if (issue.isLogEvents()) {
					return true;
				}
			}
		}
		return false;
	}

	/** An issue without a price is free. */
	public boolean isFreeIssue() {
		// A price of 0 or -1 gives true; 0.01 gives false.
		return price <= 0;
	}

	/** Downloaded files are encrypted for a document encryption client, unless the issue opts out of local encryption. */
	public boolean isEncrypted() {
		// Client true with opt-out false gives true; client true with opt-out true, or client
		// false, gives false.
		return documentEncryptionClient && !clientNoLocalEncryption;
	}

	/** The DOCUMENT_ENCRYPTION_CLIENT preference, set on the issue being downloaded (there is no column). */
	public void setDocumentEncryptionClient(boolean documentEncryptionClient) {
		this.documentEncryptionClient = documentEncryptionClient;
	}

	/** A copy with its own territories list; the other fields are shared values. */
	@Override
	public EnPublicationIssue clone() throws CloneNotSupportedException {
		// super.clone copies every field by value, so object fields such as tags and coverImg
		// point to the same objects as in the original; adding a tag to the copy also adds it to
		// the original.
		EnPublicationIssue copy = (EnPublicationIssue) super.clone();
		// The new list holds the same EnTerritory objects, so editing a territory shows in both
		// issues, while adding or removing one does not.
		copy.territories = new ArrayList<EnTerritory>(territories);
		return copy;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof EnPublicationIssue)) {
			return false;
		}
		// instanceof is false for null, so a null argument already returned false above and this
		// cast only ever sees issues.
		String other = ((EnPublicationIssue) o).uniqueID;
		// Two null ids are equal, a null and a non-null id are not, and "Issue-7" equals
		// "issue-7".
		return uniqueID == null ? other == null : uniqueID.equalsIgnoreCase(other);
	}

	@Override
	public int hashCode() {
		// Lower-casing with Locale.ROOT keeps the hash the same under every device locale, so
		// "ABC" and "abc", which are equal, both hash as "abc".
		return uniqueID == null ? 0 : uniqueID.toLowerCase(Locale.ROOT).hashCode();
	}

	public String getUniqueID() {
		return uniqueID;
	}

	public void setUniqueID(String uniqueID) {
		this.uniqueID = uniqueID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPdfFile() {
		return pdfFile;
	}

	public void setPdfFile(String pdfFile) {
		this.pdfFile = pdfFile;
	}

	public String getCoverLabeltext() {
		return coverLabeltext;
	}

	public void setCoverLabeltext(String coverLabeltext) {
		this.coverLabeltext = coverLabeltext;
	}

	public String getItunesID() {
		return itunesID;
	}

	public void setItunesID(String itunesID) {
		this.itunesID = itunesID;
	}

	public String getEpap() {
		return epap;
	}

	public void setEpap(String epap) {
		this.epap = epap;
	}

	public int getEpapVersion() {
		return epapVersion;
	}

	public void setEpapVersion(int epapVersion) {
		this.epapVersion = epapVersion;
	}

	public String getPap() {
		return pap;
	}

	public void setPap(String pap) {
		this.pap = pap;
	}

	public int getRenderXOffset() {
		return renderXOffset;
	}

	public void setRenderXOffset(int renderXOffset) {
		this.renderXOffset = renderXOffset;
	}

	public float getRenderScalePageFactor() {
		return renderScalePageFactor;
	}

	public void setRenderScalePageFactor(float renderScalePageFactor) {
		this.renderScalePageFactor = renderScalePageFactor;
	}

	public boolean isRenderBlackBordersPortrait() {
		return renderBlackBordersPortrait;
	}

	public void setRenderBlackBordersPortrait(boolean renderBlackBordersPortrait) {
		this.renderBlackBordersPortrait = renderBlackBordersPortrait;
	}

	public boolean isRenderBlackBordersLandscape() {
		return renderBlackBordersLandscape;
	}

	public void setRenderBlackBordersLandscape(boolean renderBlackBordersLandscape) {
		this.renderBlackBordersLandscape = renderBlackBordersLandscape;
	}

	public int getFirstPageToDisplay() {
		return firstPageToDisplay;
	}

	public void setFirstPageToDisplay(int firstPageToDisplay) {
		this.firstPageToDisplay = firstPageToDisplay;
	}

	public int getVertContentTableFontSize() {
		return vertContentTableFontSize;
	}

	public void setVertContentTableFontSize(int vertContentTableFontSize) {
		this.vertContentTableFontSize = vertContentTableFontSize;
	}

	public boolean isDownloadedAndReady() {
		return downloadedAndReady;
	}

	public void setDownloadedAndReady(boolean downloadedAndReady) {
		this.downloadedAndReady = downloadedAndReady;
	}

	public boolean isNeedsCoverDownload() {
		return needsCoverDownload;
	}

	public void setNeedsCoverDownload(boolean needsCoverDownload) {
		this.needsCoverDownload = needsCoverDownload;
	}

	public boolean isNonEditable() {
		return nonEditable;
	}

	public void setNonEditable(boolean nonEditable) {
		this.nonEditable = nonEditable;
	}

	public boolean isCanNotBeDeleted() {
		return canNotBeDeleted;
	}

	public void setCanNotBeDeleted(boolean canNotBeDeleted) {
		this.canNotBeDeleted = canNotBeDeleted;
	}

	public boolean isSingleFirstPageInLandscape() {
		return singleFirstPageInLandscape;
	}

	public void setSingleFirstPageInLandscape(boolean singleFirstPageInLandscape) {
		this.singleFirstPageInLandscape = singleFirstPageInLandscape;
	}

	public boolean isHasPreview() {
		return hasPreview;
	}

	public void setHasPreview(boolean hasPreview) {
		this.hasPreview = hasPreview;
	}

	public boolean isDoNotRemoveClientSideFlag() {
		return doNotRemoveClientSideFlag;
	}

	public void setDoNotRemoveClientSideFlag(boolean doNotRemoveClientSideFlag) {
		this.doNotRemoveClientSideFlag = doNotRemoveClientSideFlag;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getIssueServerIndex() {
		return issueServerIndex;
	}

	public void setIssueServerIndex(int issueServerIndex) {
		this.issueServerIndex = issueServerIndex;
	}

	public String getCoverURL() {
		return coverURL;
	}

	public void setCoverURL(String coverURL) {
		this.coverURL = coverURL;
	}

	public String getSmallCoverURL() {
		return smallCoverURL;
	}

	public void setSmallCoverURL(String smallCoverURL) {
		this.smallCoverURL = smallCoverURL;
	}

	public String getPreviewURL() {
		return previewURL;
	}

	public void setPreviewURL(String previewURL) {
		this.previewURL = previewURL;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getLocalizedPriceStr() {
		return localizedPriceStr;
	}

	public void setLocalizedPriceStr(String localizedPriceStr) {
		this.localizedPriceStr = localizedPriceStr;
	}

	public float getThumbCreationDuration() {
		return thumbCreationDuration;
	}

	public void setThumbCreationDuration(float thumbCreationDuration) {
		this.thumbCreationDuration = thumbCreationDuration;
	}

	public float getCacheCreationDuration() {
		return cacheCreationDuration;
	}

	public void setCacheCreationDuration(float cacheCreationDuration) {
		this.cacheCreationDuration = cacheCreationDuration;
	}

	public boolean isNeedsThumbCreation() {
		return needsThumbCreation;
	}

	public void setNeedsThumbCreation(boolean needsThumbCreation) {
		this.needsThumbCreation = needsThumbCreation;
	}

	/**
	 * Stored as an integer column, unlike the boolean flags, so values other than 0 and 1 survive
	 * a save and read.
	 */
	public int getScheduledForDownload() {
		return scheduledForDownload;
	}

	public void setScheduledForDownload(int scheduledForDownload) {
		this.scheduledForDownload = scheduledForDownload;
	}

	public boolean isLandscapeNoFacingPages() {
		return landscapeNoFacingPages;
	}

	public void setLandscapeNoFacingPages(boolean landscapeNoFacingPages) {
		this.landscapeNoFacingPages = landscapeNoFacingPages;
	}

	public boolean isForceRemove() {
		return forceRemove;
	}

	/**
	 * Replaces the default of true; fromCursor always calls this with the stored value, so an
	 * issue read from the database never keeps the default.
	 */
	public void setForceRemove(boolean forceRemove) {
		this.forceRemove = forceRemove;
	}

	public long getChangeTimestampCover() {
		return changeTimestampCover;
	}

	public void setChangeTimestampCover(long changeTimestampCover) {
		this.changeTimestampCover = changeTimestampCover;
	}

	public long getChangeTimestampDocument() {
		return changeTimestampDocument;
	}

	public void setChangeTimestampDocument(long changeTimestampDocument) {
		this.changeTimestampDocument = changeTimestampDocument;
	}

	public long getChangeTimestampTitle() {
		return changeTimestampTitle;
	}

	public void setChangeTimestampTitle(long changeTimestampTitle) {
		this.changeTimestampTitle = changeTimestampTitle;
	}

	public long getChangeTimestampSettings() {
		return changeTimestampSettings;
	}

	public void setChangeTimestampSettings(long changeTimestampSettings) {
		this.changeTimestampSettings = changeTimestampSettings;
	}

	public long getChangeTimestampContent() {
		return changeTimestampContent;
	}

	public void setChangeTimestampContent(long changeTimestampContent) {
		this.changeTimestampContent = changeTimestampContent;
	}

	public long getChangeTimestampTaparea() {
		return changeTimestampTaparea;
	}

	public void setChangeTimestampTaparea(long changeTimestampTaparea) {
		this.changeTimestampTaparea = changeTimestampTaparea;
	}

	public long getChangeTimestampAudio() {
		return changeTimestampAudio;
	}

	public void setChangeTimestampAudio(long changeTimestampAudio) {
		this.changeTimestampAudio = changeTimestampAudio;
	}

	public long getChangeTimestampVideo() {
		return changeTimestampVideo;
	}

	public void setChangeTimestampVideo(long changeTimestampVideo) {
		this.changeTimestampVideo = changeTimestampVideo;
	}

	public long getChangeTimestampGalleryImage() {
		return changeTimestampGalleryImage;
	}

	public void setChangeTimestampGalleryImage(long changeTimestampGalleryImage) {
		this.changeTimestampGalleryImage = changeTimestampGalleryImage;
	}

	public boolean isLogEvents() {
		return logEvents;
	}

	public void setLogEvents(boolean logEvents) {
		this.logEvents = logEvents;
	}

	/**
	 * Comparing this with the clock needs System.currentTimeMillis() divided by 1000, and 0 has to
	 * be tested first.
	 */
	public long getExpiration() {
		return expiration;
	}

	public void setExpiration(long expiration) {
		this.expiration = expiration;
	}

	/**
	 * Held as text; in its fixed-width pattern, string order matches time order.
	 */
	public String getSortOrderDate() {
		return sortOrderDate;
	}

	public void setSortOrderDate(String sortOrderDate) {
		this.sortOrderDate = sortOrderDate;
	}

	public boolean isClientNoLocalEncryption() {
		return clientNoLocalEncryption;
	}

	/**
	 * Setting this true makes isEncrypted false whatever documentEncryptionClient holds.
	 */
	public void setClientNoLocalEncryption(boolean clientNoLocalEncryption) {
		this.clientNoLocalEncryption = clientNoLocalEncryption;
	}

	public boolean hasDownloadLimit() {
		return downloadLimit;
	}

	public void setDownloadLimit(boolean downloadLimit) {
		this.downloadLimit = downloadLimit;
	}

	public boolean isOpenExternally() {
		return openExternally;
	}

	public void setOpenExternally(boolean openExternally) {
		this.openExternally = openExternally;
	}

	public boolean isIssueEmailForwarding() {
		return issueEmailForwarding;
	}

	public void setIssueEmailForwarding(boolean issueEmailForwarding) {
		this.issueEmailForwarding = issueEmailForwarding;
	}

	public boolean isSubscriberCanEdit() {
		return subscriberCanEdit;
	}

	public void setSubscriberCanEdit(boolean subscriberCanEdit) {
		this.subscriberCanEdit = subscriberCanEdit;
	}

	public boolean isCoverNeedsUpdate() {
		return coverNeedsUpdate;
	}

	public void setCoverNeedsUpdate(boolean coverNeedsUpdate) {
		this.coverNeedsUpdate = coverNeedsUpdate;
	}

	public void setTitleNeedsUpdate(boolean titleNeedsUpdate) {
		this.titleNeedsUpdate = titleNeedsUpdate;
	}

	public boolean isDocumentNeedUpdate() {
		return documentNeedUpdate;
	}

	public void setDocumentNeedUpdate(boolean documentNeedUpdate) {
		this.documentNeedUpdate = documentNeedUpdate;
	}

	public boolean isSettingsNeedUpdate() {
		return settingsNeedUpdate;
	}

	public void setSettingsNeedUpdate(boolean settingsNeedUpdate) {
		this.settingsNeedUpdate = settingsNeedUpdate;
	}

	public boolean isContentNeedUpdate() {
		return contentNeedUpdate;
	}

	public void setContentNeedUpdate(boolean contentNeedUpdate) {
		this.contentNeedUpdate = contentNeedUpdate;
	}

	public boolean isTapareaNeedUpdate() {
		return tapareaNeedUpdate;
	}

	public void setTapareaNeedUpdate(boolean tapareaNeedUpdate) {
		this.tapareaNeedUpdate = tapareaNeedUpdate;
	}

	public boolean isAudioNeedUpdate() {
		return audioNeedUpdate;
	}

	public void setAudioNeedUpdate(boolean audioNeedUpdate) {
		this.audioNeedUpdate = audioNeedUpdate;
	}

	public boolean isVideoNeedUpdate() {
		return videoNeedUpdate;
	}

	public void setVideoNeedUpdate(boolean videoNeedUpdate) {
		this.videoNeedUpdate = videoNeedUpdate;
	}

	public boolean isGalleryImageNeedUpdate() {
		return galleryImageNeedUpdate;
	}

	public void setGalleryImageNeedUpdate(boolean galleryImageNeedUpdate) {
		this.galleryImageNeedUpdate = galleryImageNeedUpdate;
	}

	public boolean isDocumentNeedUpdateTemp() {
		return documentNeedUpdateTemp;
	}

	public void setDocumentNeedUpdateTemp(boolean documentNeedUpdateTemp) {
		this.documentNeedUpdateTemp = documentNeedUpdateTemp;
	}

	public boolean isContentNeedUpdateTemp() {
		return contentNeedUpdateTemp;
	}

	public void setContentNeedUpdateTemp(boolean contentNeedUpdateTemp) {
		this.contentNeedUpdateTemp = contentNeedUpdateTemp;
	}

	public boolean isTapareaNeedUpdateTemp() {
		return tapareaNeedUpdateTemp;
	}

	public void setTapareaNeedUpdateTemp(boolean tapareaNeedUpdateTemp) {
		this.tapareaNeedUpdateTemp = tapareaNeedUpdateTemp;
	}

	public boolean isAudioNeedUpdateTemp() {
		return audioNeedUpdateTemp;
	}

	public void setAudioNeedUpdateTemp(boolean audioNeedUpdateTemp) {
		this.audioNeedUpdateTemp = audioNeedUpdateTemp;
	}

	public boolean isVideoNeedUpdateTemp() {
		return videoNeedUpdateTemp;
	}

	public void setVideoNeedUpdateTemp(boolean videoNeedUpdateTemp) {
		this.videoNeedUpdateTemp = videoNeedUpdateTemp;
	}

	public boolean isGalleryImageNeedUpdateTemp() {
		return galleryImageNeedUpdateTemp;
	}

	public void setGalleryImageNeedUpdateTemp(boolean galleryImageNeedUpdateTemp) {
		this.galleryImageNeedUpdateTemp = galleryImageNeedUpdateTemp;
	}

	public long getChangeTimestampDocumentTemp() {
		return changeTimestampDocumentTemp;
	}

	public void setChangeTimestampDocumentTemp(long changeTimestampDocumentTemp) {
		this.changeTimestampDocumentTemp = changeTimestampDocumentTemp;
	}

	public long getChangeTimestampContentTemp() {
		return changeTimestampContentTemp;
	}

	public void setChangeTimestampContentTemp(long changeTimestampContentTemp) {
		this.changeTimestampContentTemp = changeTimestampContentTemp;
	}

	public long getChangeTimestampTapareaTemp() {
		return changeTimestampTapareaTemp;
	}

	public void setChangeTimestampTapareaTemp(long changeTimestampTapareaTemp) {
		this.changeTimestampTapareaTemp = changeTimestampTapareaTemp;
	}

	public long getChangeTimestampAudioTemp() {
		return changeTimestampAudioTemp;
	}

	public void setChangeTimestampAudioTemp(long changeTimestampAudioTemp) {
		this.changeTimestampAudioTemp = changeTimestampAudioTemp;
	}

	public long getChangeTimestampVideoTemp() {
		return changeTimestampVideoTemp;
	}

	public void setChangeTimestampVideoTemp(long changeTimestampVideoTemp) {
		this.changeTimestampVideoTemp = changeTimestampVideoTemp;
	}

	public long getChangeTimestampGalleryImageTemp() {
		return changeTimestampGalleryImageTemp;
	}

	public void setChangeTimestampGalleryImageTemp(long changeTimestampGalleryImageTemp) {
		this.changeTimestampGalleryImageTemp = changeTimestampGalleryImageTemp;
	}

	public void setCoverImg(Bitmap coverImg) {
		this.coverImg = coverImg;
	}

	public ArrayList<EnTerritory> getTerritories() {
		// Returns the live list, not a copy: adding to it changes this issue, and the next
		// saveIssue stores the change.
		return territories;
	}

	public void setTerritories(ArrayList<EnTerritory> territories) {
		// Null becomes a new empty list, so a later save can iterate it; that save then clears the
		// issue's stored territories.
		this.territories = territories == null ? new ArrayList<EnTerritory>() : territories;
	}

	public ArrayList<String> getTags() {
		// Returns the live list; the next saveIssue replaces the issue's tag rows with exactly
		// this list.
		return tags;
	}

	public void setTags(ArrayList<String> tags) {
		// Null becomes an empty list, which a later save turns into no tag rows for the issue.
		this.tags = tags == null ? new ArrayList<String>() : tags;
	}

}
