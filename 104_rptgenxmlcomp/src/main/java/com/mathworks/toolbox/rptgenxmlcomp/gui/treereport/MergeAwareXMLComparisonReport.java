/*
 * Adds merging to an XML comparison report, copying nodes and parameters from the left (source)
 * tree into the right (target) tree. The constructor builds save actions for the right file and
 * registers the merge actions. It also adds a lifecycle listener that, once decoration finishes,
 * installs tree selection listeners, a merge-aware painter and table, and a merge listener.
 * setXMLComparison must supply the comparison before decoration finishes; it wraps the comparison
 * in a MergeAwareXMLComparison and watches the right source's dirty state. Merges run on the
 * single-thread executor. Around each merge the listener records the tree selection, restores it
 * afterwards, re-evaluates the merge action and posts a dirty-status refresh that drives the save
 * actions' enabled state.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport;

import com.mathworks.comparisons.decorator.actionid.ActionIdSaveRightFile;
import com.mathworks.comparisons.decorator.actionid.ActionIdSaveRightFileAs;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.exception.SwingExceptionHandler;
import com.mathworks.comparisons.gui.actions.AcceptActionsFactory;
import com.mathworks.comparisons.gui.actions.SaveActions;
import com.mathworks.comparisons.gui.report.GUIUtil;
import com.mathworks.comparisons.gui.report.toolstrip.AcceptToolsTabConfigurationFactory;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.merge.CompoundMergeSessionFinishListener;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.param.parameter.ComparisonParameterAllowMerging;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.comparisons.scm.CParameterSourceControlMergeData;
import com.mathworks.comparisons.scm.SourceControlMergeData;
import com.mathworks.comparisons.scm.SourceControlMergeDataUtils;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.impl.ComparisonSourceListener;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparisonDecorator;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparisonEventAdapter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.custom.CustomComparisonParameterComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.MergeActionListener;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.MergeAwareXMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.MergeAwareLightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.NodeDecorator;
import com.mathworks.toolbox.rptgenxmlcomp.exception.XMLComparisonException;
import com.mathworks.toolbox.rptgenxmlcomp.gui.ResourceManager;
import com.mathworks.toolbox.rptgenxmlcomp.gui.action.actionid.XMLCompActionIDMerge;
import com.mathworks.toolbox.rptgenxmlcomp.gui.action.actionid.XMLCompActionIDMergeParameter;
import com.mathworks.toolbox.rptgenxmlcomp.gui.node.DefaultNodePainter;
import com.mathworks.toolbox.rptgenxmlcomp.gui.node.MergeAwareNodePainter;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.toolstrip.MergeXmlComparisonTabConfigurationFactory;
import com.mathworks.toolbox.shared.computils.progress.DefinitionBuilder;
import com.mathworks.toolbox.shared.computils.progress.MutableProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskDefinition;
import com.mathworks.toolbox.shared.computils.types.Retriever;
import com.mathworks.util.Pair;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * Report decorator which provides merge actions in addition to comparison
 * capabilities.
 */
public abstract class MergeAwareXMLComparisonReport extends DefaultXMLComparisonReportDecorator {
    
    /**
     * Save and save-as actions for the right-hand file, which is fetched from the merge-aware
     * comparison each time it is needed. The callback run after a save resets the undo history,
     * blocks further merges and refreshes the dirty state.
     */
    private final SaveActions fTargetFileSaveActions;
    /**
     * Computed once at construction from the comparison parameters; when false, merging stays
     * unavailable for the life of the report.
     */
    private final boolean fAllowMerging;
    
    /**
     * Keeps the save actions in step with the merge target's dirty state; changedOnDisk is
     * deliberately a no-op.
     */
    private final ComparisonSourceListener fMergeTargetListener;
    
    private final ComparisonServiceSet fComparisonServiceSet;
    private final ComparisonParameterSet fComparisonParameters;
    /**
     * Parameter set that receives the comparison once it has finished, so child comparison
     * executors can reach it.
     */
    private final ComparisonParameterSet fChildComparisonParameters;
    
    /** Flag indicating whether merge buttons are enabled. */
    private volatile boolean fMergeButtonsEnabled = true;
    
    /** <code>MJAbstractAction</code> to execute the merge of two nodes. */
    private final Action fMergeAction;
    
    /** {@link MergeAwareXMLComparison} associated with the report. */
    private volatile MergeAwareXMLComparison fComparison;
    
