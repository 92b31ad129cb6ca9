package com.mathworks.toolbox.distcomp.uddadaptor;

import net.jini.core.event.RemoteEvent;

/**
 * A simple interface that is used by Jini remote event listeners to access methods
 * on the generic adaptors. This is implemented by the ProxyToUddAdaptor class.
 *
 */

interface MatlabEventAdaptor {
    public void fireMatlabEvent (RemoteEvent theEvent);
}
