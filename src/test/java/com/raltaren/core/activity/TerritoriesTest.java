package com.raltaren.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.raltaren.core.AppRun;
import com.raltaren.core.R;
import com.raltaren.core.business.BuPublicationIssue;
import com.raltaren.core.entity.EnPublicationIssue;
import com.raltaren.core.view.CoverFlow;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Territories from the app's start: issues kept or removed by the device's location, the areas watched as
 * proximity alerts, the one-time location prompt, and enter/exit transitions with the alert telling how many.
 */
@RunWith(RobolectricTestRunner.class)
public class TerritoriesTest {

    /** i1: Munich 900 m; i2: no territory; i3: Madrid; i4: Berlin 5 km or Munich 2 km. */
    private static final String ISSUES = "[{\"uniqueID\":\"i1\",\"title\":\"One\",\"issueServerIndex\":1,"
            + "\"territories\":[{\"id\":7,\"latitude\":48.1,\"longitude\":11.5,\"radius\":900}]},"
            + "{\"uniqueID\":\"i2\",\"title\":\"Two\",\"issueServerIndex\":2},"
            + "{\"uniqueID\":\"i3\",\"title\":\"Three\",\"issueServerIndex\":3,"
            + "\"territories\":[{\"id\":9,\"latitude\":40.4,\"longitude\":-3.7,\"radius\":1000}]},"
            + "{\"uniqueID\":\"i4\",\"title\":\"Four\",\"issueServerIndex\":4,"
            + "\"territories\":[{\"id\":8,\"latitude\":52.52,\"longitude\":13.4,\"radius\":5000},"
            + "{\"id\":10,\"latitude\":48.1,\"longitude\":11.5,\"radius\":2000}]}]";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void startKeepsIssuesInsideTheirAreasAndWatchesTheirTerritories() throws Throwable {
        locate(true, 48.1, 11.5);
        try (AppRun run = start()) {
            AcTitleCoversView covers = run.startToCovers();
            assertEquals("[i1, i2, i4]", localIds(covers));
            assertEquals(3, coverCount(covers));
            assertEquals(0, prompts(covers));
            // one proximity alert per territory of the issues kept
            assertNotNull(alertOf(7));
            assertNotNull(alertOf(8));
            assertNotNull(alertOf(10));
            assertNull(alertOf(9));
        }
    }

    @Test
    public void locationOffAsksOnceThenOkRemovesIssuesOutsideAllTheirAreas() throws Throwable {
        locate(false, 48.1, 11.5);
        try (AppRun run = start()) {
            AcTitleCoversView covers = run.startToCovers();
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(covers.getString(R.string.alert_location_service_disable),
                    shadowOf(prompt).getMessage().toString());
            assertEquals(1, prompts(covers));
            // the device has moved 1.5 km east: outside i1's area, still inside i4's Munich one
            locate(false, 48.1, 11.52);
            prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppRun.settle();
            assertEquals("[i2, i4]", localIds(covers));
            assertEquals(2, coverCount(covers));
            // a refresh checks again without asking again
            covers.findViewById(R.id.btn_refresh).performClick();
            AppRun.settle();
            assertEquals(1, prompts(covers));
            assertEquals("[i2, i4]", localIds(covers));
        }
    }

    @Test
    public void enterAndExitTransitionsRemoveIssuesOutsideTheirAreasAndTellHowMany() throws Throwable {
        locate(true, 48.1, 11.5);
        try (AppRun run = start()) {
            AcTitleCoversView covers = run.startToCovers();
            // the device arrives in Berlin: entering area 8 leaves i1 (area 7 only) outside
            locate(true, 52.52, 13.4);
            int shown = alerts().size();
            transition(8, true);
            assertEquals("[i2, i4]", localIds(covers));
            assertEquals(2, coverCount(covers));
            assertEquals(Collections.singletonList(covers.getString(R.string.msg_delete_issues_breach_geo, 1)),
                    alerts().subList(shown, alerts().size()));
            // leaving area 8 for a place outside i4's remaining area 10 removes i4
            locate(true, 50.0, 12.0);
            transition(8, false);
            assertEquals("[i2]", localIds(covers));
            assertEquals(1, coverCount(covers));
        }
    }

    @Test
    public void areasThatCannotBeWatchedRemoveEveryIssueWithTerritories() throws Throwable {
        locate(true, 48.1, 11.5);
        // i5's second territory has no valid latitude, so the location service refuses its alert
        try (AppRun run = start("[{\"uniqueID\":\"i1\",\"title\":\"One\",\"issueServerIndex\":1,"
                + "\"territories\":[{\"id\":7,\"latitude\":48.1,\"longitude\":11.5,\"radius\":900}]},"
                + "{\"uniqueID\":\"i2\",\"title\":\"Two\",\"issueServerIndex\":2},"
                + "{\"uniqueID\":\"i5\",\"title\":\"Five\",\"issueServerIndex\":5,\"territories\":["
                + "{\"id\":12,\"latitude\":48.1,\"longitude\":11.5,\"radius\":900},"
                + "{\"id\":13,\"latitude\":95,\"longitude\":11.5,\"radius\":900}]}]")) {
            AcTitleCoversView covers = run.startToCovers();
            assertEquals("[i2]", localIds(covers));
            assertEquals(1, coverCount(covers));
            // the alert tells how many of the issues were removed
            assertTrue(alerts().contains(covers.getString(R.string.msg_delete_issues_breach_geo, 2)));
        }
    }

    private AppRun start() throws Throwable {
        return start(ISSUES);
    }

    private AppRun start(String issues) throws Throwable {
        AppRun run = new AppRun(tmp.newFolder("standin"));
        run.write("subscriber_config.properties", "headline_ui_type=1\nhas_lock_screen=false\n");
        run.write("issues.json", issues);
        return run;
    }

    /** The device's location providers on or off, and its last known location. */
    private static void locate(boolean providersOn, double latitude, double longitude) {
        ShadowLocationManager lm = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, providersOn);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, providersOn);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The proximity alert registered for a territory, as the location service holds it; null when none. */
    private static PendingIntent alertOf(int territoryId) {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.raltaren.core.geofence.ACTION_RECEIVE_GEOFENCE")
                .setData(Uri.fromParts("geofence", String.valueOf(territoryId), null)).setPackage(app.getPackageName());
        return PendingIntent.getBroadcast(app, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
    }

    /** Fires a territory's proximity alert as the location service does on crossing its border. */
    private static void transition(int territoryId, boolean entering) throws Exception {
        alertOf(territoryId).send(RuntimeEnvironment.getApplication(), 0,
                new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, entering));
        AppRun.settle();
    }

    /** The messages of the alerts shown so far, oldest first. */
    private static List<String> alerts() {
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                messages.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
            }
        }
        return messages;
    }

    /** How many times the location prompt was shown. */
    private static int prompts(Context context) {
        return Collections.frequency(alerts(), context.getString(R.string.alert_location_service_disable));
    }

    private static String localIds(AcTitleCoversView covers) throws Throwable {
        List<String> ids = new ArrayList<>();
        for (EnPublicationIssue issue : BuPublicationIssue.getPublicationIssuesListFromDatabase(covers, false,
                "publisherdemo", "publisherdemo", null, "0000", "0000", "")) {
            ids.add(issue.getUniqueID());
        }
        Collections.sort(ids);
        return ids.toString();
    }

    private static int coverCount(AcTitleCoversView covers) {
        return ((CoverFlow) covers.findViewById(R.id.cover_flow_view)).getAdapter().getCount();
    }
}
