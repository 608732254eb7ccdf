/*
 * Describes a lab test or package that can be passed between Android components through a Parcel.
 * writeToParcel and the protected Parcel constructor must handle the fields in exactly the same
 * order, with the selected flag stored as a byte. The short constructor fills only test, code,
 * price, city and selection, leaving description, package data and the URL null; the long one sets
 * all twelve fields.
 */
package com.weldenex.alnenix.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class Diagnostic implements Parcelable {

    /**
     * CityName uses a capital first letter, unlike the other fields, and is reached through
     * getCityName and setCityName.
     */
    String labtest, labcode, CityName;
    String labPrice,packageName,descirption,maxDiscount,isPackage,packageId,cityId;
    String packageURL;

    public String getPackageURL() {
        return packageURL;
    }

    /**
     * Returns this so the call can be chained with setPackageId.
     */
    public Diagnostic setPackageURL(String packageURL) {
        this.packageURL = packageURL;
        return this;
    }

    /**
     * Sent through the Parcel as a single byte, 1 for true and 0 for false.
     */
    boolean selectedStatus;


    /**
     * Reads fields in the exact order writeToParcel writes them, which is not the order they are
     * declared in (cityId comes before CityName). Reordering either side alone shifts every later
     * value into the wrong field.
     */
    protected Diagnostic(Parcel in) {
        labtest = in.readString();
        labcode = in.readString();
        labPrice = in.readString();
        cityId = in.readString();
        CityName = in.readString();
        // Any non-zero byte reads back as true.
        selectedStatus = in.readByte() != 0;
        descirption = in.readString();
        packageName = in.readString();
        maxDiscount = in.readString();
        isPackage = in.readString();
        packageId = in.readString();
        packageURL=in.readString();
    }

    /**
     * Adding a field means writing it here and reading it at the same position in the Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(labtest);
        dest.writeString(labcode);
        dest.writeString(labPrice);
        dest.writeString(cityId);
        dest.writeString(CityName);
        dest.writeByte((byte) (selectedStatus ? 1 : 0));
        dest.writeString(descirption);
        dest.writeString(packageName);
        dest.writeString(maxDiscount);
        dest.writeString(isPackage);
        dest.writeString(packageId);
        dest.writeString(packageURL);
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }



    /**
     * Android uses this static creator to rebuild instances and arrays from a Parcel; it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<Diagnostic> CREATOR = new Creator<Diagnostic>() {
        @Override
        public Diagnostic createFromParcel(Parcel in) {
            return new Diagnostic(in);
        }

        @Override
        public Diagnostic[] newArray(int size) {
            return new Diagnostic[size];
        }
    };

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }


    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }


    public boolean getSelectedStatus() {
        return selectedStatus;
    }

    public void setSelectedStatus(boolean selectedStatus) {
        this.selectedStatus = selectedStatus;
    }


    public String getLabtest() {
        return labtest;
    }

    public void setLabtest(String labtest) {
        this.labtest = labtest;
    }


    public String getLabcode() {
        return labcode;
    }

    public void setLabcode(String labcode) {
        this.labcode = labcode;
    }


    /**
     * Price accessors read and write the labPrice field.
     */
    public String getPrice() {
        return labPrice;
    }

    public void setPrice(String price) {
        this.labPrice = price;
    }

    /**
     * Leaves descirption, packageName, maxDiscount, isPackage, packageId and packageURL null.
     */
    public Diagnostic(String labtest, String labCode, String labPrice,String cityId, String cityName, boolean selectedStatus) {

        super();
        this.labtest = labtest;
        this.labcode = labCode;
        this.labPrice = labPrice;
        this.cityId=cityId;
        this.CityName = cityName;
        this.selectedStatus = selectedStatus;

    }



    public String getPackageId() {
        return packageId;
    }

    /**
     * Returns this for chaining, unlike the void setters.
     */
    public Diagnostic setPackageId(String packageId) {
        this.packageId = packageId;
        return this;
    }

    /**
     * Arguments map by position; isPackage and maxDiscount are Strings, so no boolean or numeric
     * check happens here.
     */
    public Diagnostic(String labtest, String labcode, String labPrice,String cityId, String cityName, boolean selectedStatus, String descirption, String packageName, String maxDiscount, String isPackage  , String packageId, String packageURL) {
        this.labtest = labtest;
        this.labcode = labcode;
        this.labPrice = labPrice;
        this.cityId=cityId;
        this.CityName = cityName;
        this.selectedStatus = selectedStatus;
        this.descirption = descirption;
        this.packageName = packageName;
        this.maxDiscount = maxDiscount;
        this.isPackage = isPackage;
        this.packageId=packageId;
        this.packageURL = packageURL;
    }

    public String getDescirption() {
        return descirption;
    }

    public void setDescirption(String descirption) {
        this.descirption = descirption;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getMaxDiscount() {
        return maxDiscount;
    }

    public void setMaxDiscount(String maxDiscount) {
        this.maxDiscount = maxDiscount;
    }

    public String getIsPackage() {
        return isPackage;
    }

    public void setIsPackage(String isPackage) {
        this.isPackage = isPackage;
    }
}
