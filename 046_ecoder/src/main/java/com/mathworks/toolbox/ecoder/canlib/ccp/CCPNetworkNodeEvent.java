package com.mathworks.toolbox.ecoder.canlib.ccp;

import java.util.EventObject;

/**
 * A step of a network node's connection to the target; the node defines the type numbers.
 */
public class CCPNetworkNodeEvent extends EventObject {
    private final int fType;

    public CCPNetworkNodeEvent(Object source, int type) {
        super(source);
        fType = type;
    }

    public int getType() {
        return fType;
    }
}
