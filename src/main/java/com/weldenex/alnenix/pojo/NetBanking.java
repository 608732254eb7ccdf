/*
 * Keeps a map from bank id to bank name in insertion order, plus the selected bank's id, name and
 * logo. Lookups run both ways: searchBankName reads the map by id, while searchBankId scans its
 * entries for a name. The selected fields are set separately, and neither search changes them.
 */
package com.weldenex.alnenix.pojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public class NetBanking {
    private String bankName;
    private String bankId;
    private String bankLogo;
    /**
     * Starts empty, so both searches return null until setAllowedBanks supplies a map.
     */
    private LinkedHashMap<String, String> banksList = new LinkedHashMap<>();


    public String getSelectedBankName() {
        return bankName;
    }

    public void setSelectedBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankLogo() {
        return bankLogo;
    }

    public void setBankLogo(String logo) {
        this.bankLogo = logo;
    }


    /**
     * Returns the stored map itself, so changes made through it are seen by later searches.
     */
    public HashMap<String, String> getAllowedBanks() {
        return banksList;
    }

    public ArrayList<String> getBankNames() {
        // Copies the names into a new list in the map's insertion order; editing that list leaves
        // the map unchanged.
        return new ArrayList<>(banksList.values());
    }

    public void setAllowedBanks(LinkedHashMap<String, String> banksList) {
        this.banksList = banksList;
    }

    public String getSelectedBankId() {
        return bankId;
    }

    public void setSelectedBankId(String bankId) {
        this.bankId = bankId;
    }

    /**
     * Scans the entries in order and returns the id of the first name that matches ignoring case,
     * e.g. "abc bank" finds the entry named "ABC Bank"; it returns null when nothing matches.
     */
    public String searchBankId(String bankName) {
        String result = null;
        Set<String> keySet =  banksList.keySet();
        for (Iterator<String> it = keySet.iterator(); it.hasNext(); ) {
            String currentKey = it.next();
            if (banksList.get(currentKey).toString().equalsIgnoreCase(bankName)) {
                result = currentKey;
                break;
            }
        }
        return result;
    }

    public String searchBankName(String bankId) {
        String result = null;
        // An empty map gives null, the same result as an id that is absent.
        if (banksList.size() > 0) {
            result = banksList.get(bankId);
        }
        return result;
    }
}
