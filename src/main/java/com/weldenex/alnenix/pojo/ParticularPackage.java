/*
 * Describes one package through its sub-service list and text fields for tat, prerequisite, sample
 * and cost. Every setter returns this, so a caller can build an instance in one chain, e.g. new
 * ParticularPackage().setPackageName(n).setCost(c). The fields have package access and no
 * defaults, so any field left unset stays null.
 */
package com.weldenex.alnenix.pojo;

import java.util.ArrayList;

public class ParticularPackage {
    String packageName;
    String packageDescription;
    /**
     * setSubservices stores the list it is given as is, so later changes to that list show through
     * getSubservices.
     */
    ArrayList<String> subservices;
    String tat;
    String prerequiste;
    String sample;
    /**
     * The cost is text, unlike the double amounts in MySubscription, so arithmetic needs parsing
     * first.
     */
    String cost;

    public String getPackageName() {
        return packageName;
    }

    public ParticularPackage setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getPackageDescription() {
        return packageDescription;
    }

    public ParticularPackage setPackageDescription(String packageDescription) {
        this.packageDescription = packageDescription;
        return this;
    }

    public ArrayList<String> getSubservices() {
        return subservices;
    }

    public ParticularPackage setSubservices(ArrayList<String> subservices) {
        this.subservices = subservices;
        return this;
    }

    public String getTat() {
        return tat;
    }

    public ParticularPackage setTat(String tat) {
        this.tat = tat;
        return this;
    }

    public String getPrerequiste() {
        return prerequiste;
    }

    public ParticularPackage setPrerequiste(String prerequiste) {
        this.prerequiste = prerequiste;
        return this;
    }

    public String getSample() {
        return sample;
    }

    public ParticularPackage setSample(String sample) {
        this.sample = sample;
        return this;
    }

    public String getCost() {
        return cost;
    }

    public ParticularPackage setCost(String cost) {
        this.cost = cost;
        return this;
    }
}
