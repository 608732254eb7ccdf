/*
 * Mutable holder for a nursing selection: code and name arrays, a price string and the list of
 * selected sub-services. Its setters return this so calls can be chained.
 */
package com.weldenex.alnenix.dataholder;

import com.weldenex.alnenix.pojo.SelectedNursingSubService;

import java.util.ArrayList;

public class NursingHolder {

    String[] code;
    String price;
    String[] name;
    ArrayList<SelectedNursingSubService> selSubserviceList;

    public String[] getCode() {
        return code;
    }

    public NursingHolder setCode(String[] code) {
        this.code = code;
        return this;
    }

    public ArrayList<SelectedNursingSubService> getSelSubserviceList() {
        return selSubserviceList;
    }

    public NursingHolder setSelSubserviceList(ArrayList<SelectedNursingSubService> selSubserviceList) {
        this.selSubserviceList = selSubserviceList;
        return this;
    }

    public String getPrice() {
        return price;
    }

    public NursingHolder setPrice(String price) {
        this.price = price;
        return this;
    }

    public String[] getName() {
        return name;
    }

    public NursingHolder setName(String[] name) {
        this.name = name;
        return this;
    }

    /**
     * Leaves every field null until the chained setters fill it.
     */
    public NursingHolder() {
    }

    /**
     * Arguments come in the order codes, names, price; the arrays and the list are stored by
     * reference, so later changes made by the caller show through.
     */
    public NursingHolder(String[] code, String[] name, String price, ArrayList<SelectedNursingSubService> selSubserviceList) {

        this.code = code;
        this.name = name;
        this.price = price;
        this.selSubserviceList = selSubserviceList;
    }
}
