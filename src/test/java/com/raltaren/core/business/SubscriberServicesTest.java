/*
 * Runs the publisher-API calls of the splash flow against a StandInServer that answers from text
 * files in a temporary data folder. Each test writes the files it needs, calls BuGlobals, Utils or
 * EventLogger, and checks the resulting preferences, started activities, dialogs or log file.
 * setUp builds a fresh AppActivity, stores the device id and publication, drops the shared
 * BuGlobals so getInstance builds a new one, and configures the server URL before any test call;
 * tearDown stops the server.
 */
package com.raltaren.core.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.raltaren.core.activity.AcTitleCoversView;
import com.raltaren.core.activity.AcWebViewPageURL;
import com.raltaren.core.activity.AppActivity;
import com.raltaren.core.entity.EnPublicationIssue;
import com.raltaren.core.eventlogging.EventLogger;
import com.raltaren.core.eventlogging.LogEvent;
import com.raltaren.core.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import standin.StandInServer;
import vn.kloon.android.core.util.PreferenceManager;

/**
 * The splash flow's calls to the publisher API (BuGlobals, Utils, NetServices, EventLogger) against the stand-in
 * server on a data folder of the test's own.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriberServicesTest {

    /**
     * The base URL the redirect and landing checks compare against.
     */
    private static final String API = "https://api.vendor-one.example";

    private File data;
    private StandInServer server;
    private AppActivity activity;
    private PreferenceManager pm;
    private BuGlobals globals;

    @Before
    public void setUp() throws Exception {
        data = Files.createTempDirectory("standin").toFile();
        server = new StandInServer(data, 80, 443, new File("target/standin.p12")).start();
        // Cleared before getInstance so the instance uses this activity's preferences, not one
        // left by an earlier test.
        BuGlobals.sharedGlobalsManager = null;
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        pm = activity.getPreferenceManager();
        pm.saveString("udid", "device-1");
        pm.saveString("KEY_PUBLICATION_ID", "pub1");
        globals = BuGlobals.getInstance(activity);
        globals.configureServerUrl(activity, false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The bundled AppConf.xml and SocialConf.plist fill the preferences. */
    @Test
    public void bundledConfigurationIsLoaded() {
        // The bundled values replace pub1, set in setUp, with publisherdemo as KEY_PUBLICATION_ID.
        globals.globalsDefines(activity);
        assertEquals("publisherdemo", pm.getString("KEY_PUBLICATION_ID", ""));
        assertEquals("standin-facebook-app-id", pm.getString("FACEBOOK_KEY", ""));
        assertEquals(API, pm.getString("SERVER_API", ""));
    }

    /** The subscriber config is applied; without one the answer is "" (its caller tests isEmpty). */
    @Test
    public void subscriberConfigIsApplied() throws Exception {
        // Keys map to preferences with other names: headline_ui_type to HIERARCHY_UI_MODE,
        // has_lock_screen to LOCK_SCREEN_SERVER, hardcoded_pass to
        // DEFAULT_SUBSCRIBER_REGISTRATION_CODE_SERVER; client_eventlog_wait_count keeps its name.
        write("subscriber_config.properties", "headline_ui_type=3", "has_lock_screen=true",
                "hardcoded_pass=ABCDE-12345", "client_eventlog_wait_count=5");
        globals.applySubsriberServerConfigForClient(Utils.getSubcriberConfigAPI(activity));
        assertEquals(3, pm.getInt("HIERARCHY_UI_MODE", -1));
        assertTrue(pm.getBoolean("LOCK_SCREEN_SERVER", false));
        assertEquals("ABCDE-12345", pm.getString("DEFAULT_SUBSCRIBER_REGISTRATION_CODE_SERVER", ""));
        assertEquals(5, pm.getInt("client_eventlog_wait_count", 0));

        // With the file gone, the same call must return the empty string, not null.
        new File(data, "subscriber_config.properties").delete();
        assertEquals("", Utils.getSubcriberConfigAPI(activity));
    }

    /** A four-line answer moves the server URLs; "no" or another line count leaves them. */
    @Test
    public void serverRedirectNeedsFourLines() throws Exception {
        // pub1's entry carries four values after its id and pub2's only three, while pub3 has no
        // entry, so only pub1 may move the URLs.
        write("redirect.txt", "pub1|" + API + "/v2|up.example|bucket.example|http://files-s3.vendor-one.example/v2",
                "pub2|" + API + "/v3|up.example|bucket.example");
        assertFalse(globals.checkServerRedirectForPublicationID("pub2", activity));
        assertFalse(globals.checkServerRedirectForPublicationID("pub3", activity));
        // After both refusals SERVER_API is still API.
        assertEquals(API, pm.getString("SERVER_API", ""));

        assertTrue(globals.checkServerRedirectForPublicationID("pub1", activity));
        assertEquals(API + "/v2", pm.getString("SERVER_API", ""));
        assertEquals("http://files-s3.vendor-one.example/v2", pm.getString("SERVER_FILES", ""));
        // A successful redirect also sets SERVER_REDIRECT_CHECKED.
        assertTrue(pm.getBoolean("SERVER_REDIRECT_CHECKED", false));
    }

    /** The automatic login's three answers, and the registration status the login gives. */
    @Test
    public void automaticLoginAnswers() throws Exception {
        // Three subscribers with three answers: yes forwards to AcTitleCoversView, no shows its
        // message in a dialog, and url: opens the landing page in AcWebViewPageURL.
        write("subscribers.txt", "ABCDE|12345|yes||yes", "KLMNO|11111|no|Subscription expired|no",
                "FGHIJ|67890|url:" + API + "/landing|");
        // Nothing is registered yet, so the status check is false before any login.
        assertFalse(Utils.checkRegistrationStatusAndForwardToTitle(activity));

        login("ABCDE-12345");
        // Login answers arrive through the main looper, so waitFor idles it until an activity
        // start appears.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("ABCDE", pm.getString("appState_subscriptionLogin", ""));
        assertEquals(AcTitleCoversView.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After the yes answer the same status check turns true.
        assertTrue(Utils.checkRegistrationStatusAndForwardToTitle(activity));

        login("KLMNO-11111");
        waitFor(() -> "Subscription expired".equals(String.valueOf(latestDialogMessage())));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        login("FGHIJ-67890");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent landing = shadowOf(activity).getNextStartedActivity();
        assertEquals(AcWebViewPageURL.class.getName(), landing.getComponent().getClassName());
        // lang, pdid taken from udid, and publication are appended as a query; only this prefix is
        // compared, so later parameters may vary.
        assertTrue(landing.getStringExtra("pageURL").startsWith(API + "/landing?lang=en&pdid=device-1&publication=pub1&"));
    }

    /** Deregistration is allowed for the device's subscriber and ends its registration. */
    @Test
    public void deregistration() throws Exception {
        write("subscribers.txt", "ABCDE|12345|yes||yes");
        write("registrations.txt", "device-1|ABCDE");
        assertEquals("yes", Utils.isSubcriberDeregistrationAllowed(activity));
        // The first deregistration succeeds; the second below is refused because the registration
        // is gone.
        assertTrue(Utils.deregistrateSubcriber(activity));
        assertFalse(Utils.checkRegistrationStatusAndForwardToTitle(activity));
        assertFalse(Utils.deregistrateSubcriber(activity));
    }

    /** A document event reaches the event log. */
    @Test
    public void documentEventIsLogged() throws Exception {
        EnPublicationIssue issue = new EnPublicationIssue();
        issue.setUniqueID("issue-7");
        EventLogger.init(activity).logEventOfType(LogEvent.EventType_DocumentOpened, issue);
        File log = new File(data, "eventlog.txt");
        // The log is written in the background, so it is polled; it starts with the device id and
        // a bar, and holds the event type and issue id separated by tabs.
        waitFor(() -> log.exists() && read(log).contains("\tEventType_DocumentOpened\tissue-7"));
        assertTrue(read(log).startsWith("device-1|"));
    }

    /** The read keys are stored; a blank answer (wrong password) is refused. */
    @Test
    public void readKeysAreStored() throws Exception {
        write("keys.txt", "pub1|secret|AKIA123|S3CR3T");
        // A wrong password gets a blank answer: false is returned and S3ReadKeysFetched stays
        // unset.
        assertFalse(globals.fetchS3Keys(activity, "pub1", "wrong"));
        assertFalse(pm.getBoolean("S3ReadKeysFetched", false));
        assertTrue(globals.fetchS3Keys(activity, "pub1", "secret"));
        assertEquals("AKIA123", pm.getString("serverReadAccessKey", ""));
        assertEquals("S3CR3T", pm.getString("serverReadSecretAccessKey", ""));
    }

    private void login(String code) {
        // The code reaches the login only through this preference, so it is stored before
        // runAutomaticLogin.
        pm.saveString("DEFAULT_SUBSCRIBER_REGISTRATION_CODE_SERVER", code);
        globals.runAutomaticLogin(activity);
    }

    private static CharSequence latestDialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null before any dialog is shown, so a waitFor condition can poll without throwing.
        return dialog == null ? null : shadowOf(dialog).getMessage();
    }

    private void write(String name, String... lines) throws Exception {
        // Lines are joined with newlines, a final newline is added, and the result is written as
        // UTF-8.
        Files.write(new File(data, name).toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the condition holds (background tasks post their results to it). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 100 rounds of 50 ms, about 5 s; the final assertTrue fails if the condition never
        // held.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }
}
