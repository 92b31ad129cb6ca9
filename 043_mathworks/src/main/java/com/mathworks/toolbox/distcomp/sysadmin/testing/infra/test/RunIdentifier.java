package com.mathworks.toolbox.distcomp.sysadmin.testing.infra.test;

import java.io.Serializable;
import java.util.UUID;

/*
 * RunIdentifier for run.
 * 
 * The workspace cleaner for one test run must be sure that it's only trying
 * to clean up its own workspace. This means if we validate the ID that it
 * should not be able to interrupt another run.
 */
public class RunIdentifier implements Serializable {

    /**
     * A 32-bit hash of a random UUID. Two identifiers are equal only when these integers match.
     * The value travels with the runnable test when it is serialised.
     */
    private Integer fID;

    public RunIdentifier() {
        this.fID = UUID.randomUUID().hashCode();
    }

    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof RunIdentifier) {
            return fID.equals(((RunIdentifier) obj).fID);
        } else {
            return false;
        }
    }

    public int hashCode() {
        return fID.hashCode();
    }
}
