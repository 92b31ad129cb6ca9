/*
 * Shows visible project views as a Swing tree whose shape comes from each view's path: names lead
 * down from a hidden root, and priorities order siblings. addViewNode and update insert, refresh
 * or remove tree nodes through the DefaultTreeModel, and every insertion re-expands the tree.
 * Selection changes in the tree are relayed to Selector listeners with the old and new view. The
 * tree never clears its selection, so removing a node moves the selection to another node or to
 * the default path.
 */
package com.mathworks.toolbox.slproject.project.GUI.projectui;

import com.mathworks.mwswing.MJTree;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Marked as confined to the event dispatch thread; the model, the tree and the listener calls
 * below run without any locking.
 */
@ThreadCheck(access = OnlyEDT.class)
public class ProjectViewTree implements ComponentBuilder, ProjectViewSelector {
    public static final Color BACKGROUND_COLOR = new Color(222, 228, 235);
    public static final Color HOVER_COLOR = new Color(217, 240, 255);
    /**
     * The colour the tree actually paints; ViewTree forces it whatever setBackground is given.
     */
    private static final Color TREE_COLOR = new Color(245, 245, 245);

    private final MJTree fTree;
    private final DefaultTreeModel fModel;

    /**
     * Hidden root whose path is the single name Root; top-level views are added directly under it.
     */
    private final ProjectViewTreeNode fRoot;
    /**
     * Fallback selection, used when a requested path is missing or the selected node is removed.
     */
    private final ProjectViewNode.Path fDefaultPath;

    private final Collection<Listener> fListeners = new CopyOnWriteArrayList<Listener>();

    /**
     * The root's stub view has no icon, component or tool-strip tab. expandAll is called again
     * after each insertion because it only expands rows that already exist.
     */
    private ProjectViewTree(final ProjectViewNode.Path defaultPath) {
        fRoot = new ProjectViewTreeNode(new AbstractProjectViewNode() {
            public ProjectViewNode.Path getPath() {
                return new ImmutableProjectViewNodePath(new String[]{"Root"});
            }

            public Icon getIcon() {
                return null;
            }

            public boolean isVisible() {
                return true;
            }

            public String getDefaultToolStripTab(String tabKey) {
                return null;
            }

            public JComponent getComponent() {
                return null;
            }
        });
        fDefaultPath = defaultPath;
        fModel = new DefaultTreeModel(fRoot);
        fTree = new ViewTree(fModel);
        expandAll();
    }

