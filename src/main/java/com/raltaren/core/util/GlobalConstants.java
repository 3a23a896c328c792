/*
 * Holds only constants: string identifiers, file suffixes, folder paths, integer codes and two
 * regular expressions, all implicitly public static final members of an interface with no methods.
 * They are read as GlobalConstants.NAME, or unqualified by any class that implements the
 * interface. Each member set by a constant expression is a compile-time constant that Java inlines
 * into every class reading it, so a changed value reaches those classes only when they are
 * recompiled. STRING_LOGIN_PATTERN alone is built at run time; it accepts a non-empty run of ASCII
 * letters, digits, dots and hyphens. URL_PATTERN is a plain String that readers must compile
 * themselves.
 */
package com.raltaren.core.util;

import java.util.regex.Pattern;

/**
 * Contains application's constants
 *
 */
public interface GlobalConstants {

	/*********************************************
	 * Global Formatting
	 *************************************************/

    public static final float TABLET_SIZE = 6;
	/**
	 * The product 100*1024*1024 is worked out in int arithmetic and only then widened to long,
	 * giving 104,857,600. That fits because int tops out at 2,147,483,647. A larger size whose
	 * product passes that limit would wrap before widening, so it needs a long first operand such
	 * as 100L.
	 */
	public static final long HUNDRED_MB = 100*1024*1024;
	public static final int IMAGE_QUALITY = 100;
	/**
	 * 8192 is 8 × 1024. As an array length it allocates 8 KiB for a byte buffer or 16 KiB for a
	 * char buffer, since a Java char takes two bytes.
	 */
	public static final int IO_BUFFER_SIZE = 8192;

	/*********************************************
	 * Global symbols
	 *************************************************/

    public static final String EMPTY_STRING = "";
    /**
     * This string and the other dotted ones, UPDATE_ISSUES_FILTER_ACTION,
     * DOCUMENT_EXPIRATION_RECEIVER and EXPIRATION_ISSUES_FILTER_ACTION, share the same
     * package-style prefix. Any comparison between them is exact and case-sensitive, so the sender
     * and the matcher should both refer to the constant rather than retype the text.
     */
    public static final String DELETE_ISSUES_FILTER_ACTION = "com.raltaren.core.DELETE_ISSUES";
    public static final String UPDATE_ISSUES_FILTER_ACTION = "com.raltaren.core.UPDATE_ISSUES";
	public static final String COMMA = ",";
	public static final String SPACE = " ";
	/**
	 * These one-character symbols are Strings rather than chars, so they join with + and pass to
	 * String methods directly. String.split reads its argument as a regex, and there DOT_CHARACTER
	 * matches any character and QUESTION_MARK is a quantifier. Splitting "a.b" on DOT_CHARACTER
	 * therefore returns an empty array unless the argument is wrapped in Pattern.quote.
	 */
	public static final String DOT_CHARACTER = ".";
	public static final String SINGLE_QUOTE = "'";
	public static final String QUESTION_MARK = "?";
	public static final String SLASH = "/";
	public static final String COLON_SEPARATOR = ":";
	public static final int GAP_LENGTH = 2;
	/**
	 * DASH, HYPHEN and MINUS all hold "-". String constants with equal content are interned, so
	 * even == between them is true. Choose one by meaning, and note that editing one leaves the
	 * other two unchanged.
	 */
	public static final String DASH = "-";
    public static final String AMPERSAND = "&";
    public static final String EQUALS_SIGN = "=";
    /**
     * The leading dollar sign is literal here. Passed to String.replaceAll as the replacement, "$"
     * starts a group reference, so it must go through Matcher.quoteReplacement. Used as a pattern
     * it needs Pattern.quote, because "$" is an end-of-input anchor there.
     */
    public static final String DOLLAR_NULL ="$null";
    /**
     * This is a charset name of the kind Charset.forName accepts. StandardCharsets.US_ASCII names
     * the same charset as an object. The getBytes(String) and new String(byte[], String) overloads
     * that take this name declare the checked UnsupportedEncodingException, which the Charset
     * overloads do not.
     */
    public static final String ASCII_CHARSET ="US-ASCII";


    /*
    * Alarm Settings
    * */
    public static final int ALARM_DELETE_PDF_FILE = 192835;
    /**
     * The two alarm ints differ by two. No other int constant in this file takes either value, so
     * the two stay apart from every other code defined here.
     */
    public static final int ALARM_DELETE_ISSUE_ID = 192837;

    /*
    * Application folders
    * */
    public static final String INTERNAL_ISSUE_FOLDER = "android_assets/internal_issue";
    /**
     * INTERNAL_ISSUE_FOLDER above ends with this same segment, because
     * "android_assets/internal_issue" is "android_assets/" followed by "internal_issue". The
     * folder value is written out in full rather than built from this constant, so renaming one
     * leaves the other unchanged.
     */
    public static final String INTERNAL_ISSUE = "internal_issue";
    /**
     * This is a bare folder name with no separator. Joining it to a parent path needs SLASH or a
     * File(parent, child) constructor.
     */
    public static final String HEADLINES_FOLDER = "headlines";
	/*********************************************
	 * App Screen resolutions
	 *************************************************/

    public static final int IPAD_WIDTH_PORTRAIT = 768;
    /**
     * This height is 20 pixels shorter than IPAD_HEIGHT below (1024 − 1004 = 20) at the same 768
     * width, so the two heights cannot be swapped for each other.
     */
    public static final int IPAD_HEIGHT_PORTRAIT = 1004;

    public static final int IPAD_WIDTH = 768;
    /**
     * 768 / 1024 = 0.75, which is numerically equal to TABLET_WIDTH_HEIGHT_RATE further down.
     * Nothing in this file derives one value from the other.
     */
    public static final int IPAD_HEIGHT = 1024;

    public static final int PORTRAIT_PAGE_WIDTH = 800;
    /**
     * The portrait page is 800 by 1205, a width-to-height ratio of about 0.664.
     */
    public static final int PORTRAIT_PAGE_HEIGHT = 1205;

    public static final int LANDSCAPE_PAGE_WIDTH = 1280;
    /**
     * The landscape page is not the portrait pair swapped, because 1280 ≠ 1205 and 736 ≠ 800. Its
     * width-to-height ratio is about 1.739, so code that turns one orientation into the other
     * needs both pairs.
     */
    public static final int LANDSCAPE_PAGE_HEIGHT = 736;

    public static final int IPHONE_WIDTH = 640;
    /**
     * 960 / 640 = 1.5, which is numerically equal to PHONE_WIDTH_HEIGHT_RATE below, taken as
     * height over width.
     */
    public static final int IPHONE_HEIGHT = 960;

    public static final int PHONE_THUMBNAIL_WIDTH = 125;
    public static final int PHONE_THUMBNAIL_HEIGHT = 165;
    /**
     * The f suffix is required here, because 1.5 alone is a double literal and needs a cast to go
     * into a float field. This rate is above 1 while the tablet rate below is under 1, so each
     * reader has to know which side it divides by.
     */
    public static final float PHONE_WIDTH_HEIGHT_RATE = 1.5f;
    public static final int TABLET_THUMBNAIL_WIDTH = 235;
    public static final int TABLET_THUMBNAIL_HEIGHT  = 315;
    /**
     * 0.75 equals 768 / 1024, width over height. The tablet thumbnail pair above gives 235 / 315 ≈
     * 0.746, which is close to this rate but not exactly equal.
     */
    public static final float TABLET_WIDTH_HEIGHT_RATE = 0.75f;

