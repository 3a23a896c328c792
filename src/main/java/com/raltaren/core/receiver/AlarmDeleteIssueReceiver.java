/*
 * Reads the publication id and folder from the preferences and walks that publication's issues
 * from the database. Each issue that passes the expiry test is deleted, its id recorded and, when
 * asked, logged. A failure anywhere in the loop is printed and ends it, but the ids gathered
 * before it are still reported.
 */
package com.raltaren.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raltaren.core.business.BuPublicationIssue;
import com.raltaren.core.entity.EnPublicationIssue;
import com.raltaren.core.eventlogging.EventLogger;
import com.raltaren.core.eventlogging.LogEvent;
import com.raltaren.core.util.APGLog;

import java.util.ArrayList;

import vn.kloon.android.core.util.PreferenceManager;

/**
 * Fired by the expiration alarm: deletes the issues whose expiration (seconds) has come and that may be removed
 * (deletable, force-removed, not kept by the client), logs each, sets "isSomeDocumentsExpired" and broadcasts
 * com.raltaren.core.EXPIRATION_ISSUES (category: the package name) with their ids in DELETED_ISSUE_LIST.
 */
public class AlarmDeleteIssueReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PreferenceManager pm = new PreferenceManager(context);
        String publication = pm.getString("KEY_PUBLICATION_ID", "");
        String publicationFolder = pm.getString("KEY_PUBLICATION_FOLDER", "");
        ArrayList<String> deleted = new ArrayList<String>();
        try {
            long now = System.currentTimeMillis();
            for (EnPublicationIssue issue : BuPublicationIssue.getPublicationIssuesListFromDatabase(context, false, publication,
                    publicationFolder, null, "0000", "0000", "")) {
                // A 0 expiration means the issue never expires. The seconds become milliseconds to
                // compare with now: expiration 100 is due from 100000 ms.
                if (issue.getExpiration() != 0 && now >= issue.getExpiration() * 1000L && !issue.isCanNotBeDeleted()
                        && issue.isForceRemove() && !issue.isDoNotRemoveClientSideFlag()) {
                    BuPublicationIssue.deletePublicationIssueByID(context, publication, publicationFolder, issue.getUniqueID(), true);
                    // The id is added only after the delete returns, so an issue whose delete
                    // throws is not reported.
                    deleted.add(issue.getUniqueID());
                    if (issue.isLogEvents() || pm.getBoolean("logAllIssueEvents", false)) {
                        EventLogger.init(context).logEventOfType(LogEvent.EventType_DocumentExpiredRemoved, issue);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        APGLog.d("AlarmDeleteIssueReceiver deleted " + deleted);
        // With nothing deleted, the flag is left as it was and no broadcast goes out.
        if (!deleted.isEmpty()) {
            pm.saveBoolean("isSomeDocumentsExpired", true);
            Intent expired = new Intent("com.raltaren.core.EXPIRATION_ISSUES");
            expired.addCategory(context.getPackageName());
            expired.putStringArrayListExtra("DELETED_ISSUE_LIST", deleted);
            context.sendBroadcast(expired);
        }
    }
}
