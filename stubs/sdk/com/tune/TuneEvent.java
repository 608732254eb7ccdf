// Stand-in for a Tune event (com.tune.TuneEvent): a name with attributes, recorded by Tune.measureEvent.
package com.tune;

/**
 * Tune.measureEvent logs toString: the name, then each set attribute and the currency, so new
 * TuneEvent("purchase").withAttribute2("x") gives "purchase attribute2=x".
 */
public class TuneEvent {
    private final String name;
    private final String[] attributes = new String[5];
    private String currencyCode;

    public TuneEvent(String name) {
        this.name = name;
    }

    public TuneEvent withAttribute1(String value) {
        attributes[0] = value;
        return this;
    }

    public TuneEvent withAttribute2(String value) {
        attributes[1] = value;
        return this;
    }

    public TuneEvent withAttribute3(String value) {
        attributes[2] = value;
        return this;
    }

    public TuneEvent withAttribute4(String value) {
        attributes[3] = value;
        return this;
    }

    public TuneEvent withAttribute5(String value) {
        attributes[4] = value;
        return this;
    }

    public TuneEvent withCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder(name);
        for (int i = 0; i < attributes.length; i++) {
            if (attributes[i] != null) {
                s.append(" attribute").append(i + 1).append('=').append(attributes[i]);
            }
        }
        if (currencyCode != null) {
            s.append(" currency=").append(currencyCode);
        }
        return s.toString();
    }
}
