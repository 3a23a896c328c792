/*
 * Holds the database name, the schema version, and the table and column identifiers for issues,
 * notes, bookmarks, the files list, headlines, feed sources, feed items, territories and tags as
 * string constants. The string values are what reach the database, not the constant names.
 * Renaming a constant is harmless, but editing a value points callers at a different table or
 * column. Several values repeat across tables, such as "issueID", "uniqueID", "title",
 * "description", "feedType" and "tagText", so statements that touch more than one of these tables
 * need to qualify columns with the table name.
 */
package com.raltaren.core.database.util;

/**
 * Declares no methods, so implementing it only brings the constants into scope; classes can
 * equally refer to them as DatabaseConstants.NAME.
 */
public interface DatabaseConstants{
	
    /* Database constants */
    final String DATABASE_NAME = "IssuesDatabase";
    /**
     * Only final is written, but as an interface field it is also public and static, exactly like
     * DATABASE_NAME and every constant below.
     */
    final int DATABASE_VERSION = 16;
    
    /* ISSUES table definitions */
    // table
    public final static String TABLE_ISSUES = "issues";
    // fields constants
    public final static String TABLE_ISSUES_SORT_ORDER = "sortOrder";
    /**
     * Each issues value below is the literal column identifier and has to match the column names
     * the issues table actually holds.
     */
    public final static String TABLE_ISSUES_DOWNLOAD_LIMIT = "downloadLimit";
    public final static String TABLE_ISSUES_EXPIRATION = "expiration";
    public final static String TABLE_ISSUES_LOG_EVENTS = "logEvents";
    public final static String TABLE_ISSUES_FIRST_TIME_BOOKMARK = "firstTimeBookmark";
    public final static String TABLE_ISSUES_FIRST_TIME_NOTE = "firstTimeNote";
    public final static String TABLE_ISSUES_SCAN_URIS = "scanURIs";
    public final static String TABLE_ISSUES_SCAN_EMAILS = "scanEmails";
    public final static String TABLE_ISSUES_SHOW_EXPIRATION_ICON = "showExpirationIcon";
    public final static String TABLE_ISSUES_CLIENT_NO_LOCAL_ENCRYPTION = "clientNoLocalEncryption";
    public final static String TABLE_ISSUES_ORDER_NUMBER_TEMPLATES = "orderNumberTemplates";
    public final static String TABLE_ISSUES_ISSUE_EMAIL_FORWARDING = "issueEmailForwarding";
    public final static String TABLE_ISSUES_OPEN_EXTERNALLY = "openExternally";
    public final static String TABLE_ISSUES_SCHEDULED_FOR_DOWNLOAD = "scheduledForDownload";
    public final static String TABLE_ISSUES_NEED_SERVER_KEY = "needServerKey";
    public final static String TABLE_ISSUES_OPEN_HIGHLIGHT_URLS_INTERNALLY = "openHighlightURLsInternally";
    /**
     * These three constant names carry ISSUES_ISSUE, but their column values start with
     * "changeTimestamp" and have no issue prefix.
     */
    public final static String TABLE_ISSUES_ISSUE_CHANGE_TIMESTAMP_GALLERY_IMAGE = "changeTimestampGalleryImage";
    public final static String TABLE_ISSUES_ISSUE_CHANGE_TIMESTAMP_VIDEO = "changeTimestampVideo";
    public final static String TABLE_ISSUES_ISSUE_CHANGE_TIMESTAMP_AUDIO = "changeTimestampAudio";
    public final static String TABLE_ISSUES_CLIENT_ORDER_NUMBER_BASE_URL = "clientOrderNumberBaseUrl";
    public final static String TABLE_ISSUES_UNIQUE_ID = "uniqueID";
    /**
     * The constant name says BOOKMARK in the singular while the column value is
     * "totalPagesForBookmarks", so code must use the value as written.
     */
    public final static String TABLE_ISSUES_TOTAL_PAGES_FOR_BOOKMARK = "totalPagesForBookmarks";
    
    
    /* NOTES table definitions */
    // table
    public final static String TABLE_NOTES = "notes";
    
    // fields constants
    public final static String TABLE_NOTES_FIELD_ISSUE_ID = "issueID";
    /**
     * Notes and bookmarks both use "issueID", "pageNo" and "dateTime" as column values, so a query
     * over both tables has to qualify these columns.
     */
    public final static String TABLE_NOTES_FIELD_PAGE_NO = "pageNo";
    public final static String TABLE_NOTES_FIELD_NOTE_TEXT = "noteText";
    public final static String TABLE_NOTES_FIELD_MARGINLEFT = "marginLeft";
    public final static String TABLE_NOTES_FIELD_MARGINTOP = "marginTop";
    public final static String TABLE_NOTES_FIELD_DATETIME = "dateTime";
    public final static String TABLE_NOTES_FIELD_NOTE_ID = "noteID";

    /* BOOKMARKS table definitions */
    // table
    public final static String TABLE_BOOKMARKS = "bookmarks";
    // fields constants
    public final static String TABLE_BOOKMARKS_FIELD_ISSUE_ID = "issueID";
    public final static String TABLE_BOOKMARKS_FIELD_PAGE_NO = "pageNo";
    public final static String TABLE_BOOKMARKS_FIELD_DATETIME = "dateTime";

    
    /* FILES LIST table definitions */
	//table
	public final static String TABLE_FILES_LIST = "fileslist";
    //fields constants
	public final static String UNIQUE_ID = "uniqueID";
	/**
	 * The files list constants drop the table prefix used elsewhere, and the UNIQUE_ID value
	 * "uniqueID" is identical to TABLE_ISSUES_UNIQUE_ID.
	 */
	public final static String ASSET_ID = "assetID";
	public final static String TARGET_FILE_NAME = "targetFileName";
    
