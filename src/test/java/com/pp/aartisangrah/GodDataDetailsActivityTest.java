/*
 * Tests GodDataDetailsActivity for god 1. open() and screen() differ only in that screen() returns
 * the controller so a test can destroy the activity later. store() seeds a details row with empty
 * image and video names and sizes of "0", letting each test choose the text and the audio name.
 * The cases cover loading and caching the text, refresh rewriting the stored row, the
 * 500-character cut when sharing, the audio download request with its path check, and playback
 * with its timer and teardown on destroy.
 */
package com.pp.aartisangrah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.pp.aartisangrah.utilities.Config;
import com.pp.aartisangrah.utilities.DBHelper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GodDataDetailsActivityTest extends AppTestBase {

    static final String GANESH_AARTI = "जय गणेश जय गणेश देवा\nमाता जाकी पार्वती, पिता महादेवा।";

    static GodDataDetailsActivity open(String data_id) {
        return screen(data_id).get();
    }

    static ActivityController<GodDataDetailsActivity> screen(String data_id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GodDataDetailsActivity.class)
                .putExtra("god_id", "1").putExtra("data_id", data_id).putExtra("data_title", "गणेश आरती");
        return Robolectric.buildActivity(GodDataDetailsActivity.class, intent).setup();
    }

    static void store(String data_id, String data_text, String data_audio) {
        // The argument order follows insertGodCategoryDataDetails: each of the image, audio and
        // video names is followed by its size.
        new DBHelper(RuntimeEnvironment.getApplication()).insertGodCategoryDataDetails(
                data_id, "1", "गणेश आरती", data_text, "", "0", data_audio, "0", "", "0");
    }

    @Test
    public void textComesFromServerIsStoredAndLaterReadFromTheDatabase() {
        GodDataDetailsActivity activity = open("1");
        assertEquals("गणेश आरती", activity.tvDataTitle.getText().toString());
        assertEquals(GANESH_AARTI, activity.tvDataText.getText().toString());
        // An audio name on the row shows the audio bar with its download button. Play stays hidden
        // because no audio file has been saved yet.
        assertEquals(View.VISIBLE, activity.llAudio.getVisibility());
        assertEquals("ganesh_aarti.wav", activity.tvAudioName.getText().toString());
        assertEquals(View.VISIBLE, activity.ivDownload.getVisibility());
        assertEquals(View.GONE, activity.ivPlayPause.getVisibility());

        server.stop();
        assertEquals(GANESH_AARTI, open("1").tvDataText.getText().toString());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void refreshUpdatesTheStoredRow() {
        // With a stored row, the first open shows the stored text. Refresh must fetch the server's
        // version and update that row in place, leaving one row that carries the server's audio
        // name.
        store("1", "पुराना पाठ", "");
        GodDataDetailsActivity activity = open("1");
        assertEquals("पुराना पाठ", activity.tvDataText.getText().toString());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GANESH_AARTI, activity.tvDataText.getText().toString());
        Cursor rows = activity.db.getGodCategoriesDataDetails("1", "1");
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        assertEquals("ganesh_aarti.wav", rows.getString(rows.getColumnIndex("data_audio")));
    }

    @Test
    public void shareCutsTheTextTo500Characters() {
        // Builds 600 copies of one character. The shared text must start with the title wrapped in
        // asterisks, then the first 500 characters followed by "... " and a newline, and must end
        // with STORE.
        String text = new String(new char[600]).replace('\0', 'क');
        store("9", text, "");
        GodDataDetailsActivity activity = open("9");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        String shared = shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared.startsWith("*गणेश आरती*\n\n" + text.substring(0, 500) + "... \n"));
        assertTrue(shared.endsWith(STORE));
    }

    @Test
    public void downloadEnqueuesTheAudioAndRefusesANameLeavingItsFolder() {
        ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
        GodDataDetailsActivity activity = open("1");
        // Robolectric takes only standard public folders from Android 10 on; the app targets 9.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        // The finally block puts SDK_INT back even if the click throws, so later tests see the
        // real version.
        try {
            activity.ivDownload.performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        // The request fetches media_url plus the audio name and saves the file under .audio inside
        // the .AartiSangrah public folder. Play becomes visible once the download is enqueued.
        assertEquals(Config.media_url + "ganesh_aarti.wav", shadowOf(request).getUri().toString());
        assertEquals(Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(".AartiSangrah"), ".audio/ganesh_aarti.wav")),
                shadowOf(request).getDestination());
        assertEquals(View.VISIBLE, activity.ivPlayPause.getVisibility());

        // A name containing "../" would leave the .audio folder, so the click enqueues nothing and
        // the count stays at 1.
        store("9", "पाठ", "../../escape.wav");
        open("9").ivDownload.performClick();
        assertEquals(1, downloads.getRequestCount());
    }

    @Test
    public void playStartsTheAudioAndTheTimerShowsItsTime() throws Exception {
        // An empty file at the download path is enough for the screen to offer play. The media
        // info registered in timerWhilePlaying supplies the duration.
        File file = new File(Environment.getExternalStorageDirectory(), ".AartiSangrah/.audio/ganesh_aarti.wav");
        file.getParentFile().mkdirs();
        file.createNewFile();
        store("1", "पाठ", "ganesh_aarti.wav");
        // 125000 ms is 2 min 5 s and shows as mm:ss. 3725000 ms is 1 h 2 min 5 s, so the timer
        // switches to hh:mm:ss. The elapsed part is expected to stay at zero in both cases.
        assertEquals("00:00 / 02:05", timerWhilePlaying(file, 125000));
        assertEquals("00:00:00 / 01:02:05", timerWhilePlaying(file, 3725000));

        ActivityController<GodDataDetailsActivity> playing = screen("1");
        playing.get().ivPlayPause.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Destroying the activity while it plays must release the player, leaving it in state END,
        // and must stop the timer thread t.
        playing.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing.get().mediaPlayer).getState());
        assertFalse(playing.get().t.isAlive());
    }

    /**
     * Registers the duration for this file's data source before the screen opens. It then starts
     * play, checks the pause icon, waits, pauses, checks the play icon and returns the timer text.
     */
    static String timerWhilePlaying(File file, int duration) throws InterruptedException {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(file.toString())),
                new ShadowMediaPlayer.MediaInfo(duration, 0));
        GodDataDetailsActivity activity = open("1");
        assertEquals(View.VISIBLE, activity.ivPlayPause.getVisibility());
        activity.ivPlayPause.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause, shadowOf(activity.ivPlayPause.getDrawable()).getCreatedFromResId());

        // Waiting over a second gives the timer thread time to post an update. idle() then runs
        // that update on the main looper.
        Thread.sleep(1300);
        shadowOf(Looper.getMainLooper()).idle();
        activity.ivPlayPause.performClick();
        assertFalse(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play, shadowOf(activity.ivPlayPause.getDrawable()).getCreatedFromResId());
        return activity.tvTimer.getText().toString();
    }
}
