/*
 * Declares a file label as seen through the MATLAB API: its name, data that can be read and
 * replaced, and its category identifier and FileLabel; only the data calls declare
 * MatlabAPIException.
 */
package com.mathworks.toolbox.slproject.project.matlab.api;

import com.mathworks.toolbox.slproject.project.metadata.label.CategoryIdentifier;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;

public interface FileLabelFacade {

    String getName();

    Object getData() throws MatlabAPIException;
    
    void setData(Object data) throws MatlabAPIException;

    CategoryIdentifier getCategory();
    
    FileLabel getLabel();
}
