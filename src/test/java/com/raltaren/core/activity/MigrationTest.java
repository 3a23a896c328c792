package com.raltaren.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.raltaren.core.AppRun;
import com.raltaren.core.R;
import com.raltaren.core.business.BuPublicationIssue;
import com.raltaren.core.entity.EnPublicationIssue;
import com.raltaren.core.util.Utils;
import com.raltaren.core.view.CoverFlow;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import vn.kloon.android.core.util.PreferenceManager;

/**
 * The first start after an update: the external publication folder moves into internal storage, encrypted for
 * a document encryption client, and documents already downloaded are encrypted once; encrypted issues still
 * open in the reader and externally.
 */
@RunWith(RobolectricTestRunner.class)
public class MigrationTest {

    private static final String PDF = "%PDF-1.4\n1 0 obj << /Type /Page >> endobj\n2 0 obj << /Type /Page >> endobj\n%%EOF\n";
    private static final String NAME = "issue_publisherdemo_i1.pdf";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final PreferenceManager pm = new PreferenceManager(context);

    private AppRun serve() throws Exception {
        AppRun run = new AppRun(tmp.newFolder("standin"));
        run.write("subscriber_config.properties", "headline_ui_type=1\nhas_lock_screen=false\n");
        run.write("issues.json", "[{\"uniqueID\":\"i1\",\"title\":\"One\",\"coverLabeltext\":\"One\",\"issueServerIndex\":1,"
                + "\"openExternally\":true}]");
        run.write("files/issues/i1/" + NAME, PDF);
        return run;
    }

    private File external(String path) {
        return new File(Utils.getPublicationFolderInSDCard(context, "publisherdemo"), path);
    }

    private File internal(String path) {
        return new File(Utils.getPublicationFolderInInternal(context, "publisherdemo"), path);
    }

    /** The state the earlier version left: issue i1 downloaded (in the DB) and this version's first start pending. */
    private void update(boolean encryptionClient) throws Exception {
        List<EnPublicationIssue> issues = BuPublicationIssue.getPublicationIssuesListFromDatabase(context, false,
                "publisherdemo", "publisherdemo", null, "0000", "0000", "");
        issues.get(0).setDownloadedAndReady(true);
        issues.get(0).setNeedsThumbCreation(false);
        BuPublicationIssue.saveIssueToDatabase(issues.get(0), context);
        pm.saveBoolean("MIGRATION_COMPLETED", false);
        pm.saveBoolean("DOCUMENT_ENCRYPTION_CLIENT", encryptionClient);
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** Encryption: the update's first start moves the files in encrypted; the issue opens both ways. */
    @Test
    public void externalFilesMoveInEncryptedAndTheIssueStillOpens() throws Exception {
        try (AppRun run = serve()) {
            run.startToCovers();
            update(true);
            write(external("i1/" + NAME), PDF);
            AcTitleCoversView covers = run.startToCovers();

            assertFalse(external("").exists());
            assertFalse(internal("i1/" + NAME).exists());
            assertTrue(internal("i1/" + NAME + ".padcloud").exists());
            assertTrue(pm.getBoolean("MIGRATION_COMPLETED", false));
            assertTrue(pm.getBoolean("MIGRATION_ENCRYPTION_COMPLETED", false));
            assertEquals(1, ((CoverFlow) covers.findViewById(R.id.cover_flow_view)).getCount());

            covers.findViewById(R.id.btn_read).performClick();
            Intent read = shadowOf(covers).getNextStartedActivityForResult().intent;
            Activity reader = Robolectric.buildActivity(AcPdfViewer.class, read).setup().get();
            assertEquals(context.getString(R.string.pdfPageCount, 2),
                    ((TextView) reader.findViewById(R.id.txv_pdf_page_count)).getText().toString());

            // long press on the cover -> Open externally -> confirm: the copy for the viewer is decrypted
            CoverFlow flow = covers.findViewById(R.id.cover_flow_view);
            flow.setPressed(true);
            assertTrue(flow.showContextMenu());
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppRun.settle();
            Intent view = shadowOf(covers).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(PDF, new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), StandardCharsets.UTF_8));
            assertFalse(internal("i1/" + NAME).exists());
        }
    }

    /** A download of a client without document encryption stays plain; once the update makes it an encryption
     * client, its first start encrypts the downloaded documents once. */
    @Test
    public void downloadedIssueIsEncryptedOnceWhenTheClientTurnsToEncryption() throws Exception {
        try (AppRun run = serve()) {
            AcTitleCoversView covers = run.startToCovers();
            covers.findViewById(R.id.btn_read).performClick();
            AppRun.settle();
            assertTrue(internal("i1/" + NAME).exists());
            assertFalse(internal("i1/" + NAME + ".padcloud").exists());

            pm.saveBoolean("DOCUMENT_ENCRYPTION_CLIENT", true);
            File block = internal("i1/" + NAME + ".padcloud");
            assertTrue(block.mkdir()); // the encryption fails: the covers show, and the next start tries again
            covers = run.startToCovers();
            assertEquals(1, ((CoverFlow) covers.findViewById(R.id.cover_flow_view)).getCount());
            assertFalse(pm.getBoolean("MIGRATION_ENCRYPTION_COMPLETED", false));
            block.delete();
            covers = run.startToCovers();
            assertFalse(internal("i1/" + NAME).exists());
            assertTrue(internal("i1/" + NAME + ".padcloud").exists());
            assertTrue(pm.getBoolean("MIGRATION_ENCRYPTION_COMPLETED", false));
            assertEquals(1, ((CoverFlow) covers.findViewById(R.id.cover_flow_view)).getCount());
        }
    }

    /** The move's error paths: too little internal storage asks to free some and closes the app, the files staying where
     * they are; a failed copy (here a file where the issue folder goes) starts the migration again. */
    @Test
    public void tooLittleStorageClosesTheAppAndAFailedCopyIsStartedAgain() throws Exception {
        try (AppRun run = serve()) {
            write(external("i1/" + NAME), PDF);
            AcTitleCoversView covers = start(25600); // 100 MB free: all of it is the reserve
            AppRun.settle();
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(context.getString(R.string.msg_not_enough_storage_for_migration), shadowOf(alert).getMessage().toString());
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(covers.isFinishing());
            assertTrue(external("i1/" + NAME).exists());
            assertFalse(pm.getBoolean("MIGRATION_COMPLETED", false));

            File block = internal("i1");
            write(block, "");
            start(1000000);
            int shown = ShadowDialog.getShownDialogs().size();
            for (int i = 0; i < 100 && ShadowDialog.getShownDialogs().size() == shown; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            assertTrue("the migration runs again", ShadowDialog.getShownDialogs().size() > shown);
            assertFalse(pm.getBoolean("MIGRATION_COMPLETED", false));
            block.delete();
            AppRun.settle();
            assertTrue(pm.getBoolean("MIGRATION_COMPLETED", false));
            assertEquals(PDF, new String(Files.readAllBytes(internal("i1/" + NAME).toPath()), StandardCharsets.UTF_8));
            assertFalse(external("").exists());
        }
    }

    /** Starts the app from its launcher, with this many 4 KB blocks free on the internal storage. */
    private static AcTitleCoversView start(int freeBlocks) throws Exception {
        Intent next = AppRun.nextScreen(AppRun.startSplash(freeBlocks));
        return Robolectric.buildActivity(AcTitleCoversView.class, next).setup().get();
    }
}
