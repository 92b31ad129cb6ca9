/*
 * Declares reading and writing a project's output file type as a string.
 */
package com.mathworks.toolbox.compiler.services;

import com.mathworks.project.impl.model.Configuration;

public interface OutputFileType {

    public String getOutputFileType(Configuration configuration);

    public void setOutputFileType(Configuration configuration, String outputFileType);

}
