package com.mathworks.toolbox.cmlinkutils.widgets.jtree;

import com.mathworks.toolbox.shared.computils.widgets.DisposableComponent;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.PopupListener;
import com.mathworks.mwswing.checkboxtree.CheckBoxTree;
import com.mathworks.mwswing.checkboxtree.CheckBoxTreeListener;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.shared.computils.util.Unique;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.HierarchicalNode;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.doubleclick.HierarchicalNodeDoubleClickActionProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.drag.HierarchicalNodeTransferableProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.icon.IconProducer;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuItem;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.menu.HierarchicalNodeMenuProvider;
import com.mathworks.toolbox.cmlinkutils.widgets.jtree.hierarchy.treeNodes.selection.HierarchicalNodeSelectableJTreeNode;
import com.mathworks.toolbox.shared.computils.widgets.resources.CompUtilWidgetResources;
import com.mathworks.util.Disposable;
import com.mathworks.widgets.ComponentBuilder;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Wraps a HierarchicalNode hierarchy in a scrollable CheckBoxTree. It forwards selection and
 * checkbox changes to listeners, shows context menus, handles double clicks, and runs renames on
 * the given executor.
 */
public class HierarchicalNodeTreeView<E extends Exception> implements ComponentBuilder, Disposable, DisposableComponent {
    protected final JTree fTree;
    /**
     * Copy-on-write lists let a listener be added while a broadcast is iterating.
     */
    private final Collection<SelectionListener<E>> fListeners = new CopyOnWriteArrayList<SelectionListener<E>>();
    private final Collection<CheckBoxSelectionListener<E>> fCheckBoxListeners = new CopyOnWriteArrayList<CheckBoxSelectionListener<E>>();
    protected final JComponent fTopLevelComponent;
    private final Disposable fRootNodeDisposable;
    private final HierarchicalNodeJTreeMenuProvider<E> fMenuProvider;
    private final HierarchicalNodeJTreeDoubleClickActionProvider<E> fDoubleClickActionProvider;
    private final HierarchicalNode<?, E> fRootNode;
    private final ExceptionHandler fExceptionHandler;
    private final ExecutorService fExecutorService;
    /**
     * This is a one-shot flag: a right click sets it, and the next node insertion clears it. It is
     * volatile because the flags are also written through public setters.
     */
    private volatile boolean fActivateSelectOnAdd = false;
    private volatile boolean fAlwaysSelectNewItems = false;

