/*
 * Shows a grid of gods, filled from the local database when it has rows and otherwise fetched from
 * the server, and opens a details screen for the tapped god. On Android 6 and later, both storage
 * permissions must be granted before anything loads. onCreate requests them with code 100, and
 * onRequestPermissionsResult runs the same load once both are granted. The refresh menu action
 * reloads the stored rows and, when online, also queries the server. GetAllGod_Async runs the GET
 * request off the main thread, and its onPostExecute adds and stores only gods whose id is not in
 * the database yet. onCreate also subscribes the device to a messaging topic.
 */
package com.pp.aartisangrah;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.pp.aartisangrah.Adapters.GodAdapter;
import com.pp.aartisangrah.DataModel.GodItem;
import com.pp.aartisangrah.utilities.Config;
import com.pp.aartisangrah.utilities.ConnectionDetector;
import com.pp.aartisangrah.utilities.DBHelper;
import com.pp.aartisangrah.utilities.JSONParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardActivity extends AppCompatActivity {

    GridView gvGod;
    ProgressBar pbLoading;
    ConnectionDetector cd;
    DBHelper db;
    JSONParser jsonParser = new JSONParser();
    /**
     * Backing list handed to the GodAdapter constructor; the click handler reads entries from it
     * by grid position.
     */
    ArrayList<GodItem> list = new ArrayList<>();
    GodAdapter adapter;
    /**
     * Holds the latest fetch task; every load builds a new GetAllGod_Async because an AsyncTask
     * instance can be executed only once.
     */
    AsyncTask<String, Void, String> getAllGod_Async;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        setTitle("आरती संग्रह");

        gvGod = (GridView) findViewById(R.id.gvGod);
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
        // The adapter is attached before any loading so that cursor rows and fetched items go
        // straight into the grid.
        adapter = new GodAdapter(this, list);
        gvGod.setAdapter(adapter);

        //AdBanner
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The banner is made visible only after an ad has actually loaded.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });

        cd = new ConnectionDetector(DashboardActivity.this);
        db = new DBHelper(this);

        // Below Android 6 there are no runtime permissions, so loading goes ahead. From Android 6
        // on, if either storage permission is missing, both are requested and loading waits for
        // onRequestPermissionsResult with request code 100.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(DashboardActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
        } else {

            // Local data comes first: if the gods table has at least one row, the grid is filled
            // from it and no network call is made.
            Cursor data = db.getAllGods();

            if (data.moveToFirst()) {
                adapter.clear();
                do {

                    String god_id = data.getString(data.getColumnIndex("god_id"));
                    String god_name = data.getString(data.getColumnIndex("god_name"));
                    // The god_image column is passed as the photo argument of GodItem.
                    String god_photo = data.getString(data.getColumnIndex("god_image"));
                    String god_details = data.getString(data.getColumnIndex("god_details"));
                    adapter.add(new GodItem(god_id, god_name, god_photo, god_details));
                } while (data.moveToNext());
            } else {

                // Only an empty table triggers a fetch; with no connection the grid stays empty
                // and the connection-check toast is shown instead.
                if (cd.isConnectingToInternet()) {
                    // The action parameter is appended straight onto Config.get_url, with no
                    // separator added here.
                    String url = Config.get_url + "action=get_all_gods";
                    getAllGod_Async = new GetAllGod_Async();
                    getAllGod_Async.execute(url);
                } else {
                    Toast.makeText(DashboardActivity.this, "कृपया अपना इन्टरनेट कनेक्शन जांचे, और पुनः प्रयत्न करे|", Toast.LENGTH_SHORT).show();
                }
            }
            // The cursor is closed on both branches; the fetch branch never reads from it.
            data.close();
        }

        gvGod.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The grid position indexes the shared list, so the tapped cell maps to the item
                // at the same index.
                GodItem item = list.get(position);

                // All four GodItem fields go to GodDetailsActivity as string extras under keys
                // that match the column names.
                Intent i = new Intent(DashboardActivity.this, GodDetailsActivity.class);
                i.putExtra("god_id", item.getGod_id());
                i.putExtra("god_name", item.getGod_name());
                i.putExtra("god_photo", item.getGod_photo());
                i.putExtra("god_details", item.getGod_details());
                startActivity(i);
            }
        });

        //subscribe
        FirebaseMessaging.getInstance().subscribeToTopic("PUBLIC");
        // Logs the current instance token followed by " aa" at error level.
        Log.e("gcm_id", FirebaseInstanceId.getInstance().getToken() + " aa");

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only request code 100 is handled, the storage request made by onCreate and by refresh;
        // any other code falls to default.
        switch (requestCode) {
            case 100: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0) {
                    // allGranted turns false if any one permission was denied.
                    boolean allGranted = true;
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            allGranted = false;
                        }
                    }
                    // With every permission granted, the same database-or-network load as in
                    // onCreate runs. If any permission is denied, nothing is loaded and the grid
                    // stays as it was.
                    if (allGranted) {
                        Cursor data = db.getAllGods();

                        if (data.moveToFirst()) {
                            adapter.clear();
                            do {
                                String god_id = data.getString(data.getColumnIndex("god_id"));
                                String god_name = data.getString(data.getColumnIndex("god_name"));
                                String god_photo = data.getString(data.getColumnIndex("god_image"));
                                String god_details = data.getString(data.getColumnIndex("god_details"));
                                adapter.add(new GodItem(god_id, god_name, god_photo, god_details));
                            } while (data.moveToNext());
                        } else {
                            if (cd.isConnectingToInternet()) {
                                String url = Config.get_url + "action=get_all_gods";
                                getAllGod_Async = new GetAllGod_Async();
                                getAllGod_Async.execute(url);
                            } else {
                                Toast.makeText(DashboardActivity.this, "कृपया अपना इन्टरनेट कनेक्शन जांचे, और पुनः प्रयत्न करे|", Toast.LENGTH_SHORT).show();
                            }
                        }
                        data.close();
                    }

                }
                return;
            }
            default:
                break;
        }
    }

    /**
     * Fetches the full god list: onPreExecute shows the progress bar, doInBackground performs the
     * GET, and onPostExecute parses the reply on the main thread, where the adapter and database
     * can be touched.
     */
    class GetAllGod_Async extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the single URL passed to execute; the raw response body is returned
            // unparsed.
            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pbLoading.setVisibility(View.GONE);
            // A null or blank body is treated as a connection failure and shows the toast.
            if (result != null && result.trim().length() > 0) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    String flag = jsonObj.getString("result");
                    // Items are read only when result equals the string true. Any other value, or
                    // a JSONException caught below, leaves the grid unchanged without a message.
                    if (flag.equals("true")) {
                        JSONArray jsonArr = jsonObj.getJSONArray("data");
                        for (int index = 0; index < jsonArr.length(); index++) {
                            JSONObject obj = jsonArr.getJSONObject(index);
                            String god_id = obj.getString("god_id");
                            String god_name = obj.getString("god_name");
                            String god_details = obj.getString("god_details");
                            String god_photo = obj.getString("god_image");
                            // Ids already stored are skipped, so a later fetch does not duplicate
                            // entries. For example, a data array with ids 1, 2 and 3, where 2 is
                            // stored, adds and inserts only 1 and 3.
                            if (!db.ifGodExists(god_id))
                            {
                                GodItem item = new GodItem(god_id, god_name, god_photo, god_details);
                                adapter.add(item);
                                // Each new god is shown and then saved, so the next launch finds
                                // it in the database and skips the network.
                                db.insertGod(god_id, god_name, god_photo, god_details);
                            }

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(DashboardActivity.this, "कृपया अपना इन्टरनेट कनेक्शन जांचे, और पुनः प्रयत्न करे|", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The same menu resource supplies the refresh, share and rate actions handled below.
        getMenuInflater().inflate(R.menu.menus, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_refresh) {

            // Refresh passes through the same permission gate as onCreate; without permission it
            // only asks, and loading continues in onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED)) {
                ActivityCompat.requestPermissions(DashboardActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
            } else {
                Cursor data = db.getAllGods();

                if (data.moveToFirst()) {
                    // Clearing first replaces whatever is shown with the stored rows; the fetch
                    // that follows then appends only ids not yet stored.
                    adapter.clear();
                    do {
                        String god_id = data.getString(data.getColumnIndex("god_id"));
                        String god_name = data.getString(data.getColumnIndex("god_name"));
                        String god_photo = data.getString(data.getColumnIndex("god_image"));
                        String god_details = data.getString(data.getColumnIndex("god_details"));
                        adapter.add(new GodItem(god_id, god_name, god_photo, god_details));
                    } while (data.moveToNext());
                }
                data.close();
                // Unlike onCreate, refresh contacts the server even when stored rows exist, which
                // picks up gods added on the server since the last fetch.
                if (cd.isConnectingToInternet()) {
                    String url = Config.get_url + "action=get_all_gods";
                    getAllGod_Async = new GetAllGod_Async();
                    getAllGod_Async.execute(url);
                } else {
                    Toast.makeText(DashboardActivity.this, "कृपया अपना इन्टरनेट कनेक्शन जांचे, और पुनः प्रयत्न करे|", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (id == R.id.action_share) {
            // Plain-text share of a promotional message and the store link, through the system
            // chooser of ACTION_SEND apps.
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/*");
            share.putExtra(Intent.EXTRA_TEXT, "नमश्कार,\n *\"Aarti Sangrah\"* ये Application अपने Android Mobile मे डाउनलोड करे और पढिये/सुनिये अनगिनत आरती, मंत्र,पूजा विधीया, चालीसा, कथाये आदी...\n" +
                    "https://play.google.com/store/apps/details?id=com.pp.aartisangrah");
            startActivity(share);

        } else if (id == R.id.action_rate) {
            // Opens the store page of this package with whatever app handles the web link.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.pp.aartisangrah"));
            startActivity(intent);
        }
        // Returns false for every item, including the three handled above.
        return false;
    }
}
