/*
 * Walks from the dashboard through one god's screen to a category. The second grid cell passes god
 * 2's id and photo name. GodDetailsActivity shows the extras it receives and five categories, and
 * its fourth category sends id "4" together with the category's name.
 */
package com.pp.aartisangrah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GodDetailsActivityTest extends AppTestBase {

    @Test
    public void tappingAGodThenACategoryOpensTheirScreens() {
        DashboardActivity dashboard = Robolectric.setupActivity(DashboardActivity.class);
        shadowOf(dashboard.gvGod).performItemClick(1);
        Intent god = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(GodDetailsActivity.class.getName(), god.getComponent().getClassName());
        assertEquals("2", god.getStringExtra("god_id"));
        assertEquals("shiva.png", god.getStringExtra("god_photo"));

        GodDetailsActivity details = Robolectric.buildActivity(GodDetailsActivity.class, god).setup().get();
        // Advancing the main looper by 250 ms gives Picasso time to deliver the photo before the
        // drawable is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals("भगवान शिव", details.getTitle().toString());
        assertEquals("त्रिदेवों में संहार के देवता, महादेव।", details.tvGodDetails.getText().toString());
        assertNotNull(details.ivGodPhoto.getDrawable());
        assertEquals(5, details.lvCategory.getCount());
        assertEquals("चालीसा", details.lvCategory.getItemAtPosition(3));

        shadowOf(details.lvCategory).performItemClick(3);
        Intent category = shadowOf(details).getNextStartedActivity();
        assertEquals(GodCategoryDataActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("2", category.getStringExtra("god_id"));
        // Position 3 plus one gives category id "4".
        assertEquals("4", category.getStringExtra("category_id"));
        assertEquals("चालीसा", category.getStringExtra("category_name"));
    }
}