	/**
	 * 216 lies between the phone thumbnail width of 125 and the tablet thumbnail width of 235, and
	 * no height constant in this file pairs with it.
	 */
	public static final int THUMBNAIL_WIDTH = 216;
	/*********************************************
	 * Application preferences
	 *************************************************/
    public static final String PROPERTY_APP_VERSION = "appVersion";
	/*********************************************
	 * Cloud2Device
	 *************************************************/
    public static final String GCM_REG_ID = "gcm_registration_id";
    /**
     * Most values from here down repeat their constant's name exactly, whereas GCM_REG_ID stores a
     * lowercase string that differs from its name. A lookup sees only the value, so renaming the
     * Java constant changes nothing at run time, but editing the string does.
     */
    public static final String GCM_SENDER_ID = "GCM_SENDER_ID";

    public static final String REGISTER_GCM_URL = "REGISTER_GCM_URL";

    public static final String KEY_API_SERVER = "KEY_API_SERVER";
 /*********************************************
  * Server Type. i.e MobileNets, PadCloud, Dev
  *************************************************/
    public static final String SERVER_URL = "SERVER_URL";
    public static final String ABOUTSHOPS_API_SERVER = "ABOUTSHOPS_API_SERVER";
    public static final String PADCLOUD_API_SERVER = "PADCLOUD_API_SERVER";
    public static final String MOBILENETS_API_SERVER = "MOBILENETS_API_SERVER";
    public static final String SERVER_API = "SERVER_API";

	/*********************************************
	 * Push Notifications
	 *************************************************/

	public static final String PUSH_ALERT_MESSAGE_EXTRA = "PushAlertMessage";
	/**
	 * These values are in capitalised camel case, unlike the upper-snake KEY_PUBLICATION_FOLDER
	 * below. String keys compare case-sensitively, so "entaparea" would not match this one.
	 */
	public static final String EN_TAP_AREA_EXTRA = "EnTapArea";

	public static final String TARGET_URL_EXTRA = "TargetURL";
	public static final String EN_PUBLICATION_ISSUE_EXTRA = "EnPublicationIssue";
	public static final String KEY_PUBLICATION_FOLDER = "KEY_PUBLICATION_FOLDER";


/*********************************************
	 * Settings
 *************************************
 ************/

    /**
     * Is tablet key to setting.
     */
    public static final String IS_TABLET_PREFERENCE = "is_tablet";

    /**
     * Display width key to setting.
     */
    public static final String DISPLAY_WIDTH_PREFERENCE = "display_width";

    /**
     * Display height key to setting.
     */
    public static final String DISPLAY_HEIGHT_PREFERENCE = "display_height";

    /**
     * PDF width (in pixels) key to setting.
     */
    public static final String PDF_WIDTH_PREFERENCE = "pdf_width";

    /**
     * PDF height (in pixels) key to setting.
     */
    public static final String PDF_HEIGHT_PREFERENCE = "pdf_height";

	/**
	 * 
	 * Tap Areas
	 */
    public static final int KEY_TAP_LEFT = 0;
	/**
	 * The five tap codes run from 0 to 4 with no gaps, KEY_TAP_LEFT being 0. They can therefore
	 * index a five-slot array directly, and a new code added as 5 keeps that property.
	 */
	public static final int KEY_TAP_TOP = 1;
	public static final int KEY_TAP_RIGHT = 2;
	public static final int KEY_TAP_BOTTOM = 3;
	public static final int KEY_TAP_CENTER = 4;

    /**
     * Tap extra
     */
    public static final String KEY_TAP_MODE = "tapMode";

	/*********************************************
	 * Global Messages
	 *************************************************/
	public static final String GALLERY_STRING = "gallery";
	/**
	 * GALLERY_STRING ("gallery") is a prefix of this value ("galleryimage"), so a startsWith test
	 * for "gallery" accepts both. Where the two must be told apart, test the longer string first
	 * or compare with equals.
	 */
	public static final String GALLERY_IMAGE_STRING = "galleryimage";
	/**
	 * This value also begins with PREFIX_VIDEO_FILE_TYPE ("video"), so a prefix test meant for
	 * video files accepts it as well.
	 */
	public static final String VIDEO_STRING = "video-example";
	public static final String COVERIMG_STRING = "coverimg";
	/**
	 * SMALLCOVERIMG_STRING ends with COVERIMG_STRING, so endsWith("coverimg") or
	 * contains("coverimg") is true for both, and only equals separates them.
	 */
	public static final String SMALLCOVERIMG_STRING = "smallcoverimg";
	public static final String CONTENT_STRING = "content";
	/**
	 * "tocentry" shares no text with CONTENT_STRING ("content"), so a reader that accepts either
	 * form must compare against both constants.
	 */
	public static final String CONTENT_STRING_NEW = "tocentry";
	public static final String ISSUE_STRING = "issue";
	public static final String HEADLINE_STRING = "headline";
	public static final String TAPAREAS_STRING = "tapareas";
	public static final String DOCUMENT_STRUCTURE = "docstruct";
	/**
	 * This file name ends with PLIST_TYPE and starts with THUMBNAIL_PATH ("thumb"), but it is
	 * written out whole, so changing either of those constants does not change it.
	 */
	public static final String THUMBNAIL_PAGES_FILE = "thumbPages.plist";
	public static final String MASK = "mask";
	public static final String THUMBNAIL_PATH = "thumb";
	/**
	 * The type constants from here to KEY_TYPE include their leading dot, so they append directly.
	 * For example, "cover" + JPG_TYPE gives "cover.jpg", while also adding DOT_CHARACTER would
	 * give "cover..jpg".
	 */
	public static final String PNG_TYPE = ".png";
	public static final String JSON_TYPE = ".json";
	public static final String JPG_TYPE = ".jpg";
	public static final String PDF_TYPE = ".pdf";
	public static final String PAD_CLOUD_TYPE = ".padcloud";
	/**
	 * ".pdftemp" begins with PDF_TYPE's ".pdf". A name like "a.pdftemp" fails endsWith(PDF_TYPE)
	 * but passes contains(PDF_TYPE), so only the suffix test keeps the two kinds apart.
	 */
	public static final String PDF_TEMP = ".pdftemp";
    public static final String PLIST_TYPE = ".plist";
    public static final String KEY_TYPE = ".key";

    /**
     * PAGE and PAGE_EXTRA below both hold "page". If both are used as keys in one map or bundle,
     * they address the same entry.
     */
    public static final String PAGE = "page";
    /**
     * The leading underscore lets this be appended straight to a name, so "page" + _PREVIEW yields
     * "page_preview" without a separate UNDERSCORE.
     */
    public static final String _PREVIEW = "_preview";
    public static final String PREFIX_AUDIO_FILE_TYPE = "audio";
    public static final String PREFIX_VIDEO_FILE_TYPE = "video";
    /**
     * Appending this suffix hides the real extension from suffix tests. "issue.pdf" +
     * DOWNLOAD_TEMP_TYPE gives "issue.pdf.download", for which endsWith(PDF_TYPE) is false until
     * the suffix is removed again.
     */
    public static final String DOWNLOAD_TEMP_TYPE = ".download";
    /**
     * The value is five characters: two two-digit fields joined by COLON_SEPARATOR. It is the same
     * shape String.format("%02d:%02d", m, s) produces, so the two line up when swapped in the same
     * place.
     */
    public static final String DUMP_DOWNLOAD_TIME = "00:00";

