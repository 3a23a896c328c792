/*
 * Robolectric tests for what can be done with a downloaded issue on the covers screen: deleting it
 * from the icon or the long-press menu, opening it in another app, forwarding it by mail, having
 * an alarm delete the temporary PDF, and using the info screen or popup to log out. Most tests put
 * one issue i1 into issues.json with flags in its JSON, write its PDF, start to covers and press
 * Read to download it. Menus and popups are found by scanning the window views for the last shown
 * window that isn't an activity window, then searching its tree for a ListView. Dialogs are
 * checked by their message before a button is pressed. Logout is driven by writing subscribers.txt
 * and registrations.txt into the run's data folder, so the server side sees this device as
 * registered.
 */
package com.raltaren.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.raltaren.core.AppRun;
import com.raltaren.core.R;
import com.raltaren.core.util.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import vn.kloon.android.core.util.PreferenceManager;

/**
 * The issue tasks of the home screen from the app's start: delete, context menu, open externally,
 * forward by e-mail, the temporary PDF's deletion, info and logout.
 */
@RunWith(RobolectricTestRunner.class)
public class IssueTasksTest {

    /**
     * Comparing the temporary PDF's text with this string shows that the copy, and any decryption,
     * kept the content intact.
     */
    private static final String PDF = "%PDF-1.4 issue one";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Starts the app on one issue i1 (its fields given) and downloads it with the Read button. */
    private AcTitleCoversView startWithDownloadedIssue(AppRun run, String fields) throws Exception {
        // fields is inserted inside the JSON object, so it must either start with a comma or be
        // empty.
        run.write("issues.json", "[{\"uniqueID\":\"i1\",\"title\":\"One\",\"issueServerIndex\":1" + fields + "}]");
        // The server file follows issue_publisherdemo_<id>.pdf, the same name the tests later look
        // for in the issue folder.
        run.write("files/issues/i1/issue_publisherdemo_i1.pdf", PDF);
        AcTitleCoversView covers = run.startToCovers();
        // Read on an issue that isn't downloaded yet starts the download, and settle waits until
        // it has finished.
        covers.findViewById(R.id.btn_read).performClick();
        AppRun.settle();
        return covers;
    }

    private static File issueFolder(Activity covers) {
        // This is the internal folder that Utils derives for publisher publisherdemo and issue i1,
        // where the downloaded files end up.
        return new File(Utils.getIssueFolderPathInInternal(covers, "publisherdemo", "i1"));
    }

    /** Presses and holds the centred cover; returns the context menu's list, null when no menu opened. */
    private static ListView longPressCover(AcTitleCoversView covers) {
        Gallery flow = covers.findViewById(R.id.cover_flow_view);
        View cover = flow.getSelectedView();
        float x = cover.getLeft() + cover.getWidth() / 2f, y = cover.getTop() + cover.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        flow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling past the long-press timeout plus 100 ms lets the Gallery's posted long-press fire
        // while the finger is still down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        flow.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // popup() is called twice: once to check whether any popup is shown, and again to search
        // it.
        return popup() == null ? null : list(popup());
    }

