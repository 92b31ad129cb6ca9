/*
 * Registers the Live Run Tests tools with the toolstrip registry. A tab configuration named for
 * the editor holds one section with two tools from the LiveRunTests tool set, and the default tool
 * set's contents are then added to the same registry. The tab is registered first and the tool
 * contents second, both on the same controller.
 */
package com.mathworks.toolbox.matlab.testframework.ui.toolstrip;

import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.widgets.desk.ToolstripInfoRegistrar;

import java.util.ResourceBundle;

/**
 * Registers the Live Run Tests tools for the editor's quick access bar.
 */
public class RunTestsToolstripInfoRegistrar implements ToolstripInfoRegistrar {

    /**
     * Loaded once when the class initializes. A missing bundle makes class initialization fail, so
     * the registrar cannot be used at all.
     */
    public static final ResourceBundle CATALOG =
            ResourceBundle.getBundle("com.mathworks.toolbox.matlab.testframework.ui.toolstrip.resources.RES_RunTestsToolstripInfoRegistrar");

    @Override
    public void registerToolstripInfo(TSRegistry controller) {
        // The label comes from CATALOG, so a missing "quickaccessbar.LiveRunTestsSection.label"
        // key throws MissingResourceException here.
        TSTabConfiguration tab = createTabConfigurationForQuickAccess();
        tab.setContributeToName("editor");
        controller.addTabConfiguration(tab);
        // The cast needs withDefaultTools to return a TSToolSet at runtime; any other type throws
        // ClassCastException before any contents are added.
        TSToolSet contents = (TSToolSet) LiveRunTestsToolSet.withDefaultTools();
        controller.addToolSetContents(contents.getContents());
    }

    private static TSTabConfiguration createTabConfigurationForQuickAccess() {
        TSTabConfiguration config = new TSTabConfiguration("TESTING_FRAMEWORK_DUMMY_TAB", CATALOG.getString("quickaccessbar.LiveRunTestsSection.label"));
        final String dummySectionId = "TESTING_FRAMEWORK_DUMMY_SECTION";
        // The same string is passed as both section arguments.
        config.addSection(dummySectionId, dummySectionId);
        // Each tool is named by its tool id together with the tool set name
        // "LiveRunTests.ToolSet".
        config.addTool(dummySectionId, new TSTabConfiguration.ToolParameters("LiveRunTests.Tool.RunAllTests", "LiveRunTests.ToolSet"));
        config.addTool(dummySectionId, new TSTabConfiguration.ToolParameters("LiveRunTests.Tool.RunCurrentTest", "LiveRunTests.ToolSet"));
        return config;
    }

}
