/*
 * Shows the text of one item, picked by the god_id and data_id extras of the launching Intent. It
 * reads the item from the local DBHelper cache first. When no cached row exists, or the user taps
 * refresh, GetDataDetails_Async fetches it from the server and writes the result back to the
 * cache. When the item names an audio file, the audio row either downloads it with DownloadManager
 * into a hidden folder on external storage or plays the local copy with MediaPlayer. onClick
 * prepares the file, onPrepared starts it, and a thread running run() polls the position each
 * second so updateTime can refresh the timer.
 */
package com.pp.aartisangrah;

import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.pp.aartisangrah.utilities.Config;
import com.pp.aartisangrah.utilities.ConnectionDetector;
import com.pp.aartisangrah.utilities.DBHelper;
import com.pp.aartisangrah.utilities.JSONParser;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class GodDataDetailsActivity extends AppCompatActivity implements View.OnClickListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, Runnable, MediaPlayer.OnErrorListener {

    /**
     * Used only by doInBackground to fetch the raw response body for the details request.
     */
    JSONParser jsonParser = new JSONParser();

    String god_id = "";
    String data_id = "";
    String data_title = "";
    /**
     * Audio file name, taken from the cache or the server; it forms both the local file path and
     * the download URL.
     */
    String data_audio = "";
    /**
     * Stays "0" until a server response supplies a size, which is then stored with the row.
     */
    String data_audio_size = "0";

    TextView tvDataTitle, tvDataText, tvAudioName, tvTimer;
    LinearLayout llAudio;
    ImageView ivPlayPause, ivStop, ivDownload;

    DBHelper db;

    AsyncTask<String, Void, String> getDataDetails_Async;

    ConnectionDetector cd;

    ProgressBar pbLoading;

    MediaPlayer mediaPlayer;
    /**
     * Thread running this activity's run(); replaced on each start or resume and joined in
     * onDestroy.
     */
    Thread t;

    /**
     * Both in milliseconds; current is written by the progress thread and read by updateTime on
     * the UI thread.
     */
    int duration = 0, current = 0;

    /**
     * Set in onPrepared and never cleared here, so after the first prepare a tap on play resumes
     * the player instead of preparing the file again.
     */
    boolean started = false;

    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_god_data_details);

        tvDataTitle = (TextView) findViewById(R.id.tvDataTitle);
        tvDataText = (TextView) findViewById(R.id.tvDataText);
        tvAudioName = (TextView) findViewById(R.id.tvAudioName);
        tvTimer = (TextView) findViewById(R.id.tvTimer);
        llAudio = (LinearLayout) findViewById(R.id.llAudio);
        ivPlayPause = (ImageView) findViewById(R.id.ivPlayPause);
        ivDownload = (ImageView) findViewById(R.id.ivDownload);
        pbLoading = (ProgressBar) findViewById(R.id.pbLoading);

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        // The ad view is made visible only from onAdLoaded, that is, once an ad has arrived.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });

        // One player serves the whole activity; the partial wake lock keeps the CPU running during
        // playback with the screen off.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        ivPlayPause.setOnClickListener(this);

        // god_id and data_id key both the cache lookup and the server request.
        Intent in = getIntent();
        god_id = in.getStringExtra("god_id");
        data_id = in.getStringExtra("data_id");
        data_title = in.getStringExtra("data_title");

        // Concatenating with "" turns a missing title into the text "null" rather than passing
        // null.
        setTitle(data_title + "");
        tvDataTitle.setText(data_title + "");

        cd = new ConnectionDetector(GodDataDetailsActivity.this);

        db = new DBHelper(GodDataDetailsActivity.this);
        // A cached row means the screen is filled without any network call.
        Cursor cur_dataDetails = db.getGodCategoriesDataDetails(data_id, god_id);
        if (cur_dataDetails.moveToFirst()) {
            String data_text = cur_dataDetails.getString(cur_dataDetails.getColumnIndex("data_text"));
            String data_image = cur_dataDetails.getString(cur_dataDetails.getColumnIndex("data_image"));
            data_audio = cur_dataDetails.getString(cur_dataDetails.getColumnIndex("data_audio"));
            String data_video = cur_dataDetails.getString(cur_dataDetails.getColumnIndex("data_video"));

            // The stored text is HTML; concatenating the result of fromHtml with "" keeps only its
            // plain text, so markup styling is dropped.
            tvDataText.setText("" + Html.fromHtml(data_text));

            if (data_audio != null && data_audio.length() > 0) {
                llAudio.setVisibility(View.VISIBLE);
                tvAudioName.setText("" + data_audio);

                // show play when the audio is already downloaded, otherwise offer the download
                String path = Environment.getExternalStorageDirectory().getPath();
                File file = new File(path, ".AartiSangrah/.audio/" + data_audio);
                if (file.exists()) {
                    ivPlayPause.setVisibility(View.VISIBLE);
                    ivDownload.setVisibility(View.GONE);
                } else {
                    ivPlayPause.setVisibility(View.GONE);
                    ivDownload.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Without a cached row the item is fetched only when connected; otherwise a toast is
            // shown and the screen keeps just the title.
            if (cd.isConnectingToInternet()) {
                try {
                    // The ids are URL-encoded so spaces or '&' in them cannot break the query
                    // string.
                    String url = Config.get_url + "action=get_data_details&" +
                            "god_id=" + URLEncoder.encode(god_id, "utf-8") +
                            "&data_id=" + URLEncoder.encode(data_id, "utf-8");
                    getDataDetails_Async = new GetDataDetails_Async();
                    getDataDetails_Async.execute(url);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(GodDataDetailsActivity.this, "कृपया अपना इन्टरनेट कनेक्शन जांचे, और पुनः प्रयत्न करे|", Toast.LENGTH_SHORT).show();
            }
        }
        // The cursor is closed on both branches once its values have been copied out.
        cur_dataDetails.close();

        ivPlayPause.setOnClickListener(this);
        ivDownload.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menus, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Refresh sends the same request as onCreate even when a cached row exists, and the
        // response overwrites that row.
        if (item.getItemId() == R.id.action_refresh) {
            if (cd.isConnectingToInternet()) {
                try {
                    String url = Config.get_url + "action=get_data_details&" +
                            "god_id=" + URLEncoder.encode(god_id, "utf-8") +
                            "&data_id=" + URLEncoder.encode(data_id, "utf-8");
                    getDataDetails_Async = new GetDataDetails_Async();
                    getDataDetails_Async.execute(url);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(GodDataDetailsActivity.this, "कृपया अपना इन्टरनेट कनेक्शन जांचे, और पुनः प्रयत्न करे|", Toast.LENGTH_SHORT).show();
            }

        } else if (item.getItemId() == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/*");
            // The shared excerpt is capped at 500 characters: a 320-character text goes whole,
            // while a 1200-character text is cut to its first 500.
            sendIntent.putExtra(Intent.EXTRA_TEXT, "*" + data_title + "*\n\n" + tvDataText.getText().toString().substring(0, tvDataText.getText().toString().length() < 500 ? tvDataText.getText().toString().length() : 500) + "... \n\n\nअधिक जानकारी के लिये,\n *\"Aarti Sangrah\"* ये Application अपने Android Mobile मे डाउनलोड करे और पढिये/सुनिये अनगिनत आरती, मंत्र,पूजा विधीया, चालीसा, कथाये आदी...\n" + "https://play.google.com/store/apps/details?id=com.pp.aartisangrah");
            startActivity(sendIntent);

        } else if (item.getItemId() == R.id.action_rate) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.pp.aartisangrah"));
            startActivity(i);
        }

        // Returns false for every item, including the handled ones.
        return false;
    }

    /**
     * Fetches one item's details off the UI thread, then renders and caches them in onPostExecute.
     */
    class GetDataDetails_Async extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            // Returns the raw body; a null or blank body is treated as a failure in onPostExecute.
            return jsonParser.doGetRequest(params[0]);
        }

        @Override
        protected void onPostExecute(String jsonStr) {
            super.onPostExecute(jsonStr);

            pbLoading.setVisibility(View.GONE);
            if (jsonStr != null && jsonStr.trim().length() > 0) {
                try {
                    JSONObject jo = new JSONObject(jsonStr);
                    String result = jo.getString("result");
                    // Only a "true" result is applied; any other value leaves the screen and cache
                    // unchanged without a message.
                    if (result.equals("true")) {
                        JSONObject jod = jo.getJSONObject("data");
                        String data_text = jod.getString("data_text");
                        String data_image = jod.getString("data_image");
                        String data_image_size = jod.getString("data_image_size");
                        data_audio = jod.getString("data_audio");
                        data_audio_size = jod.getString("data_audio_size");
                        String data_video = jod.getString("data_video");
                        String data_video_size = jod.getString("data_video_size");

                        tvDataText.setText("" + Html.fromHtml(data_text));

                        if (data_audio != null && data_audio.length() > 0) {
                            llAudio.setVisibility(View.VISIBLE);
                            tvAudioName.setText("" + data_audio);
                        }

                        // Inserts or updates, so each god_id/data_id pair keeps a single cached
                        // row.
                        if (!db.ifGodCategoryDataDetailExists(data_id, god_id)) {
                            db.insertGodCategoryDataDetails(data_id, god_id, data_title, data_text, data_image, data_image_size, data_audio, data_audio_size, data_video, data_video_size);
                        } else {
                            db.updateGodCategoryDataDetails(data_id, god_id, data_title, data_text, data_image, data_image_size, data_audio, data_audio_size, data_video, data_video_size);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(GodDataDetailsActivity.this, "कृपया अपना इन्टरनेट कनेक्शन जांचे, और पुनः प्रयत्न करे|", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == ivPlayPause) {
            if (!mediaPlayer.isPlaying()) {
                // First play: the local file has to be loaded and prepared before playback can
                // begin.
                if (!started) {

                    // reset returns the player to its idle state, which setDataSource requires.
                    mediaPlayer.reset();
                    try {
                        String path = Environment.getExternalStorageDirectory().getPath();
                        File file = new File(path, ".AartiSangrah/.audio/" + data_audio);
                        Uri myUri = Uri.parse(file.toString());
                        mediaPlayer.setDataSource(getApplicationContext(), myUri);
                        // The icon switches to pause only after setDataSource has returned; an
                        // exception skips it and is silently ignored.
                        ivPlayPause.setImageResource(R.drawable.ic_pause);
                    } catch (Exception e) {
                    }

                    try {
                        // prepareAsync returns at once, and playback actually starts in
                        // onPrepared.
                        mediaPlayer.prepareAsync();
                    } catch (Exception e) {
                    }

                } else {
                    ivPlayPause.setImageResource(R.drawable.ic_pause);
                    mediaPlayer.start();
                    // A new progress thread is needed because the previous one exits when pausing
                    // makes isPlaying false.
                    t = new Thread(this);
                    t.start();
                }

            } else {
                mediaPlayer.pause();
                ivPlayPause.setImageResource(R.drawable.ic_play);
            }
        } else if (view == ivDownload) {
            String path = Environment.getExternalStorageDirectory().getPath();
            File file = new File(path, ".AartiSangrah/.audio/" + data_audio);
            // The canonical path must stay inside the audio folder; a name such as "../x.mp3"
            // resolves outside it and the tap does nothing.
            if (!isInAudioDir(file)) {
                return;
            }
            // An existing copy is removed first, so the tap always fetches the file again.
            if (file.exists()) {
                file.delete();
            }
            // The buttons swap as soon as the download is queued, not when it finishes.
            ivDownload.setVisibility(View.GONE);
            ivPlayPause.setVisibility(View.VISIBLE);
            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(Config.media_url + data_audio));
            // This destination resolves to the same .AartiSangrah/.audio folder that onCreate
            // checks and onClick plays from.
            request.setDestinationInExternalPublicDir(".AartiSangrah", ".audio/" + data_audio);
            downloadManager.enqueue(request);
        }
    }

    /**
     * Resolves both paths canonically and requires the file path to begin with the base folder
     * plus a separator, which also rules out the base folder itself; any IOException counts as
     * outside.
     */
    private boolean isInAudioDir(File file) {
        try {
            File base = new File(Environment.getExternalStorageDirectory().getPath(), ".AartiSangrah/.audio").getCanonicalFile();
            return file.getCanonicalPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Called after prepareAsync; it records the duration once for updateTime and starts the
        // first progress thread.
        mediaPlayer.start();
        started = true;

        duration = mediaPlayer.getDuration();
        t = new Thread(this);
        t.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only the icon is reset; started stays true, so the next tap calls start again without
        // preparing the file.
        ivPlayPause.setImageResource(R.drawable.ic_play);
    }

    @Override
    public void run() {

        // The loop ends whenever playback stops, whether by pause, completion or onDestroy's stop.
        while (mediaPlayer.isPlaying()) {
            current = mediaPlayer.getCurrentPosition();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The timer label is updated only on the UI thread; this thread just reads the
            // position.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateTime();
                }
            });
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        ivPlayPause.setImageResource(R.drawable.ic_play);
        // Returning false makes MediaPlayer also call onCompletion after the error.
        return false;
    }

    /**
     * For example, a duration of 245000 ms gives 4 minutes and 5 seconds, and a position of 61000
     * ms gives 1 and 1, so the timer reads "01:01 / 04:05".
     */
    private void updateTime() {
        int seconds = (duration / 1000) % 60;
        int minutes = (duration / (1000 * 60)) % 60;
        int hours = (duration / (1000 * 60 * 60)) % 24;

        int c_seconds = (current / 1000) % 60;
        int c_minutes = (current / (1000 * 60)) % 60;
        int c_hours = (current / (1000 * 60 * 60)) % 24;

        // The format follows the duration alone: a track of 3725000 ms (1 h 2 m 5 s) shows hours
        // on both sides, as in "00:01:01 / 01:02:05".
        if (hours == 0) {
            tvTimer.setText(String.format("%02d:%02d / %02d:%02d", c_minutes, c_seconds, minutes, seconds));
        } else {
            tvTimer.setText(String.format("%02d:%02d:%02d / %02d:%02d:%02d", c_hours, c_minutes, c_seconds, hours, minutes, seconds));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback when the screen is destroyed. The progress thread then ends because
        // isPlaying() becomes false; it is woken and awaited before the player is released.
        mediaPlayer.stop();
        if (t != null) {
            t.interrupt();
            try {
                t.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mediaPlayer.release();
    }
}