    /** The popup window shown last over the screens (a context menu or the info popup), null when none. */
    private static View popup() {
        View popup = null;
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            // Window views are scanned in order, so the last shown one wins; windows whose text
            // contains [Ac are skipped as activity windows.
            popup = window.isShown() && !window.toString().contains("[Ac") ? window : popup;
        }
        return popup;
    }

    private static ListView list(View view) {
        // Depth-first search that stops at the first ListView found and returns null when the tree
        // has none.
        ListView found = view instanceof ListView ? (ListView) view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = list(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    private static String items(ListView menu) {
        // The menu entries are turned into strings and joined with |, for example Delete
        // issue|Open in another app|Forward by e-mail.
        return IntStream.range(0, menu.getCount()).mapToObj(i -> String.valueOf(menu.getItemAtPosition(i)))
                .collect(Collectors.joining("|"));
    }

    private static ShadowActivity.IntentForResult openExternally(AcTitleCoversView covers) throws Exception {
        // Position 1 of the context menu is Open in another app.
        choose(longPressCover(covers), 1);
        // In this confirmation the negative button is the one that goes ahead, and the started
        // activity that follows proves it.
        dialog("Open this issue in another app?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.settle();
        // Robolectric returns null here when no activity was started for a result.
        return shadowOf(covers).getNextStartedActivityForResult();
    }

    private static String text(File file) throws Exception {
        // The whole file is read as UTF-8 so it can be compared with the PDF constant.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void choose(ListView menu, int position) {
        // The row is clicked the way a user would, then the looper idles so the chosen action
        // runs.
        menu.performItemClick(menu.getChildAt(position), position, menu.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog dialog(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Asserting that the dialog is still showing stops an earlier, already dismissed alert
        // from passing the check.
        assertTrue(dialog.isShowing());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    /** The delete icon and the long press on the centred cover ask first; yes removes files and row. */
    @Test
    public void deleteAsksThenRemovesTheIssue() throws Exception {
        try (AppRun run = new AppRun(tmp.newFolder("standin"))) {
            AcTitleCoversView covers = startWithDownloadedIssue(run,
                    ",\"downloadLimit\":true,\"openExternally\":true,\"issueEmailForwarding\":true");
            // The icon's dialog is answered with the positive button, which keeps the issue, so
            // the folder still exists afterwards.
            covers.findViewById(R.id.img_issue_delete).performClick();
            dialog("Delete this issue from the device?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.settle();
            assertTrue(issueFolder(covers).isDirectory());

            ListView menu = longPressCover(covers);
            // All three flags are set in the JSON, so all three menu entries appear, in this
            // order.
            assertEquals("Delete issue|Open in another app|Forward by e-mail", items(menu));
            choose(menu, 0);
            // Here the negative button confirms: the folder is removed and, with no issue left,
            // the no-issue layout shows.
            dialog("Delete this issue from the device?").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppRun.settle();
            assertFalse(issueFolder(covers).exists());
            assertEquals(View.VISIBLE, covers.findViewById(R.id.layout_no_issue).getVisibility());
        }
    }

    /** An issue that can't be deleted offers no delete and no menu; nor does one not downloaded. */
    @Test
    public void undeletableOrNotDownloadedIssueOffersNoDelete() throws Exception {
        try (AppRun run = new AppRun(tmp.newFolder("standin"))) {
            run.write("issues.json", "[{\"uniqueID\":\"i1\",\"title\":\"One\",\"canNotBeDeleted\":true,\"downloadLimit\":true}]");
            AcTitleCoversView covers = run.startToCovers();
            // Any dialog shown at start is kept so the check can prove that the icon click opens
            // no newer one.
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            covers.findViewById(R.id.img_issue_delete).performClick();
            assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
            // A null return means the long press opened no popup at all.
            assertNull(longPressCover(covers));
        }
        // A second AppRun on a new folder starts afresh with an issue that is never downloaded,
        // because Read isn't pressed.
        try (AppRun run = new AppRun(tmp.newFolder("standin2"))) {
            run.write("issues.json", "[{\"uniqueID\":\"i2\",\"title\":\"Two\",\"downloadLimit\":true}]");
            AcTitleCoversView covers = run.startToCovers();
            assertNull(longPressCover(covers));
        }
    }

    /** The temporary PDF goes to a viewer (42) or the mail chooser (43); the alarm deletes it after. */
    @Test
    public void openExternallyAndForwardHandOverTemporaryPdfDeletedByAlarm() throws Exception {
        try (AppRun run = new AppRun(tmp.newFolder("standin"))) {
            AcTitleCoversView covers = startWithDownloadedIssue(run, ",\"openExternally\":true,\"issueEmailForwarding\":true");
            ShadowActivity screen = shadowOf(covers);
            ShadowActivity.IntentForResult view = openExternally(covers);
            assertEquals(42, view.requestCode);
            assertEquals(Intent.ACTION_VIEW, view.intent.getAction());
            assertEquals("application/pdf", view.intent.getType());
            // The intent's data path is the temporary copy handed to the viewer.
            File temp = new File(view.intent.getData().getPath());
            assertEquals(PDF, text(temp));

            // Delivering the viewer's result, where a cancel is enough, is what schedules the
            // deletion alarm.
            screen.receiveResult(view.intent, Activity.RESULT_CANCELED, null);
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) covers.getSystemService(Context.ALARM_SERVICE))
                    .getNextScheduledAlarm();
            // The alarm is set more than 25000 ms after the current time.
            assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() > 25000);
            // The alarm's PendingIntent is fired by hand and the looper idled, so the deletion
            // runs at once.
            alarm.operation.send();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(temp.exists());

            // Menu position 2 is Forward by e-mail; it starts a chooser whose wrapped EXTRA_INTENT
            // is the ACTION_SEND.
            choose(longPressCover(covers), 2);
            AppRun.settle();
            ShadowActivity.IntentForResult mail = screen.getNextStartedActivityForResult();
            assertEquals(43, mail.requestCode);
            Intent send = mail.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            // The attached stream points to a file that really exists.
            assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());

            // no app to view a PDF: the wait ends on the home screen
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            openExternally(covers);
            // The latest dialog is the wait shown during the hand-off, and it must have been
            // dismissed after the failure.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /** A document client keeps the issue encrypted; the temporary PDF is its decrypted content. */
    @Test
    public void openExternallyDecryptsAnEncryptedIssue() throws Exception {
        // Saved before the download, so the issue is stored with the .padcloud suffix and not as a
        // plain PDF.
        new PreferenceManager(RuntimeEnvironment.getApplication()).saveBoolean("DOCUMENT_ENCRYPTION_CLIENT", true);
        try (AppRun run = new AppRun(tmp.newFolder("standin"))) {
            AcTitleCoversView covers = startWithDownloadedIssue(run, ",\"openExternally\":true");
            assertFalse(new File(issueFolder(covers), "issue_publisherdemo_i1.pdf").exists());
            assertTrue(new File(issueFolder(covers), "issue_publisherdemo_i1.pdf.padcloud").exists());
            // The temporary copy holds the plain text, so opening externally decrypts the file
            // instead of copying the stored bytes.
            assertEquals(PDF, text(new File(openExternally(covers).intent.getData().getPath())));
        }
    }

    /** On a phone, info checks the deregistration, the info screen shows the version and leads to the logout. */
    @Test
    public void infoScreenOnPhoneShowsTheVersionAndLogsOutWhenAllowed() throws Exception {
        try (AppRun run = new AppRun(tmp.newFolder("standin"))) {
            AcTitleCoversView covers = run.startToCovers();
            // The registration files are written before info is pressed, so the deregistration
            // check finds this device's udid registered.
            register(run, covers, "yes");
            covers.findViewById(R.id.btn_info).performClick();
            AppRun.settle();
            // The info button is enabled again once the check has finished.
            assertTrue(covers.findViewById(R.id.btn_info).isEnabled());
            ShadowActivity.IntentForResult request = shadowOf(covers).getNextStartedActivityForResult();
            // The info screen is built by hand from the intent that covers started for a result.
            Activity info = Robolectric.buildActivity(AcInfoScreen.class, request.intent).setup().get();
            assertTrue(((TextView) info.findViewById(R.id.info_text)).getText().toString().endsWith("Version 1.0"));
            assertEquals(View.VISIBLE, info.findViewById(R.id.btn_logout).getVisibility());
            info.findViewById(R.id.btn_logout).performClick();
            assertTrue(info.isFinishing());
            // The info screen's result code is passed back to covers, which then asks whether to
            // log out.
            shadowOf(covers).receiveResult(request.intent, shadowOf(info).getResultCode(), null);
            dialog("Do you want to log out?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.settle();
            // After logout the registrations file is empty.
            assertEquals("", text(new File(run.data, "registrations.txt")));

            // The same device is registered again, this time with deregistration refused.
            register(run, covers, "no");
            covers.findViewById(R.id.btn_info).performClick();
            AppRun.settle();
            // In this case info starts its screen with a plain start rather than for a result.
            Intent refused = shadowOf(covers).getNextStartedActivity();
            info = Robolectric.buildActivity(AcInfoScreen.class, refused).setup().get();
            assertEquals(View.GONE, info.findViewById(R.id.btn_logout).getVisibility());
        }
    }

    /** On a tablet, the info popup's logout deregisters and deletes local issues; a refused one says so. */
    @Test
    @Config(qualifiers = "w1024dp-h768dp-xlarge-land")
    public void infoPopupOnTabletLogsOut() throws Exception {
        try (AppRun run = new AppRun(tmp.newFolder("standin"))) {
            AcTitleCoversView covers = startWithDownloadedIssue(run, "");
            register(run, covers, "yes");
            // The yes button is fetched but pressed only after registrations.txt is emptied, so
            // this first logout fails.
            View yes = logoutFromInfoPopup(covers);
            run.write("registrations.txt", "");
            yes.performClick();
            AppRun.settle();
            dialog("Logout was not successful.");

            // Registering again lets the second logout succeed.
            register(run, covers, "yes");
            logoutFromInfoPopup(covers).performClick();
            AppRun.settle();
            assertEquals("", text(new File(run.data, "registrations.txt")));
            assertFalse(issueFolder(covers).exists());
            // A successful logout saves the flag as false; the default of true in this read makes
            // an unsaved key fail the check.
            assertFalse(new PreferenceManager(covers).getBoolean("UIF_SUBCRIBER_DEREGISTRATION_ALLOWED", true));
            assertEquals(View.GONE, covers.findViewById(R.id.layout_no_issue).getVisibility());
        }
    }

    /** Opens the info popup, which offers logout; returns the yes button of the logout dialog. */
    private static View logoutFromInfoPopup(AcTitleCoversView covers) throws Exception {
        covers.findViewById(R.id.btn_info).performClick();
        AppRun.settle();
        // On this tablet configuration info opens a popup window instead of a screen, and popup()
        // finds it.
        View logout = popup().findViewById(R.id.btn_logout);
        assertTrue(logout.isShown());
        logout.performClick();
        // The logout question's positive button is returned without being pressed, so the caller
        // can change the data first.
        return dialog("Do you want to log out?").getButton(DialogInterface.BUTTON_POSITIVE);
    }

    /** Registers this device at the stand-in to a subscriber whose deregistration is allowed or not (yes, no). */
    private static void register(AppRun run, Activity covers, String allowed) throws Exception {
        // The last field of the line is the yes or no that the caller passes in.
        run.write("subscribers.txt", "abcde|12345|yes||" + allowed + "\n");
        // The device's udid, read from preferences, is paired with abcde, the value that also
        // starts the subscribers line.
        run.write("registrations.txt", new PreferenceManager(covers).getString("udid", "") + "|abcde\n");
    }
}
