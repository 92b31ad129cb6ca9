/*
 * Defines a toolstrip tool set for running tests, and places some of its tools on a tab.
 * createDefaultToolSetContents builds a named catalogue of tools, with labels and descriptions
 * from a resource bundle and PNG icons from this package. Dependencies arrange the tools as a tree
 * under the run-all split button. withDefaultTools wraps that catalogue in a RunTestsToolSet and
 * then adds error-handling group tools, whose Disposable handles the instance keeps until dispose
 * releases them. The static tab methods refer to tools only by the shared TOOL_NAME constants and
 * TOOLSET_NAME, so those strings must stay identical in the contents and in the tab layout.
 */
package com.mathworks.toolbox.matlab.testframework.ui.toolstrip;

import com.mathworks.mde.editor.EditorToolSetFactory;
import com.mathworks.mde.editor.ErrorHandlingGroupFactory;
import com.mathworks.mwswing.IconSet;
import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.popups.ListStyle;
import com.mathworks.toolstrip.factory.TSTabConfiguration;
import com.mathworks.toolstrip.factory.TSToolSet;
import com.mathworks.toolstrip.factory.TSToolSetContents;
import com.mathworks.util.Disposable;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A TSToolSet whose only state beyond the base class is the list of Disposables from the
 * error-handling groups; instances come only from withDefaultTools because the constructor is
 * private.
 */
public class RunTestsToolSet extends TSToolSet {

    /**
     * Loaded once at class initialisation; every label and description below is looked up here
     * with getString, which throws MissingResourceException for an absent key, so each key used in
     * createDefaultToolSetContents must exist in the bundle.
     */
    public static final ResourceBundle CATALOG = ResourceBundle.getBundle("com.mathworks.toolbox.matlab.testframework.ui.toolstrip.resources.RES_RunTestsToolSet");

    /**
     * The tool set's name, passed to the contents and repeated in every tab lookup; changing it
     * without the matching tab calls would leave findTool searching the wrong set.
     */
    public static final String TOOLSET_NAME = "RunTests.ToolSet";
    public static final String TOOL_NAME_RUN_ALL_TESTS = "RunTests.Tool.RunAllTests";
    public static final String TOOL_NAME_RUN_ALL_TESTS_2 = "RunTests.Tool.RunAllTests2";
    public static final String TOOL_NAME_PAUSE = "RunTests.Tool.Pause";
    public static final String TOOL_NAME_RUN_CURRENT_TEST = "RunTests.Tool.RunCurrentTest";
    public static final String TOOL_NAME_TEST_OPTIONS_GROUP = "RunTests.Tool.TestOptionsGroup";
    public static final String TOOL_NAME_CLEAR_COMMAND_WINDOW = "RunTests.Tool.ClearCommandWindow";
    public static final String TOOL_NAME_STRICT = "RunTests.Tool.Strict";
    public static final String TOOL_NAME_DEBUG = "RunTests.Tool.Debug";
    public static final String TOOL_NAME_PARALLEL = "RunTests.Tool.UseParallel";
    public static final String TOOL_NAME_OUTPUT_DETAIL_DROPDOWN = "RunTests.Tool.OutputDetailDropdown";
    public static final String TOOL_NAME_DEFAULT_OUTPUT_DETAIL = "RunTests.Tool.DefaultOutputDetail";
    public static final String TOOL_NAME_NONE_OUTPUT_DETAIL = "RunTests.Tool.NoneOutputDetail";
    public static final String TOOL_NAME_TERSE_OUTPUT_DETAIL = "RunTests.Tool.TerseOutputDetail";
    public static final String TOOL_NAME_CONCISE_OUTPUT_DETAIL = "RunTests.Tool.ConciseOutputDetail";
    public static final String TOOL_NAME_DETAILED_OUTPUT_DETAIL = "RunTests.Tool.DetailedOutputDetail";
    public static final String TOOL_NAME_VERBOSE_OUTPUT_DETAIL = "RunTests.Tool.VerboseOutputDetail";
    public static final String TOOL_NAME_LOGGING_LEVEL_DROPDOWN = "RunTests.Tool.LoggingLevelDropdown";
    public static final String TOOL_NAME_DEFAULT_LOGGING_LEVEL = "RunTests.Tool.DefaultLoggingLevel";
    public static final String TOOL_NAME_NONE_LOGGING_LEVEL = "RunTests.Tool.NoneLoggingLevel";
    public static final String TOOL_NAME_TERSE_LOGGING_LEVEL = "RunTests.Tool.TerseLoggingLevel";
    public static final String TOOL_NAME_CONCISE_LOGGING_LEVEL = "RunTests.Tool.ConciseLoggingLevel";
    public static final String TOOL_NAME_DETAILED_LOGGING_LEVEL = "RunTests.Tool.DetailedLoggingLevel";
    public static final String TOOL_NAME_VERBOSE_LOGGING_LEVEL = "RunTests.Tool.VerboseLoggingLevel";

