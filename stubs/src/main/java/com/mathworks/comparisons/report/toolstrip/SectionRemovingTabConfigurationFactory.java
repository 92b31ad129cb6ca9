/*
 * Stand-in for the host comparison tool's maker of a copy of a report tab without one of its sections
 * (com.mathworks.comparisons.report.toolstrip.SectionRemovingTabConfigurationFactory): the copy has the
 * tab's name and tool sets, and its layout is the tab's layout with that section removed.
 */
package com.mathworks.comparisons.report.toolstrip;

import com.mathworks.toolstrip.factory.TSTabConfiguration;

public class SectionRemovingTabConfigurationFactory implements ToolstripTabConfigurationFactory {
    private final ToolstripTabConfiguration fTab;
    private final String fSectionName;

    public SectionRemovingTabConfigurationFactory(ToolstripTabConfiguration tab, String sectionName) {
        fTab = tab;
        fSectionName = sectionName;
    }

    @Override
    public ToolstripTabConfiguration createConfiguration() {
        return new ComparisonToolstripTabConfiguration(fTab.getTabName(), () -> {
            TSTabConfiguration layout = fTab.createTSTabConfiguration();
            layout.removeSection(fSectionName);
            return layout;
        }, fTab.getToolSetFactories());
    }
}
