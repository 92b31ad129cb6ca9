package com.mathworks.toolbox.compiler.services;

import com.mathworks.project.impl.model.Configuration;

/**
 * Reads and writes an Excel add-in configuration's log-file settings: a create flag and the file
 * name.
 */
public interface ExcelAddinRuntimeSettings {

    /*
     * If this boolean flag is true, then a log file will be created
     */
    public void enableCreateLogFile(final Configuration configuration,
                                    final boolean enable);

    /**
     * Returns the flag set by enableCreateLogFile.
     */
    public boolean isCreateLogFileEnabled(final Configuration configuration);
    
    /*
     * Sets the parameter for the name of the optional log file
     */
    public void setLogFileName(final Configuration configuration,
                               final String name);
    
    /*
     * Returns the parameter for the name of the optional log file 
     */
    public String getLogFileName(final Configuration configuration);
}
