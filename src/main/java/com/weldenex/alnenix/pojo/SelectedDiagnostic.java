/*
 * Records one chosen lab test as code, name and price text, set through the three-argument
 * constructor or through the setters.
 */
package com.weldenex.alnenix.pojo;

public class SelectedDiagnostic {
    String labcode;
    String labtest;
    /**
     * Exposed as getPrice and setPrice rather than under the field's own name.
     */
    String labPrice;

    public SelectedDiagnostic() {
    }

    public String getLabtest() {
        return labtest;
    }

    public void setLabtest(String labtest) {
        this.labtest = labtest;
    }

    public String getLabcode() {
        return labcode;
    }

    public void setLabcode(String labcode) {
        this.labcode = labcode;
    }


    public String getPrice() {
        return labPrice;
    }

    public void setPrice(String price) {
        this.labPrice = price;
    }

    /**
     * The first argument is the code and the second is the test name, though the body assigns the
     * name first; the order of the assignments has no effect.
     */
    public SelectedDiagnostic(String labCode, String labtest, String labPrice) {
        this.labtest = labtest;
        this.labcode = labCode;
        this.labPrice = labPrice;

    }
}
