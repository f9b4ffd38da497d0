package com.pp.aartisangrah.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pp.aartisangrah.DataModel.CategoryDataItem;
import com.pp.aartisangrah.R;

import java.util.ArrayList;

/**
 * Rows of a category's entries over the very list it is given, each showing the entry's title.
 */
public class CategoryDataAdapter extends ArrayAdapter<CategoryDataItem> {

    public CategoryDataAdapter(Context context, ArrayList<CategoryDataItem> list) {
        super(context, R.layout.item_category_data, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getData_title());
        return view;
    }
}
