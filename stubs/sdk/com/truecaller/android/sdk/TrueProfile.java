// Stand-in for the Truecaller SDK's shared profile (com.truecaller.android.sdk.TrueProfile).
package com.truecaller.android.sdk;

/**
 * Holds only five of the library's TrueProfile fields; city, country code, avatar and the others
 * are absent.
 */
public class TrueProfile {
    public String phoneNumber;
    public String firstName;
    public String lastName;
    public String email;
    public String gender;

    @Override
    public String toString() {
        return "TrueProfile{" + phoneNumber + ", " + firstName + " " + lastName + ", " + email + "}";
    }
}
