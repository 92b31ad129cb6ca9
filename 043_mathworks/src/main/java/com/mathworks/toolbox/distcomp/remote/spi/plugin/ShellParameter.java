/*
 * Defines two optional, non-secret parameters for commands run through a shell: free-form
 * command-line options as a String, and an Environment for the locally started process.
 */
package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.Environment;
import com.mathworks.toolbox.distcomp.remote.Parameter;
import com.mathworks.toolbox.distcomp.remote.ParameterImpl;

/**
 * Parameters that can be used when specifying commands executed in a shell.
 */
public class ShellParameter<V> extends ParameterImpl<V> {
    
    private enum Key implements PersistentKey { FREE_FORM_PARAMETERS, LOCAL_ENVIRONMENT }
    
    /**
     * Held as one string; RshShellSender splits it on whitespace into separate arguments.
     */
    public static final Parameter<String> FREE_FORM_PARAMETERS
        = new ShellParameter<String>(Key.FREE_FORM_PARAMETERS,
                                     false, false,
                                     String.class);
    
    public static final Parameter<Environment> LOCAL_ENVIRONMENT 
        = new ShellParameter<Environment>(Key.LOCAL_ENVIRONMENT, 
                                          false, false,
                                          Environment.class);
    
    /**
     * Unlike the rsh and SSH parameter classes, this constructor supplies no suggested value.
     */
    private ShellParameter(PersistentKey key, boolean isSecret, boolean isRequired, Class<V> valueClass) {
        super(key, isSecret, isRequired, valueClass);
    }


    protected String getSimpleName() {
        return ShellParameter.class.getSimpleName();
    }
    
}
