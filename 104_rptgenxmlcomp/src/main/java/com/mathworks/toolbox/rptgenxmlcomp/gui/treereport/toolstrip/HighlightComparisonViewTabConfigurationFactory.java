/*
 * Produces a tab configuration that extends a given base tab with highlight tools. The tab layout
 * is the base layout merged with the layout read from XmlViewTabDisplayTools.xml. The toolset
 * factories are the base ones followed by one that builds the highlight toolset. Highlight actions
 * are looked up by id in the ActionManager only when a toolset is created, so the manager must
 * hold them by then. Every createConfiguration call builds new factory objects around the same
 * base configuration.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.toolstrip;

import com.mathworks.comparisons.report.ActionManager;
import com.mathworks.comparisons.report.toolstrip.ComparisonToolstripTabConfiguration;
import com.mathworks.comparisons.report.toolstrip.ComparisonToolstripUtils;
import com.mathworks.comparisons.report.toolstrip.TSTabConfigurationFactory;
import com.mathworks.comparisons.report.toolstrip.ToolSetFactory;
import com.mathworks.comparisons.report.toolstrip.ToolstripTabConfiguration;
import com.mathworks.comparisons.report.toolstrip.ToolstripTabConfigurationFactory;
import com.mathworks.toolbox.rptgenxmlcomp.gui.action.actionid.XMLCompActionIDHighlight;
import com.mathworks.toolbox.rptgenxmlcomp.gui.action.actionid.XMLCompActionIDHighlightSetting;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

import java.util.ArrayList;
import java.util.List;

public class HighlightComparisonViewTabConfigurationFactory implements ToolstripTabConfigurationFactory {

    private final ActionManager fActionManager;
    /**
     * The base tab supplies the name, the layout and the toolset factories that each new
     * configuration inherits.
     */
    private final ToolstripTabConfiguration fViewTabConfiguration;

    public HighlightComparisonViewTabConfigurationFactory(ToolstripTabConfiguration viewTabConfiguration,
                                                          ActionManager actionManager) {
        fActionManager = actionManager;
        fViewTabConfiguration = viewTabConfiguration;
    }

    @Override
    public ToolstripTabConfiguration createConfiguration() {
        return new ComparisonToolstripTabConfiguration(fViewTabConfiguration.getTabName(),
                                                       getTSTabConfigurationFactory(), getToolSetFactories());
    }

    private TSTabConfigurationFactory getTSTabConfigurationFactory() {
        return new TSTabConfigurationFactory() {
            @Override
            public TSTabConfiguration createConfiguration() {
                // The layout is rebuilt on each call. The base layout comes first, and the
                // highlight layout is read from a resource resolved against this class;
                // ComparisonToolstripUtils then merges the two.
                return ComparisonToolstripUtils.mergeTSTabConfigurations(
                        fViewTabConfiguration.createTSTabConfiguration(),
                        ComparisonToolstripUtils.readTabConfiguration(HighlightComparisonViewTabConfigurationFactory.class,
                                                                      "XmlViewTabDisplayTools.xml"));
            }
        };
    }

    private List<ToolSetFactory> getToolSetFactories() {
        // The base factories are copied into a new list so that appending the highlight factory
        // leaves the base configuration's own list unchanged.
        List<ToolSetFactory> toolSetFactories = new ArrayList<ToolSetFactory>();
        toolSetFactories.addAll(fViewTabConfiguration.getToolSetFactories());
        toolSetFactories.add(new ToolSetFactory() {
            @Override
            public TSToolSet createToolSet() {
                // Each createToolSet call reads the resource and builds a new toolset. The
                // contributors elsewhere in this package instead hand back one prebuilt instance.
                TSToolSet toolSet = new TSToolSet(TSToolSetContents.readToolSetContents(
                        HighlightComparisonViewTabConfigurationFactory.class,
                        "resources/XmlHighlightComparisonToolset.xml"));
                // Both actions are fetched by the names of their singleton action ids at the
                // moment the toolset is built, not when the factory is created.
                toolSet.addAction("highlight",
                                  fActionManager.getAction(XMLCompActionIDHighlight.getInstance().getName()));
                toolSet.addAction("highlight_setting",
                                  fActionManager.getAction(XMLCompActionIDHighlightSetting.getInstance().getName()));
                return toolSet;
            }
        });
        return toolSetFactories;
    }
}
