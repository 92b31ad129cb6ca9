/*
 * Answers EditsDriverFacade queries by delegating each call to one XMLComparison held for the
 * facade's lifetime. The node lists come from the comparison's left and right trees, and the files
 * and filters come straight from the comparison.
 */
package com.mathworks.toolbox.rptgenxmlcomp.matlab;

import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.filter.XMLComparisonFilterState;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;

import java.io.File;
import java.util.List;

/**
 * Acts as a facade for {@link com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison XMLComparison} for the
 * {@link EditsDriver}.
 */
public class XMLEditsDriverFacade implements EditsDriverFacade {

    private final XMLComparison fXMLComparison;

    public XMLEditsDriverFacade(final XMLComparison xmlComparison) {
        this.fXMLComparison = xmlComparison;
    }

    @Override
    public List<LightweightNode> getLeftNodeList() {
        // Returns whatever list the left tree's getNodesInTree gives, whether fresh or shared.
        return fXMLComparison.getLeftTree().getNodesInTree();
    }

    @Override
    public List<LightweightNode> getRightNodeList() {
        return fXMLComparison.getRightTree().getNodesInTree();
    }

    @Override
    public File getLeftFile() {
        return fXMLComparison.getLeftFile();
    }

    @Override
    public File getRightFile() {
        return fXMLComparison.getRightFile();
    }

    /**
     * The return type is narrowed to XMLComparisonFilterState, which is what the wrapped
     * comparison returns.
     */
    @Override
    public XMLComparisonFilterState getFilters() {
        return fXMLComparison.getFilters();
    }
}
