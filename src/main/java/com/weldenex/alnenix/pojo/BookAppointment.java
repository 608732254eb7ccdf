/*
 * Collects a booking's service, location, appointment id and timing choices in one mutable object.
 * The coordinates can be set one at a time or together, and getLocation joins them into a single
 * string only when both are non-zero. is12And24Service groups four fixed service ids.
 */
package com.weldenex.alnenix.pojo;

public class BookAppointment {
    /**
     * Zero coordinates mean no location; getLocation checks them against exactly 0.
     */
    private double latitude = 0;
    private double longitude=0;
    private int serviceId = 0;
    private String serviceName;
    /**
     * A fixed locality string is the default until setLocality replaces it.
     */
    private String locality = "Domlur,Bangalore";
    /**
     * These four fields are package-private, so classes in this package can read or write them
     * without going through the accessors.
     */
    int appointmentId = 0;
    boolean isAppointmentService;
    String datetime;
    String weekDuration;

    /**
     * Starts as an empty string rather than null, so callers get "" before setStartFlow is called.
     */
    private String startFlow="";


    public BookAppointment(){

    }

    public void setLatitude(double latitude) {
        this.latitude=latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude=longitude;
    }

    public void setLocation(double latitude, double longitude) {
        this.latitude=latitude;
        this.longitude=longitude;
    }

    public double getLongitude(){
        return longitude;
    }

    public double getLatitude(){
        return latitude;
    }

    public String getLocation(){
        // Both values must be non-zero: latitude 12.9 and longitude 77.6 give "12.9,77.6", while
        // any exact 0 gives null.
        if(latitude !=0 && longitude !=0)
            return  latitude+","+longitude;
        return  null;
    }

    public void setServiceId(int id){
        serviceId= id;
    }

    public int getServiceId(){
        return serviceId;
    }

    public String getServiceName(){
        return serviceName;
    }

    public void setServiceName(String name){
        serviceName = name;
    }


    public void setLocality(String locality) {
        this.locality=locality;
    }

    public String getLocality() {
        return locality;
    }

    public void setAppointmentId(int id) {
        appointmentId=id;
    }

    public int getAppointmentId() {
        return appointmentId;
    }

    public void setIsAppointmentService(boolean bol) {
        isAppointmentService = bol;
    }


    public boolean getIsAppointmentService() {
        return isAppointmentService;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }


    //8,7, 36,35
    public boolean is12And24Service(){
        // Matches serviceId against exactly these four ids; the default 0 never matches.
        return ( serviceId == 35 || serviceId == 36|| serviceId == 7 || serviceId == 8);
    }

    public String getWeekDuration() {
        return weekDuration;
    }

    public void setWeekDuration(String weekDuration) {
        this.weekDuration = weekDuration;
    }

    public void setStartFlow(String s) {
        startFlow =s;
    }

    public String getStartFlow() {
        return startFlow;
    }
}
