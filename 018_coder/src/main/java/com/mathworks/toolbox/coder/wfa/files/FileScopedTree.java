package com.mathworks.toolbox.coder.wfa.files;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJTree;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.widgets.RowSpanningTreeUI;
import com.mathworks.util.Predicate;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.TreeUI;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * FileScopedTree is a view for displaying a FileScopedTreeModel in a tree.
 * It enables functionality such as context menus, expansion, collapsing etc of
 * arbitrary nodes within the model.
 */
public class FileScopedTree extends AbstractFileSetView {
    private final JComponent fComponent;
    private final String fLabel;

    private final FileScopedTreeModel fTreeModel;
    private final JTree fTree;
    private final JScrollPane fScrollPane;
    /** The context menu for this tree. This is private, but clients can provide additional context menu actions. */
    private final FileScopedContextMenu fContextMenu;

    /**
     * Constructor
     * @param context
     * @param treeModel
     * @param label
     */
    public FileScopedTree(FileSetIntegrationContext context,
                          final FileScopedTreeModel treeModel,
                          String label) {
        fTreeModel = treeModel;
        fLabel = label;
        fComponent = new MJPanel(new BorderLayout());
        // createTreeUI is overridable and runs from this constructor, so overrides must not rely
        // on subclass fields. The same holds for installDefaultContextMenuActions below.
        final RowSpanningTreeUI treeUI = createTreeUI();
        fTree = new MJTree(treeModel) {
            // JTree calls updateUI from its own constructor and on every look-and-feel change.
            // Returning the same RowSpanningTreeUI each time keeps it from being replaced by the
            // default UI. A null from createTreeUI leaves the default UI in place.
            public void updateUI() {
                if ((TreeUI) treeUI != null) {
                    setUI((TreeUI) treeUI);
                } else {
                    super.updateUI();
                }
            }
        };

        fTree.putClientProperty("wfa.Tree", fTree);

        // Create an expansion state manager that only considers paths which are still present in the model.
        new TreeExpansionStateManager(fTree, new Predicate<TreePath>() {
            public boolean accept(TreePath path) {
                // Only paths whose every step is still a child of the step before are kept.
                return isPathValid(path);
            }
        });

        fTree.addTreeSelectionListener(new TreeSelectionListener() {

            public void valueChanged(TreeSelectionEvent event) {
                // Prefer the selected function; fall back to the selected file.
                if (getSelectedFunction() != null) {
                    fireSelectionEvent(getSelectedFunction());
                } else {
                    // A function node also has a file, so the function takes priority. This is
                    // null when the selection was cleared.
                    fireSelectionEvent(getSelectedFile());
                }
            }
        });
        // The internal root stays hidden; root handles let its children expand and collapse.
        // setListLike turns the handles off.
        fTree.setRootVisible(false);
        fTree.setShowsRootHandles(true);

        // Set up the scroll pane
        fScrollPane = MultiViewUtils.createBorderedScrollPane(fTree);
        fComponent.add(fScrollPane);

        // set up the context menu
        fContextMenu = new FileScopedContextMenu();

        setTreeCellRenderer(new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                          boolean sel,
                                                          boolean expanded,
                                                          boolean leaf, int row,
                                                          boolean hasFocus) {

                // The default renderer sets colours and icon first; only the text is then replaced
                // with the node type name, e.g. "FILE_NODE". Views that need the value shown
                // install their own renderer.
                super.getTreeCellRendererComponent(tree, value, sel,
                        expanded, leaf, row,
                        hasFocus);
                FileScopedNode node = (FileScopedNode)value;
                setText(node.getNodeType().toString());
                return this;
            }
        });
        fTree.addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                // Popup triggers arrive on press on some platforms and on release on others, so
                // both events are checked.
                showPopup(e);
            }

            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            private void showPopup(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    fContextMenu.tryShow(e.getComponent(), e.getPoint());
                }
            }
        });
        DefaultTreeSelectionModel model = new DefaultTreeSelectionModel() {
            protected void fireValueChanged(TreeSelectionEvent e) {
                super.fireValueChanged(e);
            }
        };
        fTree.setSelectionModel(model);

        // Runs from the constructor, before any subclass fields are set.
        installDefaultContextMenuActions();

        String name = getViewName();
        // The two-argument constructor leaves the label null, so the tree keeps its default name.
        if (name != null) {
            fTree.setName(name);
        }
    }

    /**
     * Constructor
     * @param context
     * @param treeModel
     */
    public FileScopedTree(FileSetIntegrationContext context,
                          final FileScopedTreeModel treeModel) {
        this(context, treeModel, null);
    }

    @Nullable
    protected RowSpanningTreeUI createTreeUI() {
        return new RowSpanningTreeUI();
    }

    /**
     * @return the selected tree node or null if none selected.
     */
    public FileScopedNode getSelectedNode() {
        return (FileScopedNode)((fTree.getSelectionPath() != null) ? fTree.getSelectionPath().getLastPathComponent() : null);
    }

    public FileScopedTreeModel getTreeModel() {
        return fTreeModel;
    }

    public void setListLike(boolean listLike) {
        fTree.setShowsRootHandles(!listLike);
    }

    public void expandRoot() {
        if (fTreeModel.getRoot() != null) {
            fTree.expandPath(new TreePath(fTreeModel.getRoot()));
        }
    }

    /**
     * Expand all paths i.e. every level.
     * @param node the node to expand under
     */
    public void expandAll(@Nullable final FileScopedNode node) {
        runAndRestoreSelection(new Runnable() {
            public void run() {
                // A null node comes from the whole-tree action.
                for (TreePath path : fTreeModel.getExpandablePaths(node)) {
                    fTree.expandPath(path);
                }
            }
        });
    }

    public void collapseAll(final FileScopedNode node) {
        runAndRestoreSelection(new Runnable() {
            public void run() {
                for (TreePath path : fTreeModel.getExpandablePaths(node)) {
                    fTree.collapsePath(path);
                }
                // The root is hidden, so a collapsed root would leave the view empty; re-expanding
                // it keeps the top level visible.
                expandRoot();
            }
        });
    }

    /**
     * Expand to second level nodes in the tree, but nothing further.
     */
    public void expandToSecondLevel() {
        if (fTreeModel.getRoot() == null) {
            return;
        }
        runAndRestoreSelection(new Runnable() {
            public void run() {
                // Example: for root children A and B, paths [root, A] and [root, B] are expanded,
                // so the children of A and B show; deeper levels are not expanded here.
                for (FileScopedNode node : fTreeModel.getRoot().getChildren()) {
                    fTree.expandPath(new TreePath(new Object[] { fTreeModel.getRoot(), node }));
                }
            }
        });
    }

    private void runAndRestoreSelection(@NotNull final Runnable runnable) {
        // save the current selection then restore
        runSilently(new Runnable() {
            public void run() {
                // Selection is remembered as a file, not a node, and restored through
                // select(File), which picks that file's root node. A selected value node therefore
                // comes back as its file's node; if the file left the model, no selection is
                // restored.
                File fileSelection = getSelectedFile();
                runnable.run();
                if (fileSelection != null) {
                    select(fileSelection);
                }
            }
        });
    }

    protected final JTree getTree() {
        return fTree;
    }

    protected final JScrollPane getScrollPane() {
        return fScrollPane;
    }

    /**
     * Installs the default set of context menu actions for this view.
     * Subclasses can add additional actions through their constructor.
     *
     */
    protected void installDefaultContextMenuActions() {
        // A null node means the popup opened over empty space; only then are the whole-tree
        // actions shown.
        registerContextMenuAction(new ScopedAction(CoderResources.getString("wfa.sidebar.fileScopedTree.expandAll")) {
            public void actionPerformed(ActionEvent e) {
                expandAll(null);
            }

            @Override
            public boolean isVisibleForNode(FileScopedNode node) {
                return node == null;
            }
        });
        registerContextMenuAction(new ScopedAction(CoderResources.getString("wfa.sidebar.fileScopedTree.collapseAll")) {
            public void actionPerformed(ActionEvent e) {
                collapseAll(null);
            }

            @Override
            public boolean isVisibleForNode(FileScopedNode node) {
                return node == null;
            }
        });
        // Of the two node actions, only the one that fits is shown: expand for a collapsed node,
        // collapse for an expanded one. getCurrentNode is set by the menu before it is shown.
        registerContextMenuAction(new ScopedAction(CoderResources.getString("wfa.sidebar.fileScopedTree.expandNode")) {
            public void actionPerformed(ActionEvent e) {
                expandAll(getCurrentNode());
            }

            @Override
            public boolean isVisibleForNode(FileScopedNode node) {
                return node != null && !fTree.isExpanded(getPath(node));
            }
        });
        registerContextMenuAction(new ScopedAction(CoderResources.getString("wfa.sidebar.fileScopedTree.collapseNode")) {
            public void actionPerformed(ActionEvent e) {
                collapseAll(getCurrentNode());
            }

            @Override
            public boolean isVisibleForNode(FileScopedNode node) {
                return node != null && fTree.isExpanded(getPath(node));
            }
        });
    }

    /**
     * Registers an action with the context menu.
     * The action is added to the group given by its group key.
     *
     * @param action Action to register.
     */
    public void registerContextMenuAction(ScopedAction action) {
        fContextMenu.addScopedAction(action);
    }

    /**
     * Convenience method for setting this tree's cell renderer.
     *
     * @param renderer Cell renderer to use.
     */
    public void setTreeCellRenderer(TreeCellRenderer renderer) {
        fTree.setCellRenderer(renderer);
    }

    /**
     * Adds the specified mouse listener to the tree.
     *
     * @param listener Mouse listener to add.
     */
    public void addMouseListener(MouseListener listener) {
        fTree.addMouseListener(listener);
    }

    private static TreePath getPath(FileScopedNode node) {
        return new TreePath(FileScopedTreeModel.getPath(node, true));
    }

    @Override
    public void update() {
        runSilently(new Runnable() {
            public void run() {
                // The root is re-expanded after repopulating so the top level is visible.
                fTreeModel.populate();
                expandRoot();
            }
        });
    }

    @Override
    /**
     * Selects the root node of the specified file, if found.
     *
     * @param file File to select.
     * @return true if the file is found, false if otherwise.
     */
    public boolean select(File file) {
        // Short-circuits so getFileRoot is only asked for files the model contains.
        return fTreeModel.containsFile(file) && select(fTreeModel.getFileRoot(file));
    }

    @Override
    /**
     * Selects the file of the specified {@link Function}.
     * @param function Function to select.
     * @return true if the function's file was found and the function is an entry point function, false otherwise.
     */
    public boolean select(Function function) {
        // The file is selected first, so the selection changes even when the function is not an
        // entry point and false is returned.
        return select(function.getFile()) && function.isEntryPointFunction();
    }

    /**
     * Selects the specified node.
     * @param node selects the node in the tree.
     * @return always true.
     */
    public boolean select(final FileScopedNode node) {
        runSilently(new Runnable() {
            public void run() {
                fTree.setSelectionPath(getPath(node));
            }
        });
        return true;
    }

    @Override
    public JComponent getComponent() {
        return fComponent;
    }

    @Override
    public File getSelectedFile() {
        TreePath path = fTree.getSelectionPath();
        if (path != null) {
            FileScopedNode node = (FileScopedNode)path.getLastPathComponent();
            return node.getAssociatedFile();
        }
        return null;
    }

    @Override
    public Function getSelectedFunction() {
        TreePath path = fTree.getSelectionPath();
        if (path != null) {
            FileScopedNode node = (FileScopedNode)path.getLastPathComponent();
            // Only value nodes holding a Function, or a subclass, count; file nodes give null.
            if (node.getNodeType() == FileScopedNode.NodeType.VALUE_NODE && node.isValueType(Function.class)) {
                return (Function) node.getValue();
            }
        }
        return null;
    }

    @Override
    public void clearSelection() {
        runSilently(new Runnable() {
            public void run() {
                fTree.setSelectionPath(null);
            }
        });
    }

    @Override
    public String getViewName() {
        return fLabel;
    }

    @Override
    public boolean isEnabled() {
        return fTree.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        fTree.setEnabled(enabled);
    }

    private static boolean isPathValid(TreePath path) {
        // Example: [ROOT, A, B] is valid only if ROOT's children contain A and A's children
        // contain B. Matching uses FileScopedNode.equals, so an equal node object in the current
        // model counts. A one-element path is always valid.
        FileScopedNode prevNode = null;
        boolean valid = true;

        for (Object component : path.getPath()) {
            if (prevNode != null) {
                // Check if the parent node of the path contains the child
                if (! prevNode.getChildren().contains(component)) {
                    valid = false;
                    break;
                }
            }
            prevNode = (FileScopedNode)component;
        }

        return valid;
    }

    /**
     * Context menu that allows context-scoped actions on the FileScopedTree. On a popup trigger in the tree, the
     * node under the mouse (if any) is used as the scope, and each ScopedAction decides whether it is visible for
     * that node.
     */
    private class FileScopedContextMenu {
        private final JPopupMenu fPopupMenu;
        private final Collection<ScopedAction> fActions;

        FileScopedContextMenu() {
            fPopupMenu = new MJPopupMenu();
            fActions = new LinkedList<ScopedAction>();
        }

        void addScopedAction(ScopedAction action) {
            fActions.add(action);
        }

        /**
         * Attempt to show the context menu popup on the specified component at the specified location.
         * @param component The component on which to show the menu
         * @param point The point at which to show the menu
         */
        void tryShow(Component component, Point point) {
            // determine the scoping context
            FileScopedNode node = null;

            // Null when the click is not on a row; the null node then selects the whole-tree
            // actions.
            TreePath path = fTree.getPathForLocation(point.x, point.y);

            if (path != null) {
                node = (FileScopedNode)path.getLastPathComponent();
            }

            // Remove any existing items
            fPopupMenu.removeAll();

            // Generate groups of actions
            final Map<String, Collection<ScopedAction>> groupedActions = new LinkedHashMap<String, Collection<ScopedAction>>();
            for (ScopedAction action : fActions) {

                // skip actions that are not visible for the given node
                if (!action.isVisibleForNode(node)) {
                    continue;
                }

                String key = action.getGroupKey();

                // If the key is not explicitly set, this will create a single group for all actions
                // that choose not to partition themselves by specifying their own key.
                Collection<ScopedAction> group = groupedActions.get(key);
                if (group == null) {
                    group = new LinkedList<ScopedAction>();
                    groupedActions.put(key, group);
                }
                // Only visible actions receive the node; hidden ones keep whatever node they held
                // last.
                action.setCurrentNode(node);
                group.add(action);
            }


            // Groups keep the order in which their first action was added, and actions within a group
            // keep the order in which they were added.
            if (!groupedActions.isEmpty()) {
                // Then, we populate the menu
                populateMenu(groupedActions);

                // The menu is shown only if at least one action is visible for this node.
                fPopupMenu.show(component, point.x, point.y);
            }
        }

        /**
         * Populates the popup menu from the grouped ScopedActions, separating the groups.
         * @param actionsMap
         */
        private void populateMenu(Map<String, Collection<ScopedAction>> actionsMap) {
            fPopupMenu.removeAll();
            boolean addedGroup = false;
            for (Collection<ScopedAction> group : actionsMap.values()) {
                // Separators go between groups, never before the first.
                if (addedGroup) {
                    fPopupMenu.addSeparator();
                }
                for (ScopedAction action : group) {
                    fPopupMenu.add(action);
                }
                addedGroup = true;
            }
        }
    }

    /**
     * A context menu action is an action for a specific component. It is a scoped action in that you can determine if its
     * applicable in the given scope of the host.
     *
     * Groups can be determined by implementing the getGroupKey and return the appropriate key for the set of actions
     */
    public static abstract class ScopedAction extends AbstractAction {

        /** The node in the context of the host component. */
        private FileScopedNode fCurrentNode;

        public ScopedAction(String label) {
            super(label);
        }

        public ScopedAction(String label, Icon image) {
            super(label, image);
        }

        /**
         * Set each time the menu opens, just before it is shown, so actionPerformed sees the node
         * under the mouse, or null for empty space.
         */
        public FileScopedNode getCurrentNode() {
            return fCurrentNode;
        }

        public void setCurrentNode(FileScopedNode currentNode) {
            fCurrentNode = currentNode;
        }

        /**
         * Is this action visible for a context with the specified node.
         * @param node The node which is in context at the time of the action request, or null if none.
         * @return true if the action is applicable and therefore visible.
         */
        public boolean isVisibleForNode(FileScopedNode node) {
            // by default always visible
            return true;
        }

        /**
         * Get the group that this action belongs to if any.
         * @return null if the action does not choose a group and get allotted the default one
         */
        @Nullable
        public String getGroupKey() {
            return null;
        }
    }
}