    @ThreadCheck(access = OnlyEDT.class)
    public HierarchicalNodeTreeView(final HierarchicalNodeJTreeNodeFactory<E> nodeFactory,
                                    final HierarchicalNode<?, E> rootNode,
                                    final HierarchicalNodeMenuProvider<E> menuProvider,
                                    final HierarchicalNodeTransferableProvider<E> transferable,
                                    final HierarchicalNodeDoubleClickActionProvider<E> doubleClickActionProvider,
                                    final IconProducer displayImplementor,
                                    final ExceptionHandler exceptionProvider,
                                    final ExecutorService executorService,
                                    Comparator<HierarchicalNode<?, E>> comparatorFactory) {
        fRootNode = rootNode;
        fExceptionHandler = exceptionProvider;
        fExecutorService = executorService;
        // The node factory needs the model before the model exists. The holder stays empty until
        // the model is set just after the tree is configured.
        final AtomicReference<HierarchicalNodeJTreeModel> modelHolder = new AtomicReference<HierarchicalNodeJTreeModel>();
        final HierarchicalNodeJTreeNode node = nodeFactory.create(null, rootNode, modelHolder, fExceptionHandler, comparatorFactory);
        final HierarchicalNodeJTreeModel model = new HierarchicalNodeJTreeModel(node, new TreeEditResponse());

        activateSelectOnCreation(model);

        // Must stay a CheckBoxTree, because the checkbox listener below is added through a cast.
        fTree = new CheckBoxTree(model);
        fTree.setCellRenderer(new HierarchicalNodeJTreeCellRenderer(displayImplementor));
        // Leaving a cell mid-edit commits the text instead of discarding it, so the rename still
        // reaches TreeEditResponse.
        fTree.setInvokesStopCellEditing(true);
        // The root row is hidden, so the first visible rows are the root's children. Root handles
        // let those rows expand.
        fTree.setRootVisible(false);
        fTree.setShowsRootHandles(true);
        fTree.setBorder(new EmptyBorder(2, 2, 2, 2));

        modelHolder.set(model);

        fTree.setCellEditor(new HierarchicalNodeCellEditor());
        
        fTree.addTreeSelectionListener(new HierarchyNodeTreeSelectionListener());

        ((CheckBoxTree)fTree).addCheckBoxListener(new CheckBoxNodesSelectionListener());
        
        // Drag and drop is offered only for non-selectable trees. Selectable trees set the toggle
        // click count to 0, so clicking never expands or collapses a node.
        if (!nodeFactory.isSelectable()) {
            fTree.setDragEnabled(true);
            fTree.setTransferHandler(new HierarchicalNodeTransferHandler<E>(this, transferable));
        } else {
            fTree.setToggleClickCount(0);
        }
        
        fTopLevelComponent = new MJScrollPane(fTree);
        fTopLevelComponent.setName("hierarchicalNodeTreeScrollPane");
        // Disposing the view disposes the root tree node built above.
        fRootNodeDisposable = node;
        // The caller's menu provider is wrapped so that a rename item can be appended.
        fMenuProvider = new HierarchicalNodeJTreeMenuProvider<E>(addNodeEditing(menuProvider), fExceptionHandler, fExecutorService);
        fDoubleClickActionProvider = new HierarchicalNodeJTreeDoubleClickActionProvider<E>(doubleClickActionProvider,
                                                                                           fExceptionHandler);
        handleMouseEvents();
    }

    /**
     * Because the root is hidden, row 0 is the first top-level child. With no rows, the path is
     * null and the selection is cleared.
     */
    protected void selectFirstNode() {
        fTree.setSelectionPath(fTree.getPathForRow(0));
    }

    @ThreadCheck(access = OnlyEDT.class)
    public HierarchicalNodeTreeView(final HierarchicalNodeJTreeNodeFactory<E> nodeFactory,
                                    final HierarchicalNode<?, E> rootNode,
                                    final HierarchicalNodeMenuProvider<E> menuProvider,
                                    final HierarchicalNodeTransferableProvider<E> transferable,
                                    final HierarchicalNodeDoubleClickActionProvider<E> doubleClickActionProvider,
                                    final IconProducer displayImplementor,
                                    final ExceptionHandler exceptionProvider,
                                    final ExecutorService executorService) {
         this(nodeFactory, rootNode, menuProvider, transferable,
                             doubleClickActionProvider, displayImplementor, exceptionProvider, executorService, new NodeComparator());
    }
    
    private void activateSelectOnCreation(HierarchicalNodeJTreeModel model) {
        model.addTreeModelListener(new TreeModelListener() {
            public void treeNodesChanged(TreeModelEvent e) {
            }

            public void treeNodesRemoved(TreeModelEvent e) {
            }

            public void treeStructureChanged(TreeModelEvent e) {
            }
            
            // Selects only the first inserted child and scrolls to it. This happens on every
            // insertion when fAlwaysSelectNewItems is set, and otherwise only on the first
            // insertion after a right click.
            public void treeNodesInserted(TreeModelEvent e) {
                if (!fAlwaysSelectNewItems) {
                    if (!fActivateSelectOnAdd) {
                        return;
                    }
                    fActivateSelectOnAdd = false;
                }
                final Object[] children = e.getChildren();
                // By this point the one-shot flag has already been consumed, even if nothing gets
                // selected.
                if (children == null) {
                    return;
                }
                final TreePath parentPath = e.getTreePath();
                TreePath path = parentPath.pathByAddingChild(children[0]);
                fTree.setSelectionPath(path);
                fTree.scrollPathToVisible(path);
            }
        });
    }

