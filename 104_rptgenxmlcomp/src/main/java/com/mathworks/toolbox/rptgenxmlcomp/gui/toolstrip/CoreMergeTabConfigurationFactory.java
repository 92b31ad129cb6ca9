/*
 * Builds the toolstrip tab for a merge view: a tab named "MERGE" whose label is read from a
 * resource bundle, and which holds a single tool set with one help button wired to the action
 * given to the constructor. Nothing is built in the constructor; the tab layout and the tool set
 * come from factory callbacks, and each call to them creates new objects.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.toolstrip;

import com.mathworks.comparisons.report.toolstrip.ComparisonToolstripTabConfiguration;
import com.mathworks.comparisons.report.toolstrip.TSTabConfigurationFactory;
import com.mathworks.comparisons.report.toolstrip.ToolSetFactory;
import com.mathworks.comparisons.report.toolstrip.ToolstripTabConfiguration;
import com.mathworks.comparisons.report.toolstrip.ToolstripTabConfigurationFactory;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;

public class CoreMergeTabConfigurationFactory implements ToolstripTabConfigurationFactory {
    public static final String TAB_NAME = "MERGE";

    /**
     * Loaded once, when the class is initialised, and shared by every instance; a missing bundle
     * makes class initialisation fail, and a missing "Tab.merge.Label" key throws only later, when
     * the tab factory runs.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("com.mathworks.toolbox.rptgenxmlcomp.gui.toolstrip.resources.RES_Core_Three_Toolstrip");
    private final Action fHelpAction;

    public CoreMergeTabConfigurationFactory(Action helpAction) {
        fHelpAction = helpAction;
    }

    @Override
    public ToolstripTabConfiguration createConfiguration() {
        return new ComparisonToolstripTabConfiguration(
                TAB_NAME, new TSTabConfigurationFactory() {
            @Override
            public TSTabConfiguration createConfiguration() {
                return new TSTabConfiguration(
                        "merge",
                        RESOURCE_BUNDLE.getString("Tab.merge.Label"));
            }
        },
                createToolSetFactories());
    }

    private List<ToolSetFactory> createToolSetFactories() {
        List<ToolSetFactory> toolsetFactories = new ArrayList<>();
        ToolSetFactory toolSetFactory = new ToolSetFactory() {
            @Override
            public TSToolSet createToolSet() {
                TSToolSet toolSet = new TSToolSet(new TSToolSetContents("help"));
                // The name "help" is the key this button is configured under, the same name given
                // to the tool set contents above, so the two strings have to be changed together.
                toolSet.configureAndAdd("help", new ChildAction(fHelpAction));
                return toolSet;
            }
        };
        // The list returned always holds exactly this one factory.
        toolsetFactories.add(toolSetFactory);
        return toolsetFactories;
    }
}
