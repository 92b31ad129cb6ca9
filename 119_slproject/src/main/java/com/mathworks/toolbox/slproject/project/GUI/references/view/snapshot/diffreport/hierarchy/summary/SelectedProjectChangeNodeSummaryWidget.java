/*
 * Shows a read-only, scrollable text summary of the current selection in a ProjectDiffTree.
 * newInstanceFor builds the widget and then registers a selection listener on the tree. Each
 * selection event passes the selected nodes to respondToSelection, which asks a
 * DiffSummaryReportGenerator built from the same comparison for a report and puts it in the text
 * area. dispose removes the listener, and getComponent returns the scroll pane that wraps the text
 * area.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary;

import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.HierarchicalNodeTreeView;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.ProjectDiffTree;
import com.mathworks.toolbox.slproject.project.snapshot.ProjectComparison;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class SelectedProjectChangeNodeSummaryWidget implements DisposableComponent {

    /**
     * Component name given to the text area, so that other code can look the area up by name.
     */
    public static final String NAME = "SelectedProjectDiffReport";
    private final JTextArea fReport;
    private final ProjectDiffTree fDiffTree;
    private final HierarchicalNodeTreeView.SelectionListener<ProjectException> fListener = new SelectionListener();
    private final DiffSummaryReportGenerator fNodeReportGenerator;
    private final JComponent fRoot;

    /**
     * Private so that construction always goes through newInstanceFor, which adds the listener
     * only after every field has been assigned.
     */
    private SelectedProjectChangeNodeSummaryWidget(ProjectDiffTree diffTree, ProjectComparison comparison) {
        fDiffTree = diffTree;
        fNodeReportGenerator = new DiffSummaryReportGenerator(comparison);
        fReport = new MJTextArea();
        fReport.setName(NAME);
        fReport.setEditable(false);
        fReport.setOpaque(true);
        // Fills the area with the no-selection message before the tree has reported any selection.
        setNoSelection();
        final JScrollPane root = new MJScrollPane(fReport);
        root.setBorder(BorderFactory.createEmptyBorder());
        fRoot = root;
    }

    private void initListener() {
        fDiffTree.addListener(fListener);
    }

    public static SelectedProjectChangeNodeSummaryWidget newInstanceFor(ProjectDiffTree diffTree, ProjectComparison comparison) {
        final SelectedProjectChangeNodeSummaryWidget widget = new SelectedProjectChangeNodeSummaryWidget(diffTree, comparison);
        // Registering here rather than in the constructor keeps the tree from calling back into a
        // widget whose fields are not yet assigned.
        widget.initListener();
        return widget;
    }

    @Override
    public void dispose() {
        // Detaches from the diff tree so it no longer updates this widget.
        fDiffTree.removeListener(fListener);
    }

    private void respondToSelection(Iterable<HierarchicalNode<?, ProjectException>> nodes) {
        final Iterator<HierarchicalNode<?, ProjectException>> nodeTreeIterator = nodes.iterator();
        // Only the first selected node is summarised.
        if (!nodeTreeIterator.hasNext()) {
            setNoSelection();
            return;
        }
        final HierarchicalNode<?, ProjectException> selectedNode = nodeTreeIterator.next();
        final String nodeReport = fNodeReportGenerator.generateFor(selectedNode);
        fReport.setText(nodeReport);
        // Moving the caret to the start makes the scroll pane show a long report from its first
        // line.
        fReport.setCaretPosition(0);
    }

    private void setNoSelection() {
        fReport.setText(SlProjectResources.getString("view.references.snapshot.compare.diffTree.selection.summary.noSelection"));
    }

    @Override
    public JComponent getComponent() {
        return fRoot;
    }

    private class SelectionListener implements HierarchicalNodeTreeView.SelectionListener<ProjectException> {
        @Override
        public void nodeSelected(Iterable<HierarchicalNode<?, ProjectException>> treeNodeIterable) {
            respondToSelection(treeNodeIterable);
        }
    }

}
