/*
 * Runs a hand-written XML string through a namespace-aware SAX parser, with AppConfigParser as the
 * handler writing into a PreferenceManager. The assertions then pin down how each element becomes
 * a preference. Only elements inside appConfig that carry a type attribute are stored. Text is
 * trimmed, and a blank int leaves the earlier value. "TRUE" reads as true but "yes" as false. Some
 * keys are stored under a different name. A double is kept as a string.
 */
package com.raltaren.core.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.raltaren.core.parser.xml.AppConfigParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import vn.kloon.android.core.util.PreferenceManager;

/** The bundled appConfig XML fills the preferences. */
@RunWith(RobolectricTestRunner.class)
public class AppConfigParserTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void appConfigValuesAreStoredByTypeUnderTheirKeys() throws Exception {
        PreferenceManager pm = new PreferenceManager(app);
        // Stored beforehand so the assertion can show that the blank HIDE_LEFT_BUTTON element
        // leaves 5 in place instead of overwriting it.
        pm.saveInt("HIDE_LEFT_BUTTON", 5);
        // The KEY_PUBLICATION_ID before appConfig is followed by the inner one with value " pub1
        // ". DEVMODE_INCLUDED comes after appConfig closes, and LOCAL_TEST has no type attribute.
        String xml = "<root><KEY_PUBLICATION_ID type=\"string\">outside</KEY_PUBLICATION_ID>"
                + "<appConfig>\n"
                + "  <KEY_PUBLICATION_ID type=\"string\"> pub1 </KEY_PUBLICATION_ID>\n"
                + "  <KEY_PUBLICATION_FOLDER type=\"string\"></KEY_PUBLICATION_FOLDER>\n"
                + "  <push_notifications type=\"boolean\">TRUE</push_notifications>\n"
                + "  <HIDE_LEFT_BUTTON type=\"int\"> </HIDE_LEFT_BUTTON>\n"
                + "  <LOG_ALL_ISSUE_EVENTS type=\"boolean\">true</LOG_ALL_ISSUE_EVENTS>\n"
                + "  <GOOGLE_PLAY_SUBSCRIPTIONS_PURCHASE type=\"boolean\">yes</GOOGLE_PLAY_SUBSCRIPTIONS_PURCHASE>\n"
                + "  <GOOGLE_PLAY_SUBSCRIPTIONID type=\"string\">sub.id</GOOGLE_PLAY_SUBSCRIPTIONID>\n"
                + "  <TEST_SERVER type=\"long\">12</TEST_SERVER>\n"
                + "  <GCM_SENDER_ID type=\"double\">1.5</GCM_SENDER_ID>\n"
                + "  <LOCAL_TEST>true</LOCAL_TEST>\n"
                + "</appConfig><DEVMODE_INCLUDED type=\"boolean\">true</DEVMODE_INCLUDED></root>";

        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        // The handler writes straight into pm while parsing, so the preferences can be checked
        // right after this call returns.
        factory.newSAXParser().parse(new InputSource(new StringReader(xml)), new AppConfigParser(pm));

        assertEquals("pub1", pm.getString("KEY_PUBLICATION_ID", null));
        assertEquals("", pm.getString("KEY_PUBLICATION_FOLDER", null));
        // The lower-case push_notifications element ends up under PUSH_NOTIFICATIONS.
        assertTrue(pm.getBoolean("PUSH_NOTIFICATIONS", false));
        assertEquals(5, pm.getInt("HIDE_LEFT_BUTTON", 0));
        assertTrue(pm.getBoolean("logAllIssueEvents", false));
        assertFalse(pm.getBoolean("googlePlaySubscriptionsPurchase", true));
        assertEquals("sub.id", pm.getString("googlePlaySubscriptionId", null));
        // Read directly from the app_preferences file to check the stored types: TEST_SERVER as a
        // long, GCM_SENDER_ID as the string "1.5".
        SharedPreferences stored = app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        assertEquals(12L, stored.getLong("TEST_SERVER", 0));
        assertEquals("1.5", stored.getString("GCM_SENDER_ID", null));
        assertFalse(stored.contains("LOCAL_TEST"));
        assertFalse(stored.contains("DEVMODE_INCLUDED"));
        // The subscription id is stored only under googlePlaySubscriptionId, not under its element
        // name.
        assertFalse(stored.contains("GOOGLE_PLAY_SUBSCRIPTIONID"));
    }
}
