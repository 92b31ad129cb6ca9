/*
 * Builds the view for one project comparison: a tree of the differences above a summary of the
 * selected node, inside a minimizable enclosure whose lower section has a header label. The
 * summary widget is created from the same tree and comparison, so it follows the tree's selection.
 * A single exception handler is shared by the tree and the root component. It is created first
 * because the tree's constructor needs it, and it is given its component only once the enclosure
 * exists.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport;

import com.mathworks.toolbox.slproject.Exceptions.DeferredComponentExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.SelectedProjectChangeNodeSummaryWidget;
import com.mathworks.toolbox.slproject.project.GUI.widgets.enclosure.CFTSplitPaneLabel;
import com.mathworks.toolbox.slproject.project.GUI.widgets.enclosure.MinimizableEnclosure;
import com.mathworks.toolbox.slproject.project.prefs.NeverSavedPreferenceStorage;
import com.mathworks.toolbox.slproject.project.prefs.instance.grouping.BooleanKeyedInstancePreferenceItem;
import com.mathworks.toolbox.slproject.project.snapshot.ProjectComparison;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

public class ProjectComparisonPanel implements ComponentBuilder {

    @SuppressWarnings("unchecked")
    public ProjectComparisonPanel(ProjectComparison diff) {
        DeferredComponentExceptionHandler exceptionHandler = new DeferredComponentExceptionHandler();

        ProjectDiffTree fDiffTree = new ProjectDiffTree(diff, exceptionHandler);
        // A one-pixel gray line above and below the tree separates it from the surrounding
        // sections.
        fDiffTree.getComponent().setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.GRAY));

        SelectedProjectChangeNodeSummaryWidget summary = SelectedProjectChangeNodeSummaryWidget.newInstanceFor(fDiffTree, diff);

        CFTSplitPaneLabel lowerHeaderLabel = new CFTSplitPaneLabel();
        lowerHeaderLabel.setText(SlProjectResources.getString("view.references.snapshot.compare.diffTree.selectionHeader"));
        MinimizableEnclosure enclose = new MinimizableEnclosure(fDiffTree.getComponent(), summary.getComponent(), lowerHeaderLabel, new NullPrefItem());
        fRoot = enclose.getComponent();
        exceptionHandler.setComponent(fRoot);
    }

    @Override
    public JComponent getComponent() {
        return fRoot;
    }

    private final JComponent fRoot;

    /**
     * Gives the enclosure a boolean preference whose storage is never saved, so its state starts
     * at false for every new panel and is not kept afterwards.
     */
    private static class NullPrefItem extends BooleanKeyedInstancePreferenceItem {

        private NullPrefItem() {
            super(new NeverSavedPreferenceStorage(), "?", false);
        }

        @Override
        public String getName() {
            return "?";
        }

    }

}
