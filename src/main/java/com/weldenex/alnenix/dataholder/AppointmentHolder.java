/*
 * Collects the state of one appointment: the chosen service id and type, date and time, cost,
 * address, patient and detail holders for nursing, equipment and diagnostics. Setters fill it step
 * by step, and the tag and type-name setters return this so calls can be chained. Only part of
 * that state travels through the Parcel: ids, tags, type name, date, cost, appointment id, the two
 * flags, the address and the booked appointment. The patient, nursing, equipment and diagnostic
 * holders are not written, so they read back as null. getServiceName, getDuration and
 * getFormatDatetime derive display text from service_id and datetime.
 */
package com.weldenex.alnenix.dataholder;

import android.os.Parcel;
import android.os.Parcelable;

import com.weldenex.alnenix.utils.Logger;

public class AppointmentHolder implements Parcelable {

    private static final String TAG = "AppointmentHolder";

    private int service_id;
    private int service_type;
    private String datetime;

    DiagnosticHolderSearch diagnosticHolderSearch;
    private EquipmentHolder equipmentHolder;
    private NursingHolder nursingHolder;
    private DiagnosticHolder diagnosticHolder;
    private EquipmentEventHolder equipmentEventHolder;
    private String cost;
    private String appointmentId;
    private boolean editAddress;
    private boolean rescheduleAppointment = false;
    private PatientHolder patientHolder;
    private BookedAppointmentHolder bookedAppointmentHolder;
    private AddressHolder addressHolder;
    /**
     * service_tag and serviceTag are separate fields. Both are parcelled, but only serviceTag has
     * a getter and setter here.
     */
    private int service_tag;
    private String serviceTypeName;
    private int serviceTag;

    public AppointmentHolder() {
    }

    /**
     * Read order must mirror writeToParcel exactly: three ints, four strings, two flag bytes, two
     * parcelables, then serviceTag last.
     */
    protected AppointmentHolder(Parcel in) {
        service_id = in.readInt();
        service_type = in.readInt();
        service_tag = in.readInt();
        serviceTypeName = in.readString();
        datetime = in.readString();
        cost = in.readString();
        appointmentId = in.readString();
        // Each boolean travels as one byte, 1 for true and 0 for false; any non-zero byte reads
        // back as true.
        editAddress = in.readByte() != 0;
        rescheduleAppointment = in.readByte() != 0;
        // The class loader lets the framework find the AddressHolder CREATOR when unparcelling; a
        // null written by writeParcelable reads back as null.
        addressHolder = in.readParcelable(AddressHolder.class.getClassLoader());
        bookedAppointmentHolder = in.readParcelable(BookedAppointmentHolder.class.getClassLoader());
        serviceTag = in.readInt();
    }

    public String getServiceTypeName() {
        return serviceTypeName;
    }

    public AppointmentHolder setServiceTypeName(String serviceTypeName) {
        this.serviceTypeName = serviceTypeName;
        return this;
    }

    public int getServiceTag() {
        return serviceTag;
    }

    public AppointmentHolder setServiceTag(int serviceTag) {
        this.serviceTag = serviceTag;
        return this;
    }

    public NursingHolder getNursingHolder() {
        return nursingHolder;
    }

