/*
 * Stand-in for the host comparison tool's node of the edits exported to the engine
 * (com.mathworks.comparisons.matlab.edits.EditsNode).
 */
package com.mathworks.comparisons.matlab.edits;

import java.util.List;

public interface EditsNode {
    String getName();

    boolean isEdited();

    List<EditsParameter> getParameters();

    EditsNode getParent();

    EditsNode getPartner();
}
