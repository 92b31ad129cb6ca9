/*
 * Holds the input names parsed from a function together with a validity flag; it starts invalid
 * with an empty list, and since there is no setter for names, callers add them through the list
 * that getInputNames returns.
 */
package com.mathworks.toolbox.coder.plugin;

import java.util.ArrayList;
import java.util.List;

public class ParsedFunctionParameterNames {
    private boolean fValid = false;
    private List<String> fInputNames = null;

    ParsedFunctionParameterNames() {
        fInputNames = new ArrayList<String>(0);
    }

    boolean isValid() {
        return fValid;
    }

    void setValid(boolean valid) {
        fValid = valid;
    }

    List<String> getInputNames() {
        return fInputNames;
    }
}
