// Stand-in for CleverTap's InvalidEventNameException (com.clevertap.android.sdk.exceptions): a
// null or blank event name.
package com.clevertap.android.sdk.exceptions;

public class InvalidEventNameException extends Exception {
    public InvalidEventNameException(String message) {
        super(message);
    }
}
