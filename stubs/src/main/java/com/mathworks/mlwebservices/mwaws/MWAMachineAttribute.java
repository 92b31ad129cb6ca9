package com.mathworks.mlwebservices.mwaws;

/**
 * Stand-in for a data bean of the vendor's activation web-service client (not served by any
 * registry): one machine identifier, its kind and its value. Called members only.
 */
public class MWAMachineAttribute {

    private int attr;
    private String value;

    public int getAttr() {
        return attr;
    }

    public void setAttr(int attr) {
        this.attr = attr;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
