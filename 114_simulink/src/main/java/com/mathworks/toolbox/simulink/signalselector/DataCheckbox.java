package com.mathworks.toolbox.simulink.signalselector;

import com.mathworks.mwt.MWCheckbox;
import com.mathworks.mwt.MWExclusiveGroup;

/**
 * A signal (or port) of the selector's lists: its name, whether it is connected, and the name of the
 * source or viewer that it is already connected to (its generator string), if any.
 */
class DataCheckbox extends MWCheckbox {

    private String fGenString = "";

    public DataCheckbox(String label, boolean state, MWExclusiveGroup group) {
        super(label, state, group);
    }

    public String getGenString() {
        return fGenString;
    }

    public void setGenString(String genString) {
        fGenString = genString == null ? "" : genString;
    }

    /** True when the engine named a source or viewer that the signal is connected to. */
    public boolean isConnectedToOtherSource() {
        return fGenString.length() > 0;
    }

    public String toString() {
        return getLabel();
    }
}