    public static final String THUMBNAIL_FOLDER = "thumbnailCache";
    public static final String PAGES_CACHE = "pagescache";
	/**
	 * This path shares the "android_assets/" prefix with INTERNAL_ISSUE_FOLDER and APP_CONFIG.
	 * Each literal spells that prefix out separately, so moving the root means editing all three.
	 */
	public static final String VIDEO_FOLDER = "android_assets/videos";

	public static final String TAPAREAS_FILE_AS_XML = "TAPAREAS_FILE_AS_XML";
	/**
	 * TAPAREAS_FILE_AS_XML and this key differ only in their last word, so a typo between XML and
	 * JSON still compiles and silently selects the other entry.
	 */
	public static final String TAPAREAS_FILE_AS_JSON = "TAPAREAS_FILE_AS_JSON";
	public static final String DOCSTRUCT_FILE_AS_JSON = "DOCSTRUCT_FILE_AS_JSON";

	/**
	 * The value ends in a lowercase "e", unlike the constant's name. Because string keys match
	 * exactly, a key typed by hand as "FLIP_MODE" would address a different entry than this
	 * constant does.
	 */
	public static final String FLIP_MODE = "FLIP_MODe";
	public static final int CURL_FLIP_MODE = 0;
	public static final int SLIDE_FLIP_MODE = 1;
	/**
	 * Two int families overlap here. CURL_FLIP_MODE and SLIDE_FLIP_MODE are 0 and 1, and the four
	 * page modes are 1 to 4. The value 1 belongs to both SLIDE_FLIP_MODE and
	 * SINGLE_PAGE_CURL_MODE, so a stored int means something only together with the setting it was
	 * read from.
	 */
	public static final int SINGLE_PAGE_CURL_MODE = 1;
	public static final int TWO_PAGE_CURL_MODE = 2;
	public static final int SINGLE_PAGE_SLIDE_MODE = 3;
	public static final int TWO_PAGE_SLIDE_MODE = 4;

    public static final String MAX_PAGES = "MAX_PAGES";
    public static final String HEADLINE_FLOW = "headline_flow";
    public static final String ISSUE_NAME = "issueName";
    public static final int SEARCH_THRESHOLD = 25;
    public static final int SLIDE_THRESHOLD = 20;
	/**
	 * This is three ASCII periods, three chars long, not a single ellipsis character. Truncating
	 * to n characters with it appended leaves n − 3 for the text, so a limit of 20 keeps 17
	 * characters plus these dots.
	 */
	public static final String THREE_DOTS = "...";
    /**
     * This is a lone line feed, not System.lineSeparator(), which is "\r\n" on Windows. Text split
     * or joined with it behaves the same on every platform.
     */
    public static final String NEW_LINE = "\n";

	/*********************************************
	 * UI Texts
	 *************************************************/

	public static final String TOO_LARGE_COVER_IMAGE = "too_large_cover_image";
	public static final String MISSING_COVER = "missing_cover";
	public static final String PAGE_EXTRA = "page";
	/**
	 * Both PAGE_CURRENT_EXTRA and PAGE_TOTAL_EXTRA are constant expressions, so they are still
	 * compile-time constants: "page" + "_current" = "page_current" and "page" + "_total" =
	 * "page_total". A new key built this way should also use only constants, or it loses that
	 * status.
	 */
	public static final String PAGE_CURRENT_EXTRA = PAGE_EXTRA + "_current";
	public static final String PAGE_TOTAL_EXTRA = PAGE_EXTRA + "_total";
	/**
	 * "document_total_pages" is a separate key from PAGE_TOTAL_EXTRA ("page_total"). A value
	 * written under one is not visible under the other.
	 */
	public static final String DOCUMENT_TOTAL_PAGES = "document_total_pages";
    public static final String TAP_AREA_PARENT_ID_EXTRA = "parentId";
    public static final String TEMP_PDF_FILE_PATH = "tempPdfFilePath";
    public static final String TEMP_PDF_FILE_UNIQUE_ID = "tempPdfFileUniqueId";



    /*********************************************
     * Application Keys
     *************************************************/

    public static final String KEY_X = "x";
    /**
     * KEY_X and KEY_Y are single letters. No other value in this file is "x" or "y", but in a
     * store shared with other code such short keys are the easiest to reuse by accident.
     */
    public static final String KEY_Y = "y";
    public static final String KEY_IS_ZOOM = "isZoom";
    public static final String KEY_HEADLINE_UI_TYPE = "headline_ui_type";
    public static final String KEY_FEED_PARAM = "KEY_FEED_PARAM";
    public static final String KEY_FEED_ITEM = "KEY_FEED_ITEM";
    public static final String KEY_FEED_SOURCE = "KEY_FEED_SOURCE";
    public static final String KEY_FEED_DEMO_TOUCH = "KEY_FEED_DEMO_TOUCH";
    public static final String KEY_NOTIFICATION_LASTID = "KEY_NOTIFICATION_LASTID";
    public static final String KEY_PUBLICATION_ID = "KEY_PUBLICATION_ID";
    public static final String KEY_IS_SOME_DOCUMENTS_EXPIRED = "isSomeDocumentsExpired";
    public static final String KEY_IS_FIRST_TIME_ADD_NOTE = "isFirstTimeAddNote";
    public static final String KEY_IS_FIRST_TIME_ADD_BOOKMARK = "isFirstTimeAddBookmark";
    public static final String KEY_PDF_LIB_ACTIVATION_COMPANY_NAME = "KEY_PDF_LIB_ACTIVATION_COMPANY_NAME";
    public static final String KEY_PDF_LIB_ACTIVATION_EMAIL = "KEY_PDF_LIB_ACTIVATION_EMAIL";
    public static final String KEY_PDF_LIB_ACTIVATION_SERIAL = "KEY_PDF_LIB_ACTIVATION_SERIAL";
    public static final String KEY_INTERNAL_ISSUE_ADDED = "KEY_INTERNAL_ISSUE_ADDED";
    public static final String KEY_FROM_LOCK_SCREEN= "KEY_FROM_LOCK_SCREEN";
    /**
     * The value is lowercase with underscores and differs from the constant's name, unlike the
     * upper-snake keys around it.
     */
    public static final String KEY_PADCLOUD_CONFIG_REFRESH = "padcloud_config_refresh";
    public static final String KEY_CONNECTION_ERROR_SELECT = "KEY_CONNECTION_ERROR_SELECT";
    /*********************************************
	 * Cloud2Device
	 *************************************************/
    public static final String KNOTIFICATION_DEVMODEENABLED = "KNOTIFICATION_DEVMODEENABLED";
	public static final String TAG_COULD2DEVICEMESSAGING="Cloud2Device";


	
	/*********************************************
	 * Application dictionary
	 *************************************************/
    public static final String SW600 = "sw600";
    public static final String SW720 = "sw720";
    /**
     * "app.key" ends with KEY_TYPE (".key"), so a suffix test for that type accepts this name too.
     */
    public static final String APP_KEY = "app.key";
    public static final String APP_CONFIG = "android_assets/app_config";
    public static final String APP_BACKGROUND = "APP_BACKGROUND";
    public static final String ACTIVITY_MAIN = "ACTIVITY_MAIN";

