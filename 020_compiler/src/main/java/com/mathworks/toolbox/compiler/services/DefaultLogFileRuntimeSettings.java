/*
 * Stores and reads the log-file switch and log-file name as "param.create.log" and
 * "param.log.file", which are the same keys that the Excel add-in settings class uses.
 */
package com.mathworks.toolbox.compiler.services;

import com.mathworks.project.impl.model.Configuration;

public class DefaultLogFileRuntimeSettings implements LogFileRuntimeSettings {
    @Override
    public void enableCreateLogFile(Configuration config, boolean createLogFile) {
        config.setParamAsBoolean("param.create.log", createLogFile);
    }

    @Override
    public boolean isCreateLogFileEnabled(Configuration config) {
        return config.getParamAsBoolean("param.create.log");
    }

    @Override
    public void setLogFileName(Configuration config, String nameOfLogFile) {
        config.setParamAsString("param.log.file", nameOfLogFile);
    }

    @Override
    public String getLogFileName(Configuration config) {
        return config.getParamAsString("param.log.file");
    }
}
