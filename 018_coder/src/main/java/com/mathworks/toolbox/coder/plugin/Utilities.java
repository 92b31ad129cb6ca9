/*
 * Shared static helpers for the coder plugin, grouped loosely by concern. They read and write
 * project configuration params and file sets, build and lay out Swing dialog pieces with separate
 * Mac and non-Mac metrics, and convert between MATLAB text forms and Java values (quoted names,
 * fimath strings, cell subscripts). They also call into MATLAB for pwd, which and warnings,
 * compute CRC32 annotation checksums, and record output roots relative to the project file. The
 * class keeps one piece of mutable state: a registry of MATLAB shutdown callbacks. That registry
 * shares one global "shutdown" listener, which is registered while the registry holds at least one
 * callback.
 */
package com.mathworks.toolbox.coder.plugin;

import com.jgoodies.forms.factories.ButtonBarFactory;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MLFileUtils;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.Support;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.explorer.model.MatlabPathModel;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.ReadableConfiguration;
import com.mathworks.project.api.XmlLooper;
import com.mathworks.project.api.XmlReader;
import com.mathworks.project.impl.filesetui.DescriptionLabel;
import com.mathworks.project.impl.filesetui.FileSetLinkUtils;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.FileSetInstance;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.ParamSet;
import com.mathworks.project.impl.model.Profile;
import com.mathworks.project.impl.model.ProfileManager;
import com.mathworks.project.impl.model.ProjectManager;
import com.mathworks.project.impl.model.Target;
import com.mathworks.project.impl.plaf.ActionMenuItemUI;
import com.mathworks.project.impl.plugin.PluginManager;
import com.mathworks.project.impl.util.StringUtils;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.CoderAppModel;
import com.mathworks.toolbox.coder.app.CoderBuildType;
import com.mathworks.toolbox.coder.app.FeatureSwitches;
import com.mathworks.toolbox.coder.app.TabbedOutputContext;
import com.mathworks.toolbox.coder.app.UnifiedTargetFactory;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointDataAdapterFactory;
import com.mathworks.toolbox.coder.hardware.HardwareType;
import com.mathworks.toolbox.coder.mi.InferenceMI;
import com.mathworks.toolbox.coder.mi.StructureUtils;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.BuildErrorSeverity;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.FunctionUtils;
import com.mathworks.toolbox.coder.model.PotentialDifference;
import com.mathworks.toolbox.coder.plugin.inputtypes.FiMathProperty;
import com.mathworks.toolbox.coder.plugin.inputtypes.IDPAttributes;
import com.mathworks.toolbox.coder.plugin.inputtypes.IdpStorage;
import com.mathworks.toolbox.coder.plugin.inputtypes.InputDataPropertyDimSize;
import com.mathworks.toolbox.fixedpoint.SyntaxEnum;
import com.mathworks.util.Converter;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Predicate;
import com.mathworks.util.event.GlobalEventListener;
import com.mathworks.util.event.GlobalEventManager;
import com.mathworks.widgets.HyperlinkTextLabel;
import com.mathworks.widgets.text.mcode.MTree;
import com.mathworks.widgets.text.mcode.MTree.Node;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.zip.CRC32;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.mathworks.widgets.text.mcode.MTree.NodeType.FUNCTION;
import static com.mathworks.widgets.text.mcode.MTree.NodeType.NOT;

public final class Utilities {
    public static final String MATLAB_LINK_PREFIX = "matlab:";
    public static final String FILESET_ENTRYPOINTS = "fileset.entrypoints";
    public static final String SETTINGS_RESOURCE_PATH = "/com/mathworks/toolbox/coder/resources/settings";
    /**
     * Looked up once through CoderResources when the class loads, so later changes to resource
     * lookup do not change this label.
     */
    public static final String BUILD_ERRORS_LABEL = CoderResources.getString("wfa.log.build.errors");
    private static final String POTENTIAL_DIFFERENCES_LABEL = CoderResources.getString("wfa.tab.potentialDifferences");
    private static final String FILESET_TESTBENCH = "fileset.testbench";
    private static final String FILESET_SCRIPTFILE = "fileset.scriptfile";
    public static final String PARAM_ARTIFACT_TAG = "param.artifact";
    public static final String OPTION_ARTIFACT_MEX = "option.target.artifact.mex";
    public static final String OPTION_ARTIFACT_LIB = "option.target.artifact.lib";
    public static final String OPTION_ARTIFACT_DLL = "option.target.artifact.dll";
    public static final String OPTION_ARTIFACT_EXE = "option.target.artifact.exe";
    public static final String OPTION_ARTIFACT_INSTRUMENTED_MEX = "option.target.artifact.mex.instrumented";
    public static final String C_PROFILE_TAG = "profile.c";
    public static final String MEX_PROFILE_TAG = "profile.mex";
    public static final String PARAM_FIXED_POINT_MODE_TAG = "param.FixedPointMode";
    public static final String OPTION_FIXED_POINT_MODE_NONE = "option.FixedPointMode.None";
    public static final String OPTION_FIXED_POINT_MODE_AUTOMATIC = "option.FixedPointMode.Automatic";
    public static final String OPTION_NUMERIC_CONVERSION_MODE_SINGLE = "option.FixedPointMode.Singles";
    public static final String OPTION_FIXED_POINT_MODE_MANUAL = "option.FixedPointMode.Manual";
    public static final String PARAM_DEFAULT_TEST_FILE_TAG = "param.DefaultTestFile";
    public static final String PARAM_AUTO_INFER_DEFAULT_FILE_TAG = "param.AutoInferDefaultFile";
    public static final String PARAM_CALL_GENERATED_CODE_FROM_TEST_TAG = "param.CallGeneratedCodeFromTest";
    public static final String PARAM_USE_PRECONDITIONS_TAG = "param.UsePreconditions";
    public static final String PARAM_USE_ECODER_TAG = "param.UseECoderFeatures";
    public static final String PARAM_VARIABLE_SIZE_TAG = "param.AutoInferUseVariableSize";
    public static final String PARAM_UNBOUNDED_SIZE_TAG = "param.AutoInferUseUnboundedSize";
    public static final String PARAM_VARIABLE_SIZE_THRESHOLD_TAG = "param.AutoInferVariableSizeThreshold";
    public static final String PARAM_UNBOUNDED_SIZE_THRESHOLD_TAG = "param.AutoInferUnboundedSizeThreshold";
    public static final String PARAM_MEX_GENCODEONLY_TAG = "param.mex.GenCodeOnly";
    public static final String PARAM_XRT_GENCODEONLY_TAG = "param.grt.GenCodeOnly";
    public static final String PARAM_MEX_MAINHTML_TAG = "param.mex.mainhtml";
    public static final String PARAM_MERGE_INSTRUMENTATION_RESULTS_TAG = "param.MergeInstrumentationResults";
    public static final String PARAM_BUILT_INSTRUMENTED_MEX_TAG = "param.BuiltInstrumentedMex";
    public static final String PARAM_RAN_INSTRUMENTED_MEX_TAG = "param.RanInstrumentedMex";
    public static final String PARAM_RAN_PIL_SIL_TAG = "param.RanPilSilVerification";
    public static final String PARAM_GRT_MAINHTML_TAG = "param.grt.mainhtml";
    public static final String PARAM_MEX_OUTPUT_TAG = "param.mex.files.output";
    public static final String PARAM_MEX_OUTPUT_SPECIFIED_TAG = "param.mex.outputfile";
    public static final String PARAM_GRT_OUTPUT_TAG = "param.grt.files.output";
    public static final String PARAM_GRT_OUTPUT_SPECIFIED_TAG = "param.grt.outputfile";
    public static final String PARAM_LAUNCH_INSTRUMENTATION_REPORT_TAG = "param.LaunchInstrumentationReport";
    public static final String PARAM_OPEN_INSTRUMENTATION_REPORT_IN_BROWSER_TAG = "param.OpenInstrumentationReportInBrowser";
    public static final String PARAM_CREATE_PRINTABLE_INSTRUMENTATION_REPORT_TAG = "param.CreatePrintableInstrumentationReport";
    public static final String OPTION_WORKING_PROJECT = "option.WorkingFolder.Project";
    public static final String OPTION_WORKING_CURRENT = "option.WorkingFolder.Current";
    public static final String OPTION_WORKING_SPECIFIED = "option.WorkingFolder.Specified";
    public static final String PARAM_PWD_TAG = "param.WorkingFolder";
    public static final String PARAM_MEX_PWD_SPECIFIED_TAG = "param.SpecifiedWorkingFolder";
    public static final String PARAM_BUILDTOOL_ENABLE_TAG = "param.BuildToolEnable";
    public static final String PARAM_GENERATE_MAIN_TAG = "param.buildtool.GenerateMain";
    public static final String PARAM_BUILDTOOL_CONFIGURE_TAG = "param.ConfigureBuildTool";
    public static final String PARAM_ANNOTATION_CHECKSUM = "param.AnnotationChecksum";
    public static final String PARAM_BUILD_TYPE_OVERRIDE = "param.forceMexBuild";
    public static final String PARAM_CHECK_ISSUES_JIT = "param.CheckForIssuesJIT";
    public static final String PARAM_ENABLE_JIT = "param.EnableJIT";
    public static final String PARAM_ENABLE_GPU_CODE = "param.gpu.Enabled";
    public static final String PARAM_RUNTIME_CHECKS = "param.RuntimeChecks";
    public static final String PARAM_GENERATE_EXAMPLE_MAIN = "param.GenerateExampleMain";
    public static final String OPTION_GENERATE_EXAMPLE_MAIN_AND_COMPILE = "option.GenerateExampleMain.GenerateCodeAndCompile";
    public static final String PARAM_SAME_HARDWARE_TAG = "param.SameHardware";
    public static final String PRODUCTION_INSTANCE_KEY = "Production";
    public static final String TARGET_INSTANCE_KEY = "Target";
    /**
     * The vendor and type keys below are built by appending the Production or Target instance key
     * to these prefixes; isPilBuildStatusParam depends on every hardware type key containing
     * "param.HardwareType".
     */
    public static final String HARDWARE_VENDOR_KEY_PREFIX = "param.HardwareVendor.";
    public static final String HARDWARE_TYPE_KEY_PREFIX = "param.HardwareType.";
    public static final String PARAM_HARDWARE_VENDOR_PRODUCTION_TAG = HARDWARE_VENDOR_KEY_PREFIX + PRODUCTION_INSTANCE_KEY;
    public static final String PARAM_HARDWARE_VENDOR_TARGET_TAG = HARDWARE_VENDOR_KEY_PREFIX + TARGET_INSTANCE_KEY;
    public static final String PARAM_HARDWARE_TYPE_PRODUCTION_TAG = HARDWARE_TYPE_KEY_PREFIX + PRODUCTION_INSTANCE_KEY;
    public static final String PARAM_HARDWARE_TYPE_TARGET_TAG = HARDWARE_TYPE_KEY_PREFIX + TARGET_INSTANCE_KEY;
    public static final String PARAM_GLOBALS_TAG = "param.globals";
    public static final String GLOBALS_TAG = "Globals";
    public static final String PARAM_F2F_DATA_CACHE_PATH = "param.fpDataRoot";
    public static final String GUI_REPORT_MAT_FILENAME = "GuiReport.mat";
    public static final String GUI_REPORT_F2F_MAT_FILENAME = "guiFpReport.mat";
    public static final String PARAMSET_UNIFIED_HARDWARE = "paramset.c.hardware";
    public static final String PARAMSET_HARDWARE = "paramset.hardware";
    public static final String PARAM_TOOLCHAIN = "param.Toolchain";
    public static final String PARAM_ACTIVE_TARGET_TYPE = "param.target.ActiveType";
    public static final String PARAM_ACTIVE_TARGET = "param.target.ActiveTarget";
    public static final String PARAM_CONFIG_IMPORT_FLAG = "param.configImportActive";
    public static final String PARAM_HAS_GPUCODER = "param.HasGpuCoder";
    public static final String PARAM_HAS_GPU = "var.hasGpu";
    public static final String MATLAB_HOST_COMPUTER = "MATLAB Host Computer";
    /**
     * Both colors are read from UIManager when the class loads, so they reflect the look and feel
     * active at that moment. They do not follow later look-and-feel changes.
     */
    public static final Color BACKGROUND = UIManager.getColor("TextArea.background");
    public static final Color DESCRIPTION_FOREGROUND = ColorUtils.convertToCurrentColorScheme(new Color(0x969696), UIManager.getColor("Label.foreground"));

