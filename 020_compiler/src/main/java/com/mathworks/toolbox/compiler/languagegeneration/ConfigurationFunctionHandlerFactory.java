/*
 * Picks a handler for a project configuration from its "param.target.type" value: Python targets
 * get PythonConfigurationFunctionHandler, and every other supported target gets
 * ConfigurationFunctionHandler.
 */
package com.mathworks.toolbox.compiler.languagegeneration;

import com.mathworks.project.api.ReadableConfiguration;
import com.mathworks.toolbox.compiler_examples.generation.DeployedFunctionHandler;
import com.mathworks.toolbox.compiler_examples.generation.LanguageType;

public class ConfigurationFunctionHandlerFactory implements DeployedFunctionHandlerFactory {
    private final ReadableConfiguration fConfiguration;

    public ConfigurationFunctionHandlerFactory(ReadableConfiguration configuration) {
        fConfiguration = configuration;
    }

    @Override
    public DeployedFunctionHandler create() {
        // fromTargetString throws UnsupportedOperationException for an unrecognised target, so
        // create fails instead of falling back; each call builds a new handler.
        LanguageType type = LanguageTypeConverter.fromTargetString(fConfiguration.getParamAsString("param.target.type"));
        if (type == LanguageType.PYTHON) {
            return new PythonConfigurationFunctionHandler(fConfiguration);
        } else {
            return new ConfigurationFunctionHandler(fConfiguration);
        }
    }
}
