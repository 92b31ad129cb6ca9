package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterImpl;

/**
 * This class contains parameters that can be set which will change the
 * behavior of the MDCS.
 * 
 * It is sub-classed from ParameterImpl to get saving/restoring only.
 */

public final class MDCSParameter<V> extends ParameterImpl<V> {

    /* Define parameter keys */
    private enum Key implements Parameter.PersistentKey {
        /** The port that the command listener listens for commands on. */ 
        REMOTE_COMMAND_PORT,
        /** The length of time that a worker;MJS or mds waits on reading data over a command socket from the machine
         running the MATLAB client MDCE in an open mode. */
        SOCKET_TIMEOUT_SECS
    }
    
    /* Define parameter ids and default values */    
    public static final Parameter<Integer> REMOTE_COMMAND_PORT
        = new MDCSParameter<Integer>(Key.REMOTE_COMMAND_PORT, true, Integer.class, 
                PortConfig.getDefaultRemoteCommandPort());
    
    /**
     * Not persistent, unlike REMOTE_COMMAND_PORT, so its value is not saved and restored. It
     * defaults to 0.
     */
    public static final Parameter<Integer> SOCKET_TIMEOUT_SECS
        = new MDCSParameter<Integer>(Key.SOCKET_TIMEOUT_SECS, false, Integer.class, 
                0);
    
    /* Constructor */
    private MDCSParameter(PersistentKey key, boolean persistent, Class<V> type, V defaultValue) {
        // Private, so the two constants above are the only instances of this parameter type.
        super(key, persistent, type, defaultValue);
    }
}
