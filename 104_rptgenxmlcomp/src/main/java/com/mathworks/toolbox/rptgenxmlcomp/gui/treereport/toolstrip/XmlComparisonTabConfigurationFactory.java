/*
 * Builds the toolstrip tab used for comparisons in the XML comparison report. The constructor
 * reads the tab layout from "XmlComparisonTab.xml" and copies the tool set factories of the
 * incoming tab configuration. It then appends a comparison tool set, whose "compare_parameter"
 * tool runs the compare-as-text action, and a help tool set with a tooltip taken from the resource
 * bundle. The construction order puts the base tool sets first, then the comparison set, then
 * help. createConfiguration wraps that layout and factory list under the incoming tab's name.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.toolstrip;

import com.mathworks.comparisons.decorator.actionid.ActionIDHelp;
import com.mathworks.comparisons.report.ActionManager;
import com.mathworks.comparisons.report.toolstrip.ComparisonToolstripTabConfiguration;
import com.mathworks.comparisons.report.toolstrip.ComparisonToolstripUtils;
import com.mathworks.comparisons.report.toolstrip.DefaultHelpToolSetFactory;
import com.mathworks.comparisons.report.toolstrip.TSTabConfigurationFactory;
import com.mathworks.comparisons.report.toolstrip.ToolSetFactory;
import com.mathworks.comparisons.report.toolstrip.ToolstripTabConfiguration;
import com.mathworks.comparisons.report.toolstrip.ToolstripTabConfigurationFactory;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.toolbox.rptgenxmlcomp.gui.action.actionid.XMLCompActionIDCompareAsText;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;

public class XmlComparisonTabConfigurationFactory implements ToolstripTabConfigurationFactory {

    private static final String RESOURCE_BUNDLE_NAME =
            "com.mathworks.toolbox.rptgenxmlcomp.gui.treereport.toolstrip.resources.RES_Xml_Comparison_Toolstrip";
    /**
     * Loaded once when the class initializes, so a missing bundle makes class loading fail rather
     * than the first tooltip lookup.
     */
    private static final ResourceBundle RESOURCE_BUNDLE =
            ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME);
    private final TSTabConfiguration fTSTabConfiguration;
    /**
     * Read relative to this class when each factory instance is created; it starts with the tools
     * listed in that resource, and configureComparisonSection later wires its action.
     */
    private final TSToolSet fToolSet = new TSToolSet(
            TSToolSetContents.readToolSetContents(XmlComparisonTabConfigurationFactory.class,
                    "resources/XmlComparisonToolset.xml"));
    private final ToolstripTabConfiguration fTabConfiguration;
    /**
     * Filled entirely in the constructor and shared by every configuration that
     * createConfiguration returns.
     */
    private final List<ToolSetFactory> fToolSetFactories = new ArrayList<ToolSetFactory>();
    private final ActionManager fActionManager;

    public XmlComparisonTabConfigurationFactory(final ToolstripTabConfiguration tabConfiguration, final ActionManager actionManager) {
        fTabConfiguration = tabConfiguration;
        fActionManager = actionManager;
        fTSTabConfiguration = ComparisonToolstripUtils.readTabConfiguration(XmlComparisonTabConfigurationFactory.class, "XmlComparisonTab.xml");
        // Copied before configureComparisonSection runs, so the base tool sets come ahead of the
        // two sets added here.
        fToolSetFactories.addAll(tabConfiguration.getToolSetFactories());
        configureComparisonSection();
    }

    @Override
    public ToolstripTabConfiguration createConfiguration() {
        // Every call builds a new wrapper, but all wrappers share the same layout object, the same
        // factory list and the same tool set instances.
        return new ComparisonToolstripTabConfiguration(fTabConfiguration.getTabName(), new TSTabConfigurationFactory() {
            @Override
            public TSTabConfiguration createConfiguration() {
                return fTSTabConfiguration;
            }
        }, fToolSetFactories);
    }

    private void configureComparisonSection() {
        // The action is looked up by the compare-as-text action ID's name and wrapped in a
        // ChildAction before it is placed in the "help"-style slot named "compare_parameter".
        fToolSet.configureAndAdd("compare_parameter",
                new ChildAction(fActionManager.getAction(XMLCompActionIDCompareAsText.getInstance().getName())));

        fToolSetFactories.add(new ToolSetFactory() {
            @Override
            public TSToolSet createToolSet() {
                return fToolSet;
            }
        });

        // A fresh default help tool set is built per factory instance; its "help" entry is
        // configured with the manager's help action before that action gets its tooltip.
        final TSToolSet helpToolSet = new DefaultHelpToolSetFactory().createToolSet();
        final Action helpAction = fActionManager.getAction(ActionIDHelp.getInstance().getName());
        helpToolSet.getContents().configure("help", helpAction);
        // The tooltip is set on the action obtained from the ActionManager itself, before it is
        // wrapped and added, so the wrapper is created after the description is in place.
        helpAction.putValue(Action.SHORT_DESCRIPTION,
                RESOURCE_BUNDLE.getString("Tool.help.Description"));
        helpToolSet.addAction("help", new ChildAction(helpAction));

        fToolSetFactories.add(new ToolSetFactory() {
            @Override
            public TSToolSet createToolSet() {
                return helpToolSet;
            }
        });
    }

}
