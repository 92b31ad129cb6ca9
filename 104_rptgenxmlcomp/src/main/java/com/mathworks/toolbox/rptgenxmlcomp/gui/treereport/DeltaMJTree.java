package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport;

import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.Difference;
import com.mathworks.mwswing.MJTree;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.gui.model.TreeModelUtils;
import com.mathworks.toolbox.rptgenxmlcomp.gui.node.NodePainter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * The tree of one side of the comparison report. Its nodes are the side's LightweightNodes, drawn by
 * the renderer of the given factory with the node painter; whole subtrees expand and collapse, and
 * the node that find stopped at is highlighted. The selected row is filled with the tree's selection
 * colour, any other row with a difference with the colour that the renderer gives it ("XMLBackgroundColor").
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
        // The renderer's row is only drawn: a click on its button is passed on to the button.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                final int row = getRowForLocation(e.getX(), e.getY());
                if (row < 0) {
                    return;
                }
                final Rectangle bounds = getRowBounds(row);
                final Component target = rendererPartAt(row, e.getX(), e.getY());
                if (target instanceof AbstractButton && target.isEnabled()) {
                    final MouseEvent click = new MouseEvent(target, e.getID(), e.getWhen(), e.getModifiersEx(),
                            e.getX() - bounds.x - target.getX(), e.getY() - bounds.y - target.getY(), e.getClickCount(),
                            false, e.getButton());
                    for (final MouseListener listener : target.getMouseListeners()) {
                        listener.mouseClicked(click);
                    }
                }
            }
        });
    }

    /**
     * The tooltip of the renderer's part under the mouse: the row's text, its icon or its button.
     */
    @Override
    public String getToolTipText(final MouseEvent e) {
        final int row = getRowForLocation(e.getX(), e.getY());
        final Component part = row < 0 ? null : rendererPartAt(row, e.getX(), e.getY());
        return part instanceof JComponent ? ((JComponent) part).getToolTipText() : null;
    }

    /**
     * The part of the row's rendered panel at the tree's point (its icon, text or button; else the panel).
     */
    private Component rendererPartAt(final int row, final int x, final int y) {
        final Rectangle bounds = getRowBounds(row);
        final Object node = getPathForRow(row).getLastPathComponent();
        final Component rendered = fRenderer.getTreeCellRendererComponent(this, node,
                isRowSelected(row), isExpanded(row), getModel().isLeaf(node), row, false);
        rendered.setSize(bounds.width, bounds.height);
        return SwingUtilities.getDeepestComponentAt(rendered, x - bounds.x, y - bounds.y);
    }

    @Override
    protected void paintComponent(final Graphics g) {
        g.setColor(getBackground());
        final Rectangle clip = g.getClipBounds();
        g.fillRect(clip.x, clip.y, clip.width, clip.height);
        for (int row = 0; row < getRowCount(); row++) {
            final Rectangle bounds = getRowBounds(row);
            if (bounds == null || bounds.y > clip.y + clip.height || bounds.y + bounds.height < clip.y) {
                continue;
            }
            if (isRowSelected(row)) {
                g.setColor(UIManager.getColor("Tree.selectionBackground"));
                g.fillRect(0, bounds.y, getWidth(), bounds.height);
                continue;
            }
            final TreePath path = getPathForRow(row);
            final Object node = path.getLastPathComponent();
            if (!(node instanceof LightweightNode)
                    || fComparisonResult.getDifferences().getDifferenceForSnippet((LightweightNode) node) == null) {
                continue;
            }
            final Component rendered = fRenderer.getTreeCellRendererComponent(this, node, isRowSelected(row),
                    isExpanded(row), getModel().isLeaf(node), row, false);
            final Object color = rendered instanceof JComponent
                    ? ((JComponent) rendered).getClientProperty("XMLBackgroundColor") : null;
            if (color instanceof Color) {
                g.setColor((Color) color);
                g.fillRect(0, bounds.y, getWidth(), bounds.height);
            }
        }
        // The tree's look paints the nodes over the rows' colours, without filling its background again.
        if (ui != null) {
            final Graphics scratch = g.create();
            try {
                ui.paint(scratch, this);
            } finally {
                scratch.dispose();
            }
        }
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
     * Selects the node and shows it, its parents expanded; no node (a one-sided node's partner) leaves no selection.
     */
    public void selectNode(final LightweightNode node) {
        final TreePath path = node == null ? null : pathTo(node);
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
