/*
 * Runs the issue jobs of the business layer against a StandInServer that serves files from a
 * temporary data folder. setUp writes the issue list, the headline list and each issue file into
 * that folder, then starts the server. It also fills the preferences the jobs read (server URLs,
 * publication, folder, device id) and derives the app key used by every encrypted write and read.
 * Each test calls the download, parse, save and alarm code directly, then checks the folders,
 * database, preferences and broadcasts it leaves. Every test starts a new server on ports 80 and
 * 443, so tearDown stops it to free those ports for the next setUp.
 */
package com.raltaren.core.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.Base64;
import android.widget.ImageView;

import com.radaee.pdf.Global;
import com.raltaren.core.R;
import com.raltaren.core.activity.AcTitleCoversView;
import com.raltaren.core.database.services.HeadlineSqliteService;
import com.raltaren.core.encrypted.image.loader.HeadlineImagesLoader;
import com.raltaren.core.entity.EnHeadline;
import com.raltaren.core.entity.EnPublicationIssue;
import com.raltaren.core.receiver.AlarmDeleteIssueReceiver;
import com.raltaren.core.receiver.AlarmDeletePdfReceiver;
import com.raltaren.core.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import vn.kloon.android.core.exceptions.ApplicationException;
import vn.kloon.android.core.util.PreferenceManager;

/**
 * The server half of the issue jobs against the stand-in server: refresh of issues, headlines and their images,
 * download of an issue's files with progress and page cache, cancel, update of a changed issue, and the expiration
 * and temporary-PDF alarms.
 */
@RunWith(RobolectricTestRunner.class)
public class IssueDownloadTest {

