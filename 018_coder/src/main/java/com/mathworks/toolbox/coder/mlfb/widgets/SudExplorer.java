/*
 * Shows the function blocks of a conversion model in a Swing tree, either nested under their
 * subsystem path or as a flat list, with inferred functions as child nodes and error severities
 * shown as icons. init subscribes one inner observer to the model, the error model and two message
 * bus topics, then rebuild has the chosen populator build a fresh tree model and hangs function
 * nodes from the stored inference data. Tree nodes fire their own model events through the nearest
 * ancestor that holds the model, and the fSuppress flag mutes change events during bulk updates.
 * Selection changes become listener callbacks and file-set selection events, and follower
 * explorers are handed this explorer's function data. The constructor and init assert that they
 * run on the event dispatch thread.
 */
package com.mathworks.toolbox.coder.mlfb.widgets;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTree;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.mb.MessageBus;
import com.mathworks.toolbox.coder.mlfb.BlockHierarchy;
import com.mathworks.toolbox.coder.mlfb.BlockId;
import com.mathworks.toolbox.coder.mlfb.BlockType;
import com.mathworks.toolbox.coder.mlfb.ConversionBlockModel;
import com.mathworks.toolbox.coder.mlfb.ConversionSudModel;
import com.mathworks.toolbox.coder.mlfb.FunctionBlockConstants;
import com.mathworks.toolbox.coder.mlfb.FunctionBlockUtils;
import com.mathworks.toolbox.coder.mlfb.MlfbBlockInfo;
import com.mathworks.toolbox.coder.mlfb.PartialInferenceData;
import com.mathworks.toolbox.coder.mlfb.SimulinkBlockInfo;
import com.mathworks.toolbox.coder.mlfb.SudErrorModel;
import com.mathworks.toolbox.coder.mlfb.messages.BlockHierarchyOp;
import com.mathworks.toolbox.coder.mlfb.messages.SimulinkStateUpdate;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.BuildErrorSeverity;
import com.mathworks.toolbox.coder.model.ClassInfo;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.util.ProxyEventDispatcher;
import com.mathworks.toolbox.coder.wfa.build.CodeGenerationUtils;
import com.mathworks.toolbox.coder.wfa.files.AbstractFileSetView;
import com.mathworks.toolbox.coder.wfa.files.FileSetIntegrationContext;
import com.mathworks.toolbox.coder.wfa.files.FunctionTreeView;
import com.mathworks.toolbox.coder.wfa.files.TreeExpansionStateManager;
import com.mathworks.toolbox.coder.widgets.AbstractCompositeCellRenderer;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.toolbox.coder.widgets.MatlabPrefWatcher;
import com.mathworks.toolbox.coder.widgets.RowSpanningTreeUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.ColorUIResource;
import javax.swing.tree.AbstractLayoutCache;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SudExplorer extends AbstractFileSetView
        implements FunctionTreeView {
    /**
     * Supplies the source model, used to find a file's entry-point function, and the editor
     * facade, used to mark unsaved files with an asterisk.
     */
    private final FileSetIntegrationContext fIntegrationContext;
    private final ObserverImpl fObserver;
    private final SudErrorModel fErrorModel;
    /**
     * Ids of block infos that already have fObserver as a property listener; rebuild adds the
     * listener only when Set.add reports a new id.
     */
    private final Set<BlockId> fManagedFbs;
    /**
     * Every block node in the tree, subsystem or function block, keyed by block id; hierarchy
     * messages and renames look nodes up here.
     */
    private final Map<BlockId, TreeNode<?>> fNodeIds;
    /**
     * Only the function block nodes, keyed by block id; a subset of fNodeIds except where
     * blockRemoved detaches a node and keeps it here.
     */
    private final Map<BlockId, MlfbTreeNode> fFunctionBlockNodes;
    /**
     * One node per function, so a function is shown under a single block at a time;
     * applyFunctionsToTree moves it if its block changes.
     */
    private final Map<Function, FunctionTreeNode> fFunctionNodes;
    private final BlockFilteringPolicy fBlockFilteringPolicy;
    private final JComponent fComponent;
    private final JTree fTree;
    private final JPopupMenu fContextMenu;
    // Explorers that receive the same function data as this one.
    private final List<SudExplorer> fFollowers;
    // Explorer this one follows for function data; may be null.
    private final SudExplorer fParentExplorer;
    /**
     * Chosen once in the constructor; its createTreeModel is what rebuild uses to make every new
     * tree model.
     */
    private TreePopulator fPopulator;
    private final TreeExpansionStateManager fTreeHelper;
    private SudTreeModel fTreeModel;
    private final ProxyEventDispatcher<ExplorerSelectionListener> fDispatcher;
    private final MessageBus.MessagingContext fMessagingContext;
    /**
     * Functions per block from the latest inference data; null until data arrives, which
     * revalidateFunctionNodes treats as an empty map.
     */
    private Map<BlockId, List<FunctionData>> fAllFunctions;
    /**
     * Maps each function to the block it was listed under, rebuilt from fAllFunctions by
     * updateFunctionOwners.
     */
    private Map<Function, BlockId> fFunctionOwners;
    /**
     * Keyed by node id (the root's model, a BlockId or a Function); holds the highest severity
     * above INFO of any error in the node's subtree. Null until revalidateErrorNodes first runs.
     */
    private Map<Object, BuildErrorSeverity> fErrorNodeSeverities;
    private ConversionSudModel fSudModel;
    private BlockHierarchy fHierarchyModel;
    /**
     * Last selected node, kept across rebuilds so rebuild can reselect the node with the same id
     * in the new model.
     */
    private TreeNode<?> fSelected;
    /**
     * The other variant of the selected block: the converted block id when the original is
     * selected, and the reverse.
     */
    private BlockId fAssociated;

    /**
     * While true, fireNodeChanged and fireNodeStructureChanged send nothing; node inserts,
     * removals and whole-tree changes still fire.
     */
    private boolean fSuppress;
    /**
     * While true, the tree selection listener returns at once, so adding or removing blocks does
     * not emit selection events.
     */
    private boolean fIgnoreSelectionChanges;
    /**
     * Set when a remapping removes the block that is selected, so that sudBlockAdded reselects the
     * block when it is added back.
     */
    private boolean fSelectReadd;

    /**
     * Shared by every explorer; one Collator is made when the class loads.
     */
    private static final Comparator<FunctionData> FUNCTION_DATA_COMPARATOR =
            createFunctionDataComparator();

    /**
     * Decides which block infos of a ConversionBlockModel receive nodes, and so what the tree
     * shows.
     */
    public enum BlockFilteringPolicy implements BlockExtractor {
        ORIGINAL {
            @Override
            @NotNull
            public List<MlfbBlockInfo> extractFunctionBlocks(
                    @NotNull ConversionBlockModel fbcb) {
                // Only the original block, even when a converted one exists.
                return Collections.singletonList(fbcb.getBlockInfo());
            }
        },
        CONVERTED {
            @Override
            @NotNull
            public List<MlfbBlockInfo> extractFunctionBlocks(
                    @NotNull ConversionBlockModel fbcb) {
                // The converted block, or nothing when the model has not been converted yet.
                return fbcb.getConvertedBlockInfo() != null ?
                        Collections.singletonList(fbcb.getConvertedBlockInfo()) :
                        Collections.<MlfbBlockInfo>emptyList();
            }
        },
        BOTH {
            @Override
            @NotNull
            public List<MlfbBlockInfo> extractFunctionBlocks(
                    @NotNull ConversionBlockModel fbcb) {
                // Original then converted when both exist; with no converted block this is the
                // same as ORIGINAL.
                return fbcb.getConvertedBlockInfo() != null ?
                        Arrays.asList(fbcb.getBlockInfo(), fbcb.getConvertedBlockInfo()) :
                        ORIGINAL.extractFunctionBlocks(fbcb);
            }
        },
        NONE {
            @Override
            @NotNull
            public List<MlfbBlockInfo> extractFunctionBlocks(
                    @NotNull ConversionBlockModel fbcb) {
                // Nothing is shown, and both select methods return false for this policy.
                return Collections.emptyList();
            }
        }
    }

    /**
     * Represents a listener that is being notified when selections in the tree change.
     */
    public interface ExplorerSelectionListener {
        /**
         * Called by the explorer when the user makes a selection in the tree.
         *
         * @param explorer   The explorer where the selection was made.
         * @param selBlockId The function block that is or contains the selected node.
         * @param selection  The selected function: the entry point of the block's file if a
         *                   function block is selected, or the function itself if a function
         *                   node is selected. May be {@code null}.
         */
        void explorerSelectionChanged(@NotNull SudExplorer explorer,
                                      @Nullable BlockId selBlockId, @Nullable Function selection);
    }

    /**
     * Constructs a new instance of {@code SudExplorer}.
     *
     * @param errorModel         The error model to display errors for associated functions
     *                           (required).
     * @param integrationContext The integration context for this explorer (required).
     * @param bfp                The block filtering policy (required).
     * @param bus                The message bus used for inter-class communication (required).
     * @param parentExplorer     The explorer this explorer follows for function data
     *                           (may be {@code null}).
     * @param hierarchical       Whether blocks are shown in their subsystem hierarchy
     *                           rather than as a flat list.
     */
    public SudExplorer(@NotNull SudErrorModel errorModel,
                       @NotNull FileSetIntegrationContext integrationContext,
                       @NotNull BlockFilteringPolicy bfp,
                       @NotNull MessageBus bus,
                       @Nullable SudExplorer parentExplorer,
                       boolean hierarchical) {
        // Swing objects are built here, so construction is tied to the event dispatch thread.
        MJUtilities.assertEventDispatchThread();
        fErrorModel = errorModel;
        fIntegrationContext = integrationContext;
        fParentExplorer = parentExplorer;
        fBlockFilteringPolicy = bfp;
        fManagedFbs = new HashSet<>();
        fFunctionBlockNodes = new HashMap<>();
        fNodeIds = new HashMap<>();
        fFunctionNodes = new HashMap<>();
        // Filled by addFollower when another explorer names this one as its parent in init.
        fFollowers = new LinkedList<>();
        fObserver = new ObserverImpl();
        // Its proxy is called as if it were a single listener; configureTree calls it when the
        // user changes the selection.
        fDispatcher = new ProxyEventDispatcher<>(ExplorerSelectionListener.class);
        // Client used in init to subscribe to block hierarchy and Simulink state topics.
        fMessagingContext = bus.newClient();
        fPopulator = hierarchical ? new HierarchicalTreePopulator() : new FlatTreePopulator();
        // The tree starts with an empty DefaultTreeModel; rebuild replaces it with a SudTreeModel.
        fTree = createTree();
        fComponent = new MJScrollPane(fTree);
        // Borders are removed from both the scroll pane and its viewport.
        fComponent.setBorder(null);
        ((JScrollPane) fComponent).getViewport().setBorder(null);
        fComponent.putClientProperty("mwjavaguitest.instance", fComponent);
        fContextMenu = new MJPopupMenu();
        fTreeHelper = new TreeExpansionStateManager(fTree);
        // Lets the expansion manager restore selections along with expansion state.
        fTreeHelper.setRestoreSelections(true);
    }

    /**
     * @param sudModel       The SUD model shown by this explorer (required).
     * @param hierarchyModel The block hierarchy of the model (required).
     */
    public void init(@NotNull ConversionSudModel sudModel,
                     @NotNull BlockHierarchy hierarchyModel) {
        MJUtilities.assertEventDispatchThread();
        // init takes effect once; a second call returns without re-subscribing or rebuilding.
        if (fSudModel != null)
            return;
        fSudModel = sudModel;
        fHierarchyModel = hierarchyModel;

        // The same observer serves as SUD listener, error observer and bus subscriber, see
        // ObserverImpl.
        fSudModel.addSudListener(fObserver);
        fErrorModel.addErrorModelObserver(fObserver);
        fMessagingContext.subscribe(FunctionBlockConstants.BLOCK_HIERARCHY_OP_TOPIC, fObserver);
        fMessagingContext.subscribe(FunctionBlockConstants.SIMULINK_STATE_TOPIC, fObserver);

        // The selection model, renderer and listeners are set up before rebuild installs the first
        // model.
        configureTree();

        rebuild();

        // Registering after this explorer's own rebuild lets addFollower push the parent's
        // function data and call updateSudTree on a tree that already has block nodes.
        if (fParentExplorer != null) {
            fParentExplorer.addFollower(this);
        }
    }

    @NotNull
    private JTree createTree() {
        // Overriding updateUI reinstalls BadgeTreeUI on every look-and-feel change, so the
        // renderer keeps receiving row bounds.
        return new MJTree(new DefaultTreeModel(null)) {
            @Override
            public void updateUI() {
                setUI(new BadgeTreeUI());
            }
        };
    }

    private void configureTree() {
        // Turns a user selection into fSelected and fAssociated, notifies explorer listeners,
        // fires a file-set selection event and expands the selected node.
        fTree.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent evt) {
                // Set while blocks are added or removed, so those updates do not look like user
                // selections.
                if (fIgnoreSelectionChanges)
                    return;

                // Null when nothing is selected, since the selection model only accepts block,
                // file and function nodes.
                final BlockId selBlockId = getSelectedBlockId();
                // Cleared first so that a deselection leaves both fields null.
                fSelected = null;
                fAssociated = null;

                if (selBlockId != null) {
                    fSelected = (TreeNode<?>) evt.getPath().getLastPathComponent();

                    final Function function;
                    // A function node gives its own function; a block or file node gives the
                    // entry-point function of the block's proxy file, which may be null.
                    if (fSelected instanceof FunctionTreeNode) {
                        function = ((FunctionTreeNode) fSelected).getId();
                    } else {
                        final File proxyFile = fSudModel.getProxyFile(selBlockId);
                        function = fIntegrationContext.getSourceModel().getEntryPointFunction(proxyFile);
                    }

                    // Finds the paired variant: selecting the original id stores the converted id,
                    // selecting the converted id stores the original id, and any other id leaves
                    // it null.
                    final ConversionBlockModel model = fSudModel.getBlockModel(selBlockId);
                    if (model != null) {
                        if (selBlockId.equals(model.getBlockId())) {
                            fAssociated = model.getConvertedBlockId();
                        } else if (selBlockId.equals(model.getConvertedBlockId())) {
                            fAssociated = model.getBlockId();
                        }

                        // The paired node is only refreshed when it is shown, which depends on the
                        // filtering policy.
                        if (fAssociated != null &&
                                fFunctionBlockNodes.containsKey(fAssociated)) {
                            fFunctionBlockNodes.get(fAssociated).fireNodeChanged();
                        }
                    }
                    // Explorer listeners are skipped while the base class reports changes as
                    // ignored.
                    if (!isIgnoreChanges()) {
                        fDispatcher.getProxyDispatcher().explorerSelectionChanged(SudExplorer.this,
                                selBlockId, getSelectedFunction());
                    }
                    // When no function is known, the event carries the selected block's file
                    // instead.
                    if (function != null) {
                        fireSelectionEvent(function);
                    } else {
                        fireSelectionEvent(fFunctionBlockNodes.get(selBlockId).getFile());
                    }
                    // The whole subtree under the selected node is expanded.
                    fTreeHelper.expandAll(evt.getPath());
                }
            }
        });

        // Rejects paths that end at the root or a plain subsystem node; a rejected call leaves the
        // earlier selection as it was, and null is passed through so clearing still works.
        DefaultTreeSelectionModel selModel = new DefaultTreeSelectionModel() {
            @Override
            public void setSelectionPath(TreePath path) {
                if (path == null || (path.getLastPathComponent() instanceof MlfbTreeNode ||
                        path.getLastPathComponent() instanceof FileTreeNode ||
                        path.getLastPathComponent() instanceof FunctionTreeNode)) {
                    super.setSelectionPath(path);
                }
            }
        };
        // Only one node can be selected, which getLastSelectedPathComponent relies on.
        selModel.setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
        fTree.setSelectionModel(selModel);
        // The root stands for the whole model and is hidden; its children show as top-level rows
        // with handles.
        fTree.setRootVisible(false);
        fTree.setShowsRootHandles(true);
        fTree.setCellRenderer(new BlockTreeRenderer());
        fTree.setBorder(null);

        // Name the tree after the filtering policy.
        String name;
        // Each policy gives the tree its own component name; any other value, here NONE, takes the
        // last name.
        switch (fBlockFilteringPolicy) {
            case ORIGINAL: {
                name = "f2f.mlfb.codeview.sudtree.input";
                break;
            }
            case CONVERTED: {
                name = "f2f.mlfb.codeview.sudtree.output";
                break;
            }
            case BOTH: {
                name = "f2f.mlfb.codeview.sudtree.combined";
                break;
            }
            default: {
                name = "f2f.mlfb.codeview.sudtree.empty";
                break;
            }
        }

        fTree.setName(name);
        // Exposes this explorer through the tree's client properties.
        fTree.putClientProperty("JavaObject", this);

        // Right clicks open a context menu for the nearest row; left clicks are handled by the
        // selection model.
        fTree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                if (SwingUtilities.isRightMouseButton(evt)) {
                    // The closest row is used, so a right click below the last row still targets
                    // the last row; -1 only occurs when there are no rows.
                    final int row = fTree.getClosestRowForLocation(evt.getX(), evt.getY());
                    if (row != -1) {
                        showContextMenuIfAvailable((TreeNode<?>) fTree.getPathForRow(row).getLastPathComponent(),
                                evt.getPoint());
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the tree model from scratch with change events muted, then restores function nodes,
     * expansion and the earlier selection.
     */
    private void rebuild() {
        fSuppress = true;
        try {

            // Nodes of the old model are dropped; the populator clears fFunctionBlockNodes and
            // fNodeIds again before filling them.
            fFunctionBlockNodes.clear();
            fFunctionNodes.clear();

            // The model is installed before function nodes are applied, so the nodes' events reach
            // the tree's listeners.
            fTreeModel = fPopulator.createTreeModel();
            fTree.setModel(fTreeModel);

            // fFunctionNodes was just cleared, so this call expands the block paths as well.
            revalidateFunctionNodes();

            for (ConversionBlockModel block : fSudModel.getBlockModels()) {
                // Removing before adding keeps a single registration per block model when rebuild
                // runs more than once.
                block.removePropertyChangeListener(fObserver);
                block.addPropertyChangeListener(fObserver);

                final List<MlfbBlockInfo> fbs = fBlockFilteringPolicy.extractFunctionBlocks(block);
                for (MlfbBlockInfo fb : fbs) {
                    // Set.add returns false for an id already in the set, so a block info is
                    // registered once.
                    if (fManagedFbs.add(fb.getBlockId()))
                        fb.addPropertyChangeListener(fObserver);
                }
            }

            // init has already added this listener; removing first keeps it to one registration.
            fSudModel.removeSudListener(fObserver);
            fSudModel.addSudListener(fObserver);

            expandToFunctionBlocks(null);

            // Nodes compare equal by id, so the old selection is found in the new maps by its id;
            // a node type or id not found leaves nothing selected.
            if (fSelected != null) {
                if (fSelected instanceof MlfbTreeNode &&
                        fFunctionBlockNodes.containsKey(fSelected.getId())) {
                    fTree.setSelectionPath(pathForNode(fFunctionBlockNodes.get(fSelected.getId())));
                } else if (fSelected instanceof FunctionTreeNode &&
                        fFunctionNodes.containsKey(fSelected.getId())) {
                    fTree.setSelectionPath(pathForNode(fFunctionNodes.get(fSelected.getId())));
                }
            }

        } finally {
            // Reset in finally so an exception during rebuild does not leave events muted.
            fSuppress = false;
        }
    }

    /**
     * Re-applies fAllFunctions to the current block nodes and expands to the function blocks when
     * no function nodes existed before.
     */
    private void revalidateFunctionNodes() {
        // Existing function nodes mean the tree has been shown with functions already, so the
        // user's expansion state is left alone.
        final boolean userCollapsed = !fFunctionNodes.isEmpty();

        applyFunctionsToTree(fAllFunctions != null ? fAllFunctions : Collections.<BlockId, List<FunctionData>>emptyMap());

        if (!userCollapsed) {
            expandToFunctionBlocks(null);
        }
    }

    /**
     * @param allFunctions A mapping from {@code BlockId}s to zero or more functions associated
     *                     with that block.
     */
    private void applyFunctionsToTree(Map<BlockId, List<FunctionData>> allFunctions) {
        // Syncs function nodes with the given map: every function seen is dropped from
        // allOldFunctions, and the leftovers are detached and forgotten at the end.
        final Set<Function> allOldFunctions = new HashSet<>(fFunctionNodes.keySet());
        final Set<TreeNode<?>> addedFunctionNodes = new HashSet<>();
        for (Map.Entry<BlockId, List<FunctionData>> entry : allFunctions.entrySet()) {
            // sort the function list by function and class
            final List<FunctionData> functions = new ArrayList<>(entry.getValue());
            Collections.sort(functions, FUNCTION_DATA_COMPARATOR);
            for (FunctionData functionData : functions) {
                // Functions of a block without a node, for instance one hidden by the filtering
                // policy, are skipped; they stay in allOldFunctions and any earlier node for them
                // is detached below.
                final MlfbTreeNode fbNode = fFunctionBlockNodes.get(entry.getKey());
                if (fbNode == null) {
                    continue;
                }

                allOldFunctions.remove(functionData.getFunction());

                FunctionTreeNode fcNode;
                // A function that moved, say from block A to block B, has its node detached from A
                // and removed from the map, so the next check makes a new node under B.
                if (fFunctionNodes.containsKey(functionData.getFunction()) &&
                        !fFunctionNodes.get(functionData.getFunction()).getParent().getId().equals(fbNode.getId())) {
                    fcNode = fFunctionNodes.remove(functionData.getFunction());
                    fcNode.setParent(null);
                }
                // The constructor's init attaches the new node to fbNode and fires an insert event
                // on it.
                if (!fFunctionNodes.containsKey(functionData.getFunction())) {
                    fcNode = new FunctionTreeNode(fbNode, functionData);
                    fFunctionNodes.put(functionData.getFunction(), fcNode);
                    addedFunctionNodes.add(fcNode);
                }
            }
        }
        // Functions no longer present anywhere lose their nodes.
        for (Function oldFunction : allOldFunctions) {
            final FunctionTreeNode oldFcn = fFunctionNodes.remove(oldFunction);
            oldFcn.setParent(null);
        }

        // Each new node's path is passed to the tree for expansion.
        for (TreeNode<?> node : addedFunctionNodes) {
            fTree.expandPath(pathForNode(node));
        }
    }

    /**
     * Has no effect in this view.
     */
    @Override
    public void update() {}

    @Override
    public void setErrors(@Nullable Collection<BuildError> errors) {
        // Handled using error model.
    }

    @Override
    public void setFunctions(@Nullable Map<File, List<Function>> functions) {
        // Functions come from the partial inference data.
    }

    /**
     * Has no effect in this view.
     */
    @Override
    public void setCollapseSpecializations(boolean collapse) {
    }

    /**
     * Listeners are told of user selections from the selection listener in configureTree.
     */
    public void addExplorerSelectionListener(ExplorerSelectionListener listener) {
        fDispatcher.addObserver(listener);
    }

    /**
     * Selects the proxy file of the given block.
     *
     * @param id The block to select.
     */
    private void select(@NotNull BlockId id) {
        // Needs a block model for id; selects the node bound to the block's proxy file through
        // select(File).
        final ConversionBlockModel model = fSudModel.getBlockModel(id);
        final File file = model.getProxyFile(id);
        select(file);
    }

    /**
     * Causes the explorer to highlight {@code function} if it exists in the tree. No
     * selection will occur if the filtering policy is {@code NONE}.
     * <p/>
     * Note that this method does <b>not</b> fire any {@code ExplorerSelectionListener}s.
     *
     * @param function The function to select.
     * @return {@code true} if {@code function} was selected, {@code false} otherwise.
     */
    @Override
    public boolean select(final Function function) {
        if (fBlockFilteringPolicy == BlockFilteringPolicy.NONE)
            return false;
        // A known function is selected silently; anything else goes to the base class.
        if (fFunctionNodes.containsKey(function)) {
            runSilently(new Runnable() {
                public void run() {
                    fTree.setSelectionPath(pathForNode(fFunctionNodes.get(function)));
                }
            });
            return true;
        } else {
            return super.select(function);
        }
    }

    @Override
    public boolean select(final File file) {
        if (fBlockFilteringPolicy == BlockFilteringPolicy.NONE)
            return false;
        // Returns true without touching the tree when the selected node already has this file.
        if (fSelected != null && Objects.equals(fSelected.getFile(), file))
            return true;
        // Resolves the file to its block info; a file bound to no block returns false.
        final MlfbBlockInfo info = fSudModel.getBoundBlockInfo(file);
        if (info != null) {
            final TreePath path = pathForBlock(info);
            runSilently(new Runnable() {
                public void run() {
                    fTree.setSelectionPath(path);
                }
            });
            // When the block has no node, the path is null, which clears the selection, and false
            // is returned.
            return path != null;
        } else {
            return false;
        }
    }


    /**
     * @return The {@code BlockId} that's currently selected, or {@code null} if
     * no function block is selected.
     */
    @Nullable
    public BlockId getSelectedBlockId() {
        // Walk up to the nearest function block node.
        TreeNode<?> block = (TreeNode<?>) fTree.getLastSelectedPathComponent();
        // Walks up from the selected node to the nearest function block node; a selection with no
        // such ancestor gives null.
        if (block != null) {
            while (block != null && !MlfbTreeNode.class.isInstance(block)) {
                block = block.getParent();
            }

            if (block != null) {
                return (BlockId) block.getId();
            }
        }
        return null;
    }

    @Override
    public File getSelectedFile() {
        // Uses fSelected, set by the selection listener, rather than reading the tree.
        return fSelected != null ? fSelected.getFile() : null;
    }

    @Override
    public Function getSelectedFunction() {
        // Read into a local once, so all branches test the same node.
        final TreeNode<?> sel = fSelected;
        if (sel == null) {
            return null;
        } else if (sel instanceof MlfbTreeNode) {
            // A block node stands for the entry-point function of its file, which may be null.
            return fIntegrationContext.getSourceModel().getEntryPointFunction(sel.getFile());
        } else if (sel instanceof FunctionTreeNode) {
            return ((FunctionTreeNode) sel).getId();
        } else {
            return null;
        }
    }

    @Override
    public void clearSelection() {
        // Both fields are cleared before the tree so they stay null even while the selection
        // listener is ignoring changes.
        fSelected = null;
        fAssociated = null;
        fTree.setSelectionPath(null);
    }

    @Override
    public boolean isEnabled() {
        return fTree.isEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        fTree.setEnabled(enabled);
    }

    @Override
    public JComponent getComponent() {
        return fComponent;
    }

    /**
     * Converts each result into FunctionData lists keyed by block id, then rebuilds
     * fFunctionOwners and hands the same results to every follower. The tree is not changed here;
     * updateSudTree or rebuild applies the data.
     */
    public void setPartialInferenceData(@Nullable Collection<PartialInferenceData> results) {
        if (results == null || results.isEmpty()) {
            // An empty or null input resets only fAllFunctions; fFunctionOwners and the followers
            // are left as they were.
            fAllFunctions = Collections.emptyMap();
        } else {
            // Capacity is sized for the default load factor: 3 results give ceil(4.0) = 4.
            fAllFunctions = new HashMap<>((int) Math.ceil(results.size() / 0.75));
            for (PartialInferenceData data : results) {
                // A later result with the same block id replaces the earlier list, since put
                // overwrites.
                final List<FunctionData> dataList = new LinkedList<>();
                fAllFunctions.put(data.getBlockId(), dataList);
                for (Map.Entry<File, List<Function>> entry : data.getFunctions().entrySet()) {
                    for (Function fun : entry.getValue()) {
                        dataList.add(new FunctionData(fun, data.getUniqueFunctionName(fun),
                                data.getClassInfo(fun), data.getEntryPoint(fun)));
                    }
                }
            }
            updateFunctionOwners();
            for (SudExplorer sudExplorer : fFollowers) {
                sudExplorer.setPartialInferenceData(results);
            }
        }
    }

    /**
     * Takes a parent explorer's already converted data; the maps are copied but the FunctionData
     * lists inside are shared, and null maps become empty ones.
     */
    private void setPredigestedInferenceData(Map<BlockId, List<FunctionData>> functionData,
                                             Map<Function, BlockId> functionOwners) {
        fAllFunctions = functionData != null ? new HashMap<>(functionData) : Collections.<BlockId, List<FunctionData>>emptyMap();
        fFunctionOwners = functionOwners != null ? new HashMap<>(functionOwners) : Collections.<Function, BlockId>emptyMap();
    }

    /**
     * Rebuilds the function-to-block map; a function listed under two blocks ends up owned by
     * whichever block the map iteration reaches last.
     */
    private void updateFunctionOwners() {
        fFunctionOwners = fAllFunctions == null || fAllFunctions.isEmpty() ?
                new HashMap<Function, BlockId>() :
                new HashMap<Function, BlockId>((int) Math.ceil(fAllFunctions.size()));
        if (fAllFunctions != null) {
            for (Map.Entry<BlockId, List<FunctionData>> entry : fAllFunctions.entrySet()) {
                for (FunctionData functionData : entry.getValue()) {
                    fFunctionOwners.put(functionData.getFunction(), entry.getKey());
                }
            }
        }
    }

    /**
     * Functions are applied first because error marking only covers functions that have nodes.
     */
    public void updateSudTree() {
        revalidateFunctionNodes();
        revalidateErrorNodes();
        fTree.revalidate();
        fTree.repaint();
    }

    /**
     * For each error above INFO whose function has a node, every node on the path from root to
     * that function records the error's severity if it is higher than what it holds, in enum
     * order. Example: a WARNING on f1 and an ERROR on f2 in the same block leave the block at
     * ERROR, f1 at WARNING and f2 at ERROR.
     */
    private void revalidateErrorNodes() {
        Set<BuildError> buildErrors = fErrorModel.getCurrentErrors();
        // At least 16 buckets; 30 errors give ceil(40.0) = 40.
        fErrorNodeSeverities = new HashMap<>(Math.max(
                (int) Math.ceil(buildErrors.size() / 0.75), 16));

        for (BuildError buildError : buildErrors) {
            if (buildError.getFunction() != null &&
                    buildError.getSeverity().compareTo(BuildErrorSeverity.INFO) > 0 &&
                    fFunctionNodes.containsKey(buildError.getFunction())) {
                final TreePath fcPath = pathForNode(fFunctionNodes.get(buildError.getFunction()));
                // Index 0 is the root, so the root's id (the SUD model) is marked as well.
                for (int i = 0; i < fcPath.getPathCount(); i++) {
                    final TreeNode<?> toMark = (TreeNode<?>) fcPath.getPathComponent(i);
                    // If there's no node severity for toMark or if it's smaller than
                    // the severity of the corresponding build error...
                    final Object id = toMark.getId();
                    if (!fErrorNodeSeverities.containsKey(id) ||
                            fErrorNodeSeverities.get(id).compareTo(buildError.getSeverity()) < 0) {
                        fErrorNodeSeverities.put(id, buildError.getSeverity());
                    }
                }
            }
        }

        fTree.revalidate();
        fTree.repaint();
    }

    @NotNull
    private static Comparator<FunctionData> createFunctionDataComparator() {
        // The collator uses the default locale.
        final Collator collator = Collator.getInstance();
        return new Comparator<FunctionData>() {
            public int compare(FunctionData func1, FunctionData func2) {
                return CodeGenerationUtils.compareFunctions(collator,
                        func1.getFunction(), func1.getClassInfo(), func2.getFunction(),
                        func2.getClassInfo());
            }
        };
    }

    /**
     * @param info The {@code MlfbBlockInfo} instance whose path is being requested.
     * @return The {@code TreePath} from the root where the given function
     * block is displayed. Will be {@code null} if the block has no node in the tree.
     */
    @Nullable
    private TreePath pathForBlock(@NotNull MlfbBlockInfo info) {
        // Blocks filtered out by the policy, or already removed, have no node and give null.
        if (fFunctionBlockNodes.containsKey(info.getBlockId())) {
            return pathForNode(fFunctionBlockNodes.get(info.getBlockId()));
        } else {
            return null;
        }
    }

    /**
     * @param node The {@code TreeNode} instance whose path is being requested.
     * @return The {@code TreePath} from the root (inclusive) of the specified node.
     */
    @NotNull
    private TreePath pathForNode(@NotNull TreeNode<?> node) {
        // Pushing each ancestor puts the root first: a function under a block under a subsystem
        // gives [root, subsystem, block, function].
        Deque<TreeNode<?>> stack = new LinkedList<>();
        TreeNode<?> temp = node;
        while (temp != null) {
            stack.push(temp);
            temp = temp.getParent();
        }
        return new TreePath(stack.toArray());
    }

    /**
     * Expands the parent path of each given function block so the block row is visible; null means
     * every function block node, and ids without a node are skipped.
     */
    private void expandToFunctionBlocks(@Nullable Set<BlockId> fbIds) {
        final Iterator<BlockId> iter;
        if (fbIds != null) {
            iter = fbIds.iterator();
        } else {
            iter = fFunctionBlockNodes.keySet().iterator();
        }
        while (iter.hasNext()) {
            final BlockId fbId = iter.next();
            if (fFunctionBlockNodes.containsKey(fbId)) {
                final TreePath pathToFcn = pathForNode(fFunctionBlockNodes.get(fbId));
                final TreePath parent = pathToFcn.getParentPath();
                if (parent != null)
                    fTree.expandPath(parent);
            }
        }
    }

    @Override
    protected void runSilently(Runnable runnable) {
        // Adds node event suppression on top of the base class's silent run, and always resets it.
        fSuppress = true;
        try {
            super.runSilently(runnable);
        } finally {
            fSuppress = false;
        }
    }

    // ---- GUI implementation --------------------------------------------------------

    /**
     * Tree model whose events are fired by the nodes themselves. A node without its
     * own model forwards its events to the nearest ancestor that has one; the root
     * node uses this model.
     */
    private class SudTreeModel implements TreeModel {
        /**
         * The root node receives this model in the constructor, so every attached node's
         * getDispatcher ends here.
         */
        private final TreeNode<?> fRoot;
        private final ProxyEventDispatcher<TreeModelListener> fTreeDispatcher;

        SudTreeModel(TreeNode<?> root) {
            fRoot = root;
            fRoot.setModel(this);
            fTreeDispatcher = new ProxyEventDispatcher<>(TreeModelListener.class);
        }

        /**
         * Reports the whole tree as changed, starting at the root.
         */
        void fireTreeChanged() {
            getEventDispatcher().treeStructureChanged(new TreeModelEvent(this,
                    new Object[]{fRoot}));
        }

        @NotNull
        TreeModelListener getEventDispatcher() {
            return fTreeDispatcher.getProxyDispatcher();
        }

        /**
         * A null node counts as having no children.
         */
        public int getChildCount(Object obj) {
            return obj != null ? ((TreeNode<?>) obj).getChildCount() : 0;
        }

        @NotNull
        public TreeNode<?> getRoot() {
            return fRoot;
        }

        public TreeNode<?> getChild(Object parent, int index) {
            return ((TreeNode<?>) parent).getChild(index);
        }

        /**
         * Function and file nodes are always leaves, block nodes only when childless; the root, a
         * plain TreeNode, is never a leaf.
         */
        public boolean isLeaf(Object obj) {
            return obj instanceof FunctionTreeNode || obj instanceof FileTreeNode ||
                    ((obj instanceof BlockTreeNode) && ((TreeNode<?>) obj).getChildCount() == 0);
        }


        public int getIndexOfChild(Object obj, Object child) {
            return ((TreeNode<?>) obj).indexOf((TreeNode<?>) child);
        }

        /**
         * Editing is not supported, so edited values are ignored.
         */
        public void valueForPathChanged(TreePath treePath, Object o) {
        }

        public void addTreeModelListener(TreeModelListener listener) {
            fTreeDispatcher.addObserver(listener);
        }

        public void removeTreeModelListener(TreeModelListener listener) {
            fTreeDispatcher.removeObserver(listener);
        }
    }

    /**
     * A node is identified by its id, and equality and hash use the id and the exact class, so a
     * rebuilt node matches its older copy in maps and paths.
     */
    private class TreeNode<T> {
        private TreeNode<?> fParent;
        /**
         * Attaching to the parent is postponed until init, so subclass fields are set before the
         * node is added and its events fire.
         */
        private Runnable fInitRunnable;
        protected final List<TreeNode<?>> fNodes;
        private final T fId;
        private SudTreeModel fModel = null;

        TreeNode(@Nullable TreeNode<?> parent, T id) {
            fId = id;
            fNodes = new ArrayList<>();
            // Root nodes have no parent and nothing to attach.
            if (parent == null) {
                fParent = null;
            } else {
                fInitRunnable = new Runnable() {
                    @Override
                    public void run() {
                        setParent(parent);
                    }
                };
            }
        }

        /**
         * Runs the deferred attach once; later calls do nothing.
         */
        final void init() {
            if (fInitRunnable != null) {
                fInitRunnable.run();
                fInitRunnable = null;
            }
        }

        /**
         * New children go last, and the insert event carries that index.
         */
        private void addChild(TreeNode<?> child) {
            fNodes.add(child);
            fireTreeNodeAdded(fNodes.size() - 1, child);
        }

        /**
         * Returns the removed index, or -1 when the node was not a child, in which case no event
         * fires.
         */
        private int removeChild(TreeNode<?> child) {
            final int idx = fNodes.indexOf(child);
            if (idx != -1) {
                fNodes.remove(idx);
                fireNodeRemoved(idx, child);
            }
            return idx;
        }

        /**
         * Removal and insertion events ignore fSuppress, so the tree's listeners always learn of
         * structural changes.
         */
        void fireNodeRemoved(int index, TreeNode<?> child) {
            final TreeModelListener dispatcher = getDispatcher();
            if (dispatcher != null) {
                dispatcher.treeNodesRemoved(new TreeModelEvent(this,
                        pathForNode(this), new int[]{index},
                        new Object[]{child}));
            }
        }

        void fireTreeNodeAdded(int index, TreeNode<?> child) {
            final TreeModelListener dispatcher = getDispatcher();
            if (dispatcher != null) {
                dispatcher.treeNodesInserted(new TreeModelEvent(this,
                        pathForNode(this), new int[]{index},
                        new Object[]{child}));
            }
        }

        /**
         * Muted by fSuppress, as is fireNodeStructureChanged.
         */
        void fireNodeChanged() {
            final TreeModelListener dispatcher = getDispatcher();
            if (dispatcher != null && !fSuppress) {
                dispatcher.treeNodesChanged(new TreeModelEvent(this, pathForNode(this)));
            }
        }

        void fireNodeStructureChanged() {
            final TreeModelListener dispatcher = getDispatcher();
            if (dispatcher != null && !fSuppress) {
                dispatcher.treeStructureChanged(new TreeModelEvent(this, pathForNode(this)));
            }
        }

        void setModel(SudTreeModel model) {
            fModel = model;
        }

        int getChildCount() {
            return fNodes.size();
        }

        int indexOf(TreeNode<?> node) {
            return fNodes.indexOf(node);
        }

        @NotNull
        TreeNode<?> getChild(int index) {
            return fNodes.get(index);
        }

        boolean isLeaf() {
            return fNodes.isEmpty();
        }

        /**
         * Linear scan of the direct children by id.
         */
        boolean hasId(Object id) {
            for (TreeNode<?> node : fNodes) {
                if (node.getId().equals(id))
                    return true;
            }
            return false;
        }

        @Nullable
        TreeNode<?> getParent() {
            return fParent;
        }

        /**
         * Moving a node to a new parent, say from subsystem A to B, fires a removal on A and then
         * an insert on B; setting the same parent, or one equal by id, does nothing. The node is
         * not added when the new parent already has a child with its id, and the assert only stops
         * a node from being its own parent.
         */
        void setParent(@Nullable TreeNode<?> parent) {
            if (!Objects.equals(fParent, parent)) {
                // Check for cycles!
                assert !this.equals(parent);
                TreeNode<?> oldParent = fParent;
                fParent = parent;
                if (oldParent != null) {
                    oldParent.removeChild(this);
                }
                if (fParent != null && !fParent.hasId(this.getId())) {
                    fParent.addChild(this);
                }
            }
        }

        /**
         * Detached nodes have no dispatcher, so their events are dropped.
         */
        @Nullable
        TreeModelListener getDispatcher() {
            if (fModel == null) {
                return getParent() != null ? getParent().getDispatcher() : null;
            } else {
                return fModel.getEventDispatcher();
            }
        }

        @NotNull
        T getId() {
            return fId;
        }

        @Nullable
        File getFile() {
            return null;
        }

        /**
         * Two nodes of different subclasses never match, even with equal ids.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (obj == null || getClass() != obj.getClass()) {
                return false;
            } else {
                final TreeNode<?> that = (TreeNode<?>) obj;
                return fId.equals(that.fId);
            }
        }

        @Override
        public int hashCode() {
            return fId.hashCode();
        }

        @Nullable
        String getDisplayName() {
            return null;
        }

        @Override
        public String toString() {
            // The "null" text appears when a node has no display name.
            final String str = getDisplayName();
            return str != null ? str : "null";
        }
    }

    /**
     * A block node, used for subsystems and as the base of function block nodes.
     */
    private class BlockTreeNode extends TreeNode<BlockId> {
        private final SimulinkBlockInfo fBlockInfo;

        BlockTreeNode(TreeNode<?> parent, BlockId blockId,
                      @Nullable SimulinkBlockInfo sysInfo) {
            // Attaches to the parent at once.
            this(parent, blockId, sysInfo, true);
        }

        /**
         * With init false the caller must call init itself, which MlfbTreeNode does after setting
         * its own fields.
         */
        BlockTreeNode(TreeNode<?> parent, BlockId blockId, boolean init) {
            this(parent, blockId, null, init);
        }

        private BlockTreeNode(TreeNode<?> parent, BlockId blockId,
                              @Nullable SimulinkBlockInfo sysInfo, boolean init) {
            super(parent, blockId);
            fBlockInfo = sysInfo;
            if (init) {
                init();
            }
        }

        boolean isFunctionBlock() {
            return false;
        }

        @Override
        @Nullable
        String getDisplayName() {
            // The name comes from the given block info, then from the hierarchy model, else null.
            return fBlockInfo != null ? fBlockInfo.getBlockName() :
                    fHierarchyModel.contains(getId()) ? fHierarchyModel.getBlockName(getId()) : null;
        }

        @Override
        public String toString() {
            final String str = getDisplayName();
            return str != null ? "blk:" + str : "null";
        }
    }

    private class MlfbTreeNode extends BlockTreeNode {
        private final ConversionBlockModel fBlockModel;
        private final boolean fOutput;

        MlfbTreeNode(TreeNode<?> parent, @NotNull MlfbBlockInfo blockInfo,
                     @NotNull ConversionBlockModel blockModel) {
            // Attaching is delayed so fBlockModel and fOutput are set before the node enters the
            // tree.
            super(parent, blockInfo.getBlockId(), false);
            fBlockModel = blockModel;
            // The node is the output variant only when its id is the converted block's id.
            fOutput = fBlockModel.getConvertedBlockInfo() != null &&
                    getId().equals(fBlockModel.getConvertedBlockInfo().getBlockId());
            init();
        }

        @Override
        boolean isFunctionBlock() {
            return true;
        }

        boolean isOutputVariant() {
            return fOutput;
        }

        @Override
        @Nullable
        File getFile() {
            // The output variant shows the proxy output file, the original shows the proxy source
            // file.
            return fOutput ? fBlockModel.getProxyOutputFile() :
                    fBlockModel.getProxySourceFile();
        }

        /**
         * Drops all children with one structure-changed event, sent even when fSuppress is set; an
         * empty node sends nothing.
         */
        void clear() {
            if (!fNodes.isEmpty()) {
                fNodes.clear();
                final TreeModelListener tml = getDispatcher();
                if (tml != null) {
                    tml.treeStructureChanged(new TreeModelEvent(this, pathForNode(this)));
                }
            }
        }

        @Override
        public String toString() {
            final String str = getDisplayName();
            return str != null ? "fcnblk:" + str : "null";
        }
    }

    /**
     * A leaf whose id is its file.
     */
    private class FileTreeNode extends TreeNode<File> {
        FileTreeNode(TreeNode<?> parent, File file) {
            super(parent, file);
            init();
        }

        @Override
        @Nullable
        File getFile() {
            return getId();
        }
    }

    /**
     * Its id is the Function; its extra data feeds the label and the sort order.
     */
    private class FunctionTreeNode extends TreeNode<Function> {
        private final FunctionData fFunctionData;

        FunctionTreeNode(@Nullable TreeNode<?> parent, @NotNull FunctionData functionData) {
            super(parent, functionData.getFunction());
            fFunctionData = functionData;
            init();
        }

        @Override
        @Nullable
        File getFile() {
            // The file comes from the function itself.
            return getId().getFile();
        }

        @Override
        public String toString() {
            return "fcn:" + fFunctionData.getUniqueName();
        }

        @Nullable
        ClassInfo getClassInfo() {
            return fFunctionData.getClassInfo();
        }

        @Nullable
        Function getEntryPoint() {
            return fFunctionData.getEntryPoint();
        }
    }

    /**
     * Builds the tree model and adds nodes; addConversionBlockModel returns the ids of the
     * function blocks it added, which callers expand to.
     */
    private interface TreePopulator {
        @NotNull
        SudTreeModel createTreeModel();

        @NotNull
        Set<BlockId> addConversionBlockModel(@NotNull ConversionBlockModel subsystem);

        void addFunctionBlock(@NotNull MlfbBlockInfo block,
                              @NotNull ConversionBlockModel model);

        void addSubsystemBlock(@NotNull BlockId parent, @NotNull BlockId subsystem);
    }

    /**
     * Places each function block under the subsystem path the hierarchy model gives for it,
     * creating subsystem nodes as needed.
     */
    private class HierarchicalTreePopulator implements TreePopulator {
        private SudTreeModel fPopulatorTreeModel;
        private Map<BlockId, BlockTreeNode> fSubsystemNodes;

        @Override
        @NotNull
        public SudTreeModel createTreeModel() {
            // The root's id is the SUD model, which is also its key in fErrorNodeSeverities.
            fPopulatorTreeModel = new SudTreeModel(new TreeNode<>(null, fSudModel));
            fFunctionBlockNodes.clear();
            fNodeIds.clear();
            // A new subsystem map per model, so no node from an older model is reused.
            fSubsystemNodes = new HashMap<>();
            for (ConversionBlockModel block : fSudModel.getBlockModels()) {
                addConversionBlockModel(block);
            }
            return fPopulatorTreeModel;
        }

        @Override
        @NotNull
        public Set<BlockId> addConversionBlockModel(@NotNull ConversionBlockModel model) {
            final List<MlfbBlockInfo> fbs = fBlockFilteringPolicy.extractFunctionBlocks(model);
            for (MlfbBlockInfo thisfb : fbs) {
                addFunctionBlock(thisfb, model);
            }
            return blockInfosToIds(fbs);
        }

        @Override
        public void addFunctionBlock(@NotNull MlfbBlockInfo fb, @NotNull ConversionBlockModel fbcb) {
            // Every id on the path before the function block is a subsystem; the function block
            // must be the last element, as the assert states.
            final List<BlockId> path = fHierarchyModel.getPathFromRoot(fb.getBlockId());
            TreeNode<?> parent = fPopulatorTreeModel.getRoot();
            MlfbTreeNode fbNode;
            BlockTreeNode subsystem;

            for (Iterator<BlockId> iter = path.iterator(); iter.hasNext(); ) {
                final BlockId thisId = iter.next();
                if (fb.getBlockId().equals(thisId)) {
                    assert !iter.hasNext() : "Function block should be a leaf element in the block hierarchy";
                    fbNode = new MlfbTreeNode(parent, fb, fbcb);
                    fFunctionBlockNodes.put(thisId, fbNode);
                    fNodeIds.put(fb.getBlockId(), fbNode);
                    fireLocalTreeUpdate(fbNode);
                } else {
                    subsystem = fSubsystemNodes.get(thisId);
                    // A subsystem is recreated when its node is missing from fNodeIds, as after
                    // blockRemoved, even if fSubsystemNodes still holds an old entry.
                    if (subsystem == null || !fNodeIds.containsKey(thisId)) {
                        // Only the SUD block itself is given its block info; other subsystems take
                        // their names from the hierarchy model.
                        subsystem = new BlockTreeNode(parent, thisId,
                                thisId.equals(fSudModel.getSudBlockInfo().getBlockId()) ?
                                        fSudModel.getSudBlockInfo() : null);
                        fSubsystemNodes.put(thisId, subsystem);
                        fNodeIds.put(thisId, subsystem);
                        // A structure change on the new node's parent, muted while fSuppress is
                        // set.
                        fireLocalTreeUpdate(subsystem);
                    }
                    parent = subsystem;
                }
            }
        }

        @Override
        public void addSubsystemBlock(@NotNull BlockId parentId, @NotNull BlockId block) {
            // The parent must be a subsystem this populator created, as the assert states; the new
            // node attaches to it at once and fires an insert.
            final BlockTreeNode parent = fSubsystemNodes.get(parentId);
            assert parent != null;
            final BlockTreeNode subsystem = new BlockTreeNode(parent, block, null);

            fSubsystemNodes.put(block, subsystem);
            fNodeIds.put(block, subsystem);
        }
    }

    /**
     * Puts every function block directly under the root, with no subsystem nodes.
     */
    private class FlatTreePopulator implements TreePopulator {
        private SudTreeModel fPopulatorTreeModel;

        @Override
        @NotNull
        public SudTreeModel createTreeModel() {
            fPopulatorTreeModel = new SudTreeModel(new TreeNode<>(null, fSudModel));
            fNodeIds.clear();
            fFunctionBlockNodes.clear();
            for (ConversionBlockModel model : fSudModel.getBlockModels()) {
                addConversionBlockModel(model);
            }
            return fPopulatorTreeModel;
        }

        @Override
        @NotNull
        public Set<BlockId> addConversionBlockModel(@NotNull ConversionBlockModel model) {
            final List<MlfbBlockInfo> fbs = fBlockFilteringPolicy.extractFunctionBlocks(model);

            for (MlfbBlockInfo thisfb : fBlockFilteringPolicy.extractFunctionBlocks(model)) {
                addFunctionBlock(thisfb, model);
            }
            // The ids returned are those of the blocks the policy extracted.
            return blockInfosToIds(fbs);
        }

        @Override
        public void addFunctionBlock(@NotNull MlfbBlockInfo fb, @NotNull ConversionBlockModel fbcb) {
            final MlfbTreeNode fbNode = new MlfbTreeNode(fPopulatorTreeModel.getRoot(),
                    fb, fbcb);
            fFunctionBlockNodes.put(fb.getBlockId(), fbNode);
            fNodeIds.put(fb.getBlockId(), fbNode);
            fireLocalTreeUpdate(fbNode);
        }

        /**
         * The flat tree has no subsystem nodes, so this is empty.
         */
        @Override
        public void addSubsystemBlock(@NotNull BlockId parent, @NotNull BlockId block) {

        }
    }

    /**
     * One renderer component is reused for every row: a main label with icon and name, and a badge
     * label laid out to its right by hand.
     */
    private class BlockTreeRenderer extends AbstractCompositeCellRenderer<TreeCellRenderer>
            implements TreeCellRenderer {
        private final JLabel fMainLabel;
        private final JLabel fBadgeLabel;
        /**
         * Icon for function nodes without errors, scaled for screen density.
         */
        private final Icon fFunctionIcon = GuiUtils.scaleForDPI(
                CoderResources.getIcon("fpt_tree_function_16.png"));
        /**
         * Block icons cached by file name, so each file is loaded and scaled once.
         */
        private final Map<String, Icon> fIconCache;
        /**
         * Bounds of the row being painted, set by BadgeTreeUI and used to limit the main label's
         * width.
         */
        private Rectangle fRowRect;
        private int fRowRectRow;

        private BlockTreeRenderer() {
            super(TreeCellRenderer.class);
            fMainLabel = new DefaultTreeCellRenderer();
            fBadgeLabel = new DefaultListCellRenderer();
            fBadgeLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0,
                            GuiUtils.scaleForDPI(2)));
            fIconCache = new HashMap<>();

            fMainLabel.setName("f2f.mlfb.codeview.sudtree.node.mainlabel");
            fBadgeLabel.setName("f2f.mlfb.codeview.sudtree.node.badgelabel");

            // With no layout manager, doLayout positions the two labels.
            setLayout(null);
            setOpaque(false);
            add(fMainLabel);
            add(fBadgeLabel);
        }

        @Override
        public void doLayout() {
            // The main label is cut to the row width minus the badge width so the badge stays in
            // the row: row 200, badge 30 and label 250 give a label 170 wide.
            final Dimension labelSize = fMainLabel.getPreferredSize();
            final Dimension badgeSize = getBadgeSize();

            if (fRowRect != null)
                labelSize.width = Math.min(labelSize.width, fRowRect.width -
                        badgeSize.width);

            // Both labels get the taller of the two heights and are centred vertically in the
            // component.
            final int h = Math.max(labelSize.height, badgeSize.height);
            fMainLabel.setBounds(0, getHeight() / 2 - labelSize.height / 2,
                    labelSize.width, h);
            fBadgeLabel.setBounds(labelSize.width, getHeight() / 2 - badgeSize.height / 2,
                    badgeSize.width, h);
        }

        @Override
        public Dimension getPreferredSize() {
            final Dimension labelSize = fMainLabel.getPreferredSize();
            final Dimension badgeSize = getBadgeSize();
            return new Dimension(labelSize.width + badgeSize.width,
                    Math.max(labelSize.height, badgeSize.height));
        }

        @NotNull
        private Dimension getBadgeSize() {
            // A hidden badge, or one with neither text nor icon, takes no space.
            return fBadgeLabel.isVisible() && (fBadgeLabel.getText() != null ||
                    fBadgeLabel.getIcon() != null) ? fBadgeLabel.getPreferredSize() :
                    new Dimension();
        }

        void setRowRect(int row, @NotNull Rectangle rect) {
            fRowRectRow = row;
            fRowRect = rect;
        }

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                      boolean isSelected, boolean expanded,
                                                      boolean isLeaf, int row,
                                                      boolean hasFocus) {
            // The stored row bounds are cut to the visible area, but only for the row they belong
            // to and only while the tree is on screen.
            if (fRowRect != null && fRowRectRow == row && tree.isShowing())
                fRowRect = tree.getVisibleRect().intersection(fRowRect);

            // Each child renderer is given the same arguments before this renderer sets up its
            // labels.
            for (TreeCellRenderer renderer : getChildRenderers()) {
                renderer.getTreeCellRendererComponent(tree, value, isSelected,
                        expanded, isLeaf, row, hasFocus);
            }

            // Colours come from the watched MATLAB preferences rather than the look and feel.
            Color background = MatlabPrefWatcher.getBackground(isSelected);
            // Replace a ColorUIResource with a plain Color.
            if (background instanceof ColorUIResource) {
                background = new Color(background.getRed(),
                        background.getGreen(), background.getBlue());
            }
            final Color foreground = MatlabPrefWatcher.getForeground();

            fMainLabel.setBackground(background);
            fBadgeLabel.setBackground(background);

            fMainLabel.setForeground(foreground);
            fMainLabel.setFont(MatlabPrefWatcher.getTextFont());
            fBadgeLabel.setForeground(foreground);

            // Opaque labels paint the chosen background themselves.
            fMainLabel.setOpaque(true);
            fBadgeLabel.setOpaque(true);

            // Unselected rows give the badge its own fixed colour instead of the text colour.
            if (!isSelected)
                fBadgeLabel.setForeground(new Color(0, 135, 0));

            // State from the previous row is cleared, since this component is shared by all rows.
            fMainLabel.setIcon(null);
            fMainLabel.putClientProperty("NodeSeverity", null);
            fMainLabel.setText("");
            fBadgeLabel.setText("");
            fBadgeLabel.setVisible(false);

            // Values that are not tree nodes are drawn as a blank cell.
            if (!TreeNode.class.isInstance(value)) {
                return this;
            }

            final TreeNode<?> node = (TreeNode<?>) value;

            // Display an asterisk to indicate dirty files.
            final File file = node.getFile();
            // Only nodes with a file can be marked as unsaved.
            final String dirty = file != null && isDirty(file) ? "*" : "";

            if (value instanceof BlockTreeNode) {
                final BlockId blockId = (BlockId) node.getId();
                // The icon depends on the block type, with GENERIC for ids the hierarchy model
                // does not know, and on the node's error severity.
                fMainLabel.setIcon(getIcon(node,
                        fHierarchyModel.contains(blockId) ?
                                fHierarchyModel.getBlockType(blockId) : BlockType.GENERIC));

                fMainLabel.putClientProperty("NodeSeverity",
                        getNodeSeverity(node));

                final String blockName = node.getDisplayName();
                fMainLabel.setText(blockName != null ? blockName + dirty : "");
                // Output blocks get a badge after their name.
                if (fSudModel.isOutputBlock(blockId)) {
                    fBadgeLabel.setText("[fi]");
                    fBadgeLabel.setVisible(true);
                }
            } else if (value instanceof FunctionTreeNode) {
                // A function with an error or warning shows the severity's icon in place of the
                // function icon.
                final BuildErrorSeverity severity = getNodeSeverity(node);
                fMainLabel.setIcon(severity != null ? severity.getIcon() : fFunctionIcon);
                fMainLabel.putClientProperty("NodeSeverity", severity);
                final FunctionTreeNode fcnNode = (FunctionTreeNode) value;
                fMainLabel.setText(GuiDefaults.createSpecializationDisplayString(fcnNode.getId(),
                        fcnNode.getClassInfo(), fcnNode.getEntryPoint(), isSelected, true,
                        dirty));
            }
            // A disabled tree shows a grey copy of the icon; only ImageIcon can be converted this
            // way.
            if (!tree.isEnabled() && fMainLabel.getIcon() instanceof ImageIcon) {
                fMainLabel.setDisabledIcon(new ImageIcon(GrayFilter.createDisabledImage(
                        ((ImageIcon) fMainLabel.getIcon()).getImage()
                )));
            }
            return this;
        }

        private boolean isDirty(@NotNull File file) {
            return fIntegrationContext.getEditorFacade().isDirty(file);
        }

        @Nullable
        private Icon getIcon(@NotNull TreeNode<?> node, @NotNull BlockType type) {
            // Severities at ERROR or above select the type's error icon, WARNING selects the
            // warning icon, and anything else falls back to the plain icon.
            String filename = null;
            final BuildErrorSeverity severity = getNodeSeverity(node);
            if (severity != null) {
                if (BuildErrorSeverity.ERROR.compareTo(severity) <= 0) {
                    filename = type.getErrorIconFilename();
                } else if (severity == BuildErrorSeverity.WARNING) {
                    filename = type.getWarningIconFilename();
                }
            }
            if (filename == null) {
                filename = type.getIconFilename();
            }
            Icon icon = fIconCache.get(filename);
            if (icon == null) {
                icon = CoderResources.getAndScaleIcon(filename);
                fIconCache.put(filename, icon);
            }
            return icon;
        }
    }

    /**
     * Returns null before error severities are first computed and for nodes without errors.
     */
    @Nullable
    private BuildErrorSeverity getNodeSeverity(TreeNode<?> node) {
        BuildErrorSeverity severity = null;
        if (fErrorNodeSeverities != null)
            severity = fErrorNodeSeverities.get(node.getId());
        return severity;
    }

    /**
     * A node with a parent makes the parent report a structure change, which fSuppress mutes; a
     * node without one, such as one just detached, makes the whole tree report a change, which
     * fSuppress does not mute.
     */
    private void fireLocalTreeUpdate(TreeNode<?> node) {
        if (node.getParent() != null) {
            node.getParent().fireNodeStructureChanged();
        } else {
            fTreeModel.fireTreeChanged();
        }
    }

    /**
     * Climbs from the clicked node to the nearest block node; function block nodes get two menu
     * items and other block nodes get one.
     */
    private void showContextMenuIfAvailable(@NotNull TreeNode<?> node, @NotNull Point point) {
        TreeNode<?> actualNode = node;
        while (actualNode != null && !BlockTreeNode.class.isInstance(actualNode)) {
            actualNode = actualNode.getParent();
        }

        // The menu is hidden and emptied first, so items from an earlier click never remain.
        fContextMenu.setVisible(false);
        fContextMenu.removeAll();

        if (actualNode != null) {
            final TreeNode<?> finalActualNode = actualNode;

            // If the actual node isn't a function block, we won't
            // perform a follow-up selection after navigating elsewhere.
            final Runnable selectOnAction = new Runnable() {
                @Override
                public void run() {
                    if (finalActualNode instanceof MlfbTreeNode) {
                        fTree.setSelectionPath(pathForNode(finalActualNode));
                    }
                }
            };

            final BlockId blockId = (BlockId) actualNode.getId();

            // Only function blocks get the item that goes to the block on the canvas.
            if (fFunctionBlockNodes.containsKey(blockId)) {
                fContextMenu.add(new MJAbstractAction(CoderResources.getString("f2f.mlfb.menu.gotoBlock")) {
                    @Override
                    public void actionPerformed(ActionEvent evt) {
                        FunctionBlockUtils.goToBlockInCanvas(blockId);
                        selectOnAction.run();
                    }
                });
            }

            fContextMenu.add(new MJAbstractAction(
                    CoderResources.getString("f2f.mlfb.menu.gotoFptNode")) {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    FunctionBlockUtils.goToNodeInFixedPointTool(blockId);
                    selectOnAction.run();
                }
            });
        }

        // A click with no block node above it shows no menu.
        if (fContextMenu.getComponentCount() > 0) {
            fContextMenu.show(fTree, point.x, point.y);
        }
    }

    /**
     * The block info's property changes now reach ObserverImpl.propertyChange.
     */
    private void registerSingleFunctionBlock(@NotNull MlfbBlockInfo info) {
        info.addPropertyChangeListener(fObserver);
        fManagedFbs.add(info.getBlockId());
    }

    /**
     * The block must have a node. The node is detached first, which fires its removal, then the
     * listener and id are dropped, and the parentless node makes the whole tree report a change.
     */
    private void removeSingleFunctionBlock(@NotNull MlfbBlockInfo info) {
        fManagedFbs.remove(info.getBlockId());
        final MlfbTreeNode node = fFunctionBlockNodes.remove(info.getBlockId());
        node.setParent(null);
        info.removePropertyChangeListener(fObserver);
        fNodeIds.remove(info.getBlockId());
        fireLocalTreeUpdate(node);
    }

    /**
     * The follower is given copies of the current function maps and its tree is refreshed at once;
     * later inference data reaches it through setPartialInferenceData.
     */
    private void addFollower(@NotNull SudExplorer follower) {
        fFollowers.add(follower);
        // Give the follower this explorer's function data.
        follower.setPredigestedInferenceData(fAllFunctions, fFunctionOwners);
        follower.updateSudTree();
    }

    /**
     * Rows outside the tree's range, or a tree with no computed severities, give null.
     */
    @Nullable
    public BuildErrorSeverity getErrorState(int row) {
        if (fErrorNodeSeverities != null && row >= 0 && row < fTree.getRowCount()) {
            return getNodeSeverity(TreeNode.class.cast(fTree.getPathForRow(row).getLastPathComponent()));
        } else {
            return null;
        }
    }

    /**
     * A single object receives SUD block additions and removals, hierarchy messages, error changes
     * and property changes of block models and block infos.
     */
    private class ObserverImpl extends SimulinkStateUpdate.SimulinkStateUpdateAdapter
            implements ConversionSudModel.SudListener, BlockHierarchyOp,
            SudErrorModel.ErrorModelObserver, PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Only CONVERTED and BOTH show converted blocks, so only they track the
            // replacement of a block's converted variant. The old node is removed before the new
            // one is added.
            if (fBlockFilteringPolicy != BlockFilteringPolicy.ORIGINAL &&
                    fBlockFilteringPolicy != BlockFilteringPolicy.NONE &&
                    evt.getPropertyName().equals("bm-converted-block")) {
                if (evt.getOldValue() != null) {
                    removeSingleFunctionBlock((MlfbBlockInfo) evt.getOldValue());
                }
                if (evt.getNewValue() != null) {
                    final MlfbBlockInfo newValue = (MlfbBlockInfo) evt.getNewValue();
                    registerSingleFunctionBlock(newValue);
                    // The populator places the new block at its hierarchy position, and the new
                    // node's parent path is expanded.
                    fPopulator.addFunctionBlock(newValue, (ConversionBlockModel) evt.getSource());
                    expandToFunctionBlocks(Collections.singleton(newValue.getBlockId()));
                }
            }
        }

        @Override
        public void sudBlockAdded(@NotNull ConversionBlockModel model, boolean remapping) {
            // Suppress tree updates while a remapping is in progress.
            fSuppress = remapping;
            // Ignore selection changes while the block is being added.
            fIgnoreSelectionChanges = true;
            try {
                // The same model may receive this listener again in a later rebuild, which removes
                // it before adding.
                model.addPropertyChangeListener(SudExplorer.this.fObserver);
                for (MlfbBlockInfo fb : fBlockFilteringPolicy.extractFunctionBlocks(model)) {
                    registerSingleFunctionBlock(fb);
                }
                // Only the newly added function blocks are expanded to.
                final Set<BlockId> subsystemIds = fPopulator.addConversionBlockModel(model);
                expandToFunctionBlocks(subsystemIds);
                // A remapping that removed the selected block re-selects the block here, with
                // selection events re-enabled so listeners hear of it.
                if (remapping && fSelectReadd) {
                    fIgnoreSelectionChanges = false;
                    select(model.getBlockId());
                    fSelectReadd = false;
                }
                expandToFunctionBlocks(Collections.singleton(model.getBlockId()));
            } finally {
                // Both flags are reset in finally whatever their values were before the call.
                fSuppress = false;
                fIgnoreSelectionChanges = false;
            }
        }

        @Override
        public void sudBlockRemoved(@NotNull ConversionBlockModel model, boolean remapping) {
            // Suppress tree updates while a remapping is in progress.
            fSuppress = remapping;
            // Read before nodes are removed, since removal changes the tree's selection.
            final BlockId sel = getSelectedBlockId();
            // Ignore selection changes while the block is being removed.
            fIgnoreSelectionChanges = true;
            try {
                // Flags the re-selection only when the removed block's converted id is the one
                // selected.
                if (remapping && Objects.equals(model.getConvertedBlockId(), sel)) {
                    fSelectReadd = true;
                }
                model.removePropertyChangeListener(SudExplorer.this.fObserver);
                // The same policy that chose the nodes on addition decides which nodes are
                // removed.
                final List<MlfbBlockInfo> fbs = fBlockFilteringPolicy.extractFunctionBlocks(model);
                for (MlfbBlockInfo fb : fbs) {
                    removeSingleFunctionBlock(fb);
                }
            } finally {
                fSuppress = false;
                fIgnoreSelectionChanges = false;
            }
        }

        @Override
        public void blockRenamed(@NotNull BlockId id, @NotNull String oldName,
                                 @NotNull String fullName) {
            // Cached row widths are invalidated so the new name is measured; the row mapper of the
            // tree UI is assumed to be an AbstractLayoutCache.
            if (fNodeIds.containsKey(id)) {
                ((AbstractLayoutCache) fTree.getSelectionModel().getRowMapper()).invalidateSizes();
                fNodeIds.get(id).fireNodeChanged();
            }
        }

        /**
         * Only cached sizes are invalidated; no node is marked changed.
         */
        @Override
        public void modelRenamed(@NotNull String oldName, @NotNull String fullName) {
            ((AbstractLayoutCache) fTree.getSelectionModel().getRowMapper()).invalidateSizes();
        }

        @Override
        public void blockAdded(@NotNull final BlockId parent, @NotNull final BlockId block) {
            // The update runs on the event dispatch thread, and only when the parent already has a
            // node.
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    // An existing function block node moves under the parent; a new non-function
                    // block gets a subsystem node if none exists; a function block without a node
                    // is ignored.
                    if (fNodeIds.containsKey(parent)) {
                        final BlockType type = fHierarchyModel.getBlockType(block);
                        if (fFunctionBlockNodes.containsKey(block)) {
                            assert type == BlockType.FUNCTION_BLOCK;
                            fFunctionBlockNodes.get(block).setParent(fNodeIds.get(parent));
                        } else if (type != BlockType.FUNCTION_BLOCK) {
                            addSubsystemNodeIfNecessary(parent, block);
                        }
                    }
                }
            });
        }

        @Override
        public void blockRemoved(@NotNull BlockId parent, @NotNull final BlockId block) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    // Function block nodes are detached but kept in fFunctionBlockNodes, while
                    // other block nodes are also dropped from fNodeIds.
                    if (fFunctionBlockNodes.containsKey(block)) {
                        fFunctionBlockNodes.get(block).setParent(null);
                    } else if (fNodeIds.containsKey(block)) {
                        fNodeIds.remove(block).setParent(null);
                    }
                    // When the selected block goes away, the first block model's block is
                    // selected, if any model remains.
                    if (block.equals(getSelectedBlockId())) {
                        final Collection<ConversionBlockModel> models = fSudModel.getBlockModels();
                        if (!models.isEmpty()) {
                            select(models.iterator().next().getBlockId());
                        }
                    }
                }
            });
        }

        @Override
        public void blockRemapped(@NotNull final BlockId block,
                                  @Nullable final BlockId oldParent, @NotNull final BlockId newParent) {
            MJUtilities.runOnEventDispatchThread(new Runnable() {
                public void run() {
                    // Only function blocks are moved; when the new parent is missing, it is
                    // created under the old parent, so a block moved into a new subsystem S2
                    // inside S1 gets S2 made under S1 and then moves into S2.
                    if (fFunctionBlockNodes.containsKey(block)) {
                        if (oldParent != null && fNodeIds.containsKey(oldParent)) {
                            addSubsystemNodeIfNecessary(oldParent, newParent);
                        }
                        final TreeNode<?> node = fFunctionBlockNodes.get(block);
                        final TreeNode<?> parNode = fNodeIds.get(newParent);
                        // Without a node for the new parent the block stays where it is.
                        if (parNode == null)
                            return;
                        // Expansion is read before the move and restored after it, since moving
                        // the node changes its path.
                        final boolean expanded = fTree.isExpanded(pathForNode(node));
                        node.setParent(parNode);
                        parNode.fireNodeChanged();
                        if (expanded)
                            fTree.expandPath(pathForNode(node));
                        fTree.revalidate();
                        fTree.repaint();
                    }
                }
            });
        }

        /**
         * Has no effect in this view.
         */
        @Override
        public void hierarchyChanged() {
        }

        @Override
        public void currentErrorsChanged(@NotNull Set<BlockId> definitelyChanged) {
            // All severities are recomputed from the error model's current errors.
            revalidateErrorNodes();
        }

        @Override
        public void blockErrorsChanged(@NotNull Set<BlockId> maybeChangedBlockIds) {
            // This is already handled when current errors change.
        }
    }

    /**
     * The flat populator ignores the call, so a flat tree never gets subsystem nodes.
     */
    private void addSubsystemNodeIfNecessary(@NotNull BlockId parent, @NotNull BlockId block) {
        if (!fNodeIds.containsKey(block)) {
            fPopulator.addSubsystemBlock(parent, block);
        }
    }

    /**
     * Collects the block ids, sized for the default load factor: 3 infos give ceil(4.0) = 4
     * buckets.
     */
    @NotNull
    private static Set<BlockId> blockInfosToIds(@NotNull Collection<? extends SimulinkBlockInfo> blockInfos) {
        final Set<BlockId> ids = new HashSet<>((int) Math.ceil(blockInfos.size() / 0.75));
        for (SimulinkBlockInfo blockInfo : blockInfos) {
            ids.add(blockInfo.getBlockId());
        }
        return ids;
    }

    /**
     * The single method each BlockFilteringPolicy constant implements.
     */
    private interface BlockExtractor {
        @NotNull
        List<MlfbBlockInfo> extractFunctionBlocks(@NotNull ConversionBlockModel blockModel);
    }

    /**
     * Before painting a row, hands its bounds to the renderer so doLayout can cut the label to the
     * row width.
     */
    private class BadgeTreeUI extends RowSpanningTreeUI {
        @Override
        protected void paintRow(Graphics g, Rectangle clipBounds, Insets insets,
                                Rectangle bounds, TreePath path, int row, boolean isExpanded,
                                boolean hasBeenExpanded, boolean isLeaf) {
            // Pass the bounds of the painted row to the renderer.
            assert getCellRenderer() instanceof BlockTreeRenderer;
            ((BlockTreeRenderer) getCellRenderer()).setRowRect(row, bounds);
            // Painting itself is left to RowSpanningTreeUI.
            super.paintRow(g, clipBounds, insets, bounds, path, row, isExpanded,
                    hasBeenExpanded, isLeaf);
        }
    }

    /**
     * Captures information about a function associated with a particular function block.
     */
    private static class FunctionData {
        /**
         * The function is the identity used in equals, in hashCode and as the key of function
         * nodes.
         */
        private final Function fFunction;
        private final ClassInfo fClassInfo;
        private final Function fEntryPoint;
        private final String fUniqueName;

        FunctionData(@NotNull Function function, @NotNull String uniqueName,
                     @Nullable ClassInfo classInfo, @Nullable Function entryPoint) {
            fFunction = function;
            fUniqueName = uniqueName;
            fClassInfo = classInfo;
            fEntryPoint = entryPoint;
        }

        /**
         * @return The function that this data object describes.
         */
        @NotNull
        Function getFunction() {
            return fFunction;
        }

        /**
         * @return The unique name for the function that this data object describes.
         */
        @NotNull
        String getUniqueName() {
            return fUniqueName;
        }

        /**
         * @return The class corresponding to this function, or {@code null} if the function is
         * not associated with a class.
         */
        @Nullable
        ClassInfo getClassInfo() {
            return fClassInfo;
        }

        /**
         * @return The entry point function for this function, or {@code null}.
         */
        @Nullable
        Function getEntryPoint() {
            return fEntryPoint;
        }

        /**
         * Only the function takes part in equality; unique name, class and entry point are
         * ignored, so two entries for the same function are equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            } else {
                final FunctionData that = (FunctionData) obj;
                if (!fFunction.equals(that.fFunction)) {
                    return false;
                }
                return true;
            }
        }

        @Override
        public int hashCode() {
            return fFunction.hashCode();
        }
    }
}
