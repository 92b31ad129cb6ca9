/*
 * Describes a serializable command that copies one file between a local File and a remote path, in
 * either direction.
 */
package com.mathworks.toolbox.distcomp.remote;

import java.io.File;

public interface CopyCommand extends Command {
    
    File getLocalFile();
    
    String getRemoteFile();
    
    Direction getDirection();
    
    public static enum Direction {
        COPY_TO_REMOTE,
        COPY_FROM_REMOTE
    }

}
