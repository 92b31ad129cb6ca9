/*
 * Describes which node and attribute filters are active, as index lists, and which node and
 * attribute match states are selected.
 */
package com.mathworks.toolbox.rptgenxmlcomp.filter;

import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonAttribute;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;

import java.util.EnumSet;
import java.util.List;

public interface VisibilityParameterSet {

    List<Integer> getActiveNodeFilterIndices();

    List<Integer> getActiveAttributeFilterIndices();

    EnumSet<ComparisonNode.MatchState> getNodeMatchStates();

    EnumSet<ComparisonAttribute.MatchState> getAttributeMatchStates();

}
