package com.mathworks.instwiz;

/**
 * One value of the Windows registry.
 */
public interface RegKey {

    String getValue();

    void setValue(String value);

    /**
     * Whether the value reads as the given one.
     */
    boolean valueEquals(String value);

    /**
     * Makes the key where it is not there.
     */
    void create();
}