    public void setNursingHolder(NursingHolder nursingHolder) {
        this.nursingHolder = nursingHolder;
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(String appointmentId) {
        this.appointmentId = appointmentId;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setEditAddressFlag(boolean flag) {
        this.editAddress = flag;
    }

    public boolean getEditAddressFlag() {
        return this.editAddress;
    }

    public void setRecheduleFlag(boolean flag) {
        this.rescheduleAppointment = flag;
    }

    public boolean getRescheduleFlag() {
        return this.rescheduleAppointment;
    }

    public DiagnosticHolderSearch getDiagnosticHolderSearch() {
        return diagnosticHolderSearch;
    }

    public void setDiagnosticHolderSearch(DiagnosticHolderSearch diagnosticHolderSearch) {
        this.diagnosticHolderSearch = diagnosticHolderSearch;
    }

    public PatientHolder getPatientHolder() {
        return patientHolder;
    }

    public void setPatientHolder(PatientHolder patientHolder) {
        this.patientHolder = patientHolder;
    }

    public BookedAppointmentHolder getBookedAppointmentHolder() {
        return bookedAppointmentHolder;
    }

    public void setBookedAppointmentHolder(BookedAppointmentHolder bookedAppointmentHolder) {
        this.bookedAppointmentHolder = bookedAppointmentHolder;
    }

    public DiagnosticHolder getDiagnosticHolder() {
        return diagnosticHolder;
    }

    public void setDiagnosticHolder(DiagnosticHolder diagnosticHolder) {
        this.diagnosticHolder = diagnosticHolder;
    }

    public EquipmentEventHolder getEquipmentEventHolder() {
        return equipmentEventHolder;
    }

    public void setEquipmentEventHolder(EquipmentEventHolder equipmentEventHolder) {
        this.equipmentEventHolder = equipmentEventHolder;
    }

    public EquipmentHolder getEquipmentHolder() {
        return equipmentHolder;
    }

    public void setEquipmentHolder(EquipmentHolder equipmentHolder) {
        this.equipmentHolder = equipmentHolder;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    /**
     * Returns the int boxed as an Integer; the matching setters unbox their argument, so passing
     * null throws NullPointerException.
     */
    public Integer getService_id() {
        return service_id;
    }

    public void setService_id(Integer service_id) {
        this.service_id = service_id;
    }

    public Integer getService_type() {
        return service_type;
    }

    public void setService_type(Integer service_type) {
        this.service_type = service_type;
    }

    public AddressHolder getAddressHolder() {
        return addressHolder;
    }

    public void setAddressHolder(AddressHolder addressHolder) {
        this.addressHolder = addressHolder;
    }

    public String getServiceName() {
        // Only ids 1, 2, 3, 6, 7, 8, 35 and 36 map to names; any other id, including the default
        // 0, gives "Not Available".
        String service_name = service_id == 7 ? "12 Hour Nursing" : service_id == 6 ? "Trained Attendant" : service_id == 3 ? "General Physician" : service_id == 2 ? "Physiotherapy" : service_id == 1 ? "1 Hour Nursing" : service_id == 8 ? "24 Hour Nursing" : service_id == 35 ? "12 Hour Nursing Attendants" : service_id == 36 ? "24 Hour Nursing Attendants" : "Not Available";
        return service_name;
    }

    public String getDuration() {
        // Uses the same ids as getServiceName, but unknown ids fall back to "1 Hour" instead of a
        // not-available text.
        String duration = service_id == 7 ? "12 Hours" : service_id == 6 ? "1 Hour" : service_id == 3 ? "1 Hour" : service_id == 2 ? "1 Hour" : service_id == 1 ? "1 Hour" : service_id == 8 ? "24 Hours" : service_id == 35 ? "12 Hours" : service_id == 36 ? "24 Hours" : "1 Hour";
        return duration;
    }


    public String getFormatDatetime() {
        // Starts as the raw value so that it is returned unchanged if parsing fails; a null
        // datetime throws at length() and is caught, giving null.
        String datetimeformat = this.datetime;

        try {

            Logger.v(TAG, "input :" + datetime);
            // Expects "<day> <month> <year> ... HH:mm"; falls back to the raw value on any parse error
            String time = datetime;

            if (datetime.length() > 5) {
                // Takes the last five characters as the HH:mm part; a string of five characters or
                // fewer is used whole.
                time = datetime.substring(datetime.length() - 5);
            }

            Logger.v(TAG, "time : " + time);
            // Needs at least three space-separated tokens; fewer throws
            // ArrayIndexOutOfBoundsException, which the catch below handles.
            String[] split_string = datetime.split(" ");

            String day = split_string[0];
            String month = split_string[1];
            String year = split_string[2];

            // Assumes a two-digit hour, a separator at index 2 and two-digit minutes; a
            // non-numeric hour or minute throws NumberFormatException, which is caught.
            String hour = time.substring(0, 2);
            String minute = time.substring(3, 5);
            String meridian = null;
            Logger.v(TAG, "Hour" + hour);
            Logger.v(TAG, "minute" + minute);
            Integer h = Integer.parseInt(hour);
            Integer m = Integer.parseInt(minute);

            // 12 stays "12 PM". Hour 0 is converted and shows as "12 AM". For example, "05 Mar
            // 2016 14:30" gives "05 Mar, 2016 2:30 PM".
            if (h >= 12) {
                if (h > 12) {
                    h = (h - 12);
                }
                meridian = "PM";
            } else {
                if (h == 0) {
                    h = 12;
                }
                meridian = "AM";
            }

            // The hour is printed from the parsed int, so its leading zero is dropped, while
            // minute is reused as text and keeps one. For "05 Mar 2016 09:00", m is 0, so the
            // minutes are omitted and the result is "05 Mar, 2016 9 AM".
            datetimeformat = day + " " + month + ", " + year + " ";
            if (m > 0) {
                datetimeformat = datetimeformat + h + ":" + minute + " " + meridian;
            } else {
                datetimeformat = datetimeformat + h + " " + meridian;
            }

        } catch (Exception e) {
            Logger.v(TAG, "time format ex : " + e);
            datetimeformat = datetime;
        }


        return datetimeformat;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the layout the Parcel constructor reads back; any new field must sit
        // at the same position on both sides.
        dest.writeInt(service_id);
        dest.writeInt(service_type);
        dest.writeInt(service_tag);
        dest.writeString(serviceTypeName);
        dest.writeString(datetime);
        dest.writeString(cost);
        dest.writeString(appointmentId);
        dest.writeByte((byte) (editAddress ? 1 : 0));
        dest.writeByte((byte) (rescheduleAppointment ? 1 : 0));
        dest.writeParcelable(addressHolder, flags);
        dest.writeParcelable(bookedAppointmentHolder, flags);
        dest.writeInt(serviceTag);
    }

    /**
     * Required by Parcelable so the framework can rebuild instances and typed arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<AppointmentHolder> CREATOR = new Parcelable.Creator<AppointmentHolder>() {
        @Override
        public AppointmentHolder createFromParcel(Parcel in) {
            return new AppointmentHolder(in);
        }

        @Override
        public AppointmentHolder[] newArray(int size) {
            return new AppointmentHolder[size];
        }
    };
}
