/*
 * Builds the default find toolset and binds the given find action to both its find and
 * default_find tools. The result is registered on the COMPARISON tab through a factory that
 * returns that single instance.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.toolstrip;

import com.mathworks.comparisons.report.toolstrip.DefaultFindToolSetFactory;
import com.mathworks.comparisons.report.toolstrip.ToolSetFactory;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfigurationContributor;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.toolstrip.factory.TSToolSet;

import javax.swing.Action;

public class FindXmlComparisonToolstripContributor implements ToolstripConfigurationContributor {

    private final Action fFindAction;

    public FindXmlComparisonToolstripContributor(Action action) {
        fFindAction = action;
    }

    @Override
    public void contributeToConfiguration(ToolstripConfiguration configuration) {
        configureFindSection(configuration);
    }

    private void configureFindSection(ToolstripConfiguration configuration) {
        final TSToolSet toolSet = new DefaultFindToolSetFactory().createToolSet();
        toolSet.configureAndAdd("find", new ChildAction(fFindAction));
        // Both tool ids trigger the same find action, and each has its own ChildAction wrapper
        // around it.
        toolSet.configureAndAdd("default_find", new ChildAction(fFindAction));
        configuration.getTabConfiguration("COMPARISON").addToolSetFactory(new ToolSetFactory() {
            @Override
            public TSToolSet createToolSet() {
                return toolSet;
            }
        });
    }
}
