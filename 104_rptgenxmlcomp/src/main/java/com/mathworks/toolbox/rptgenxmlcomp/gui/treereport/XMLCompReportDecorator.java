/*
 * Builds the Swing report for a two-sided XML comparison. createCentralComponent makes an empty
 * main panel and registers the expand, collapse, help and compare-as-text actions.
 * setXMLComparison hooks the comparison so that, once it finishes, its result is fetched on the
 * notifying thread and the left tree, right tree and difference table are then built on the event
 * thread. The finished result sits in a volatile field that the trees, the table and the
 * linked-tree behaviour read through retrievers, so none of them may be queried before the
 * comparison has finished. The main panel must exist before that point, because building the
 * report fills it and stores the executor on it. After the build, text font changes are reapplied
 * to every component, and dispose removes the font listener, disables the actions and strips the
 * component hierarchy.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport;

import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.decorator.actionid.ActionIDHelp;
import com.mathworks.comparisons.decorator.impl.HelpAction;
import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.gui.report.ReportListener;
import com.mathworks.comparisons.log.Logger;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.param.impl.ComparisonParameterSetImpl;
import com.mathworks.comparisons.report.ActionManager;
import com.mathworks.comparisons.report.ComparisonActionManager;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfigurationContributor;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.impl.ComparisonSourceListener;
import com.mathworks.comparisons.util.Side;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.DifferenceChecker;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparisonEventAdapter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparisonStatus;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.tree.Tree;
import com.mathworks.toolbox.rptgenxmlcomp.gui.action.CollapseAllAction;
import com.mathworks.toolbox.rptgenxmlcomp.gui.action.CompareAsTextAction;
import com.mathworks.toolbox.rptgenxmlcomp.gui.action.ExpandAllAction;
import com.mathworks.toolbox.rptgenxmlcomp.gui.action.actionid.XMLCompActionIDCollapse;
import com.mathworks.toolbox.rptgenxmlcomp.gui.action.actionid.XMLCompActionIDCompareAsText;
import com.mathworks.toolbox.rptgenxmlcomp.gui.action.actionid.XMLCompActionIDExpand;
import com.mathworks.toolbox.rptgenxmlcomp.gui.dialog.XmlComparisonDialog;
import com.mathworks.toolbox.rptgenxmlcomp.gui.model.SwingLocalXMLComparisonTreeModel;
import com.mathworks.toolbox.rptgenxmlcomp.gui.model.XMLComparisonTreeModel;
import com.mathworks.toolbox.rptgenxmlcomp.gui.node.DefaultNodePainter;
import com.mathworks.toolbox.rptgenxmlcomp.gui.node.NodePainter;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.toolstrip.XmlComparisonToolstripConfigurationContributor;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.types.Retriever;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.Predicate;
import com.mathworks.util.tree.TreeUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Stack;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Decorator for XMLComparison report. Creates GUI for Comparison
 */
public class XMLCompReportDecorator implements XMLComparisonReportDecoration<TwoSourceDifference<LightweightNode>> {

    /**
     * Views built in initTrees and finishReportCreation; all of them stay null until the
     * comparison has finished and the event-thread build has run.
     */
    private DeltaMJTree<TwoSourceDifference<LightweightNode>> fTreeLeft;
    private DeltaMJTree<TwoSourceDifference<LightweightNode>> fTreeRight;
    private MJPanel fMainComparisonPanel;
    private FileInfoPanel fFileInfoPanel;
    private MJSplitPane fMainSplitter;
    private DeltaMJTable fTable;
    
    /**
     * Reapplies the current text font to the whole main panel; it is registered only after the
     * report is built and is removed in dispose.
     */
    private final FontListener fFontListener = new FontListener() {
        @Override
        public void fontChanged(final Font font) {
            setFont();
        }
    };
    

    private Action fCompareAsTextAction;
    private Action fCollapseAction;
    private Action fExpandAction;
    private Action fHelpAction;
    private XMLComparison fComparison;
    /**
     * Written on the thread that fires comparisonFinished, and read on the event thread and
     * through the retrievers; volatile makes that write visible to those readers without locking.
     * It is null until then.
     */
    private volatile DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>> fComparisonResult;
    /**
     * Iterated on the event thread when the build completes, so listeners added after that point
     * are not told of it.
     */
    private final Collection<ComparisonReportListener> fReportListeners = new ArrayList<ComparisonReportListener>();
    private NodePainter<TwoSourceDifference<LightweightNode>> fNodePainter;

