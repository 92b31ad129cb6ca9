/*
 * Declares a log-file switch and a log-file name on a project Configuration;
 * LibraryCompilerService resolves the project ID and forwards its four log methods here.
 */
package com.mathworks.toolbox.compiler.services;

import com.mathworks.project.impl.model.Configuration;

public interface LogFileRuntimeSettings {

    public void enableCreateLogFile(Configuration configuration, boolean createLogFile);

    public boolean isCreateLogFileEnabled(Configuration configuration);

    public void setLogFileName(Configuration configuration, String logFileName);

    public String getLogFileName(Configuration configuration);

}
