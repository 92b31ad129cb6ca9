package com.mathworks.widgets.find;

import java.util.EventObject;

/**
 * A find or replace request sent by <code>FindDialog</code> to its <code>FindClientInterface</code>:
 * the text to find, the replacement text and the option bits (<code>FindDialog.MATCH_CASE</code>,
 * <code>WRAP_AROUND</code>, <code>WHOLE_WORD</code>, <code>REVERSE</code>).
 */
public class FindEvent extends EventObject {

    private final String fFindString;
    private final String fReplaceString;
    private final int fOptions;

    public FindEvent(Object source, String findString, String replaceString, int options) {
        super(source);
        fFindString = findString == null ? "" : findString;
        fReplaceString = replaceString == null ? "" : replaceString;
        fOptions = options;
    }

    public String getFindString() {
        return fFindString;
    }

    public String getReplaceString() {
        return fReplaceString;
    }

    public int getOptions() {
        return fOptions;
    }
}