    public static final String RSA_PUBLIC_KEY = "RSA_PUBLIC_KEY";
    public static final String DEFAULT_PASSWORD = "0000";
    public static final String DISABLE_UPLOAD_GALLERIES = "DISABLE_UPLOAD_GALLERIES";
    public static final String DISABLE_UPLOAD_COVERIMG = "DISABLE_UPLOAD_COVERIMG";
    public static final String DISABLE_UPLOAD_SMALLCOVERIMG = "DISABLE_UPLOAD_SMALLCOVERIMG";
    public static final String DISABLE_UPLOAD_PDF = "DISABLE_UPLOAD_PDF";
    public static final String DISABLE_UPLOAD_VIDEOS = "DISABLE_UPLOAD_VIDEOS";
    public static final String DISABLE_UDID = "DISABLE_UDID";
    public static final String ISSUE_EDIT_UPLOAD_ONLY = "ISSUE_EDIT_UPLOAD_ONLY";
    public static final String INCLUDE_PWD_ENCRYPTION = "INCLUDE_PWD_ENCRYPTION";
    public static final String SERVER_FILES = "SERVER_FILES";
    public static final String LOCK_LANDSCAPE_ORIENTATION = "LOCK_LANDSCAPE_ORIENTATION";
    public static final String UIF_SUBCRIBER_DEREGISTRATION_ALLOWED = "UIF_SUBCRIBER_DEREGISTRATION_ALLOWED";
    public static final String SHOW_SERVER_URL = "SHOW_SERVER_URL";
    public static final String TEST_SERVER = "TEST_SERVER";
    public static final String LOCAL_TEST = "LOCAL_TEST";
    public static final String DEVMODE_INCLUDED = "DEVMODE_INCLUDED";
    public static final String HYPHEN = "-";
    public static final String DEVMODE_UPLOAD_INCLUDED = "DEVMODE_UPLOAD_INCLUDED";
    /**
     * NULL_VALUE and STR_NULL both hold the four-letter text "null", not a null reference.
     * String.valueOf((Object) null) produces this text, whereas "null".equals(null) is false, so a
     * real null needs its own check.
     */
    public static final String NULL_VALUE = "null";
    public static final String MIGRATION_COMPLETED = "MIGRATION_COMPLETED";
    public static final String NO_ONLINE = "NO_ONLINE";

    /*********************************************
	 * Server Admin
	 *************************************************/
    public static final String SERVER_ANSWER_NO = "no";
    public static final String SERVER_ANSWER_YES = "yes";
    /**
     * SERVER_ANSWER_NO and SERVER_ANSWER_YES hold the same text as RESPONSE_NO, RESPONSE_YES,
     * DEV_MOD_ENABLE_NO and DEV_MOD_ENABLE_YES, so comparing against any of them gives the same
     * result. The third value here is matched as the exact lowercase text "unconfirmed".
     */
    public static final String SERVER_ANSWER_UNCOMFIRMED = "unconfirmed";

	/*********************************************
	 * Values
	 *************************************************/
	public static final String RESPONSE_OK = "ok";
	public static final String RESPONSE_YES = "yes";
	public static final String RESPONSE_NO = "no";
	public static final String RESPONSE_ERROR= "";
	public static final String HTTP = "http://";
	public static final String HTTPS = "https://";
	/**
	 * The method names are uppercase because HttpURLConnection.setRequestMethod compares them
	 * case-sensitively and throws ProtocolException for a name it does not list.
	 */
	public static final String HTTP_POST = "POST";
	public static final String HTTP_GET = "GET";
	/**
	 * The two media-type fragments cover both forms of XML type. "application/atom+xml" contains
	 * "+xml" and "text/xml" contains "/xml", so a check usually needs both contains tests.
	 */
	public static final String CONTENT_TYPE_PLUS_XML = "+xml";
	public static final String CONTENT_TYPE_SLASH_XML = "/xml";
	public static final String CAT = "cat";
	public static final int ZOOM_START = 0;
	public static final int ZOOM_DONE = 1;

	/**
	 * The three statuses are ordered by sign, so a single comparison splits them: below 0 is
	 * refused, 0 is pending and above 0 is success.
	 */
	public static final int STATUS_REFUSED = -1;
	public static final int STATUS_PENDING = 0;
	public static final int STATUS_SUCCESS = 1;

	public static final int SG_CONTENTS_CONTENTS = 0;
	public static final int SG_CONTENTS_BOOKMARKS = 1;
	public static final int SG_CONTENTS_NOTES = 2;
	/**
	 * The default equals SG_CONTENTS_CONTENTS (0). A new default should still be one of 0, 1 or 2,
	 * or no value in the set would match it.
	 */
	public static final int SG_CONTENTS_DEFAULT = 0;
	public static final String SG_CONTENTS_PREFERENCE = "sg_contents";

	public static final int SHOW_ACTIVE_AREAS_OFF = 0;
	public static final int SHOW_ACTIVE_AREAS_SHORT = 1;
	public static final int SHOW_ACTIVE_AREAS_LONG = 2;
	/**
	 * The default equals SHOW_ACTIVE_AREAS_SHORT (1), not OFF (0).
	 */
	public static final int SHOW_ACTIVE_AREAS_DEFAULT = 1;

	public static final int PAGETYPE_ARTICLE = 2;

	/**
	 * Page animation preference, bundling the curl and slide modes
     *
     */
	public static final int PAGE_ANIMATION_CURL = 0;
	/**
	 * PAGE_ANIMATION_CURL and PAGE_ANIMATION_SLIDE use the same 0 and 1 as CURL_FLIP_MODE and
	 * SLIDE_FLIP_MODE, and PAGE_ANIMATION_DEFAULT is the curl value 0. The two sets are separate
	 * constants, so renumbering one does not renumber the other.
	 */
	public static final int PAGE_ANIMATION_SLIDE = 1;
	public static final int PAGE_ANIMATION_DEFAULT = 0;
	public static final String PAGE_ANIMATION_PREFERENCE = "page_animation";

	/**
	 * App setting's keys
	 */

	public static final int HIERARCHY_DEFAULT = -1;
	/**
	 * HIERARCHY_DEFAULT (−1) lies outside 1 to 3, so it can never be taken for TILES, FLOW or
	 * LIST. No constant here takes the value 0.
	 */
	public static final int HIERARCHY_TILES = 1;
	public static final int HIERARCHY_FLOW = 2;
	public static final int HIERARCHY_LIST = 3;

	public static final String HIERARCHY_UI_MODE = "HIERARCHY_UI_MODE";
    public static final String FACEBOOK_KEY = "FACEBOOK_KEY";
    public static final String TWITTER_CONSUMER_KEY = "TWITTER_CONSUMER_KEY";
    public static final String TWITTER_SECRET_KEY = "TWITTER_SECRET_KEY";
    public static final String FACEBOOK_SECRET_KEY = "FACEBOOK_SECRET_KEY";
	public static final String TWITTER_CALLBACK_URL = "TWITTER_CALLBACK_URL";
	public static final String TWITTER_ACCESS_TOKEN_SECRET = "TWITTER_ACCESS_TOKEN_SECRET";
    public static final String TWITTER_ACCESS_TOKEN = "TWITTER_ACCESS_TOKEN";
    public static final String SHARE_APP_URL = "SHARE_APP_URL";
    public static final String BLACK_COLOR = "blackColor";
	public static final String WHITE_COLOR = "whiteColor";
	public static final String BUTTONCONF_STRING = "ButtonConf";

