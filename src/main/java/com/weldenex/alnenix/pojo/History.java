/*
 * Holds one history entry of an appointment or service, built through a single sixteen-argument
 * constructor, with a getter and setter per field. getAddressIdInt is the only derived value: it
 * turns the stored address id string into an Integer and falls back to 0 when parsing fails.
 */
package com.weldenex.alnenix.pojo;

public class History {
    /**
     * Fields are package-private, so same-package classes can reach them without the accessors.
     */
    Integer id;
    String service;
    String type;
    String balance;
    String cost;
    String status;
    String date_display;
    String time_display;
    String event_date;
    String servedby;
    String rating;
    String comment;
    String history_type;
    String service_id;
    String address_id;
    /**
     * Subservice is one string and is not split here.
     */
    String subservice;


    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getAddress_id() {
        return address_id;
    }

    /**
     * Returns 0 when address_id cannot be parsed: "12" gives 12, while null, "", "abc" or a value
     * beyond the int range make Integer.parseInt throw, which is caught, leaving the 0 default.
     */
    public Integer getAddressIdInt(){
        Integer addressId = 0;

        try {
            addressId= Integer.parseInt(address_id);
        }catch (Exception ignored){

        }
        return addressId;
    }

    public void setAddress_id(String address_id) {
        this.address_id = address_id;
    }

    /**
     * There is no no-argument constructor, so every History must be built with all sixteen values
     * in this order. The last four parameters, historyType, serviceID, addressID and subservice,
     * fill history_type, service_id, address_id and subservice; swapping any same-typed pair
     * compiles silently.
     */
    public History(Integer id, String service, String type, String balance, String cost, String status, String date_display, String time_display, String event_date, String servedby, String rating, String comment, String historyType, String serviceID, String addressID,String subservice)
    {
        this.id = id;
        this.service= service;
        this.type = type;
        this.balance = balance;
        this.cost = cost;
        this.status = status;
        this.date_display = date_display;
        this.time_display = time_display;
        this.event_date= event_date;
        this.servedby = servedby;
        this.rating = rating;
        this.comment = comment;
        this.history_type = historyType;
        this.service_id = serviceID;
        this.address_id = addressID;
        this.subservice = subservice;

    }

    /**
     * The id is an Integer and may be null if null was passed to the constructor.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDate_display() {
        return date_display;
    }

    public void setDate_display(String date_display) {
        this.date_display = date_display;
    }

    public String getTime_display() {
        return time_display;
    }

    public void setTime_display(String time_display) {
        this.time_display = time_display;
    }

    /**
     * event_date is stored apart from date_display and time_display, and none of them is derived
     * from another.
     */
    public String getEvent_date() {
        return event_date;
    }

    public void setEvent_date(String event_date) {
        this.event_date = event_date;
    }

    public String getServedby() {
        return servedby;
    }

    public void setServedby(String servedby) {
        this.servedby = servedby;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getHistory_type() {
        return history_type;
    }

    public void setHistory_type(String history_type) {
        this.history_type = history_type;
    }

    public String getSubservice() {
        return subservice;
    }

    public void setSubservice(String subservice) {
        this.subservice = subservice;
    }
}
