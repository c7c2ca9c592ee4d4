/*
 * Robolectric tests of MainActivity against the shadowed WifiManager and its SQLite file WiFiDB.db
 * with table wifidb. Each test sets scan results through Launcher's helpers before creating the
 * activity, then clicks the scan button, sends permission results or pre-creates the database
 * file. The checks read the adapter's rows, the activity's listData, wifidb's row count and the
 * database version. Activities created within one test share the database, so rows stored by the
 * first are visible to the next.
 */
package com.telmevel.apcatch;

import static com.telmevel.apcatch.Launcher.rows;
import static com.telmevel.apcatch.Launcher.scanResult;
import static com.telmevel.apcatch.Launcher.setScanResults;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static long tableRows(MainActivity activity) {
        // Counts rows in wifidb through the activity's own database handle, independently of what
        // the list shows.
        return DatabaseUtils.queryNumEntries(activity.db, "wifidb");
    }

    @Test
    public void launchReadsRowsLeftFromEarlierRunsAndBindsNothing() {
        setScanResults(Arrays.asList(scanResult("HomeNet", "00:11:22:33:44:55", "[ESS]", -42, 2412)));
        // This first activity's scan stores the HomeNet row in the database; the activity itself
        // is then discarded.
        Robolectric.setupActivity(MainActivity.class).findViewById(R.id.button).performClick();

        // A fresh launch loads the stored row into listData, quotes included, yet leaves the
        // ListView without an adapter, so nothing appears until Scan is pressed.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(1, activity.listData.size());
        assertEquals("\"HomeNet\"", activity.listData.get(0).get("DB_SSID"));
        assertNull(((ListView) activity.findViewById(R.id.DB_LIST)).getAdapter());
    }

    @Test
    public void scanListsTheLatestScanOnlyARowEach() {
        setScanResults(Arrays.asList(scanResult("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP][ESS]", -42, 2412),
                scanResult("Cafe Guest", "66:77:88:99:aa:bb", "[ESS]", -67, 5180)));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View button = activity.findViewById(R.id.button);
        ListView listView = activity.findViewById(R.id.DB_LIST);
        // Rows are numbered from 1 in scan order; every column after the SSID starts with a space,
        // and level and frequency carry their labels.
        button.performClick();
        assertEquals(Arrays.asList(
                Arrays.asList("1", "\"HomeNet\"", " 00:11:22:33:44:55", " [WPA2-PSK-CCMP][ESS]", " level: -42", " frequency: 2412"),
                Arrays.asList("2", "\"Cafe Guest\"", " 66:77:88:99:aa:bb", " [ESS]", " level: -67", " frequency: 5180")),
                rows(listView));

        setScanResults(Arrays.asList(scanResult("Office5G", "a0:b1:c2:d3:e4:f5", "[ESS]", -75, 5180)));
        // A second click replaces the earlier rows instead of appending, so only Office5G remains,
        // numbered 1 again.
        button.performClick();
        assertEquals(Arrays.asList(
                Arrays.asList("1", "\"Office5G\"", " a0:b1:c2:d3:e4:f5", " [ESS]", " level: -75", " frequency: 5180")),
                rows(listView));

        setScanResults(Arrays.asList());
        button.performClick();
        // An empty scan still sets an adapter, one with zero rows, unlike the null adapter seen at
        // launch.
        assertEquals(0, listView.getAdapter().getCount());
    }

    @Test
    public void locationGrantRefillsTheTableAndDenialOrAnotherCodeLeavesIt() {
        setScanResults(Arrays.asList(scanResult("HomeNet", "00:11:22:33:44:55", "[ESS]", -42, 2412)));
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] permissions = request.requestedPermissions;
        assertEquals(0, request.requestCode);
        // The activity asks for exactly coarse location, under request code 0.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, permissions[0]);

        // A denial, a grant under code 1 and an empty result under code 0 must each leave wifidb
        // empty.
        activity.onRequestPermissionsResult(0, permissions, new int[] { PackageManager.PERMISSION_DENIED });
        activity.onRequestPermissionsResult(1, permissions, new int[] { PackageManager.PERMISSION_GRANTED });
        activity.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertEquals(0, tableRows(activity));
        // Only a grant under code 0 fills the table, here with the one HomeNet scan, while the
        // list still gets no adapter.
        activity.onRequestPermissionsResult(0, permissions, new int[] { PackageManager.PERMISSION_GRANTED });
        assertEquals(1, tableRows(activity));
        assertNull(((ListView) activity.findViewById(R.id.DB_LIST)).getAdapter());

        shadowOf(activity.getApplication()).grantPermissions(permissions);
        // With the permission already granted to the application, a new activity makes no request
        // at all.
        assertNull(shadowOf(Robolectric.setupActivity(MainActivity.class)).getLastRequestedPermission());
    }

    @Test
    public void databaseOfAnotherVersionOpensWithAnEmptyTable() {
        // Pre-creates the app's database file at version 2 holding a stale row, before the
        // activity first opens it.
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("WiFiDB.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE wifidb (DB_NO INTEGER PRIMARY KEY, DB_SSID TEXT)");
        old.execSQL("INSERT INTO wifidb (DB_SSID) VALUES ('stale')");
        old.setVersion(2);
        old.close();

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The activity opens the file at version 1, and the stale row is gone from wifidb.
        assertEquals(1, activity.db.getVersion());
        assertEquals(0, tableRows(activity));
    }
}