	/**
	 * Keys to be used for show active Areas behavior
	 */
	public static final String SHOW_ACTIVE_AREAS_PREFERENCE = "show_active_areas";

	/**
	 * Server Config
	 */
	public static final String SERVER_S3_FILE_BUCKET = "SERVER_S3_FILE_BUCKET";
	public static final String serverReadAccessKey = "serverReadAccessKey";
	public static final String serverReadSecretAccessKey = "serverReadSecretAccessKey";
	public static final String S3ReadKeysFetched = "S3ReadKeysFetched";

	/**
	 * Server UI Config
	 */
	public static final String NO_PASSWORD_FOR_ISSUE_UPLOAD = "NO_PASSWORD_FOR_ISSUE_UPLOAD";
	public static final String HARDCODED_PASS = "hardcoded_pass";
	public static final String APP_PASSWORD_SET = "app_password_set";
	public static final String HAS_LOCK_SCREEN = "has_lock_screen";
	public static final String IS_UPDATE_LOCK_SCREEN_SERVER = "IS_UPDATE_LOCK_SCREEN_SERVER";
	public static final String LOCK_SCREEN = "LOCK_SCREEN";
	public static final String LOCK_SCREEN_SERVER = "LOCK_SCREEN_SERVER";
	public static final String GOOGLE_API_ACCESS_KEY = "GOOGLE_API_ACCESS_KEY";

	/**
	 * Server Button Config
	 */
	public static final String HIDE_RIGHT_BUTTON_IPHONE = "HIDE_RIGHT_BUTTON_IPHONE";
	public static final String HIDE_LEFT_BUTTON_IPHONE = "HIDE_LEFT_BUTTON_IPHONE";
	public static final String HIDE_RIGHT_BUTTON = "HIDE_RIGHT_BUTTON";
	public static final String HIDE_LEFT_BUTTON = "HIDE_LEFT_BUTTON";
	public static final String CUSTOM_BUTTONS = "CUSTOM_BUTTONS";
	public static final String CUSTOM_BUTTON_TABLET_PORTRAIT_BOTTOM_OFS = "CUSTOM_BUTTON_TABLET_PORTRAIT_BOTTOM_OFS";
	public static final String CUSTOM_BUTTON_TABLET_LANDSCAPE_BOTTOM_OFS = "CUSTOM_BUTTON_TABLET_LANDSCAPE_BOTTOM_OFS";
	public static final String CUSTOM_BUTTON_TEXTCOLOR = "CUSTOM_BUTTON_TEXTCOLOR";
	public static final String NEEDS_TO_SHOW_LOCATION_ALERT =  "NEEDS_TO_SHOW_LOCATION_ALERT";
	public static final String TARGET_WAS_SET = "TARGET_WAS_SET";


	/**
	 * SocialConf
	 */
	public static final String SHARECONF_STRING = "SocialConf";
	public static final String SHARE_APP_NAME = "SHARE_APP_NAME";
	/**
	 * PAGE_CURRENT_EXTRA and PAGE_TOTAL_EXTRA above build their underscore from a literal rather
	 * than from this constant, so a change here does not reach them.
	 */
	public static final String UNDERSCORE = "_";
	public static final String GOOGLE_PLAY_SUBSCRIPTIONID = "googlePlaySubscriptionId";
	public static final String GOOGLE_PLAY_SUBSCRIPTIONS_PURCHASE = "googlePlaySubscriptionsPurchase";

	public static final String FEED_ANIMATION_SHOWED = "feedAnimationShowed";
	public static final String PUBLICATION_ISSUE_OBJECT = "publication_issue_object";
	public static final String SUBSCRIPTION_LOGIN_ENABLED = "SUBSCRIPTION_LOGIN_ENABLED";
	public static final String NEW_GALLERY_SUPPORT = "NEW_GALLERY_SUPPORT";
	public static final String UPDATED_ISSUE_LIST = "UPDATED_ISSUE_LIST";
	public static final String DELETED_ISSUE_LIST = "DELETED_ISSUE_LIST";

	public static final String ENCRYPTION_VERSION = "e";

	/*********************************************
	 * Application States
	 *************************************************/

    public static final String APP_STATE_DEVMODE_ENABLE = "appState_devModeEnabled";
    public static final String APP_STATE_ISSUE_PAGE_NUMBER = "appState_issuePageNumber";
    /**
     * Every application-state key starts with "appState_", so a scan for that prefix finds all of
     * them. Two of the values end in "Cover" where the names say ISSUE, and the stored key is the
     * value.
     */
    public static final String APP_STATE_INDEX_OF_SELECTED_ISSUE = "appState_indexOfSelectedCover";
    public static final String APP_STATE_ID_OF_SELECTED_ISSUE = "appState_idOfSelectedCover";
    public static final String APP_STATE_ID_OF_OPEN_ISSUE = "appState_idOfOpenIssue";
    public static final String APP_STATE_SUBSCRIPTION_LOGIN = "appState_subscriptionLogin";
    public static final String APP_STATE_SUBSCRIPTION_PASSWORD = "appState_subscriptionPassword";
    public static final String APP_STATE_LOCKSCREEN_REGISTRATION_FINISHED = "appState_lockScreenRegistrationFinished";

	public static final String DEFAULT_MAC_ADDRESS = "000000000000";
	public static final String DEFAULT_UDID = "0000000000000000000000000000";
	public static final String UDID = "udid";
	public static final String MIGRATION_ENCRYPTION_COMPLETED = "MIGRATION_ENCRYPTION_COMPLETED";
	public static final String DO_NOT_SHOW_HELP = "do_not_show_help";

    /**********************************************
     *  Actions
     *****************************************************************/
    public static final String DOCUMENT_EXPIRATION_RECEIVER = "com.raltaren.core.DOCUMENT_EXPIRATION_RECEIVER";
    public static final String EXPIRATION_ISSUES_FILTER_ACTION = "com.raltaren.core.EXPIRATION_ISSUES";
    /**
     * Unlike the other dotted strings, this value has an extra ".action." segment before its last
     * part, so a test for the shorter "com.raltaren.core." prefix still matches it.
     */
    public static final String UPDATE_HEADLINES_MODE_ACTION = "com.raltaren.core.action.UPDATE_HEADLINES_MODE_ACTION";
    public static final String UPDATE_HEADLINES_MODE_PUSH_SUCCESS = "UPDATE_HEADLINES_MODE_PUSH_SUCCESS";
    public static final int PROCESS_SUCCESS = 1111988;

	/**********************
	 * Google Api Version related global fields
	 **********************************/
	public static final String MINUS = "-";
	public static final String GOOGLE_SDK_VERSION = "google_sdk";
	/**
	 * STR_NULL repeats NULL_VALUE's text "null" exactly, so the two are interchangeable in any
	 * equals test.
	 */
	public static final String STR_NULL = "null";
	public static final String STR_FILE_TOKEN = "filetoken";

