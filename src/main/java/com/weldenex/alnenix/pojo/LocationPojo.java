/*
 * Holds a location reading whose coordinates are public and other fields package-private.
 */
package com.weldenex.alnenix.pojo;

public class LocationPojo {
    public double latitude;
    public double longitude;
    String accuracy;
    int speed;
    String timestamp;
    String status;
    String mode;
    String modeOfLocation;
    String battery;

    @Override
    public String toString() {
        // Prints only the coordinates: 12.5 and 77.25 give "12.5 , 77.25".
        return latitude + " , " + longitude;
    }
}
