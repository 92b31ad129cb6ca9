/*
 * Chooses the icon shown for a vertex by asking the ProblemManager about it. A vertex with visible
 * problems gets the problem icon joined in front of its own icon. A vertex with only hidden
 * problems gets the external-files icon joined in front. Any other vertex keeps its own icon
 * unchanged.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.GUI.graphview.transformers;

import com.mathworks.toolbox.shared.computils.icon.IconConcatonator;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.problems.ProblemManager;
import com.mathworks.toolbox.slproject.extensions.dependency.resources.DependencyIcons;

import javax.swing.Icon;

import org.apache.commons.collections15.Transformer;

/**
 * Selects an icon for dependency elements displayed in the graph view. Vertices
 * with problems get a problem icon; vertices with only hidden problems get an
 * external files icon.
 */
public class VertexIconTransformer implements Transformer<DependencyVertex, Icon> {
    private static final Icon PROBLEM_ICON = DependencyIcons.getIcon("icon.problemFiles");
    private static final Icon EXTERNAL_ICON = DependencyIcons.getIcon("icon.externalFiles");
    private final ProblemManager fProblemManager;

    public VertexIconTransformer(ProblemManager problemManager) {
        fProblemManager = problemManager;
    }
    
    @Override
    public Icon transform(DependencyVertex vertex) {
        Icon icon = vertex.getIcon();
        
        // Visible problems are checked first, so a vertex that has both visible and hidden
        // problems shows only the problem icon.
        if (!fProblemManager.getProblems(vertex).isEmpty()) {
            // A new combined icon is generated on each call rather than kept from an earlier one.
            icon = new IconConcatonator().addIcon(PROBLEM_ICON).addIcon(icon).generate();
        } else if (!fProblemManager.getHiddenProblems(vertex).isEmpty()) {
            icon = new IconConcatonator().addIcon(EXTERNAL_ICON).addIcon(icon).generate();
        }
        
        return icon;
    }
}