	public static final String REFRESH_DONE = "REFRESH_DONE";
	public static final String ONLINE_ISSUE_LIST_CHECK_DONE = "onlineIssueListCheckDone";

	public static final String INCLUDE_SEARCH = "INCLUDE_SEARCH";

	public static final String DOCUMENT_ENCRYPTION_CLIENT = "DOCUMENT_ENCRYPTION_CLIENT";
	public static final String IS_ENCRYPTED = "IS_ENCRYPTED";
	public static final String PADCLOUD_ONLY_CLIENT = "PADCLOUD_ONLY_CLIENT";
    /**
     * The three codes 41, 42 and 43 are consecutive and distinct, so one switch can tell them
     * apart. A new code should avoid these three values.
     */
    public static final int EXIT_PDF_VIEWER_RESULT = 41;
    public static final int OPEN_EXTERNALLY_REQUESTCODE = 42;
    public static final int ISSUE_EMAIL_FORWARDING_REQUESTCODE = 43;

    /*********************************************
	 * Subscriber registration
	 *********************************************/

    public static final String SUBSCRIBER_REGISTRATION_CODE = "SUBSCRIBER_REGISTRATION_CODE";
    public static final String DEFAULT_SUBSCRIBER_REGISTRATION_CODE = "DEFAULT_SUBSCRIBER_REGISTRATION_CODE";
    public static final String DEFAULT_SUBSCRIBER_REGISTRATION_CODE_SERVER = "DEFAULT_SUBSCRIBER_REGISTRATION_CODE_SERVER";
    public static final String LANDSCAPE_FACING_PAGES_CONTENT_ALIGN_AT_SPREAD = "LANDSCAPE_FACING_PAGES_CONTENT_ALIGN_AT_SPREAD";


    public static final String SERVER_UPLOAD_PREFIX = "SERVER_UPLOAD_PREFIX";


    /*********************************************
	 * Server Urls
	 *************************************************/
    public static final String SERVER_REDIRECT_ENABLED = "SERVER_REDIRECT_ENABLED";
    public static final String SERVER_REDIRECT_CHECKED = "SERVER_REDIRECT_CHECKED";

    /*********************************************
     * Push Notifications
     *************************************************/
    public static final String PUSH_NOTIFICATIONS = "PUSH_NOTIFICATIONS";

    /***********************************************
     * Database migration
     *************************************************/
    public static final String UPDATE_DATABASE_VERSION_4_FLAG = "updateDatabaseForVersion4Flag";
    public static final String UPDATE_DATABASE_VERSION_5_FLAG = "updateDatabaseForVersion5Flag";
    public static final String UPDATE_DATABASE_VERSION_14_FLAG = "UPDATE_DATABASE_VERSION_14_FLAG";

    public static final String DEV_MOD_ENABLE_YES = "yes";
    public static final String DEV_MOD_ENABLE_NO = "no";


    /***********************************************
     * Book - content related flags
     *************************************************/
    public static final String CUSTOM_CONTENT_BUTTON_TABLET_PORTRAIT_BOTTOM_OFS = "CUSTOM_CONTENT_BUTTON_TABLET_PORTRAIT_BOTTOM_OFS";
    public static final String CUSTOM_CONTENT_BUTTON_TABLET_PORTRAIT_LEFT_OFS = "CUSTOM_CONTENT_BUTTON_TABLET_PORTRAIT_LEFT_OFS";
    public static final String CUSTOM_CONTENT_BUTTON_TABLET_PORTRAIT_RIGHT_OFS = "CUSTOM_CONTENT_BUTTON_TABLET_PORTRAIT_RIGHT_OFS";
    public static final String CUSTOM_CONTENT_BUTTON_TABLET_LANDSCAPE_BOTTOM_OFS = "CUSTOM_CONTENT_BUTTON_TABLET_LANDSCAPE_BOTTOM_OFS";
    public static final String CUSTOM_CONTENT_BUTTON_TABLET_LANDSCAPE_LEFT_OFS = "CUSTOM_CONTENT_BUTTON_TABLET_LANDSCAPE_LEFT_OFS";
    public static final String CUSTOM_CONTENT_BUTTON_TABLET_LANDSCAPE_RIGHT_OFS = "CUSTOM_CONTENT_BUTTON_TABLET_LANDSCAPE_RIGHT_OFS";
    public static final String CUSTOM_CONTENT_BUTTON_TABLET_SIZE_HEIGHT = "CUSTOM_CONTENT_BUTTON_TABLET_SIZE_HEIGHT";
    public static final String CUSTOM_CONTENT_BUTTON_TABLET_SIZE_WIDTH = "CUSTOM_CONTENT_BUTTON_TABLET_SIZE_WIDTH";
    public static final String CUSTOM_SOCIAL_SETUP = "CUSTOM_SOCIAL_SETUP";


    /**
     * "%2.2f" sets a minimum width of 2 and two decimal places. The width rarely matters, so 3.5
     * formats as "3.50" and 12.345 as "12.35". String.format uses the default locale, so the
     * separator may be a comma, as in "3,50". A space and one fixed character follow the number.
     */
    public static final String DEFAULT_LOCALIZED_PRICE_FORMAT = "%2.2f \ufffd";

    public static final String CUSTOM_CONTACTBUTTON_URL = "CUSTOM_CONTACTBUTTON_URL";
    public static final String HIDE_CONTACT_BUTTON = "HIDE_CONTACT_BUTTON";


    public static final String ASSET = "asset";

    public static final String LOG_ALL_ISSUE_EVENTS = "logAllIssueEvents";


    public static final String CUSTOM_REFRESH_BUTTON_TABLET_PORTRAIT_BOTTOM_OFS = "CUSTOM_REFRESH_BUTTON_TABLET_PORTRAIT_BOTTOM_OFS";
    public static final String CUSTOM_REFRESH_BUTTON_TABLET_PORTRAIT_LEFT_OFS = "CUSTOM_REFRESH_BUTTON_TABLET_PORTRAIT_LEFT_OFS";
    public static final String CUSTOM_REFRESH_BUTTON_TABLET_PORTRAIT_RIGHT_OFS = "CUSTOM_REFRESH_BUTTON_TABLET_PORTRAIT_RIGHT_OFS";
    public static final String CUSTOM_REFRESH_BUTTON_TABLET_LANDSCAPE_BOTTOM_OFS = "CUSTOM_REFRESH_BUTTON_TABLET_LANDSCAPE_BOTTOM_OFS";
    public static final String CUSTOM_REFRESH_BUTTON_TABLET_LANDSCAPE_LEFT_OFS = "CUSTOM_REFRESH_BUTTON_TABLET_LANDSCAPE_LEFT_OFS";
    public static final String CUSTOM_REFRESH_BUTTON_TABLET_LANDSCAPE_RIGHT_OFS = "CUSTOM_REFRESH_BUTTON_TABLET_LANDSCAPE_RIGHT_OFS";
    public static final String CUSTOM_REFRESH_BUTTON_TABLET_SIZE_HEIGHT = "CUSTOM_REFRESH_BUTTON_TABLET_SIZE_HEIGHT";
    public static final String CUSTOM_REFRESH_BUTTON_TABLET_SIZE_WIDTH = "CUSTOM_REFRESH_BUTTON_TABLET_SIZE_WIDTH";
    public static final String HIDE_REFRESH_INFO_BUTTONS = "HIDE_REFRESH_INFO_BUTTONS";
    public static final String CUSTOM_REFRESH_INFO_BUTTONS = "CUSTOM_REFRESH_INFO_BUTTONS";

