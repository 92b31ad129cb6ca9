/*
 * Adds previous and next navigation buttons, driven by the two given actions, to the COMPARISON
 * tab. The toolset layout is read from TraverseComparisonToolset.xml, resolved against
 * ComparisonTabConfigurationFactory rather than this class. The toolset is built during
 * contribution and handed back unchanged by the registered factory.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.toolstrip;

import com.mathworks.comparisons.report.toolstrip.ComparisonTabConfigurationFactory;
import com.mathworks.comparisons.report.toolstrip.ToolSetFactory;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfigurationContributor;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

import javax.swing.Action;

public class TraversableXmlComparisonToolstripContributor implements ToolstripConfigurationContributor {
    private final Action fNextAction;
    private final Action fPreviousAction;
    /**
     * These contents are read once, when the contributor is constructed, and each contribution
     * builds a new toolset from them.
     */
    private final TSToolSetContents fTextToolSetContents = TSToolSetContents.readToolSetContents(
            ComparisonTabConfigurationFactory.class,
            "resources/TraverseComparisonToolset.xml");

    public TraversableXmlComparisonToolstripContributor(Action nextAction, Action previousAction) {
        fNextAction = nextAction;
        fPreviousAction = previousAction;
    }

    @Override
    public void contributeToConfiguration(ToolstripConfiguration configuration) {
        configureNavigateSection(configuration);
    }

    private void configureNavigateSection(ToolstripConfiguration configuration) {
        final TSToolSet toolSet = new TSToolSet(fTextToolSetContents);
        // The previous and next actions go directly to their tools, with no ChildAction wrapper.
        toolSet.configureAndAdd("previous", fPreviousAction);
        toolSet.configureAndAdd("next", fNextAction);
        // The factory returns the single toolset built in this call.
        configuration.getTabConfiguration("COMPARISON").addToolSetFactory(new ToolSetFactory() {
            @Override
            public TSToolSet createToolSet() {
                return toolSet;
            }
        });
    }
}
