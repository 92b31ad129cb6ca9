package com.mathworks.cmlink.util.system;

/*
 * Stand-in for the host's source-control library class (com.mathworks.cmlink.util.system, in no
 * part): a file that does not parse as XML. Called members only.
 */
public class InvalidXMLFileException extends Exception {
    public InvalidXMLFileException(Throwable cause) {
        super(cause);
    }
}