    public static final String CUSTOM_REFRESH_INFO_BUTTONS_HIDE_TEXT = "CUSTOM_REFRESH_INFO_BUTTONS_HIDE_TEXT";

    public static final String HTTP_LINK = "http://";
    public static final String HTTPS_LINK = "https://";

    /**
     * The value "DEBUG" differs from the constant's name, so the stored key is "DEBUG", not
     * "DEBUGGABLE".
     */
    public static final String DEBUGGABLE = "DEBUG";
    public static final String APPSTORE_DEBUG_SANDBOX = "APPSTORE_DEBUG_SANDBOX";
    public static final String VERIFY_RECEIPT = "VERIFY_RECEIPT";

    public static final String CUSTOM_BLIP_IMAGE = "CUSTOM_BLIP_IMAGE";

    public static final String UNCAUGHT_EXCEPTION = "UNCAUGHT_EXCEPTION";

    public static final String CUSTOM_PROGRESSBAR_REFRESH_TABLET_PORTRAIT_BOTTOM_OFS = "CUSTOM_PROGRESSBAR_REFRESH_TABLET_PORTRAIT_BOTTOM_OFS";
    public static final String CUSTOM_PROGRESSBAR_REFRESH_TABLET_PORTRAIT_LEFT_OFS = "CUSTOM_PROGRESSBAR_REFRESH_TABLET_PORTRAIT_LEFT_OFS";
    public static final String CUSTOM_PROGRESSBAR_REFRESH_TABLET_PORTRAIT_RIGHT_OFS = "CUSTOM_PROGRESSBAR_REFRESH_TABLET_PORTRAIT_RIGHT_OFS";
    public static final String CUSTOM_PROGRESSBAR_REFRESH_TABLET_LANDSCAPE_BOTTOM_OFS = "CUSTOM_PROGRESSBAR_REFRESH_TABLET_LANDSCAPE_BOTTOM_OFS";
    public static final String CUSTOM_PROGRESSBAR_REFRESH_TABLET_LANDSCAPE_LEFT_OFS = "CUSTOM_PROGRESSBAR_REFRESH_TABLET_LANDSCAPE_LEFT_OFS";
    public static final String CUSTOM_PROGRESSBAR_REFRESH_TABLET_LANDSCAPE_RIGHT_OFS = "CUSTOM_PROGRESSBAR_REFRESH_TABLET_LANDSCAPE_RIGHT_OFS";
    public static final String CUSTOM_PROGRESSBAR_REFRESH_TABLET_SIZE_HEIGHT = "CUSTOM_PROGRESSBAR_REFRESH_TABLET_SIZE_HEIGHT";
    public static final String CUSTOM_PROGRESSBAR_REFRESH_TABLET_SIZE_WIDTH = "CUSTOM_PROGRESSBAR_REFRESH_TABLET_SIZE_WIDTH";
    public static final String CUSTOM_PROGRESSBAR_REFRESH_CENTERINPARENT = "CUSTOM_PROGRESSBAR_REFRESH_CENTERINPARENT";

    /**
     * The content, refresh, progress bar, info and read button groups each have eight keys:
     * portrait and landscape bottom, left and right offsets, plus a size height and width. The
     * progress bar adds a centering key. Each key is a separate literal, so a new group needs all
     * eight written out.
     */
    public static final String CUSTOM_INFO_BUTTON_TABLET_LANDSCAPE_BOTTOM_OFS = "CUSTOM_INFO_BUTTON_TABLET_LANDSCAPE_BOTTOM_OFS";
    public static final String CUSTOM_INFO_BUTTON_TABLET_LANDSCAPE_LEFT_OFS = "CUSTOM_INFO_BUTTON_TABLET_LANDSCAPE_LEFT_OFS";
    public static final String CUSTOM_INFO_BUTTON_TABLET_LANDSCAPE_RIGHT_OFS = "CUSTOM_INFO_BUTTON_TABLET_LANDSCAPE_RIGHT_OFS";
    public static final String CUSTOM_INFO_BUTTON_TABLET_PORTRAIT_BOTTOM_OFS = "CUSTOM_INFO_BUTTON_TABLET_PORTRAIT_BOTTOM_OFS";
    public static final String CUSTOM_INFO_BUTTON_TABLET_PORTRAIT_LEFT_OFS = "CUSTOM_INFO_BUTTON_TABLET_PORTRAIT_LEFT_OFS";
    public static final String CUSTOM_INFO_BUTTON_TABLET_PORTRAIT_RIGHT_OFS = "CUSTOM_INFO_BUTTON_TABLET_PORTRAIT_RIGHT_OFS";
    public static final String CUSTOM_INFO_BUTTON_TABLET_SIZE_HEIGHT = "CUSTOM_INFO_BUTTON_TABLET_SIZE_HEIGHT";
    public static final String CUSTOM_INFO_BUTTON_TABLET_SIZE_WIDTH = "CUSTOM_INFO_BUTTON_TABLET_SIZE_WIDTH";

    public static final String CUSTOM_READ_BUTTON_TABLET_LANDSCAPE_BOTTOM_OFS = "CUSTOM_READ_BUTTON_TABLET_LANDSCAPE_BOTTOM_OFS";
    public static final String CUSTOM_READ_BUTTON_TABLET_LANDSCAPE_LEFT_OFS = "CUSTOM_READ_BUTTON_TABLET_LANDSCAPE_LEFT_OFS";
    public static final String CUSTOM_READ_BUTTON_TABLET_LANDSCAPE_RIGHT_OFS = "CUSTOM_READ_BUTTON_TABLET_LANDSCAPE_RIGHT_OFS";
    public static final String CUSTOM_READ_BUTTON_TABLET_PORTRAIT_BOTTOM_OFS = "CUSTOM_READ_BUTTON_TABLET_PORTRAIT_BOTTOM_OFS";
    public static final String CUSTOM_READ_BUTTON_TABLET_PORTRAIT_LEFT_OFS = "CUSTOM_READ_BUTTON_TABLET_PORTRAIT_LEFT_OFS";
    public static final String CUSTOM_READ_BUTTON_TABLET_PORTRAIT_RIGHT_OFS = "CUSTOM_READ_BUTTON_TABLET_PORTRAIT_RIGHT_OFS";
    public static final String CUSTOM_READ_BUTTON_TABLET_SIZE_HEIGHT = "CUSTOM_READ_BUTTON_TABLET_SIZE_HEIGHT";
    public static final String CUSTOM_READ_BUTTON_TABLET_SIZE_WIDTH = "CUSTOM_READ_BUTTON_TABLET_SIZE_WIDTH";

	public static final String CUSTOM_LABEL_TEXTCOLOR = "CUSTOM_LABEL_TEXTCOLOR";
	/**
	 * Labels only have bottom offsets for portrait and landscape plus a text colour, with no left,
	 * right or size keys like the button groups.
	 */
	public static final String CUSTOM_LABEL_TABLET_PORTRAIT_BOTTOM_OFS = "CUSTOM_LABEL_TABLET_PORTRAIT_BOTTOM_OFS";
	public static final String CUSTOM_LABEL_TABLET_LANDSCAPE_BOTTOM_OFS = "CUSTOM_LABEL_TABLET_LANDSCAPE_BOTTOM_OFS";
	
