package com.mathworks.instutil;

/**
 * The installer's message texts, looked up by key.
 */
public interface InstUtilResourceBundle {

    String getString(String key);
}
