/*
 * Reads an app configuration XML document with SAX and copies each known setting inside the
 * appConfig element into the preferences. startElement marks entry into appConfig and records the
 * type attribute of each child element. endElement then matches the closing tag's name,
 * case-insensitively, and passes the trimmed text from the inherited buffer sb to
 * putValueToPreferenceManager. That method picks the typed save call from the recorded type. The
 * buffer is emptied after every closing tag, so each value holds only the text gathered since the
 * previous closing tag.
 */
package com.raltaren.core.parser.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import vn.kloon.android.core.data.parser.xml.BaseXMLParser;
import vn.kloon.android.core.util.PreferenceManager;
import vn.kloon.android.core.util.StringUtils;

/**
 * Parses the app configuration XML into the preferences.
 */
public class AppConfigParser extends BaseXMLParser {
	/**
	 * Each tag name below also serves as its preference key, except the log-events and two Google
	 * Play subscription tags, which endElement saves under camel-case keys.
	 */
	public static final String TAG_APPCONFIG = "appConfig";
	public static final String TAG_KEY_API_SERVER = "KEY_API_SERVER";
	public static final String TAG_KEY_PUBLICATION_ID = "KEY_PUBLICATION_ID";
	public static final String TAG_KEY_PUBLICATION_FOLDER = "KEY_PUBLICATION_FOLDER";
	public static final String TAG_KEY_PDF_LIB_ACTIVATION_COMPANY_NAME = "KEY_PDF_LIB_ACTIVATION_COMPANY_NAME";
	public static final String TAG_KEY_PDF_LIB_ACTIVATION_EMAIL = "KEY_PDF_LIB_ACTIVATION_EMAIL";
	public static final String TAG_KEY_PDF_LIB_ACTIVATION_SERIAL = "KEY_PDF_LIB_ACTIVATION_SERIAL";
	public static final String TAG_TARGET_WAS_SET = "TARGET_WAS_SET";
	public static final String TAG_DEVMODE_INCLUDED = "DEVMODE_INCLUDED";
	public static final String TAG_DEVMODE_UPLOAD_INCLUDED = "DEVMODE_UPLOAD_INCLUDED";
	public static final String TAG_APPSTORE_DEBUG_SANDBOX = "APPSTORE_DEBUG_SANDBOX";
	public static final String TAG_LOCAL_TEST = "LOCAL_TEST";
	
	public static final String TAG_SHOW_SERVER_URL = "SHOW_SERVER_URL";
	public static final String TAG_INCLUDE_SEARCH = "INCLUDE_SEARCH";
	public static final String TAG_INCLUDE_PWD_ENCRYPTION = "INCLUDE_PWD_ENCRYPTION";
	public static final String TAG_VERIFY_RECEIPT = "VERIFY_RECEIPT";
	public static final String TAG_CUSTOM_BUTTONS = "CUSTOM_BUTTONS";
	public static final String TAG_CUSTOM_BUTTON_TEXTCOLOR = "CUSTOM_BUTTON_TEXTCOLOR";
	public static final String TAG_CUSTOM_LABEL_TEXTCOLOR = "CUSTOM_LABEL_TEXTCOLOR";
	public static final String TAG_CUSTOM_REFRESH_INFO_BUTTONS = "CUSTOM_REFRESH_INFO_BUTTONS";
	public static final String TAG_CUSTOM_REFRESH_INFO_BUTTONS_HIDE_TEXT = "CUSTOM_REFRESH_INFO_BUTTONS_HIDE_TEXT";
	public static final String TAG_HIDE_LEFT_BUTTON = "HIDE_LEFT_BUTTON";
	public static final String TAG_CUSTOM_SOCIAL_SETUP = "CUSTOM_SOCIAL_SETUP";
	public static final String TAG_SUBSCRIPTION_LOGIN_ENABLED = "SUBSCRIPTION_LOGIN_ENABLED";
	public static final String TAG_PUSH_NOTIFICATIONS = "PUSH_NOTIFICATIONS";
	public static final String TAG_CUSTOM_DEV_ACTIVATION_URL = "CUSTOM_DEV_ACTIVATION_URL";
	public static final String TAG_CUSTOM_CONTACTBUTTON_URL = "CUSTOM_CONTACTBUTTON_URL";	
	public static final String TAG_LANDSCAPE_FACING_PAGES_CONTENT_ALIGN_AT_SPREAD = "LANDSCAPE_FACING_PAGES_CONTENT_ALIGN_AT_SPREAD";
	public static final String TAG_PADCLOUD_ONLY_CLIENT = "PADCLOUD_ONLY_CLIENT";
	/**
	 * Saved under the key "logAllIssueEvents", not under this tag name, so readers of the
	 * preference must use that key.
	 */
	public static final String TAG_LOG_ALL_ISSUE_EVENTS = "LOG_ALL_ISSUE_EVENTS";
    /**
     * Saved under "googlePlaySubscriptionsPurchase" rather than the tag name.
     */
    public static final String TAG_GOOGLE_PLAY_SUBSCRIPTIONS_PURCHASE = "GOOGLE_PLAY_SUBSCRIPTIONS_PURCHASE";
	/**
	 * Saved under "googlePlaySubscriptionId" rather than the tag name.
	 */
	public static final String TAG_GOOGLE_PLAY_SUBSCRIPTIONID = "GOOGLE_PLAY_SUBSCRIPTIONID";
	
