package com.raltaren.core.parser.xml;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import vn.kloon.android.core.util.PreferenceManager;

/**
 * Runs the app's SAX parsers.
 */
public class XMLParser {

    /**
     * Saves the values of the app configuration XML (AppConf.xml) into the preferences through AppConfigParser.
     * A malformed document is printed and skipped; a malformed number throws NumberFormatException.
     *
     * @param xml               the XML text
     * @param preferenceManager the preferences
     */
    public static void loadPreferencesFromAssetXML(String xml, PreferenceManager preferenceManager) {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // AppConfigParser matches tags on localName, which only a namespace-aware parser fills.
            factory.setNamespaceAware(true);
            factory.newSAXParser().parse(new InputSource(new StringReader(xml)), new AppConfigParser(preferenceManager));
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
