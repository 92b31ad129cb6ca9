/*
 * Serializable holder for two parallel arrays, target IDs and byte counts, returned exactly as
 * given; getWorkUnitIDs returns the array passed as targetIDs.
 */
package com.mathworks.toolbox.distcomp.util;

import java.io.Serializable;

import net.jini.id.Uuid;

public class MethodReturnValueSizes implements Serializable {
    
    private Uuid[] fTargetIDs;
    private int[] fNumBytes;
    
    public MethodReturnValueSizes(Uuid[] targetIDs, int[] numBytes){
        fTargetIDs = targetIDs;
        fNumBytes = numBytes;
    }
    
    public int[] getNumBytes(){
        return fNumBytes;
    }
    
    public Uuid[] getWorkUnitIDs(){
        return fTargetIDs;
    }

}
