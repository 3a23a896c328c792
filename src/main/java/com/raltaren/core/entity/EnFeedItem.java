package com.raltaren.core.entity;

import java.util.ArrayList;
import java.util.Date;

/**
 * One post, tweet or video of a feed source; a row of the "feeditems" table (name is the column
 * "aname"). For Facebook the last item's name also carries the paging cursor of the next page.
 */
public class EnFeedItem {

	private String id;
	private int feedType;
	private int feedSourceId;
	private String text;
	private String title;
	private String name = "";
	/** Not stored: for YouTube the video id, for albums the album name. */
	private String screenName;
	private String imageUrl;
	private Date date;
	private long accountId;
	private boolean isPossiblySensitive;
	private String coverImage;
	private ArrayList<EnFeedAttachment> attachments = new ArrayList<EnFeedAttachment>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getFeedType() {
		return feedType;
	}

	public void setFeedType(int feedType) {
		this.feedType = feedType;
	}

	public int getFeedSourceId() {
		return feedSourceId;
	}

	public void setFeedSourceId(int feedSourceId) {
		this.feedSourceId = feedSourceId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public boolean isIsPossiblySensitive() {
		return isPossiblySensitive;
	}

	public void setCoverImage(String coverImage) {
		this.coverImage = coverImage;
	}

	/** True when the item has at least one attachment. */
	public boolean hasAttachments() {
		return attachments != null && !attachments.isEmpty();
	}

	public ArrayList<EnFeedAttachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(ArrayList<EnFeedAttachment> attachments) {
		this.attachments = attachments;
	}
}
