package com.mathworks.mlwebservices;

/**
 * The properties that the activation service derives for an entitlement, by their keys.
 */
public enum DerivedProperty {
    IS_NETWORK("isNetwork");

    private final String fKey;

    DerivedProperty(String key) {
        fKey = key;
    }

    public String getKey() {
        return fKey;
    }
}
