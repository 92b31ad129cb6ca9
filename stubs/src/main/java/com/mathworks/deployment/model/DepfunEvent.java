package com.mathworks.deployment.model;

/* Stand-in for the host's deployment framework (not in any part): the end of a file analysis, with what it found
 * beside the files (the support packages, by name). */
public class DepfunEvent {
    private final Object[] fData;

    public DepfunEvent(Object[] data) {
        fData = data.clone();
    }

    /** The data as the analysis handed it on. */
    public Object[] getObjectData() {
        return fData.clone();
    }

    public Object[] getData() {
        return fData.clone();
    }
}