    /**
     * Filled only by addErrorHandlingGroup and emptied by dispose; calling addErrorHandlingGroup
     * twice on one instance adds a second pair of entries.
     */
    private List<Disposable> fDisposables = new ArrayList<Disposable>();

    /**
     * Private, so outside code cannot create a tool set that skips the error-handling step in
     * withDefaultTools.
     */
    private RunTestsToolSet(TSToolSetContents contents) {
        super(contents);
    }

    /**
     * The contents must exist before the error-handling group is added, because
     * addErrorHandlingGroup reads them back through getContents.
     */
    public static RunTestsToolSet withDefaultTools() {
        RunTestsToolSet toolSet = new RunTestsToolSet(createDefaultToolSetContents());
        addErrorHandlingGroup(toolSet);
        return toolSet;
    }

    /**
     * Only three tools and one separator are placed on the tab, in the order run-all, pause,
     * separator, run-current; the option tools are added to the contents only as dependents of the
     * run-all tool.
     */
    public static void addToolsToTSTabConfiguration(TSTabConfiguration configuration, String tabName) {
        configuration.addTool(tabName, new TSTabConfiguration.ToolParameters(TOOL_NAME_RUN_ALL_TESTS, TOOLSET_NAME)
            .setOrientation(ButtonOrientation.VERTICAL));
        // The pause tool starts hidden in the same slot next to run-all, so
        // hideRunAllButtonAndShowPauseButton can swap the two without changing the layout.
        configuration.addTool(tabName, new TSTabConfiguration.ToolParameters(TOOL_NAME_PAUSE, TOOLSET_NAME)
            .setOrientation(ButtonOrientation.VERTICAL).setVisible(false));
        configuration.addSeparator(tabName);
        configuration.addTool(tabName, new TSTabConfiguration.ToolParameters(TOOL_NAME_RUN_CURRENT_TEST, TOOLSET_NAME)
            .setOrientation(ButtonOrientation.VERTICAL));
    }

    /**
     * Precondition: addToolsToTSTabConfiguration must already have been called with the same
     * tabName, since both findTool results are used without a null check.
     */
    public static void hideRunAllButtonAndShowPauseButton(TSTabConfiguration configuration, String tabName) {
        TSTabConfiguration.Tool runAllTestsTool = configuration.findTool(tabName, TOOL_NAME_RUN_ALL_TESTS, TOOLSET_NAME);
        TSTabConfiguration.Tool pauseTool = configuration.findTool(tabName, TOOL_NAME_PAUSE, TOOLSET_NAME);
        // Flips run-all off and pause on; this method sets no visibility back the other way.
        runAllTestsTool.setVisible(false);
        pauseTool.setVisible(true);
    }

