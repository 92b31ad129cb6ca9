/*
 * Extends DeltaMJTable with a merge-parameter action for the selected pair of left and right
 * parameters. Table differences come from a retriever that blocks on the comparison's result
 * future. A merge listener refreshes the whole table after each finished merge. A selection
 * listener and the popup menu both recompute whether the shared action is enabled. The action is
 * enabled only when neither side's merge-aware counterpart is already merged and at least one side
 * is mergeable.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport;

import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.report.ActionManager;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.MergeActionListener;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.merge.MergeAwareXMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.MergeAwareLightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.MergeAwareLightweightParameter;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.NodeDecorator;
import com.mathworks.toolbox.rptgenxmlcomp.gui.ResourceManager;
import com.mathworks.toolbox.rptgenxmlcomp.gui.action.actionid.XMLCompActionIDMergeParameter;
import com.mathworks.toolbox.shared.computils.types.Retriever;
import com.mathworks.util.Pair;

import java.util.concurrent.ExecutionException;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MergeAwareTable extends DeltaMJTable {
    /**
     * Supplies the shared merge-parameter action, looked up by its id name; the selection listener
     * and the popup menu both set the enabled state of this one action.
     */
    private final ActionManager fActionManager;
    
    public MergeAwareTable(final DeltaMJTree leftTree,
                           final DeltaMJTree rightTree,
                           final MergeAwareXMLComparison comparison,
                           final ActionManager actionManager) {
        // Each get() blocks on the comparison's result future until it completes. An interruption
        // or a failed computation surfaces as an IllegalStateException that wraps the cause.
        super(leftTree, rightTree, new Retriever<DifferenceSet<LightweightNode, TwoSourceDifference<LightweightNode>>>() {
            @Override
            public DifferenceSet<LightweightNode, TwoSourceDifference<LightweightNode>> get() {
                try {
                    return comparison.getResult().get().getDifferences();
                } catch (InterruptedException | ExecutionException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        fActionManager = actionManager;

        // Only the end of a merge matters here; the start and message callbacks do nothing.
        comparison.addMergeActionListener(new MergeActionListener() {

            @Override
            public void mergeActionStarted() {

            }

            // A merge can change many parameter values at once, so the whole table is refreshed.
            // The refresh is posted through MJUtilities.invokeLater, so it runs later from the
            // event queue instead of inside this callback.
            @Override
            public void mergeActionFinished() {
                // refresh all values, because a lot of them could have been updated now
                MJUtilities.invokeLater(new Runnable() {
                    public void run() {
                        refresh();
                    }
                });
            }

            @Override
            public void sendMessage(String message) {
            }

        });

        // enable / disable it as selection changes
        getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Intermediate events are skipped while a selection is still changing, so the
                // action state is recomputed once per finished selection.
                if (e.getValueIsAdjusting()) {
                    // do nothing unless selection has finished
                    return;
                }
                updateMergeParameterActionEnabled();
            }

        });

    }
    
    /**
     * An empty selection always disables the action. Otherwise the lead selected row picks the
     * parameter pair; if getParameterPair returns null for that row, the action keeps whatever
     * enabled state it already had.
     */
    protected void updateMergeParameterActionEnabled() {
        final Action action = fActionManager.getAction(XMLCompActionIDMergeParameter.getInstance().getName());
        if (getSelectionModel().isSelectionEmpty()) {
            action.setEnabled(false);
            return;
        }
        final int index = getSelectionModel().getLeadSelectionIndex();
        final TableEntry entry = getParameterPair(index);
        if (entry != null) {
            // Either side may be null; the helpers below treat a null parameter as neither merged
            // nor mergeable.
            Pair<LightweightParameter, LightweightParameter> parameters = new Pair<LightweightParameter, LightweightParameter>(entry.getLeftParameter(), entry.getRightParameter());
            action.setEnabled(shouldEnableMergeAction(parameters));
        }
    }
    
    protected MJPopupMenu buildPopupMenu(final MJPopupMenu popupMenu,
                                         final Pair<LightweightParameter, LightweightParameter> lightweightParameterPair) {
        // The base menu is built first and the merge item is appended at its end. Enabling the
        // shared action here also changes it for every other holder of that same action.
        final MJPopupMenu returnPopupMenu = super.buildPopupMenu(popupMenu, lightweightParameterPair);
        final Action action = fActionManager.getAction(XMLCompActionIDMergeParameter.getInstance().getName());
        action.setEnabled(shouldEnableMergeAction(lightweightParameterPair));
        final JMenuItem menuItem = new MJMenuItem(new ChildAction(action));
        menuItem.setName("MergeParameterMenuItem");
        menuItem.setText(ResourceManager.getString("parameter.table.context.menu.merge"));
        returnPopupMenu.add(menuItem);
        return returnPopupMenu;
    }

    protected static MergeAwareLightweightParameter getMergeAwareParameter(final LightweightNode node,
                                              final LightweightParameter parameter) {
        // Returns null when the node carries no MergeAwareLightweightNode decoration or when the
        // parameter is null; otherwise it asks the decorated node for its counterpart by parameter
        // name.
        final MergeAwareLightweightNode mergeAwareNode = NodeDecorator.getDecoratedNode(node, 
                                                                                MergeAwareLightweightNode.class);
        if (mergeAwareNode != null && parameter != null) {
            return mergeAwareNode.getMergeAwareParameter(parameter.getName());
        }
        return null;
    }

    /**
     * True when at least one side has a mergeable counterpart; a missing counterpart counts as not
     * mergeable.
     */
    private boolean areParametersMergeable(Pair<LightweightParameter, LightweightParameter> parameterEntry) {
        final MergeAwareLightweightParameter leftMergeAwareParameter = getMergeAwareParameter(getLeftNode(), parameterEntry.getFirst());
        final MergeAwareLightweightParameter rightMergeAwareParameter = getMergeAwareParameter(getRightNode(), parameterEntry.getSecond());
        return  isParameterMergeable(leftMergeAwareParameter) || 
                isParameterMergeable(rightMergeAwareParameter);
    }
    
    private boolean areParametersMerged(Pair<LightweightParameter, LightweightParameter> parameterEntry) {
        final MergeAwareLightweightParameter leftMergeAwareParameter = getMergeAwareParameter(getLeftNode(), parameterEntry.getFirst());
        final MergeAwareLightweightParameter rightMergeAwareParameter = getMergeAwareParameter(getRightNode(), parameterEntry.getSecond());
        return  ((leftMergeAwareParameter != null) && leftMergeAwareParameter.isMerged()) || 
                ((rightMergeAwareParameter != null) && rightMergeAwareParameter.isMerged());
    }

    private static boolean isParameterMergeable(final MergeAwareLightweightParameter parameter) {
       return parameter != null ? parameter.isMergeable() : false;
    }

    /**
     * Example: a left counterpart that is mergeable and not merged, with a null right counterpart,
     * gives true. If the right counterpart is merged, the result is false whatever the left side
     * reports.
     */
    private boolean shouldEnableMergeAction(Pair<LightweightParameter, LightweightParameter> parameterEntry) {
        return !areParametersMerged(parameterEntry) &&
                areParametersMergeable(parameterEntry);
    }

}
