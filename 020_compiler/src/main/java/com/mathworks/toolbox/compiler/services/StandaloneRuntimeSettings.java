/*
 * Declares a setting for whether a configuration's standalone executable needs a console to run.
 */
package com.mathworks.toolbox.compiler.services;

import com.mathworks.project.impl.model.Configuration;

public interface StandaloneRuntimeSettings {
    void requireConsoleForExecution(Configuration config, boolean enable);
    boolean isConsoleForExecutionRequired(Configuration config);
}
