package com.pp.aartisangrah.DataModel;

/**
 * One god of the grid, as stored in the gods table and sent by the server.
 */
public class GodItem {

    String god_id, god_name, god_photo, god_details;

    public GodItem(String god_id, String god_name, String god_photo, String god_details) {
        this.god_id = god_id;
        this.god_name = god_name;
        this.god_photo = god_photo;
        this.god_details = god_details;
    }

    public String getGod_id() {
        return god_id;
    }

    public String getGod_name() {
        return god_name;
    }

    public String getGod_photo() {
        return god_photo;
    }

    public String getGod_details() {
        return god_details;
    }
}
