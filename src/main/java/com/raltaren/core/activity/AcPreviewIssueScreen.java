package com.raltaren.core.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.raltaren.core.R;
import com.raltaren.core.business.BuPublicationIssue;
import com.raltaren.core.entity.EnPublicationIssue;
import com.raltaren.core.util.GlobalConstants;

import vn.kloon.android.core.intents.IntentManager;

/**
 * The preview of the issue selected on the covers screen (appState_idOfSelectedCover): its "<id>_preview" issue
 * opens in the reader when it is downloaded; otherwise the screen says there is no preview to read yet.
 */
public class AcPreviewIssueScreen extends AppActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_preview_issue);
		findViewById(R.id.btn_back_preview).setOnClickListener(this);

		String selectedId = getPreferenceManager().getString("appState_idOfSelectedCover", "");
		EnPublicationIssue preview = null;
		try {
			preview = BuPublicationIssue.getPublicationIssueByIDFromDatabase(this, isTablet(),
					getTargetPublication(), getTargetPublicationFolder(), selectedId + "_preview");
			if (preview != null) {
				// the reader gets it without the cover bitmap, as the covers screen passes an issue
				preview = preview.clone();
				preview.setCoverImg(null);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (preview != null && preview.isDownloadedAndReady()) {
			Bundle bundle = new Bundle();
			bundle.putSerializable(GlobalConstants.PUBLICATION_ISSUE_OBJECT, preview);
			IntentManager.startActivity(this, AcPdfViewer.class, bundle, null);
			finish();
			return;
		}
		((TextView) findViewById(R.id.txv_preview_message)).setText(R.string.msgPreviewNotDownloaded);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back_preview) {
			finish();
		}
	}
}
