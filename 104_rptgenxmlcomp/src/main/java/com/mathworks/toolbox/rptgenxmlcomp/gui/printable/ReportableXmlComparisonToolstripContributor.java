/*
 * Adds a "save_to_html" tool, backed by a ChildAction wrapping the given report action, to the
 * COMPARISON tab's save-as tool set. If the tab has no such tool set, a default one is created,
 * the tool is added to it, and it is registered on the tab through a factory that returns that
 * same instance. An existing tool set only gets the tool added.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.printable;

import com.mathworks.comparisons.report.toolstrip.DefaultSaveAsToolSetFactory;
import com.mathworks.comparisons.report.toolstrip.ToolSetFactory;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfigurationContributor;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.toolstrip.factory.TSToolSet;

import javax.swing.Action;

public class ReportableXmlComparisonToolstripContributor implements ToolstripConfigurationContributor {
    private final Action fReportAction;

    public ReportableXmlComparisonToolstripContributor(Action reportAction) {
        fReportAction = reportAction;
    }

    @Override
    public void contributeToConfiguration(ToolstripConfiguration toolstripConfiguration) {
        configureNavigateSection(toolstripConfiguration);
    }

    private void configureNavigateSection(ToolstripConfiguration toolstripConfiguration) {
        TSToolSet saveAsToolSet = toolstripConfiguration.getTabConfiguration("COMPARISON").getTSToolSet("save_as_comparison_toolset");
        // A null result means the tab lacks the tool set, so one is created here and must be
        // registered below.
        final boolean isNewToolSet = saveAsToolSet == null;
        if (isNewToolSet) {
            saveAsToolSet = new DefaultSaveAsToolSetFactory(true).createToolSet();
        }

        final TSToolSet ts = saveAsToolSet;
        saveAsToolSet.configureAndAdd("save_to_html", new ChildAction(fReportAction));

        // An existing tool set is already part of the tab, so no factory is registered for it.
        if (!isNewToolSet) {
            return;
        }

        // The factory is only registered for a newly created tool set and always returns that
        // instance, the tool set the HTML tool was just added to.
        toolstripConfiguration.getTabConfiguration("COMPARISON").addToolSetFactory(new ToolSetFactory() {
            @Override
            public TSToolSet createToolSet() {
                return ts;
            }
        });
    }

}
