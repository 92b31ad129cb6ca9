/*
 * Builds the filter toolset from a filter-state notifier and an enablement notifier, then
 * registers it on the VIEW tab. The factory hands back that one prebuilt instance every time it is
 * asked. A new toolset is made on each contributeToConfiguration call, not on each createToolSet
 * call.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.toolstrip;

import com.mathworks.comparisons.filter.ComparisonFilterState;
import com.mathworks.comparisons.gui.util.SetableUIChangeNotifier;
import com.mathworks.comparisons.report.toolstrip.FilterToolSetFactory;
import com.mathworks.comparisons.report.toolstrip.ToolSetFactory;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfigurationContributor;
import com.mathworks.comparisons.util.SetableChangeNotifier;
import com.mathworks.toolstrip.factory.TSToolSet;

public class FilterXMLComparisonToolstripContributor implements ToolstripConfigurationContributor {

    /**
     * This is held with a wildcard type so that a notifier for any ComparisonFilterState subtype
     * can be supplied.
     */
    private final SetableChangeNotifier<? extends ComparisonFilterState> fFilterNotifier;
    private final SetableUIChangeNotifier<Boolean> fActionsEnabledNotifier;

    public FilterXMLComparisonToolstripContributor(SetableChangeNotifier<? extends ComparisonFilterState> filterNotifier,
                                                   SetableUIChangeNotifier<Boolean> enableFilterPanelNotifier) {
        fFilterNotifier = filterNotifier;
        // The notifier passed in as enableFilterPanelNotifier is stored here and later handed to
        // the filter toolset factory.
        fActionsEnabledNotifier = enableFilterPanelNotifier;
    }

    @Override
    public void contributeToConfiguration(ToolstripConfiguration configuration) {
        configureFilterSection(configuration);
    }

    private void configureFilterSection(ToolstripConfiguration configuration) {
        // The cast to the raw SetableChangeNotifier lets the wildcard-typed notifier be passed to
        // the FilterToolSetFactory constructor.
        final TSToolSet toolSet = new FilterToolSetFactory((SetableChangeNotifier) fFilterNotifier, fActionsEnabledNotifier).createToolSet();
        configuration.getTabConfiguration("VIEW").addToolSetFactory(new ToolSetFactory() {
            @Override
            public TSToolSet createToolSet() {
                return toolSet;
            }
        });
    }

}
