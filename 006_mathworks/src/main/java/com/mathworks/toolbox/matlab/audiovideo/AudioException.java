package com.mathworks.toolbox.matlab.audiovideo;

import com.mathworks.jmi.MatlabErrorException;

/**
 * An AudioException is thrown when a problem occurs regarding audio
 * recording or playback.
 */
public class AudioException extends Exception implements MatlabErrorException 
{
    private String message;
    
    /**
     * Message must be non-null. Only one trailing period is removed: "Done." becomes "Done",
     * "Done.." becomes "Done.".
     */
    public AudioException(String message)
    {
        // drop a trailing period from the message
        if (message.endsWith(".")) {
            this.message = message.substring(0, message.length() - 1);
        }
        else {
            this.message = message;
        }
    }
    
    @Override
    public String getMessage()
    {
        return message;
    }
}
