/*
 * Registers as a DOM node customizer but declines every node: canCustomizeNode always returns
 * false, and customizeNode leaves the node as it is.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.labelData.customizations;

import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;
import com.mathworks.toolbox.rptgenxmlcomp.dom.DOMNodeCustomizer;

public class LabelDataDomNodeCustomizer implements DOMNodeCustomizer
{

    @Override
    public boolean canCustomizeNode(ComparisonNode comparisonNode)
    {
        return false;
    }

    @Override
    public void customizeNode(ComparisonNode comparisonNode, Side side)
    {

    }

}