    public void setAlwaysSelectNewItems(boolean flag) {
        fAlwaysSelectNewItems = flag;
    }

    @ThreadCheck(access = OnlyEDT.class)
    protected void expandRootTreeNodes() {
        // The row paths are captured before expanding, so only rows visible at the call are
        // expanded. Rows exposed by an expansion are not expanded in turn.
        for (final TreePath treePath : getRootPaths()) {
            fTree.expandPath(treePath);
        }
    }

    private Collection<TreePath> getRootPaths() {
        final int rowCount = fTree.getRowCount();
        final Collection<TreePath> paths = new ArrayList<TreePath>();
        for (int i = 0; i < rowCount; i++) {
            paths.add(fTree.getPathForRow(i));
        }
        return paths;
    }

    private static JTextField createEditComponent() {
        final JTextField textField = new MJTextField();
        textField.setName("tree_node_editor");
        return textField;
    }

    private static class HierarchicalNodeCellEditor extends DefaultCellEditor {
        HierarchicalNodeCellEditor() {
            super(createEditComponent());
        }

        /**
         * Seeds the editor with the node's editable name rather than its rendered text.
         */
        public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected,
                boolean expanded, boolean leaf, int row) {
            final HierarchicalNodeJTreeNode node = (HierarchicalNodeJTreeNode) value;
            delegate.setValue(getEditableName(node.getNode()));
            return editorComponent;
        }

