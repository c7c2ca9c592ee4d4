// The start, run by name: MainActivity in Robolectric, with the host's part only. The lines of the file
// -Daps names (SSID,BSSID,capabilities,level,frequency) become the scan results; the location prompt is
// granted (denied with -Ddeny=true); Scan is pressed and the list's rows are printed.
package com.telmevel.apcatch;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiSsid;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /**
     * Wraps the SSID as WifiSsid from its UTF-8 bytes rather than setting a plain string; the
     * tests expect the list to show such an SSID in double quotes, so HomeNet appears as
     * "HomeNet".
     */
    static ScanResult scanResult(String ssid, String bssid, String capabilities, int level, int frequency) {
        ScanResult scanResult = new ScanResult();
        scanResult.setWifiSsid(WifiSsid.fromBytes(ssid.getBytes(StandardCharsets.UTF_8)));
        scanResult.BSSID = bssid;
        scanResult.capabilities = capabilities;
        scanResult.level = level;
        scanResult.frequency = frequency;
        return scanResult;
    }

    /**
     * Sets the scan results on the application's shadowed WifiManager, so whatever is set before
     * setupActivity or before a click is what the next scan returns.
     */
    static void setScanResults(List<ScanResult> scanResults) {
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setScanResults(scanResults);
    }

    /**
     * Renders each adapter position with a fresh view (convertView null) and reads its six
     * TextViews; the list must already have an adapter, since getAdapter() is called without a
     * null check.
     */
    static List<List<String>> rows(ListView listView) {
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            View row = listView.getAdapter().getView(i, null, listView);
            List<String> texts = new ArrayList<>();
            // This fixed column order is the order the expected rows in MainActivityTest are
            // written in.
            for (int id : new int[] { R.id.NO, R.id.SSID, R.id.BSSID, R.id.CAPABILITIES, R.id.LEVEL, R.id.FREQUENCY }) {
                texts.add(((TextView) row.findViewById(id)).getText().toString());
            }
            rows.add(texts);
        }
        return rows;
    }

    @Test
    public void start() throws Exception {
        // Robolectric's log goes to standard output, so the app's log lines appear next to the
        // printed rows.
        ShadowLog.stream = System.out;
        List<ScanResult> scanResults = new ArrayList<>();
        // Each line needs at least five comma-separated fields, so a comma inside an SSID shifts
        // every later field, and a non-numeric level or frequency throws NumberFormatException;
        // without -Daps, Paths.get receives null and throws.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("aps")))) {
            String[] field = line.split(",");
            scanResults.add(scanResult(field[0], field[1], field[2], Integer.parseInt(field[3]), Integer.parseInt(field[4])));
        }
        setScanResults(scanResults);

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Reads back the permission request the activity made while being set up, to answer it
        // below.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Boolean.getBoolean is true only when the property is set to "true", ignoring case, so
        // leaving -Ddeny out means grant.
        boolean deny = Boolean.getBoolean("deny");
        if (!deny) {
            // The shadow application records the grant before the callback, so a permission check
            // made after the result agrees with the result passed in.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] { deny ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED });

        activity.findViewById(R.id.button).performClick();
        for (List<String> row : rows(activity.findViewById(R.id.DB_LIST))) {
            System.out.println(String.join(" | ", row));
        }
    }
}
