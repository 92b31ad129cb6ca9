package com.mathworks.toolbox.slproject.project.references;

import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;

/**
 * Thrown when a snapshot is requested that does not exist.
 * 
 */
public class NoStoredSnapshotException extends CoreProjectException {

    /**
     * Thrown by getSnapshotFor when the reference has no child entry.
     */
    NoStoredSnapshotException() {
        super("reference.exception.noSnapshot");
    }

}
