/*
 * Stand-in for the host comparison tool's parameter "whether a merge hides save-and-close" (com.mathworks.comparisons.scm.CParameterDisableSaveAndClose).
 */
package com.mathworks.comparisons.scm;

public final class CParameterDisableSaveAndClose {
    private static final CParameterDisableSaveAndClose INSTANCE = new CParameterDisableSaveAndClose();

    private CParameterDisableSaveAndClose() {
    }

    public static CParameterDisableSaveAndClose getInstance() {
        return INSTANCE;
    }
}