	public static final String PUBLICATION_COVER_BITMAP = "PUBLICATION_COVER_BITMAP";

    public static final String SORT_ISSUES_BY_SORTORDER = "SORT_ISSUES_BY_SORTORDER";

    /*
    *
    * Application Specific Flags
    *
    * */

    public static final String RGB_183_101_21 = "rgb_183_101_21";
    /**
     * Each colour value is "rgb_" followed by the three numbers from the constant's name, each
     * between 0 and 255, joined by underscores. Splitting on UNDERSCORE gives, for example,
     * ["rgb", "183", "101", "21"], and Integer.parseInt reads the last three.
     */
    public static final String RGB_0_51_169 = "rgb_0_51_169";
    public static final String RGB_34_42_63= "rgb_34_42_63";
    public static final String RGB_102_146_71= "rgb_102_146_71";
    public static final String RGB_12_49_146 = "rgb_12_49_146";
    public static final String RGB_26_56_199 = "rgb_26_56_199";
    public static final String RGB_10_0_0 = "rgb_10_0_0";
    public static final String RGB_75_75_75 = "rgb_75_75_75";
    public static final String RGB_255_26_26 = "rgb_255_26_26";
    public static final String RGB_7_3_3 = "rgb_7_3_3";
    public static final String RGB_13_53_175 = "rgb_13_53_175";
    public static final String RGB_0_0_255 = "rgb_0_0_255";
    public static final String RGB_188_188_188 = "rgb_188_188_188";
    public static final String RGB_42_42_140 = "rgb_42_42_140";
    public static final String RGB_208_55_109 = "rgb_208_55_109";
    public static final String RGB_211_3_33 = "rgb_211_3_33";
    public static final String RGB_58_57_57 = "rgb_58_57_57";
    public static final String RGB_193_145_73 = "rgb_193_145_73";
    public static final String RGB_104_110_119 = "rgb_104_110_119";
    public static final String RGB_157_0_4 = "rgb_157_0_4";
    public static final String RGB_89_89_89 = "rgb_89_89_89";
    public static final String RGB_234_223_205 = "rgb_234_223_205";
    public static final String RGB_171_171_171 = "rgb_171_171_171";
    public static final String RGB_79_79_79 =  "rgb_79_79_79";
    public static final String RGB_132_43_35 = "rgb_132_43_35";

    public static final String RGB_123_124_126 = "rgb_123_124_126";
    public static final String RGB_28_140_213 = "rgb_28_140_213";
    public static final String RGB_222_177_110 = "rgb_222_177_110";
    public static final String RGB_105_104_99 = "rgb_105_104_99";

    public static final String RGB_0_72_153 = "rgb_0_72_153";

    public static final String RGB_0_72_170 = "rgb_0_72_170";

    public static final String RGB_0_19_114 = "rgb_0_19_114";
    public static final String RGB_255_255_255  = "rgb_255_255_255";

    public static final String RGB_57_22_2 = "rgb_57_22_2";
    public static final String RGB_14_1_1 = "rgb_14_1_1";

    public static final String RGB_1_147_206 = "rgb_1_147_206";
    public static final String RGB_1_43_101 = "rgb_1_43_101";

	public static final String RGB_187_21_17 = "rgb_187_21_17";
	public static final String RGB_148_25_17 = "rgb_148_25_17";
    public static final String RGB_225_1_9 = "rgb_225_1_9";

	public static final String RGB_226_0_26 = "rgb_226_0_26";
	public static final String RGB_168_13_45 = "rgb_168_13_45";
	public static final String RGB_255_127_39 = "rgb_255_127_39";
	public static final String RGB_0_56_169 = "rgb_0_56_169";

	public static final String RGB_204_180_161 = "rgb_204_180_161";
	public static final String RGB_204_33_49 = "rgb_204_33_49";
	public static final String RGB_219_219_219 = "rgb_219_219_219";
	public static final String RGB_235_235_235 = "rgb_235_235_235";
	public static final String RGB_29_29_27 = "rgb_29_29_27";
	public static final String RGB_0_0_153 = "rgb_0_0_153";
	public static final String RGB_223_236_249 = "rgb_223_236_249";

	public static final String RGB_168_46_46 = "rgb_168_46_46";

	public static final String RGB_167_22_22 = "rgb_167_22_22";
	public static final String RGB_0_148_221 = "rgb_0_148_221";
	public static final String RGB_101_101_101 = "rgb_101_101_101";
    public static final String RGB_201_201_201 = "rgb_201_201_201";
    public static final String RGB_251_248_248 = "rgb_251_248_248";

    public static final String RGB_0_101_153 = "rgb_0_101_153";

	// non-prefixed
	public static final String RGB_255_0_0 = "rgb_255_0_0";
	public static final String RGB_30_27_24 = "rgb_30_27_24";
	public static final String RGB_56_60_144 = "rgb_56_60_144";
	public static final String RGB_68_96_108 = "rgb_68_96_108";
    public static final String RGB_88_147_98 = "rgb_88_147_98";
    public static final String RGB_140_29_29 = "rgb_140_29_29";
    public static final String RGB_71_11_11 = "rgb_71_11_11";
    public static final String RGB_189_189_189 = "rgb_189_189_189";
    public static final String RGB_122_118_119 = "rgb_122_118_119";
    public static final String RGB_130_21_11 = "rgb_130_21_11";
    public static final String RGB_178_34_34 = "rgb_178_34_34";
    public static final String RGB_247_52_41 = "rgb_247_52_41";
    public static final String RGB_255_10_52 = "rgb_255_10_52";
    public static final String RGB_61_103_173 = "rgb_61_103_173";

	public static final String RGB_242_204_3 = "rgb_242_204_3";

	public static final String RGB_140_72_191 = "rgb_140_72_191";

	public static final String RGB_0_40_22 = "rgb_0_40_22";
	public static final String RGB_255_241_195 = "rgb_255_241_195";

	public static final String RGB_0_39_90 = "rgb_0_39_90";

    public static final int TAP_DP = 48;
    /**
     * The note sizes are in the ratio 2:1 (64 vs 32). Read as density-independent units, each
     * becomes dp × density in pixels, so at density 2.0 TAP_DP, NOTE_TABLET_DP and NOTE_PHONE_DP
     * give 96, 128 and 64.
     */
    public static final int NOTE_TABLET_DP = 64;
    public static final int NOTE_PHONE_DP =  32;

    public static final String CUSTOM_DEV_ACTIVATION_URL = "CUSTOM_DEV_ACTIVATION_URL";

    public static final String RGB_57_169_48 = "rgb_57_169_48";
    /**
     * These keys have the same "rgb_" form as the colour keys above. Nothing derives the value
     * from the constant's name, so the numbers in both have to be kept in step by hand.
     */
    public static final String RGB_255_212_0 = "rgb_255_212_0";

    /**
     * Matches web links with or without a scheme
     */
    public static final String URL_PATTERN = "\\b(?:(http|https|ftp)://|www|(\\S{2,})\\.)\\S{2,}\\b";

    /**
     * Allowed characters for a subscription login
     */
    public static final Pattern STRING_LOGIN_PATTERN = Pattern.compile("^[A-Za-z0-9.-]+$");
}
