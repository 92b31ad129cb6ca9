package com.mathworks.toolbox.distcomp.remote.spi.plugin;

import com.mathworks.toolbox.distcomp.remote.FulfillmentException;
import com.mathworks.toolbox.distcomp.remote.util.HasMatlabSpecificMessage;

import java.util.ResourceBundle;

/**
 * Represents a failure from the SFTP library that indicates that the command
 * run through the shell has inappropriately produced output that has been
 * interpreted by the library. This occurs when the shell startup files
 * run on the remote machine produce output.
 * <p>
 * The messages come from the resource strings
 * SftpExtraBytesFromShellException.CORE_MESSAGE, MORE_MESSAGE and
 * DOC_LINK_MORE_MESSAGE.
 *</p> 
 */
public class SftpExtraBytesFromShellException extends FulfillmentException 
    implements HasMatlabSpecificMessage {
    
    
    // RESOURCE MANAGEMENT
    private static final String RESOURCE_BASENAME = 
        "com.mathworks.toolbox.distcomp.remote.resources.RES_remote";

    private static String extractResourceString(String resourceStringBasename) {
        final String resourceStringName = SftpExtraBytesFromShellException.class.getSimpleName() + "." + resourceStringBasename;
        
        final ResourceBundle BUNDLE = ResourceBundle.getBundle(RESOURCE_BASENAME);
        return BUNDLE.getString(resourceStringName);
    }




    // MESSAGE CONSTANTS
    private static final String CORE_MESSAGE = extractResourceString("CORE_MESSAGE");
    private static final String MORE_MESSAGE = extractResourceString("MORE_MESSAGE");
    private static final String DOC_LINK_MORE_MESSAGE = extractResourceString("DOC_LINK_MORE_MESSAGE");

    /*
     * The following is a substring of the message of the exception thrown by
     * the SFTP library. It is used to identify whether this exception class should
     * be thrown.
     */
    private static final String RECEIVED_MESSAGE_IS_TOO_LONG = "Received message is too long";


    
    
    
    // CONSTRUCTORS
    SftpExtraBytesFromShellException(Throwable t) {
        super(CORE_MESSAGE + " " + MORE_MESSAGE, t);
    }
    
    
    public String getMatlabSpecificMessage() {
        return CORE_MESSAGE + " " + DOC_LINK_MORE_MESSAGE;
    }
    
    
    
    
    
    
    

    // STATIC METHODS
    /**
     * Returns whether the provided message indicates that the exception in question
     * is an SftpExtraBytesFromShellException
     *
     * @param exceptionMessage
     * @return true if the message contains the "message too long" text
     */
    static boolean isExtraBytesMessage(String exceptionMessage) {
        return exceptionMessage.indexOf(RECEIVED_MESSAGE_IS_TOO_LONG) != -1;
    }

}
