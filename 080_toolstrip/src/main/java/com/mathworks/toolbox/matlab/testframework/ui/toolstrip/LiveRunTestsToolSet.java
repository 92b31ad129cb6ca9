/*
 * Builds the toolstrip tool set for running tests from the live editor, and owns the cleanup
 * handles it creates. withDefaultTools first fills a TSToolSetContents with the tool definitions,
 * keyed by the name constants below. It then passes the finished set to addErrorHandlingGroup,
 * whose returned Disposables are kept in fDisposables until dispose releases them. Tools are
 * arranged by Dependency entries, and each one names a tool added earlier in
 * createDefaultToolSetContents, so the order of the adds matters. The pause tool, and depending on
 * the global live editor client a breakpoints group, are added by createDebuggingTools.
 */
package com.mathworks.toolbox.matlab.testframework.ui.toolstrip;

import com.mathworks.mde.editor.EditorToolSetFactory;
import com.mathworks.mde.editor.ErrorHandlingGroupFactory;
import com.mathworks.mde.liveeditor.LiveEditorClient;
import com.mathworks.mde.liveeditor.LiveEditorToolSetFactory;
import com.mathworks.mwswing.IconSet;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.toolstrip.factory.TSToolSetContents.Dependency;
import com.mathworks.toolstrip.factory.TSToolSetContents.ToolParameters;
import com.mathworks.toolstrip.factory.TSToolSetContents.ToolType;
import com.mathworks.util.Disposable;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Tool set of tools for running all tests in the editor
 */

@SuppressWarnings({"serial"})
public class LiveRunTestsToolSet extends TSToolSet {
    // Labels and descriptions are read from this bundle while the contents are built. A missing
    // key makes ResourceBundle.getString throw MissingResourceException, so construction would
    // fail.
    public final static ResourceBundle CATALOG = ResourceBundle.getBundle("com.mathworks.toolbox.matlab.testframework.ui.toolstrip.resources.RES_RunTestsToolSet");

        /** Tool Set name. */
    static final String TOOLSET_NAME = "LiveRunTests.ToolSet";

    // Tool names, used to reference tools when adding them to a tool set
    static final String TOOL_NAME_PAUSE = "LiveRunTests.Tool.Pause";
    public static final String TOOL_NAME_RUN_ALL_TESTS = "LiveRunTests.Tool.RunAllTests";
    // Key of the group copied from the unified editor contents in createDebuggingTools, and also
    // the name it is looked up by once added here.
    public static final String BREAKPOINTS_GROUP = "breakpoints_group";
    public static final String TOOL_NAME_RUN_ALL_TESTS_2 = "LiveRunTests.Tool.RunAllTests2";
    static final String TOOL_NAME_RUN_CURRENT_TEST = "LiveRunTests.Tool.RunCurrentTest";
    private static final String TOOL_NAME_TEST_OPTIONS_GROUP = "LiveRunTests.Tool.TestOptionsGroup";
    private static final String TOOL_NAME_TEST_OUTPUTDETAILS_GROUP = "LiveRunTests.Tool.OutputDetailDropdownGroup.label";
    public static final String TOOL_NAME_CLEAR_COMMAND_WINDOW = "LiveRunTests.Tool.ClearCommandWindow";
    public static final String TOOL_NAME_STRICT = "LiveRunTests.Tool.Strict";
    public static final String TOOL_NAME_DEBUG = "LiveRunTests.Tool.Debug";
    static final String TOOL_NAME_PARALLEL = "LiveRunTests.Tool.UseParallel";
    private static final String TOOL_NAME_CONFIG_RUNTESTS_DROPDOWN = "LiveRunTests.Tool.ConfigureRunTests";
    static final String TOOL_NAME_DEFAULT_OUTPUT_DETAIL = "LiveRunTests.Tool.DefaultOutputDetail";
    static final String TOOL_NAME_NONE_OUTPUT_DETAIL = "LiveRunTests.Tool.NoneOutputDetail";
    static final String TOOL_NAME_TERSE_OUTPUT_DETAIL = "LiveRunTests.Tool.TerseOutputDetail";
    public static final String TOOL_NAME_CONCISE_OUTPUT_DETAIL = "LiveRunTests.Tool.ConciseOutputDetail";
    static final String TOOL_NAME_DETAILED_OUTPUT_DETAIL = "LiveRunTests.Tool.DetailedOutputDetail";
    public static final String TOOL_NAME_VERBOSE_OUTPUT_DETAIL = "LiveRunTests.Tool.VerboseOutputDetail";
    public static final String TOOL_NAME_LOGGING_LEVEL_DROPDOWN = "LiveRunTests.Tool.LoggingLevelDropdown";
    public static final String TOOL_NAME_DEFAULT_LOGGING_LEVEL = "LiveRunTests.Tool.DefaultLoggingLevel";
    public static final String TOOL_NAME_NONE_LOGGING_LEVEL = "LiveRunTests.Tool.NoneLoggingLevel";
    static final String TOOL_NAME_TERSE_LOGGING_LEVEL = "LiveRunTests.Tool.TerseLoggingLevel";
    public static final String TOOL_NAME_CONCISE_LOGGING_LEVEL = "LiveRunTests.Tool.ConciseLoggingLevel";
    public static final String TOOL_NAME_DETAILED_LOGGING_LEVEL = "LiveRunTests.Tool.DetailedLoggingLevel";
    public static final String TOOL_NAME_VERBOSE_LOGGING_LEVEL = "LiveRunTests.Tool.VerboseLoggingLevel";

