package com.mathworks.toolbox.rptgenxmlcomp.matlab;

import com.mathworks.comparisons.filter.ComparisonFilterState;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

import java.io.File;
import java.util.List;

/**
 * Acts as a facade for the bits of {@link com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison}
 * that {@link EditsDriver} needs.
 */
public interface EditsDriverFacade {
    /**
     * @return
     *      The nodes in the left hand side comparison tree, in depth first order.
     */
    List<LightweightNode> getLeftNodeList();

    /**
     * @return
     *      The nodes in the right hand side comparison tree, in depth first order.
     */
    List<LightweightNode> getRightNodeList();

    /**
     * @return
     *      The left hand side file.
     */
    File getLeftFile();

    /**
     * @return
     *      The right hand side file.
     */
    File getRightFile();

    /**
     * @return
     *      The filters that the comparison is currently using.
     */
    ComparisonFilterState getFilters();
}