	//headlines
    public final static String TABLE_HEADLINE = "headline";
    /**
     * Headline values mix styles: snake_case for image_url and change_ts_image, and camelCase for
     * parentId, textAlignment and tagText. Copy each value exactly rather than inferring it from
     * the constant name.
     */
    public final static String TABLE_HEADLINE_FIELD_ID = "id";
    public final static String TABLE_HEADLINE_FIELD_PARENT_ID = "parentId";
    public final static String TABLE_HEADLINE_FIELD_TITLE = "title";
    public final static String TABLE_HEADLINE_FIELD_IMAGE_URL = "image_url";
    /**
     * IMAGE_NAME maps to the column "image", not to a name ending in "name".
     */
    public final static String TABLE_HEADLINE_FIELD_IMAGE_NAME = "image";
    public final static String TABLE_HEADLINE_FIELD_CHANGE_TS_IMAGE = "change_ts_image";
    public final static String TABLE_HEADLINE_FIELD_URL = "url";
    public final static String TABLE_HEADLINE_FIELD_POSITION = "position";
    public final static String TABLE_HEADLINE_FIELD_PASSWORD = "password";
    public final static String TABLE_HEADLINE_FIELD_DESCRIPTION = "description";
    public final static String TABLE_HEADLINE_FIELD_TEXT_ALIGNMENT = "textAlignment";
    /**
     * Same value as TABLE_TAGS_FIELD_TAG_TEXT, so headline and tag rows both have a "tagText"
     * column.
     */
    public final static String TABLE_HEADLINE_FIELD_TAG_TEXT = "tagText";
    
    
    /* FEED SOURCES table definitions */
    // table
    public final static String TABLE_FEED_SOURCES = "feedsources";
    // fields constants
    public final static String TABLE_FEED_SOURCES_FIELD_ITEM_ID = "itemID";
    public final static String TABLE_FEED_SOURCES_FIELD_TITLE = "title";
    public final static String TABLE_FEED_SOURCES_FIELD_FEED_TYPE = "feedType";
    public final static String TABLE_FEED_SOURCES_FIELD_PAGE_URL = "pageUrl";
    /**
     * The column is "orderNum" rather than "order". ORDER is an SQL reserved word, so a bare
     * column with that name would need quoting in every statement.
     */
    public final static String TABLE_FEED_SOURCES_FIELD_ORDER = "orderNum";
    public final static String TABLE_FEED_SOURCES_FIELD_DESCRIPTION = "description";
    
    
    /* FEED items table definitions */
    // table
    public final static String TABLE_FEED_ITEMS = "feeditems";
    // fields constants
    public final static String TABLE_FEED_ITEMS_FIELD_ITEM_ID = "itemID";
    /**
     * Feed sources and feed items both define "itemID", "title", "description" and "feedType", so
     * joins between the two need table-qualified names.
     */
    public final static String TABLE_FEED_ITEMS_FIELD_DATETIME = "dateTime";
    public final static String TABLE_FEED_ITEMS_FIELD_SOURCE_ID = "feedSourceId";
    public final static String TABLE_FEED_ITEMS_FIELD_FEED_TYPE = "feedType";
    /**
     * The stored column is "aname", which differs from the constant name; use the value as
     * written.
     */
    public final static String TABLE_FEED_ITEMS_FIELD_NAME = "aname";
    public final static String TABLE_FEED_ITEMS_FIELD_TITLE = "title";
    public final static String TABLE_FEED_ITEMS_FIELD_DESCRIPTION = "description";
    public final static String TABLE_FEED_ITEMS_FIELD_ACCOUNTID = "accountId";
    public final static String TABLE_FEED_ITEMS_FIELD_IMAGE_URL = "imageUrl";
    
    /* TERRITORY table definitions */
    // table
    public final static String TABLE_TERRITORIES = "territories";
    // fields constants
    public final static String TABLE_TERRITORIES_FIELD_ID = "id";
    /**
     * Territories and tags spell the link column "issueId" with a lower-case d, while notes and
     * bookmarks use "issueID". Each table has to be addressed with its own spelling.
     */
    public final static String TABLE_TERRITORIES_FIELD_ISSUE_ID = "issueId";
    public final static String TABLE_TERRITORIES_FIELD_TITLE = "title";
    public final static String TABLE_TERRITORIES_FIELD_LATITUDE = "latitude";
    public final static String TABLE_TERRITORIES_FIELD_LONGITUDE = "longitude";
    public final static String TABLE_TERRITORIES_FIELD_RADIUS = "radius";
    public final static String TABLE_TERRITORIES_FIELD_COMMENT = "comment";
    public final static String TABLE_TERRITORIES_FIELD_ADDRESS = "address";

    /* TAGS table definitions */
    // table
    public final static String TABLE_TAGS = "tags";
    // fields constants
    public final static String TABLE_TAGS_FIELD_ISSUE_ID = "issueId";
    public final static String TABLE_TAGS_FIELD_TAG_TEXT = "tagText";


}
