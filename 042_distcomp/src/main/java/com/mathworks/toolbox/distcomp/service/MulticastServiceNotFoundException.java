/*
 * Accessor exception carrying the MulticastServiceNotFound error code with no message arguments;
 * only classes in this package can construct it.
 */
package com.mathworks.toolbox.distcomp.service;

import com.mathworks.toolbox.distcomp.util.AccessorException;

public final class MulticastServiceNotFoundException extends AccessorException {

    MulticastServiceNotFoundException(){
        super(ServiceAccessorErrorCode.MulticastServiceNotFound);
    }


    @Override
    protected String[] getMessageArguments() {
        return new String[]{};
    }

}