    /** {@link ComparisonSource} containing the merge target. */
    private volatile ComparisonSource fMergeTarget;
    
    /**
     * Pair containing which nodes are selected. The left value of the
     * <code>Pair</code> is for the source tree and the right value is for the
     * target tree.
     */
    private volatile Pair<LightweightNode, LightweightNode> fSelectedNodes;
    
    /**
     * Main constructor for the <code>MergeAwareXMLComparisonReport</code>
     * decorator.
     * 
     * @param comparisonParameters The {@link ComparisonParameterSet} of the comparison.
     * @param xmlComparisonParameters
     * @param component The {@link XMLComparisonReportDecoration} to decorate.
     * @param factory A {@link SaveActions.SaveActionsFactory} used to create the {@link SaveActions}
     *            for the comparison report.
     * @param comparisonService The <code>ComparisonService</code>
     */
    public MergeAwareXMLComparisonReport(ComparisonParameterSet comparisonParameters,
                                         ComparisonParameterSet xmlComparisonParameters,
                                         XMLComparisonReportDecoration<TwoSourceDifference<LightweightNode>> component,
                                         SaveActions.SaveActionsFactory factory,
                                         ComparisonServiceSet comparisonService) {
        // The decorated component must be passed up first, because getActionManager and the tree
        // accessors used below depend on it.
        super(component);
        
        fComparisonServiceSet = comparisonService;
        fComparisonParameters = comparisonParameters;
        fChildComparisonParameters = xmlComparisonParameters;
        
        // Both callbacks call getMergeAwareXMLComparison lazily, so setXMLComparison must have run
        // before either save action is used.
        fTargetFileSaveActions = factory.create(
                new Retriever<File>() {
                    public File get() { return getMergeAwareXMLComparison().getRightMergeableFile(); }
                },
                new Runnable() {
                    public void run() {
                        // After a save, the undo history no longer applies, so it is dropped;
                        // clearing the flag makes canMerge return false until
                        // commencingDestruction sets it back.
                        getMergeAwareXMLComparison().getUndoable().reset();
                        fMergeButtonsEnabled = false;
                        postDirtyStatusUpdateTask();
                    }
                });
        
        // A missing parameter means merging is allowed; a present one decides by its Boolean
        // value. No parameter gives true, a parameter set to false gives false.
        fAllowMerging = !comparisonParameters.hasParameter(ComparisonParameterAllowMerging.getInstance()) ||
                                (Boolean) comparisonParameters.getValue(ComparisonParameterAllowMerging.getInstance());
        
        // createMergeAction both builds the action and registers it under the merge action id, so
        // it must run after super has set up the action manager.
        fMergeAction = createMergeAction();
        
        initializeActions();
        // The save actions go under the framework's save-right-file ids so that shared toolstrip
        // buttons can find them.
        getActionManager().addAction(ActionIdSaveRightFile.getInstance().getName(), fTargetFileSaveActions.getSaveAction());
        getActionManager().addAction(ActionIdSaveRightFileAs.getInstance().getName(), fTargetFileSaveActions.getSaveAsAction());
        
        // Add a listener to have more control over the lifecycle of this report subclass
        component.addListener(new ComparisonReportAdapter() {
            public void commencingDestruction() {
                super.commencingDestruction();
    
                // Restores the flag that a save of the target cleared, so merging is not left
                // blocked by an earlier save.
                fMergeButtonsEnabled = true;
            }
            
            // The trees only exist once decoration has finished, which is why listeners, painter
            // and table are installed here instead of in the constructor; fComparison must already
            // be set by setXMLComparison at this point.
            public void finishedDecoration() {
                // Add listeners to the trees so we can perform another merge
                MergeSelectionListener selectionListener = new MergeSelectionListener();
                getLeftTree().addTreeSelectionListener(selectionListener);
                getRightTree().addTreeSelectionListener(selectionListener);
                
                // Replace the node painter with a MergeAwareNodePainter
                MergeAwareNodePainter painter = new MergeAwareNodePainter(new DefaultNodePainter());
                setNodePainter(painter);
                
                // Merge events from the comparison drive progress reporting, selection restoration
                // and dirty-state refreshes.
                fComparison.addMergeActionListener(new MergeActionTreeListener());
                
                setTable(new MergeAwareTable(getLeftTree(), getRightTree(),
                                             fComparison, getActionManager()));
                // Initial refresh so the save actions start out matching the target's dirty state.
                postDirtyStatusUpdateTask();
            }
        });
        
        fMergeTargetListener = new ComparisonSourceListener() {
            public void changedOnDisk() {}
    
            public void dirtyStatusChanged() {
                // Events are ignored while merging is disabled or before a comparison is set.
                // Otherwise the save state is updated on the event dispatch thread, because the
                // refresh that triggers it runs on an executor thread.
                if (fAllowMerging && fComparison != null) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            fTargetFileSaveActions.setActionEnabledState(fMergeTarget.isDirty());
                        }
                    });
                }
            }
        };
        
        // Starts with both entries null, meaning no selection has been recorded yet.
        fSelectedNodes = new Pair<LightweightNode, LightweightNode>(null, null);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public ToolstripConfiguration getToolstripConfiguration(ToolstripConfiguration layout) {
        // The merge tab is added only when merging is allowed. The accept tab is added only when
        // source control merge data is among the parameters.
        ToolstripConfiguration mergeConfiguration = super.getToolstripConfiguration(layout);
        boolean isPostMergeHookAware = isPostMergeHookAware();
        
        if (isMergeSupported()) {
            MergeXmlComparisonTabConfigurationFactory factory = new MergeXmlComparisonTabConfigurationFactory(
                    layout.getTabConfiguration("COMPARISON"),
                    getActionManager(),
                    isPostMergeHookAware
                    );
            mergeConfiguration.addTab(factory.createConfiguration());
        }
        
        if (isPostMergeHookAware) {
            // Non-null here because isPostMergeHookAware has just confirmed the merge data
            // parameter is present; its target file is the file the accept actions act on.
            final SourceControlMergeData mergeData = SourceControlMergeDataUtils.getMergeData(fComparisonParameters);
            final AcceptToolsTabConfigurationFactory acceptToolsTabConfigurationFactory =
                    new AcceptToolsTabConfigurationFactory(layout.getTabConfiguration("COMPARISON"),
                            AcceptActionsFactory.createAcceptActions(fComparisonServiceSet,
                                    new AcceptActionsFactory.SaveFile() {
                                        // Accepting hands back the right-hand mergeable file, the
                                        // file holding the merge result.
                                        public File save() throws ComparisonException {
                                            return getMergeAwareXMLComparison().getRightMergeableFile();
                                        }
                                    },
                                    new AcceptActionsFactory.CloseReport() {
                                        public void closeReport() {
                                            // Closing is deferred to the event dispatch thread, so
                                            // the report is closed outside the accept action's own
                                            // call.
                                            SwingUtilities.invokeLater(new Runnable() {
                                                public void run() {
                                                    GUIUtil.getOwningComparisonReport(getCentralComponent()).close();
                                                }
                                            });
                                        }
                                    },
                                    new CompoundMergeSessionFinishListener(fComparisonParameters),
                                    mergeData.getTargetFileInformation().getFile()),
                            fComparisonParameters);
            mergeConfiguration.addTab(acceptToolsTabConfigurationFactory.createConfiguration());
        }
        
        return layout;
    }
    
    private boolean isMergeSupported() {
        return fAllowMerging;
    }
    
    private boolean isPostMergeHookAware() {
        // True only when the parameters carry source control merge data, which is what an external
        // merge session supplies.
        return fComparisonParameters.hasParameter(CParameterSourceControlMergeData.getInstance());
    }
    
    /**
     * {@inheritDoc}
     */
    public void disableControls() {
        // The merge and save actions are disabled on top of the base controls.
        super.disableControls();
        
        fMergeAction.setEnabled(false);
        fTargetFileSaveActions.setActionEnabledState(false);
    }
    
    /**
     * {@inheritDoc}
     */
    public void enableControls() {
        super.enableControls();
        
        // The save actions are not re-enabled directly; their state comes back through a
        // dirty-status refresh. The merge action stays disabled until a selection change calls
        // updateMergeAction.
        postDirtyStatusUpdateTask();
    }
    
    /**
     * {@inheritDoc}
     */
    public void setXMLComparison(XMLComparison xmlComparison) {
        // If the comparison is already decorated as merge-aware, that decorator is reused, so
        // repeated calls do not stack wrappers.
        fComparison = createMergeAwareXMLComparison(xmlComparison);
        super.setXMLComparison(fComparison);
        
        fComparison.addListener(new XMLComparisonEventAdapter() {
            @Override
            public void comparisonFinished() {
                // Only after the comparison finishes is it published to the child parameter set,
                // so executors see complete results.
                provideComparisonToCustomComparisonExecutors();
            }
        });
        
        // The right source is the merge target; the report listens to it for dirty-state changes
        // until dispose.
        fMergeTarget = fComparison.getRightSource();
        fMergeTarget.addListener(fMergeTargetListener);
    }
    
    /**
     * {@inheritDoc}
     */
    public void dispose() {
        super.dispose();
        
        // Guards the case where dispose runs before setXMLComparison ever set a merge target.
        if (fMergeTarget != null) {
            fMergeTarget.removeListener(fMergeTargetListener);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {
        super.reset();
        // Drops the remembered selection; mergeActionStarted records a fresh pair before the next
        // restore.
        fSelectedNodes = null;
    }
    
    /**
     * @return {@link MergeAwareXMLComparison} associated with the report.
     */
    protected MergeAwareXMLComparison getMergeAwareXMLComparison() {
        return fComparison;
    }
    
    /**
     * @param leftTreePath The selected <code>TreePath</code> from the left
     *            tree.
     * @param rightTreePath The selected <code>TreePath</code> from the right
     *            tree.
     * @return <code>true</code> if the <code>Nodes</code> represented by the
     *         input <code>TreePaths</code> can be merged, <code>false</code>
     *         otherwise.
     */
    private boolean canMerge(final TreePath leftTreePath, final TreePath rightTreePath) {
        final LightweightNode sourceNode = getNodeFromTreePath(leftTreePath);
        final LightweightNode targetNode = getNodeFromTreePath(rightTreePath);
        // All four checks must pass. The flags are checked first, then whether either node was
        // already merged, then the comparison's own check. A missing selection on one side reaches
        // these checks as a null node.
        return fAllowMerging && fMergeButtonsEnabled &&
               !areNodesAlreadyMerged(sourceNode, targetNode) &&
               getMergeAwareXMLComparison().canMerge(sourceNode, targetNode);
    }
    
    /**
     * {@link MergeAwareLightweightNode#isMerged()} is called to determine if
     * the <code>MergeAwareLightweightNode</code> is merged.
     * 
     * @param sourceNode
     * @param targetNode
     * @return <code>true</code> if either <code>Node</code> has already been
     *         merged, <code>false</code> otherwise.
     */
    private static boolean areNodesAlreadyMerged(final LightweightNode sourceNode, final LightweightNode targetNode) {
        // Null nodes count as not merged, so a one-sided selection is decided by the other node
        // and by the comparison.
        return isNodeMerged(sourceNode) || isNodeMerged(targetNode);
    }
    
    /**
     * @param node The input <code>Node</code>.
     * @return <code>true</code> if the input <code>Node</code> is an instance of
     *         {@link MergeAwareLightweightNode} and is marked as merged,
     *         <code>false</code> otherwise.
     */
    private static boolean isNodeMerged(LightweightNode node) {
        if (node == null) {
            return false;
        }
        
        // The node may be wrapped in several decorators; this finds the merge-aware layer, or null
        // if there is none, in which case the node is treated as unmerged.
        MergeAwareLightweightNode mergeAwareNode = NodeDecorator.getDecoratedNode(node, MergeAwareLightweightNode.class);
        return (mergeAwareNode != null) && mergeAwareNode.isMerged();
    }
    
    /**
     * @param treePath
     * @return {@link LightweightNode} denoted by the {@link TreePath} or
     *         <code>null</code>.
     */
    private static LightweightNode getNodeFromTreePath(TreePath treePath) {
        if (treePath == null) {
            return null;
        }
        
        final Object component = treePath.getLastPathComponent();
        // Any last path component that is not a LightweightNode yields null, the same as an empty
        // path.
        if (component != null && component instanceof LightweightNode) {
            return (LightweightNode) component;
        }
        
        return null;
    }
    
    /**
     * Updates the merge <code>Action</code> with respect to the passed in
     * boolean argument.
     * 
     * @param enable
     */
    private void setMergeAction(final boolean enable) {
        fMergeAction.setEnabled(enable);
    }
    
    /**
     * Updates the enabled state of the merge <code>Action</code> with respect
     * the the current tree selection state.
     */
    protected void updateMergeAction() {
        // Called on every selection change and after each merge, so the action always reflects the
        // current pair of selections.
        setMergeAction(canMerge(getLeftTree().getSelectionPath(), getRightTree().getSelectionPath()));
    }
    
    /**
     * Clears current selected <code>LightweightNode</code> in both trees.
     */
    private void clearTreeSelection() {
        getLeftTree().clearSelection();
        getRightTree().clearSelection();
    }
    
    /**
     * @param xmlComparison
     * @return the existing {@link MergeAwareXMLComparison} decorator if the
     *         <code>XMLComparison</code> is already decorated by one, otherwise
     *         a new <code>MergeAwareXMLComparison</code> instance.
     */
    private static MergeAwareXMLComparison createMergeAwareXMLComparison(final XMLComparison xmlComparison) {
        // For example, passing a comparison already wrapped by a MergeAwareXMLComparison returns
        // that wrapper, while passing a plain comparison returns a new wrapper around it.
        return XMLComparisonDecorator.isDecoratedByClass(xmlComparison, MergeAwareXMLComparison.class)
                ? ((XMLComparisonDecorator) xmlComparison).getDecoratorByClass(MergeAwareXMLComparison.class)
                : new MergeAwareXMLComparison(xmlComparison);
    }
    
    /**
     * @return {@link Pair} indicating which nodes are selected.
     */
    private Pair<LightweightNode, LightweightNode> getSelectedNodes() {
        return new Pair<LightweightNode, LightweightNode>(getSelectedSourceNode(), getSelectedTargetNode());
    }
    
    /**
     * @return currently selected <code>LightweightNode</code> in the source
     *         tree.
     */
    private LightweightNode getSelectedSourceNode() {
        final TreePath selectionPath = getLeftTree().getSelectionPath();
        // Unlike getNodeFromTreePath, the last component is cast directly, so the tree must hold
        // LightweightNode objects.
        return selectionPath == null ? null : (LightweightNode) (selectionPath).getLastPathComponent();
    }
    
    /**
     * @return currently selected <code>LightweightNode</code> in the target
     *         tree.
     */
    private LightweightNode getSelectedTargetNode() {
        final TreePath selectionPath = getRightTree().getSelectionPath();
        return selectionPath == null ? null : (LightweightNode) (selectionPath).getLastPathComponent();
    }
    
    private Action createMergeAction() {
        Action action = new MJAbstractAction() {
            public void actionPerformed(final ActionEvent event) {
                // The action disables itself at once so repeated clicks cannot queue a second
                // merge; updateMergeAction re-enables it after the merge finishes.
                setEnabled(false);
                getSingleThreadExecutor().submit(new Runnable() {
                    public void run() {
                        try {
                            // The selected pair is read when the task runs on the executor, not
                            // when the button was clicked.
                            fComparison.mergeNodes(getSelectedNodes());
                        } catch (XMLComparisonException e) {
                            // Only XMLComparisonException is reported through the Swing handler;
                            // other exceptions are not caught here.
                            SwingExceptionHandler.handle(e);
                        }
                    }
                });
            }
        };
        // Starts disabled until a tree selection allows a merge.
        action.setEnabled(false);
        getActionManager().addAction(XMLCompActionIDMerge.getInstance().getName(), action);
        return action;
    }
    
    /**
     * Registers actions with the framework
     */
    private void initializeActions() {
        final Action mergeParameterAction = new MJAbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // The lead selection index is -1 when no table row is selected, so nothing happens
                // in that case or when the row has no entry.
                int leadSelectionIndex = getTable().getSelectionModel().getLeadSelectionIndex();
                if (leadSelectionIndex >= 0) {
                    final TableEntry tableEntry = getTable().getTableEntry(leadSelectionIndex);
                    
                    if (tableEntry == null) {
                        return;
                    }
                    
                    getSingleThreadExecutor().submit(new Runnable() {
                        public void run() {
                            try {
                                // Merges the parameter pair from the selected table row into the
                                // currently selected node pair; the parameter pair is built with a
                                // raw Pair type.
                                fComparison.mergeParameter(new Pair<LightweightNode, LightweightNode>(
                                        getSelectedSourceNode(), getSelectedTargetNode()),
                                        new Pair(
                                                tableEntry.getLeftParameter(), tableEntry.getRightParameter())
                                );
                            } catch (XMLComparisonException e) {
                                SwingExceptionHandler.handle(e);
                            }
                        }
                    });
                }
                
            }
        };
        // Starts disabled; this method only creates and registers the action.
        mergeParameterAction.setEnabled(false);
        
        getActionManager().addAction(XMLCompActionIDMergeParameter.getInstance().getName(), mergeParameterAction);
    }
    
    /**
     * Refreshes the tree selections.
     */
    private void refreshTreeSelection() {
        // Both selections are cleared first, so selecting nodes that were replaced during the
        // merge starts from an empty state.
        clearTreeSelection();
        
        LightweightNode sourceNode = fSelectedNodes.getFirst();
        getLeftTree().selectNode(sourceNode);
        
        LightweightNode targetNode = fSelectedNodes.getSecond();
        // For example, if only the source node was selected before the merge, the target tree
        // selects that node's partner.
        if (targetNode == null && sourceNode != null) {
            // Fall back to the partner of the source node.
            targetNode = sourceNode.getPartner();
        }
        
        getRightTree().selectNode(targetNode);
    }
    
    private void provideComparisonToCustomComparisonExecutors() {
        // Stores the merge-aware comparison in the child parameter set, where custom comparison
        // executors can retrieve it.
        fChildComparisonParameters.setValue(CustomComparisonParameterComparison.getInstance(), fComparison);
    }
    
    /**
     * Posts a task for updating the dirty status of the merge target source.
     */
    private void postDirtyStatusUpdateTask() {
        // Runs on the service set's executor, off the event dispatch thread; fMergeTarget must
        // have been set by setXMLComparison.
        fComparisonServiceSet.getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                fMergeTarget.refreshDirtyStatus();
            }
        });
    }
    
    /**
     * Listens for merge actions of the {@link XMLComparison} associated with
     * the report.
     */
    private class MergeActionTreeListener implements MergeActionListener {
        
        /**
         * Holds the progress task between the start and finish callbacks.
         */
        private final AtomicReference<MutableProgressTask> fProgressTask =
                new AtomicReference<MutableProgressTask>();
        
        public void mergeActionFinished() {
            // Restore previous selection state
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Runs after the selection was recorded in mergeActionStarted, because
                    // runnables passed to invokeLater run in the order they were queued.
                    refreshTreeSelection();
                    updateMergeAction();
                }
            });
            
            // Each merge can change the target, so its dirty state is refreshed to update the save
            // actions.
            postDirtyStatusUpdateTask();
            
            // Will have been set up by mergeActionStarted
            fProgressTask.get().close();
        }
        
        public void mergeActionStarted() {
            // Each merge shows a reported, indefinite, foreground progress task until
            // mergeActionFinished closes it.
            fProgressTask.set(fComparisonServiceSet.getProgressController()
                    .startTask(createProgressTaskDefinition()));
            
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // Records the selection on the event dispatch thread just as the merge begins,
                    // so refreshTreeSelection can restore it afterwards.
                    fSelectedNodes = getSelectedNodes();
                }
            });
        }
        
        private ProgressTaskDefinition createProgressTaskDefinition() {
            // Reported, foreground and indefinite, because the merge gives no measurable progress.
            return new DefinitionBuilder(ResourceManager.getString("xmlcomp.progress.merge")).setReported(true)
                                                                                             .setBackground(false)
                                                                                             .setIndefinite(true)
                                                                                             .create();
        }
        
        public void sendMessage(final String updateInfo) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // The message is shown on the event dispatch thread, parented to the report's
                    // central component.
                    MJOptionPane.showMessageDialog(getCentralComponent(), updateInfo);
                }
            });
        }
    }
    
    /**
     * {@link TreeSelectionListener} used to update the merge action based on
     * changes to tree selections.
     */
    private class MergeSelectionListener implements TreeSelectionListener {
        /**
         * {@inheritDoc}
         */
        public void valueChanged(final TreeSelectionEvent e) {
            // A null lead path means this tree lost its selection. If both trees are now empty the
            // merge is disabled outright; otherwise canMerge re-checks, with a null node for the
            // cleared side.
            if (e.getNewLeadSelectionPath() == null) {
                if (isSelectionCleared()) {
                    setMergeAction(false);
                } else {
                    updateMergeAction();
                }
            } else {
                updateMergeAction();
            }
        }
        
        /**
         * @return <code>true</code> if all selections have been removed,
         *         <code>false</code> otherwise.
         */
        private boolean isSelectionCleared() {
            // Both trees must have zero selections; one remaining selection is not enough to skip
            // re-evaluation.
            return getLeftTree().getSelectionCount() == 0 &&
                    getRightTree().getSelectionCount() == 0;
        }
    }
}
