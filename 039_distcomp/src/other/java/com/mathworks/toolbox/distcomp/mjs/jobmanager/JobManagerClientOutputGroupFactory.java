/*
 * Hands out one OutputGroup held in a static field and shared by every instance of this factory in
 * the JVM. setOutputGroup must run before createOutputGroup, which otherwise throws. A static
 * field is not serialized, so a deserialized copy returns whatever group was set in its own JVM.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.peerrmi.ClientOutputGroupCreationException;
import com.mathworks.toolbox.distcomp.mjs.peerrmi.ClientOutputGroupFactory;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;

import java.io.Serializable;

/**
 * Factory that returns the statically configured OutputGroup.
 */
public final class JobManagerClientOutputGroupFactory implements ClientOutputGroupFactory, Serializable {
    
    static final private long serialVersionUID = 8739789902965438807L;
    
    static private volatile OutputGroup sOutputGroup; 
    
    static synchronized public void setOutputGroup(OutputGroup outputGroup) {
        sOutputGroup = outputGroup;
    }
    
    @Override
    synchronized public OutputGroup createOutputGroup(Instance instance) throws ClientOutputGroupCreationException {
        // Read once into a local so the null check and the return see the same value.
        OutputGroup outputGroup = sOutputGroup;
        if (outputGroup == null) {
            // The instance argument appears only in this error text.
            String message = "Can not return OutputGroup for " + instance;
            throw new ClientOutputGroupCreationException(message);
        }
        
        return outputGroup;
    }
}
