/*
 * Stand-in for the host comparison tool's view of a comparison's edits for the engine
 * (com.mathworks.comparisons.matlab.edits.EditsView): the parameters on each side.
 */
package com.mathworks.comparisons.matlab.edits;

import com.mathworks.comparisons.util.Side;

import java.util.List;

public interface EditsView {
    List<EditsParameter> getParameters(Side side);
}
