package com.weldenex.alnenix.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A prescription image on the checkout strip: a local camera/gallery file still to be uploaded
 * (pres_type "camera", pres_id "") or an earlier prescription of the patient (pres_type "history",
 * its server id and image URL). Parcelable so the strip can be kept in a Bundle.
 */
public class PrescriptionImage implements Parcelable {

    public String pres_id;
    /**
     * A file path for local images, the image URL for history ones.
     */
    public String pres_path;
    public String pres_type;

    public PrescriptionImage() {
    }

    protected PrescriptionImage(Parcel in) {
        pres_id = in.readString();
        pres_path = in.readString();
        pres_type = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pres_id);
        dest.writeString(pres_path);
        dest.writeString(pres_type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PrescriptionImage> CREATOR = new Creator<PrescriptionImage>() {
        @Override
        public PrescriptionImage createFromParcel(Parcel in) {
            return new PrescriptionImage(in);
        }

        @Override
        public PrescriptionImage[] newArray(int size) {
            return new PrescriptionImage[size];
        }
    };
}
