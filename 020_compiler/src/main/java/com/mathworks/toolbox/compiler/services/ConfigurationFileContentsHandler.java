/*
 * Stores configuration file text in two string parameters: param.settings.file.uneditable, which
 * is only read here, and param.settings.file.editable, which the getter and the setter share.
 */
package com.mathworks.toolbox.compiler.services;

import com.mathworks.project.impl.model.Configuration;

public class ConfigurationFileContentsHandler implements ConfigurationFileContents {
    @Override
    public String getConfigurationFileContents(Configuration configuration) {
        return configuration.getParamAsString("param.settings.file.uneditable");
    }

    @Override
    public String getAdditionalConfigurationFileContents(Configuration configuration) {
        return configuration.getParamAsString("param.settings.file.editable");
    }

    @Override
    public void setAdditionalConfigurationFileContents(Configuration configuration, String configurationContents) {
        // The setter writes only the editable parameter; the uneditable text is never changed
        // through this class.
        configuration.setParamAsString("param.settings.file.editable", configurationContents);
    }
}
