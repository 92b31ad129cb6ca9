/*
 * Decorates an XML comparison report with refresh and swap-sides actions, adds them to the
 * toolstrip, and ties their enabled state to the report's enable and disable calls. Both actions
 * are created disabled and turn on only through enableControls, which keeps swap sides off when
 * the comparison parameters carry source-control merge data. Before either action runs, every
 * report listener is told destruction is commencing; if the destruction-rejected flag is then set,
 * the inherited action is skipped, and the flag is cleared afterwards in both cases.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport;

import com.mathworks.comparisons.decorator.impl.AbstractComparisonAction;
import com.mathworks.comparisons.decorator.impl.DefaultRefreshAction;
import com.mathworks.comparisons.decorator.impl.DefaultSwapSidesAction;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.event.ComparisonEventDispatcher;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfigurationContributor;
import com.mathworks.comparisons.scm.SourceControlMergeDataUtils;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.gui.ResourceManager;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.toolstrip.RefreshXmlComparisonToolstripContributor;

import java.awt.event.ActionEvent;
import java.util.concurrent.ExecutorService;

import org.apache.commons.lang.Validate;

/**
 * Comparison report decorator for XML comparisons that adds refresh and swap sides actions.
 *
 */
public class RefreshableXMLComparisonReport extends DefaultXMLComparisonReportDecorator {

    private final ToolstripConfigurationContributor fToolstripConfigurationContributor;
    private final ComparisonEventDispatcher fComparisonEventDispatcher;
    private final ComparisonParameterSet fComparisonParameters;
    private final ExecutorService fExecutorService;

    private AbstractComparisonAction fRefreshAction;
    private AbstractComparisonAction fSwapSidesAction;

    /**
     * Construct a new instance to use the supplied dispatcher, executor service and parameters.
     *
     * @param report the report to decorate
     * @param eventDispatcher the mediator for this comparison report, not null
     * @param executorService service used to execute tasks in the background
     * @param comparisonParameters parameters used in this comparison
     *
     * @throws IllegalArgumentException if the event dispatcher is null
     */
    public RefreshableXMLComparisonReport(XMLComparisonReportDecoration<TwoSourceDifference<LightweightNode>> report,  ComparisonEventDispatcher eventDispatcher, ExecutorService executorService, ComparisonParameterSet comparisonParameters) {
        super(report);

        // Must be assigned before initializeActions, because both actions are built with this
        // executor.
        fExecutorService = executorService;

        // Throws IllegalArgumentException on a null dispatcher before any action is created with
        // it.
        Validate.notNull(eventDispatcher);
        fComparisonEventDispatcher = eventDispatcher;

        // Needs the dispatcher and executor already set; the contributor below needs the actions
        // this creates, so the order of these steps matters.
        initializeActions();
        fToolstripConfigurationContributor = new RefreshXmlComparisonToolstripContributor(fRefreshAction, fSwapSidesAction);

        // Only read by enableControls, so assigning it after the actions are built is enough.
        fComparisonParameters = comparisonParameters;
    }

    /** {@inheritDoc} */
    public ToolstripConfiguration getToolstripConfiguration(ToolstripConfiguration configuration) {
        final ToolstripConfiguration toolstripConfig = super.getToolstripConfiguration(configuration);
        fToolstripConfigurationContributor.contributeToConfiguration(toolstripConfig);
        return toolstripConfig;
    }

    /**
     * {@inheritDoc}
     *
     * Disables the controls associated with refreshing the comparison report.
     */
    @Override
    public void disableControls() {
        super.disableControls();
        setActionsEnabled(false);
    }

    /**
     * {@inheritDoc}
     *
     * Enables the controls associated with refreshing the comparison report.
     */
    @Override
    public void enableControls() {
        super.enableControls();
        setActionsEnabled(true);
        // Runs after both actions were enabled, so swap sides is switched back off when merge data
        // is present while refresh stays on.
        if(SourceControlMergeDataUtils.hasMergeData(fComparisonParameters) ) {
            fSwapSidesAction.setEnabled(false);
        }
    }

    private void initializeActions() {
        fRefreshAction = new DefaultRefreshAction(fComparisonEventDispatcher, fExecutorService) {
            public void actionPerformed(ActionEvent e) {
                // Listeners get the chance to reject destruction before the report is rebuilt.
                RefreshableXMLComparisonReport.this.notifyOfImpendingDestruction();
                if (!RefreshableXMLComparisonReport.this.isDestructionRejected()) {
                    super.actionPerformed(e);
                }
                // Cleared unconditionally so a rejection only cancels this one click and not later
                // ones.
                RefreshableXMLComparisonReport.this.setDestructionRejected(false);
            }
        };
        fRefreshAction.setTip(ResourceManager.getString("Action.xmlcomp-refresh.Tooltip"));

        fSwapSidesAction = new DefaultSwapSidesAction(fComparisonEventDispatcher, fExecutorService) {
            public void actionPerformed(ActionEvent e) {
                RefreshableXMLComparisonReport.this.notifyOfImpendingDestruction();
                if (!RefreshableXMLComparisonReport.this.isDestructionRejected()) {
                    super.actionPerformed(e);
                }
                RefreshableXMLComparisonReport.this.setDestructionRejected(false);
            }
        };
        fSwapSidesAction.setTip(ResourceManager.getString("Action.xmlcomp-swap-sides.Tooltip"));

        // Both actions start disabled until enableControls is called.
        setActionsEnabled(false);
    }

    private void notifyOfImpendingDestruction() {
        for (ComparisonReportListener listener : getListeners()) {
            listener.commencingDestruction();
        }
    }

        /**
         * Sets both actions together without the merge-data check, so only enableControls
         * re-applies that rule.
         */
        private void setActionsEnabled(boolean enabled) {
        fRefreshAction.setEnabled(enabled);
        fSwapSidesAction.setEnabled(enabled);
    }
}
