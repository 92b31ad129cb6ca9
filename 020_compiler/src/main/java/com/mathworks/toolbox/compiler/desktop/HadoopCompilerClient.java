package com.mathworks.toolbox.compiler.desktop;

import java.awt.Component;

/**
 * Client for the map-reduce target, with a fixed title bar text.
 */
public class HadoopCompilerClient extends DeploytoolToolstripClient {

    private static final String TITLE_BAR = "MATLAB Compiler";
    private static final String DEFAULT_TARGET = "target.ezdeploy.map.reduce";
    
    /**
     * Gets the client instance for the default Hadoop target.
     * 
     * @return The client instance.
     */
    public static Component getInstance() {
        // Uses the same target string that getDefaultTarget() returns; keep the two in step.
        return getInstance(DEFAULT_TARGET);
    }

    /**
     * Gets the title bar string for the Hadoop compiler tool.
     * 
     * @return The string corresponding to the title bar.
     */
    @Override
    protected String getTitleBarString() {
        return TITLE_BAR;
    }
    
    /**
     * Gets the default package target for this Hadoop app
     * 
     * @return The String corresponding to the package target.
     */
    @Override
    protected String getDefaultTarget() {
        return DEFAULT_TARGET;
    }
}
