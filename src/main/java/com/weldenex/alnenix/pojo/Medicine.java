package com.weldenex.alnenix.pojo;

/**
 * A medicine line of the pharmacy search, cart and order screens. The screens read and write the
 * fields directly.
 */
public class Medicine {

    public int item_id;
    public String name;
    public double price;
    /**
     * 0 means the medicine is charged as per MRP.
     */
    public double effective_price;
    /**
     * The pack size text, e.g. "10 tablets".
     */
    public String quantity;
    public boolean prescription_required;
    public int discounted_percent;
    public String type;
    public String packaging;
    /**
     * A medicine picked from the search starts as one unit in the cart.
     */
    public int item_count = 1;
    public double item_total_price;
}
