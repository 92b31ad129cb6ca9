/*
 * A checked exception that carries only a caller-supplied message, with no cause.
 */
package com.mathworks.toolbox.distcomp.jobmanager;

public class SavePausedStateException extends Exception {
    public SavePausedStateException( String aMessage ) {
        super( aMessage );
    }
}
