/*
 * Holds a booked appointment (service id, professional name, date and time, appointment id, cost,
 * address, order details, payment status and package data) and passes it between components as a
 * Parcelable. Three constructors cover a short form built from a ticket id and two fuller forms,
 * with or without an explicit paid status. The Parcel constructor reads the fields in the order
 * writeToParcel writes them.
 */
package com.weldenex.alnenix.dataholder;

import android.os.Parcel;
import android.os.Parcelable;

public class BookedAppointmentHolder implements Parcelable {
    private int service_id;
    private String prof_name;
    private String data_time;
    private String appointment_id;
    private String cost;
    private String address;
    private int ticket_it;
    /**
     * Default kept by the no-arg, four-argument and ten-argument constructors, none of which
     * assign paid_status.
     */
    private String paid_status = "UnPaid";
    private String order_details;
    /**
     * Starts at 1; the no-arg and four-argument constructors keep it, and the other two take it
     * from their argument.
     */
    private int from_appointment = 1;
    private String isPackage;
    private String packageId;

    public BookedAppointmentHolder() {

    }

    /**
     * Short form that sets only the ticket id, cost, date and service id; the ticket_id argument
     * is stored in ticket_it, and the string fields not passed stay null.
     */
    public BookedAppointmentHolder(int ticket_id, String cost, String date_time, int service_id) {

        this.ticket_it = ticket_id;
        this.cost = cost;
        this.data_time = date_time;
        this.service_id = service_id;
    }

    public BookedAppointmentHolder(int service_id, String prof_name, String data_time,
                                   String appointment_id, String cost, String address, String order_details, int from_appointment, String isPackage, String packageId) {

        this.service_id = service_id;
        this.prof_name = prof_name;
        this.data_time = data_time;
        this.appointment_id = appointment_id;
        this.cost = cost;
        this.address = address;
        this.order_details = order_details;
        this.from_appointment = from_appointment;
        this.isPackage = isPackage;
        this.packageId = packageId;

    }

    /**
     * Same as the ten-argument form, but also sets paid_status, which is passed just before
     * from_appointment.
     */
    public BookedAppointmentHolder(int service_id, String prof_name, String data_time, String appointment_id,
                                   String cost, String address, String order_details, String paid_status, int from_appointment, String isPackage, String packageId) {

        this.service_id = service_id;
        this.prof_name = prof_name;
        this.data_time = data_time;
        this.appointment_id = appointment_id;
        this.cost = cost;
        this.address = address;
        this.order_details = order_details;
        this.paid_status = paid_status;
        this.from_appointment = from_appointment;
        this.isPackage = isPackage;
        this.packageId = packageId;
    }

    /**
     * Layout is an int, six strings, an int, a string and an int. isPackage and packageId are not
     * part of it, so a rebuilt copy has them null.
     */
    protected BookedAppointmentHolder(Parcel in) {
        service_id = in.readInt();
        prof_name = in.readString();
        data_time = in.readString();
        appointment_id = in.readString();
        cost = in.readString();
        address = in.readString();
        order_details = in.readString();
        ticket_it = in.readInt();
        paid_status = in.readString();
        from_appointment = in.readInt();
    }

    public String getIsPackage() {
        return isPackage;
    }

    /**
     * Returns this so both package fields can be set in one chained call.
     */
    public BookedAppointmentHolder setIsPackage(String isPackage) {
        this.isPackage = isPackage;
        return this;
    }

    public String getPackageId() {
        return packageId;
    }

    public BookedAppointmentHolder setPackageId(String packageId) {
        this.packageId = packageId;
        return this;
    }

    public int getTicket_it() {
        return ticket_it;
    }

    public void setTicket_it(int ticket_it) {
        this.ticket_it = ticket_it;
    }

    public int getFrom_appointment() {
        return from_appointment;
    }

    public void setFrom_appointment(int from_appointment) {
        this.from_appointment = from_appointment;
    }

    public int getService_id() {
        return service_id;
    }

    public void setService_id(int service_id) {
        this.service_id = service_id;
    }

    public String getProf_name() {
        return prof_name;
    }

    public void setProf_name(String prof_name) {
        this.prof_name = prof_name;
    }

    public String getPaid_status() {
        return paid_status;
    }

    public void setPaid_status(String paid_status) {
        this.paid_status = paid_status;
    }


    /**
     * Getter and setter spell the name differently (Date_time and Data_time), but both use the
     * data_time field.
     */
    public String getDate_time() {
        return data_time;
    }

    public void setData_time(String data_time) {
        this.data_time = data_time;
    }

    public String getAppointment_id() {
        return appointment_id;
    }

    public void setAppointment_id(String appointment_id) {
        this.appointment_id = appointment_id;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return this.address;
    }

    public void setOrder_details(String order_details) {
        this.order_details = order_details;
    }

    public String getOrder_details() {
        return this.order_details;
    }

    /**
     * The framework uses createFromParcel to rebuild instances and newArray to allocate typed
     * arrays.
     */
    public static final Creator<BookedAppointmentHolder> CREATOR = new Creator<BookedAppointmentHolder>() {
        @Override
        public BookedAppointmentHolder createFromParcel(Parcel in) {
            return new BookedAppointmentHolder(in);
        }

        @Override
        public BookedAppointmentHolder[] newArray(int size) {
            return new BookedAppointmentHolder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(service_id);
        dest.writeString(prof_name);
        dest.writeString(data_time);
        dest.writeString(appointment_id);
        dest.writeString(cost);
        dest.writeString(address);
        dest.writeString(order_details);
        dest.writeInt(ticket_it);
        dest.writeString(paid_status);
        dest.writeInt(from_appointment);
    }

}
