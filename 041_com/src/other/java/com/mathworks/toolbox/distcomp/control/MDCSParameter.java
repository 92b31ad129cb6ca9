/*
 * Declares three typed parameters, each with a persistent key, a required flag, a value type and a
 * default. Only the remote command port is marked required, and its default comes from PortConfig.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterImpl;

/**
 * <p>A strongly-typed parameter.</p>
 */
public final class MDCSParameter<V> extends ParameterImpl<V> {
    private static final long serialVersionUID = 4811838664498198835L;

    private static enum Key implements Parameter.PersistentKey {
        REMOTE_COMMAND_PORT, SOCKET_TIMEOUT_SECS, SCRIPT_SECRET_PATH
    }

    /**
     * This parameter specifies the port to use for the remote command listener
     */
    public static final Parameter<Integer> REMOTE_COMMAND_PORT_PARAM =
            new MDCSParameter<Integer>(Key.REMOTE_COMMAND_PORT, true, Integer.class,
                    PortConfig.getDefaultRemoteCommandPort());

    /**
     * Optional integer parameter with a default of 0.
     */
    public static final Parameter<Integer> SOCKET_TIMEOUT_SECS_PARAM =
            new MDCSParameter<Integer>(Key.SOCKET_TIMEOUT_SECS, false, Integer.class, 0);

    /**
     * Optional string parameter with an empty default.
     */
    public static final Parameter<String> SCRIPT_SECRET_PATH_PARAM =
            new MDCSParameter<String>(Key.SCRIPT_SECRET_PATH, false, String.class, "");

    private MDCSParameter(Parameter.PersistentKey key, boolean requiredFlag, Class<V> type, V defaultValue) {
        super(key, requiredFlag, type, defaultValue);
    }

    /**
     * Returns the same name for every parameter declared here.
     */
    protected String getSimpleName() {
        return MDCSParameter.class.getSimpleName();
    }
}
