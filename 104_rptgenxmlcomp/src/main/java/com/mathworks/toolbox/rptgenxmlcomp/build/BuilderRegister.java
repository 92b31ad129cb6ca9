package com.mathworks.toolbox.rptgenxmlcomp.build;

import com.mathworks.toolbox.rptgenxmlcomp.build.impl.BuilderImpl;

/**
 * Provide access to a new instance of the {@link Builder}.
 * 
 */
public class BuilderRegister {
    /**
     * Each call returns a new builder, so callers never share the arguments a builder stores.
     */
    public static Builder getInstance() {
        return new BuilderImpl();
    }
    
    /**
     * This class must never be instantiated. 
     */
    private BuilderRegister() {
    }
}
