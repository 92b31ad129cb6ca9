/*
 * Stores and reads whether a standalone application needs a console window when it runs, kept as
 * the boolean configuration parameter "param.windows.command.prompt". Both methods work directly
 * on the given configuration and hold no state of their own, so the setting travels with the
 * configuration rather than with this object.
 */
package com.mathworks.toolbox.compiler.services;

import com.mathworks.project.impl.model.Configuration;

/**
 * 
 * Default implementation of {@link StandaloneRuntimeSettings}
 * 
 */
public class DefaultStandaloneRuntimeSettings implements StandaloneRuntimeSettings {

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.compiler.services.StandaloneRuntimeSettings#requireConsoleForExecution(com.mathworks.project.impl.model.Configuration, boolean)
     */
    @Override
    public  void requireConsoleForExecution(final Configuration configuration,
                                            final boolean require) {
        configuration.setParamAsBoolean("param.windows.command.prompt", require);
    }

    /* (non-Javadoc)
     * @see com.mathworks.toolbox.compiler.services.StandaloneRuntimeSettings#isConsoleForExecutionRequired(com.mathworks.project.impl.model.Configuration)
     */
    @Override
    public boolean isConsoleForExecutionRequired(final Configuration configuration) {
        return configuration.getParamAsBoolean("param.windows.command.prompt");
    }
}
