package com.mathworks.mlwebservices.mwaws;

/**
 * Stand-in for a data bean of the vendor's activation web-service client (no registry serves it):
 * one named property of an entitlement. Called members only.
 */
public class KeyPair {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
