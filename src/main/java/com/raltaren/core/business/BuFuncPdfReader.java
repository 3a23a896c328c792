package com.raltaren.core.business;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.radaee.pdf.Document;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;
import com.raltaren.core.entity.EnPublicationIssue;
import com.raltaren.core.util.APGLog;
import com.raltaren.core.util.GlobalConstants;
import com.raltaren.core.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import vn.kloon.android.core.util.PreferenceManager;
import vn.kloon.android.core.util.StringUtils;

/**
 * Work on an issue's PDF through the PDF library: the page cache (one small JPEG per page,
 * "pagescache/page<N>.jpg" in the issue folder, N from 0) and a plain temporary copy for other apps.
 */
public class BuFuncPdfReader {

    /** what of the page cache messages: arg1 = percent of the pages done (0-100), obj = the cover label. */
    public static final int MSG_PAGE_CACHE_PROGRESS = 1002;

    /**
     * Makes the page cache of each issue from its PDF in the internal issue folder (decrypted from the .padcloud
     * file when only that exists).
     */
    public static void savePdfPagesCache(ArrayList<EnPublicationIssue> issues, Context context, Handler displayMessageHandler,
            String coverLabel, byte[] appKey, String pwd1, String pwd2, boolean isEncrypted) throws IOException {
        PreferenceManager pm = new PreferenceManager(context);
        for (EnPublicationIssue issue : issues) {
            String folder = Utils.getIssueFolderPathInInternal(context, pm.getString("KEY_PUBLICATION_FOLDER", ""), issue.getUniqueID());
            Document document = open(context, folder, pm.getString("KEY_PUBLICATION_ID", ""), issue.getUniqueID(), appKey, pwd1, pwd2);
            renderPages(document, new File(folder, GlobalConstants.PAGES_CACHE), displayMessageHandler, coverLabel);
        }
    }

    /**
     * Makes the page cache of the issue under rootFolder (rootFolder/<publication folder>/<id>/pagescache) from its
     * plain PDF in the internal issue folder.
     */
    public static void savePdfPagesCacheForIssue(EnPublicationIssue issue, Context context, String rootFolder) throws IOException {
        PreferenceManager pm = new PreferenceManager(context);
        String publicationFolder = pm.getString("KEY_PUBLICATION_FOLDER", "");
        String folder = Utils.getIssueFolderPathInInternal(context, publicationFolder, issue.getUniqueID());
        Document document = open(context, folder, pm.getString("KEY_PUBLICATION_ID", ""), issue.getUniqueID(), null, "", "");
        renderPages(document, new File(new File(new File(rootFolder, publicationFolder), issue.getUniqueID()), GlobalConstants.PAGES_CACHE),
                null, issue.getCoverLabeltext());
    }

    /**
     * Writes a plain copy of the issue's PDF for other apps, named after the title in the folder of targetPath
     * (targetPath itself when the title is blank). The source is an asset for internal issues, otherwise a file;
     * with a cryptKey it is the encrypted (.padcloud) file.
     *
     * @return the path of the copy
     */
    public static String createTempDocumentPdf(Context context, String sourcePdfPath, String targetPath, String title,
            boolean isInternalIssue, String cryptKey) throws IOException {
        File target = new File(targetPath);
        if (StringUtils.isNotBlank(title)) {
            target = new File(target.getParentFile(), title.trim().replaceAll("[^\\p{L}\\p{N} ._-]", "_") + GlobalConstants.PDF_TYPE);
        }
        target.getParentFile().mkdirs();
        InputStream in;
        if (isInternalIssue) {
            in = context.getAssets().open(sourcePdfPath);
        } else if (StringUtils.isNotBlank(cryptKey)) {
            in = BuEncryption.decrypt(new File(sourcePdfPath), cryptKey);
        } else {
            in = new FileInputStream(sourcePdfPath);
        }
        try {
            BuEncryption.copy(in, target);
        } finally {
            in.close();
        }
        return target.getAbsolutePath();
    }

    private static Document open(Context context, String folder, String publication, String uniqueID, byte[] appKey, String pwd1,
            String pwd2) throws IOException {
        String name = Utils.getIssueResource("", GlobalConstants.ISSUE_STRING, publication, uniqueID, GlobalConstants.PDF_TYPE);
        File pdf = new File(folder, name);
        Document document = new Document();
        int result;
        if (pdf.exists()) {
            result = document.Open(pdf.getPath(), "");
        } else {
            result = document.OpenMem(BuEncryption.decryptFile(context, appKey, pwd1, pwd2, folder, name), "");
        }
        if (result != 0) {
            throw new IOException("cannot open " + pdf + " (" + result + ")");
        }
        return document;
    }

    private static void renderPages(Document document, File cacheFolder, Handler handler, String coverLabel) throws IOException {
        try {
            cacheFolder.mkdirs();
            int count = document.GetPageCount();
            for (int index = 0; index < count; index++) {
                float scale = GlobalConstants.THUMBNAIL_WIDTH / document.GetPageWidth(index);
                int height = Math.max(1, (int) (document.GetPageHeight(index) * scale));
                Bitmap bitmap = Bitmap.createBitmap(GlobalConstants.THUMBNAIL_WIDTH, height, Bitmap.Config.ARGB_8888);
                Page page = document.GetPage(index);
                Matrix matrix = new Matrix(scale, -scale, 0, height);
                page.RenderToBmp(bitmap, matrix);
                matrix.Destroy();
                page.Close();
                OutputStream out = new FileOutputStream(new File(cacheFolder, GlobalConstants.PAGE + index + GlobalConstants.JPG_TYPE));
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                } finally {
                    out.close();
                    bitmap.recycle();
                }
                if (handler != null) {
                    handler.obtainMessage(MSG_PAGE_CACHE_PROGRESS, (index + 1) * 100 / count, 0, coverLabel).sendToTarget();
                }
            }
            APGLog.d("page cache of " + count + " pages in " + cacheFolder);
        } finally {
            document.Close();
        }
    }
}