    public static final String PARAM_TARGET_LANG = "param.TargetLang";

    /**
     * Maps each registered callback to the Runnable actually run at shutdown: either the callback
     * itself or a wrapper that hands it to the EDT. Keying by the caller's own object lets
     * removeMatlabShutdownCallback find the entry, and the LinkedHashMap runs callbacks in
     * registration order.
     */
    private static final Map<Runnable, Runnable> sMatlabShutdownListeners = Collections.synchronizedMap(new LinkedHashMap<Runnable, Runnable>());
    /**
     * One listener instance shared by all callbacks, so GlobalEventManager is registered with at
     * most this single listener however many callbacks exist.
     */
    private static final GlobalEventListener sSharedShutdownListener = createProxyShutdownListener();
    /**
     * Held weakly so this static field does not keep a disposed widget alive; get() may therefore
     * return null once the widget is collected.
     */
    private static WeakReference<EntryPointFileDataWidget> sEntryPointFileDataWidget = null;
    /**
     * Volatile because the shutdown listener writes it and any thread may read it through
     * isMatlabShuttingDown.
     */
    private static volatile boolean sMatlabExiting;

    private Utilities() {
    }

    /**
     * Must be called on the EDT; returns null both when no widget was ever set and when the weakly
     * held widget has been collected.
     */
    @Nullable
    public static EntryPointFileDataWidget getEntryPointFileDataWidget() {
        MJUtilities.assertEventDispatchThread();
        return (sEntryPointFileDataWidget != null) ? sEntryPointFileDataWidget.get() : null;
    }

    /**
     * Replaces any earlier widget; passing null stores a reference that yields null. Must be
     * called on the EDT.
     */
    public static void setEntryPointFileDataWidget(EntryPointFileDataWidget entryPointFileDataWidget) {
        MJUtilities.assertEventDispatchThread();
        sEntryPointFileDataWidget = new WeakReference<EntryPointFileDataWidget>(entryPointFileDataWidget);
    }

    /**
     * Wraps the toString() of the argument in single quotes with no escaping, so an embedded quote
     * stays as it is; a null argument throws NullPointerException from toString().
     */
    public static String quote(Object object) {
        final StringBuilder builder = new StringBuilder();
        builder.append('\'');
        builder.append(object.toString());
        builder.append('\'');
        return builder.toString();
    }

    /**
     * A null SyntaxEnum becomes the empty string in quotes ('') rather than throwing.
     */
    public static String quote(@Nullable SyntaxEnum object) {
        return quote((object != null) ? object.toSyntaxString() : "");
    }

    public static String sanitizeName(String name) {
        return sanitizeName(name, "");
    }

    /**
     * Builds a MATLAB-style identifier: characters before the first letter are dropped, then only
     * letters, digits and underscores are kept. For example, " 9my-var_2 " trims to "9my-var_2",
     * drops the 9 and the dash, and yields "myvar_2". If nothing survives, defaultName is
     * returned. Character.isLetter also accepts non-ASCII letters.
     */
    public static String sanitizeName(String name, String defaultName) {
        name = name.trim();

        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < name.length(); ++i) {
            final char ch = name.charAt(i);
            if (Character.isLetter(ch)) {
                builder.append(ch);
            } else if (builder.length() > 0 && (Character.isLetterOrDigit(ch) || ch == '_')) {
                builder.append(ch);
            }
        }

