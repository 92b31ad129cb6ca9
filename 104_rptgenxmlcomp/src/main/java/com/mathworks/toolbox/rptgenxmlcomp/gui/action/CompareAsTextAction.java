/*
 * Opens a child comparison for the parameter row selected in the report's table. When triggered,
 * it waits for the parent comparison's result and finds the difference for the node selected in
 * the left tree, or in the right tree if the left has none. It then wraps that parameter's two
 * sides in a LightweightParameterDiff. If the comparison's customization handler can run a custom
 * comparison for that diff, that comparison is used; otherwise the two parameter values are
 * compared as plain strings. The chosen executor, which also supplies a UUID for the comparison,
 * is passed to the report's child comparison manager through the supplied executor.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.action;

import com.mathworks.comparisons.compare.DiffResult;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.main.ComparisonUtilities;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.param.parameter.ComparisonParameterAllowMerging;
import com.mathworks.comparisons.selection.ComparisonSelection;
import com.mathworks.comparisons.source.impl.StringSource;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.custom.CustomComparisonExecutor;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.TwoSourceDifferenceUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.difference.parameter.LightweightParameterDiff;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.compare.NodeComparisonUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.CustomizationHandler;
import com.mathworks.toolbox.rptgenxmlcomp.gui.action.actionid.XMLCompActionIDCompareAsText;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.ChildComparisonExecutor;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.DeltaMJTable;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.DeltaMJTree;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.TableEntry;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.XMLComparisonReportDecoration;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import org.apache.commons.lang.Validate;

/**
 * Action that opens a new comparison to compare the currently-selected parameter.
 * 
 */
public class CompareAsTextAction extends MJAbstractAction
{
    private final transient XMLComparisonReportDecoration<TwoSourceDifference<LightweightNode>> fReportDecoration;
    /**
     * Used both in the custom-comparison check and when the manager runs the child comparison.
     */
    private final ComparisonParameterSet fChildComparisonParameters;
    /**
     * The hand-off to the child comparison manager is submitted here instead of being run inline.
     */
    private final Executor fExecutor;
    
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle("com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.toolstrip.resources.RES_Xml_Comparison_Toolstrip");

