package com.mathworks.toolbox.simulink.mdlrefsignallog;

import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWExclusiveGroup;

/**
 * MWCheckbox that is used to display a signal, state, or data
 * object in the Model Reference Logging Config Tool.
 */

class DataCheckbox extends MWCheckbox {

    private String fGenString = null;

    public DataCheckbox(String label, boolean state, MWExclusiveGroup group) {
        super(label, state, group);
    }

    public void setGenString(String str) {
        fGenString = str;
    }

    public String getGenString() {
        return fGenString;
    }

    /**
     * True only for an unchecked box whose generator string is non-null and non-empty.
     */
    public boolean isConnectedToOtherSource() {
        // A checked box is never reported as connected to another source
        if(getState()) {
            return false;
        } else {
            // Null and the empty string both mean no other source.
            return (fGenString != null && fGenString.length() > 0);
        }
    }


}
