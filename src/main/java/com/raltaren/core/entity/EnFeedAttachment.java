package com.raltaren.core.entity;

import java.io.Serializable;

/**
 * A photo, video or link attached to a feed item. Serializable so lists of it can travel in a
 * Bundle.
 */
public class EnFeedAttachment implements Serializable {

	private static final long serialVersionUID = 1L;

	private String targetId;
	private String targetUrl;
	private String type;
	private String url;

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
