/*
 * A checked exception holding only the message passed to it.
 */
package com.mathworks.toolbox.distcomp.jobmanager;

public class SaveRunningStateException extends Exception {
    public SaveRunningStateException( String aMessage ) {
        super( aMessage );
    }
}
