/*
 * A registry of comparison node types with an ordered list of processing steps. Types can be
 * looked up by main type name, by a subtype ID's main type, or by a node. setComparisonNodeType
 * classifies a node and assigns it a type ID.
 */
package com.mathworks.toolbox.rptgenxmlcomp.pattern;

import com.mathworks.toolbox.rptgenxmlcomp.dom.ComparisonNode;
import com.mathworks.toolbox.rptgenxmlcomp.nodetypeid.SubTypeID;
import com.mathworks.toolbox.rptgenxmlcomp.pattern.step.ProcessingStep;
import com.mathworks.util.Disposable;

import java.util.List;

public interface ComparisonPattern extends Disposable{
    public List<ProcessingStep> getProcessingSequence();

    public ComparisonNodeType getComparisonNodeType(String mainTypeName);

    public ComparisonNodeType getComparisonNodeType(SubTypeID id);

    public ComparisonNodeType getComparisonNodeType(ComparisonNode node);

    public void setComparisonNodeType(ComparisonNode node);

}
