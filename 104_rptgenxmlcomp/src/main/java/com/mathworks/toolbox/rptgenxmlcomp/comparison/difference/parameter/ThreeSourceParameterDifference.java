/*
 * Combines a three-source parameter difference with access to its owning node's three-source
 * difference, so callers can step from a parameter up to its node.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter;

import com.mathworks.comparisons.difference.three.ThreeSourceDifference;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;

public interface ThreeSourceParameterDifference extends ThreeSourceDifference<LightweightParameter>,
        HasParent<ThreeSourceDifference<LightweightNode>> {

}
