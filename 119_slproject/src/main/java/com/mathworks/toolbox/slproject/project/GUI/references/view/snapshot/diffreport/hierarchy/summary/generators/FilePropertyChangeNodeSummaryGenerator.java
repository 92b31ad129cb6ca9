/*
 * Summarises a single file property change node by running the change's base file change through
 * the per-change generators from FileChangeSummaryGeneratorList, in order. It appends the report
 * of the first generator that accepts the change, passing the node's parent path as the path
 * entry.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators;

import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.UniqueProjectChange;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.file.FileChangePropertyHierarchicalNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.FileChangeSummaryGeneratorList;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.NodeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.ProjectChangeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;

import java.util.Collection;

public class FilePropertyChangeNodeSummaryGenerator implements NodeSummaryGenerator {

    /**
     * Fresh list from produce, so this generator never shares its list with another generator.
     */
    private final Collection<ProjectChangeSummaryGenerator<String>> fFileChangeSummaryGenerators;

    public FilePropertyChangeNodeSummaryGenerator() {
        fFileChangeSummaryGenerators = FileChangeSummaryGeneratorList.produce();
    }

    @Override
    public boolean canHandle(HierarchicalNode<?, ProjectException> node) {
        return node instanceof FileChangePropertyHierarchicalNode;
    }

    @Override
    public String generateReport(HierarchicalNode<?, ProjectException> node) {
        final FileChangePropertyHierarchicalNode fileChangeNode = (FileChangePropertyHierarchicalNode) node;
        final PathEntry<String> path = fileChangeNode.getParentPath();
        final StringBuilder summary = new StringBuilder();
        // The break after the first accepting generator means at most one report is appended, so
        // the result is either empty or the text of a single generator.
        for (ProjectChangeSummaryGenerator<String> changeSummaryGenerator : fFileChangeSummaryGenerators) {
            final UniqueProjectChange projectChange = fileChangeNode.getContents();
            if (projectChange == null) {
                // Nodes without contents produce no summary.
                continue;
            }
            // Each generator is given the base file change taken from the UniqueProjectChange
            // wrapper, together with the node's parent path as its path entry.
            final ProjectChange baseFileChange = projectChange.getBaseFileChange();
            if (changeSummaryGenerator.canHandle(baseFileChange)) {
                summary.append(changeSummaryGenerator.generateReport(baseFileChange, fileChangeNode.getParentPath()));
                break;
            }
        }
        return summary.toString();
    }
}
