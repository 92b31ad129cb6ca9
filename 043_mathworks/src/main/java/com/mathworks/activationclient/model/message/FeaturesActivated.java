/*
 * Message that scans the activated feature names once, at construction, for MATLAB in any letter
 * case.
 */
package com.mathworks.activationclient.model.message;

import java.util.List;

public class FeaturesActivated implements ActivationMessage {
    private static final String MATLAB_FEATURE = "MATLAB";
    private boolean includesMatlab = false;

    /**
     * An empty list leaves the flag false, and duplicates change nothing; e.g. ["Simulink",
     * "matlab"] gives true.
     */
    public FeaturesActivated(List<String> features) {
        for (String feature : features) {
            if (feature.equalsIgnoreCase(MATLAB_FEATURE)) {
                includesMatlab = true;
            }
        }
    }

    public boolean allowsUserToStartMatlab() {
        return includesMatlab;
    }
}
