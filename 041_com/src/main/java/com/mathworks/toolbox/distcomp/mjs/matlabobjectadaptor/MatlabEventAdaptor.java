package com.mathworks.toolbox.distcomp.mjs.matlabobjectadaptor;

import java.util.EventObject;

/**
 * Receives each event passed on by DistcompObjectRemoteEventListener.notify, one call per event.
 */
public interface MatlabEventAdaptor {

    /**
     * All event adaptors of this interface must have a method like this to fire an event of the
     * specified type.
     * 
     * @param event the event to fire
     */
    public void fireMatlabEvent( EventObject event );
}
