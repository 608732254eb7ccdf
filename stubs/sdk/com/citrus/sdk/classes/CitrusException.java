// Stands in for the Citrus SDK's CitrusException: a payment that can't be built from what it was given.
package com.citrus.sdk.classes;

public class CitrusException extends Exception {

    public CitrusException(String message) {
        super(message);
    }
}
