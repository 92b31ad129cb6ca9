/*
 * Builds the default refresh toolset and binds the given refresh and swap-sides actions to its
 * refresh and swap_sides tools. It then registers the toolset on the COMPARISON tab through a
 * factory that returns that one prebuilt instance.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.toolstrip;

import com.mathworks.comparisons.report.toolstrip.DefaultRefreshToolSetFactory;
import com.mathworks.comparisons.report.toolstrip.ToolSetFactory;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfigurationContributor;
import com.mathworks.toolstrip.factory.TSToolSet;

import javax.swing.Action;

public class RefreshXmlComparisonToolstripContributor implements ToolstripConfigurationContributor {

    private final Action fRefreshAction;
    private final Action fSwapSidesAction;

    public RefreshXmlComparisonToolstripContributor(Action refreshAction, Action swapSidesAction) {
        fRefreshAction = refreshAction;
        fSwapSidesAction = swapSidesAction;
    }

    @Override
    public void contributeToConfiguration(ToolstripConfiguration configuration) {
        configureRefreshSection(configuration);
    }

    private void configureRefreshSection(ToolstripConfiguration configuration) {
        // The toolset is built once per contributeToConfiguration call. Every later createToolSet
        // call returns this same object with both actions already bound.
        final TSToolSet toolSet = new DefaultRefreshToolSetFactory().createToolSet();
        toolSet.configureAndAdd("refresh", fRefreshAction);
        toolSet.configureAndAdd("swap_sides", fSwapSidesAction);
        configuration.getTabConfiguration("COMPARISON").addToolSetFactory(new ToolSetFactory() {
            @Override
            public TSToolSet createToolSet() {
                return toolSet;
            }
        });
    }
}
