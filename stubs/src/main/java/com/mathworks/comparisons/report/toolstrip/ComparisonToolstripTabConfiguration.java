/*
 * Stand-in for the host comparison tool's report tab (com.mathworks.comparisons.report.toolstrip.ComparisonToolstripTabConfiguration).
 */
package com.mathworks.comparisons.report.toolstrip;

import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ComparisonToolstripTabConfiguration implements ToolstripTabConfiguration {
    private final String fTabName;
    private final TSTabConfigurationFactory fTabFactory;
    private final List<ToolSetFactory> fToolSetFactories;

    public ComparisonToolstripTabConfiguration(String tabName, TSTabConfigurationFactory tabFactory,
                                               List<ToolSetFactory> toolSetFactories) {
        fTabName = tabName;
        fTabFactory = tabFactory;
        fToolSetFactories = new CopyOnWriteArrayList<>(toolSetFactories);
    }

    @Override
    public String getTabName() {
        return fTabName;
    }

    @Override
    public TSTabConfiguration createTSTabConfiguration() {
        return fTabFactory.createConfiguration();
    }

    @Override
    public List<ToolSetFactory> getToolSetFactories() {
        return new ArrayList<>(fToolSetFactories);
    }

    @Override
    public void addToolSetFactory(ToolSetFactory factory) {
        fToolSetFactories.add(factory);
    }

    @Override
    public TSToolSet getTSToolSet(String toolSetName) {
        for (ToolSetFactory factory : fToolSetFactories) {
            TSToolSet toolSet = factory.createToolSet();
            if (toolSet != null && toolSetName.equals(toolSet.getName())) {
                return toolSet;
            }
        }
        return null;
    }
}
