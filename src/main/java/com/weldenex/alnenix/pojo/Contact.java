/*
 * Public-field holder for a contact name, number and sync int; sync starts at 0.
 */
package com.weldenex.alnenix.pojo;

public class Contact {
    public String name;
    public String number;
    public int sync;
}
