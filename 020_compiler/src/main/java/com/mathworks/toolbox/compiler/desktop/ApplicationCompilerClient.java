/*
 * Desktop client for MATLAB Compiler that supplies its title-bar text and opens on the standalone
 * target by default.
 */
package com.mathworks.toolbox.compiler.desktop;

import java.awt.Component;

public class ApplicationCompilerClient extends DeploytoolToolstripClient {

    private static final String TITLE_BAR = "MATLAB Compiler"; // NOI18N
    private static final String DEFAULT_TARGET = "target.ezdeploy.standalone";
    
    public static Component getInstance() {
        return getInstance(DEFAULT_TARGET);
    }

    @Override
    protected String getTitleBarString() {
        return TITLE_BAR;
    }
    
    @Override
    protected String getDefaultTarget() {
        return DEFAULT_TARGET;
    }
}
