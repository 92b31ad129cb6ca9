/*
 * Serializable value pairing a parallel tag with a lab count; equals and hashCode both use the two
 * fields, so equal setups also match in hash-based collections.
 */
package com.mathworks.toolbox.distcomp.mjs.pml;

import java.io.Serializable;

/**
 * Data class containing workUnit setup info for ParallelJob.
 */
public class ParallelJobSetupInfo implements Serializable {
    
    private static final long serialVersionUID = -1258748495377033362L;

    private String fParallelTag;
    private int fNumLabs;

    public ParallelJobSetupInfo(String pParallelTag, int pNumLabs) {
        fParallelTag = pParallelTag;
        fNumLabs = pNumLabs;
    }

    public int getNumLabs() {
        return fNumLabs;
    }

    public String getParallelTag() {
        return fParallelTag;
    }
    
    public boolean equals(Object obj) {
        if (!(obj == null) && obj instanceof ParallelJobSetupInfo) {
            ParallelJobSetupInfo other = (ParallelJobSetupInfo) obj;
            return fParallelTag.equals(other.fParallelTag) && fNumLabs == other.fNumLabs;
        }
        
        return false;
    }
    
    public int hashCode() {
        // XOR of the lab count with the tag's hash, using 0 for a null tag; equal objects share
        // both inputs, so their hashes agree.
        return fNumLabs ^ (fParallelTag != null ? fParallelTag.hashCode() : 0);
    }
}
