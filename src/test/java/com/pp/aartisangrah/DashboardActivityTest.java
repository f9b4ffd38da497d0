/*
 * Drives DashboardActivity under Robolectric against the test content server. The first launch
 * fills the grid from the server and stores the gods; later launches read the database even with
 * the server stopped; and refresh adds only gods not yet stored. Other tests cover the
 * NO_CONNECTION toast, the storage-permission request with request code 100, the share and rate
 * menu intents, and the hidden ad banner. names() reads the god names straight from the grid's
 * adapter, so every check follows the adapter's order.
 */
package com.pp.aartisangrah;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import com.pp.aartisangrah.DataModel.GodItem;
import com.pp.aartisangrah.utilities.DBHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest extends AppTestBase {

    static final List<String> GODS = asList("श्री गणेश", "भगवान शिव", "माँ दुर्गा");
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Casts each adapter item to GodItem, so this helper relies on the grid being backed by
     * GodItem entries.
     */
    static List<String> names(DashboardActivity activity) {
        ListAdapter adapter = activity.gvGod.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((GodItem) adapter.getItem(i)).getGod_name());
        }
        return names;
    }

    @Test
    public void launchShowsGodsFromServerStoresThemAndLaterReadsTheDatabase() {
        DashboardActivity activity = Robolectric.setupActivity(DashboardActivity.class);
        assertEquals("आरती संग्रह", activity.getTitle().toString());
        assertEquals(GODS, names(activity));
        // Three stored rows after one launch show that each server god was inserted once.
        assertEquals(3, new DBHelper(activity).getAllGods().getCount());

        // With the server stopped only the database is left. The same three names and the absence
        // of any toast show they were read from stored rows.
        server.stop();
        assertEquals(GODS, names(Robolectric.setupActivity(DashboardActivity.class)));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void refreshAppendsOnlyIdsNotYetStored() {
        // Seeding god id 2 before launch means the first screen shows only that stored god, even
        // though the server has three.
        new DBHelper(RuntimeEnvironment.getApplication()).insertGod("2", "भगवान शिव", "shiva.png", "महादेव");
        DashboardActivity activity = Robolectric.setupActivity(DashboardActivity.class);
        assertEquals(asList("भगवान शिव"), names(activity));

        // Refresh fetches all three gods but appends only the two ids not yet stored, keeping the
        // seeded god first. idle() runs the update that was posted to the main looper.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("भगवान शिव", "श्री गणेश", "माँ दुर्गा"), names(activity));
        assertEquals(3, activity.db.getAllGods().getCount());
    }

    @Test
    public void noConnectionOrNoReplyShowsTheToast() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        // Clearing the active network makes the connection check fail, so the toast shows and the
        // grid stays empty. The saved NetworkInfo is restored afterwards for the second half of
        // the test.
        shadowOf(cm).setActiveNetworkInfo(null);
        DashboardActivity offline = Robolectric.setupActivity(DashboardActivity.class);
        assertEquals(NO_CONNECTION, ShadowToast.getTextOfLatestToast());
        assertEquals(0, names(offline).size());

        ShadowToast.reset();
        shadowOf(cm).setActiveNetworkInfo(connected);
        // This time the device is connected but the server is stopped; the failed request must
        // show the same toast.
        server.stop();
        Robolectric.setupActivity(DashboardActivity.class);
        assertEquals(NO_CONNECTION, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storagePermissionsAreAskedAndOnlyAllGrantedLoads() {
        // With both storage permissions denied, the launch asks for them with code 100 and does
        // not load any gods.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        DashboardActivity activity = Robolectric.setupActivity(DashboardActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        assertEquals(0, names(activity).size());

        // One grant out of two is not enough. The grid fills only after both results are
        // PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(100, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(0, names(activity).size());
        activity.onRequestPermissionsResult(100, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GODS, names(activity));
    }

    @Test
    public void shareAndRateSendTheirIntents() {
        DashboardActivity activity = Robolectric.setupActivity(DashboardActivity.class);
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.action_refresh));

        activity.onOptionsItemSelected(menu.findItem(R.id.action_share));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must end with a newline followed by STORE. The rate intent below views
        // STORE itself.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + STORE));

        activity.onOptionsItemSelected(menu.findItem(R.id.action_rate));
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE, rate.getDataString());
    }

    @Test
    public void bannerStaysHiddenWithoutAnAdAndTheTokenIsLogged() {
        DashboardActivity activity = Robolectric.setupActivity(DashboardActivity.class);
        assertEquals(View.GONE, activity.adView.getVisibility());
        // Only the first message under the gcm_id tag is checked, and it must read exactly "null
        // aa".
        assertEquals("null aa", ShadowLog.getLogsForTag("gcm_id").get(0).msg);
    }
}
