/*
 * Stand-in for the host comparison tool's cursor over the places of a report
 * (com.mathworks.comparisons.gui.hierarchical.find.NextPrevious): the place after it and the place
 * before it.
 */
package com.mathworks.comparisons.gui.hierarchical.find;

public interface NextPrevious<T> {
    boolean hasNext();

    /** Moves the cursor forward past the next place and returns it. */
    T next();

    boolean hasPrevious();

    /** Moves the cursor back past the place before it and returns it. */
    T previous();

    /** The item last stepped to, or null before the first step. */
    T get();
}