    /**
     * Builds a three-level tree through Dependency entries: the run-all split button is the root;
     * a second run-all button and the test options group depend on it; four check boxes and two
     * drop-downs depend on the group; and six level check boxes hang under each drop-down. Pause
     * and run-current-test have empty dependency arrays.
     */
    public static TSToolSetContents createDefaultToolSetContents() {
        TSToolSetContents contents = new TSToolSetContents(TOOLSET_NAME);

        // The root tool, a SPLIT_BUTTON with a 16- and a 24-pixel icon; the dependency chains that
        // follow point back to this name.
        contents.addTool(new TSToolSetContents.ToolParameters(TOOL_NAME_RUN_ALL_TESTS)
                .setType(TSToolSetContents.ToolType.SPLIT_BUTTON)
                .setIcon(createIconFromNames("run_all_tests_16", "run_all_tests_24"))
                .setLabel(CATALOG.getString("RunTests.Tool.RunTests.label"))
                .setDescription(CATALOG.getString("RunTests.Tool.RunTests.description"))
                .setStyle(ListStyle.SINGLE_LINE_DESCRIPTION)
                .setIsQuickAcccessEligible(true),
                new TSToolSetContents.Dependency[0]);
            // Same icon, label and description as the split button, but a plain BUTTON in
            // ICON_TEXT style, not eligible for quick access, and declared as a dependent of the
            // split button.
            contents.addTool(new TSToolSetContents.ToolParameters(TOOL_NAME_RUN_ALL_TESTS_2)
                .setType(TSToolSetContents.ToolType.BUTTON)
                .setIcon(createIconFromNames("run_all_tests_16", "run_all_tests_24"))
                .setLabel(CATALOG.getString("RunTests.Tool.RunTests.label"))
                .setDescription(CATALOG.getString("RunTests.Tool.RunTests.description"))
                .setStyle(ListStyle.ICON_TEXT)
                .setIsQuickAcccessEligible(false),
                new TSToolSetContents.Dependency[]{new TSToolSetContents.Dependency(TOOL_NAME_RUN_ALL_TESTS)});

            // A GROUP with a label and no icon or description; the check boxes and both drop-downs
            // name it as their dependency.
            contents.addTool(new TSToolSetContents.ToolParameters(TOOL_NAME_TEST_OPTIONS_GROUP)
                .setType(TSToolSetContents.ToolType.GROUP)
                .setLabel(CATALOG.getString("RunTests.Tool.TestOptionsGroup.label"))
                .setStyle(ListStyle.LARGE_ICON_TEXT)
                .setIsQuickAcccessEligible(false),
                new TSToolSetContents.Dependency[]{new TSToolSetContents.Dependency(TOOL_NAME_RUN_ALL_TESTS)});
            // This and the next three check boxes (strict, debug, parallel) share one shape: a
            // CHECK_BOX with a bundle label and description in SINGLE_LINE_DESCRIPTION style,
            // under the options group.
            contents.addTool(new TSToolSetContents.ToolParameters(TOOL_NAME_CLEAR_COMMAND_WINDOW)
                .setType(TSToolSetContents.ToolType.CHECK_BOX)
                .setLabel(CATALOG.getString("RunTests.Tool.ClearCommandWindow.label"))
                .setDescription(CATALOG.getString("RunTests.Tool.ClearCommandWindow.description"))
                .setStyle(ListStyle.SINGLE_LINE_DESCRIPTION)
                .setIsQuickAcccessEligible(false),
                new TSToolSetContents.Dependency[]{new TSToolSetContents.Dependency(TOOL_NAME_TEST_OPTIONS_GROUP)});
            contents.addTool(new TSToolSetContents.ToolParameters(TOOL_NAME_STRICT)
                .setType(TSToolSetContents.ToolType.CHECK_BOX)
                .setLabel(CATALOG.getString("RunTests.Tool.Strict.label"))
                .setDescription(CATALOG.getString("RunTests.Tool.Strict.description"))
                .setStyle(ListStyle.SINGLE_LINE_DESCRIPTION)
                .setIsQuickAcccessEligible(false),
                new TSToolSetContents.Dependency[]{new TSToolSetContents.Dependency(TOOL_NAME_TEST_OPTIONS_GROUP)});
            contents.addTool(new TSToolSetContents.ToolParameters(TOOL_NAME_DEBUG)
                .setType(TSToolSetContents.ToolType.CHECK_BOX)
                .setLabel(CATALOG.getString("RunTests.Tool.Debug.label"))
                .setDescription(CATALOG.getString("RunTests.Tool.Debug.description"))
                .setStyle(ListStyle.SINGLE_LINE_DESCRIPTION)
                .setIsQuickAcccessEligible(false),
                new TSToolSetContents.Dependency[]{new TSToolSetContents.Dependency(TOOL_NAME_TEST_OPTIONS_GROUP)});
            contents.addTool(new TSToolSetContents.ToolParameters(TOOL_NAME_PARALLEL)
                .setType(TSToolSetContents.ToolType.CHECK_BOX)
                .setLabel(CATALOG.getString("RunTests.Tool.Parallel.label"))
                .setDescription(CATALOG.getString("RunTests.Tool.Parallel.description"))
                .setStyle(ListStyle.SINGLE_LINE_DESCRIPTION)
                .setIsQuickAcccessEligible(false),
                new TSToolSetContents.Dependency[]{new TSToolSetContents.Dependency(TOOL_NAME_TEST_OPTIONS_GROUP)});

            // The drop-down gets a fresh 24x24 TYPE_INT_ARGB image as its icon; a new
            // BufferedImage starts with all pixels zero, which makes the icon fully transparent.
            contents.addTool(new TSToolSetContents.ToolParameters(TOOL_NAME_OUTPUT_DETAIL_DROPDOWN)
                .setType(TSToolSetContents.ToolType.DROP_DOWN)
                .setLabel(CATALOG.getString("RunTests.Tool.OutputDetailDropdown.label"))
                .setDescription(CATALOG.getString("RunTests.Tool.OutputDetailDropdown.description"))
                .setIcon(new ImageIcon(new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB)))
                .setStyle(ListStyle.SINGLE_LINE_DESCRIPTION)
                .setIsQuickAcccessEligible(false),
                new TSToolSetContents.Dependency[]{new TSToolSetContents.Dependency(TOOL_NAME_TEST_OPTIONS_GROUP)});
            // Each of the six output-detail levels (default, none, terse, concise, detailed,
            // verbose) is a CHECK_BOX under the drop-down, with a label but no description;
            // nothing here makes them mutually exclusive.
            contents.addTool(new TSToolSetContents.ToolParameters(TOOL_NAME_DEFAULT_OUTPUT_DETAIL)
                .setType(TSToolSetContents.ToolType.CHECK_BOX)
                .setLabel(CATALOG.getString("RunTests.Tool.DefaultOutputDetail.label"))
                .setStyle(ListStyle.ICON_TEXT)
                .setIsQuickAcccessEligible(false),
                new TSToolSetContents.Dependency[]{new TSToolSetContents.Dependency(TOOL_NAME_OUTPUT_DETAIL_DROPDOWN)});
            contents.addTool(new TSToolSetContents.ToolParameters(TOOL_NAME_NONE_OUTPUT_DETAIL)
                    .setType(TSToolSetContents.ToolType.CHECK_BOX)
                    .setLabel(CATALOG.getString("RunTests.Tool.NoneOutputDetail.label"))
                    .setStyle(ListStyle.ICON_TEXT)
                    .setIsQuickAcccessEligible(false),
                new TSToolSetContents.Dependency[]{new TSToolSetContents.Dependency(TOOL_NAME_OUTPUT_DETAIL_DROPDOWN)});
            contents.addTool(new TSToolSetContents.ToolParameters(TOOL_NAME_TERSE_OUTPUT_DETAIL)
                    .setType(TSToolSetContents.ToolType.CHECK_BOX)
                    .setLabel(CATALOG.getString("RunTests.Tool.TerseOutputDetail.label"))
                    .setStyle(ListStyle.ICON_TEXT)
                    .setIsQuickAcccessEligible(false),
                new TSToolSetContents.Dependency[]{new TSToolSetContents.Dependency(TOOL_NAME_OUTPUT_DETAIL_DROPDOWN)});
            contents.addTool(new TSToolSetContents.ToolParameters(TOOL_NAME_CONCISE_OUTPUT_DETAIL)
                    .setType(TSToolSetContents.ToolType.CHECK_BOX)
                    .setLabel(CATALOG.getString("RunTests.Tool.ConciseOutputDetail.label"))
                    .setStyle(ListStyle.ICON_TEXT)
                    .setIsQuickAcccessEligible(false),
                new TSToolSetContents.Dependency[]{new TSToolSetContents.Dependency(TOOL_NAME_OUTPUT_DETAIL_DROPDOWN)});
            contents.addTool(new TSToolSetContents.ToolParameters(TOOL_NAME_DETAILED_OUTPUT_DETAIL)
                    .setType(TSToolSetContents.ToolType.CHECK_BOX)
                    .setLabel(CATALOG.getString("RunTests.Tool.DetailedOutputDetail.label"))
                    .setStyle(ListStyle.ICON_TEXT)
                    .setIsQuickAcccessEligible(false),
                new TSToolSetContents.Dependency[]{new TSToolSetContents.Dependency(TOOL_NAME_OUTPUT_DETAIL_DROPDOWN)});
            contents.addTool(new TSToolSetContents.ToolParameters(TOOL_NAME_VERBOSE_OUTPUT_DETAIL)
                    .setType(TSToolSetContents.ToolType.CHECK_BOX)
                    .setLabel(CATALOG.getString("RunTests.Tool.VerboseOutputDetail.label"))
                    .setStyle(ListStyle.ICON_TEXT)
                    .setIsQuickAcccessEligible(false),
                new TSToolSetContents.Dependency[]{new TSToolSetContents.Dependency(TOOL_NAME_OUTPUT_DETAIL_DROPDOWN)});

