/*
 * Holds one saved address of a patient (street text, locality, city, pincode and coordinates) and
 * carries it between Android components as a Parcelable. The Parcel constructor reads the fields
 * in exactly the order writeToParcel writes them, so the two must change together.
 * getDisplayAddress builds the multi-line text for the address from the same fields.
 */
package com.weldenex.alnenix.dataholder;

import android.os.Parcel;
import android.os.Parcelable;

public class AddressHolder implements Parcelable {
    String address;
    String locality;
    String city;
    int addressid;
    String patientId;
    String pincode;
    /**
     * Coordinates are kept as strings, not numbers, and pass through the parcel unchanged.
     */
    String latitude;
    String longitude;

    /**
     * Argument order puts the id and patient first, then the address parts; lat is stored in
     * latitude.
     */
    public AddressHolder(int addressid, String patientId, String address,
                         String locality, String city,
                         String pincode, String lat, String longitude) {
        this.addressid = addressid;
        this.patientId = patientId;
        this.address = address;
        this.locality = locality;
        this.city = city;
        this.pincode = pincode;
        this.latitude = lat;
        this.longitude = longitude;
    }

    public AddressHolder() {
    }

    /**
     * Reads the int id first, then seven strings, in the same order writeToParcel writes them;
     * reordering either side shifts every later field.
     */
    protected AddressHolder(Parcel in) {
        addressid = in.readInt();
        patientId = in.readString();
        address = in.readString();
        locality = in.readString();
        city = in.readString();
        pincode = in.readString();
        latitude = in.readString();
        longitude = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(addressid);
        dest.writeString(patientId);
        dest.writeString(address);
        dest.writeString(locality);
        dest.writeString(city);
        dest.writeString(pincode);
        dest.writeString(latitude);
        dest.writeString(longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AddressHolder> CREATOR = new Creator<AddressHolder>() {
        @Override
        public AddressHolder createFromParcel(Parcel in) {
            return new AddressHolder(in);
        }

        @Override
        public AddressHolder[] newArray(int size) {
            return new AddressHolder[size];
        }
    };

    public int getAddressid() {
        return addressid;
    }

    /**
     * Takes a boxed Integer that is unboxed into the int field, so passing null throws
     * NullPointerException.
     */
    public void setAddressid(Integer addressid) {
        this.addressid = addressid;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setLat(String pLat) {
        this.latitude = pLat;
    }

    public String getLat() {
        return this.latitude;
    }

    public void setLongitude(String pLong) {
        this.longitude = pLong;
    }

    public String getLongitude() {
        return this.longitude;
    }


    public String getDisplayAddress() {
        // One part per line; the pincode is only shown when it has six digits


        String main_address = "";

        // address, locality and city are dereferenced without a null check, so each must be
        // non-null here; an empty part is simply skipped, and only pincode is null-checked.
        if (this.address.length() > 0) {
            main_address = main_address + this.address + ",\n";
        }

        if (this.locality.length() > 0) {
            main_address = main_address + this.locality + ",\n";
        }

        if (this.city.length() > 0) {
            main_address = main_address + this.city + ", ";
        }

        if (this.pincode != null && this.pincode.length() == 6) {
            main_address = main_address + this.pincode;
        }


        // Strips a trailing separator left by the last shown part. Example: address "12 Main St",
        // empty locality, city "Springfield" and pincode "4110" give "12 Main St,\nSpringfield, ",
        // which trims to end in a comma and is cut to "12 Main St,\nSpringfield"; with pincode
        // "411001" the result is "12 Main St,\nSpringfield, 411001".
        if (main_address.trim().endsWith(",")) {
            int lastcomma = main_address.lastIndexOf(",");
            main_address = main_address.substring(0, lastcomma);
        }

        return main_address;
    }
}
