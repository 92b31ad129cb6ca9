/*
 * Turns a selected node of the project diff tree into a plain-text summary by asking a fixed,
 * ordered list of node summary generators which one accepts the node. The list is built once from
 * a ProjectComparison. The constructor hands the comparison's files, labels and path sections to
 * the generators that need them, so every report comes from the same comparison for the lifetime
 * of this object. generateFor walks the list in order and returns the report of the first
 * generator whose canHandle accepts the node.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary;

import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.AllPathChangesSummaryGenerator;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.FileDiffPathNodeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.FilePropertyChangeNodeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.PathChangeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.initialization.InitializationNodeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.initialization.InitializationRootNodeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.label.CategoryDefinitionNodeChangeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.label.CategoryRootNodeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.label.LabelDefinitionNodeChangeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.reference.ProjectReferenceNodeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.reference.ProjectReferenceRootNodeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.shortcut.ShortcutNodeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.shortcut.ShortcutRootNodeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.workingfolder.WorkingFolderNodeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.workingfolder.WorkingFolderRootNodeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.snapshot.ProjectComparison;

import java.util.Arrays;
import java.util.List;

public class DiffSummaryReportGenerator {

    /**
     * Ordered dispatch list: because generateFor stops at the first match, a node accepted by two
     * generators is summarised by whichever comes earlier here. Arrays.asList gives a fixed-size
     * list, so no generator can be added after construction.
     */
    private final List<NodeSummaryGenerator> fSummaryGenerators;

    public DiffSummaryReportGenerator(ProjectComparison comparison) {
        // The label section feeds both the category definition generator and the category root
        // generator, and the path section feeds the generator for the path root node. The
        // generators built with no arguments take no comparison data and work only from the node
        // they are given.
        fSummaryGenerators = Arrays.asList(new PathChangeSummaryGenerator(),
                                           new FileDiffPathNodeSummaryGenerator(comparison.getFiles()),
                                           new FilePropertyChangeNodeSummaryGenerator(),
                                           new LabelDefinitionNodeChangeSummaryGenerator(),
                                           new CategoryDefinitionNodeChangeSummaryGenerator(comparison.getLabels()),
                                           new CategoryRootNodeSummaryGenerator(comparison.getLabels()),
                                           new AllPathChangesSummaryGenerator(comparison.getPath()),
                                           new ShortcutNodeSummaryGenerator(),
                                           new ShortcutRootNodeSummaryGenerator(),
                                           new InitializationNodeSummaryGenerator(),
                                           new InitializationRootNodeSummaryGenerator(),
                                           new ProjectReferenceNodeSummaryGenerator(),
                                           new ProjectReferenceRootNodeSummaryGenerator(),
                                           new WorkingFolderRootNodeSummaryGenerator(),
                                           new WorkingFolderNodeSummaryGenerator());
    }

    /**
     * Linear search in list order; the node is passed unchanged to canHandle and then to
     * generateReport of the accepting generator.
     */
    public String generateFor(HierarchicalNode<?, ProjectException> node) {
        for (NodeSummaryGenerator summaryGenerator : fSummaryGenerators) {
            if (summaryGenerator.canHandle(node)) {
                return summaryGenerator.generateReport(node);
            }
        }
        // Fallback text for any node that none of the generators accepts, for example a node type
        // placed in the tree without a matching generator in the list.
        return "?";
    }

}
