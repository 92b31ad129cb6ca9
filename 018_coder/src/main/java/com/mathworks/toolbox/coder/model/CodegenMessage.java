package com.mathworks.toolbox.coder.model;

/**
 * A message produced by code generation, located within a function's source.
 **/
public interface CodegenMessage {
    /**
     * @return identifier, a structured name for the message
     */
    String getId();

    /**
     * @return function attached
     */
    Function getFunction();

    /**
     * @return position of error/warning in character index based indexing
     */
    int getPosition();

    /**
     * @return number of characters constituting the error/warning
     */
    int getLength();

    /**
     * @return localized error message
     */
    String getText();

}
