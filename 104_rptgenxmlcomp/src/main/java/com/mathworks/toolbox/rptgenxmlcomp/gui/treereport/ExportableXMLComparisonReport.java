/*
 * Decorates an XML comparison report with an export-to-workspace action, adds that action to the
 * toolstrip and ties its enabled state to the report's controls. The action is built once in the
 * constructor from the central component, the comparison services, a facade retriever, a factory
 * name and the decorated report's actions-enabled notifier. The decorated chain builds the
 * toolstrip first, and the export contributor then adds to it. Comparisons passed in go to the
 * decorated report and are also kept here.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport;

import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.main.ComparisonServiceSet;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfigurationContributor;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.XMLComparison;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.gui.printable.ExportToWorkspaceReportType;
import com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.toolstrip.ExportXmlComparisonToolstripContributor;
import com.mathworks.toolbox.rptgenxmlcomp.matlab.EditsDriverFacade;
import com.mathworks.toolbox.shared.computils.types.Retriever;

import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Action;

public class ExportableXMLComparisonReport extends DefaultXMLComparisonReportDecorator {
    /**
     * Passed to the export report type as its factory name and used only there.
     */
    private static final String MATLAB_EDITS_FACTORY = "xmlcomp.internal.editsadapter.Edits.createFromJava";

    private final ToolstripConfigurationContributor fToolstripConfigurationContributor;
    private final Action fExportToWorkspaceAction;
    private final AtomicReference<XMLComparison> fComparison = new AtomicReference<XMLComparison>(null);

    public ExportableXMLComparisonReport(XMLComparisonReportDecoration<TwoSourceDifference<LightweightNode>> decoratedReport,
                                         ComparisonServiceSet comparisonServices,
                                         Retriever<EditsDriverFacade> facadeRetriever) {
        super(decoratedReport);
        fExportToWorkspaceAction = new ExportToWorkspaceReportType(getCentralComponent(),
                comparisonServices, facadeRetriever, MATLAB_EDITS_FACTORY, getActionsEnabledNotifier()).getAction();
        fToolstripConfigurationContributor = new ExportXmlComparisonToolstripContributor(fExportToWorkspaceAction);
    }

    @Override
    public ToolstripConfiguration getToolstripConfiguration(ToolstripConfiguration configuration) {
        ToolstripConfiguration toolstripConfiguration = super.getToolstripConfiguration(configuration);
        fToolstripConfigurationContributor.contributeToConfiguration(toolstripConfiguration);
        return toolstripConfiguration;
    }

    @Override
    public void setXMLComparison(XMLComparison comparison) {
        super.setXMLComparison(comparison);
        fComparison.set(comparison);
    }

    @Override
    public void disableControls() {
        super.disableControls();
        // The export action is switched after the decorated report's controls, and always to the
        // same state.
        fExportToWorkspaceAction.setEnabled(false);
    }

    @Override
    public void enableControls() {
        super.enableControls();
        fExportToWorkspaceAction.setEnabled(true);
    }
}
