/*
 * Lists the data titles for one god and category, with both ids taken from the launching intent.
 * It reads stored rows first and fetches from the server only when none are stored.
 * GetCategoryData_Async performs the GET off the main thread. Its onPostExecute adds and stores
 * only entries whose data id, category id and god id combination is not already in the database.
 * Tapping a row opens the data details screen. The refresh action refetches whenever online and
 * appends only new entries.
 */
package com.pp.aartisangrah;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pp.aartisangrah.Adapters.CategoryDataAdapter;
import com.pp.aartisangrah.DataModel.CategoryDataItem;
import com.pp.aartisangrah.utilities.Config;
import com.pp.aartisangrah.utilities.ConnectionDetector;
import com.pp.aartisangrah.utilities.DBHelper;
import com.pp.aartisangrah.utilities.JSONParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GodCategoryDataActivity extends AppCompatActivity {

    ListView lvCategoryData;
    ConnectionDetector cd;
    DBHelper db;
    JSONParser jsonParser = new JSONParser();
    ArrayList<CategoryDataItem> list = new ArrayList<>();
    CategoryDataAdapter adapter;
    AsyncTask<String, Void, String> getCategoryData_Async;
    /**
     * These start empty and are replaced by the intent extras in onCreate; getStringExtra yields
     * null when an extra is absent.
     */
    String god_id = "", category_id = "";
    ProgressBar pbLoading;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_god_category_data);
        lvCategoryData = (ListView) findViewById(R.id.lvCategoryData);
        // The adapter is given the same list that the click handler later indexes by position.
        adapter = new CategoryDataAdapter(this, list);
        lvCategoryData.setAdapter(adapter);
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

        //AdBanner
        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The banner is shown only once an ad has loaded.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });

        Intent intent = getIntent();
        // Both ids come from the caller and key the local query, the request URL and the duplicate
        // check in onPostExecute.
        god_id = intent.getStringExtra("god_id");
        category_id = intent.getStringExtra("category_id");

        // Concatenating with an empty string keeps setTitle from receiving null; a missing extra
        // is shown as the text null.
        setTitle("" + intent.getStringExtra("category_name"));
        cd = new ConnectionDetector(this);
        db = new DBHelper(this);


        // Stored rows for this god and category come first; the server is queried below only when
        // there are none.
        Cursor data = db.getGodCategoriesData(god_id, category_id);

        if (data.moveToFirst()) {
            do {

                String data_id = data.getString(data.getColumnIndex("data_id"));
                String data_title = data.getString(data.getColumnIndex("data_title"));

                // Rows are added without a clear, since the list is empty in a fresh onCreate.
                adapter.add(new CategoryDataItem(data_id, data_title));
            } while (data.moveToNext());
        } else {
            // With no stored rows and a connection, the data is fetched; without a connection only
            // the toast appears.
            if (cd.isConnectingToInternet()) {
                try {
                    // Both ids are URL-encoded as UTF-8, so a category id of "a b" is sent as a+b.
                    // UTF-8 is always supported, yet the checked exception must still be caught.
                    String url = Config.get_url + "action=get_category_data&god_id=" + URLEncoder.encode(god_id, "utf-8") + "&category_id=" + URLEncoder.encode(category_id, "utf-8");
                    getCategoryData_Async = new GetCategoryData_Async();
                    getCategoryData_Async.execute(url);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(this, "कृपया अपना इन्टरनेट कनेक्शन जांचे, और पुनः प्रयत्न करे|", Toast.LENGTH_SHORT).show();
            }
        }
        // The cursor is closed whichever branch ran.
        data.close();

        lvCategoryData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CategoryDataItem item = list.get(position);

                Intent i = new Intent(GodCategoryDataActivity.this, GodDataDetailsActivity.class);
                // The god id comes from this activity's field, not from the item, which carries
                // only the data id and title.
                i.putExtra("god_id", god_id);
                i.putExtra("data_id", item.getData_id());
                i.putExtra("data_title", item.getData_title());
                startActivity(i);
            }
        });

    }


    /**
     * Fetches the data list for the current god and category, showing the progress bar while the
     * GET runs in the background and parsing on the main thread.
     */
    class GetCategoryData_Async extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pbLoading.setVisibility(View.GONE);
            // A null or blank body counts as a connection failure and shows the toast.
            if (result != null && result.trim().length() > 0) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    String flag = jsonObj.getString("result");
                    // Only a result of the string true is read; other values and JSON errors leave
                    // the list unchanged without a message.
                    if (flag.equals("true")) {
                        JSONArray jsonArr = jsonObj.getJSONArray("data");
                        for (int index = 0; index < jsonArr.length(); index++) {
                            JSONObject obj = jsonArr.getJSONObject(index);
                            String data_id = obj.getString("data_id");
                            String data_title = obj.getString("data_title");
                            // The duplicate check uses all three ids. For example, data id 5
                            // stored under category 2 is skipped for category 2, but is added and
                            // inserted again when fetched for category 3.
                            if (!db.ifGodCategoryDataExists(data_id, category_id, god_id)) {
                                CategoryDataItem item = new CategoryDataItem(data_id, data_title);
                                adapter.add(item);
                                db.insertGodCategoryData(data_id, category_id, god_id, data_title);
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(GodCategoryDataActivity.this, "कृपया अपना इन्टरनेट कनेक्शन जांचे, और पुनः प्रयत्न करे|", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menus, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Refresh neither clears the list nor rereads the database; it refetches, and
        // onPostExecute appends only entries that are not yet stored.
        if (id == R.id.action_refresh) {

            if (cd.isConnectingToInternet()) {
                try {
                    String url = Config.get_url + "action=get_category_data&god_id=" + URLEncoder.encode(god_id, "utf-8") + "&category_id=" + URLEncoder.encode(category_id, "utf-8");
                    getCategoryData_Async = new GetCategoryData_Async();
                    getCategoryData_Async.execute(url);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(this, "कृपया अपना इन्टरनेट कनेक्शन जांचे, और पुनः प्रयत्न करे|", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.action_share) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/*");
            share.putExtra(Intent.EXTRA_TEXT, "नमश्कार,\n *\"Aarti Sangrah\"* ये Application अपने Android Mobile मे डाउनलोड करे और पढिये/सुनिये अनगिनत आरती, मंत्र,पूजा विधीया, चालीसा, कथाये आदी...\n" +
                    "https://play.google.com/store/apps/details?id=com.pp.aartisangrah");
            startActivity(share);

        } else if (id == R.id.action_rate) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.pp.aartisangrah"));
            startActivity(intent);
        }
        // Returns false for every item, including the handled ones.
        return false;
    }
}
