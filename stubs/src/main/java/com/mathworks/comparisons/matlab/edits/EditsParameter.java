/*
 * Stand-in for the host comparison tool's parameter of an edit exported to the engine
 * (com.mathworks.comparisons.matlab.edits.EditsParameter).
 */
package com.mathworks.comparisons.matlab.edits;

public interface EditsParameter {
    String getName();

    String getValue();
}
