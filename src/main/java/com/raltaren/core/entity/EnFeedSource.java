/*
 * Holds one feed source as a Serializable bean whose fields Gson maps from the JSON keys given in
 * the SerializedName annotations, such as "feed_type", "pageurl" and "change_ts_image". The
 * constructor gives every field -1 or an empty string, so a fresh instance carries these sentinels
 * instead of nulls. getImageUrl appends the image change timestamp as a query parameter, and the
 * feed-type checks compare the stored int with FeedType values.
 */
package com.raltaren.core.entity;

import com.raltaren.core.feeds.FeedType;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EnFeedSource implements Serializable{

	/**
	 * Fixed serialization id; changing it makes previously serialized instances fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 8081782334712305116L;

	@SerializedName("id")
	private int id;
	@SerializedName("feed_type")
	private int feedType;
	@SerializedName("title")
	private String title;
	@SerializedName("image_url")
	private String imageUrl;
	@SerializedName("pageurl")
	private String pageurl;
	@SerializedName("user_key")
	private String userKey;
	@SerializedName("user_secret")
	private String userSecret;
	@SerializedName("order")
	private int order;
	@SerializedName("language")
	private String language;
	@SerializedName("description")
	private String description;
	@SerializedName("change_ts_image")
	private int changeTsImage = -1;

	/**
	 * Gson calls a no-argument constructor when one exists, so JSON lacking a key leaves that
	 * field at the sentinel assigned here.
	 */
	public EnFeedSource(){
		id = -1;
		feedType = -1;
		title = "";
		imageUrl = "";
		pageurl = "";
		userKey = "";
		userSecret = "";
		order = -1;
		language = "";
		description = "";
		changeTsImage = -1;
	}

	@Override
	public String toString() {
		return "id: " + id + ", " + "feedType: " + feedType + ", " + 
				"title: " + title + ", " + 
				"imageUrl: " + imageUrl + ", " + 
				"pageurl: " + pageurl + "\n" + 
				"userKey " + userKey + ", " + 
				"userSecret " + userSecret + ", " +
				"order " + order + "" + "" +
				"language: " + language + ", " + 
				"description " + description + ")";
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getFeedType() {
		return feedType;
	}
	public void setFeedType(int feedType) {
		this.feedType = feedType;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getImageUrl() {
		// Appends "?ts=" plus the change timestamp only when it is above 0. For imageUrl "a.png"
		// and changeTsImage 42 this returns "a.png?ts=42", while 0 or -1 returns "a.png"
		// unchanged.
		String result = imageUrl;
		
		if(changeTsImage > 0){
			result += "?ts=" + changeTsImage;
		}
		
		return result;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getPageurl() {
		return pageurl;
	}
	public void setPageurl(String pageurl) {
		this.pageurl = pageurl;
	}
	public String getUserKey() {
		return userKey;
	}
	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}
	public String getUserSecret() {
		return userSecret;
	}
	public void setUserSecret(String userSecret) {
		this.userSecret = userSecret;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getChangeTsImage() {
		return changeTsImage;
	}
	public void setChangeTsImage(int changeTsImage) {
		this.changeTsImage = changeTsImage;
	}
	
	public boolean getIsWebsite(){
		// Compares the stored int with FeedType.FEED_TYPE_WEBSITE.getValue(), so feedType holds
		// these FeedType codes rather than the enum itself.
		return this.getFeedType() == FeedType.FEED_TYPE_WEBSITE.getValue();
	}
	
	public boolean getIsSingleVideo(){
		return this.getFeedType() == FeedType.FEED_TYPE_YOUTUBE_SINGLE_VIDEO.getValue();
	}

	public boolean hasCustomImage() {
		// Goes through getImageUrl rather than the field. If imageUrl is "" and changeTsImage is
		// 5, the string tested is "?ts=5" and the result is true. A fresh instance ("" and -1)
		// returns false.
		return (getImageUrl() != null && !getImageUrl().equalsIgnoreCase(""));
	}

}
