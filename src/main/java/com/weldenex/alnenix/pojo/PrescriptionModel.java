package com.weldenex.alnenix.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stored prescription of the patient (table_prescription, or an order's prescriptions). It is
 * Parcelable because the prescription list hands a picked one back under the "image" extra.
 */
public class PrescriptionModel implements Parcelable {

    public int prescription_id;
    public String prescription_name;
    /**
     * The image URL.
     */
    public String prescription_image;
    public int is_deleted;
    public String pres_patient_id;

    public PrescriptionModel() {
    }

    protected PrescriptionModel(Parcel in) {
        prescription_id = in.readInt();
        prescription_name = in.readString();
        prescription_image = in.readString();
        is_deleted = in.readInt();
        pres_patient_id = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(prescription_id);
        dest.writeString(prescription_name);
        dest.writeString(prescription_image);
        dest.writeInt(is_deleted);
        dest.writeString(pres_patient_id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PrescriptionModel> CREATOR = new Creator<PrescriptionModel>() {
        @Override
        public PrescriptionModel createFromParcel(Parcel in) {
            return new PrescriptionModel(in);
        }

        @Override
        public PrescriptionModel[] newArray(int size) {
            return new PrescriptionModel[size];
        }
    };
}
