/*
 * Checked exception for persistence-directory problems that carries the offending directory value,
 * given with either a message alone or a message and a cause, and readable by callers through
 * getPersistenceDir.
 */
package com.mathworks.toolbox.distcomp.service;

import com.mathworks.toolbox.distcomp.mjs.MJSException;

public class PersistenceDirException extends MJSException {

    private String fPersistenceDir;

    public PersistenceDirException(String message, String persistenceDirVal) {
        super(message);
        fPersistenceDir = persistenceDirVal;
    }

    public PersistenceDirException(String message, Throwable cause, String persistenceDirVal) {
        super(message, cause);
        fPersistenceDir = persistenceDirVal;
    }

    public String getPersistenceDir() {
        return fPersistenceDir;
    }

}
