/*
 * Builds the default print toolset, binds the given action to its print tool, and registers it on
 * the COMPARISON tab. The factory returns that one instance each time it is asked.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.toolstrip;

import com.mathworks.comparisons.report.toolstrip.DefaultPrintToolSetFactory;
import com.mathworks.comparisons.report.toolstrip.ToolSetFactory;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfigurationContributor;
import com.mathworks.toolstrip.factory.TSToolSet;

import javax.swing.Action;

public class PrintXmlComparisonToolstripContributor implements ToolstripConfigurationContributor {

    private final Action fPrintAction;

    public PrintXmlComparisonToolstripContributor(Action action) {
        fPrintAction = action;
    }

    @Override
    public void contributeToConfiguration(ToolstripConfiguration configuration) {
        configurePrint(configuration);
    }

    private void configurePrint(ToolstripConfiguration configuration) {
        final TSToolSet toolSet = new DefaultPrintToolSetFactory().createToolSet();
        // The print action is added directly. It is not wrapped in a ChildAction as the find and
        // export actions are.
        toolSet.configureAndAdd("print", fPrintAction);
        configuration.getTabConfiguration("COMPARISON").addToolSetFactory(new ToolSetFactory() {
            @Override
            public TSToolSet createToolSet() {
                return toolSet;
            }
        });
    }
}