        return (builder.length() > 0) ? builder.toString() : defaultName;
    }

    /**
     * Strips one pair of surrounding single quotes, for example "'Floor'" becomes "Floor"; strings
     * without quotes at both ends come back unchanged.
     */
    public static String unquote(final String name) {
        if (name.startsWith("'") && name.endsWith("'")) {
            return name.substring(1, name.length() - 1);
        } else {
            return name;
        }
    }

    /**
     * Finds the first element whose name matches after unquoting. For SyntaxEnum elements the
     * syntax string is tried before toString(), so either spelling matches. Returns null when
     * nothing matches, and the array is scanned in order, so the first of any duplicates wins.
     */
    public static <T> T getEnumeration(final String name, final T[] enums) {
        final String unquotedName = unquote(name);
        for (final T each : enums) {
            if (each instanceof SyntaxEnum) {
                if (((SyntaxEnum) each).toSyntaxString().equals(unquotedName)) {
                    return each;
                }
            }
            if (each.toString().equals(unquotedName)) {
                return each;
            }
        }

        return null;
    }

    /**
     * Converts a 1-based linear index into 1-based column-major subscripts, one per dimension.
     * prod starts as the product of all dimensions but the last, and each step peels off the
     * current dimension. With sizes [2, 3] and index 5, prod is 2. At the last dimension,
     * remainder = (4 % 2) + 1 = 1 and subscript = (5 - 1) / 2 + 1 = 3. The first dimension then
     * gets (1 - 1) / 1 + 1 = 1, giving {1, 3}. An empty size list returns an empty array.
     */
    public static long[] indexToSubscripts(final long index, final List<InputDataPropertyDimSize> sizes) {
        final long[] subscripts = new long[sizes.size()];
        Arrays.fill(subscripts, 1);
        long prod = 1;
        // Excludes the last dimension, because the first step of the loop below divides by the
        // span of one slice of that dimension.
        for (int size = 0; size < sizes.size() - 1; ++size) {
            prod = prod * sizes.get(size).getDim();
        }
        long current = index;
        int size = sizes.size() - 1;
        while (size >= 0) {
            // The first dimension always has a stride of 1; setting prod directly guarantees this
            // even if the earlier divisions have not reduced it to exactly 1.
            if (size == 0) {
                prod = 1;
            }
            // Maps the index into 1..prod instead of 0..prod-1, keeping the arithmetic 1-based
            // like MATLAB; a zero among the leading dimensions makes prod zero and this % throws
            // ArithmeticException.
            final long remainder = (current - 1) % prod + 1;
            final long subscript = (current - remainder) / prod + 1;
            subscripts[size] = subscript;
            current = remainder;
            if (size != 0) {
                // Divides by the next lower dimension to get its stride, so this step relies on
                // prod being an exact multiple of that dimension, which holds because prod was
                // built as their product.
                prod = prod / sizes.get(size - 1).getDim();
            }
            --size;
        }

        return subscripts;
    }

    /**
     * Formats subscripts as MATLAB cell indexing text, for example {1, 3} for the array [1, 3]; an
     * empty array gives "{}".
     */
    public static String getCellElementName(final long[] subscripts) {
        final StringBuilder builder = new StringBuilder();
        builder.append('{');
        for (int i = 0; i < subscripts.length; ++i) {
            builder.append(subscripts[i]);
            if (i != subscripts.length - 1) {
                builder.append(", ");
            }
        }
        builder.append('}');

        return builder.toString();
    }

    /**
     * For each child element of the reader, calls a one-String-argument setter named "set" +
     * element name on the object, passing the element's text. A null reader does nothing.
     */
    public static void setPropertyValues(final XmlReader reader, final Object object) {
        if (reader != null) {
            reader.loop(new XmlLooper() {
                public void iterate(final XmlReader profileReader) {
                    String tag = profileReader.getCurrentElementName();
                    final String text = profileReader.readText();
                    // OverflowMode and RoundMode are routed to setOverflowAction and
                    // setRoundingMethod; MaxProductWordLength and MaxSumWordLength are skipped
                    // with no setter call. For example, <RoundMode>Floor</RoundMode> becomes
                    // setRoundingMethod("Floor").
                    if (tag.equals("OverflowMode")) {
                        tag = "OverflowAction";
                    } else if (tag.equals("RoundMode")) {
                        tag = "RoundingMethod";
                    } else {
                        if (tag.equals("MaxProductWordLength") || tag.equals("MaxSumWordLength")) {
                            return;
                        }
                    }
                    try {
                        // getDeclaredMethod only sees methods declared on the object's exact
                        // runtime class, not inherited ones; a missing setter is printed to
                        // standard output and the loop continues with the next element.
                        final Method m = object.getClass().getDeclaredMethod("set" + tag, new Class[]{String.class});
                        m.invoke(object, new Object[]{text});
                    } catch (IllegalAccessException e) {
                        System.out.println("IllegalAccessException: " + e.getMessage());
                    } catch (InvocationTargetException e2) {
                        System.out.println("InvocationTargetException: " + tag + e2.getMessage());
                    } catch (NoSuchMethodException e3) {
                        System.out.println("NoSuchMethodException: " + e3.getMessage());
                    }
                }
            }, new String[0]);
        }
    }

    /**
     * Appends, without clearing the receiver first, the input names of the first FUNCTION node
     * found in the tree; a tree with no function adds nothing.
     */
    public static void getEntryPointInputNames(final MTree tree, final List<String> inputNameReceiver) {
        final List<Node> fcns = tree.findAsList(new MTree.NodeType[]{FUNCTION});
        if (fcns.isEmpty()) {
            return;
        }

        final List<Node> argNodes = fcns.get(0).getInputArguments();
        for (final Node each : argNodes) {
            final String inputName;
            if (NOT.equals(each.getType())) {
                // A single NOT node represents a tilde.
                inputName = "~";
            } else {
                inputName = each.getText();
            }

            inputNameReceiver.add(inputName);
        }
    }

    @NotNull
    public static ParsedFunctionParameterNames getEntryPointInputNames(@NotNull final File entryPointFile) {
        final ParsedFunctionParameterNames result = new ParsedFunctionParameterNames();
        final MTree tree = FunctionUtils.fileToEntryPointPrototype(entryPointFile);
        result.setValid(tree != null && tree.isValid());
        if (result.isValid()) {
            getEntryPointInputNames(tree, result.getInputNames());
        }

        return result;
    }

    /**
     * Returns false both when the function takes no inputs and when the file cannot be parsed,
     * since either case leaves the name list empty.
     */
    public static boolean hasEntryPointInputNames(final File source) {
        return !getEntryPointInputNames(source).getInputNames().isEmpty();
    }

    /**
     * The title is looked up from CoderResources by key; the insets ignore the component and the
     * same Insets instance is returned on every call, so a caller that mutates it changes this
     * border's insets too.
     */
    public static TitledBorder getTitledBorder(final String titleKey) {
        return new TitledBorder(CoderResources.getString(titleKey)) {
            private static final int T_INSET = 20;
            private static final int L_INSET = 15;
            private static final int B_INSET = 10;
            private static final int R_INSET = 10;

            private Insets fCustomInsets = new Insets(T_INSET, L_INSET, B_INSET, R_INSET);

            @Override
            public Insets getBorderInsets(final Component component) {
                return fCustomInsets;
            }
        };
    }

    public static HyperlinkTextLabel createLink(final String key, final String tooltipKey, final Runnable runnable) {
        return FileSetLinkUtils.createLink(key, tooltipKey, runnable);
    }

    /**
     * The shared description color passes through unchanged; any other color has the fixed gray
     * converted against it, so the gray is adjusted to that base color through ColorUtils.
     */
    private static Color preferredColor(final Color color) {
        if (color.equals(DESCRIPTION_FOREGROUND)) {
            return color;
        } else {
            return ColorUtils.convertToCurrentColorScheme(new Color(0x969696), color);
        }
    }

    /**
     * A null key gives an empty label instead of a resource lookup; the cast relies on
     * DescriptionLabel's component being an MJLabel.
     */
    public static MJLabel createDescriptionComponent(final String keyOrNull) {
        final DescriptionLabel label = new DescriptionLabel((keyOrNull == null) ? "" : CoderResources.getString(keyOrNull));
        return (MJLabel) label.getComponent();
    }

    /**
     * Every foreground set on this separator, including one applied by a look and feel, goes
     * through preferredColor, so the line is drawn in the adjusted gray and not the color
     * supplied.
     */
    public static JSeparator createSeparator() {
        return new JSeparator(SwingConstants.HORIZONTAL) {
            @Override
            public void setForeground(final Color foreground) {
                super.setForeground(preferredColor(foreground));
            }
        };
    }

    /**
     * Uses ActionMenuItemUI for the item and, when the action supplies no menu icon, falls back to
     * its button-only icon so the item still shows one.
     */
    public static JMenuItem addToActionMenu(final JPopupMenu menu, final MJAbstractAction action) {
        final JMenuItem item = menu.add(action);
        item.setUI(new ActionMenuItemUI());
        if (item.getIcon() == null) {
            item.setIcon(action.getButtonOnlyIcon());
        }
        return item;
    }

    /**
     * Opens context-sensitive help for the given topic ID through the "coder" help map file.
     */
    public static void help(final String target) {
        final String mapFile = MLHelpServices.getMapfileName("coder", "helptargets");
        MLHelpServices.cshDisplayTopic(mapFile, target);
    }

    /**
     * Adds a separator only after existing items, so a menu never starts with one; repeated calls
     * on a non-empty menu still add consecutive separators.
     */
    public static void addMenuSeparator(final JPopupMenu menu) {
        if (menu.getComponentCount() > 0) {
            menu.addSeparator();
        }
    }

    /**
     * When SameHardware is set, the production hardware type decides; otherwise the target
     * hardware type does. The build counts as PIL only when that type is set and is not "MATLAB
     * Host Computer", so an unset type means a host (SIL-style) build.
     */
    public static boolean isPilBuild(final ReadableConfiguration configuration) {
        final String hardwareType;
        if (configuration.getParamAsBoolean(PARAM_SAME_HARDWARE_TAG)) {
            hardwareType = configuration.getParamAsString(PARAM_HARDWARE_TYPE_PRODUCTION_TAG);
        } else {
            hardwareType = configuration.getParamAsString(PARAM_HARDWARE_TYPE_TARGET_TAG);
        }
        return (hardwareType != null && !hardwareType.equals(MATLAB_HOST_COMPUTER));
    }

    /**
     * The substring test matches both hardware type keys, Production and Target, and any other key
     * containing that text.
     */
    public static boolean isPilBuildStatusParam(final String param) {
        return param.equals(PARAM_SAME_HARDWARE_TAG) || param.contains("param.HardwareType");
    }

    public static boolean isUseECoder(final Configuration configuration) {
        return configuration.getParamAsBoolean(PARAM_USE_ECODER_TAG);
    }

    /**
     * Requires Embedded Coder features to be on and code-only generation to be off; then only DLL
     * and LIB artifacts count as SIL/PIL builds, so MEX and EXE do not.
     */
    public static boolean isPilSilBuild(final Configuration configuration) {
        if (!isUseECoder(configuration) || isXrtCodeOnly(configuration)) {
            return false;
        } else {
            final String artifact = configuration.getParamAsString(PARAM_ARTIFACT_TAG);
            return artifact.equals(OPTION_ARTIFACT_DLL) || artifact.equals(OPTION_ARTIFACT_LIB);
        }
    }

    /**
     * Names the wrapper MEX placed next to the project file. With exactly one entry point foo.m on
     * a PIL build, the name is "foo_pil" plus the platform MEX extension. With zero or several
     * entry points, the specified GRT output name is used as the prefix instead.
     */
    @NotNull
    public static File getXilWrapperFile(final Configuration configuration) {
        final String prefix;
        if (configuration.getFileSet(FILESET_ENTRYPOINTS).getCurrentCount() == 1) {
            prefix = new FileLocation(configuration.getFileSet(FILESET_ENTRYPOINTS).getFiles().iterator().next()).getNameBeforeDot();
        } else {
            prefix = configuration.getParamAsString(PARAM_GRT_OUTPUT_SPECIFIED_TAG);
        }
        final boolean isPil = isPilBuild(configuration);
        final String wrapperName = prefix + (isPil ? "_pil" : "_sil") + Support.mexExtension();
        return new File(configuration.getFile().getParentFile(), wrapperName);
    }

    /**
     * The wrapper name without its extension fills both {0} and {1} in the resource message, and
     * the text is issued as a MATLAB warning in the command window.
     */
    public static void emitXilActiveWarning(final Configuration configuration) {
        final File xilFile = getXilWrapperFile(configuration);
        final String xilFileName = new FileLocation(xilFile.getName()).getNameBeforeDot();
        final String errorMessage = MessageFormat.format(CoderResources.getString("wfa.generateCode.verify.xilActiveWarning"), xilFileName, xilFileName);
        new Matlab().fevalConsoleOutput("warning", new Object[]{errorMessage});
    }

    public static boolean isXrtCodeOnly(final Configuration configuration) {
        return configuration.getParamAsBoolean(PARAM_XRT_GENCODEONLY_TAG);
    }

    public static boolean isMexCodeOnly(final Configuration configuration) {
        return configuration.getParamAsBoolean(PARAM_MEX_GENCODEONLY_TAG);
    }

    public static boolean isTestMode() {
        return CoderTestUtils.isTestMode();
    }

    /**
     * Mac layouts use tighter side and bottom spacing (3) than other platforms (9); all share a
     * top inset of 12.
     */
    public static Insets getDialogTopInsets() {
        return PlatformInfo.isMacintosh() ? new Insets(12, 3, 3, 3) : new Insets(12, 9, 9, 9);
    }

    public static Insets getDialogDefaultInsets() {
        return PlatformInfo.isMacintosh() ? new Insets(3, 3, 3, 3) : new Insets(9, 9, 9, 9);
    }

    /**
     * Combines the top insets' top with the default side insets. On Mac the bottom is 12 + 6 = 18
     * giving (12, 3, 18, 3); elsewhere it is (12, 9, 12, 9).
     */
    public static Insets getDialogBannerInsets() {
        final Insets topInsets = getDialogTopInsets();
        final Insets defaultInsets = getDialogDefaultInsets();
        return new Insets(topInsets.top, defaultInsets.left, topInsets.top + (PlatformInfo.isMacintosh() ? 6 : 0), defaultInsets.right);
    }

    /**
     * Off Mac the right inset is reduced to 4 so a label sits close to its component, which in
     * turn has a left inset of 4.
     */
    public static Insets getDialogLabelInsets() {
        return PlatformInfo.isMacintosh() ? getDialogDefaultInsets() : new Insets(9, 9, 9, 4);
    }

    public static Insets getDialogButtonBarInsets() {
        return PlatformInfo.isMacintosh() ? new Insets(6, 18, 14, 14) : new Insets(6, 6, 6, 6);
    }

    public static Insets getDialogLabeledComponentInsets() {
        return PlatformInfo.isMacintosh() ? getDialogDefaultInsets() : new Insets(9, 4, 9, 9);
    }

    public static int getDialogComponentAnchor() {
        return GridBagConstraints.WEST;
    }

    /**
     * Mac right-aligns labels toward their components; other platforms left-align them.
     */
    public static int getDialogLabelAnchor() {
        return (PlatformInfo.isMacintosh() ? GridBagConstraints.EAST : GridBagConstraints.WEST);
    }

    public static int getDialogDefaultAnchor() {
        return (PlatformInfo.isMacintosh() ? GridBagConstraints.CENTER : GridBagConstraints.WEST);
    }

    /**
     * On Mac the dialog grid has four columns: padding, label, component, padding; addDialogBanner
     * starts at column 1 and addBottomPadding spans 4. This adds the left pad at the caller's
     * current gridx, then the right pad at column 3. The caller's constraints are left with gridx
     * 3, horizontal fill and weightx 1.0, so they must be reset before the next add.
     */
    public static void addMacCenteringPadding(final MJPanel panel, final GridBagConstraints layout) {
        if (PlatformInfo.isMacintosh()) {
            layout.fill = GridBagConstraints.HORIZONTAL;
            layout.weightx = 1.0;

            final MJPanel leftPad = new MJPanel();
            final MJPanel rightPad = new MJPanel();

            panel.add(leftPad, layout);
            layout.gridx = 3;

            panel.add(rightPad, layout);
        }
    }

    /**
     * Starts a new row spanning every column (4 on Mac, 2 elsewhere). When wide, the pad has zero
     * insets and weighty 1.0, so it absorbs all spare vertical space. Afterwards fill, weightx and
     * weighty are restored, while gridy, gridx, gridwidth and insets keep their new values.
     */
    public static void addBottomPadding(final MJPanel panel, final GridBagConstraints layout,
                                        final boolean wide) {
        final MJPanel bottomPad = new MJPanel();
        layout.insets = wide ? new Insets(0, 0, 0, 0) : getDialogDefaultInsets();
        ++layout.gridy;
        layout.gridx = 0;
        layout.gridwidth = (PlatformInfo.isMacintosh() ? 4 : 2);
        layout.fill = wide ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        layout.weightx = 1.0;
        layout.weighty = wide ? 1.0 : 0.0;
        panel.add(bottomPad, layout);
        layout.fill = GridBagConstraints.HORIZONTAL;
        layout.weighty = 0.0;
        layout.weightx = 1.0;
    }

    /**
     * Does not advance gridy, so the banner goes in the caller's current row; titleKey is passed
     * straight to MJLabel as text and is not looked up through CoderResources.
     */
    public static void addDialogBanner(final MJPanel panel,
                                       final GridBagConstraints layout,
                                       final String titleKey) {
        layout.gridx = PlatformInfo.isMacintosh() ? 1 : 0;
        layout.gridwidth = 2;
        layout.fill = GridBagConstraints.NONE;
        layout.insets = getDialogBannerInsets();
        layout.anchor = getDialogDefaultAnchor();
        panel.add(new MJLabel(titleKey), layout);
    }

    /**
     * Only later state changes propagate; the dependent's current enabled state is not synced when
     * the listener is attached.
     */
    public static void makeDependent(final JComponent dependent,
                                     final JCheckBox dependentOn) {
        dependentOn.addItemListener(new ItemListener() {
            public void itemStateChanged(final ItemEvent e) {
                dependent.setEnabled(dependentOn.isSelected());
            }
        });
    }

    /**
     * Builds a JGoodies help bar from the three buttons and places it on a new row with no
     * vertical weight, so it keeps its preferred height.
     */
    public static void addDialogButtons(final MJPanel panel,
                                        final GridBagConstraints layout,
                                        final JButton button1,
                                        final JButton button2,
                                        final JButton button3) {
        final JPanel buttons = ButtonBarFactory.buildHelpBar(button1, button2, button3);
        layout.insets = getDialogButtonBarInsets();
        ++layout.gridy;
        layout.weighty = 0.0;
        layout.fill = GridBagConstraints.HORIZONTAL;
        panel.add(buttons, layout);
    }

    /**
     * Reads the display text of the "no" option of the HDL Coder fixed-point conversion param from
     * the registered HDL Coder target.
     */
    public static String getHDLFloatToFixedDisabledText() {
        final Target hdlCoderTarget = PluginManager.getTarget("target.matlab.hdlcoder");
        final Param param = hdlCoderTarget.getParam("param.fixptconv.enum.needfixedpoint");
        return param.getOptions().get("option.fixptconv.enum.needfixedpoint.no");
    }

    /**
     * Only the HDL Coder target uses the script file set; every other target key maps to the
     * testbench file set.
     */
    public static String getTestFileSetKey(final ReadableConfiguration configuration) {
        if (configuration.getTargetKey().equals("target.matlab.hdlcoder")) {
            return FILESET_SCRIPTFILE;
        } else {
            return FILESET_TESTBENCH; //Coder targets use testbench fileset
        }
    }

    public static FileSetInstance getTestFileSet(final ReadableConfiguration configuration) {
        return configuration.getFileSet(getTestFileSetKey(configuration));
    }

    /**
     * The preferred size is the icon plus a fixed margin, recomputed on each call. A 16x16 icon
     * gives 22x20 on Mac and 24x24 elsewhere. On Mac the button also gets the gradient button
     * style.
     */
    public static MJButton createSmallButton(final Icon icon, final String toolTipText) {
        final MJButton button = new MJButton(icon) {
            @Override
            public Dimension getPreferredSize() {
                return new Dimension(
                        icon.getIconWidth() + (PlatformInfo.isMacintosh() ? 6 : 8),
                        icon.getIconHeight() + (PlatformInfo.isMacintosh() ? 4 : 8));
            }
        };

        button.setToolTipText(toolTipText);
        if (PlatformInfo.isMacintosh()) {
            button.putClientProperty("JButton.buttonType", "gradient"); //NON-NLS
        }

        return button;
    }

    /**
     * Null-safe via Objects.equals: two nulls are equal, while a null and a non-null value are
     * different.
     */
    public static boolean areValuesDifferent(final Object value1,
                                             final Object value2) {
        return !Objects.equals(value1, value2);
    }

    public static boolean areEqual(final Object value1,
                                   final Object value2) {
        return !areValuesDifferent(value1, value2);
    }

    /**
     * Duplicates collapse, and the returned set cannot be modified; no arguments or a null array
     * give the shared empty set.
     */
    public static <T> Set<T> constantSet(final T... values) {
        if (values == null || values.length == 0) {
            return Collections.emptySet();
        } else {
            return Collections.unmodifiableSet(new HashSet<T>(Arrays.asList(values)));
        }
    }

    /**
     * Null converted values are skipped. The strict > keeps the first of equal maxima, and an
     * empty collection or all-null values yield null.
     */
    public static <T, V extends Comparable<V>> V maxValue(final Collection<T> items,
                                                          final Converter<T, V> fcn) {
        V maxValue = null;
        for (final T item : items) {
            final V value = fcn.convert(item);
            if (value != null && (maxValue == null || value.compareTo(maxValue) > 0)) {
                maxValue = value;
            }
        }

        return maxValue;
    }

    /**
     * On the MATLAB thread this asks MATLAB for pwd synchronously and wraps any failure in
     * IllegalStateException. From any other thread, or without MATLAB, it reads the current folder
     * from the path model instead.
     */
    public static File getCurrentDirectory() {
        if (Matlab.isMatlabAvailable() && NativeMatlab.nativeIsMatlabThread()) {
            try {
                final Object rawPath = Matlab.mtFeval("pwd", new Object[0], 1);
                return new File((String) rawPath);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        } else {
            return MatlabPathModel.getInstance().getCurrentFolder().toFile();
        }
    }

    /**
     * Runs MATLAB's which asynchronously and returns before the result arrives. The receiver later
     * gets a File, or null when the call failed, returned a non-string, or found nothing (empty
     * string).
     */
    public static void which(final String files,
                             final ParameterRunnable<File> fileReceiver) {
        new Matlab().feval("which", new Object[]{files}, 1, new CompletionObserver() {
            public void completed(final int i,
                                  final Object o) {
                final File file;
                if (Matlab.getExecutionStatus(i) == 0 && o instanceof String && !((String) o).isEmpty()) {
                    file = new File((String) o);
                } else {
                    file = null;
                }
                fileReceiver.run(file);
            }
        });
    }

    /**
     * Builds MATLAB source text such as fimath('Name1', true, 'Name2', 'value'). Boolean and
     * Integer properties are written bare, while SyntaxEnum values are quoted by their syntax
     * string. Property names go from upper case to camel case, and an empty collection gives
     * "fimath()".
     */
    public static String fimathToString(final Collection<FiMathProperty> fiMathPropertyCollection, final IDPAttributes attributes) {
        final StringBuilder fiMathString = new StringBuilder();
        fiMathString.append("fimath(");
        for (final FiMathProperty property : fiMathPropertyCollection) {
            fiMathString.append("'");
            fiMathString.append(StringUtils.upperCaseToCamelCase(property.toString(), true));
            fiMathString.append("', ");
            final Class type = property.getBinder().getType();
            final Object value = property.getBinder().getData(attributes);
            if (type.equals(Boolean.class) || type.equals(Integer.class)) {
                fiMathString.append(value);
            } else if (value instanceof SyntaxEnum) {
                fiMathString.append("'");
                fiMathString.append(((SyntaxEnum) value).toSyntaxString());
                fiMathString.append("'");
            }
            fiMathString.append(", ");
        }

        // Drop the trailing separator, if any property was written.
        if (!fiMathPropertyCollection.isEmpty()) {
            fiMathString.setLength(fiMathString.length() - 2);
        }
        fiMathString.append(")");
        return fiMathString.toString();
    }

    /**
     * Parses text in the form fimathToString produces back into the attributes. Quotes,
     * parentheses, commas, spaces and tabs are all delimiters, so after skipping the first token
     * (the leading function name) the tokens alternate key, value. Unknown keys are ignored, and
     * enum values are matched by syntax string.
     */
    public static void stringToFimath(final String fimathParam,
                                      final IDPAttributes dataTypeAttributes) {
        try {
            final StringTokenizer st = new StringTokenizer(fimathParam, ", ()\t'\"");
            st.nextToken();
            while (st.hasMoreTokens()) {
                final String key = st.nextToken();
                final String value = st.nextToken();
                final FiMathProperty property = FiMathProperty.getByName(key);
                if (property != null) {
                    if (property.getBinder().getType().equals(Boolean.class)) {
                        property.getBinder().setData(dataTypeAttributes, Boolean.parseBoolean(value));
                    } else if (property.getBinder().getType().equals(Integer.class)) {
                        property.getBinder().setData(dataTypeAttributes, Integer.parseInt(value));
                    } else if (property.getBinder().getType().isEnum()) {
                        for (final Object e : property.getBinder().getType().getEnumConstants()) {
                            if (((SyntaxEnum) e).toSyntaxString().equals(value)) {
                                property.getBinder().setData(dataTypeAttributes, e);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Malformed input, such as a key with no value (NoSuchElementException) or a
            // non-numeric integer, ends parsing silently. Properties set before the failure keep
            // their new values; only NullPointerException escapes.
            if (e instanceof NullPointerException) {
                throw e;
            }
        }
    }

    /**
     * Walks the param sets in target order and their params within each; a null filter accepts
     * everything at that level.
     */
    public static void forEachParam(final ParameterRunnable<Param> paramReceiver,
                                    final Target target,
                                    @Nullable final Predicate<ParamSet> paramSetFilter,
                                    @Nullable final Predicate<Param> paramFilter) {
        for (final ParamSet paramSet : target.getParamSets()) {
            if (paramSetFilter == null || paramSetFilter.accept(paramSet)) {
                for (final Param param : paramSet.getParams()) {
                    if (paramFilter == null || paramFilter.accept(param)) {
                        paramReceiver.run(param);
                    }
                }
            }
        }
    }

    /**
     * Copies each param value stored in the named source profile into every other profile of the
     * target that supports that param. Params without support in the source profile, or without a
     * value there, are left alone.
     */
    public static void mirrorParamsFromProfile(final Configuration configuration,
                                               final String sourceProfileName) {
        final ProfileManager profileManager = configuration.getProfileManager();
        final Profile sourceProfile = configuration.getTarget().getProfile(sourceProfileName);
        // Copied into a new list so removing the source profile does not change the target's own
        // profile collection.
        final Collection<Profile> otherProfiles = new LinkedList<>(configuration.getTarget().getProfiles());
        otherProfiles.remove(sourceProfile);
        forEachParam(new ParameterRunnable<Param>() {
            public void run(final Param param) {
                if (profileManager.hasAnyProfileSupport(param) && profileManager.hasProfileSupport(sourceProfile, param) && profileManager.hasProfileValue(sourceProfile, param)) {
                    for (final Profile otherProfile : otherProfiles) {
                        if (profileManager.hasProfileSupport(otherProfile, param)) {
                            profileManager.setProfileValue(otherProfile, param, profileManager.getProfileValue(sourceProfile, param));
                        }
                    }
                }
            }
        }, configuration.getTarget(), null, null);
    }

    /**
     * CRC32 over each entry point's custom data XML, in file set iteration order, then over the
     * project globals. The result is a decimal string of the unsigned 32-bit value. Bytes come
     * from the platform default charset, and a different file order yields a different checksum.
     */
    public static String generateAnnotationChecksum(final Configuration configuration, final boolean storeChecksum) {
        final CRC32 crc32 = new CRC32();
        final FileSetInstance fileSet = configuration.getFileSet(FILESET_ENTRYPOINTS);
        for (final File entryPoint : fileSet.getFiles()) {
            final XmlReader customData = fileSet.getCustomData(entryPoint);
            if (customData != null) {
                crc32.update(customData.getXML().getBytes());
            }
        }

        final String globals = IdpStorage.getProjectGlobals(configuration);
        if (globals != null) {
            crc32.update(globals.getBytes());
        }

        final String newChecksum = String.valueOf(crc32.getValue());
        if (storeChecksum) {
            configuration.setParamAsString(PARAM_ANNOTATION_CHECKSUM, newChecksum);
        }

        return newChecksum;
    }

    /**
     * Reads the stored checksum before regenerating with storeChecksum true, so this call also
     * records the new value. Calling it twice with no change in between returns false the second
     * time; a missing stored checksum counts as outdated.
     */
    public static boolean isAnnotationChecksumOutdated(final Configuration configuration) {
        final String oldChecksum = configuration.getParamAsString(PARAM_ANNOTATION_CHECKSUM);
        final String newChecksum = generateAnnotationChecksum(configuration, true);
        return oldChecksum == null || !oldChecksum.equals(newChecksum);
    }

    public static boolean isBuildChecksumOutdated(final Configuration configuration) {
        return configuration.getBuildchecksum() == null || configuration.isBuildChecksumOutdated();
    }

    /**
     * Records PIL or SIL from isPilBuild when verifying, otherwise None, then force-saves the
     * project so the mode is persisted immediately.
     */
    public static void setSilPilBuildFlag(final Configuration configuration, final boolean verification) {
        if (verification) {
            if (isPilBuild(configuration)) {
                configuration.setParamAsString("param.VerificationMode", "option.VerificationMode.PIL");
            } else {
                configuration.setParamAsString("param.VerificationMode", "option.VerificationMode.SIL");
            }
        } else {
            configuration.setParamAsString("param.VerificationMode", "option.VerificationMode.None");
        }
        ProjectManager.forceSave(configuration.getProject());
    }

    /**
     * Severities at or above ERROR count as true errors; anything below, such as warnings, does
     * not, and an empty collection returns true.
     */
    public static boolean hasNoTrueErrors(final Collection<BuildError> errors) {
        for (final BuildError error : errors) {
            if (error.getSeverity().compareTo(BuildErrorSeverity.ERROR) >= 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Shows the errors in the "build" tab under the build-errors label; showCoderErrorsTab
     * activates that same tab ID.
     */
    public static void showCoderErrorsInOutputPane(final TabbedOutputContext context, final List<BuildError> errors) {
        context.showErrors("build", "build-errors", BUILD_ERRORS_LABEL, true, null, errors, true);
    }

    /**
     * Translates the MATLAB structure into model objects. The function name serves as both name
     * arguments of Function, and the file path comes straight from the structure.
     */
    public static List<PotentialDifference> convertPotentialDifferences(final Object o) {
        final List<InferenceMI.PotentialDifference> options = StructureUtils.translate(InferenceMI.PotentialDifference.class, o);
        final List<PotentialDifference> result = new LinkedList<>();
        for (final InferenceMI.PotentialDifference option : options) {
            final Function function = new Function(new File(option.file), option.functionName, option.functionName);
            result.add(new PotentialDifference(option.id, function, option.position, option.length, option.text));
        }

        return result;
    }

    /**
     * Drops later entries whose ID was already seen, keeping the first occurrence and the original
     * order, before showing them.
     */
    public static void showPotentialDifferences(final TabbedOutputContext context, final List<PotentialDifference> potentialDifferences) {
        final List<PotentialDifference> filtered = new LinkedList<>();
        final Set<String> ids = new HashSet<>();
        for (final PotentialDifference difference : potentialDifferences) {
            if (ids.add(difference.getId())) {
                filtered.add(difference);
            }
        }
        context.showCodegenMessages("potential-differences", "potential-differences", POTENTIAL_DIFFERENCES_LABEL, filtered);
    }

    public static void showCoderErrorsTab(final TabbedOutputContext context) {
        context.activateTab("build");
    }

    public static boolean isStringNullOrEmpty(final String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Only P-files and MEX files can shadow. If the entry point is a MATLAB code file, the test is
     * whether its base name matches; otherwise it is whether a same-named .m file sits beside the
     * file. For example, foo.mexw64 next to foo.m shadows it.
     */
    public static boolean isShadowing(final File file,
                                      @Nullable final File entryPoint) {
        if (!MLFileUtils.isPFile(file.getAbsolutePath()) && !MLFileUtils.isMexFile(file.getAbsolutePath())) {
            return false;
        }

        final String funcName = new FileLocation(file).getNameBeforeDot();
        if (entryPoint != null && MLFileUtils.isMatlabCodeFile(entryPoint.getAbsolutePath())) {
            return new FileLocation(entryPoint).getNameBeforeDot().equals(funcName);
        } else {
            return new File(file.getParentFile(), funcName + ".m").exists();
        }
    }

    /**
     * Returns true only for a severity strictly above WARNING; an empty collection returns false.
     */
    public static boolean isContainsErrors(final Collection<BuildError> errors) {
        for (final BuildError error : errors) {
            if (error.getSeverity().compareTo(BuildErrorSeverity.WARNING) > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Puts the separator only between items, so ["a", "b", "c"] with ", " gives "a, b, c" and an
     * empty collection gives "".
     */
    public static String concatenateWithSeparator(final Collection<String> items, final String separator) {
        final StringBuilder builder = new StringBuilder();
        for (final Iterator<String> iterator = items.iterator(); iterator.hasNext(); ) {
            builder.append(iterator.next());
            if (iterator.hasNext()) {
                builder.append(separator);
            }
        }
        return builder.toString();
    }

    /**
     * True only when the target language param is exactly the C++ option; setCPlusPlus writes
     * either that option or the C option.
     */
    public static boolean isCPlusPlus(final Configuration configuration) {
        return configuration.getParamAsString(PARAM_TARGET_LANG).equals("option.TargetLang.CPP");
    }

    public static void setCPlusPlus(final Configuration configuration, final boolean cpp) {
        configuration.setParamAsString(PARAM_TARGET_LANG, cpp ? "option.TargetLang.CPP" : "option.TargetLang.C");
    }

    /**
     * True when the model's active input sources are the fixed-point source set, compared with
     * equals.
     */
    public static boolean isUsingFixPtSource(CoderApp app) {
        return app.getModel().getActiveInputSourceSet().equals(app.getModel().getFixedPointSourceSet());
    }

    /**
     * If {@code rootDir} is non-null and exists, stores it as the last output root of {@code buildType} for
     * {@code configuration}, relative to the configuration file's folder when the path can be relativized,
     * otherwise unchanged. If {@code rootDir} is null or does not exist, clears that param instead.
     * <p>
     * If {@code configuration} is {@linkplain Configuration#isFrozen() frozen}, this method does nothing.
     * </p>
     *
     * @param configuration the configuration, not null
     * @param rootDir the output root directory to save
     * @param buildType the reference build type
     */
    public static void storeLastOutputRoot(final Configuration configuration, final String rootDir,
            final CoderBuildType buildType) {
        storeLastOutputRoot(configuration, new File(rootDir), buildType);
    }

    /**
     * @see #storeLastOutputRoot(Configuration, String, CoderBuildType)
     */
    public static void storeLastOutputRoot(final Configuration configuration, final File rootDir,
            final CoderBuildType buildType) {

        if (configuration.isFrozen()) {
            return;
        }

        // A non-existent or null directory stores null, which clears the param. With the project
        // in /proj and the output in /proj/codegen/mex/foo, "codegen/mex/foo" is stored. A root
        // elsewhere relativizes to a path with ".." steps.
        final String rootDirStr;
        if (rootDir != null && rootDir.exists()) {
            final Path rootDirPath = rootDir.toPath();
            final Path configurationPath = configuration.getFile().getParentFile().toPath();

            Path relativeRoot = null;
            try {
                // relativize throws IllegalArgumentException when the two paths cannot be related,
                // for example different Windows drive roots; the absolute path is stored then.
                relativeRoot = configurationPath.relativize(rootDirPath);
            } catch (final IllegalArgumentException e) {
                // relativeRoot will be null
            }

            if (relativeRoot != null) {
                rootDirStr = relativeRoot.toString();
            } else {
                rootDirStr = rootDirPath.toString();
            }
        } else {
            rootDirStr = null;
        }

        configuration.setParamAsString(buildType.getLastOutputRootKey(), rootDirStr);
        
        if (configuration.isFrozen()) {
            ProjectManager.forceSave(configuration.getProject());
        }
    }

    /**
     * Retrieves the last output root directory recorded for {@code configuration} by calls to
     * {@link #storeLastOutputRoot(Configuration, String, CoderBuildType)}.
     * 
     * @param configuration the configuration, not null
     * @param buildType the reference build type; if null, {@link CoderBuildType#PRIMARY} is used
     * @return the last output root, or null if there is not one
     */
    @Nullable
    public static String getLastOutputRoot(@NotNull final Configuration configuration,
            @Nullable final CoderBuildType buildType) {
        return configuration.getParamAsString(
                (buildType == null ? CoderBuildType.PRIMARY : buildType).getLastOutputRootKey());
    }

    /**
     * Retrieves the last output root directory recorded for {@code configuration} by calls to
     * {@link #storeLastOutputRoot(Configuration, String, CoderBuildType)}, resolved against the
     * configuration file's folder if it is relative.
     * 
     * @param configuration the configuration, not null
     * @param buildType the reference build type; if null, {@link CoderBuildType#PRIMARY} is used
     * @return the last output root, or null if there is not one (i.e. the param is null or blank)
     */
    @Nullable
    public static File getLastOutputRootFile(@NotNull final Configuration configuration,
            @Nullable final CoderBuildType buildType) {
        // Blank or whitespace-only values count as unset. A relative stored value is resolved
        // against the project file's folder, undoing the relativizing done in storeLastOutputRoot.
        final String lastOutputRootStr = getLastOutputRoot(configuration, buildType);

        if (lastOutputRootStr != null && !lastOutputRootStr.trim().isEmpty()) {
            final File lastOutputRoot = new File(lastOutputRootStr);
            return (lastOutputRoot.isAbsolute())
                    ? lastOutputRoot
                    : new File(configuration.getFile().getParentFile(), lastOutputRoot.getPath());
        } else {
            return null;
        }
    }

    /**
     * Returns the file path to where the GUI serializes reports. Calculated from the last output root,
     * falling back to the configuration file's folder.
     * 
     * @param configuration the configuration, not null
     * @param buildType the reference build type; if null, {@link CoderBuildType#PRIMARY} is used
     * @return the GUI report file
     */
    @NotNull
    public static File resolveGuiReportFile(@NotNull final Configuration configuration, @Nullable final CoderBuildType buildType) {
        // Uses the project file's folder when no output root was recorded, and prefixes the file
        // name with the build type's short key, for example <shortKey>GuiReport.mat.
        File defaultOutputDir = getLastOutputRootFile(configuration, buildType);

        if (defaultOutputDir == null) {
            defaultOutputDir = configuration.getFile().getParentFile();
        }

        final String prefix = ((buildType != null) ? buildType : CoderBuildType.PRIMARY).getShortKey();
        return  new File(defaultOutputDir, prefix + GUI_REPORT_MAT_FILENAME);
    }

    /**
     * For entry point /w/foo.m with generated suffix S, this gives
     * /w/codegen/foo/fixpt/fxptmp/foo_wrapperS/html/index.html.
     */
    public static File resolveFixedPointInferenceReportFile(final CoderAppModel model) {
        final File entryPoint = model.getEntryPoint();
        final String entryPointName =
                new FileLocation(entryPoint.getName()).getNameBeforeDot();
        final String extension = FixedPointDataAdapterFactory.create(
                model.getConfiguration()).getGeneratedFileSuffix();
        return new File(entryPoint.getParentFile(), "codegen" + File.separator
                + entryPointName + File.separator + "fixpt" + File.separator +
                "fxptmp" + File.separator + entryPointName + "_wrapper" + extension +
                File.separator + "html" + File.separator + "index.html");
    }

    /**
     * Get the pre-build checksum from the configuration.
     *
     * @param configuration the configuration, not null
     * @param buildType the build type, not null
     * @return checksum, or null
     */
    public static String getPreBuildChecksum(final Configuration configuration, final CoderBuildType buildType) {
        return configuration.getParamAsString(buildType.getPreBuildChecksumKey());
    }

    /**
     * Update the pre-build checksum of the specified build type to match the current configuration state.
     *         
     * @param configuration the configuration, not null
     * @param buildType the build type, not null
     */
    public static void updatePrebuildChecksum(final Configuration configuration, final CoderBuildType buildType) {
        // Stores the configuration's current checksum under the build type's own key, so each
        // build type tracks its pre-build state separately.
        configuration.setParamAsString(buildType.getPreBuildChecksumKey(), configuration.generateChecksum());
    }

    /**
     * @return true if the configuration has Embedded Coder features and the embedded coder toolbox is installed
     */
    public static boolean hasEcoder(final Configuration configuration) {
        // Needs both the configuration flag and an installed Embedded Coder toolbox.
        return configuration.getParamAsBoolean("param.HasECoderFeatures") && ProjectManager.hasToolbox("embeddedcoder"); // NON-NLS
    }

    /**
     * @return true if both embedded coder the toolbox and polyspace toolbox are installed
     */
    public static boolean hasPolyspaceIntegration() {
        // Short-circuits: the Embedded Coder check runs only when Polyspace Bug Finder is
        // installed.
        boolean result = true;

        result = result && ProjectManager.hasToolbox("polyspacebugfinder"); // NON-NLS
        result = result && ProjectManager.hasToolbox("embeddedcoder"); // NON-NLS

        return result;
    }

    /**
     * @return true if Gpu Coder integration is available and the configuration reports Gpu Coder
     */
    public static boolean hasGpuCoder(final Configuration configuration) {
        // All three must hold: the GPU Coder feature switch, a unified target, and the HasGpuCoder
        // param; isGpuCoderEnabled differs only in reading the enabled param.
        return FeatureSwitches.isGpuCoderIntegrationEnabled() &&
                UnifiedTargetFactory.isUnifiedTarget(configuration.getTarget()) &&
                configuration.getParamAsBoolean(PARAM_HAS_GPUCODER);
    }

    /**
     * @return true if Gpu Coder integration is available and Gpu Coder is enabled for the current configuration
     */
    public static boolean isGpuCoderEnabled(final Configuration configuration) {
        return FeatureSwitches.isGpuCoderIntegrationEnabled() &&
                UnifiedTargetFactory.isUnifiedTarget(configuration.getTarget()) &&
                configuration.getParamAsBoolean(PARAM_ENABLE_GPU_CODE);
    }

    /**
     * Sets the paramater in configuration to enable or disable GpuCode Generation.
     * Parameter is set only if GpuCoder integration feature is enabled
     */
    public static void setGpuCoderEnabled(final Configuration configuration,
                                          final boolean value) {
        // With the feature switch off, the param is left untouched, so a stored value survives
        // until the switch is on.
        if (FeatureSwitches.isGpuCoderIntegrationEnabled()) {
            configuration.setParamAsBoolean(PARAM_ENABLE_GPU_CODE, value);
        }
    }

    /**
     * @return true gpu is available and configured
     */
    public static boolean hasGpu(@NotNull final Configuration configuration) {
        try {
            // A NullPointerException from a configuration without a target or param is treated as
            // no GPU instead of propagating.
            return UnifiedTargetFactory.isUnifiedTarget(configuration.getTarget()) &&
                    configuration.getParamAsBoolean(PARAM_HAS_GPU);
        } catch (NullPointerException e) {
            // An incomplete configuration is treated as having no GPU.
            return false;
        }
    }

    public static String getActiveTargetName(final Configuration configuration) {
        return configuration.getParamAsString(PARAM_ACTIVE_TARGET);
    }

    public static HardwareType getActiveTargetType(final Configuration configuration) {
        // The option value is converted by HardwareType, so unknown or null values behave as
        // fromOptionValue handles them.
        return HardwareType.fromOptionValue(configuration.getParamAsString(PARAM_ACTIVE_TARGET_TYPE));
    }

    /**
     * Evaluates, through the variable graph, every param of the param sets that belong to the C or MEX profile.
     *
     * @param configuration the target configuration object containing our params
     */
    public static void updateAllMatlabCoderParams(@NotNull final Configuration configuration) {
        // Only param sets tagged with the C or MEX profile are visited; each value is read and
        // discarded, so the call is made for its effect of making the variable graph evaluate the
        // param.
        for (final ParamSet s : configuration.getTarget().getParamSets()) {
            final Set<String> profiles = s.getProfileKeys();
            if (profiles.contains(C_PROFILE_TAG) || profiles.contains(MEX_PROFILE_TAG)) {
                for (final Param param :  s.getParams()) {
                    configuration.getVariableGraph().getValue(param.getKey());
                }
            }
        }
    }

    /**
     * Create the listener that marks MATLAB as exiting and runs all registered shutdown callbacks.
     *
     * @return the shared shutdown listener
     */
    private static GlobalEventListener createProxyShutdownListener() {
        return new GlobalEventListener() {
            @Override
            public void actionPerformed(final String action) {
                // The exiting flag is set before any callback runs, so callbacks and other threads
                // already see isMatlabShuttingDown as true.
                if (action.equals("shutdown")) { //NON-NLS
                    sMatlabExiting = true;
                    // Iterates over a copy of the values, so a callback that removes itself or
                    // adds another does not disturb this loop; callbacks run in registration
                    // order.
                    for (final Runnable callback : new LinkedList<>(sMatlabShutdownListeners.values())) {
                        callback.run();
                    }
                }
            }
        };
    }

    /**
     * Return true if matlab is currently shutting down
     */
    public static boolean isMatlabShuttingDown() {
        return sMatlabExiting;
    }
    
    /**
     * Notify <code>callback</code> when MATLAB is about to exit. The callback will
     * always be executed on the EDT.
     *
     * @param callback the callback to notify
     */
    public static void addMatlabShutdownCallback(final Runnable callback) {
        addMatlabShutdownCallback(callback, true);
    }

    /**
     * Notify <code>shutdownCallback</code> when MATLAB is about to exit.
     *
     * @param shutdownCallback the callback to notify
     * @param onEventDispatchThread whether the callback should be run on the EDT
     */
    public static void addMatlabShutdownCallback(final Runnable shutdownCallback, final boolean onEventDispatchThread) {
        // The shared listener is registered only on the first add, when the map is empty. Adding
        // the same callback again replaces its wrapper but keeps its original position in the
        // order.
        synchronized (sMatlabShutdownListeners) {
            if (sMatlabShutdownListeners.isEmpty()) {
                GlobalEventManager.addListener("shutdown", sSharedShutdownListener);
            }
            sMatlabShutdownListeners.put(shutdownCallback, onEventDispatchThread
                    ? new Runnable() {
                        @Override
                        public void run() {
                            // The wrapper hands the callback to the EDT instead of running it on
                            // the thread that delivered the shutdown event.
                            MJUtilities.runOnEventDispatchThread(shutdownCallback);
                        }
                    }
                    : shutdownCallback);
        }
    }

    /**
     * Remove a callback
     *
     * @param shutdownCallback the callback to remove
     */
    public static void removeMatlabShutdownCallback(final Runnable shutdownCallback) {
        // Removal uses the same callback object that was added. Once the last callback is gone the
        // shared listener is unregistered, and a later add registers it again.
        synchronized (sMatlabShutdownListeners) {
            sMatlabShutdownListeners.remove(shutdownCallback);
            if (sMatlabShutdownListeners.isEmpty()) {
                GlobalEventManager.removeListener("shutdown", sSharedShutdownListener);
            }
        }
    }
}
