/*
 * Registers the Edit Tests tools with the toolstrip registry so they can be offered in the Quick
 * Access Bar. It registers a placeholder tab configuration that is contributed to the editor tab
 * and lists the two split-button tools. It also registers the tool definitions of a freshly built
 * default tool set.
 */
package com.mathworks.toolbox.matlab.testframework.ui.toolstrip;

import com.mathworks.toolstrip.factory.TSRegistry;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.widgets.desk.ToolstripInfoRegistrar;

import java.util.ResourceBundle;

public class EditTestsToolstripInfoRegistrar implements ToolstripInfoRegistrar {

    public static final ResourceBundle CATALOG =
            ResourceBundle.getBundle("com.mathworks.toolbox.matlab.testframework.ui.toolstrip.resources.RES_EditTestsToolstripInfoRegistrar");

    /**
     * Registers the Edit Tests tab configuration and tool set for the Quick Access Bar.
     */

    public void registerToolstripInfo(TSRegistry registry) {
        TSTabConfiguration configuration = createTabConfigurationForQuickAccess();
        configuration.setContributeToName("editor");
        registry.addTabConfiguration(configuration);
        // The registered contents come from a new tool set, separate from the per-document
        // instances that the Live Editor contributor creates.
        registry.addToolSetContents(((TSToolSet) LiveEditTestsToolSet.withDefaultTools()).getContents());
    }

    private static TSTabConfiguration createTabConfigurationForQuickAccess() {
        // The tab label comes from the resource bundle; a missing key makes getString throw
        // MissingResourceException.
        final TSTabConfiguration configuration = new TSTabConfiguration("TESTING_FRAMEWORK_DUMMY_TAB", CATALOG.getString("quickaccessbar.LiveEditTestsSection.label"));
        configuration.addSection("TESTING_FRAMEWORK_DUMMY_SECTION", "TESTING_FRAMEWORK_DUMMY_SECTION");
        configuration.addTool("TESTING_FRAMEWORK_DUMMY_SECTION", new TSTabConfiguration.ToolParameters(LiveEditTestsToolSet.TOOL_NAME_INSERT_TEST_METHOD, LiveEditTestsToolSet.TOOLSET_NAME));
        configuration.addTool("TESTING_FRAMEWORK_DUMMY_SECTION", new TSTabConfiguration.ToolParameters(LiveEditTestsToolSet.TOOL_NAME_INSERT_PARAMETER, LiveEditTestsToolSet.TOOLSET_NAME));
        return configuration;
    }

}