    // Holds the handles returned by addErrorHandlingGroup, so that dispose can release them
    // together with the tool set.
    private List<Disposable> fDisposables = new ArrayList<>();
    
    // Private, so instances come from withDefaultTools, which also adds the error handling tools.
    private LiveRunTestsToolSet(TSToolSetContents contents) {
        super(contents);
    }

    /** Get an instance of LiveRunTestsToolSet. */
    public static LiveRunTestsToolSet withDefaultTools() {
        // The contents must be complete before addErrorHandlingGroup runs, because that step
        // refers to the run-all-tests and pause tools by name.
        LiveRunTestsToolSet set = new LiveRunTestsToolSet(createDefaultToolSetContents());
        addErrorHandlingGroup(set);
        return set;
    }

    // Tools that have dependencies are added after the tools they depend on. For example, the
    // clear-command-window check box names the configure dropdown, which names the options group,
    // which names the run-all-tests split button added first.
    private static TSToolSetContents createDefaultToolSetContents() {
        TSToolSetContents contents = new TSToolSetContents(TOOLSET_NAME);

        // The root split button, and the only tool here besides run-current-test that is eligible
        // for quick access.
        contents.addTool(
                new ToolParameters(TOOL_NAME_RUN_ALL_TESTS)
                .setType(ToolType.SPLIT_BUTTON)
                .setIcon(createIconFromNames("run_all_tests_16","run_all_tests_24"))
                .setLabel(CATALOG.getString("RunTests.Tool.RunTests.label"))
                .setDescription(CATALOG.getString("RunTests.Tool.RunTests.description"))
                .setStyle(ListStyle.SINGLE_LINE_DESCRIPTION)
                .setIsQuickAcccessEligible(true)
        );
        // Same icon, label and description as the split button, but as a plain ICON_TEXT button
        // that depends on it and is kept out of quick access.
        contents.addTool(
                new ToolParameters(TOOL_NAME_RUN_ALL_TESTS_2)
                .setType(ToolType.BUTTON)
                .setIcon(createIconFromNames("run_all_tests_16","run_all_tests_24"))
                .setLabel(CATALOG.getString("RunTests.Tool.RunTests.label"))
                .setDescription(CATALOG.getString("RunTests.Tool.RunTests.description"))
                .setStyle(ListStyle.ICON_TEXT)
                .setIsQuickAcccessEligible(false),
                new Dependency(TOOL_NAME_RUN_ALL_TESTS)
        );
        contents.addTool(
                new ToolParameters(TOOL_NAME_TEST_OPTIONS_GROUP)
                .setType(ToolType.GROUP)
                .setLabel(CATALOG.getString("RunTests.Tool.TestOptionsGroup.label"))
                .setStyle(ListStyle.LARGE_ICON_TEXT)
                .setIsQuickAcccessEligible(false),
                new Dependency(TOOL_NAME_RUN_ALL_TESTS)
        );
        // The blank 24x24 ARGB image is fully transparent when created, so the dropdown has an
        // icon of the expected size that shows nothing.
        contents.addTool(
                new ToolParameters(TOOL_NAME_CONFIG_RUNTESTS_DROPDOWN)
                .setType(ToolType.DROP_DOWN)
                .setLabel(CATALOG.getString("RunTests.Tool.ConfigureRunTests.label"))
                .setDescription(CATALOG.getString("RunTests.Tool.ConfigureRunTests.Description"))
                .setIcon(new ImageIcon(new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB)))
                .setStyle(ListStyle.SINGLE_LINE_DESCRIPTION)
                .setIsQuickAcccessEligible(false),
                new Dependency(TOOL_NAME_TEST_OPTIONS_GROUP)
        );
        // The next four check boxes all depend on the configure dropdown.
        contents.addTool(
                new ToolParameters(TOOL_NAME_CLEAR_COMMAND_WINDOW)
                .setType(ToolType.CHECK_BOX)
                .setLabel(CATALOG.getString("RunTests.Tool.ClearCommandWindow.label"))
                .setDescription(CATALOG.getString("RunTests.Tool.ClearCommandWindow.description"))
                .setStyle(ListStyle.SINGLE_LINE_DESCRIPTION)
                .setIsQuickAcccessEligible(false),
                new Dependency(TOOL_NAME_CONFIG_RUNTESTS_DROPDOWN)
        );
        contents.addTool(
                new ToolParameters(TOOL_NAME_STRICT)
                .setType(ToolType.CHECK_BOX)
                .setLabel(CATALOG.getString("RunTests.Tool.Strict.label"))
                .setDescription(CATALOG.getString("RunTests.Tool.Strict.description"))
                .setStyle(ListStyle.SINGLE_LINE_DESCRIPTION)
                .setIsQuickAcccessEligible(false),
                new Dependency(TOOL_NAME_CONFIG_RUNTESTS_DROPDOWN)
        );
        contents.addTool(
                new ToolParameters(TOOL_NAME_PARALLEL)
                .setType(ToolType.CHECK_BOX)
                .setLabel(CATALOG.getString("RunTests.Tool.Parallel.label")) 
                .setDescription(CATALOG.getString("RunTests.Tool.Parallel.description"))
                .setStyle(ListStyle.SINGLE_LINE_DESCRIPTION)
                .setIsQuickAcccessEligible(false),
                new Dependency(TOOL_NAME_CONFIG_RUNTESTS_DROPDOWN)
        );
        contents.addTool(
                new ToolParameters(TOOL_NAME_DEBUG)
                .setType(ToolType.CHECK_BOX)
                .setLabel(CATALOG.getString("RunTests.Tool.Debug.label"))
                .setDescription(CATALOG.getString("RunTests.Tool.Debug.description"))
                .setStyle(ListStyle.SINGLE_LINE_DESCRIPTION)
                .setIsQuickAcccessEligible(false),
                new Dependency(TOOL_NAME_CONFIG_RUNTESTS_DROPDOWN)
        );

