/*
 * Holds a start, an end and a step, and produces port numbers by giving them to a new
 * RangeIterator on each call to iterator(). The same object can therefore be iterated any number
 * of times and serialized as just those three ints. Equality and hashing depend on exactly those
 * three values.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.util.RangeIterator;

import java.io.Serializable;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

/**
 * A RangePortsToTry is an Iterable of Integer port numbers. It uses the passed-in range to
 * generate port numbers for iteration.
 */
public class RangePortsToTry implements Iterable<Integer>, Serializable {
    private static final long serialVersionUID = -7721959073030499872L;
    private final int fStart;
    private final int fEnd;
    private final int fStep;

    /**
     * Package-private; the values are stored without checks, so any limits on the range are
     * applied by RangeIterator.
     */
    RangePortsToTry(final int start, final int end, final int step) {
        fStart = start;
        fEnd = end;
        fStep = step;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final RangePortsToTry rangePortsToTry = (RangePortsToTry) o;

        return fStart == rangePortsToTry.fStart &&
               fEnd == rangePortsToTry.fEnd &&
               fStep == rangePortsToTry.fStep;
    }

    @Override
    public int hashCode() {
        // For start 1, end 2 and step 3, the result goes 1, then 31*1+2=33, then 31*33+3=1026.
        int result = fStart;
        result = 31 * result + fEnd;
        result = 31 * result + fStep;
        return result;
    }

    @Override
    public String toString() {
        return "RangePortsToTry{" +
               "fStart=" + fStart +
               ", fEnd=" + fEnd +
               ", fStep=" + fStep +
               '}';
    }

    @Override
    @NotNull
    public Iterator<Integer> iterator() {
        return new RangeIterator(fStart, fEnd, fStep);
    }
}
