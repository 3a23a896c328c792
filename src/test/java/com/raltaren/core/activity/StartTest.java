/*
 * Runs the start and the lock screen against a StandInServer serving a temporary data folder.
 * setUp writes a config without a lock screen and one subscriber, abcde with password 12345
 * answering yes, and starts the server; tearDown stops it. Two tests follow the screens through to
 * the covers. The third calls AcLockScreen.checkInput directly and needs no activity.
 */
package com.raltaren.core.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;

import com.raltaren.core.AppRun;
import com.raltaren.core.R;
import com.raltaren.core.business.BuGlobals;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandInServer;
import vn.kloon.android.core.util.PreferenceManager;

/** The start from the launcher, and the lock screen's login against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Created and started in setUp and stopped in tearDown, so each test gets its own server.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Clears the static BuGlobals.sharedGlobalsManager so a test does not carry over the
        // globals of an earlier one.
        BuGlobals.sharedGlobalsManager = null;
        File data = tmp.newFolder("standin");
        write(new File(data, "subscriber_config.properties"), "headline_ui_type=1\nhas_lock_screen=false\n");
        write(new File(data, "subscribers.txt"), "abcde|12345|yes||no\n");
        // Serves the data folder on ports 80 and 443, using the keystore target/standin.p12.
        server = new StandInServer(data, 80, 443, new File("target/standin.p12")).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void splashReachesCoversScreen() throws Exception {
        // has_lock_screen=false, so the start reaches the covers without a login.
        Activity splash = AppRun.startSplash(1000000);
        assertEquals(AcTitleCoversView.class.getName(), AppRun.nextScreen(splash).getComponent().getClassName());
    }

    @Test
    public void lockScreenLoginWithRegistrationCodeReachesCoversScreen() throws Exception {
        new PreferenceManager(RuntimeEnvironment.getApplication()).saveBoolean("SUBSCRIBER_REGISTRATION_CODE", true);
        // The lock screen here is built directly rather than from the splash, so the server URL is
        // configured first.
        BuGlobals.getInstance(RuntimeEnvironment.getApplication()).configureServerUrl(RuntimeEnvironment.getApplication(), false);
        Activity lock = Robolectric.buildActivity(AcLockScreen.class).setup().get();
        ((EditText) lock.findViewById(R.id.edt_registration_code)).setText("abcde-12345");
        // abcde-12345 splits into login abcde and password 12345, the subscriber written in setUp.
        lock.findViewById(R.id.btn_login).performClick();
        assertEquals(AcTitleCoversView.class.getName(), AppRun.nextScreen(lock).getComponent().getClassName());
        assertEquals(true, new PreferenceManager(lock).getBoolean("appState_lockScreenRegistrationFinished", false));
    }

    @Test
    public void registrationCodeIsFiveCharactersDashFiveCharacters() {
        // One-element array that receives the error's string resource id; each failing call
        // overwrites it.
        int[] error = new int[1];
        assertArrayEquals(new String[] { "abcde", "12345" }, AcLockScreen.checkInput(true, "abcde-12345", "", "", error));
        assertNull(AcLockScreen.checkInput(true, "", "", "", error));
        assertEquals(R.string.subscriptionCodeEmptyFieldsError, error[0]);
        // Four and six characters here, and five and four below, both fail as format errors, since
        // each side of the dash needs five.
        assertNull(AcLockScreen.checkInput(true, "abcd-123456", "", "", error));
        assertEquals(R.string.subscriptionCodeFormatError, error[0]);
        assertNull(AcLockScreen.checkInput(true, "abcde-1234", "", "", error));
        assertEquals(R.string.subscriptionCodeFormatError, error[0]);
        // In login mode, a password of a single space counts as empty, the same as a missing
        // field.
        assertNull(AcLockScreen.checkInput(false, "", "user", " ", error));
        assertEquals(R.string.subscriptionLoginEmptyFieldsError, error[0]);
    }


    private static void write(File file, String text) throws Exception {
        // Creates no parent folders; tmp.newFolder has already made the folder.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
