/*
 * Stand-in for the host comparison tool's plug-in that makes the edits view of a comparison
 * (com.mathworks.comparisons.matlab.edits.EditsViewPlugin).
 */
package com.mathworks.comparisons.matlab.edits;

public interface EditsViewPlugin<C> {
    EditsView create(C comparison);
}
