/*
 * Summarises a path leaf node as the generic per-change text for the node's file content change,
 * followed on the next line by the node's path, shown as $/ plus the escaped raw path.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.path.PathLeafNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.NodeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.project.snapshot.file.StringPathEntry;

public class PathChangeSummaryGenerator implements NodeSummaryGenerator {

    @Override
    public boolean canHandle(HierarchicalNode<?, ProjectException> node) {
        return node instanceof PathLeafNode;
    }

    @Override
    public String generateReport(HierarchicalNode<?, ProjectException> node) {
        final PathLeafNode pathLeafNode = (PathLeafNode) node;
        final StringPathEntry stringPathEntry = pathLeafNode.getContents();
        final ProjectChange projectChange = pathLeafNode.getFileContentChange();
        // Calls ProjectFileChangeSummaryGenerator directly instead of going through
        // FileChangeSummaryGeneratorList, so the label generator is never tried here. For raw path
        // "a.m" the result is the looked-up change text, a newline, and then "$/a.m".
        return new ProjectFileChangeSummaryGenerator().generateReport(projectChange, stringPathEntry)
               + "\n" + FileDiffPathNodeSummaryGenerator.getFileName(stringPathEntry);
    }
}
