/*
 * Stand-in for the host comparison tool's ordered places of a report that a cursor walks
 * (com.mathworks.comparisons.gui.hierarchical.find.Navigable).
 */
package com.mathworks.comparisons.gui.hierarchical.find;

public interface Navigable<T> {
    /** A cursor before the first place. */
    NextPrevious<T> newAtStart();

    /** A cursor at the place given: the next place is the one after it. */
    NextPrevious<T> newAt(T current);

    /** A cursor after the last place. */
    NextPrevious<T> newAtEnd();
}
