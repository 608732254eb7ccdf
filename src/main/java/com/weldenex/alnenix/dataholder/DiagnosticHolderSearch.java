package com.weldenex.alnenix.dataholder;

import com.weldenex.alnenix.pojo.SelectedDiagnostic;

import java.util.ArrayList;

/**
 * The lab tests chosen in LabBaseFragment: their codes and names, the total price as text and the
 * selected rows. Like NursingHolder it is not Parcelable, and it travels through Gson in the
 * "appointment_holder" pref.
 */
public class DiagnosticHolderSearch {

    String[] code;
    String[] name;
    String price;
    ArrayList<SelectedDiagnostic> selDiagList;

    public DiagnosticHolderSearch() {
    }

    /**
     * Arrays and the list are kept by reference, not copied.
     */
    public DiagnosticHolderSearch(String[] code, String[] name, String price, ArrayList<SelectedDiagnostic> selDiagList) {
        this.code = code;
        this.name = name;
        this.price = price;
        this.selDiagList = selDiagList;
    }

    public String[] getCode() {
        return code;
    }

    public String[] getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public ArrayList<SelectedDiagnostic> getSelDiagList() {
        return selDiagList;
    }

    public void setSelDiagList(ArrayList<SelectedDiagnostic> selDiagList) {
        this.selDiagList = selDiagList;
    }
}
