package com.mathworks.toolbox.matlab.testframework.ui.toolstrip;

import com.mathworks.mwswing.IconSet;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;

import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * This class represents the new Insert Test Methods tool set in the Live Editor.
 * This tool set is composed of tools like "Insert Test Method" and
 * "Insert Test Parameter".
 */
public class LiveEditTestsToolSet extends TSToolSet {
    
    /**
     * Loaded when the class initializes. Every label and description key read in
     * createDefaultToolSetContents must exist here, or getString throws MissingResourceException
     * while the contents are built.
     */
    public static final ResourceBundle CATALOG =
            ResourceBundle.getBundle("com.mathworks.toolbox.matlab.testframework.ui.toolstrip.resources.RES_EditTestsToolSet");

    /**
     * Contents name of this tool set. The Live Editor contributor looks the tool set up by this
     * name to avoid contributing it twice, and tool parameters refer to it.
     */
    static final String TOOLSET_NAME = "LiveEditTests.ToolSet";

    // Label: Insert Test Method. Provides users with a list of insertable fixture methods and test method.
    public static final String TOOL_NAME_INSERT_TEST_METHOD = "LiveEditTests.Tool.InsertMethod";
    // Label: Test Method. Inserts an editable test method.
    public static final String TOOL_NAME_TEST_METHOD = "LiveEditTests.Tool.InsertTestMethod";
    // Label: Method Setup. Inserts an editable method setup function.
    public static final String TOOL_NAME_METHOD_SETUP = "LiveEditTests.Tool.InsertMethodSetup";
    // Label: Class Setup. Inserts an editable class setup function.
    public static final String TOOL_NAME_CLASS_SETUP = "LiveEditTests.Tool.InsertClassSetup";
    // Label: Insert Test Parameter. Provides users with a list of insertable fixture properties and test parameters.
    public static final String TOOL_NAME_INSERT_PARAMETER = "LiveEditTests.Tool.InsertParameter";
    // Label: Test Parameter. Inserts an editable test parameter.
    public static final String TOOL_NAME_TEST_PARAMETER = "LiveEditTests.Tool.TestParameter";
    // Label: Method Setup Parameter. Inserts an editable method setup parameter.
    public static final String TOOL_NAME_METHOD_SETUP_PARAMETER = "LiveEditTests.Tool.MethodSetupParameter";
    // Label: Class Setup Parameter. Inserts an editable parameter for the class setup function.
    public static final String TOOL_NAME_CLASS_SETUP_PARAMETER = "LiveEditTests.Tool.ClassSetupParameter";

    /**
     * Private, so every instance comes from withDefaultTools and holds the same eight tools.
     */
    private LiveEditTestsToolSet(TSToolSetContents contents)
    {
        super(contents);
    }

    /**
     * Each call builds new contents and loads the icons again. It is called once per action
     * controller and by the Quick Access registrar.
     */
    public static LiveEditTestsToolSet withDefaultTools()
    {
        return new LiveEditTestsToolSet(createDefaultToolSetContents());
    }