	public static final String TAG_DOCUMENT_ENCRYPTION_CLIENT = "DOCUMENT_ENCRYPTION_CLIENT";
	public static final String TAG_SUBSCRIBER_REGISTRATION_CODE = "SUBSCRIBER_REGISTRATION_CODE";
	
	public static final String TAG_GCM_SENDER_ID = "GCM_SENDER_ID";
	
	/**
	 * Attribute on each configuration element that says how its text is converted before saving.
	 */
	private static final String ATTR_TYPE = "type";

	/**
	 * The accepted type values. Any other value, or a missing attribute, makes
	 * putValueToPreferenceManager save nothing for that element.
	 */
	private static final String ATTR_TYPE_STRING = "string";
	private static final String ATTR_TYPE_BOOLEAN = "boolean";
	private static final String ATTR_TYPE_INT = "int";
	private static final String ATTR_TYPE_LONG = "long";
	private static final String ATTR_TYPE_FLOAT = "float";
	private static final String ATTR_TYPE_DOUBLE = "double";
	
	private PreferenceManager preferenceManager; 
	/**
	 * True from the opening appConfig tag until its closing tag. Elements outside that range are
	 * neither typed nor saved.
	 */
	private boolean isFindTagAppConfig = false;
	/**
	 * Type attribute of the element most recently opened inside appConfig. Because config elements
	 * are leaves, this is the type of the element being closed when endElement reads it.
	 */
	private String type;

	public AppConfigParser(PreferenceManager pm) {
		this.preferenceManager = pm; 
	}
	
	/**
	 * Converts value according to the current type and saves it under key. For example,
	 * <KEY_PUBLICATION_ID type="int"> 42 </KEY_PUBLICATION_ID> arrives as "42" and is saved with
	 * saveInt as 42.
	 */
	private void putValueToPreferenceManager(String key, String value){
		// Boolean.valueOf yields true only for "true" in any letter case, so "yes" or "1" is saved
		// as false.
		if (ATTR_TYPE_BOOLEAN.equals(type)) {
			// Blank values are skipped for every non-string type, which leaves any earlier stored
			// value in place.
			if(StringUtils.isNotBlank(value))
				preferenceManager.saveBoolean(key, Boolean.valueOf(value));
		} else if (ATTR_TYPE_DOUBLE.equals(type)) {
			if(StringUtils.isNotBlank(value))
				preferenceManager.saveDouble(key, Double.valueOf(value));
		} else if (ATTR_TYPE_FLOAT.equals(type)) {
			if(StringUtils.isNotBlank(value))
				preferenceManager.saveFloat(key, Float.valueOf(value));
		} else if (ATTR_TYPE_INT.equals(type)) {
			// A non-numeric value such as "abc" makes Integer.valueOf throw NumberFormatException,
			// which leaves endElement unchecked. The long, float and double branches behave the
			// same way.
			if(StringUtils.isNotBlank(value))
				preferenceManager.saveInt(key, Integer.valueOf(value));
		} else if (ATTR_TYPE_LONG.equals(type)) {
			if(StringUtils.isNotBlank(value))
				preferenceManager.saveLong(key, Long.valueOf(value));
		} else if (ATTR_TYPE_STRING.equals(type)) {
			// Unlike the other types, strings are saved even when blank, so an empty element
			// overwrites the stored value with the trimmed text.
			preferenceManager.saveString(key, value);
		}
	}
	
