package com.weldenex.alnenix.pojo;

/**
 * One nursing sub-service row of a city, as DbClass.getAllSubServiceList reads it from
 * table_nursingsub. The selected flag is the row's add/remove state in NursingSelectedServiceAdapter.
 */
public class SubService {

    String subServiceName;
    String subServiceCode;
    String price;
    String cityId;
    String cityName;
    boolean selected;

    public SubService(String subServiceName, String subServiceCode, String price, String cityId, String cityName, boolean selected) {
        this.subServiceName = subServiceName;
        this.subServiceCode = subServiceCode;
        this.price = price;
        this.cityId = cityId;
        this.cityName = cityName;
        this.selected = selected;
    }

    public String getSubServiceName() {
        return subServiceName;
    }

    public String getSubServiceCode() {
        return subServiceCode;
    }

    public String getPrice() {
        return price;
    }

    public boolean getSelectedStatus() {
        return selected;
    }

    public void setSelectedStatus(boolean selected) {
        this.selected = selected;
    }
}