    /**
     * Handed to the renderer factory and the compare-as-text action, and stored on the main panel
     * as a client property.
     */
    private final ExecutorService fSingleThreadExecutorService;
    /**
     * Client-property key under which initTrees stores the executor on the main panel and dispose
     * clears it.
     */
    private static final String EXECUTOR_SERVICE_NAME = "ExecutorService";
    private final FileInfoPanelFactory fFileInfoPanelFactory;
    private final ToolstripConfigurationContributor fToolstripContributor;
    /**
     * Holds the actions by id name; the toolstrip contributor is built around this same manager.
     */
    private final ActionManager fActionManager = new ComparisonActionManager();
    private final ChildComparisonManager fChildComparisonManager;
    private final ComparisonParameterSet fChildComparisonParameters;
    private final LinkedTreeBehaviour fLinkedTreeBehaviour;
    private final Logger fLogger;


    /**
     * Uses the default file-info panel builder, a two-source child comparison manager and a new
     * parameter set for child comparisons.
     */
    public XMLCompReportDecorator(final ExecutorService executor, final Logger logger) {
        this(executor, new XMLComparisonGuiReportBuilder(), logger, createChildComparisonManager(), new ComparisonParameterSetImpl());
    }

    private static ChildComparisonManager createChildComparisonManager() {
        return new TwoSourceChildComparisonManager();
    }

    public XMLCompReportDecorator(final ExecutorService singleThreadedExecutor,
                                  final FileInfoPanelFactory fileInfoPanelFactory, final Logger logger, final ChildComparisonManager childComparisonManager,
                                  final ComparisonParameterSet childComparisonParameters) {
        fLogger = logger;
        fSingleThreadExecutorService = singleThreadedExecutor;
        fFileInfoPanelFactory = fileInfoPanelFactory;
        fNodePainter = new DefaultNodePainter();
        fChildComparisonManager = childComparisonManager;
        fChildComparisonParameters = childComparisonParameters;

        fToolstripContributor = new XmlComparisonToolstripConfigurationContributor(fActionManager);
        // The retriever reads the field at call time, not now, so the linked trees only see the
        // result once comparisonFinished has stored it; before that it would dereference null.
        fLinkedTreeBehaviour = new LinkedTreeBehaviour(new Retriever<DifferenceSet<LightweightNode, TwoSourceDifference<LightweightNode>>>() {
            public DifferenceSet<LightweightNode, TwoSourceDifference<LightweightNode>> get() {
                return fComparisonResult.getDifferences();
            }
        });
    }

    public void addListener(final ComparisonReportListener listener) {
        fReportListeners.add(listener);
    }

    @ThreadCheck(access = OnlyEDT.class)
    public Component createCentralComponent() {
        // Leaves 5-pixel horizontal and vertical gaps; only the CENTER region is filled later, by
        // finishReportCreation.
        fMainComparisonPanel = new MJPanel(new BorderLayout(5, 5));
        fMainComparisonPanel.setName("MainPanel");
        // Actions are created here, before any tree exists, so they are ready for the toolstrip
        // and for setTable, which wires in the compare-as-text action.
        initializeActions();
        // all other work should be done by comparisons
        return fMainComparisonPanel;
    }

    @Override
    public JComponent getCentralComponent() {
        return fMainComparisonPanel;
    }

    public ExecutorService getSingleThreadExecutor() {
        return fSingleThreadExecutorService;
    }

    public Collection<ComparisonReportListener> getListeners() {
        // Returns a copy, so callers can iterate it while more listeners are added.
        return new ArrayList<ComparisonReportListener>(fReportListeners);
    }

    public XMLComparison getXMLComparison() {
        return fComparison;
    }

