// Stand-in for the Facebook SDK's error type (com.facebook.FacebookException), as FacebookCallback.onError names it.
package com.facebook;

public class FacebookException extends RuntimeException {
}
