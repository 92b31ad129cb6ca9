package com.mathworks.toolbox.slproject.project.metadata.label.data;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

/**
 * An interface to use for saving and reading label metadata from different
 * formats. T is the representative Java type for the label data.
 */
public interface LabelDataHandler<T> {

    /**
     * Converts data retrieved from the label metadata system to the
     * representative data represented by this handler in String form.
     * Note that the string passed in to this method can be null.
     * 
     * @param data the data to convert
     * @return the data in form T
     * 
     * @throws ProjectException
     */
    T convertFromString(String data) throws ProjectException;

    /**
     * Converts data represented in form T to a String representation for
     * saving to the label metadata system. Note that the data passed
     * in to this method can be null.
     * 
     * @param data the data to convert
     * @return the data in String form or null.
     * 
     * @throws ProjectException
     */
    String convertToString(T data) throws ProjectException;
    
    /**
     * Converts data into String form, suitable for display.
     * Note that the data passed in to this method can be null.
     * 
     * @param data the data to convert
     * @return the data in String form or empty string if the data is null.
     */
    String display(T data);

    /**
     * @return the name of the handled type in String form
     */
    String getTypeName();

    /**
     * @return the Java underlying representation of the data.
     */
    Class<?> getHandledClass();

    /**
     * @return the representative data type in MATLAB.
     */
    String getMatlabDataType();
    
    /**
     * @return the unescaped name of the handled type in String form
     */
    String getDisplayTypeName();
}
