/*
 * Robolectric tests for the life of issues on the covers screen: listing and refresh, free
 * download with progress, the download's error paths, cancelling, updating a changed document,
 * opening the reader, previews and expiry alarms. Each test builds issues.json from issue(), which
 * also places a PDF and a small cover image under files/issues/i<n>, then starts to covers.
 * Results are read back through the cover flow Gallery, view texts, files in the internal issue
 * folder and the latest alert dialog. Losing the network is simulated by clearing the active
 * network and later restoring the saved one.
 */
package com.raltaren.core.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;

import vn.kloon.android.core.util.PreferenceManager;

/** The home screen's issue jobs from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class IssuesOnHomeScreenTest {

    /**
     * The document contains two /Type /Page markers, and the viewer later reports it as 2 pages.
     */
    private static final String PDF = "%PDF-1.4 /Type /Page /Type /Page";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Issue i<n> (fields added) with a document and covers on the stand-in. */
    private static String issue(AppRun run, int n, String fields) throws Exception {
        run.write("files/issues/i" + n + "/issue_publisherdemo_i" + n + ".pdf", PDF);
        // Files.copy without options fails if the target already exists, so each n can be used
        // only once per run.
        Files.copy(new File("stubs/standin-data/files/issues/issue-1/smallcover.jpg").toPath(),
                new File(run.data, "files/issues/i" + n + "/smallcover.jpg").toPath());
        // Every issue built here has isForceDelete set; fields must be empty or start with a
        // comma, such as ,"expiration":1000.
        return "{\"uniqueID\":\"i" + n + "\",\"title\":\"T" + n + "\",\"coverLabeltext\":\"L" + n
                + "\",\"issueServerIndex\":" + n + ",\"isForceDelete\":true" + fields + "}";
    }

    /** Makes i1's download take a while. */
    private static void contentFiles(AppRun run, int count) throws Exception {
        for (int f = 0; f < count; f++) {
            // Each of the count files is overwritten with 64 KiB of zeros, so 100 files make
            // 6,553,600 bytes to download.
            Files.write(run.write("files/issues/i1/content/c" + f, "").toPath(), new byte[64 * 1024]);
        }
    }

    private static AcTitleCoversView start(AppRun run, String... issues) throws Exception {
        run.write("subscriber_config.properties", "headline_ui_type=1\nhas_lock_screen=false\n");
        // The issues are joined into one JSON array in the order given, which the tests also use
        // as the order of flow positions.
        run.write("issues.json", "[" + String.join(",", issues) + "]");
        return run.startToCovers();
    }

    private static Gallery flow(Activity covers) {
        return covers.findViewById(R.id.cover_flow_view);
    }

    private static void select(Activity covers, int position) {
        flow(covers).setSelection(position);
        // setSelection centres a cover, and idling lets the selection callbacks it posts update
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity covers, int id) {
        return ((TextView) covers.findViewById(id)).getText().toString();
    }

    /** Checks the latest alert's message, presses the button given. */
    private static void dialog(Activity activity, int message, int... button) {
        // Fails when no alert has been shown; each given button id is clicked in turn, and none is
        // clicked when the list is omitted.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(message), shadowOf(dialog).getMessage().toString());
        for (int which : button) {
            dialog.getButton(which).performClick();
        }
    }

    private static File file(Activity covers, int n, String name) {
        return new File(Utils.getIssueFolderPathInInternal(covers, "publisherdemo", "i" + n), name);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Takes the network away; returns it for online(). */
    private static NetworkInfo offline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow holds only one active network, so the returned value must be passed to
        // online() to restore it.
        NetworkInfo was = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        return was;
    }

    private static void online(Context context, NetworkInfo network) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    /** Covers with their images; offline refresh drops only the expired, online the unlisted. */
    @Test
    public void refreshShowsCoversAndDropsExpiredOfflineAndUnlistedOnline() throws Exception {
        try (AppRun run = new AppRun(tmp.newFolder("standin"))) {
            // i3's expiration of 1000 read as seconds is 1,000,000 ms after the epoch, long past,
            // so a refresh removes it.
            String i1 = issue(run, 1, ""), i2 = issue(run, 2, ""), i3 = issue(run, 3, ",\"expiration\":1000");
            AcTitleCoversView covers = start(run, i1, i2, i3);
            assertEquals(3, flow(covers).getCount());
            ImageView cover = (ImageView) flow(covers).getSelectedView();
            // The centred cover shows a loaded bitmap 30 px wide.
            assertEquals(30, ((BitmapDrawable) cover.getDrawable()).getBitmap().getWidth());

            // The server list now holds only i1, but it isn't read while offline; only the expired
            // i3 goes, which leaves 2.
            run.write("issues.json", "[" + i1 + "]");
            NetworkInfo network = offline(covers);
            click(covers, R.id.btn_refresh);
            AppRun.settle();
            assertEquals(2, flow(covers).getCount());
            assertFalse(file(covers, 3, "smallcoverimg_publisherdemo_i3.jpg").exists());

            // Online, the list is read again and i2, which is no longer in it, is dropped along
            // with its cover image, which leaves 1.
            online(covers, network);
            click(covers, R.id.btn_refresh);
            AppRun.settle();
            assertEquals(1, flow(covers).getCount());
            assertFalse(file(covers, 2, "smallcoverimg_publisherdemo_i2.jpg").exists());
        }
    }

    /** Yes on the centred cover's question shows the panel; the files come, Read shows; the scheduled next follows. */
    @Test
    public void freeDownloadShowsProgressThenReadAndTheScheduledNextFollows() throws Exception {
        try (AppRun run = new AppRun(tmp.newFolder("standin"))) {
            String i1 = issue(run, 1, "");
            // 100 files of 64 KiB make i1's download long enough for the panel to be checked.
            contentFiles(run, 100);
            AcTitleCoversView covers = start(run, i1, issue(run, 2, ""));
            // A tap on the centred cover at position 0, which is i1, asks whether to download it
            // free, and the negative button answers yes.
            flow(covers).performItemClick(flow(covers).getSelectedView(), 0, 0);
            dialog(covers, R.string.titleTapConfirmFreeDownload, DialogInterface.BUTTON_NEGATIVE);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, covers.findViewById(R.id.layer_title_download_dialog).getVisibility());
            assertEquals("T1", text(covers, R.id.txv_cover_label));

            // While the panel is open, i2 is centred and Read is pressed; the button is disabled
            // at once, before settle.
            select(covers, 1);
            click(covers, R.id.btn_read);
            assertFalse(covers.findViewById(R.id.btn_read).isEnabled());
            AppRun.settle();
            assertEquals(View.GONE, covers.findViewById(R.id.layer_title_download_dialog).getVisibility());
            // After settling, the panel is gone, the bar stands at 100 and i2's document matches
            // the server copy.
            assertEquals(100, ((android.widget.ProgressBar) covers.findViewById(R.id.pgrs_download)).getProgress());
            // the time left, estimated from the speed so far, ends at none
            assertEquals(covers.getString(R.string.downloadFinishedIn, "00:00"), text(covers, R.id.txv_download_status));
            assertEquals(PDF, new String(Files.readAllBytes(file(covers, 2, "issue_publisherdemo_i2.pdf").toPath())));
            assertEquals("Read", text(covers, R.id.btn_read));
        }
    }

    /** The download's error paths: NO_ONLINE, offline, version above 1, no files list, too little storage. */
    @Test
    public void downloadErrorPathsTellWhy() throws Exception {
        try (AppRun run = new AppRun(tmp.newFolder("standin"))) {
            // i3 gets no files written under its folder, so the server has no files list for it.
            String noFiles = "{\"uniqueID\":\"i3\",\"title\":\"T3\",\"issueServerIndex\":3}";
            AcTitleCoversView covers = start(run, issue(run, 1, ""), issue(run, 2, ",\"version\":2"), noFiles);
            View read = covers.findViewById(R.id.btn_read);
            PreferenceManager pm = new PreferenceManager(covers);
            // With NO_ONLINE saved as true, Read reports that download isn't possible before the
            // network is even considered.
            pm.saveBoolean("NO_ONLINE", true);
            read.performClick();
            dialog(covers, R.string.msgDownloadOrPurchaseNotPossible);
            pm.saveBoolean("NO_ONLINE", false);
            NetworkInfo network = offline(covers);
            read.performClick();
            dialog(covers, R.string.msgIssueDownloadNoInternet);
            online(covers, network);
            // StatFs reports 100 blocks with none free for the data directory, so the space check
            // fails; the later call restores plenty of space.
            ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 0, 0);
            read.performClick();
            AppRun.settle();
            dialog(covers, R.string.msg_not_enough_storage_for_download);
            ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 1000000, 1000000);

            // i2 declares version 2, so Read asks for a client update and starts no download.
            select(covers, 1);
            read.performClick();
            dialog(covers, R.string.pleaseUpdateClient);
            // i3 reaches the server, which has no files list for it.
            select(covers, 2);
            read.performClick();
            AppRun.settle();
            dialog(covers, R.string.msgNoServerFilelist);
        }
    }

    /** Read while downloading asks; the cancelling button stops it and removes the partial files. */
    @Test
    public void cancelStopsTheDownloadAndRemovesItsFiles() throws Exception {
        try (AppRun run = new AppRun(tmp.newFolder("standin"))) {
            String i1 = issue(run, 1, "");
            // 200 files of 64 KiB keep the download running when the second click arrives.
            contentFiles(run, 200);
            AcTitleCoversView covers = start(run, i1);
            click(covers, R.id.btn_read);
            // A second Read while the download is running asks whether to cancel it, and the
            // negative button confirms.
            click(covers, R.id.btn_read);
            dialog(covers, R.string.questionCancelThisIssueDownload, DialogInterface.BUTTON_NEGATIVE);
            AppRun.settle();
            // Neither a content file nor the document is left, and the button goes back to
            // offering the free download.
            assertFalse(file(covers, 1, "content/c99").exists());
            assertFalse(file(covers, 1, "issue_publisherdemo_i1.pdf").exists());
            assertEquals(covers.getString(R.string.freeDownload), text(covers, R.id.btn_read));
        }
    }

    /** A changed document asks to update; Update fetches the document only. */
    @Test
    public void changedIssueAsksThenFetchesOnlyTheChangedPart() throws Exception {
        try (AppRun run = new AppRun(tmp.newFolder("standin"))) {
            String i1 = issue(run, 1, "");
            run.write("files/issues/i1/content/c.txt", "content");
            AcTitleCoversView covers = start(run, i1);
            click(covers, R.id.btn_read);
            AppRun.settle();
            // Deleting c.txt locally and rewriting the server PDF with a modification time 100 s
            // ahead makes only the document look changed.
            assertTrue(file(covers, 1, "content/c.txt").delete());
            File pdf = run.write("files/issues/i1/issue_publisherdemo_i1.pdf", PDF + " /Type /Page");
            assertTrue(pdf.setLastModified(System.currentTimeMillis() + 100000));

            // The refresh picks up the change, so the next Read asks to update instead of opening
            // the issue.
            click(covers, R.id.btn_refresh);
            AppRun.settle();
            click(covers, R.id.btn_read);
            dialog(covers, R.string.confirmUpdateChangedIssue, DialogInterface.BUTTON_NEGATIVE);
            AppRun.settle();
            // The local document now equals the new server bytes while c.txt isn't fetched again,
            // which shows that only the changed part was loaded.
            assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(file(covers, 1, pdf.getName()).toPath()));
            assertFalse(file(covers, 1, "content/c.txt").exists());
            assertEquals("Read", text(covers, R.id.btn_read));
        }
    }

    /** Read opens the reader with the pages; 41 reloads; the issue open at the last stop reopens at start. */
    @Test
    public void readOpensTheReaderAndTheOpenIssueReopensAtTheNextStart() throws Exception {
        try (AppRun run = new AppRun(tmp.newFolder("standin"))) {
            AcTitleCoversView covers = start(run, issue(run, 1, ""));
            click(covers, R.id.btn_read);
            AppRun.settle();
            // The first Read downloaded the issue; this second one opens the reader for a result.
            click(covers, R.id.btn_read);
            Intent reader = shadowOf(covers).getNextStartedActivityForResult().intent;
            assertEquals(AcPdfViewer.class.getName(), reader.getComponent().getClassName());
            Activity viewer = Robolectric.buildActivity(AcPdfViewer.class, reader).setup().get();
            assertEquals("2 pages", text(viewer, R.id.txv_pdf_page_count));
            // The reader's result is delivered as 41, and afterwards the button still reads Read.
            shadowOf(covers).receiveResult(reader, 41, null);
            AppRun.settle();
            assertEquals("Read", text(covers, R.id.btn_read));

            // A new start finds an issue recorded as open and starts the viewer directly.
            AcTitleCoversView again = run.startToCovers();
            Intent reopened = shadowOf(again).getNextStartedActivity();
            assertEquals(AcPdfViewer.class.getName(), reopened.getComponent().getClassName());
            // The stored id is cleared to an empty value; the default of x makes a missing key
            // fail this check.
            assertEquals("", new PreferenceManager(again).getString("appState_idOfOpenIssue", "x"));
        }
    }

    /** Content opens the preview screen; on a preview issue it tells there is none. */
    @Test
    public void contentOpensThePreviewOrTellsAPreviewHasNone() throws Exception {
        try (AppRun run = new AppRun(tmp.newFolder("standin"))) {
            // The id ends in _preview, and the screen treats that issue as a preview with no
            // preview of its own.
            String preview = "{\"uniqueID\":\"i1_preview\",\"title\":\"P\",\"issueServerIndex\":2}";
            AcTitleCoversView covers = start(run, issue(run, 1, ""), preview);
            // On the full issue i1, Content starts the preview screen.
            click(covers, R.id.btn_content);
            assertEquals(AcPreviewIssueScreen.class.getName(),
                    shadowOf(covers).getNextStartedActivity().getComponent().getClassName());
            select(covers, 1);
            click(covers, R.id.btn_content);
            dialog(covers, R.string.noPreviewForPreviewIssue);
        }
    }

    /** The alarm set for the earliest expiry removes the expired issue; back on the screen the alert shows. */
    @Test
    public void expiryAlarmRemovesTheIssueAndTheAlertShowsOnReturn() throws Exception {
        try (AppRun run = new AppRun(tmp.newFolder("standin"))) {
            run.write("subscriber_config.properties", "headline_ui_type=1\nhas_lock_screen=false\n");
            run.write("issues.json", "[" + issue(run, 1, ",\"expiration\":2000") + "," + issue(run, 2, "") + "]");
            // The controller form is used so the screen can be paused and stopped before the alarm
            // fires.
            ActivityController<AcTitleCoversView> controller = run.startToCoversController();
            AcTitleCoversView covers = controller.get();
            ShadowAlarmManager.ScheduledAlarm alarm =
                    shadowOf((AlarmManager) covers.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
            // An expiration of 2000 gives a trigger of 2,000,000 ms, so the value is read as
            // seconds and multiplied by 1000; the alarm uses i1's expiry because i2 has none.
            assertEquals(2000000L, alarm.triggerAtTime);

            // The screen is stopped first, so the removal happens in the background and the alert
            // waits until the screen starts again.
            controller.pause().stop();
            alarm.operation.send();
            AppRun.settle();
            assertFalse(file(covers, 1, "smallcoverimg_publisherdemo_i1.jpg").exists());
            controller.start();
            // When the screen starts again, the alert about the removed issue shows, and its
            // positive button closes it.
            dialog(covers, R.string.alertRemovedExpiredIssueInCoverFlowMsg, DialogInterface.BUTTON_POSITIVE);
            AppRun.settle();
            assertEquals(1, flow(covers).getCount());
            // Only i2 remains, centred and showing its cover label L2.
            assertEquals("L2", text(covers, R.id.issue_name_text_view));
        }
    }
}
