package com.mathworks.toolbox.distcomp.remote.cli;

import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterImpl;
import com.mathworks.toolbox.distcomp.remote.util.PathUtils;

import java.io.File;

/**
 * @param <V> The type of value that this parameter stores.
 */
@SuppressWarnings("serial")
public class GlobalParameter<V> extends ParameterImpl<V>
{
    /**
     * Private enum that stores all the string constants that will be used as the identifiers
     * for the GlobalParameter instances.
     */
    private enum Key implements Parameter.PersistentKey
    {
        /**
         * Each constant is the identifier of one parameter below. Only COMMAND_TYPE and
         * REMOTE_HOST are created as required, and REMOTE_HOST's value type is String[] rather
         * than String.
         */
        COMMAND_TYPE, HELP, LOG, PROTOCOL, QUIET, REMOTE_HOST, REMOTE_PLATFORM_TYPE, USE_BACKSLASH
    }
    
    /**
     * Defines the type of command to run, e.g. shell, copy or tunnel.
     */
    public static final Parameter<String> COMMAND_TYPE = new GlobalParameter<String>(Key.COMMAND_TYPE, true, String.class);
    
    /**
     * Displays usage text and exits.
     */
    public static final Parameter<Boolean> HELP = new GlobalParameter<Boolean>(Key.HELP, false, Boolean.class);
    
    /**
     * Specifies the path of a local file to which log messages, exceptions and stack traces are
     * written.
     */
    public static final Parameter<File> LOG = new GlobalParameter<File>(Key.LOG, false, File.class);
    
    /**
     * Identifies the protocol being used.
     */
    public static final Parameter<String> PROTOCOL = new GlobalParameter<String>(Key.PROTOCOL, false, String.class);
    
    /**
     * Print error messages only.
     */
    public static final Parameter<Boolean> QUIET = new GlobalParameter<Boolean>(Key.QUIET, false, Boolean.class);
    
    /**
     * Remote host, including port if non-standard is used, using the format
     * <code>{@var hostname[:port]}</code>.
     */
    public static final Parameter<String[]> REMOTE_HOST = new GlobalParameter<String[]>(Key.REMOTE_HOST, true, String[].class);
    
    /**
     * Platform type of remote system.
     */
    public static final Parameter<PathUtils.PlatformType> REMOTE_PLATFORM_TYPE = new GlobalParameter<PathUtils.PlatformType>(Key.REMOTE_PLATFORM_TYPE, false, PathUtils.PlatformType.class);
    
    /** 
     * Will use '\\' as a path separator, but normalised for remote system.
     */
    public static final Parameter<Boolean> USE_BACKSLASH = new GlobalParameter<Boolean>(Key.USE_BACKSLASH, false, Boolean.class);

    
    /**
     * Constructs a new GlobalParameter with the given values.
     * @param id The ID of the new GlobalParameter instance.
     * @param required Whether or not this is a required parameter.
     * @param type The type of value that this class stores.
     */
    private GlobalParameter(final Parameter.PersistentKey id, final boolean required, final Class<V> type)
    {
        // Private, so only this class can create instances. The global parameters are therefore
        // exactly the constants declared above, each with the value class passed in matching V.
        super(id, required, type);
    }
}
