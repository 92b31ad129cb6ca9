package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport;

import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.mwswing.MJTree;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.gui.model.TreeModelUtils;
import com.mathworks.toolbox.rptgenxmlcomp.gui.node.NodePainter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ToolTipManager;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The tree of one side of the comparison report. Its nodes are the side's LightweightNodes, drawn by
 * the renderer of the given factory with the node painter; whole subtrees expand and collapse, and
 * the node that find stopped at is highlighted.
 *
 * @param <T> the difference type of the comparison result
 */
public class DeltaMJTree<T extends Difference<LightweightNode>> extends MJTree {

    private final DiffResult<LightweightNode, T> fComparisonResult;
    private final TreeCellRenderer fRenderer;

    public DeltaMJTree(final TreeModel model,
                       final DiffResult<LightweightNode, T> comparisonResult,
                       final TreeCellDisplayFactory displayFactory,
                       final NodePainter<T> nodePainter) {
        super(model);
        fComparisonResult = comparisonResult;
        fRenderer = displayFactory.createRenderer();
        // The renderer paints with the node painter as soon as it is set on the tree.
        setNodePainter(nodePainter);
        setCellRenderer(fRenderer);
        final TreeCellEditor editor = displayFactory.createEditor();
        if (editor != null) {
            setCellEditor(editor);
            setEditable(true);
        }
        setShowsRootHandles(true);
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    public DiffResult<LightweightNode, T> getComparisonResult() {
        return fComparisonResult;
    }

    @SuppressWarnings("unchecked")
    public void setNodePainter(final NodePainter<T> nodePainter) {
        if (fRenderer instanceof DeltaMJTreeCellRenderer) {
            ((DeltaMJTreeCellRenderer<T>) fRenderer).setNodePainter(nodePainter);
        }
        repaint();
    }

    /**
     * @return the node of the selected row, or null when no row is selected.
     */
    public LightweightNode getSelectedNode() {
        final TreePath path = getSelectionPath();
        return path == null ? null : (LightweightNode) path.getLastPathComponent();
    }

    /**
     * Expands the given node and every node below it.
     */
    public void expandFrom(final Object node) {
        expandBelow(pathTo(node));
    }

    /**
     * Collapses every node below the given node, then the node itself.
     */
    public void collapseFrom(final Object node) {
        collapseBelow(pathTo(node));
    }

    /**
     * Shows the text found in the given node highlighted.
     */
    public void highlightNode(final LightweightNode node, final String text) {
        if (fRenderer instanceof DeltaMJTreeCellRenderer) {
            ((DeltaMJTreeCellRenderer<?>) fRenderer).setHighlight(node, text);
        }
        repaint();
    }

    public void removeHighlighting() {
        highlightNode(null, null);
    }

    /**
     * Selects the node and shows it, its parents expanded.
     */
    public void selectNode(final LightweightNode node) {
        final TreePath path = pathTo(node);
        setSelectionPath(path);
        scrollPathToVisible(path);
    }

    /**
     * Every node of the tree's model, each parent before its children, in the order the tree
     * shows them.
     */
    public List<LightweightNode> getNodeList() {
        final List<LightweightNode> nodes = new ArrayList<LightweightNode>();
        addNodes(getModel().getRoot(), nodes);
        return nodes;
    }

    private void addNodes(final Object node, final List<LightweightNode> nodes) {
        if (node instanceof LightweightNode) {
            nodes.add((LightweightNode) node);
        }
        for (int i = 0; i < getModel().getChildCount(node); i++) {
            addNodes(getModel().getChild(node, i), nodes);
        }
    }

    private TreePath pathTo(final Object node) {
        return node instanceof LightweightNode && node != getModel().getRoot()
                ? TreeModelUtils.getTreePathForNode((LightweightNode) node)
                : new TreePath(node);
    }

    private void expandBelow(final TreePath path) {
        final Object node = path.getLastPathComponent();
        if (getModel().isLeaf(node)) {
            return;
        }
        expandPath(path);
        for (int i = 0; i < getModel().getChildCount(node); i++) {
            expandBelow(path.pathByAddingChild(getModel().getChild(node, i)));
        }
    }

    private void collapseBelow(final TreePath path) {
        final Object node = path.getLastPathComponent();
        for (int i = 0; i < getModel().getChildCount(node); i++) {
            collapseBelow(path.pathByAddingChild(getModel().getChild(node, i)));
        }
        if (!getModel().isLeaf(node)) {
            collapsePath(path);
        }
    }
}
