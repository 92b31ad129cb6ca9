/*
 * Holds an immutable pairing of an attempt number with a port value string, serializable, with
 * equality and hashing based on both fields.
 */
package com.mathworks.toolbox.distcomp.mjs.workunit;

import java.io.Serializable;
import java.util.Objects;

/**
 * An attempt number paired with a parallel port value.
 */
public final class ParallelPortInfo implements Serializable {

    private static final long serialVersionUID = 0L;
    
    /**
     * The attempt number.
     */
    private final int fAttempt;
    
    /**
     * The port value.
     */
    private final String fValue;
    
    public ParallelPortInfo(final int attempt,
                            final String value) {
        fAttempt = attempt;
        fValue = value;
    }

    /**
     * @return The attempt number.
     */
    public int getAttempt() {
        return fAttempt;
    }

    /**
     * @return The port value.
     */
    public String getValue() {
        return fValue;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // A null or a different class is never equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final ParallelPortInfo other = (ParallelPortInfo) obj;
        // Objects.equals lets a null value match only another null value.
        return fAttempt == other.fAttempt &&
               Objects.equals(fValue, other.fValue);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal instances share a hash code.
        return Objects.hash(fAttempt, fValue);
    }

}
