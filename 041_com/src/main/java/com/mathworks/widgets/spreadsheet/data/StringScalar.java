/*
 * Wraps a string whose text form can be put in double quotes. A separate missing flag is stored,
 * but toString ignores it. Both flags start false, and the constructor does not set them.
 */
package com.mathworks.widgets.spreadsheet.data;

/**
 * Holds a String value, optionally shown in quotes and optionally marked as missing.
 */
public class StringScalar {
    private String fStringValue;
    private boolean fQuotify = false;
    private boolean fMissing = false;

    public void setQuotify(boolean quotify) {
        fQuotify = quotify;
    }

    public StringScalar(String stringValue) {
        fStringValue = stringValue;
    }

    @Override
    public String toString() {
        // With quoting on, abc prints as "abc" and a null value becomes the quoted text null. With
        // quoting off, the stored value is returned unchanged, so null stays null.
        if (fQuotify) {
            return "\"" + fStringValue + "\"";
        }
        else {
            return fStringValue;
        }
    }

    public void setMissing(boolean missing) {
        fMissing = missing;
    }

    public boolean isMissing() {
        return fMissing;
    }
}
