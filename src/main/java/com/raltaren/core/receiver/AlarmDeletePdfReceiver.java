package com.raltaren.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raltaren.core.util.APGLog;

import java.io.File;

import vn.kloon.android.core.util.PreferenceManager;

/**
 * Fired by the alarm set after an issue was opened in another app or forwarded: deletes the temporary PDF named by
 * the "tempPdfFilePath" preference and forgets it.
 */
public class AlarmDeletePdfReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PreferenceManager pm = new PreferenceManager(context);
        String path = pm.getString("tempPdfFilePath", "");
        if (!path.isEmpty()) {
            boolean deleted = new File(path).delete();
            APGLog.d("AlarmDeletePdfReceiver " + path + " deleted " + deleted);
        }
        pm.saveString("tempPdfFilePath", "");
        pm.saveString("tempPdfFileUniqueId", "");
    }
}