    /**
     * The selection listener is attached after construction. It takes the new node from the tree's
     * current selection and the old node from the event's previous lead path, then notifies every
     * Selector listener.
     */
    public static ProjectViewTree createInstance(final ProjectViewNode.Path defaultPath) {
        final ProjectViewTree projectViewTree = new ProjectViewTree(defaultPath);
        projectViewTree.fTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent event) {
                final ProjectViewNode newNode = projectViewTree.getSelectedViewNode();
                final ProjectViewNode oldNode = getOldNodeFromSelectionEvent(event);
                projectViewTree.broadcastSelectionEvent(oldNode, newNode);
            }
        });
        return projectViewTree;
    }

    /**
     * Returns null when there was no previous selection or when the old last component is not one
     * of this tree's nodes.
     */
    private static ProjectViewNode getOldNodeFromSelectionEvent(final TreeSelectionEvent event) {
        final TreePath oldPath = event.getOldLeadSelectionPath();
        if (oldPath == null) {
            return null;
        }
        final Object component = oldPath.getLastPathComponent();
        if (component instanceof ProjectViewTreeNode) {
            final ProjectViewTreeNode oldNode = (ProjectViewTreeNode) component;
            return oldNode.getView();
        }
        return null;
    }

    private void broadcastSelectionEvent(final ProjectViewNode oldNode, final ProjectViewNode newNode) {
        for (final Listener listener : fListeners) {
            listener.selectionChanged(oldNode, newNode);
        }
    }

    public void add(final Listener listener) {
        fListeners.add(listener);
    }

    public JComponent getComponent() {
        return fTree;
    }

    public ProjectViewNode getSelectedViewNode() {
        final ProjectViewTreeNode selectedNode = getSelectedTreeNode();
        return selectedNode == null
            ? null
            : selectedNode.getView();
    }

    /**
     * Returns null when nothing is selected or the hidden root is selected, so callers never see
     * the Root path.
     */
    public ProjectViewNode.Path getSelectedPath() {
        final ProjectViewTreeNode selectedNode = getSelectedTreeNode();
        if (selectedNode == null || selectedNode == fRoot) {
            return null;
        } else {
            return selectedNode.getView().getPath();
        }
    }

    /**
     * Falls back to fDefaultPath when the path is unknown or resolves to the root. If the default
     * is also absent, the selection stays as it is. For example, setSelectedPath(null) resolves to
     * the root and so selects the default path.
     */
    public void setSelectedPath(final ProjectViewNode.Path path) {
        ProjectViewTreeNode node = getNode(path);
        if (node == null || node == fRoot) {
            node = getNode(fDefaultPath);
        }
        if (node != null) {
            setSelectedTreeNode(node);
        }
    }

    /**
     * Invisible views are skipped; such a view enters the tree only through a later update once it
     * reports itself visible.
     */
    public void addViewNode(final ProjectViewNode node) {
        if (node.isVisible()) {
            insertNodeIntoTree(node);
        }
    }

    /**
     * The parent is found by path, so a parent view has to be added before its children. The
     * sibling position comes from priority.
     */
    private void insertNodeIntoTree(final ProjectViewNode node) {
        final ProjectViewTreeNode parentNode = getNode(node.getPath().getParent());
        final ProjectViewTreeNode childNode = new ProjectViewTreeNode(node);
        fModel.insertNodeInto(childNode, parentNode, getPosition(parentNode, node.getPath()));
        expandAll();
    }

    /**
     * Looks the view up by its current path. If it is visible and present, its row is refreshed;
     * if visible and absent, it is inserted. If it is hidden and present, it is removed and the
     * selection is reset. If it is hidden and absent, nothing happens.
     */
    public void update(final ProjectViewNode node) {
        final ProjectViewTreeNode existingNode = getNode(node.getPath());
        final boolean nodeExists = existingNode != null;
        if (node.isVisible()) {
            if (nodeExists) {
                fModel.nodeChanged(existingNode);
            } else {
                addViewNode(node);
            }
        } else {
            if (nodeExists) {
                final ProjectViewNode selectedNode = getSelectedViewNode();
                // Recorded before removal so that a different node that was selected can be
                // reselected afterwards; otherwise the selection moves to the default path.
                final boolean otherNodeSelected = selectedNode != null && selectedNode != existingNode.getView();
                fModel.removeNodeFromParent(existingNode);
                setSelectedPath(otherNodeSelected ? selectedNode.getPath() : fDefaultPath);
            }
        }
    }

    /**
     * getRowCount is read again on each pass, so rows revealed by expanding an earlier row are
     * expanded as well.
     */
    private void expandAll() {
        for (int i = 0; i < fTree.getRowCount(); ++i) {
            fTree.expandRow(i);
        }
    }

    /**
     * A null path, an empty path or the Root path maps to the root. Otherwise each name is matched
     * level by level: [A, B] finds child A of the root, then child B of A. Any miss gives null.
     */
    private ProjectViewTreeNode getNode(final ProjectViewNode.Path path) {
        if (path == null || path.getPath().isEmpty() || fRoot.getView().getPath().equals(path)) {
            return fRoot;
        }
        ProjectViewTreeNode treeNode = fRoot;
        for (final String name : path.getPath()) {
            treeNode = getNode(treeNode, name);
            if (treeNode == null) {
                return null;
            }
        }
        return treeNode;
    }

    /**
     * If several siblings share a name, the first one in child order is returned.
     */
    private static ProjectViewTreeNode getNode(final ProjectViewTreeNode parent, final String name) {
        for (final ProjectViewTreeNode child : parent.getChildren()) {
            if (name.equals(child.getName())) {
                return child;
            }
        }
        return null;
    }

    /**
     * Places the new node after every sibling whose priority is less than or equal to its own. For
     * example, with sibling priorities 1, 2, 5 and a new priority of 2, the loop returns index 2,
     * so ties keep their insertion order.
     */
    private static int getPosition(final ProjectViewTreeNode parent, final ProjectViewNode.Path path) {
        final ProjectViewTreeNode[] children = parent.getChildren().toArray(new ProjectViewTreeNode[parent.getChildCount()]);
        for (int i = 0; i < children.length; ++i) {
            final ProjectViewTreeNode child = children[i];
            if (child.getView().getPath().getPriority() > path.getPriority()) {
                return i;
            }
        }
        return children.length;
    }

    /**
     * The cast assumes every selected component is a ProjectViewTreeNode; the result is null when
     * nothing is selected.
     */
    private ProjectViewTreeNode getSelectedTreeNode() {
        return ((ProjectViewTreeNode) fTree.getLastSelectedPathComponent());
    }

    private void setSelectedTreeNode(final ProjectViewTreeNode node) {
        fTree.setSelectionPath(new TreePath(node.getPath()));
    }

    /**
     * Tree that keeps a fixed background, never collapses its root, and paints full-width hover
     * and selection bars behind the rows.
     */
    private static class ViewTree extends MJTree {
        private final DefaultTreeCellRenderer fRenderer = new TreeNodeRenderer();
        /**
         * Path of the row under the mouse, or null once the mouse leaves; it is painted as a hover
         * bar.
         */
        private volatile TreePath fHover = null;

        public ViewTree(TreeModel model) {
            super(model);
            setName("ProjectTaskTree");
            setRootVisible(false);
            setCellRenderer(fRenderer);
            setBackground(TREE_COLOR);
            setOpaque(true);
            setSelectionAppearanceReflectsFocus(false);
            setRowHeight(ResolutionUtils.scaleSize(22));
            // Requests to clear or remove the selection are ignored, so once a node is chosen,
            // only a new selection changes it.
            final DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel() {
                @Override
                public void removeSelectionPaths(TreePath[] paths) {
                    // do nothing
                }

                @Override
                public void clearSelection() {
                    // do nothing
                }
            };
            selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            setSelectionModel(selectionModel);

            addMouseListener(new MouseAdapter() {
                @Override
                public void mouseExited(MouseEvent e) {
                    fHover = null;
                    repaint();
                }
            });
            addMouseMotionListener(new MouseMotionAdapter() {
                @Override
                public void mouseMoved(MouseEvent e) {
                    // The lookup uses the left inset rather than the mouse x, so the pointer
                    // anywhere across a row's width highlights that row.
                    fHover = getPathForLocation(getInsets().left, e.getY());
                    repaint();
                }
            });
        }

        /**
         * Ignores the requested colour so that neither callers nor the look and feel can replace
         * TREE_COLOR.
         */
        @Override
        public void setBackground(Color bg) {
            super.setBackground(TREE_COLOR);
        }

        /**
         * Refuses to collapse a path with no parent, that is the hidden root, because that would
         * hide every view.
         */
        @Override
        protected void setExpandedState(TreePath path, boolean state) {
            if (!state && path.getParentPath() == null) {
                return;
            }
            super.setExpandedState(path, state);
        }

        @Override
        public String convertValueToText(Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            if (value instanceof ProjectViewTreeNode) {
                return ((ProjectViewTreeNode) value).getName();
            } else {
                return super.convertValueToText(value, sel, expanded, leaf, row, hasFocus);
            }
        }

        /**
         * Paints the background, then the hover bar, then the selection bar over it. The rows are
         * drawn while the tree is briefly non-opaque, so the superclass does not paint over the
         * bars.
         */
        @Override
        protected void paintComponent(Graphics g) {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
            paintSelection(g, fHover, HOVER_COLOR);
            paintSelection(g, getSelectionPath(), fRenderer.getBackgroundSelectionColor());
            setOpaque(false);
            super.paintComponent(g);
            setOpaque(true);
        }

        /**
         * Skips a path that is null, not visible, or has no bounds; otherwise fills the full width
         * at that row's height.
         */
        private void paintSelection(final Graphics g, TreePath selectedPath, 
                final Color color) {
            if (selectedPath == null || !isVisible(selectedPath)) {
                return;
            }

            final Rectangle bounds = getPathBounds(selectedPath);
            if (bounds == null) {
                return;
            }

            g.setColor(color);
            g.fillRect(0, bounds.y, getWidth(), bounds.height);
        }
    }

    /**
     * Its user object is the ProjectViewNode. Name and icon are read from the view on every call,
     * so update only needs nodeChanged to show new values.
     */
    private static class ProjectViewTreeNode extends DefaultMutableTreeNode {
        private ProjectViewTreeNode(final Object userObject) {
            super(userObject);
        }

        public ProjectViewNode getView() {
            return (ProjectViewNode) getUserObject();
        }

        public String getName() {
            return getView().getPath().getName();
        }

        public Icon getIcon() {
            return getView().getIcon();
        }

        public Collection<ProjectViewTreeNode> getChildren() {
            return Collections.<ProjectViewTreeNode>list((java.util.Enumeration) children());
        }
    }

    /**
     * The transparent non-selection background lets the painted hover bar show through. hasFocus
     * is always passed as false, and the icon comes from the view.
     */
    private static class TreeNodeRenderer extends DefaultTreeCellRenderer {
        private static final Color TRANSPARENT = new Color(0, 0, 0, 0);

        private TreeNodeRenderer() {
            super();
            setBackgroundNonSelectionColor(TRANSPARENT);
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, 
            Object value, boolean sel, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, false);
            if (value instanceof ProjectViewTreeNode) {
                this.setIcon(((ProjectViewTreeNode) value).getIcon());
            }
            return this;
        }
    }
}
