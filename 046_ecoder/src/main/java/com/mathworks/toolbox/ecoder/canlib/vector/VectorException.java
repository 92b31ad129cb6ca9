package com.mathworks.toolbox.ecoder.canlib.vector;

/**
 * An exception carrying a library error code, a Vector API error code, the
 * name of the Vector API call and an error name.
 */
public class VectorException extends RuntimeException {
    
    /**
     * These fields are set only by the constructor and have no setters, so an instance's codes and
     * names never change.
     */
    private short library_error_code;
    private short vector_api_error_code;    
    private String vector_api_call_name;
    private String error_name;
     
    public VectorException (short libraryErrorCode, short vectorApiErrorCode, String vectorApiCallName, String errorName) {
        // The message joins all four values with single spaces, so a null call name or error name
        // appears as the text "null".
        super (String.valueOf(libraryErrorCode) + " " + String.valueOf(vectorApiErrorCode) + " " + vectorApiCallName + " " + errorName);
        this.library_error_code = libraryErrorCode;
        this.vector_api_error_code = vectorApiErrorCode;
        this.vector_api_call_name = vectorApiCallName; 
        this.error_name = errorName;
    }

    /**
     * Returns the library error code.
     */
    public short getLibraryErrorCode() {
        return this.library_error_code;
    }

    /**
     * Returns the Vector API error code.
     */
    public short getVectorAPIErrorCode() {
        return this.vector_api_error_code;
    }

    /**
     * Returns the name of the Vector API call.
     */
    public String getVectorAPICallName() {
        return this.vector_api_call_name;
    }

    /**
     * Returns the error name.
     */
    public String getErrorName() {
        return this.error_name;
    }

}