    // This method adds tools, its description, its label, and any dependency between tools
    private static TSToolSetContents createDefaultToolSetContents() {

        // Tools are registered under these names. LiveEditTestsToolSetActionController and the tab
        // configurations refer to the same constants.
        TSToolSetContents toolContents = new TSToolSetContents(TOOLSET_NAME);

        // Shared by the two split buttons, which depend on no other tool. Each of the six plain
        // buttons names one split button as its dependency, matching the option lists described
        // below. Only the split buttons carry icons and are quick-access eligible.
        TSToolSetContents.Dependency[] noDependencies = new TSToolSetContents.Dependency[] {};
        // Inserts a test method and provides users with the list of options.
        // The list of options are "Test Method", "Method Setup", Class Setup".
        toolContents.addTool(new TSToolSetContents.ToolParameters(TOOL_NAME_INSERT_TEST_METHOD)
                        .setType(TSToolSetContents.ToolType.SPLIT_BUTTON)
                        .setIcon(createIconFromNames("insert_methods_16", "insert_methods_24"))
                        .setLabel(CATALOG.getString("EditTests.Tool.InsertTestMethod.label"))
                        .setDescription(CATALOG.getString("EditTests.Tool.InsertTestMethod.description"))
                        .setStyle(ListStyle.SINGLE_LINE_DESCRIPTION).setIsQuickAcccessEligible(true),
                noDependencies);
        // Inserts a test method.
        toolContents.addTool(new TSToolSetContents.ToolParameters(TOOL_NAME_TEST_METHOD)
                        .setType(TSToolSetContents.ToolType.BUTTON)
                        .setLabel(CATALOG.getString("EditTests.Tool.TestMethod.label"))
                        .setDescription(CATALOG.getString("EditTests.Tool.TestMethod.description"))
                        .setStyle(ListStyle.SINGLE_LINE_DESCRIPTION).setIsQuickAcccessEligible(false),
                new TSToolSetContents.Dependency[]{new TSToolSetContents.Dependency(TOOL_NAME_INSERT_TEST_METHOD)});
        // Inserts a method setup fixture block
        toolContents.addTool(new TSToolSetContents.ToolParameters(TOOL_NAME_METHOD_SETUP)
                        .setType(TSToolSetContents.ToolType.BUTTON)
                        .setLabel(CATALOG.getString("EditTests.Tool.MethodSetup.label"))
                        .setDescription(CATALOG.getString("EditTests.Tool.MethodSetup.description"))
                        .setStyle(ListStyle.SINGLE_LINE_DESCRIPTION).setIsQuickAcccessEligible(false),
                new TSToolSetContents.Dependency[]{new TSToolSetContents.Dependency(TOOL_NAME_INSERT_TEST_METHOD)});
        // Inserts a class setup fixture block
        toolContents.addTool(new TSToolSetContents.ToolParameters(TOOL_NAME_CLASS_SETUP)
                        .setType(TSToolSetContents.ToolType.BUTTON)
                        .setLabel(CATALOG.getString("EditTests.Tool.ClassSetup.label"))
                        .setDescription(CATALOG.getString("EditTests.Tool.ClassSetup.description"))
                        .setStyle(ListStyle.SINGLE_LINE_DESCRIPTION).setIsQuickAcccessEligible(false),
                new TSToolSetContents.Dependency[]{new TSToolSetContents.Dependency(TOOL_NAME_INSERT_TEST_METHOD)});
        // Inserts a test parameter and provides users with the list of options.
        // The list of options are "Test Parameter", "Method Setup Parameter", Class Setup Parameter".
        toolContents.addTool(new TSToolSetContents.ToolParameters(TOOL_NAME_INSERT_PARAMETER)
                        .setType(TSToolSetContents.ToolType.SPLIT_BUTTON)
                        .setIcon(createIconFromNames("insert_property_16", "insert_property_24"))
                        .setLabel(CATALOG.getString("EditTests.Tool.InsertParameter.label"))
                        .setDescription(CATALOG.getString("EditTests.Tool.InsertParameter.description"))
                        .setStyle(ListStyle.SINGLE_LINE_DESCRIPTION).setIsQuickAcccessEligible(true),
                noDependencies);
        // Inserts a test parameter
        toolContents.addTool(new TSToolSetContents.ToolParameters(TOOL_NAME_TEST_PARAMETER)
                        .setType(TSToolSetContents.ToolType.BUTTON)
                        .setLabel(CATALOG.getString("EditTests.Tool.TestParameter.label"))
                        .setDescription(CATALOG.getString("EditTests.Tool.TestParameter.description"))
                        .setStyle(ListStyle.SINGLE_LINE_DESCRIPTION).setIsQuickAcccessEligible(false),
                new TSToolSetContents.Dependency[]{new TSToolSetContents.Dependency(TOOL_NAME_INSERT_PARAMETER)});
        // Inserts a method setup parameter
        toolContents.addTool(new TSToolSetContents.ToolParameters(TOOL_NAME_METHOD_SETUP_PARAMETER)
                        .setType(TSToolSetContents.ToolType.BUTTON)
                        .setLabel(CATALOG.getString("EditTests.Tool.MethodSetupParameter.label"))
                        .setDescription(CATALOG.getString("EditTests.Tool.MethodSetupParameter.description"))
                        .setStyle(ListStyle.SINGLE_LINE_DESCRIPTION).setIsQuickAcccessEligible(false),
                new TSToolSetContents.Dependency[]{new TSToolSetContents.Dependency(TOOL_NAME_INSERT_PARAMETER)});
        // Inserts a class setup parameter
        toolContents.addTool(new TSToolSetContents.ToolParameters(TOOL_NAME_CLASS_SETUP_PARAMETER)
                        .setType(TSToolSetContents.ToolType.BUTTON)
                        .setLabel(CATALOG.getString("EditTests.Tool.ClassSetupParameter.label"))
                        .setDescription(CATALOG.getString("EditTests.Tool.ClassSetupParameter.description"))
                        .setStyle(ListStyle.SINGLE_LINE_DESCRIPTION).setIsQuickAcccessEligible(false),
                new TSToolSetContents.Dependency[]{new TSToolSetContents.Dependency(TOOL_NAME_INSERT_PARAMETER)});


        // Contents hold descriptions only. Actions are attached later by the controller through
        // configureAndAdd.
        return toolContents;
    }

    /**
     * Creates icons for use in tools from icon names
     *
     * @return the icon corresponding to the string name
     */

    private static Icon createIconFromNames(String ...names) {
        // Icons are added in argument order, so "insert_methods_16" is placed before
        // "insert_methods_24".
        ArrayList<Icon> iconList = new ArrayList<Icon>();
        for (String name : names) {
            // The path is relative to this class's package. A name with no matching file gives a
            // null URL from getResource, and constructing the icon then fails.
            iconList.add(new ImageIcon(LiveEditTestsToolSet.class.getResource("resources/icons/" + name + ".png")));
        }

        // All the named images are combined into one IconSet, so a single Icon serves the tool.
        return new IconSet(iconList);
    }

    /**
     * Cleans up and delete the resources from Edit Tests tool set.
     */

    @Override
    public void dispose(){
        // No resources beyond the superclass's are held here, so disposal only delegates.
        super.dispose();
    }
}
