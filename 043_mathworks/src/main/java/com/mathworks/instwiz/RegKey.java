package com.mathworks.instwiz;

/**
 * One value of the Windows registry.
 */
public interface RegKey {

    String getValue();

    void setValue(String value);
}
