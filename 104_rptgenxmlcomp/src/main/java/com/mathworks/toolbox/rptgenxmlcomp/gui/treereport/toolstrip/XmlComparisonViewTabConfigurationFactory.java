/*
 * Builds the toolstrip's view tab for the XML comparison report. The base tab's layout is merged
 * with the layout in "XmlComparisonViewTab.xml", and the base tool sets are kept with a folding
 * tool set added at the end. In that folding set, the expand-all and collapse-all tools run the
 * XML comparison's own expand and collapse actions. Unlike the comparison tab factory, the
 * constructor only stores its arguments; each createConfiguration call builds a new factory list,
 * and the layout and folding set are created each time their factories are invoked.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.toolstrip;

import com.mathworks.comparisons.report.ActionManager;
import com.mathworks.comparisons.report.toolstrip.ComparisonToolstripTabConfiguration;
import com.mathworks.comparisons.report.toolstrip.ComparisonToolstripUtils;
import com.mathworks.comparisons.report.toolstrip.DefaultTreeFoldingToolSetFactory;
import com.mathworks.comparisons.report.toolstrip.TSTabConfigurationFactory;
import com.mathworks.comparisons.report.toolstrip.ToolSetFactory;
import com.mathworks.comparisons.report.toolstrip.ToolstripTabConfiguration;
import com.mathworks.comparisons.report.toolstrip.ToolstripTabConfigurationFactory;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.toolbox.rptgenxmlcomp.gui.action.actionid.XMLCompActionIDCollapse;
import com.mathworks.toolbox.rptgenxmlcomp.gui.action.actionid.XMLCompActionIDExpand;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;

import java.util.ArrayList;
import java.util.List;

public class XmlComparisonViewTabConfigurationFactory implements ToolstripTabConfigurationFactory {

    private final ToolstripTabConfiguration fTabConfiguration;
    private final ActionManager fActionManager;

    public XmlComparisonViewTabConfigurationFactory(final ToolstripTabConfiguration tabConfiguration, final ActionManager actionManager) {
        fTabConfiguration = tabConfiguration;
        fActionManager = actionManager;
    }

    @Override
    public ToolstripTabConfiguration createConfiguration() {
        // A new factory list is built on each call, so configurations returned by separate calls
        // do not share it.
        return new ComparisonToolstripTabConfiguration(fTabConfiguration.getTabName(), getTSTabConfigurationFactory(), getToolSetFactories());
    }

    private TSTabConfigurationFactory getTSTabConfigurationFactory() {
        return new TSTabConfigurationFactory() {
            @Override
            public TSTabConfiguration createConfiguration() {
                // The merge, and the read of the XML layout resource, happen anew each time the
                // returned factory is asked for a configuration.
                return ComparisonToolstripUtils.mergeTSTabConfigurations(
                        fTabConfiguration.createTSTabConfiguration(),
                        ComparisonToolstripUtils.readTabConfiguration(XmlComparisonViewTabConfigurationFactory.class, "XmlComparisonViewTab.xml"));
            }
        };
    }

    private TSToolSet createFoldingToolset() {
        // Starts from the default folding tool set, then replaces the two fold-all tools so they
        // trigger the actions looked up by the XML expand and collapse action ID names.
        final TSToolSet foldingToolSet = new DefaultTreeFoldingToolSetFactory().createToolSet();
        foldingToolSet.configureAndAdd("fold_expand_all", new ChildAction(fActionManager.getAction(XMLCompActionIDExpand.getInstance().getName())));
        foldingToolSet.configureAndAdd("fold_collapse_all", new ChildAction(fActionManager.getAction(XMLCompActionIDCollapse.getInstance().getName())));
        return foldingToolSet;
    }

    private List<ToolSetFactory> getToolSetFactories() {
        final List<ToolSetFactory> toolSetFactories = new ArrayList<ToolSetFactory>();
        toolSetFactories.addAll(fTabConfiguration.getToolSetFactories());
        // Appended after the base tool sets; each createToolSet call builds a new folding tool set
        // with new ChildAction wrappers.
        toolSetFactories.add(new ToolSetFactory() {
            @Override
            public TSToolSet createToolSet() {
                return createFoldingToolset();
            }
        });
        return toolSetFactories;
    }

}