    /**
     * A minimal PDF in plain text: a catalog, a page tree with Count 3 and three page objects,
     * which is why the page-cache step later must write exactly three entries.
     */
    private static final String PDF = "%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
            + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R 5 0 R] /Count 3 /MediaBox [0 0 600 800] >> endobj\n"
            + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n4 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
            + "5 0 obj << /Type /Page /Parent 2 0 R >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n";

    /**
     * Root of everything the server serves, created afresh for each test; the server's records,
     * such as issue_downloaded.txt, also appear here.
     */
    private File data;
    private StandInServer server;
    private Context context;
    /**
     * Built from passcode "0000" in setUp; every encrypting download and every decrypting read
     * below is given this same key, so they must agree on it.
     */
    private byte[] appKey;
    /**
     * Built by Utils.getIssueResource for publication pub and issue i1; the server copy and the
     * local checks use this one name, so they stay aligned whatever rule that method applies.
     */
    private String pdfName;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        data = Files.createTempDirectory("h3b").toFile();
        // i1 and i2 belong to publication pub and x9 to another, so a refresh for pub returns two
        // issues and x9 serves as an issue the download for pub cannot find; i1 carries the
        // download limit, the sports tag and a 900 m territory checked later.
        write("issues.json", "[{\"uniqueID\":\"i1\",\"publication\":\"pub\",\"title\":\"One\",\"issueServerIndex\":3,"
                + "\"downloadLimit\":true,\"tags\":[\"sports\"],\"territories\":[{\"id\":7,\"latitude\":48.1,\"longitude\":11.5,\"radius\":900}]},"
                + "{\"uniqueID\":\"i2\",\"publication\":\"pub\",\"title\":\"Two\",\"issueServerIndex\":5},"
                + "{\"uniqueID\":\"x9\",\"publication\":\"other\",\"title\":\"Other\"}]");
        // h2 belongs to another publication, so the headline refresh for pub yields only h1.
        write("headlines.json", "[{\"id\":\"h1\",\"publication\":\"pub\",\"title\":\"Top\",\"position\":1,\"tagText\":\"sports\"},"
                + "{\"id\":\"h2\",\"publication\":\"other\",\"title\":\"Elsewhere\"}]");
        pdfName = Utils.getIssueResource("", "issue", "pub", "i1", ".pdf");
        write("files/issues/i1/cover.jpg", "cover-bytes");
        write("files/issues/i1/smallcover.jpg", "small-cover");
        write("files/issues/i1/" + pdfName, PDF);
        write("files/issues/i1/content/toc.json", "{\"toc\":1}");
        // The headline image must be a real JPEG because the loader test decodes it into a bitmap.
        write("files/headlines/h1.jpg", jpeg());
        // Port 80 serves the http files URL and port 443, with the key store target/standin.p12,
        // the https API URL saved below.
        server = new StandInServer(data, 80, 443, new File("target/standin.p12")).start();

        // Clears the shared BuGlobals instance so it is rebuilt from the preferences written next
        // rather than reused from an earlier test.
        BuGlobals.sharedGlobalsManager = null;
        PreferenceManager pm = new PreferenceManager(context);
        pm.saveString("SERVER_API", "https://api.vendor-one.example");
        pm.saveString("SERVER_FILES", "http://files-s3.vendor-one.example");
        pm.saveString("KEY_PUBLICATION_ID", "pub");
        pm.saveString("KEY_PUBLICATION_FOLDER", "pubfolder");
        pm.saveString("udid", "device-1");
        // Called after the preferences are saved, because it is handed the same PreferenceManager
        // that holds the device id and publication.
        appKey = BuEncryption.generateAppKey(context, pm, "0000");
        // 100000 free and available blocks on the data directory let the storage check pass; the
        // cancel test lowers this to zero and restores it.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        // Static flag read by the download; reset here because one test sets it and a failed
        // assertion could leave it set for the next.
        AcTitleCoversView.isCancelDownload = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The lists of the publication are parsed and saved, covers and headline images land in the folders. */
    @Test
    public void refreshGetsIssuesHeadlinesAndTheirImages() throws Throwable {
        // Only h1 belongs to pub; its image URL stays relative to the files server.
        List<EnHeadline> headlines = BuHeadline.getHeadlinesListFromServer(context, "pub");
        assertEquals(1, headlines.size());
        assertEquals("headlines/h1.jpg", headlines.get(0).getImageUrl());
        new HeadlineSqliteService(context).saveHeadlines(headlines);
        assertEquals("Top", BuHeadline.getAllHeadlinesListFromDatabase(context, "").get(0).getTitle());

        // an encryption client keeps the headline image only as .padcloud; the loader shows it decrypted
        String headlinesFolder = Utils.getHeadlinesFolderPathInInternal(context, "pubfolder");
        assertTrue(FilesDownloader.downloadFileFromURL(context, headlines.get(0).getImageUrl(), "headlineh1.jpg", headlinesFolder,
                true, appKey, "0000", "0000", true));
        assertFalse(new File(headlinesFolder, "headlineh1.jpg").exists());
        LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(10);
        ImageView view = new ImageView(context);
        // The loader is handed the plain path and is expected to reach the encrypted copy, decrypt
        // it and put the bitmap into the cache under key h1.
        HeadlineImagesLoader.loadBitmap(context, new File(headlinesFolder, "headlineh1.jpg").getPath(), view, null, null, appKey,
                "0000", "0000", cache, "h1");
        // Up to 50 rounds of 100 ms, about 5 s, idling the main looper each round so results
        // posted there are delivered; the assert after it fails if the bitmap never arrives.
        for (int i = 0; i < 50 && cache.get("h1") == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(cache.get("h1"));

        // i1 comes first; i2 has no cover in the list and must get an empty cover URL, not null.
        ArrayList<EnPublicationIssue> issues = BuPublicationIssue.getPublicationIssuesListFromServer(context, "pub", 0, "no");
        assertEquals(2, issues.size());
        EnPublicationIssue one = issues.get(0);
        assertEquals("issues/i1/cover.jpg", one.getCoverURL());
        assertTrue(one.hasDownloadLimit());
        assertEquals(900, one.getTerritories().get(0).getRadius(), 0);
        assertEquals("", issues.get(1).getCoverURL());
        BuPublicationIssue.saveIssuesListToDatabase(issues, context);
        // Highest issueServerIndex in the list: i1 has 3 and i2 has 5, giving 5.
        assertEquals(5, BuPublicationIssue.getlastLocalIssueIndex(issues));
        List<EnPublicationIssue> tagged = BuPublicationIssue.getPublicationIssuesListFromDatabase(context, false, "pub", "pubfolder",
                appKey, "0000", "0000", "sports");
        assertEquals(1, tagged.size());

        // Marks i1 as needing its cover and saves that, so the cover download picks it up and must
        // then clear the flag, which the last assert checks.
        one.setNeedsCoverDownload(true);
        BuPublicationIssue.saveIssueToDatabase(one, context);
        // Returns 1, the number of covers started for i1; the copy finishes in the background and
        // is reported by broadcast, so the loop below waits up to 5 s for FILE_DOWNLOAD_SUCCESSFUL
        // before reading the file.
        assertEquals(1, new FilesDownloader(context).downloadCoversNonBlockingForIssueList(issues, context, appKey, "0000", "0000", false));
        // The local cover name is built with prefix coverimg; the check reads back the server's
        // plain bytes, matching the false passed as the last argument above.
        File cover = new File(Utils.getIssueResource(Utils.getIssueFolderPathInInternal(context, "pubfolder", "i1"), "coverimg", "pub", "i1", ".jpg"));
        for (int i = 0; i < 50 && !broadcast(FilesDownloader.FILE_DOWNLOAD_SUCCESSFUL); i++) {
            Thread.sleep(100);
        }
        assertEquals("cover-bytes", new String(Files.readAllBytes(cover.toPath()), StandardCharsets.UTF_8));
        assertFalse(BuPublicationIssue.getPublicationIssueByIDFromDatabase(context, false, "pub", "pubfolder", "i1").isNeedsCoverDownload());
    }

    /** The files come with progress, encrypted, the page cache is made, the download is reported. */
    @Test
    public void downloadGetsFilesWithProgressAndPageCache() throws Throwable {
        // Collects arg1 of each progress message in the order the main looper delivers them.
        final List<Integer> progress = new ArrayList<Integer>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == FileItemListDownloader.MSG_DOWNLOAD_PROGRESS) {
                    progress.add(msg.arg1);
                }
            }
        };
        // Here the fifth argument is true and all six trailing flags are false; the encrypted
        // result checked below follows from that fifth argument, which the update test sets to
        // false and gets plain files.
        assertTrue(new FileItemListDownloader(context, "i1", "One", handler).downloadFileItemListNonBlockingForIssueID("i1", "", "0000",
                "0000", true, appKey, false, false, false, false, false, false));
        // Progress messages are posted to the main looper; idling delivers them all, so the last
        // recorded value must be 100.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        String folder = Utils.getIssueFolderPathInInternal(context, "pubfolder", "i1");
        // An encrypted file keeps its relative path with .padcloud appended, and the plain PDF
        // must not remain.
        assertTrue(new File(folder, "content/toc.json.padcloud").exists());
        assertFalse(new File(folder, pdfName).exists());

        Global.Init(context);
        EnPublicationIssue issue = new EnPublicationIssue();
        issue.setUniqueID("i1");
        ArrayList<EnPublicationIssue> list = new ArrayList<EnPublicationIssue>();
        list.add(issue);
        // Only the unique ID is set on the issue; the step is expected to find i1's encrypted PDF
        // and write one pagescache entry per page, so 3 for PDF.
        BuFuncPdfReader.savePdfPagesCache(list, context, handler, "One", appKey, "0000", "0000", true);
        assertEquals(3, new File(folder, "pagescache").list().length);

        // opening it externally decrypts the document with the key AcTitleCoversView builds
        String key = pdfName + Base64.encodeToString(appKey, Base64.DEFAULT)
                + Base64.encodeToString(BuEncryption.getFileKey(context, "0000", folder, pdfName), Base64.DEFAULT) + "0000";
        // The key joins the PDF name, the Base64 app key, the Base64 file key read from i1's
        // folder and the passcode, in that order; the returned temp path must hold exactly the
        // bytes of PDF, compared in ISO-8859-1.
        String temp = BuFuncPdfReader.createTempDocumentPdf(context, new File(folder, pdfName + ".padcloud").getPath(),
                Utils.getIssueResource(Utils.getIssueFolderPathInSDCard(context, "pubfolder", "i1"), "issue", "pub", "i1", ".pdf"),
                "One", false, key);
        assertEquals(PDF, new String(Files.readAllBytes(new File(temp).toPath()), StandardCharsets.ISO_8859_1));

        // The server is expected to record the issue id in issue_downloaded.txt in the data
        // folder.
        Utils.sendIssueDownloaded(context, "i1");
        assertTrue(new String(Files.readAllBytes(new File(data, "issue_downloaded.txt").toPath()), StandardCharsets.UTF_8).contains("i1"));
    }

    /** A cancel stops the download, too little storage gives the storage message, an unknown issue fails. */
    @Test
    public void downloadStopsOnCancelStorageAndMissingList() throws Exception {
        // No handler, so no progress is posted; the same downloader serves all three failure
        // cases.
        FileItemListDownloader downloader = new FileItemListDownloader(context, "i1", "One", null);
        String folder = Utils.getIssueFolderPathInInternal(context, "pubfolder", "i1");
        // Set before the call, so the download returns false and leaves no PDF behind.
        AcTitleCoversView.isCancelDownload = true;
        assertFalse(downloader.downloadFileItemListNonBlockingForIssueID("i1", "", "0000", "0000", false, appKey, false, false, false,
                false, false, false));
        assertFalse(new File(folder, pdfName).exists());
        // Cleared at once, or the storage and missing-list cases would stop on the cancel instead.
        AcTitleCoversView.isCancelDownload = false;

        // Zero free and available blocks must make the call throw ApplicationException carrying
        // the storage message.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 0, 0);
        try {
            downloader.downloadFileItemListNonBlockingForIssueID("i1", "", "0000", "0000", false, appKey, false, false, false, false,
                    false, false);
            fail();
        } catch (ApplicationException e) {
            assertEquals(context.getString(R.string.msg_not_enough_storage_for_download), e.getMessage());
        }
        // Storage is restored, so the next failure can come only from x9, which is not an issue of
        // pub; an IOException is expected.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        try {
            downloader.downloadFileItemListNonBlockingForIssueID("x9", "", "0000", "0000", false, appKey, false, false, false, false,
                    false, false);
            fail();
        } catch (java.io.IOException expected) {
        }
    }

    /** After a content change the server reports only the content as changed and only that file is fetched. */
    @Test
    public void updateFetchesOnlyTheChangedPart() throws Exception {
        // A first plain download (fifth argument false) gives the local copy that is later
        // updated.
        FileItemListDownloader downloader = new FileItemListDownloader(context, "i1", "One", null);
        assertTrue(downloader.downloadFileItemListNonBlockingForIssueID("i1", "", "0000", "0000", false, appKey, false, false, false,
                false, false, false));
        EnPublicationIssue before = BuPublicationIssue.getPublicationIssuesListFromServer(context, "pub", 0, "no").get(0);
        File document = new File(Utils.getIssueFolderPathInInternal(context, "pubfolder", "i1"), pdfName);
        // A write replaces a file's modification time, so this fixed 1000000 ms value shows at the
        // end whether the PDF was fetched again.
        document.setLastModified(1000000L);

        write("files/issues/i1/content/toc.json", "{\"toc\":2}");
        // Moving the server file 60 s ahead makes the content timestamp differ even if the rewrite
        // happens within the same second.
        new File(data, "files/issues/i1/content/toc.json").setLastModified(System.currentTimeMillis() + 60000);
        EnPublicationIssue after = BuPublicationIssue.getPublicationIssuesListFromServer(context, "pub", 0, "no").get(0);
        assertTrue(after.getChangeTimestampContent() != before.getChangeTimestampContent());
        assertEquals(before.getChangeTimestampDocument(), after.getChangeTimestampDocument());

        // Differs from the first call only in the second trailing flag; content/toc.json must come
        // back with the new text, still plain.
        assertTrue(downloader.downloadFileItemListNonBlockingForIssueID("i1", "", "0000", "0000", false, appKey, false, true, false,
                false, false, false));
        assertEquals("{\"toc\":2}", new String(Files.readAllBytes(new File(document.getParentFile(), "content/toc.json").toPath()),
                StandardCharsets.UTF_8));
        // Still 1000000, so the unchanged PDF was not fetched again.
        assertEquals(1000000L, document.lastModified());
    }

    /** The alarms remove the expired issue (not the kept one) and the temporary PDF. */
    @Test
    public void alarmsDeleteExpiredIssuesAndTheTempPdf() throws Exception {
        // Expirations are given in seconds since the epoch; both issues are set 10 s in the past.
        ArrayList<EnPublicationIssue> issues = BuPublicationIssue.getPublicationIssuesListFromServer(context, "pub", 0, "no");
        issues.get(0).setExpiration(System.currentTimeMillis() / 1000 - 10);
        issues.get(1).setExpiration(System.currentTimeMillis() / 1000 - 10);
        // i2 is marked to keep on the client, so the alarm must remove only i1.
        issues.get(1).setDoNotRemoveClientSideFlag(true);
        BuPublicationIssue.saveIssuesListToDatabase(issues, context);
        // Called directly with an empty intent; the checks follow without waiting, so the removal
        // must be done when it returns.
        new AlarmDeleteIssueReceiver().onReceive(context, new Intent());
        List<EnPublicationIssue> left = BuPublicationIssue.getPublicationIssuesListFromDatabase(context, false, "pub", "pubfolder", appKey,
                "0000", "0000", "");
        assertEquals(1, left.size());
        assertEquals("i2", left.get(0).getUniqueID());
        // Besides removing i1, the receiver records that documents expired and broadcasts
        // EXPIRATION_ISSUES.
        assertTrue(new PreferenceManager(context).getBoolean("isSomeDocumentsExpired", false));
        assertTrue(broadcast("com.raltaren.core.EXPIRATION_ISSUES"));

        File temp = new File(data, "temp.pdf");
        write("temp.pdf", PDF);
        // The receiver finds the file only through the tempPdfFilePath preference, so the path is
        // saved before it runs.
        new PreferenceManager(context).saveString("tempPdfFilePath", temp.getPath());
        new AlarmDeletePdfReceiver().onReceive(context, new Intent());
        assertFalse(temp.exists());
    }

    /**
     * Scans every broadcast the application has sent so far, so an earlier broadcast of the same
     * action also counts.
     */
    private boolean broadcast(String action) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    private void write(String path, String text) throws Exception {
        // ISO-8859-1 maps each char to one byte, so PDF reaches the server byte for byte.
        write(path, text.getBytes(StandardCharsets.ISO_8859_1));
    }

    private void write(String path, byte[] bytes) throws Exception {
        File file = new File(data, path);
        // Creates missing folders such as files/issues/i1/content.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 4 by 4 bitmap compressed at quality 90 gives a small image the loader can
        // decode.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
