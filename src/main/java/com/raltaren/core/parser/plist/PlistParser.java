package com.raltaren.core.parser.plist;

import android.content.Context;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import vn.kloon.android.core.data.parser.xml.BaseXMLParser;
import vn.kloon.android.core.util.PreferenceManager;

/**
 * Reads XML property lists (plist) from the assets into the preferences: each key of the dict is saved under its own
 * name, a string as String, an integer as int, a real as float, true/false as boolean.
 */
public class PlistParser extends BaseXMLParser {

    private final PreferenceManager preferenceManager;
    private String key;

    private PlistParser(PreferenceManager preferenceManager) {
        this.preferenceManager = preferenceManager;
    }

    /**
     * Loads the social keys (SocialConf.plist: FACEBOOK_KEY, TWITTER_CONSUMER_KEY, GOOGLE_API_ACCESS_KEY ...).
     *
     * @param context     the context
     * @param inputStream the plist
     * @return true when the plist was read
     * @throws Exception when it cannot be read or parsed
     */
    public static boolean loadShareFromPlist(Context context, InputStream inputStream) throws Exception {
        return load(context, inputStream);
    }

    /**
     * Loads the tablet button geometry (ButtonConf~sw600/sw720.plist: CUSTOM_*_OFS and CUSTOM_*_SIZE_* integers).
     *
     * @param context     the context
     * @param inputStream the plist
     * @return true when the plist was read
     * @throws Exception when it cannot be read or parsed
     */
    public static boolean loadCustomButtonFromPlist(Context context, InputStream inputStream) throws Exception {
        return load(context, inputStream);
    }

    private static boolean load(Context context, InputStream inputStream) throws Exception {
        SAXParserFactory.newInstance().newSAXParser().parse(inputStream, new PlistParser(new PreferenceManager(context)));
        return true;
    }

    /** The plist DTD the document names is not fetched. */
    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        return new InputSource(new StringReader(""));
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        sb.setLength(0);
        if (key != null) {
            if ("true".equals(qName)) {
                preferenceManager.saveBoolean(key, true);
                key = null;
            } else if ("false".equals(qName)) {
                preferenceManager.saveBoolean(key, false);
                key = null;
            }
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String text = sb.toString().trim();
        if ("key".equals(qName)) {
            key = text;
        } else if (key != null) {
            if ("string".equals(qName)) {
                preferenceManager.saveString(key, text);
            } else if ("integer".equals(qName)) {
                preferenceManager.saveInt(key, Integer.parseInt(text));
            } else if ("real".equals(qName)) {
                preferenceManager.saveFloat(key, Float.parseFloat(text));
            }
            if (!"dict".equals(qName)) {
                key = null;
            }
        }
        sb.setLength(0);
    }
}
