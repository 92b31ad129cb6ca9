package com.mathworks.toolbox.distcomp.remote.util;

/** Classes implementing this interface support one method call to get a MATLAB-specific message. */
public interface HasMatlabSpecificMessage {

    /** Gets the MATLAB-specific message to include in the string describing this object.  */
    public String getMatlabSpecificMessage();
}
