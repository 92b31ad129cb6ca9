/*
 * Stores and reads whether COM and Excel components are registered only on the development
 * machine, as the boolean "param.user.only.registration".
 */
package com.mathworks.toolbox.compiler.services;

import com.mathworks.project.impl.model.Configuration;

public class DefaultComAndExcelRuntimeSettings implements ComAndExcelRuntimeSettings {
    @Override
    public void registerOnlyOnDevMachine(Configuration config, boolean registerOnlyOnDevMachine) {
        config.setParamAsBoolean("param.user.only.registration", registerOnlyOnDevMachine);
    }

    @Override
    public boolean isRegisteredOnlyOnDevMachine(Configuration config) {
        return config.getParamAsBoolean("param.user.only.registration");
    }
}
