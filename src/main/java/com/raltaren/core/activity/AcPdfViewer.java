/*
 * Shows the label, page count and first page of the issue passed in the intent. onCreate sets the
 * result before anything else, so even the early returns for a missing issue or an unopenable file
 * report EXIT_PDF_VIEWER_RESULT. open finds the issue's PDF in its internal folder and opens it
 * directly, or decrypts the .padcloud copy into memory through BuEncryption when the plain file is
 * absent. renderPage draws one page into a bitmap as wide as the screen. The document is closed
 * before onCreate returns, so it is never held open past creation.
 */
package com.raltaren.core.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.radaee.pdf.Document;
import com.radaee.pdf.Global;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;
import com.raltaren.core.R;
import com.raltaren.core.business.BuEncryption;
import com.raltaren.core.entity.EnPublicationIssue;
import com.raltaren.core.util.APGLog;
import com.raltaren.core.util.GlobalConstants;
import com.raltaren.core.util.Utils;

import java.io.File;

/**
 * The reader, in its plainest form: opens the issue passed as "publication_issue_object" (its PDF in the issue
 * folder, decrypted when only the .padcloud file is there) and shows its label, page count and first page. It
 * always returns EXIT_PDF_VIEWER_RESULT, on which the covers screen reloads.
 */
public class AcPdfViewer extends AppActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_pdf_viewer);
		// Set first so every way out of this screen, including the two early returns below,
		// reports the same result code.
		setResult(GlobalConstants.EXIT_PDF_VIEWER_RESULT);
		findViewById(R.id.btn_back_pdf_viewer).setOnClickListener(this);

		EnPublicationIssue issue = (EnPublicationIssue) getIntent().getSerializableExtra(
				GlobalConstants.PUBLICATION_ISSUE_OBJECT);
		TextView title = (TextView) findViewById(R.id.txv_pdf_title);
		TextView pages = (TextView) findViewById(R.id.txv_pdf_page_count);
		if (issue == null) {
			pages.setText(R.string.msgPdfCannotOpen);
			return;
		}
		title.setText(issue.getCoverLabeltext());
		Document document = open(issue);
		if (document == null) {
			pages.setText(R.string.msgPdfCannotOpen);
			return;
		}
		try {
			int count = document.GetPageCount();
			pages.setText(getString(R.string.pdfPageCount, count));
			if (count > 0) {
				((ImageView) findViewById(R.id.img_pdf_page)).setImageBitmap(renderPage(document, 0));
			}
		} finally {
			// The finally closes the document even if rendering throws; the bitmap already drawn
			// no longer needs it.
			document.Close();
		}
	}

	private Document open(EnPublicationIssue issue) {
		// The PDF library's global setup runs before any Document is made here.
		Global.Init(this);
		String folder = Utils.getIssueFolderPathInInternal(this, getTargetPublicationFolder(), issue.getUniqueID());
		String name = Utils.getIssueResource("", GlobalConstants.ISSUE_STRING, getTargetPublication(),
				issue.getUniqueID(), GlobalConstants.PDF_TYPE);
		File pdf = new File(folder, name);
		Document document = new Document();
		try {
			int result;
			// The plain file wins; only when it is missing is "<name>.padcloud" decrypted whole
			// into memory, with the same password strings the cover adapter passes.
			if (pdf.exists()) {
				result = document.Open(pdf.getPath(), "");
			} else {
				byte[] appKey = BuEncryption.getAppKey(this, getPreferenceManager(), "0000");
				result = document.OpenMem(BuEncryption.decryptFile(this, appKey, "0000", "0000", folder, name), "");
			}
			// The code treats a return of 0 as success; any other code, or an exception, gives
			// null, which onCreate shows as msgPdfCannotOpen.
			return result == 0 ? document : null;
		} catch (Exception e) {
			APGLog.d("AcPdfViewer cannot open " + pdf + ": " + e);
			return null;
		}
	}

	/** The page drawn at the screen's width. */
	private Bitmap renderPage(Document document, int index) {
		int width = Utils.getDisplayMetrics(this).widthPixels;
		// Worked example: a screen 1080 px wide and a page 540 wide give scale 2.0, so a page 720
		// high becomes a bitmap 1440 high. The max keeps the height at least 1.
		float scale = width / document.GetPageWidth(index);
		int height = Math.max(1, (int) (document.GetPageHeight(index) * scale));
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Page page = document.GetPage(index);
		// The negative y scale with an offset of height turns PDF's bottom-up page coordinates
		// into the bitmap's top-down rows.
		Matrix matrix = new Matrix(scale, -scale, 0, height);
		page.RenderToBmp(bitmap, matrix);
		matrix.Destroy();
		page.Close();
		return bitmap;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back_pdf_viewer) {
			finish();
		}
	}
}
