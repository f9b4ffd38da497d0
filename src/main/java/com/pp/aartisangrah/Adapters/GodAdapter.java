/*
 * Builds each grid cell for a list of GodItem. getView reuses the recycled cell when there is one
 * and inflates item_god otherwise. It then sets the name text and has Picasso load the photo from
 * Config.media_url joined with the item's photo file name.
 */
package com.pp.aartisangrah.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pp.aartisangrah.DataModel.GodItem;
import com.pp.aartisangrah.R;
import com.pp.aartisangrah.utilities.Config;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Grid cells over the very list it is given: the god's photo from the media folder and its name.
 */
public class GodAdapter extends ArrayAdapter<GodItem> {

    public GodAdapter(Context context, ArrayList<GodItem> list) {
        super(context, R.layout.item_god, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell already holds the layout. Inflating with attachToRoot false leaves
        // attaching the new cell to the grid.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_god, parent, false);
        }
        GodItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.tvGodName)).setText(item.getGod_name());
        // The URL is media_url followed by the stored file name, so "shiva.png" becomes media_url
        // + "shiva.png". Picasso loads it in the background into this cell's image view.
        Picasso.with(getContext()).load(Config.media_url + item.getGod_photo())
                .into((ImageView) convertView.findViewById(R.id.ivGodPhoto));
        return convertView;
    }
}
