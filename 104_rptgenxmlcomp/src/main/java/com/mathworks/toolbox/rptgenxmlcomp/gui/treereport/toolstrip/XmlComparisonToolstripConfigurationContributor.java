/*
 * Adds the XML comparison's two toolstrip tabs to a shared configuration. Each tab is built by its
 * own factory from the existing "COMPARISON" or "VIEW" tab configuration and the ActionManager
 * given to the constructor, so the new tabs take their names and base tool sets from those
 * entries.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.toolstrip;

import com.mathworks.comparisons.report.ActionManager;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfigurationContributor;

public class XmlComparisonToolstripConfigurationContributor implements ToolstripConfigurationContributor {

    private final ActionManager fActionManager;

    public XmlComparisonToolstripConfigurationContributor(final ActionManager actionManager) {
        fActionManager = actionManager;
    }

    @Override
    public void contributeToConfiguration(final ToolstripConfiguration configuration) {
        // The comparison tab is added before the view tab.
        contributeToComparisonTab(configuration);
        contributeToViewTab(configuration);
    }

    private void contributeToComparisonTab(final ToolstripConfiguration configuration) {
        configuration.addTab(new XmlComparisonTabConfigurationFactory(configuration.getTabConfiguration("COMPARISON"), fActionManager).createConfiguration());
    }

    private void contributeToViewTab(final ToolstripConfiguration configuration) {
        configuration.addTab(new XmlComparisonViewTabConfigurationFactory(configuration.getTabConfiguration("VIEW"), fActionManager).createConfiguration());
    }

}
