package com.mathworks.mwt.table;

/** A cell value that is one of a list of strings, with the current one selected. */
public interface EnumWithState {
    String[] getAllStrings();

    String getCurrentString();

    void setCurrentString(String s);
}
