/*
 * Contract for the generators that DiffSummaryReportGenerator dispatches to: canHandle picks the
 * nodes a generator accepts, and generateReport is called only for a node that canHandle accepted.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

public interface NodeSummaryGenerator {
    boolean canHandle(HierarchicalNode<?, ProjectException> node);

    String generateReport(HierarchicalNode<?, ProjectException> node);
}
