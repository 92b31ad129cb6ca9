/*
 * Adds a save-to-workspace button, driven by the given action, to the save-as toolset on the
 * COMPARISON tab. If the tab already holds that toolset, the button is added to it in place.
 * Otherwise a default save-as toolset is built, given the button, and registered on the tab
 * through a factory.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.toolstrip;

import com.mathworks.comparisons.report.toolstrip.DefaultSaveAsToolSetFactory;
import com.mathworks.comparisons.report.toolstrip.ToolSetFactory;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfigurationContributor;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.toolstrip.factory.TSToolSet;

import javax.swing.Action;

public class ExportXmlComparisonToolstripContributor implements ToolstripConfigurationContributor {

    private final Action fAction;

    public ExportXmlComparisonToolstripContributor(Action action) {
        fAction = action;
    }

    @Override
    public void contributeToConfiguration(ToolstripConfiguration configuration) {
        configureExportSection(configuration);
    }

    private void configureExportSection(ToolstripConfiguration configuration) {
        TSToolSet ts = configuration.getTabConfiguration("COMPARISON").
                getTSToolSet("save_as_comparison_toolset");
        // This flag is taken before ts is reassigned, because it later decides whether a factory
        // has to be registered.
        final boolean isNewToolSet = ts == null;
        if (isNewToolSet) {
            ts = new DefaultSaveAsToolSetFactory(true).createToolSet();
        }
        ts.configureAndAdd("save_to_workspace", new ChildAction(fAction));
        // A toolset found on the tab is already part of its configuration and needs no factory, so
        // only a newly built toolset goes on to be registered.
        if (!isNewToolSet) {
            return;
        }
        // This final copy is needed because ts is reassigned and so cannot be captured by the
        // anonymous factory below.
        final TSToolSet toolSet = ts;
        // The factory is only registered for a newly built toolset and hands back this one
        // instance on every call.
        configuration.getTabConfiguration("COMPARISON").addToolSetFactory(new ToolSetFactory() {
            @Override
            public TSToolSet createToolSet() {
                return toolSet;
            }
        });
    }
}
