package com.weldenex.alnenix.pojo;

/**
 * One Places autocomplete prediction: the text shown in the locality list and the place id.
 */
public class GoogleAddress {

    private String description;
    private String id;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }
}
