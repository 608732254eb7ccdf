package com.weldenex.alnenix.dataholder;

/**
 * The patient an appointment is booked for when it is not a stored profile: the phone, name,
 * email and gender entered in the booking flow, and whether the phone has been verified by OTP.
 */
public class PatientHolder {
    private String name;
    private String phone;
    private String email;
    private String gender;
    private boolean verified;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}