        // The output detail group also hangs off the configure dropdown and uses the same
        // transparent placeholder icon.
        contents.addTool(
                new ToolParameters(TOOL_NAME_TEST_OUTPUTDETAILS_GROUP)
                .setType(ToolType.GROUP)
                .setLabel(CATALOG.getString("RunTests.Tool.OutputDetailDropdown.label"))
                .setDescription(CATALOG.getString("RunTests.Tool.OutputDetailDropdown.description"))
                .setIcon(new ImageIcon(new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB)))
                .setStyle(ListStyle.SINGLE_LINE_DESCRIPTION)
                .setIsQuickAcccessEligible(false),
                new Dependency(TOOL_NAME_CONFIG_RUNTESTS_DROPDOWN)
        );
        // The six output detail check boxes that follow all depend on the output detail group and
        // set no description or icon.
        contents.addTool(
                new ToolParameters(TOOL_NAME_DEFAULT_OUTPUT_DETAIL)
                .setType(ToolType.CHECK_BOX)
                .setLabel(CATALOG.getString("RunTests.Tool.DefaultOutputDetail.label"))
                .setStyle(ListStyle.ICON_TEXT)
                .setIsQuickAcccessEligible(false),
                new Dependency(TOOL_NAME_TEST_OUTPUTDETAILS_GROUP)
        );
        contents.addTool(
                new ToolParameters(TOOL_NAME_NONE_OUTPUT_DETAIL)
                .setType(ToolType.CHECK_BOX)
                .setLabel(CATALOG.getString("RunTests.Tool.NoneOutputDetail.label"))
                .setStyle(ListStyle.ICON_TEXT)
                .setIsQuickAcccessEligible(false),
                new Dependency(TOOL_NAME_TEST_OUTPUTDETAILS_GROUP)
        );
        contents.addTool(
                new ToolParameters(TOOL_NAME_TERSE_OUTPUT_DETAIL)
                .setType(ToolType.CHECK_BOX)
                .setLabel(CATALOG.getString("RunTests.Tool.TerseOutputDetail.label"))
                .setStyle(ListStyle.ICON_TEXT)
                .setIsQuickAcccessEligible(false),
                new Dependency(TOOL_NAME_TEST_OUTPUTDETAILS_GROUP)
        );
        contents.addTool(
                new ToolParameters(TOOL_NAME_CONCISE_OUTPUT_DETAIL)
                .setType(ToolType.CHECK_BOX)
                .setLabel(CATALOG.getString("RunTests.Tool.ConciseOutputDetail.label"))
                .setStyle(ListStyle.ICON_TEXT)
                .setIsQuickAcccessEligible(false),
                new Dependency(TOOL_NAME_TEST_OUTPUTDETAILS_GROUP)
        );
        contents.addTool(
                new ToolParameters(TOOL_NAME_DETAILED_OUTPUT_DETAIL)
                .setType(ToolType.CHECK_BOX)
                .setLabel(CATALOG.getString("RunTests.Tool.DetailedOutputDetail.label"))
                .setStyle(ListStyle.ICON_TEXT)
                .setIsQuickAcccessEligible(false),
                new Dependency(TOOL_NAME_TEST_OUTPUTDETAILS_GROUP)
        );
        contents.addTool(
                new ToolParameters(TOOL_NAME_VERBOSE_OUTPUT_DETAIL)
                .setType(ToolType.CHECK_BOX)
                .setLabel(CATALOG.getString("RunTests.Tool.VerboseOutputDetail.label"))
                .setStyle(ListStyle.ICON_TEXT)
                .setIsQuickAcccessEligible(false),
                new Dependency(TOOL_NAME_TEST_OUTPUTDETAILS_GROUP)
        );

        // The logging level group depends on the output detail group rather than on the configure
        // dropdown, so it must stay after that group's add.
        contents.addTool(
                new ToolParameters(TOOL_NAME_LOGGING_LEVEL_DROPDOWN)
                .setType(ToolType.GROUP)
                .setLabel(CATALOG.getString("RunTests.Tool.LoggingLevelDropdown.label"))
                .setDescription(CATALOG.getString("RunTests.Tool.LoggingLevelDropdown.description"))
                .setIcon(new ImageIcon(new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB)))
                .setStyle(ListStyle.SINGLE_LINE_DESCRIPTION)
                .setIsQuickAcccessEligible(false),
                new Dependency(TOOL_NAME_TEST_OUTPUTDETAILS_GROUP)
        );
        // The six logging level check boxes that follow all depend on the logging level group.
        contents.addTool(
                new ToolParameters(TOOL_NAME_DEFAULT_LOGGING_LEVEL)
                .setType(ToolType.CHECK_BOX)
                .setLabel(CATALOG.getString("RunTests.Tool.DefaultLoggingLevel.label"))
                .setStyle(ListStyle.ICON_TEXT)
                .setIsQuickAcccessEligible(false),
                new Dependency(TOOL_NAME_LOGGING_LEVEL_DROPDOWN)
        );
        contents.addTool(
                new ToolParameters(TOOL_NAME_NONE_LOGGING_LEVEL)
                .setType(ToolType.CHECK_BOX)
                .setLabel(CATALOG.getString("RunTests.Tool.NoneLoggingLevel.label"))
                .setStyle(ListStyle.ICON_TEXT)
                .setIsQuickAcccessEligible(false),
                new Dependency(TOOL_NAME_LOGGING_LEVEL_DROPDOWN)
        );
        contents.addTool(
                new ToolParameters(TOOL_NAME_TERSE_LOGGING_LEVEL)
                .setType(ToolType.CHECK_BOX)
                .setLabel(CATALOG.getString("RunTests.Tool.TerseLoggingLevel.label"))
                .setStyle(ListStyle.ICON_TEXT)
                .setIsQuickAcccessEligible(false),
                new Dependency(TOOL_NAME_LOGGING_LEVEL_DROPDOWN)
        );
        contents.addTool(
                new ToolParameters(TOOL_NAME_CONCISE_LOGGING_LEVEL)
                .setType(ToolType.CHECK_BOX)
                .setLabel(CATALOG.getString("RunTests.Tool.ConciseLoggingLevel.label"))
                .setStyle(ListStyle.ICON_TEXT)
                .setIsQuickAcccessEligible(false),
                new Dependency(TOOL_NAME_LOGGING_LEVEL_DROPDOWN)
        );
        contents.addTool(
                new ToolParameters(TOOL_NAME_DETAILED_LOGGING_LEVEL)
                .setType(ToolType.CHECK_BOX)
                .setLabel(CATALOG.getString("RunTests.Tool.DetailedLoggingLevel.label"))
                .setStyle(ListStyle.ICON_TEXT)
                .setIsQuickAcccessEligible(false),
                new Dependency(TOOL_NAME_LOGGING_LEVEL_DROPDOWN)
        );
        contents.addTool(
                new ToolParameters(TOOL_NAME_VERBOSE_LOGGING_LEVEL)
                .setType(ToolType.CHECK_BOX)
                .setLabel(CATALOG.getString("RunTests.Tool.VerboseLoggingLevel.label"))
                .setStyle(ListStyle.ICON_TEXT)
                .setIsQuickAcccessEligible(false),
                new Dependency(TOOL_NAME_LOGGING_LEVEL_DROPDOWN)
        );

        // Adds the pause tool that addErrorHandlingGroup later refers to, and possibly the
        // breakpoints group. It must run after the run-all-tests tool exists, because the
        // breakpoints group is attached to that tool.
        createDebuggingTools(contents);

        // Added last with no dependency and no style, as a separate quick-access-eligible button.
        contents.addTool(
                new ToolParameters(TOOL_NAME_RUN_CURRENT_TEST)
                .setType(ToolType.BUTTON)
                .setIcon(createIconFromNames("run_current_test_16", "run_current_test_24"))
                .setLabel(CATALOG.getString("RunTests.Tool.RunCurrentTest.label"))
                .setDescription(CATALOG.getString("RunTests.Tool.RunCurrentTest.description"))
                .setIsQuickAcccessEligible(true)
        );

        return contents;
    }
    
    // Each call asks ErrorHandlingGroupFactory to add its tools to the set's contents under the
    // given tool name, and keeps the returned Disposable. One group is added for the run-all-tests
    // tool and one for the pause tool. Calling this again on the same set adds another pair of
    // handles, and dispose releases them as well.
    public static void addErrorHandlingGroup(LiveRunTestsToolSet set) {
        set.fDisposables.add(ErrorHandlingGroupFactory.addErrorHandlingGroupTools(set.getContents(),
                LiveRunTestsToolSet.TOOL_NAME_RUN_ALL_TESTS));
        set.fDisposables.add(ErrorHandlingGroupFactory.addErrorHandlingGroupTools(set.getContents(),
                LiveRunTestsToolSet.TOOL_NAME_PAUSE));
    }
    // Mutates the given contents in place and returns the same object.
    public static TSToolSetContents createDebuggingTools(TSToolSetContents contents) {
        // The pause tool comes from the shared editor factory, registered under this set's pause
        // name, with quick access turned off.
        contents.addTool(
                EditorToolSetFactory.createPauseExecutionToolParameters(TOOL_NAME_PAUSE)
                .setIsQuickAcccessEligible(false)
        );
        LiveEditorClient liveEditorClient = LiveEditorToolSetFactory.getGlobalEditorclient();
        // The breakpoints group is added only when a global live editor client exists and its long
        // name does not contain ".mlx". A null client or an .mlx name leaves just the pause tool.
        if (liveEditorClient != null && !liveEditorClient.getLongName().contains(".mlx")) {
            // The tool definition is taken from the unified editor contents under
            // BREAKPOINTS_GROUP, so it must exist there under that key.
            contents.addTool(LiveEditorToolSetFactory.getUnifiedEditorContents().getTool(BREAKPOINTS_GROUP));
            TSToolSetContents.Tool runAllTestToolContents = contents.getTool(TOOL_NAME_RUN_ALL_TESTS);
            // Using the current child count as the index appends the group after the existing
            // children. For example, with 3 children it is inserted at index 3.
            runAllTestToolContents.addChild(runAllTestToolContents.getChildren().size(), contents.getTool(BREAKPOINTS_GROUP));
        }
        return contents;
    }

    // Each name is loaded as resources/icons/<name>.png relative to RunTestsToolSet's class, so
    // "run_all_tests_16" becomes resources/icons/run_all_tests_16.png. The icons are then combined
    // into one IconSet in the order given.
    private static Icon createIconFromNames(String... resourceNames) {
        List<Icon> iconsList = new ArrayList<>();
        for (String name : resourceNames) {
            // If the resource is absent, getResource returns null and the ImageIcon constructor
            // throws a NullPointerException.
            iconsList.add(new ImageIcon(RunTestsToolSet.class.getResource("resources/icons/" + name + ".png")));
        }
        return new IconSet(iconsList);
    }
    
    @Override
    public void dispose() {
        // The base tool set is disposed first, then each handle from addErrorHandlingGroup.
        super.dispose();
        for(Disposable disposable : fDisposables) {
            disposable.dispose();
        }
        // Clearing the list means a second dispose call finds no handles and does not release them
        // again.
        fDisposables.clear();
    }
}
