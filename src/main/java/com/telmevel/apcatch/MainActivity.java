/*
 * Keeps a SQLite table of nearby Wi-Fi access points and shows it in a list, with two banner ads
 * loaded on the same screen. onCreate opens the database handle that logScanResults and readData
 * share, and asks for coarse location when it is not yet granted. Each button click runs
 * logScanResults, which replaces the table's rows with the latest scan results, and then readData,
 * which copies every row into listData. The adapter built on the click binds listData to the list
 * view, so the order of those steps decides what the screen shows.
 */
package com.telmevel.apcatch;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * One map per table row, keyed by column name; readData clears and refills it, and the click
     * handler's adapter reads it by those same keys.
     */
    ArrayList<HashMap<String, String>> listData = new ArrayList<>();

    SQLiteDB sqLiteDB;
    SQLiteDatabase db;

    private AdView mAdView;
    private AdView mAdView2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        mAdView = findViewById(R.id.adView);
        mAdView2 = findViewById(R.id.adView2);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView2.loadAd(adRequest);
        AdView adView = new AdView(this);
        AdView adView2 = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView2.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("YOUR_AD_UNIT_ID_1");
        adView2.setAdUnitId("YOUR_AD_UNIT_ID_2");

        // The helper and handle are made only when still null, and then serve every later insert,
        // delete and query.
        if(sqLiteDB == null) {
            sqLiteDB = new SQLiteDB(getApplicationContext());
        }
        if(db == null) {
            db = sqLiteDB.getReadableDatabase();
        }

        findViewById(R.id.button).setOnClickListener(this);

        // This loads rows left by an earlier run into listData, but no adapter is set yet, so the
        // list stays blank until the first click.
        readData();

        if(checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION);
        }
    }

    @Override
    public void onClick(View v) {
        if(v == null){
            return;
        }

        switch (v.getId()) {
            case R.id.button:
                // Storing the scan must come before readData, or the list would show the table as
                // it was before this click.
                logScanResults();
                readData();
                ListView listView = findViewById(R.id.DB_LIST);
                // SimpleAdapter pairs each key with the view id at the same index, so DB_NO fills
                // NO and DB_FREQUENCY fills FREQUENCY. The two arrays must keep the same length
                // and order, and the latitude, longitude and time keys are never shown.
                ListAdapter adapter = new SimpleAdapter(
                        MainActivity.this,
                        listData,
                        R.layout.list_layout,
                        new String[] { "DB_NO", "DB_SSID", "DB_BSSID", "DB_CAPABILITIES", "DB_LEVEL", "DB_FREQUENCY" },
                        new int[] { R.id.NO, R.id.SSID, R.id.BSSID, R.id.CAPABILITIES, R.id.LEVEL, R.id.FREQUENCY });
                listView.setAdapter(adapter);
                break;
        }
    }

    private void logScanResults(){
        // Deleting every row first means the table holds only the latest scan, while DB_NO keeps
        // growing from inserts.
        db.delete("wifidb", null, null);

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // getScanResults returns the results the system already holds and does not start a new
        // scan, so repeated clicks can store the same list.
        List<ScanResult> scanResults = wifiManager.getScanResults();

        for ( ScanResult scanResult : scanResults) {
            Log.d("Debug", scanResult.toString());

            // Split the scan result's text form into its fields, only at a comma before a field's
            // label, so a comma inside the SSID stays in it
            // Fields are taken by position, so column mapping follows the field order of the scan
            // result's text. Level and frequency keep any label text in their tokens.
            String[] str = scanResult.toString().split(",(?= [\\w ]+: )");

            // Only five columns are set, so the latitude, longitude and time columns of each row
            // stay null.
            ContentValues values = new ContentValues();
            // replace removes every copy of the label, so an SSID that itself contains that text
            // loses it too.
            values.put("DB_SSID", str[0].replace("SSID: ", ""));
            values.put("DB_BSSID", str[1].replace("BSSID: ", ""));
            values.put("DB_CAPABILITIES", str[2].replace("capabilities: ", ""));
            values.put("DB_LEVEL", str[3]);
            values.put("DB_FREQUENCY", str[4]);
            db.insert("wifidb", null, values);
        }
    }

    @Override
    protected void onDestroy() {
        // Closing the helper also closes the database handle it gave out, so nothing may query db
        // after this.
        sqLiteDB.close();
        super.onDestroy();
    }

    private static String NowTime(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyy/MM/dd hh:mm:ss");
        Date date = new Date(System.currentTimeMillis());

        return sdf.format(date);
    }

    /**
     * The request made in onCreate passes this code, and the result callback matches on it.
     */
    private final int PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION = 0;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results with other request codes are ignored, and an interrupted request, with no
        // results, counts as a denial. On grant, the table is refilled, but the list shows it only
        // after the next click.
        if(requestCode == PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION)
        {
            if(grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            {
            } else {
                logScanResults();
            }
        }
    }

    private void readData() {
        Log.d("debug", "[readData] Prosess START");

        // With no selection and no sort order, every row is read in SQLite's default order.
        Cursor cursor = db.query("wifidb",
                new String[]{"DB_NO", "DB_SSID", "DB_BSSID", "DB_CAPABILITIES", "DB_FREQUENCY", "DB_LEVEL", "DB_LATITUDE", "DB_LONGTUDE", "DB_TIME"},
                null, null, null, null, null);

        cursor.moveToFirst();
        listData.clear();
        // The loop runs getCount times from the first row, so an empty table leaves listData
        // empty. Each getString index follows the projection above, with FREQUENCY at 4 and LEVEL
        // at 5.
        for (int i = 0; i < cursor.getCount(); i++) {
            HashMap<String, String> map = new HashMap<>();
            map.put("DB_NO", cursor.getString(0));
            map.put("DB_SSID", cursor.getString(1));
            map.put("DB_BSSID", cursor.getString(2));
            map.put("DB_CAPABILITIES", cursor.getString(3));
            map.put("DB_FREQUENCY", cursor.getString(4));
            map.put("DB_LEVEL", cursor.getString(5));
            map.put("DB_LATITUDE", cursor.getString(6));
            map.put("DB_LONGTUDE", cursor.getString(7));
            map.put("DB_TIME", cursor.getString(8));
            listData.add(map);
            cursor.moveToNext();
        }
        cursor.close();
        Log.d("debug", "[readData] Prosess END");
    }
}
