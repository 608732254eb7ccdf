package com.weldenex.alnenix.pojo;

/**
 * One health feed interest category as stored in table_health_feed_category: its name, image URL,
 * id, and whether the user picked it.
 */
public class FeedCategory {

    private String cat_name;
    private String cat_image;
    private boolean is_selected;
    private String cat_id;

    public FeedCategory(String cat_name, String cat_image, boolean is_selected, String cat_id) {
        this.cat_name = cat_name;
        this.cat_image = cat_image;
        this.is_selected = is_selected;
        this.cat_id = cat_id;
    }

    public String getCat_name() {
        return cat_name;
    }

    public String getCat_image() {
        return cat_image;
    }

    public String getCat_id() {
        return cat_id;
    }

    public boolean is_selected() {
        return is_selected;
    }

    public void setIs_selected(boolean is_selected) {
        this.is_selected = is_selected;
    }
}
