/*
 * Immutable two-level priority for a scheduling unit. Values order first by the coarse number and
 * then by the sub-number. equals and hashCode use the same two fields, so compareTo returns 0
 * exactly when equals is true.
 */
package com.mathworks.toolbox.distcomp.mjs.core.scheduler.schedulingunit;

import java.util.Objects;

/**
 * An expression of the importance of a SchedulingUnit.
 */
public final class SchedulingPriority implements Comparable<SchedulingPriority> {
    private final long fPriority;
    private final long fSubPriority;
    
    /**
     * @param priority
     *  A coarse-grained number.
     *  
     * @param subPriority
     *  A fine-grained tie-breaker number.
     */
    public SchedulingPriority(long priority, long subPriority) {
        fPriority = priority;
        fSubPriority = subPriority;
    }
    
    @Override
    public int compareTo(SchedulingPriority other) {
        assert other != null : "Scheduling priority cannot be null!";
        // Compares lexicographically. For (1, 9) against (2, 0) the coarse values differ, so the
        // result is negative without looking at the sub-numbers. For (3, 1) against (3, 4) the
        // sub-numbers decide, again giving a negative result.
        final int priorityDiff = Long.compare(fPriority, other.fPriority);
        return priorityDiff == 0
                ? Long.compare(fSubPriority, other.fSubPriority)
                : priorityDiff;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        
        if (!(obj instanceof SchedulingPriority)) {
            return false;
        }
        
        final SchedulingPriority other = (SchedulingPriority) obj;
        return fPriority == other.fPriority
                && fSubPriority == other.fSubPriority;
    }
    
    @Override
    public int hashCode() {
        return Objects.hash(fPriority, fSubPriority);
    }
    
    @Override
    public String toString() {
        return "Scheduling Priority [priority=" + fPriority + ", subPriority=" + fSubPriority + "]";
    }
}
