/*
 * Wraps an error message in a checked exception that the MATLAB interface can report, removing one
 * trailing period from the text.
 */
package com.mathworks.toolbox.audio;

import com.mathworks.jmi.MatlabErrorException;

public class AudioException extends java.lang.Exception implements MatlabErrorException {
    private String message;
    
    public AudioException(String errormsg)
    {
        // A null message throws NullPointerException here, and "Done.." keeps one period.
        if (errormsg.endsWith(".")) {
            message = errormsg.substring(0, errormsg.length() - 1);
        } else {
            message = errormsg;
        }    
    }
    
    public String getMessage() {
        return message;
    }
}
