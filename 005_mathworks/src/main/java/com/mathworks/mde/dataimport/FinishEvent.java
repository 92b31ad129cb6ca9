/*
 * Carries the outcome of a finished import to listeners: an integer style plus selection,
 * original-name and new-name string arrays, each stored as passed and handed back unchanged by its
 * getter.
 */
package com.mathworks.mde.dataimport;

import java.util.EventObject;

public class FinishEvent extends EventObject {

    private int fStyle;
    private String[] fSelection;
    private String[] fOrigNames;
    private String[] fNewNames;

    /**
     * Package-private, so only classes in this package can create the event.
     */
    FinishEvent(Object pSource, int pStyle, String[] pSelection,
                               String[] pOrigNames, String[] pNewNames) {
       super(pSource);
       fStyle = pStyle;
       fSelection = pSelection;
       fOrigNames = pOrigNames;
       fNewNames = pNewNames;
    }

    public int getStyle() {
       return fStyle;
    }

    /**
     * Returns the same array the constructor received.
     */
    public String[] getSelection() {
       return fSelection;
    }

    public String[] getOriginalNames() {
        return fOrigNames;
    }

    public String[] getNewNames() {
        return fNewNames;
    }
}