    /**
     * Constructor.
     * @param reportDecoration
     *            decoration controlling the display.
     * @param childComparisonParameters
     *            parameters passed to the child comparison.
     * @param executor
     *            {@link Executor} to be used for launching child comparisons.
     */
    public CompareAsTextAction(
            final XMLComparisonReportDecoration<TwoSourceDifference<LightweightNode>> reportDecoration,
            final ComparisonParameterSet childComparisonParameters,
            final Executor executor)
    {
        // Only the decoration is required to be non-null here.
        Validate.notNull(reportDecoration);
        this.setComponentName(XMLCompActionIDCompareAsText.getInstance().getName());
        fReportDecoration = reportDecoration;
        fChildComparisonParameters = childComparisonParameters;
        fExecutor = executor;
        // The label and tooltip come from the toolstrip resource bundle; a missing key makes
        // getString throw, so construction fails.
        putValue(NAME, RESOURCE_BUNDLE.getString("Tool.compare_parameter.Label"));
        putValue(SHORT_DESCRIPTION, RESOURCE_BUNDLE.getString("Tool.compare_parameter.Description"));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void actionPerformed(ActionEvent e)
    {
        final DeltaMJTable table = fReportDecoration.getTable();
        // The lead selection index is -1 when no row is selected, so the action does nothing; a
        // null entry for the row also ends it without effect.
        final int leadSelectionRow = table.getSelectionModel().getLeadSelectionIndex();
        if (leadSelectionRow >= 0)
        {
            final TableEntry entry = table.getTableEntry(leadSelectionRow);
            if (entry != null)
            {
                final DiffResult<LightweightNode, TwoSourceDifference<LightweightNode>> results;
                try
                {
                    // Blocks until the parent comparison finishes. An interruption or a failed
                    // comparison is rethrown unchecked as IllegalStateException, so no child
                    // comparison starts.
                    results = fReportDecoration.getXMLComparison().getResult()
                            .get();
                }
                catch (InterruptedException | ExecutionException ee)
                {
                    throw new IllegalStateException(ee);
                }
                final CustomizationHandler handler = getCustomizationHandler();
                // The difference is looked up by the node selected in the left tree. If the left
                // has no selection, for example for a node that exists only on the right, the
                // right tree's selected node is used.
                final TwoSourceDifference<LightweightNode> childDiff = results.getDifferences().getDifferenceForSnippet(
                        getNodeToUse());
                final CustomComparisonExecutor<TwoSourceDifference<LightweightNode>> customComparisonExecutor = handler
                        .getCustomComparisonExecutor(childDiff);
                // Builds the diff for the selected parameter by pulling the parameter with the
                // entry's name from both sides of the node difference.
                final LightweightParameterDiff twoSourceDiff = new LightweightParameterDiff(childDiff,
                        fReportDecoration.getXMLComparison().getLeftSource(), fReportDecoration.getXMLComparison()
                                .getRightSource(), NodeComparisonUtils.getTwoSideParameterMap(childDiff, entry.getName()),
                        true);
                final ChildComparisonExecutor childExecutor;
                // The custom comparison is tried first; the string fallback compares the raw
                // values held by the table entry.
                if (customComparisonExecutor.canExecuteCustomComparison(twoSourceDiff, fChildComparisonParameters))
                {
                    childExecutor = getCustomChildComparisonExecutor(customComparisonExecutor, twoSourceDiff);
                }
                else
                {
                    childExecutor = getStringChildComparisonExecutor(entry, twoSourceDiff);
                }
                // The executor and diff are final locals captured by the Runnable, so they stay
                // fixed at click time even if the selection changes before the task runs.
                fExecutor.execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The comparison is keyed on the parent node difference, not on the
                        // parameter diff itself.
                        fReportDecoration.getChildComparisonManager().executeComparison(twoSourceDiff.getParent(),
                                childExecutor, fChildComparisonParameters);
                    }
                });
            }
        }
    }

    /**
     * Fallback executor that compares the two parameter values as text. Its ID is derived from the
     * parent comparison and the parameter name.
     */
    private ChildComparisonExecutor getStringChildComparisonExecutor(final TableEntry entry,
            final LightweightParameterDiff parameterDiff)
    {
        return new ChildComparisonExecutor()
        {
            @Override
            public void execute(final ComparisonParameterSet parameterSet) throws ComparisonException
            {
                launchDefaultStringComparison(entry, parameterSet);
            }

            @Override
            public UUID getComparisonId()
            {
                return getIDForParameterDiff(parameterDiff);
            }

            // The same parent and parameter name always give the same UUID, so repeating the
            // action on one row yields an equal ID. Two names whose hash codes collide under the
            // same parent would also share an ID.
            private UUID getIDForParameterDiff(final LightweightParameterDiff parameterDiff)
            {
                // Combines the hash of the parent comparison's ID with the hash of the parameter name.
                return new UUID(TwoSourceDifferenceUtils.getIDForComparison(parameterDiff.getParent()).hashCode(),
                        parameterDiff.getParameterName().hashCode());
            }
        };
    }

    /**
     * Delegates both the ID and the run to the customization's executor, always for the parameter
     * diff captured at click time.
     */
    private ChildComparisonExecutor getCustomChildComparisonExecutor(
            final CustomComparisonExecutor<TwoSourceDifference<LightweightNode>> executor,
            final LightweightParameterDiff parameterDiffToUse)
    {
        return new ChildComparisonExecutor()
        {
            @Override
            public UUID getComparisonId()
            {
                return executor.getIDForComparison(parameterDiffToUse);
            }

            @Override
            public void execute(final ComparisonParameterSet parameterSet) throws ComparisonException
            {
                executor.execute(parameterDiffToUse, parameterSet);
            }
        };
    }

    /**
     * The left selection wins. The result is null when neither tree has a selection, and that null
     * is then passed to the difference lookup.
     */
    private LightweightNode getNodeToUse()
    {
        final LightweightNode leftNode = getLeftNode();
        return leftNode != null ? leftNode : getRightNode();
    }

    private LightweightNode getLeftNode()
    {
        return getSelectedNode(fReportDecoration.getLeftTree());
    }

    private LightweightNode getRightNode()
    {
        return getSelectedNode(fReportDecoration.getRightTree());
    }

    private static LightweightNode getSelectedNode(final DeltaMJTree<?> tree)
    {
        // A missing tree counts as having no selection.
        return tree == null ? null : tree.getSelectedNode();
    }

    private CustomizationHandler getCustomizationHandler()
    {
        return fReportDecoration.getXMLComparison().getCustomizationHandler();
    }

    /**
     * Builds string sources from the entry's left and right parameter values, both titled with the
     * parameter name. An absent parameter or a null value becomes an empty string, so a parameter
     * present on one side only is compared against empty text.
     */
    private static void launchDefaultStringComparison(final TableEntry entry, final ComparisonParameterSet parameterSet)
    {
        final String parameterName = entry.getName();
        String parameterLeftValue = "";
        final LightweightParameter leftParam = entry.getLeftParameter();
        if (leftParam != null)
        {
            parameterLeftValue = leftParam.getValue();
        }
        String parameterRightValue = "";
        final LightweightParameter rightParam = entry.getRightParameter();
        if (rightParam != null)
        {
            parameterRightValue = rightParam.getValue();
        }

        final ComparisonSelection selection = new ComparisonSelection(new StringSource(parameterName,
                parameterLeftValue != null ? parameterLeftValue : "", null), new StringSource(parameterName,
                parameterRightValue != null ? parameterRightValue : "", null));
        // The caller's parameters are copied in first, and merging is switched off afterwards so
        // that it overrides any merge setting they carried.
        selection.addAll(parameterSet);
        selection.setValue(ComparisonParameterAllowMerging.getInstance(), Boolean.valueOf(false));

        // Starts a separate comparison through the shared comparison utilities; nothing is
        // returned to this action.
        ComparisonUtilities.startComparison(selection);
    }
}
