/*
 * Stand-in for the host comparison tool's maker of its COMPARISON tab
 * (com.mathworks.comparisons.report.toolstrip.ComparisonTabConfigurationFactory): the host's tab
 * layouts and tool sets are the resources beside it.
 */
package com.mathworks.comparisons.report.toolstrip;

import java.util.Collections;

public class ComparisonTabConfigurationFactory implements ToolstripTabConfigurationFactory {
    private final String fTabName;

    public ComparisonTabConfigurationFactory(String tabName) {
        fTabName = tabName;
    }

    @Override
    public ToolstripTabConfiguration createConfiguration() {
        return new ComparisonToolstripTabConfiguration(fTabName,
                () -> ComparisonToolstripUtils.readTabConfiguration(ComparisonTabConfigurationFactory.class,
                        "resources/" + fTabName + ".xml"),
                Collections.<ToolSetFactory>emptyList());
    }
}
