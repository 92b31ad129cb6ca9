/*
 * Stand-in for the host comparison tool's toolstrip of a report window
 * (com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration): its tabs by name, in order. It
 * starts with the host's two tabs, COMPARISON and VIEW, read from the host's layouts.
 */
package com.mathworks.comparisons.report.toolstrip;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ToolstripConfiguration {
    private final Map<String, ToolstripTabConfiguration> fTabs = new LinkedHashMap<>();

    public ToolstripConfiguration() {
        for (String name : new String[]{"COMPARISON", "VIEW"}) {
            addTab(new ComparisonTabConfigurationFactory(name).createConfiguration());
        }
    }

    public synchronized ToolstripTabConfiguration getTabConfiguration(String name) {
        return fTabs.get(name);
    }

    /** Adds the tab, in place of the tab of the same name if there is one. */
    public synchronized void removeTab(String name) {
        fTabs.remove(name);
    }

    public synchronized void addTab(ToolstripTabConfiguration tab) {
        fTabs.put(tab.getTabName(), tab);
    }

    public synchronized List<ToolstripTabConfiguration> getTabs() {
        return new ArrayList<>(fTabs.values());
    }
}
