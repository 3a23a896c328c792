package com.raltaren.core.entity;

/**
 * A headline (a tile or stripe of the home screen), a row of the "headline" table. Headlines are
 * equal when their ids match; toString lists every stored field, so two headlines with the same id
 * but a different toString count as updated.
 */
public class EnHeadline {

	private String id;
	private String parentID;
	/** Column "image". */
	private String imageName;
	private String title;
	private String tagText;
	/** Blank when the headline is not password-protected. */
	private String password;
	private int textAlignment;
	private int position;
	private String url;
	/** Column "image_url". */
	private String imageUrl;
	private String description;
	/** Column "change_ts_image". */
	private String changeTSImage;
	/** Not stored: set when the server reports a changed image. */
	private boolean imageUpdated;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTagText() {
		return tagText;
	}

	public void setTagText(String tagText) {
		this.tagText = tagText;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getTextAlignment() {
		return textAlignment;
	}

	public void setTextAlignment(int textAlignment) {
		this.textAlignment = textAlignment;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** True when the headline opens a web page instead of its children. */
	public boolean hasUrl() {
		return url != null && url.trim().length() > 0;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getChangeTSImage() {
		return changeTSImage;
	}

	public void setChangeTSImage(String changeTSImage) {
		this.changeTSImage = changeTSImage;
	}

	public boolean isImageUpdated() {
		return imageUpdated;
	}

	public void setImageUpdated(boolean imageUpdated) {
		this.imageUpdated = imageUpdated;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof EnHeadline)) {
			return false;
		}
		String other = ((EnHeadline) o).id;
		return id == null ? other == null : id.equals(other);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString() {
		return "EnHeadline [id=" + id + ", parentID=" + parentID + ", imageName=" + imageName + ", title=" + title
				+ ", tagText=" + tagText + ", password=" + password + ", textAlignment=" + textAlignment
				+ ", position=" + position + ", url=" + url + ", imageUrl=" + imageUrl + ", description="
				+ description + ", changeTSImage=" + changeTSImage + "]";
	}
}
