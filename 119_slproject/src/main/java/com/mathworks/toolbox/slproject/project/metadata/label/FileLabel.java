package com.mathworks.toolbox.slproject.project.metadata.label;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.io.File;

/**
 * Provides an access to the label of particular file.
 */
public interface FileLabel extends Label {

    /**
     * Set the data for the file, label, category pair
     *
     * @param value any type of data is passed
     * @throws ProjectException project exception
     */
    void setData(Object value) throws ProjectException;

    /**
     * Obtains the data for a particular pair category-label.
     *
     * @throws ProjectException the standard application exception
     */
    Object getData() throws ProjectException;

    /**
     * Provides the stored file attached to that particular label
     */
    File getFile();

}
