/*
 * Drives the app's start and its lock screen under Robolectric, against data files that AppRun
 * serves from a temporary folder. The tests write subscriber_config.properties, subscribers.txt,
 * registrations.txt or redirect.txt, start the splash, and then check which screen's intent comes
 * next, which alert message shows, and what lands in preferences or in the data files. setUp sets
 * the device id to device-1 and writes a config with a lock screen, and tearDown closes the
 * AppRun. The helpers type into the lock screen and read or confirm the latest alert, and both
 * login and ok settle AppRun after the click, so the result is in place before the assertions.
 */
package com.raltaren.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.raltaren.core.AppRun;
import com.raltaren.core.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import vn.kloon.android.core.util.PreferenceManager;

/** Lock screen, subscriber login, landing page, server redirect, push registration and read keys. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenAndLoginTest {

    /**
     * Base URL used in the subscribers.txt and redirect.txt answers; the landing-page and
     * SERVER_API assertions compare against it.
     */
    private static final String API = "https://api.vendor-one.example";

    /**
     * Gives each test a fresh folder, so data files written by one test never reach the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Serves the data files from the temporary folder; it is created in setUp and closed in
     * tearDown.
     */
    private AppRun run;
    private PreferenceManager pm;

    @Before
    public void setUp() throws Exception {
        run = new AppRun(tmp.newFolder("standin"));
        pm = new PreferenceManager(RuntimeEnvironment.getApplication());
        // device-1 later shows up in registrations.txt, in push_tokens.txt and as pdid in the
        // landing URL.
        pm.saveString("udid", "device-1");
        // has_lock_screen=true sends an unregistered device to the lock screen; tests that rewrite
        // this file without that key skip the lock screen.
        run.write("subscriber_config.properties", "headline_ui_type=1\nhas_lock_screen=true\n");
        // Each line reads login|password|answer|message|…: abcde answers yes and leads to the
        // covers, while fghij answers with a url: and the message Welcome.
        run.write("subscribers.txt", "abcde|12345|yes||no\nfghij|67890|url:" + API + "/landing|Welcome|no\n");
    }

    @After
    public void tearDown() {
        run.close();
    }

    /** An unregistered device goes to the lock screen, a registered one to the covers screen. */
    @Test
    public void lockScreenGate() throws Exception {
        // No registrations.txt exists yet, so device-1 is unregistered; 1000000 is the number of
        // free 4 KB blocks the start sees.
        assertEquals(AcLockScreen.class.getName(), screen(AppRun.nextScreen(AppRun.startSplash(1000000))));
        run.write("registrations.txt", "device-1|abcde\n");
        // Once device-1 is registered with abcde, the next start skips the lock screen, and the
        // start stores the registration in preferences.
        assertEquals(AcTitleCoversView.class.getName(), screen(AppRun.nextScreen(AppRun.startSplash(1000000))));
        assertTrue(pm.getBoolean("appState_lockScreenRegistrationFinished", false));
    }

    /** The lock screen's login: empty fields, a message, the landing page, and "yes" to the covers screen. */
    @Test
    public void lockScreenLoginAnswers() throws Exception {
        // Builds the lock screen from the splash's own next intent, so it gets what the start
        // passed on.
        Activity lock = Robolectric.buildActivity(AcLockScreen.class, AppRun.nextScreen(AppRun.startSplash(1000000))).setup().get();
        login(lock, "", "");
        assertEquals(lock.getString(R.string.subscriptionLoginEmptyFieldsError), message());

        // Right login, wrong password: the answer text is shown, and after OK nothing starts, so
        // the user stays on the lock screen.
        login(lock, "abcde", "54321");
        assertEquals("Unknown login or password.", message());
        ok();
        assertNull(shadowOf(lock).getNextStartedActivity());

        // A url: answer with a message shows the message first, and only OK opens the landing
        // page.
        login(lock, "fghij", "67890");
        assertEquals("Welcome", message());
        ok();
        Intent landing = shadowOf(lock).getNextStartedActivity();
        assertEquals(AcWebViewPageURL.class.getName(), screen(landing));
        // The landing URL gains lang, pdid from the saved udid, and publication; further
        // parameters follow the trailing &, so only the prefix is compared.
        assertTrue(landing.getStringExtra("pageURL").startsWith(API + "/landing?lang=en&pdid=device-1&publication=publisherdemo&"));

        // A second lock screen with no start intent; abcde's yes answer goes straight to the
        // covers.
        lock = Robolectric.buildActivity(AcLockScreen.class).setup().get();
        login(lock, "abcde", "12345");
        assertEquals(AcTitleCoversView.class.getName(), screen(shadowOf(lock).getNextStartedActivity()));
        assertTrue(pm.getBoolean("appState_lockScreenRegistrationFinished", false));
        // A successful login writes exactly one registration line, udid|login.
        assertEquals("device-1|abcde\n", read(new File(run.data, "registrations.txt")));
    }

    /** The registration code's errors: empty, wrong form, wrong characters, no answer, no internet. */
    @Test
    public void registrationCodeErrors() throws Exception {
        // Switches the lock screen to a single registration-code field in place of login and
        // password.
        pm.saveBoolean("SUBSCRIBER_REGISTRATION_CODE", true);
        Activity lock = Robolectric.buildActivity(AcLockScreen.class, AppRun.nextScreen(AppRun.startSplash(1000000))).setup().get();
        // In order: an empty code, four and six characters instead of five and five, and a space
        // inside; each index pairs with the same index in errors.
        String[] codes = { "", "abcd-123456", "ab de-12345" };
        int[] errors = { R.string.subscriptionCodeEmptyFieldsError, R.string.subscriptionCodeFormatError,
                R.string.subscriptionInputFormatError };
        for (int i = 0; i < codes.length; i++) {
            login(lock, codes[i]);
            // The code is used as the failure message, so a failing run names the input that got
            // the wrong text.
            assertEquals(codes[i], lock.getString(errors[i]), message());
        }
        // With subscribers.txt gone, a well-formed code gets no answer.
        new File(run.data, "subscribers.txt").delete();
        login(lock, "abcde-12345");
        assertEquals(lock.getString(R.string.subscriptionCheckNoAnswer), message());

        ConnectivityManager cm = (ConnectivityManager) lock.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the same code shows the no-internet message, so the network check
        // wins over the missing answer.
        shadowOf(cm).setActiveNetworkInfo(null);
        login(lock, "abcde-12345");
        assertEquals(lock.getString(R.string.subscriptionLoginNoInternet), message());
    }

    /** A hard-coded passcode logs in at the start; a url: answer opens the landing page. */
    @Test
    public void automaticLoginOpensLandingPage() throws Exception {
        // hardcoded_pass holds a code in registration form, login klmno and password 11111, so the
        // start logs in by itself.
        run.write("subscriber_config.properties", "headline_ui_type=1\nhas_lock_screen=true\nhardcoded_pass=klmno-11111\n");
        run.write("subscribers.txt", "klmno|11111|url:" + API + "/landing|\n");
        Intent landing = AppRun.nextScreen(AppRun.startSplash(1000000));
        assertEquals(AcWebViewPageURL.class.getName(), screen(landing));
        assertTrue(landing.getStringExtra("pageURL").startsWith(API + "/landing?lang=en&pdid=device-1&publication=publisherdemo&"));
    }

    /** A publication without a redirect ends in subscriptionCheckNoAnswer; four lines move the server URLs. */
    @Test
    public void serverRedirect() throws Exception {
        // Makes the start look up the publication's server in redirect.txt.
        pm.saveBoolean("SERVER_REDIRECT_ENABLED", true);
        // Without has_lock_screen, a successful start goes straight to the covers.
        run.write("subscriber_config.properties", "headline_ui_type=1\n");
        // Each line reads publication|API URL|…|files URL; this one names otherpub, so
        // publisherdemo has no entry.
        run.write("redirect.txt", "otherpub|" + API + "/v2|up|bucket|http://files-s3.vendor-one.example/v2\n");
        Activity splash = AppRun.startSplash(1000000);
        AppRun.settle();
        assertEquals(splash.getString(R.string.subscriptionCheckNoAnswer), message());
        ok();
        assertTrue(splash.isFinishing());

        // Once publisherdemo has an entry, the start reaches the covers and stores the second
        // field as SERVER_API and the fifth as SERVER_FILES.
        run.write("redirect.txt", "publisherdemo|" + API + "/v2|up|bucket|http://files-s3.vendor-one.example/v2\n");
        assertEquals(AcTitleCoversView.class.getName(), screen(AppRun.nextScreen(AppRun.startSplash(1000000))));
        assertEquals(API + "/v2", pm.getString("SERVER_API", ""));
        assertEquals("http://files-s3.vendor-one.example/v2", pm.getString("SERVER_FILES", ""));
    }

    /** With push on, the GCM token is sent to /register_push_token and stored. */
    @Test
    public void pushTokenIsRegisteredAtStart() throws Exception {
        run.write("subscriber_config.properties", "headline_ui_type=1\n");
        // The stored token is expected to begin with this sender id and a colon.
        pm.saveString("GCM_SENDER_ID", "sender-1");
        Activity splash = AppRun.startSplash(1000000);
        pm.saveBoolean("PUSH_NOTIFICATIONS", true); // the bundled AppConf.xml has it off
        AppRun.nextScreen(splash);
        File tokens = new File(run.data, "push_tokens.txt");
        // The token is stored asynchronously, so this polls up to 100 times at 100 ms, about ten
        // seconds, until gcm_registration_id is set.
        for (int i = 0; i < 100 && pm.getString("gcm_registration_id", "").isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(pm.getString("gcm_registration_id", "").startsWith("sender-1:"));
        // push_tokens.txt gets one line, udid|token, with the same token kept in preferences.
        assertEquals("device-1|" + pm.getString("gcm_registration_id", "") + "\n", read(tokens));
    }


    /**
     * Needs an explicit intent, because getComponent is null for an implicit one.
     */
    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** Types the registration code, or the login and password, taps the login button and lets the login run. */
    private static void login(Activity lock, String... entry) throws Exception {
        // One entry fills the registration-code field and two fill login and password, so a call
        // needs one or two entries.
        if (entry.length == 1) {
            ((EditText) lock.findViewById(R.id.edt_registration_code)).setText(entry[0]);
        } else {
            ((EditText) lock.findViewById(R.id.edt_login)).setText(entry[0]);
            ((EditText) lock.findViewById(R.id.edt_password)).setText(entry[1]);
        }
        lock.findViewById(R.id.btn_login).performClick();
        // Lets the login, its request and any dialog finish before the caller asserts.
        AppRun.settle();
    }

    /**
     * Returns the text of the newest alert, or null if none was shown; String.valueOf turns the
     * CharSequence into a String.
     */
    private static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * Confirms the newest alert, which must exist, then settles so whatever OK starts is in place.
     */
    private static void ok() throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
    }

    /**
     * Reads the whole file as UTF-8, so written lines can be compared exactly.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