	@Override
	public void startDocument() throws SAXException {
		// A fresh buffer is created before any element is read, because endElement calls
		// sb.toString() and sb.setLength(0) on it.
		sb = new StringBuilder();
		super.startDocument();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// The match ignores case, so <AppConfig> also opens the configuration section.
		if(TAG_APPCONFIG.equalsIgnoreCase(localName)){
			isFindTagAppConfig = true;
		}else if(isFindTagAppConfig){
			// Re-read on every element so that each value is converted by its own type attribute.
			// If the attribute is absent, getValue returns null and the value is skipped.
			type = attributes.getValue(ATTR_TYPE);
		}
		super.startElement(uri, localName, qName, attributes);
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// The closing appConfig tag still passes this check, because the flag is still true then.
		// This lets the appConfig branch further down clear the flag.
		if(isFindTagAppConfig){

			// Every branch takes the same path: trim the buffered text, then store it using the
			// type read at the matching start tag.
			if (TAG_KEY_API_SERVER.equalsIgnoreCase(localName)) {
				putValueToPreferenceManager(TAG_KEY_API_SERVER, StringUtils.trim(sb.toString()));
			} else if (TAG_KEY_PUBLICATION_ID.equalsIgnoreCase(localName)) {
				putValueToPreferenceManager(TAG_KEY_PUBLICATION_ID, StringUtils.trim(sb.toString()));
			} else if (TAG_KEY_PUBLICATION_FOLDER.equalsIgnoreCase(localName)) {
				putValueToPreferenceManager(TAG_KEY_PUBLICATION_FOLDER, StringUtils.trim(sb.toString()));
			} else if (TAG_KEY_PDF_LIB_ACTIVATION_COMPANY_NAME.equalsIgnoreCase(localName)) {
				putValueToPreferenceManager(TAG_KEY_PDF_LIB_ACTIVATION_COMPANY_NAME, StringUtils.trim(sb.toString()));
			} else if (TAG_KEY_PDF_LIB_ACTIVATION_EMAIL.equalsIgnoreCase(localName)) {
				putValueToPreferenceManager(TAG_KEY_PDF_LIB_ACTIVATION_EMAIL, StringUtils.trim(sb.toString()));
			} else if (TAG_KEY_PDF_LIB_ACTIVATION_SERIAL.equalsIgnoreCase(localName)) {
				putValueToPreferenceManager(TAG_KEY_PDF_LIB_ACTIVATION_SERIAL, StringUtils.trim(sb.toString()));
			} else if (TAG_TARGET_WAS_SET.equalsIgnoreCase(localName)) {
				putValueToPreferenceManager(TAG_TARGET_WAS_SET, StringUtils.trim(sb.toString()));
			} else if (TAG_DEVMODE_INCLUDED.equalsIgnoreCase(localName)) {
				putValueToPreferenceManager(TAG_DEVMODE_INCLUDED, StringUtils.trim(sb.toString()));
			} else if (TAG_DEVMODE_UPLOAD_INCLUDED.equalsIgnoreCase(localName)) {
				putValueToPreferenceManager(TAG_DEVMODE_UPLOAD_INCLUDED, StringUtils.trim(sb.toString()));
			} else if (TAG_APPSTORE_DEBUG_SANDBOX.equalsIgnoreCase(localName)) {
				putValueToPreferenceManager(TAG_APPSTORE_DEBUG_SANDBOX, StringUtils.trim(sb.toString()));
			} else if (TAG_LOCAL_TEST.equalsIgnoreCase(localName)) {
				putValueToPreferenceManager(TAG_LOCAL_TEST, StringUtils.trim(sb.toString()));
			}
			else if (TAG_SHOW_SERVER_URL.equalsIgnoreCase(localName)) {
				putValueToPreferenceManager(TAG_SHOW_SERVER_URL, StringUtils.trim(sb.toString()));
			}else if (TAG_INCLUDE_SEARCH.equalsIgnoreCase(localName)) {
				putValueToPreferenceManager(TAG_INCLUDE_SEARCH, StringUtils.trim(sb.toString()));
			}else if (TAG_INCLUDE_PWD_ENCRYPTION.equalsIgnoreCase(localName)) {
				putValueToPreferenceManager(TAG_INCLUDE_PWD_ENCRYPTION, StringUtils.trim(sb.toString()));
			}else if (TAG_VERIFY_RECEIPT.equalsIgnoreCase(localName)) {
				putValueToPreferenceManager(TAG_VERIFY_RECEIPT, StringUtils.trim(sb.toString()));
			}else if (TAG_CUSTOM_BUTTONS.equalsIgnoreCase(localName)) {
				putValueToPreferenceManager(TAG_CUSTOM_BUTTONS, StringUtils.trim(sb.toString()));
			}else if (TAG_CUSTOM_BUTTON_TEXTCOLOR.equalsIgnoreCase(localName)) {
				putValueToPreferenceManager(TAG_CUSTOM_BUTTON_TEXTCOLOR, StringUtils.trim(sb.toString()));
			}else if (TAG_CUSTOM_LABEL_TEXTCOLOR.equalsIgnoreCase(localName)) {
				putValueToPreferenceManager(TAG_CUSTOM_LABEL_TEXTCOLOR, StringUtils.trim(sb.toString()));
			}else if (TAG_CUSTOM_REFRESH_INFO_BUTTONS.equalsIgnoreCase(localName)) {
				putValueToPreferenceManager(TAG_CUSTOM_REFRESH_INFO_BUTTONS, StringUtils.trim(sb.toString()));
			}else if (TAG_CUSTOM_REFRESH_INFO_BUTTONS_HIDE_TEXT.equalsIgnoreCase(localName)) {
				putValueToPreferenceManager(TAG_CUSTOM_REFRESH_INFO_BUTTONS_HIDE_TEXT, StringUtils.trim(sb.toString()));
			}else if (TAG_HIDE_LEFT_BUTTON.equalsIgnoreCase(localName)) {
				putValueToPreferenceManager(TAG_HIDE_LEFT_BUTTON, StringUtils.trim(sb.toString()));
			}else if (TAG_CUSTOM_SOCIAL_SETUP.equalsIgnoreCase(localName)) {
				putValueToPreferenceManager(TAG_CUSTOM_SOCIAL_SETUP, StringUtils.trim(sb.toString()));
			}else if (TAG_SUBSCRIPTION_LOGIN_ENABLED.equalsIgnoreCase(localName)) {
				putValueToPreferenceManager(TAG_SUBSCRIPTION_LOGIN_ENABLED, StringUtils.trim(sb.toString()));
			}else if (TAG_PUSH_NOTIFICATIONS.equalsIgnoreCase(localName)) {
				putValueToPreferenceManager(TAG_PUSH_NOTIFICATIONS, StringUtils.trim(sb.toString()));
			}else if (TAG_CUSTOM_DEV_ACTIVATION_URL.equalsIgnoreCase(localName)) {
				putValueToPreferenceManager(TAG_CUSTOM_DEV_ACTIVATION_URL, StringUtils.trim(sb.toString()));
			}else if (TAG_CUSTOM_CONTACTBUTTON_URL.equalsIgnoreCase(localName)) {
				putValueToPreferenceManager(TAG_CUSTOM_CONTACTBUTTON_URL, StringUtils.trim(sb.toString()));
			}else if (TAG_LANDSCAPE_FACING_PAGES_CONTENT_ALIGN_AT_SPREAD.equalsIgnoreCase(localName)) {
				putValueToPreferenceManager(TAG_LANDSCAPE_FACING_PAGES_CONTENT_ALIGN_AT_SPREAD, StringUtils.trim(sb.toString()));
			}else if (TAG_PADCLOUD_ONLY_CLIENT.equalsIgnoreCase(localName)) {
				putValueToPreferenceManager(TAG_PADCLOUD_ONLY_CLIENT, StringUtils.trim(sb.toString()));
			}else if (TAG_LOG_ALL_ISSUE_EVENTS.equalsIgnoreCase(localName)) {
				// Stored under a camel-case key instead of TAG_LOG_ALL_ISSUE_EVENTS.
				putValueToPreferenceManager("logAllIssueEvents", StringUtils.trim(sb.toString()));
			}else if (TAG_GOOGLE_PLAY_SUBSCRIPTIONS_PURCHASE.equalsIgnoreCase(localName)) {
				putValueToPreferenceManager("googlePlaySubscriptionsPurchase", StringUtils.trim(sb.toString()));
			}else if (TAG_GOOGLE_PLAY_SUBSCRIPTIONID.equalsIgnoreCase(localName)) {
				putValueToPreferenceManager("googlePlaySubscriptionId", StringUtils.trim(sb.toString()));
			}else if (TAG_DOCUMENT_ENCRYPTION_CLIENT.equalsIgnoreCase(localName)) {
				putValueToPreferenceManager(TAG_DOCUMENT_ENCRYPTION_CLIENT, StringUtils.trim(sb.toString()));
			}else if (TAG_SUBSCRIBER_REGISTRATION_CODE.equalsIgnoreCase(localName)) {
				putValueToPreferenceManager(TAG_SUBSCRIBER_REGISTRATION_CODE, StringUtils.trim(sb.toString()));
			}else if (TAG_GCM_SENDER_ID.equalsIgnoreCase(localName)) {
				putValueToPreferenceManager(TAG_GCM_SENDER_ID, StringUtils.trim(sb.toString()));
			}
			else if (TAG_APPCONFIG.equalsIgnoreCase(localName)) {
				isFindTagAppConfig = false;
			}else if("TEST_SERVER".equalsIgnoreCase(localName)) {
				putValueToPreferenceManager("TEST_SERVER", StringUtils.trim(sb.toString()));
			}
		}
		// Runs for every closing tag, inside appConfig or not. Without it, text from earlier
		// elements would be prepended to the next value.
		sb.setLength(0);
		
		super.endElement(uri, localName, qName);
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

}
