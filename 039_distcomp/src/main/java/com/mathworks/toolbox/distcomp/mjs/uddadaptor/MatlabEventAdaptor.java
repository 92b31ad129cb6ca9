package com.mathworks.toolbox.distcomp.mjs.uddadaptor;

import net.jini.core.event.RemoteEvent;

/**
 * An interface to be implemented by classes that will adapt Jini RemoteEvents
 * as they arrive and fire them as JavaEvents through MATLAB's event interface
 */
public interface MatlabEventAdaptor {
    /** The interface method to fire a matlab event */
    public void fireMatlabEvent( RemoteEvent evt );
}
