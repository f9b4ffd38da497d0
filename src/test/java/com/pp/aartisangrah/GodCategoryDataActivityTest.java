/*
 * Tests GodCategoryDataActivity, which open() starts with god and category ids in its Intent,
 * against the test server. Entries load from the server, are stored per god and category, and are
 * read back from the database once the server stops. Refresh appends only entries not yet stored,
 * and a tap on an entry starts GodDataDetailsActivity with that entry's ids. titles() reads each
 * list item as a CategoryDataItem.
 */
package com.pp.aartisangrah;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.pp.aartisangrah.DataModel.CategoryDataItem;
import com.pp.aartisangrah.utilities.DBHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GodCategoryDataActivityTest extends AppTestBase {

    static GodCategoryDataActivity open(String god_id, String category_id) {
        // category_name is fixed for every open, and the first test checks that it becomes the
        // screen title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GodCategoryDataActivity.class)
                .putExtra("god_id", god_id).putExtra("category_id", category_id).putExtra("category_name", "आरती");
        return Robolectric.buildActivity(GodCategoryDataActivity.class, intent).setup().get();
    }

    static List<String> titles(GodCategoryDataActivity activity) {
        ListView list = activity.lvCategoryData;
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            titles.add(((CategoryDataItem) list.getItemAtPosition(i)).getData_title());
        }
        return titles;
    }

    @Test
    public void entriesComeFromServerAreStoredAndLaterReadFromTheDatabase() {
        GodCategoryDataActivity activity = open("1", "1");
        assertEquals("आरती", activity.getTitle().toString());
        assertEquals(asList("गणेश आरती", "सुखकर्ता दुखहर्ता"), titles(activity));
        // Category 2 of the same god returns a different list, so the lookup depends on both ids.
        assertEquals(asList("गणेश मंत्र"), titles(open("1", "2")));

        server.stop();
        assertEquals(asList("गणेश आरती", "सुखकर्ता दुखहर्ता"), titles(open("1", "1")));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void theSameDataIdUnderAnotherGodIsItsOwnRow() {
        // God 1's category 1 is stored first. God 2's category 1 must still load from the server
        // and store its own single row.
        open("1", "1");
        assertEquals(asList("शिव आरती"), titles(open("2", "1")));
        assertEquals(1, new DBHelper(RuntimeEnvironment.getApplication()).getGodCategoriesData("2", "1").getCount());
    }

    @Test
    public void refreshAppendsOnlyEntriesNotYetStored() {
        // The seeded entry is the only title on the first open. Refresh appends the missing entry
        // after it, leaving two rows rather than three.
        new DBHelper(RuntimeEnvironment.getApplication()).insertGodCategoryData("2", "1", "1", "सुखकर्ता दुखहर्ता");
        GodCategoryDataActivity activity = open("1", "1");
        assertEquals(asList("सुखकर्ता दुखहर्ता"), titles(activity));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("सुखकर्ता दुखहर्ता", "गणेश आरती"), titles(activity));
        assertEquals(2, activity.db.getGodCategoriesData("1", "1").getCount());
    }

    @Test
    public void tappingAnEntrySendsItsIds() {
        GodCategoryDataActivity activity = open("1", "1");
        // Position 1 is the second row. Its data_id "2" and its title go to the details screen
        // along with god id "1".
        shadowOf(activity.lvCategoryData).performItemClick(1);
        Intent entry = shadowOf(activity).getNextStartedActivity();
        assertEquals(GodDataDetailsActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals("1", entry.getStringExtra("god_id"));
        assertEquals("2", entry.getStringExtra("data_id"));
        assertEquals("सुखकर्ता दुखहर्ता", entry.getStringExtra("data_title"));
    }
}
