/*
 * Adds an undo-merge button, bound to the given action, to the COMPARISON tab. The toolset layout
 * is read from XmlUndoMergeComparisonToolset.xml, resolved against the merge tab factory class.
 * The factory hands back the one toolset built during contribution.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.toolstrip;

import com.mathworks.comparisons.report.toolstrip.ToolSetFactory;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfiguration;
import com.mathworks.comparisons.report.toolstrip.ToolstripConfigurationContributor;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

import javax.swing.Action;

public class UndoMergeXMLComparisonToolstripConfigurationContributor implements ToolstripConfigurationContributor {

    private final Action fAction;
    /**
     * Because the resource is resolved against MergeXmlComparisonTabConfigurationFactory, the
     * relative path is taken from that class's package, which is also this class's package.
     */
    private final TSToolSetContents fToolSetContents =
            TSToolSetContents.readToolSetContents(MergeXmlComparisonTabConfigurationFactory.class,
                                                  "resources/XmlUndoMergeComparisonToolset.xml");

    public UndoMergeXMLComparisonToolstripConfigurationContributor(Action action) {
        fAction = action;

    }

    @Override
    public void contributeToConfiguration(ToolstripConfiguration configuration) {
        configureFilterSection(configuration);
    }

    private void configureFilterSection(ToolstripConfiguration configuration) {
        final TSToolSet toolSet = new TSToolSet(fToolSetContents);
        // The undo_merge tool gets the action directly, with no ChildAction wrapper.
        toolSet.configureAndAdd("undo_merge", fAction);
        configuration.getTabConfiguration("COMPARISON").addToolSetFactory(new ToolSetFactory() {
            @Override
            public TSToolSet createToolSet() {
                return toolSet;
            }
        });
    }

}
