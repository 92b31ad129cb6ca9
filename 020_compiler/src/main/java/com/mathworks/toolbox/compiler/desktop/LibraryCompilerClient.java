package com.mathworks.toolbox.compiler.desktop;

import java.awt.Component;

/**
 * The <code>LibraryCompilerClient</code> is a specialization of the {@link DeploytoolToolstripClient}
 *  for library-format targets.
 *
 */
public class LibraryCompilerClient extends DeploytoolToolstripClient {

    private static final String TITLE_BAR = "MATLAB Compiler";
    private static final String DEFAULT_TARGET = "target.ezdeploy.library";
    
    /**
     * Creates top-level {@link Component} for this client.
     *
     * @return The top-level {@link Component} for this client.
     */
    public static Component getInstance() {
        // Opens the client with the library target. getDefaultTarget returns the same constant.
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