    public void setXMLComparison(final XMLComparison comparison) {
        fComparison = comparison;
        // Must be attached before the comparison finishes; otherwise comparisonFinished is never
        // seen and the report stays empty.
        fComparison.addListener(new XMLComparisonEventAdapter() {

            @Override
            public void comparisonFinished() {
                try {
                    // Blocks on the result future from the notifying thread; interruption or a
                    // failed comparison becomes an unchecked IllegalStateException, and nothing is
                    // built.
                    fComparisonResult = fComparison.getResult().get();
                } catch (InterruptedException|ExecutionException e) {
                    throw new IllegalStateException(e);
                }
                // Tree and table creation touches Swing, so it is queued on the event thread
                // instead of running here.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        finishInitialization();
                    }
                });
                final DifferenceChecker differenceChecker = fComparison.getDifferenceChecker();
                // Only a READY comparison whose two trees the checker finds identical gets the
                // information dialog; any other outcome shows just the report.
                if (fComparison.getComparisonStatus() == XMLComparisonStatus.READY && differenceChecker.areResultsIdentical(fComparison.getLeftTree(),
                        fComparison.getRightTree())) {
                    // Queued after finishInitialization, and invokeLater runs tasks in order, so
                    // the dialog appears over a panel that already holds the report.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            XmlComparisonDialog.showInformationDialog(differenceChecker.getIdenticalMessage(),
                                    fMainComparisonPanel);
                        }
                    });
                }
            }
        });
        // Each compared source reports dirty-state changes so the file-info panel can refresh;
        // changes on disk are ignored here.
        for (final ComparisonSource source : fComparison.getComparisonSources()) {
            source.addListener(new ComparisonSourceListener() {
                public void changedOnDisk() {
                }
                public void dirtyStatusChanged() {
                    updateFileInfoPanel();
                }
            });
        }
    }

    private void updateFileInfoPanel() {
        // The file-info panel is null until the report is built, so earlier dirty-state events are
        // dropped; the refresh itself runs on the event thread.
        if (fFileInfoPanel != null && fComparison != null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fFileInfoPanel.fileInfoChanged();
                }
            });
        }
    }

    @Override
    public ToolstripConfiguration getToolstripConfiguration(final ToolstripConfiguration configuration) {
        // Adds this report's entries to the given configuration in place and returns that same
        // object.
        fToolstripContributor.contributeToConfiguration(configuration);
        return configuration;
    }

    @ThreadCheck(access = OnlyEDT.class)
    public void disableControls() {
        setEnabled(false);
    }

    @ThreadCheck(access = OnlyEDT.class)
    public void enableControls() {
        setEnabled(true);
    }

    public void dispose() {
        if (fFontListener != null) {
            FontPrefs.removeTextFontListener(fFontListener);
        }
        if (fMainComparisonPanel != null) {
            // The executor property is cleared first, then the actions are disabled and disposeUI
            // empties the panel.
            fMainComparisonPanel.putClientProperty(EXECUTOR_SERVICE_NAME, null);
        }
        disableControls();
        disposeUI();
    }

    public DeltaMJTree<TwoSourceDifference<LightweightNode>> getLeftTree() {
        return fTreeLeft;
    }

    public DeltaMJTree<TwoSourceDifference<LightweightNode>> getRightTree() {
        return fTreeRight;
    }

    public DeltaMJTable getTable() {
        return fTable;
    }

    @ThreadCheck(access = NotEDT.class)
    public void reportClosing() {
        // Runs off the event thread and closes any child comparisons opened from this report.
        fChildComparisonManager.closeChildComparisons();
    }

    public void setNodePainter(final NodePainter<TwoSourceDifference<LightweightNode>> nodePainter) {
        // The trees and table must already exist, because the painter is pushed straight into each
        // of them; the stored painter is also used by views created later.
        fNodePainter = nodePainter;
        fTreeLeft.setNodePainter(fNodePainter);
        fTreeRight.setNodePainter(fNodePainter);
        fTable.setNodePainter(fNodePainter);
    }

    public void setTable(final DeltaMJTable table) {
        fTable = table;
        // Relies on initializeActions having run, because the action is handed to the table and
        // toggled by the selection listener below.
        fTable.setCompareAsTextAction(fCompareAsTextAction);
        fTable.setNodePainter(fNodePainter);
        fTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(final ListSelectionEvent listSelectionEvent) {
                // Events fired while a selection is still adjusting are skipped; on the final
                // event, compare-as-text is enabled only when at least one row is selected.
                if (!listSelectionEvent.getValueIsAdjusting()) {
                    fCompareAsTextAction.setEnabled(!fTable.getSelectionModel().isSelectionEmpty());
                }
            }
        });
        // On the first build the main splitter does not exist yet and finishReportCreation places
        // the table itself; once the splitter exists, a new table replaces its bottom pane and the
        // panel is laid out again.
        if (fMainSplitter != null) {
            fMainSplitter.setBottomComponent(new MJScrollPane(fTable));
            fMainComparisonPanel.revalidate();
            fMainComparisonPanel.repaint();
        }
    }

    public ActionManager getActionManager() {
        return fActionManager;
    }

    /**
     * Creates the left tree, which scrolls selected nodes into view
     * @return left tree
     */
    protected DeltaMJTree<TwoSourceDifference<LightweightNode>> createLeftTree() {
        // Needs the comparison's left tree and the finished result, so it can only run after
        // comparisonFinished; the name marks which side the tree shows.
        final DeltaMJTree<TwoSourceDifference<LightweightNode>> tree =
                new DeltaMJTree<TwoSourceDifference<LightweightNode>>(createTreeModel(fComparison.getLeftTree()),
                        getFinishedResult(), createTreeCellRendererFactory(), fNodePainter);
        tree.setName(Side.LEFT.toString() + " MJTree");
        tree.addTreeSelectionListener(new ScrollToVisibleTreeSelectionListener());
        return tree;
    }

    /**
     * Creates the right tree, which scrolls selected nodes into view
     * @return Right tree
     */
    protected DeltaMJTree<TwoSourceDifference<LightweightNode>> createRightTree() {
        // Mirrors createLeftTree for the right side of the comparison.
        final DeltaMJTree<TwoSourceDifference<LightweightNode>> tree =
                new DeltaMJTree<TwoSourceDifference<LightweightNode>>(createTreeModel(fComparison.getRightTree()),
                        getFinishedResult(), createTreeCellRendererFactory(), fNodePainter);
        tree.setName(Side.RIGHT.toString() + " MJTree");
        tree.addTreeSelectionListener(new ScrollToVisibleTreeSelectionListener());
        return tree;
    }

    private DeltaMJTreeCellRendererFactory<TwoSourceDifference<LightweightNode>> createTreeCellRendererFactory() {
        // Each call builds a new factory, so each tree gets its own; all of them share the
        // finished result, child comparison manager, customization handler, child parameters and
        // executor.
        return new DeltaMJTreeCellRendererFactory<TwoSourceDifference<LightweightNode>>(getFinishedResult(),
                fChildComparisonManager, fComparison.getCustomizationHandler(),
                fChildComparisonParameters, getSingleThreadExecutor());
    }

    protected NodePainter<TwoSourceDifference<LightweightNode>> getNodePainter() {
        return fNodePainter;
    }

    protected DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>> getFinishedResult() {
        return fComparisonResult;
    }

    /**
     * Create model for comparison
     *
     * @param root the compared tree
     * @return tree model for the given tree
     */
    protected XMLComparisonTreeModel createTreeModel(final Tree root) {
        // Each call wraps the given tree in a new Swing model that logs through this decorator's
        // logger.
        return new SwingLocalXMLComparisonTreeModel(root, fLogger);
    }

    protected void initializeActions() {
        // Each action is kept in a field so it can be enabled or disabled, and is registered in
        // the action manager under its action id's name.
        fExpandAction = new ExpandAllAction(this);
        fActionManager.addAction(XMLCompActionIDExpand.getInstance().getName(), fExpandAction);

        fCollapseAction = new CollapseAllAction(this);
        fActionManager.addAction(XMLCompActionIDCollapse.getInstance().getName(), fCollapseAction);

        fHelpAction = new HelpAction("/matlab/helptargets.map", "comparexmlfiles");
        fActionManager.addAction(ActionIDHelp.getInstance().getName(), fHelpAction);

        // Compare-as-text gets the child comparison parameters and the single-thread executor, so
        // the comparisons it starts share them with the tree renderers.
        fCompareAsTextAction = new CompareAsTextAction(this, fChildComparisonParameters, fSingleThreadExecutorService);
        fActionManager.addAction(XMLCompActionIDCompareAsText.getInstance().getName(), fCompareAsTextAction);
    }

    protected void setEnabled(final boolean enabled) {
        // Expand, collapse and help follow the flag, but compare-as-text is switched off in both
        // cases; only the table's selection listener turns it back on, when a row is selected.
        setEnabled(fExpandAction, enabled);
        setEnabled(fCollapseAction, enabled);
        setEnabled(fHelpAction, enabled);
        fCompareAsTextAction.setEnabled(false);
    }

    protected static void setEnabled(final Action action, final boolean enabled) {
        // Actions that are still null are skipped.
        if (action != null) {
            action.setEnabled(enabled);
        }
    }

    protected void initTrees() {
        // Both trees must exist before the table, which is built from them; the table's retriever
        // reads the result lazily, like the linked-tree one.
        fTreeLeft = createLeftTree();
        fTreeRight = createRightTree();
        setTable(new DeltaMJTable(fTreeLeft, fTreeRight, new Retriever<DifferenceSet<LightweightNode, TwoSourceDifference<LightweightNode>>>() {
            public DifferenceSet<LightweightNode, TwoSourceDifference<LightweightNode>> get() {
                return fComparisonResult.getDifferences();
            }
        }));
        fMainComparisonPanel.putClientProperty(EXECUTOR_SERVICE_NAME, fSingleThreadExecutorService);
    }

    public ChildComparisonManager getChildComparisonManager() {
        return fChildComparisonManager;
    }

    private void finishInitialization() {
        // Order matters: the trees and table come first, then the layout that uses them, then the
        // font pass over the finished components, and only after that are listeners told that
        // decoration is done.
        initTrees();
        finishReportCreation();
        handelFontChanges();
        notifyListenersDecorationIsFinished();
    }

    private void finishReportCreation() {
        // Clears whatever the main panel held before and disposes the previous file-info panel, so
        // a repeated build starts from an empty panel.
        disposeUI();
        final JSplitPane treeSplitPane = new MJSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        // Extra width is shared equally between the two trees.
        treeSplitPane.setResizeWeight(0.5);
        fLinkedTreeBehaviour.linkTrees(fTreeLeft, fTreeRight);
        ToolTipManager.sharedInstance().registerComponent(fTreeLeft);
        ToolTipManager.sharedInstance().registerComponent(fTreeRight);
        treeSplitPane.setLeftComponent(new MJScrollPane(fTreeLeft));
        treeSplitPane.setRightComponent(new MJScrollPane(fTreeRight));
        // The initial size is the panel's width by 85% of its height; a 1000-pixel-high panel
        // gives 850 pixels.
        treeSplitPane.setSize(fMainComparisonPanel.getWidth(), (int) (fMainComparisonPanel.getSize().getHeight() * 0.85));

        // The factory wraps the tree split pane together with details of the compared sources.
        fFileInfoPanel = fFileInfoPanelFactory.createFileInfoPanel(treeSplitPane, fComparison.getComparisonSources());

        fMainSplitter = new MJSplitPane(JSplitPane.VERTICAL_SPLIT, fFileInfoPanel.getComponent(), new MJScrollPane(getTable()));
        fMainSplitter.setName("MainSplitPane");
        // Weight 1 gives all extra height to the upper part holding the trees; the divider starts
        // at 85% of the height, which leaves the table the bottom 15%.
        fMainSplitter.setResizeWeight(1);
        fMainSplitter.setDividerLocation(0.85);
        fMainComparisonPanel.add(fMainSplitter, BorderLayout.CENTER);
    }

    private void disposeUI() {
        if (fMainComparisonPanel != null) {
            // Empties every container in the hierarchy, not just the top panel, then lays out and
            // repaints the now empty panel.
            unParentComponentHierarchy(fMainComparisonPanel);
            fMainComparisonPanel.revalidate();
            fMainComparisonPanel.repaint();
        }
        if (fFileInfoPanel != null) {
            fFileInfoPanel.dispose();
        }
    }

    private static void unParentComponentHierarchy(final Container container) {
        // Walks the hierarchy depth-first with an explicit stack, pushing each container's
        // children before emptying it, so it needs no recursion. For a panel holding a splitter
        // with two scroll panes, the panel, the splitter and both panes all end up empty, while
        // the panel itself stays in its own parent.
        final Stack<Component> componentStack = new Stack<Component>();
        componentStack.add(container);
        while (!componentStack.isEmpty()) {
            final Component component = componentStack.pop();
            if (component instanceof Container) {
                final Container com = (Container) component;
                componentStack.addAll(Arrays.asList(com.getComponents()));
                com.removeAll();
            }
        }
    }

    private void notifyListenersDecorationIsFinished() {
        // Runs on the event thread as the last step of finishInitialization.
        for (ComparisonReportListener listener : fReportListeners) {
            listener.finishedDecoration();
        }
    }

    private void handelFontChanges() {
        // Applies the current font once to the new components, then listens for later changes.
        setFont();
        FontPrefs.addTextFontListener(fFontListener);
    }

    private void setFont() {
        final ParameterRunnable<Component> runnable = new ParameterRunnable<Component>() {
            @Override
            public void run(final Component component) {
                component.setFont(FontPrefs.getTextFont());
            }
        };
        applyFontRecursively(fMainComparisonPanel, runnable);
    }

    @SuppressWarnings("unchecked")
    private static void applyFontRecursively(final Component component, ParameterRunnable<Component> par) {
        // The predicate accepts every component, so the runnable runs on each component TreeUtils
        // finds under the given root; the unchecked cast adapts the returned collection to
        // Collection<Component>.
        final Collection<Component> components = (Collection<Component>) (Collection) TreeUtils.findComponents(component, new Predicate<Component>() {
            @Override
            public boolean accept(final Component component) {
                return true;
            }
        });
        for (Component comp : components) {
            par.run(comp);
        }
    }

    @Override
    public ReportListener getReportListener() {
        // No report listener is supplied; callers receive null.
        return null;
    }
}