        public static String getEditableName(HierarchicalNode<?, ?> node) {
            // Any failure while reading the editable name falls back to the display name.
            try {
                return node.getEditableName();
            } catch (Exception e) {
                return node.getName();
            }
        }
    }

    private HierarchicalNodeMenuProvider<E> addNodeEditing(final HierarchicalNodeMenuProvider<E> menuProvider) {
        return new HierarchicalNodeMenuProvider<E>() {
            public Collection<HierarchicalNodeMenuItem<?, E>> selectMenuItems(final Collection<HierarchicalNode<?, E>> nodes) {
                // The provider's items are copied, so the rename item is never added to a
                // collection the provider returned.
                final List<HierarchicalNodeMenuItem<?, E>> objects = new ArrayList<HierarchicalNodeMenuItem<?, E>>(menuProvider.selectMenuItems(nodes));
                final NodeEditor e = new NodeEditor();
                // The rename item appears only for exactly one node that does not hide editing.
                if (e.isApplicable(nodes)) {
                    objects.add(e);
                }
                return objects;
            }
        };
    }

    private class TreeEditResponse implements HierarchicalNodeJTreeModel.ModelEditResponse {
        /**
         * The node is resolved from the path on the calling thread, and the rename runs on the
         * executor. Exceptions are caught inside the task and passed to the handler, because
         * nothing reads the returned Future.
         */
        public void onEdit(final TreePath path, final String newValue) {
            final HierarchicalNode<?, E> node = HierarchicalNodeTreeView.<E> transform(path);
            fExecutorService.submit(new Runnable() {
                public void run() {
                    try {
                        node.rename(newValue);
                        // The model only hands the edit on, so the tree learns of the new name here and measures the row anew.
                        SwingUtilities.invokeLater(() -> ((HierarchicalNodeJTreeModel) fTree.getModel()).fireNodeChangedEvent((HierarchicalNodeJTreeNode) path.getLastPathComponent()));
                    } catch (Exception e) {
                        fExceptionHandler.handle(e);
                    }
                }

            });
        }
    }

    /**
     * The rename menu entry. Its action starts in-place editing, and the commit arrives through
     * TreeEditResponse.
     */
    private class NodeEditor implements HierarchicalNodeMenuItem<Unique, E> {
        public Class<Unique> getValueType() {
            return Unique.class;
        }

        public boolean needsSwing() {
            return true;
        }

        public String getName() {
            return CompUtilWidgetResources.getString("item.selector.edit");
        }

        public String getID() {
            return "item.selector.edit";
        }

        @ThreadCheck(access = OnlyEDT.class)
        public void performAction(Collection<HierarchicalNode<?, E>> data) throws E {
            // The data argument is ignored; editing starts on the tree's current selection path.
            TreePath currentSelection = fTree.getSelectionPath();
            fTree.setEditable(true);
            fTree.startEditingAtPath(currentSelection);
        }

        /**
         * Reads the first element without checking for an empty collection. isApplicable limits
         * the item to a single node before it is offered.
         */
        public boolean canPerform(Collection<HierarchicalNode<?, E>> data) {
            return data.iterator().next().canEdit();
        }

        public boolean isApplicable(Collection<HierarchicalNode<?, E>> data) {
            return data.size() == 1 && !data.iterator().next().hideEdit();
        }

        public Icon getIcon() {
            return null;
        }
    }

    protected void setName(String name) {
        fTree.setName(name);
    }

    private void handleMouseEvents() {
        fTree.addMouseListener(new PopupListener() {
            protected void showPopup(final MouseEvent e) {
                selectIfUnselected(e);
                respondToRightClick(fTree.getSelectionPaths(), e);
            }

            // A right click on empty space clears the selection. A right click on a node keeps the
            // selected paths at the same depth if the clicked path is among them; otherwise only
            // the clicked path is selected. Example: with A/x, A/y and A selected, right-clicking
            // A/x keeps A/x and A/y, while right-clicking B/z leaves only B/z.
            private void selectIfUnselected(final MouseEvent e) {
                final TreePath currentPath = fTree.getPathForLocation(e.getX(), e.getY());
                if (currentPath == null) {
                    fTree.clearSelection();
                    return;
                }
                final TreePath[] currentSelection = fTree.getSelectionPaths();
                final List<TreePath> finalSelection = new ArrayList<TreePath>();
                int pathLevel = currentPath.getPathCount();
                //remove all nodes which are not at same level as right clicked one.
                if (currentSelection != null) {
                    for (TreePath path : currentSelection) {
                        if (path.getPathCount() == pathLevel) {
                            finalSelection.add(path);
                        }
                    }
                }
                //if right clicked node is not in selection then only clicked node will be final selected.
                if (!finalSelection.contains(currentPath)) {
                    finalSelection.clear();
                }
                // The clicked path is always selected first, so it stays selected when the list is
                // empty. Selection listeners may be notified twice.
                fTree.setSelectionPath(currentPath);
                if (!finalSelection.isEmpty()) {
                    fTree.setSelectionPaths(finalSelection.toArray(new TreePath[finalSelection.size()]));
                }
            }

            private void respondToRightClick(TreePath[] currentSelection, MouseEvent e) {
                // Armed before the menu opens, so a node created by a menu action is selected once
                // it is inserted.
                fActivateSelectOnAdd = true;
                final Collection<HierarchicalNode<?, E>> selection = new ArrayList<HierarchicalNode<?, E>>();
                if (currentSelection != null) {
                    for (TreePath path : currentSelection) {
                        selection.add(HierarchicalNodeTreeView.<E> transform(path));
                    }
                }
                //if selection is empty, show the menu for the root node.
                if (selection.isEmpty()) {
                    // The root node is hidden, yet it supplies the menu when nothing is selected.
                    selection.add(fRootNode);
                }
                fMenuProvider.showMenu(selection, e);
            }
        });
        fTree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(final MouseEvent e) {
                // Triple and later clicks also count. The action targets the node under the
                // pointer, not the selection.
                if (e.getClickCount() >= 2) {
                    final TreePath treePath = fTree.getPathForLocation(e.getX(), e.getY());
                    if (treePath != null) {
                        Collection<HierarchicalNode<?, E>> selectedNode = new ArrayList<HierarchicalNode<?, E>>();
                        selectedNode.add(HierarchicalNodeTreeView.<E> transform(treePath));
                        fDoubleClickActionProvider.handleDoubleClick(selectedNode);
                    }
                }
            }
        });
    }

    /**
     * Assumes every path ends in a HierarchicalNodeJTreeNode; any other component throws
     * ClassCastException. The exception type E is not checked.
     */
    private static <E extends Exception> HierarchicalNode<?, E> transform(final TreePath path) {
        return ((HierarchicalNodeJTreeNode) path.getLastPathComponent()).getNode();
    }

    public void dispose() {
        fRootNodeDisposable.dispose();
    }

    public JComponent getComponent() {
        return fTopLevelComponent;
    }

    public void addListener(SelectionListener<E> selectionListener) {
        fListeners.add(selectionListener);
    }

    public void removeListener(SelectionListener<E> selectionListener) {
        fListeners.remove(selectionListener);
    }
    
    public void addCheckBoxListener(CheckBoxSelectionListener<E> checkBoxListener) {
        fCheckBoxListeners.add(checkBoxListener);
    }

    /**
     * Listeners run synchronously on the calling thread, normally the EDT from the selection
     * listener.
     */
    private void broadcastChange(Collection<HierarchicalNode<?, E>> selection) {
        for (SelectionListener<E> listener : fListeners) {
            listener.nodeSelected(selection);
        }
    }
    
    protected void broadcastCheckBoxChange(Collection<HierarchicalNodeSelectableJTreeNode<E>> selection) {
        for (CheckBoxSelectionListener<E> listener : fCheckBoxListeners) {
            listener.nodeSelected(selection);
        }
    }

    public interface SelectionListener<E extends Exception> {
        void nodeSelected(Iterable<HierarchicalNode<?, E>> selectedNode);
    }

    private class HierarchyNodeTreeSelectionListener implements TreeSelectionListener {
        public void valueChanged(final TreeSelectionEvent e) {
            broadcastChange(getSelectedNodes());
        }
    }
    
    private class CheckBoxNodesSelectionListener implements CheckBoxTreeListener {
        /**
         * Entries of other node types are dropped. The HashSet removes duplicates and does not
         * keep order.
         */
        public void itemsChanged(Set checkedNodes) {
           final Collection<HierarchicalNodeSelectableJTreeNode<E>> selectedNodes = new HashSet<HierarchicalNodeSelectableJTreeNode<E>>();
           for (Object o:checkedNodes) {
               if (o instanceof HierarchicalNodeSelectableJTreeNode<?>) {
                   selectedNodes.add((HierarchicalNodeSelectableJTreeNode<E>) o);
               }
           }
           broadcastCheckBoxChange(selectedNodes);
        }
    }
    
    public HierarchicalNode<?, E> getRootNode() {
        return fRootNode;
    }
    
    @ThreadCheck(access = OnlyEDT.class)
    public Collection<HierarchicalNode<?, E>> getSelectedNodes() {
        final TreePath[] paths = fTree.getSelectionPaths();
        final Collection<HierarchicalNode<?, E>> selectedNodes = new ArrayList<HierarchicalNode<?, E>>();
        if (paths == null) {
            return selectedNodes;
        }
        for (TreePath path : paths) {
            Object obj = path.getLastPathComponent();
            if (obj instanceof HierarchicalNodeJTreeNode) {
                HierarchicalNodeJTreeNode selected = (HierarchicalNodeJTreeNode) obj;
                selectedNodes.add(selected.getNode());
            }
        }
        return selectedNodes;
    }

    public void expandAll() {
        // The row count is re-read on each pass, and children appear below their parent's row. So
        // rows exposed by earlier expansions are also visited, and the whole tree ends up
        // expanded.
        for(int i = 0; i < fTree.getRowCount(); ++i){
                 fTree.expandRow(i);
        }
    }


    public interface CheckBoxSelectionListener<E extends Exception> {
        void nodeSelected(Iterable<HierarchicalNodeSelectableJTreeNode<E>> selectedNode);        
    }
}
