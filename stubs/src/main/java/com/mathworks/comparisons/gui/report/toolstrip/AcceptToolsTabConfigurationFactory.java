/*
 * Stand-in for the host comparison tool's COMPARISON tab of a source-control merge
 * (com.mathworks.comparisons.gui.report.toolstrip.AcceptToolsTabConfigurationFactory): the tab
 * with an Accept section holding the accept and save-result tools.
 */
package com.mathworks.comparisons.gui.report.toolstrip;

import com.mathworks.comparisons.gui.actions.AcceptActions;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.report.toolstrip.ComparisonToolstripTabConfiguration;
import com.mathworks.comparisons.report.toolstrip.ComparisonToolstripUtils;
import com.mathworks.comparisons.report.toolstrip.ToolSetFactory;
import com.mathworks.comparisons.report.toolstrip.ToolstripTabConfiguration;
import com.mathworks.comparisons.report.toolstrip.ToolstripTabConfigurationFactory;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

import java.util.List;

public class AcceptToolsTabConfigurationFactory implements ToolstripTabConfigurationFactory {
    private final ToolstripTabConfiguration fTab;
    private final AcceptActions fActions;

    public AcceptToolsTabConfigurationFactory(ToolstripTabConfiguration tab, AcceptActions actions,
                                              ComparisonParameterSet parameters) {
        fTab = tab;
        fActions = actions;
    }

    @Override
    public ToolstripTabConfiguration createConfiguration() {
        List<ToolSetFactory> factories = fTab.getToolSetFactories();
        factories.add(() -> {
            TSToolSet toolSet = new TSToolSet(TSToolSetContents.readToolSetContents(
                    AcceptToolsTabConfigurationFactory.class, "resources/AcceptToolset.xml"));
            toolSet.configureAndAdd("accept", fActions.getAcceptAction());
            if (fActions.getSaveAction() != null) {
                toolSet.configureAndAdd("save_result", fActions.getSaveAction());
            }
            return toolSet;
        });
        return new ComparisonToolstripTabConfiguration(fTab.getTabName(),
                () -> ComparisonToolstripUtils.mergeTSTabConfigurations(fTab.createTSTabConfiguration(),
                        ComparisonToolstripUtils.readTabConfiguration(AcceptToolsTabConfigurationFactory.class,
                                "resources/AcceptTab.xml")),
                factories);
    }
}
