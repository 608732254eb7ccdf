/*
 * Wraps a single string-to-string map, and the setter stores the caller's map itself, so later
 * edits to that map show through the getter.
 */
package com.weldenex.alnenix.pojo;

import java.util.Map;

public class Referrer {

    /**
     * Null until setReferrerMap runs.
     */
    Map<String, String> referrerMap;

    public Map<String, String> getReferrerMap() {
        return referrerMap;
    }

    public void setReferrerMap(Map<String, String> referrerMap) {
        this.referrerMap = referrerMap;
    }
}
