/*
 * Produces a merge tab configuration on top of a given base tab. It adds tools from
 * XmlComparisonTabMergeTools.xml and a toolset whose contents come from
 * XmlMergeComparisonToolset.xml. The node-merge and parameter-merge actions are fetched from the
 * ActionManager by id, and the redo tool is always bound to a disabled action. The post-merge-hook
 * flag steers two places: it removes save_right_file from the layout and skips binding its action
 * in the toolset. Those two steps must stay in step.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.toolstrip;

import com.mathworks.comparisons.decorator.actionid.ActionIdSaveRightFile;
import com.mathworks.comparisons.report.ActionManager;
import com.mathworks.comparisons.report.DisabledAction;
import com.mathworks.comparisons.report.toolstrip.ComparisonToolstripTabConfiguration;
import com.mathworks.comparisons.report.toolstrip.ComparisonToolstripUtils;
import com.mathworks.comparisons.report.toolstrip.TSTabConfigurationFactory;
import com.mathworks.comparisons.report.toolstrip.ToolSetFactory;
import com.mathworks.comparisons.report.toolstrip.ToolstripTabConfiguration;
import com.mathworks.comparisons.report.toolstrip.ToolstripTabConfigurationFactory;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.toolbox.rptgenxmlcomp.gui.action.actionid.XMLCompActionIDMerge;
import com.mathworks.toolbox.rptgenxmlcomp.gui.action.actionid.XMLCompActionIDMergeParameter;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

import java.util.ArrayList;
import java.util.List;

public class MergeXmlComparisonTabConfigurationFactory implements ToolstripTabConfigurationFactory {

    private final ActionManager fActionManager;
    /**
     * The contents are read once, when this factory is constructed, and every toolset built below
     * is created from these same contents.
     */
    private final TSToolSetContents fToolSetContents = TSToolSetContents.readToolSetContents(
            MergeXmlComparisonTabConfigurationFactory.class,
            "resources/XmlMergeComparisonToolset.xml");
    private final ToolstripTabConfiguration fTabConfiguration;
    /**
     * When true, the save_right_file tool is left out of both the tab layout and the merge
     * toolset.
     */
    private final boolean fIsPostMergeHookAware;

    public MergeXmlComparisonTabConfigurationFactory(final ToolstripTabConfiguration tabConfiguration,
                                                     final ActionManager actionManager,
                                                     final boolean isPostMergeHookAware) {
        fTabConfiguration = tabConfiguration;
        fActionManager = actionManager;
        fIsPostMergeHookAware = isPostMergeHookAware;
    }

    @Override
    public ToolstripTabConfiguration createConfiguration() {

        return new ComparisonToolstripTabConfiguration(fTabConfiguration.getTabName(),
                                                       getTSTabConfigurationFactory(), getToolSetFactories());
    }

    private TSTabConfigurationFactory getTSTabConfigurationFactory() {
        return new TSTabConfigurationFactory() {
            @Override
            public TSTabConfiguration createConfiguration() {
                // A new base layout and tools layout are obtained on each call, and the tools
                // layout is edited before the two are merged.
                TSTabConfiguration tabConfig = fTabConfiguration.createTSTabConfiguration();
                TSTabConfiguration toolsConfig = ComparisonToolstripUtils.readTabConfiguration(
                        MergeXmlComparisonTabConfigurationFactory.class,
                        "XmlComparisonTabMergeTools.xml");

                if (fIsPostMergeHookAware) {
                    // The save_right_file tool is removed from the tools layout before merging.
                    // This matches the toolset below, which binds no action to that tool when the
                    // flag is set.
                    toolsConfig.removeTool("merge", "save_right_file", "xml_merge_comparison_toolset");
                }

                return ComparisonToolstripUtils.mergeTSTabConfigurations(tabConfig, toolsConfig);
            }
        };
    }

    private List<ToolSetFactory> getToolSetFactories() {
        List<ToolSetFactory> factories = new ArrayList<ToolSetFactory>();
        // The base factories are copied into a new list and the merge factory is appended, so the
        // base configuration's own list is left unchanged.
        factories.addAll(fTabConfiguration.getToolSetFactories());
        factories.add(new ToolSetFactory() {
            @Override
            public TSToolSet createToolSet() {
                // Each call builds a new toolset from the contents shared by this factory
                // instance.
                final TSToolSet toolSet = new TSToolSet(fToolSetContents);
                toolSet.configureAndAdd("merge_node",
                                        new ChildAction(fActionManager.getAction(
                                                XMLCompActionIDMerge.getInstance().getName())));
                toolSet.configureAndAdd("merge_parameter",
                                        new ChildAction(fActionManager.getAction(
                                                XMLCompActionIDMergeParameter.getInstance().getName())));
                // The redo tool is present but is always bound to a DisabledAction.
                toolSet.configureAndAdd("redo", new ChildAction(new DisabledAction()));

                // This is the toolset half of the flag rule. With the flag false the layout keeps
                // save_right_file, so its action is bound here; with the flag true, both the
                // layout removal and this skip apply.
                if (!fIsPostMergeHookAware) {
                    toolSet.configureAndAdd("save_right_file", new ChildAction(
                            fActionManager.getAction(ActionIdSaveRightFile.getInstance().getName())));
                }

                return toolSet;
            }
        });

        return factories;

    }
}
