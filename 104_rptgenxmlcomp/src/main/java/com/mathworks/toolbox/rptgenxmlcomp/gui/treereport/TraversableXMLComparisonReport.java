/*
 * Adds next and previous difference navigation to a decorated XML comparison report that shows a
 * left tree and a right tree. The constructor builds the two navigation actions and gives them to
 * a toolstrip contributor. When decoration finishes, it creates a traversal over both tree models
 * and selects the first difference, if there is one. The comparison result is captured when the
 * comparison finishes, and the traversal is reset on each state change of the comparison's
 * undoable. Each navigation step runs on the decorator's single-thread executor, starts from the
 * difference of the current selection, and then selects the new difference on the Swing event
 * thread.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport;

import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfigurationContributor;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJTree;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparisonEventAdapter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.traversal.XMLComparisonTraversal;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.traversal.XMLComparisonTreeTraversal;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.undo.UndoableListener;
import com.mathworks.toolbox.rptgenxmlcomp.gui.ResourceManager;
import com.mathworks.toolbox.rptgenxmlcomp.gui.model.TreeModelUtils;
import com.mathworks.toolbox.rptgenxmlcomp.gui.model.XMLComparisonTreeModel;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.toolstrip.TraversableXmlComparisonToolstripContributor;
import com.mathworks.toolbox.shared.computils.progress.DefinitionBuilder;
import com.mathworks.toolbox.shared.computils.progress.MutableProgressTask;
import com.mathworks.toolbox.shared.computils.progress.ProgressTaskDefinition;
import com.mathworks.toolbox.shared.computils.types.Retriever;

import java.awt.event.ActionEvent;
import java.util.logging.Level;

import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.apache.commons.collections15.Closure;

public class TraversableXMLComparisonReport extends DefaultXMLComparisonReportDecorator {

    private final ToolstripConfigurationContributor fToolstripConfigurationContributor;
    private final ComparisonServiceSet fComparisonServiceSet;
    private final Action fNextAction;
    private final Action fPreviousAction;

    /**
     * Both fields are read inside the executor task, so they are volatile. fTraversal stays null
     * until decoration finishes, and fComparisonResult stays null until comparisonFinished stores
     * it.
     */
    private volatile XMLComparisonTraversal fTraversal;
    private volatile DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>> fComparisonResult;

    public TraversableXMLComparisonReport(final XMLComparisonReportDecoration<TwoSourceDifference<LightweightNode>> reportDecoration,
            final ComparisonServiceSet comparisonServiceSet) {

        super(reportDecoration);
        fComparisonServiceSet = comparisonServiceSet;

        fNextAction = createNextAction();
        fPreviousAction = createPreviousAction();
        fToolstripConfigurationContributor = new TraversableXmlComparisonToolstripContributor(fNextAction, fPreviousAction);
        reportDecoration.addListener(new ComparisonReportAdapter() {

            public @Override
            void finishedDecoration() {
                // The retriever looks up fComparisonResult on every get instead of capturing it
                // now, so the traversal always sees the latest stored result. Both casts require
                // the trees' models to be XMLComparisonTreeModel instances.
                fTraversal = new XMLComparisonTreeTraversal(
                        new Retriever<DifferenceSet<LightweightNode, TwoSourceDifference<LightweightNode>>>() {
                    public DifferenceSet<LightweightNode, TwoSourceDifference<LightweightNode>> get() {
                        return fComparisonResult.getDifferences();
                    }
                },
                        (XMLComparisonTreeModel)getLeftTree().getModel(),
                        (XMLComparisonTreeModel)getRightTree().getModel());

                // The report jumps to the first difference when decoration finishes, but only if
                // at least one difference exists.
                if (fTraversal.hasMoreDifferences()) {
                    goToNextDifference();
                }
            }

        });

    }

    @Override
    public ToolstripConfiguration getToolstripConfiguration(final ToolstripConfiguration toolstrip) {
        // The next and previous controls are added to the configuration built by the superclass,
        // and that same object is returned.
        final ToolstripConfiguration superConfiguration = super.getToolstripConfiguration(toolstrip);
        fToolstripConfigurationContributor.contributeToConfiguration(superConfiguration);
        return superConfiguration;
    }

    @Override
    public void disableControls() {
        super.disableControls();
        // The navigation actions follow the same enabled state as the controls managed by the
        // superclass.
        fNextAction.setEnabled(false);
        fPreviousAction.setEnabled(false);
    }

    @Override
    public void enableControls() {
        super.enableControls();
        fNextAction.setEnabled(true);
        fPreviousAction.setEnabled(true);
    }

    @Override
    public void setXMLComparison(final XMLComparison comparison) {
        // When the comparison completes, its result is fetched. Any failure is logged as a warning
        // and rethrown as an IllegalStateException.
        comparison.addListener(new XMLComparisonEventAdapter() {
            public @Override
            void comparisonFinished() {
                try {
                    fComparisonResult = comparison.getResult().get();
                } catch (Exception ex) {
                    fComparisonServiceSet.getLogger().log(Level.WARNING, ex);
                    throw new IllegalStateException(ex);
                }
            }
        });

        super.setXMLComparison(comparison);

        comparison.getUndoable().addListener(new UndoableListener() {
            public @Override
            void onStateChange() {
                // Any undoable state change resets the traversal, so later navigation cannot rely
                // on a stale position. This relies on decoration having finished, so that
                // fTraversal is already set.
                fTraversal.reset();
            }
        });
    }

    @Override
    public void reportClosing() {
        super.reportClosing();
    }

    /**
     * The selection is read on the calling thread before the task is submitted. The traversal then
     * moves on the executor thread, and the tree selection is posted back to the event thread. The
     * progress task closes right after that post, not after the selection has been applied.
     */
    private void navigate(final Closure<XMLComparisonTraversal> goToNewDifference, final String progressMessage) {

        final TwoSourceDifference<LightweightNode> selection = getSelectedNodeDiff();
        final MutableProgressTask progressTask = fComparisonServiceSet.getProgressController().startTask(createProgressTaskDefinition(progressMessage));

        getSingleThreadExecutor().submit(new Runnable() {

            public void run() {
                setStartingPointOfTraversal(selection);
                goToNewDifference.execute(fTraversal);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        selectNodesInReport(fTraversal.getCurrentDifference());
                    }
                });
                progressTask.close();
            }
        });

    }

    /**
     * Describes a background progress entry with no fixed percentage that is reported to the user
     * under the given message.
     */
    private static ProgressTaskDefinition createProgressTaskDefinition(final String progressMessage) {
        return new DefinitionBuilder(progressMessage) //
                .setBackground(true) //
                .setIndefinite(true) //
                .setReported(true) //
                .create();
    }

    /**
     * With nothing selected, the traversal is reset, so the next step starts from its beginning.
     * Otherwise it continues from the selected difference, which makes navigation relative to what
     * the user chose.
     */
    private void setStartingPointOfTraversal(final TwoSourceDifference<LightweightNode> selection) {
        if (selection == null) {
            fTraversal.reset();
        } else {
            fTraversal.setCurrentDifference(selection);
        }
    }

    /**
     * The next action uses the same goToNextDifference path that runs automatically after
     * decoration.
     */
    private Action createNextAction() {
        final Action action = new MJAbstractAction() {
            public void actionPerformed(final ActionEvent actionEvent) {
                goToNextDifference();
            }
        };
        action.setEnabled(true);
        return action;
    }

    private Action createPreviousAction() {
        final Action action = new MJAbstractAction() {
            public void actionPerformed(final ActionEvent actionEvent) {
                navigate(new Closure<XMLComparisonTraversal>() {
                    public void execute(final XMLComparisonTraversal traversal) {
                        traversal.goToPreviousDifference();
                    }
                }, ResourceManager.getString("progress.navigate.previous"));
            }
        };
        action.setEnabled(true);
        return action;
    }

    private void goToNextDifference() {
        navigate(new Closure<XMLComparisonTraversal>() {
            public void execute(final XMLComparisonTraversal traversal) {
                traversal.goToNextDifference();
            }
        }, ResourceManager.getString("progress.navigate.next"));
    }

    /**
     * The left tree's selection takes priority, and the right tree is checked only when nothing is
     * selected on the left. The method returns null when neither tree has a selection; otherwise
     * it returns whatever getDifferenceForSnippet gives for the selected node.
     */
    private TwoSourceDifference<LightweightNode> getSelectedNodeDiff() {
        final LightweightNode currentSelectedLeft = getLeftTree().getSelectedNode();
        if (currentSelectedLeft != null) {
            return fComparisonResult.getDifferences().getDifferenceForSnippet(currentSelectedLeft);
        } else {
            final LightweightNode currentSelectedRight = getRightTree().getSelectedNode();
            if (currentSelectedRight != null) {
                return fComparisonResult.getDifferences().getDifferenceForSnippet(currentSelectedRight);
            }
        }
        return null;
    }

    /**
     * When the traversal has no current difference, the trees' selection is left unchanged.
     */
    private void selectNodesInReport(final TwoSourceDifference<LightweightNode> currentDifference) {
        if (currentDifference == null) {
            return;
        }

        final MJTree tree;
        final LightweightNode node;
        // The left tree is used whenever the difference has a left snippet. A difference whose
        // left snippet is null is shown in the right tree instead.
        if (currentDifference.getLeftSnippet() != null) {
            tree = getLeftTree();
            node = currentDifference.getLeftSnippet();
        } else {
            tree = getRightTree();
            node = currentDifference.getRightSnippet();
        }

        final TreePath path = TreeModelUtils.getTreePathForNode(node);

        tree.scrollPathToVisible(path);/*scrollPathToVisible() already covers calling scrollRowToVisible()*/
        // Non-leaf nodes are expanded so that their children are visible, and the node is selected
        // only after scrolling and expanding.
        if (!tree.getModel().isLeaf(node)) {
            tree.expandPath(path);
        }
        tree.setSelectionPath(path);

    }

}
