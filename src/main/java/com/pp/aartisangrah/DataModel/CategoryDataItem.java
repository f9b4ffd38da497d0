package com.pp.aartisangrah.DataModel;

/**
 * One entry of a god's category: its id and its title.
 */
public class CategoryDataItem {

    String data_id, data_title;

    public CategoryDataItem(String data_id, String data_title) {
        this.data_id = data_id;
        this.data_title = data_title;
    }

    public String getData_id() {
        return data_id;
    }

    public String getData_title() {
        return data_title;
    }
}
