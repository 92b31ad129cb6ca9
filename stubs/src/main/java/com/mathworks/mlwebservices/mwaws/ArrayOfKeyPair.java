package com.mathworks.mlwebservices.mwaws;

/**
 * Stand-in for the property list of the vendor's activation web-service client (no registry
 * serves it). Called members only.
 */
public class ArrayOfKeyPair {

    private KeyPair[] item;

    public KeyPair[] getItem() {
        return item;
    }

    public void setItem(KeyPair[] item) {
        this.item = item;
    }
}