            // Mirrors the output-detail drop-down: the same transparent icon and style, under the
            // options group, with its own six level check boxes below.
            contents.addTool(new TSToolSetContents.ToolParameters(TOOL_NAME_LOGGING_LEVEL_DROPDOWN)
                .setType(TSToolSetContents.ToolType.DROP_DOWN)
                .setLabel(CATALOG.getString("RunTests.Tool.LoggingLevelDropdown.label"))
                .setDescription(CATALOG.getString("RunTests.Tool.LoggingLevelDropdown.description"))
                .setIcon(new ImageIcon(new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB)))
                .setStyle(ListStyle.SINGLE_LINE_DESCRIPTION)
                .setIsQuickAcccessEligible(false),
                new TSToolSetContents.Dependency[]{new TSToolSetContents.Dependency(TOOL_NAME_TEST_OPTIONS_GROUP)});
            // The logging-level entries use the same six level names as the output-detail entries,
            // but separate tool names and bundle keys.
            contents.addTool(new TSToolSetContents.ToolParameters(TOOL_NAME_DEFAULT_LOGGING_LEVEL)
                .setType(TSToolSetContents.ToolType.CHECK_BOX)
                .setLabel(CATALOG.getString("RunTests.Tool.DefaultLoggingLevel.label"))
                .setStyle(ListStyle.ICON_TEXT)
                .setIsQuickAcccessEligible(false),
                new TSToolSetContents.Dependency[]{new TSToolSetContents.Dependency(TOOL_NAME_LOGGING_LEVEL_DROPDOWN)});
            contents.addTool(new TSToolSetContents.ToolParameters(TOOL_NAME_NONE_LOGGING_LEVEL)
                    .setType(TSToolSetContents.ToolType.CHECK_BOX)
                    .setLabel(CATALOG.getString("RunTests.Tool.NoneLoggingLevel.label"))
                    .setStyle(ListStyle.ICON_TEXT)
                    .setIsQuickAcccessEligible(false),
                new TSToolSetContents.Dependency[]{new TSToolSetContents.Dependency(TOOL_NAME_LOGGING_LEVEL_DROPDOWN)});
            contents.addTool(new TSToolSetContents.ToolParameters(TOOL_NAME_TERSE_LOGGING_LEVEL)
                    .setType(TSToolSetContents.ToolType.CHECK_BOX)
                    .setLabel(CATALOG.getString("RunTests.Tool.TerseLoggingLevel.label"))
                    .setStyle(ListStyle.ICON_TEXT)
                    .setIsQuickAcccessEligible(false),
                new TSToolSetContents.Dependency[]{new TSToolSetContents.Dependency(TOOL_NAME_LOGGING_LEVEL_DROPDOWN)});
            contents.addTool(new TSToolSetContents.ToolParameters(TOOL_NAME_CONCISE_LOGGING_LEVEL)
                    .setType(TSToolSetContents.ToolType.CHECK_BOX)
                    .setLabel(CATALOG.getString("RunTests.Tool.ConciseLoggingLevel.label"))
                    .setStyle(ListStyle.ICON_TEXT)
                    .setIsQuickAcccessEligible(false),
                new TSToolSetContents.Dependency[]{new TSToolSetContents.Dependency(TOOL_NAME_LOGGING_LEVEL_DROPDOWN)});
            contents.addTool(new TSToolSetContents.ToolParameters(TOOL_NAME_DETAILED_LOGGING_LEVEL)
                    .setType(TSToolSetContents.ToolType.CHECK_BOX)
                    .setLabel(CATALOG.getString("RunTests.Tool.DetailedLoggingLevel.label"))
                    .setStyle(ListStyle.ICON_TEXT)
                    .setIsQuickAcccessEligible(false),
                new TSToolSetContents.Dependency[]{new TSToolSetContents.Dependency(TOOL_NAME_LOGGING_LEVEL_DROPDOWN)});
            contents.addTool(new TSToolSetContents.ToolParameters(TOOL_NAME_VERBOSE_LOGGING_LEVEL)
                    .setType(TSToolSetContents.ToolType.CHECK_BOX)
                    .setLabel(CATALOG.getString("RunTests.Tool.VerboseLoggingLevel.label"))
                    .setStyle(ListStyle.ICON_TEXT)
                    .setIsQuickAcccessEligible(false),
                new TSToolSetContents.Dependency[]{new TSToolSetContents.Dependency(TOOL_NAME_LOGGING_LEVEL_DROPDOWN)});

        // Pause is added here so that a name exists for addErrorHandlingGroup and for the hidden
        // tab slot created in addToolsToTSTabConfiguration.
        addPauseButton(contents);
        // A root-level BUTTON with no dependency and no style set, eligible for quick access like
        // the split button.
        contents.addTool(new TSToolSetContents.ToolParameters(TOOL_NAME_RUN_CURRENT_TEST)
            .setType(TSToolSetContents.ToolType.BUTTON)
            .setIcon(createIconFromNames("run_current_test_16", "run_current_test_24"))
            .setLabel(CATALOG.getString("RunTests.Tool.RunCurrentTest.label"))
            .setDescription(CATALOG.getString("RunTests.Tool.RunCurrentTest.description"))
            .setIsQuickAcccessEligible(true), new TSToolSetContents.Dependency[0]);

        return contents;
    }

    /**
     * Public so that other tool-set contents can include the same pause tool; the editor factory
     * supplies the parameters, and only quick-access eligibility is overridden here.
     */
    public static void addPauseButton(TSToolSetContents contents) {
        contents.addTool(EditorToolSetFactory.createPauseExecutionToolParameters(TOOL_NAME_PAUSE).setIsQuickAcccessEligible(false), new TSToolSetContents.Dependency[0]);
    }

    /**
     * Reads the tool set's existing contents, so they must already hold the run-all and pause
     * tools; each factory call returns a Disposable that is stored for dispose.
     */
    public static void addErrorHandlingGroup(RunTestsToolSet toolSet) {
        // One group is attached for the run-all tool and a separate one for the pause tool, giving
        // two Disposables per call of this method.
        toolSet.fDisposables.add(ErrorHandlingGroupFactory.addErrorHandlingGroupTools(toolSet.getContents(), new String[]{TOOL_NAME_RUN_ALL_TESTS}));
        toolSet.fDisposables.add(ErrorHandlingGroupFactory.addErrorHandlingGroupTools(toolSet.getContents(), new String[]{TOOL_NAME_PAUSE}));
    }

    /**
     * Each name is resolved relative to this class's package; for example, "run_all_tests_24"
     * becomes resources/icons/run_all_tests_24.png. Icons go into the IconSet in argument order,
     * so callers here pass the 16-pixel name before the 24-pixel one.
     */
    public static Icon createIconFromNames(String... names) {
        ArrayList<Icon> icons = new ArrayList<Icon>();
        for (String name : names) {
            // Class.getResource returns null when no file matches, so a misspelt name gives
            // ImageIcon a null URL rather than a missing-file message.
            icons.add(new ImageIcon(RunTestsToolSet.class.getResource("resources/icons/" + name + ".png")));
        }
        // With no names, the IconSet is built from an empty list.
        return new IconSet(icons);
    }

    @Override
    public void dispose() {
        // The base class is disposed before the error-handling groups are released.
        super.dispose();
        for (Disposable disposable : fDisposables) {
            disposable.dispose();
        }
        // Clearing the list means a second dispose call finds nothing to release, so no group is
        // disposed twice.
        fDisposables.clear();
    }
}
