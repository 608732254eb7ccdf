/*
 * Holds one promotional offer as eleven text fields, each with a plain getter and setter. Nothing
 * is derived, defaulted or checked, so every field stays null until it is set. The start and end
 * dates are text, so any date comparison or expiry check needs the caller to parse them first.
 */
package com.weldenex.alnenix.pojo;

public class Offer {

    /**
     * The image reference is kept as given and is null until setOffer_img runs.
     */
    private String offer_img;
    private String offer_title;
    private String offer_type;
    private String offer_id;
    /**
     * Coupon, message and button text are free text, with no length or format rule enforced here.
     */
    private String offer_coupon;
    private String offer_message;
    private String offer_startdate;
    private String offer_enddate;
    /**
     * Stored as given; this class neither parses nor opens the link.
     */
    private String offer_deeplink;
    private String offer_btn_text;
    /**
     * Kept as text, while Service stores its id as an int, so matching an offer to a Service needs
     * a conversion.
     */
    private String service_id;

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getOffer_img() {
        return offer_img;
    }

    public void setOffer_img(String offer_img) {
        this.offer_img = offer_img;
    }

    public String getOffer_id() {
        return offer_id;
    }

    public void setOffer_id(String offer_id) {
        this.offer_id = offer_id;
    }

    public String getOffer_type() {
        return offer_type;
    }

    public void setOffer_type(String offer_type) {
        this.offer_type = offer_type;
    }

    public String getOffer_coupon() {
        return offer_coupon;
    }

    public void setOffer_coupon(String offer_coupon) {
        this.offer_coupon = offer_coupon;
    }

    public String getOffer_startdate() {
        return offer_startdate;
    }

    public void setOffer_startdate(String offer_startdate) {
        this.offer_startdate = offer_startdate;
    }

    public String getOffer_enddate() {
        return offer_enddate;
    }

    public void setOffer_enddate(String offer_enddate) {
        this.offer_enddate = offer_enddate;
    }

    public String getOffer_deeplink() {
        return offer_deeplink;
    }

    public void setOffer_deeplink(String offer_deeplink) {
        this.offer_deeplink = offer_deeplink;
    }

    public String getOffer_title() {
        return offer_title;
    }

    public void setOffer_title(String offer_title) {
        this.offer_title = offer_title;
    }

    public String getOffer_message() {
        return offer_message;
    }

    public void setOffer_message(String offer_message) {
        this.offer_message = offer_message;
    }

    public String getOffer_btn_text() {
        return offer_btn_text;
    }

    public void setOffer_btn_text(String offer_btn_text) {
        this.offer_btn_text = offer_btn_text;
    }
}
