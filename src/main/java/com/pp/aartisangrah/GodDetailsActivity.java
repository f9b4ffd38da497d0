/*
 * Fills one god's screen only from the extras its caller put in the Intent; it makes no database
 * call and no server request beyond Picasso's photo load. The category rows come from the
 * categories string-array resource. A tap on a row starts GodCategoryDataActivity with three
 * extras: the kept god id, the row's 1-based number as the category id, and the row's name.
 */
package com.pp.aartisangrah;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pp.aartisangrah.utilities.Config;
import com.squareup.picasso.Picasso;

/**
 * Shows one god: the photo, the details and the categories. A category's id is its position + 1.
 */
public class GodDetailsActivity extends AppCompatActivity {

    ImageView ivGodPhoto;
    TextView tvGodDetails;
    ListView lvCategory;
    String god_id = "";
    String[] categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_god_details);

        ivGodPhoto = (ImageView) findViewById(R.id.ivGodPhoto);
        tvGodDetails = (TextView) findViewById(R.id.tvGodDetails);
        lvCategory = (ListView) findViewById(R.id.lvCategory);

        Intent in = getIntent();
        // Kept in a field because the click listener reads it later. getStringExtra gives null
        // when the extra is absent.
        god_id = in.getStringExtra("god_id");
        // The empty-string prefix turns an absent extra into the text "null" instead of passing
        // null to setTitle.
        setTitle("" + in.getStringExtra("god_name"));
        tvGodDetails.setText("" + in.getStringExtra("god_details"));
        Picasso.with(this).load(Config.media_url + in.getStringExtra("god_photo")).into(ivGodPhoto);

        categories = getResources().getStringArray(R.array.categories);
        lvCategory.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, categories));
        lvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(GodDetailsActivity.this, GodCategoryDataActivity.class);
                i.putExtra("god_id", god_id);
                // The id is the position plus one, so the fourth row (position 3) sends "4".
                // Reordering the categories array therefore changes which id each name requests.
                i.putExtra("category_id", String.valueOf(position + 1));
                i.putExtra("category_name", categories[position]);
                startActivity(i);
            }
        });
    }
}
