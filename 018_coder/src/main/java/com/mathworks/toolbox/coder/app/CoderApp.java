/*
 * Creates, shows and tears down one workflow window per project around a CoderAppModel that is
 * built asynchronously. The static entry points first ask CoderRegistry to close any open apps,
 * then construct an app whose model callback calls setup on the event dispatch thread. setup
 * installs facets and either realizes the GUI at once or waits for a fixed-point restoration
 * preload to finish. realizeGui builds the frame, advisor, key bindings and MATLAB notification
 * subscription, then runs the tasks queued by whenRealized. close hides the window, runs a
 * MATLAB-side close callback at most once, then disposes the Java objects and unregisters the app,
 * using a static busy flag and idle task shared by all instances.
 */
package com.mathworks.toolbox.coder.app;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.mlwidgets.help.CSHelpTopicMap;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.ProjectComponent;
import com.mathworks.project.api.UnavailableTargetException;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.NewOrOpenDialog;
import com.mathworks.project.impl.ProjectGUI;
import com.mathworks.project.impl.model.ProjectManager;
import com.mathworks.project.impl.model.Target;
import com.mathworks.project.impl.plugin.PluginManager;
import com.mathworks.project.impl.settingsui.ParamWidgetBinder;
import com.mathworks.services.Prefs;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.toolbox.coder.app.ide.EditManager;
import com.mathworks.toolbox.coder.app.ide.IDEView;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointController;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointRestorationHelper;
import com.mathworks.toolbox.coder.hardware.HardwarePanel;
import com.mathworks.toolbox.coder.mb.impl.MessageBusImpl;
import com.mathworks.toolbox.coder.mb.impl.MessagingSystem;
import com.mathworks.toolbox.coder.model.CoderFileSupport;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.util.LeakableObject;
import com.mathworks.toolbox.coder.web.embed.WidgetFactory;
import com.mathworks.toolbox.coder.wfa.CoderStepModel;
import com.mathworks.toolbox.coder.wfa.CoderStepViewFactory;
import com.mathworks.toolbox.coder.wfa.CoderWorkflowFrame;
import com.mathworks.toolbox.coder.wfa.WorkflowAdvisor;
import com.mathworks.toolbox.coder.wfa.build.CodeGenerationUtils;
import com.mathworks.toolbox.coder.wfa.core.Animator;
import com.mathworks.toolbox.coder.wfa.core.Step;
import com.mathworks.toolbox.coder.wfa.core.StepModel;
import com.mathworks.toolbox.coder.wfa.core.StepView;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.toolbox.coder.widgets.MatlabPrefWatcher;
import com.mathworks.util.Converter;
import com.mathworks.util.Pair;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.Predicate;
import com.mathworks.widgets.SyntaxTextPane;

import java.awt.AWTKeyStroke;
import java.awt.Component;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class is the app front-end for {@link com.mathworks.toolbox.coder.app.CoderAppModel}. It is responsible for the life
 * cycle of the user interface and the conversation with the backend.
 */
public final class CoderApp extends LeakableObject {
    /**
     * Value fId holds until the registry assigns an id. getAppId throws while fId still holds it,
     * and a MATLAB notification sent with this value is accepted by every app's subscriber.
     */
    static final int UNBOUND_APP_ID_SENTINEL = -1;
    /**
     * Key of the configuration entry in a unified project's XML that names the legacy target the
     * project came from; the loading constructor reads it to decide how to retarget.
     */
    static final String LEGACY_PROJECT_VAR = "var.LegacyTarget";
    private static final Set<File> sPendingProjects = new HashSet<File>();
    
    /**
     * Deprecated preference for C. It is now only used to remove any legacy references
     * we might still have for it hanging around on a user's system.
     */
    private static final String DEPRECATED_C_FEATURE_SWITCH      = "CoderForceUnifiedUI";
    /**
     * Deprecated preference for HDL Coder. It is now only used to remove any legacy references
     * we might still have for it hanging around on a user's system.
     */
    private static final String DEPRECATED_HDL_FEATURE_SWITCH  = "HDLCoderForceUnifiedUI";
    
    /**
     * Preference controlling whether the unified UI is used for C. It is set by
     * setUnifiedUIEnabledForC.
     */
    
    private static final String C_FEATURE_SWITCH             = "CoderUnifiedUIEnabled";
    
    /**
     * Preference controlling whether the unified UI is used for HDL Coder. It is set by
     * setUnifiedUIEnabledForHDL.
     */
    
    private static final String HDL_FEATURE_SWITCH             = "HDLCoderUnifiedUIEnabled";
    
    /**
     * Lock for the static sBusy flag and sTaskWhenIdle, which all instances share. close sets the
     * flag under it, and setIdleAndRunQueued clears the flag and takes the queued task under it.
     */
    private static final Object IDLE_MUTEX = new Object();
    
    /**
     * Default value of the C feature switch.
     */
    
    private static final boolean USING_C_UNIFIED_UI_BY_DEFAULT = true;
    
    /**
     * Default value of the HDL feature switch.
     */
    
    private static final boolean USING_HDL_UNIFIED_UI_BY_DEFAULT = false;

    static {
        // Runs once when the class loads. When the registry closes an app to make room for
        // another, this predicate shows a notice naming the product and project file. The notice
        // appears when there is no app, or when the app's project is neither temporary nor under
        // an overwrite warning. The predicate returns true in every case, so it never blocks the
        // close.
        CoderRegistry.getInstance().addClosePredicate(new Predicate<CoderRegistry.CloseContext>() {
            public boolean accept(CoderRegistry.CloseContext context) {
                if (context.getApp() == null ||
                    !context.getApp().getModel().isTemporaryProjectFile() &&
                    !context.getApp().getModel().hasOverwriteWarning()) {
                    String message = MessageFormat.format(CoderResources.getString("wfa.project.closeOpen.message"),
                                                          context.getProduct().getProductLabel(),
                                                          context.getProjectFile().getName());
                    MJOptionPane.showMessageDialog(context.getRepresentativeComponent(), message,
                                                   CoderResources.getString("wfa.project.closeOpen.title"),
                                                   MJOptionPane.PLAIN_MESSAGE);
                }
                return true;
            }
        });
    }
    
    /**
     * Created per instance and passed to the MATLAB close callback together with the
     * configuration, both from close and from forceMatlabCleanup.
     */
    private final BulkGuiState fBulkGuiState;
    /**
     * Registered with MatlabJavaNotifier only at the end of GUI realization, and removed on close
     * or after a failed load.
     */
    private final MatlabJavaNotifier.MatlabJavaSubscriber fMatlabJavaSubscriber;
    /**
     * Either the wrapper's bus or a new one. close shuts the bus down only when no wrapper bus
     * exists, which means only when this app created it.
     */
    private final MessageBusImpl fMessageBus;

    private final AppWrapper fAppWrapper;
    private CoderAppModel fModel;
    private CoderWorkflowFrame fWorkflowFrame;
    private MJFrame fFrame;
    private Animator fAnimator;
    private GlassPaneManager fGlassPane;
    private ParamWidgetBinder fBinder;
    private FixedPointController fFixedPointController;
    private WorkflowAdvisor fAdvisor;
    private WidgetFactory fWidgetFactory;
    /**
     * Artifacts passed to setup and held until realizeGui consumes them. Once realizeGui has
     * started, the field is null, which tells later realizeGui calls to return at once.
     */
    private Pair<GenericArtifact, Artifact> fInitialArtifacts;
    /**
     * Tasks that wait for the GUI. realizeGui sets this to null after taking the tasks, and from
     * then on whenRealized runs new tasks immediately.
     */
    private Queue<Runnable> fWhenRealized = new LinkedList<Runnable>();

    private final Runnable fShutdownCallback;
    /**
     * Written from the model callbacks and read by getAppId and the notification subscriber, hence
     * volatile.
     */
    private volatile int fId;
    /**
     * Makes sure the MATLAB-side project close callback runs at most once, whether close or the
     * MATLAB shutdown callback reaches it first.
     */
    private volatile boolean sMatlabDisposed;
    private boolean fRealizeNow;

    /**
     * Set by the first close. Any later close only runs its continuation.
     */
    private boolean fDisposed;

    /**
     * Create and launch a new instance of the Coder workflow app for C generation.
     */
    public static void run() throws Exception {
        // Defaults to the C choice set with a MEX file selected.
        run(GenericArtifact.C, Artifact.MEX_FILE);
    }

    /**
     * Create and launch a new instance of the Coder workflow app.
     * @param artifact the parameter choice set to use
     * @param defaultArtifact artifact to select by default
     */
    public static void run(final GenericArtifact artifact, @Nullable final Artifact defaultArtifact) {
        // No wrapper and no post-setup action.
        run(artifact, defaultArtifact, null, null);
    }

    /**
     * Create and launch a new instance of the Coder workflow app.
     * @param artifact the parameter choice set to use
     * @param defaultArtifact artifact to select by default
     * @param wrapper the (possibly {@code null}) GUI to wrap the app
     * @param postSetup an action to perform once the app is created
     */
    public static void run(final GenericArtifact artifact, 
                           @Nullable final Artifact defaultArtifact,
                           @Nullable final AppWrapper wrapper,
                           @Nullable final ParameterRunnable<CoderApp> postSetup) {
        // Other open apps close first, and the new app is built only in the action the registry
        // runs afterwards. An IOException from model creation becomes an error dialog instead of
        // propagating.
        runWhenAllClosed(true, new Runnable() {
            public void run() {
                try {
                    new CoderApp(CoderWorkflowFrame.class, artifact, defaultArtifact, wrapper, postSetup);
                } catch (IOException e) {
                    showProjectCreationError(e);
                }
            }
        });
    }

    /**
     * Create and launch a Coder workflow app for code generation
     */
    public static void runMatlabCoder() throws Exception {
        // When the preference switches the unified UI off, the legacy new-or-open project dialog
        // for the plugin is shown instead.
        if (isUsingUnifiedUIForC()) {
            run(GenericArtifact.C, Artifact.C_CODE);
        } else {
            NewOrOpenDialog.invoke(false,
                                   "plugin.matlabcoder",
                                   true);
        }
    }

    /**
     * Create and launch a Coder workflow app for GPU generation.
     */
    public static void runGpuCoder() throws Exception {
        run(GenericArtifact.GPU, Artifact.C_CODE);
    }
    
    /**
     * Create and launch a Coder workflow app for HDL Coder.
     */
    public static void runHdlCoder() throws Exception {
        // HDL uses the unified UI only if the preference was switched on, since its default is
        // false.
        if (isUsingUnifiedUIForHDL()) {
            run(GenericArtifact.HDL, Artifact.GENERIC_ASIC_FPGA);
        } else {
            NewOrOpenDialog.invoke(false,
                                   "plugin.matlabhdlcoder",
                                   true);
        }
    }

    /**
     * Create and launch a Coder workflow app for just fixed-point conversion
     */
    public static void runFixedPointConverter() throws Exception {
        run(GenericArtifact.FIXED_POINT, Artifact.MEX_FILE);
    }
    
    /**
     * Creates a C app (or another generic artifact if one is given) and seeds it with a project
     * file once the GUI exists. If a source file with the project file's base name sits in the
     * same folder and passes the entry point check, that file becomes the only entry point.
     * Otherwise the file itself is set as the project file. For example, for /work/foo.prj it
     * looks for a source file named foo in /work.
     */
    public static void createSpecifiedProject(final File file,
                                              @Nullable final GenericArtifact genericArtifact,
                                              final boolean enableEmbeddedCoder) {
        runWhenAllClosed(true, new Runnable() {
            public void run() {
                try {
                    final CoderApp app = new CoderApp(CoderWorkflowFrame.class,
                                                      genericArtifact != null ? genericArtifact : GenericArtifact.C,
                                                      Artifact.C_CODE, null, null);
                    // The model's GUI parts, including the advisor used below, only exist after
                    // realizeGui, so the seeding is queued until then.
                    app.whenRealized(new Runnable() {
                        public void run() {
                            File sourceFile = CoderFileSupport.toExistingSourceFile(file.getParentFile(), new FileLocation(file).getNameBeforeDot());
                            if (sourceFile != null &&
                                CoderFileSupport.performEntryPointCheck(app, sourceFile.getAbsolutePath(), null)) {
                                Set<File> set = new HashSet<File>();
                                set.add(sourceFile);
                                app.getModel().setEntryPoints(set);
                            } else {
                                app.getModel().setProjectFile(file);
                            }
                            // Applied in both branches. Afterwards the advisor moves to the
                            // choose-source-files step.
                            app.getModel().getConfiguration().setParamAsBoolean("param.UseECoderFeatures", enableEmbeddedCoder);
                            app.getAdvisor().getModel().setCurrentStep(CoderStepModel.CHOOSE_SOURCE_FILES_STEP, true);
                        }
                    });
                } catch (IOException e) {
                    showProjectCreationError(e);
                }
            }
        });
    }

    /**
     * The resource string is passed as the dialog body and the exception's localized message as
     * the title.
     */
    private static void showProjectCreationError(Exception e) {
        MJOptionPane.showMessageDialog(null,
                                       CoderResources.getString("wfa.createProject.failed"),
                                       e.getLocalizedMessage(),
                                       MJOptionPane.ERROR_MESSAGE);
    }

    /**
     * Disable the unified UI for C and the new fixed-point steps.
     */
    public static void disableNewGui() {
        // Both switches change together. setUnifiedUIEnabledForC also reinitializes the plugin
        // manager.
        CoderStepModel.setNewStepsEnabledInFpc(false);
        setUnifiedUIEnabledForC(false);
    }
    
    /**
     * Enable the unified UI for C and the new fixed-point steps.
     */
    public static void enableNewGui() {
        CoderStepModel.setNewStepsEnabledInFpc(true);
        setUnifiedUIEnabledForC(true);
    }
    
    /**
     * Returns whether the Coder workflow and multiple targets feature for C is enabled.
     * It is on unless the preference turns it off.
     * @return {@code true} if the feature is on.
     */
    public static boolean isUsingUnifiedUIForC() {
        // Every query also deletes the deprecated key if it exists, so the first call on a system
        // removes it for good.
        if (Prefs.exists(DEPRECATED_C_FEATURE_SWITCH)) {
            Prefs.remove(DEPRECATED_C_FEATURE_SWITCH);
        }

        return Prefs.getBooleanPref(C_FEATURE_SWITCH, USING_C_UNIFIED_UI_BY_DEFAULT); 
    }
    
    /**
     * Returns whether the Coder workflow and multiple targets feature for HDL is enabled.
     * It is off unless the preference turns it on.
     * @return {@code true} if the feature is on.
     */
    public static boolean isUsingUnifiedUIForHDL() {
        if (Prefs.exists(DEPRECATED_HDL_FEATURE_SWITCH)) {
            Prefs.remove(DEPRECATED_HDL_FEATURE_SWITCH);
        }

        // Same cleanup as the C query, for the HDL key, before reading the current switch.
        return Prefs.getBooleanPref(HDL_FEATURE_SWITCH, USING_HDL_UNIFIED_UI_BY_DEFAULT);
    }

    /**
     * Return the path to the help map to use for the given app.
     */
    public static String getHelpMapPath(@NotNull CoderApp app, @Nullable String topicId) {
        return getHelpMapPath(app, topicId, false);
    }

    /**
     * Return the path to the help map to use for the given app.
     */
    public static String getHelpMapPath(@NotNull CoderApp app, @Nullable String topicId, boolean inhibitArtifactMap) {
        // Walks from the model's generic artifact up through its parents. Without a topic, the
        // first artifact that has a map file wins. With a topic, the first ancestor whose map
        // contains the topic wins, and a top-level artifact with a map is returned without
        // checking the topic. If nothing is found, or the artifact maps are inhibited, the C map
        // is used. Example: a child whose map lacks topic "x" and a top-level parent with a map
        // give the parent's map.
        String mapFile = null;
        if (!inhibitArtifactMap) {
            GenericArtifact artifact = app.getModel().getGenericArtifact();
            if (topicId == null) {
                while (artifact != null && (mapFile = artifact.getHelpMapFilePath()) == null) {
                    artifact = artifact.getParentArtifact();
                }
            } else {
                while (artifact != null) {
                    if (artifact.getHelpMapFilePath() != null) {
                        String path = PluginManager.resolveHelpMapPath(artifact.getHelpMapFilePath());
                        if (artifact.getParentArtifact() == null) {
                            // Top level: return without further parent checks
                            return path;
                        }
                        // Builds a topic map from the file to test for the topic. This happens for
                        // each ancestor with a map until one matches or the top level is reached.
                        if (new CSHelpTopicMap(path).mapID(topicId) != null) {
                            return path;
                        }
                    }
                    artifact = artifact.getParentArtifact();
                }
            }
        }
        // In the topic branch mapFile stays null, so reaching this line there always means the C
        // map.
        return PluginManager.resolveHelpMapPath(mapFile != null ? mapFile : GenericArtifact.C.getHelpMapFilePath());
    }
    
    /**
     * Enables or disables use of the Coder workflow and multiple targets feature for C.
     * @param isEnabled {@code true} for the new feature to be on.
     */
    public static void setUnifiedUIEnabledForC(boolean isEnabled) {
        // The preference is written first, so the plugin reinitialization that follows runs with
        // the new value already stored.
        Prefs.setBooleanPref(C_FEATURE_SWITCH, isEnabled);
        PluginManager.init();
    }
    
    /**
     * Enables or disables use of the Coder workflow and multiple targets feature for HDL.
     * @param isEnabled {@code true} for the new feature to be on.
     */
    public static void setUnifiedUIEnabledForHDL(boolean isEnabled) {
        // Same ordering as the C setter: the preference is stored before plugins are
        // reinitialized.
        Prefs.setBooleanPref(HDL_FEATURE_SWITCH, isEnabled);
        PluginManager.init();
    }
    
    /**
     * Builds an app for a new project. The model is created asynchronously. Its callback asserts
     * it runs on the event dispatch thread, and on success it runs setup, registers the app to get
     * its id, and then runs postSetup. A null model shows a no-targets error and leaves the app
     * unregistered, with fId still holding the sentinel.
     */
    public CoderApp(final Class<?> frameType,
                    final GenericArtifact genericArtifact,
                    final Artifact defaultArtifact,
                    @Nullable final AppWrapper appWrapper,
                    final ParameterRunnable<CoderApp> postSetup)
        throws IOException
    {
        super();
        fBulkGuiState = new BulkGuiState();
        // Must be assigned before createMessageBus runs, because that method reads the wrapper to
        // reuse its bus.
        fAppWrapper = appWrapper;

        fMatlabJavaSubscriber = createMatlabJavaSubscriber();
        fMessageBus = createMessageBus();
        fId = UNBOUND_APP_ID_SENTINEL;
        // The MLFB fixed-point artifact marks the fixed-point command-line entry, which is passed
        // to createNew as its last argument.
        final boolean isFpcCliEntryPoint = genericArtifact == GenericArtifact.MLFB_FIXED_POINT;
        CoderAppModel.createNew(fMessageBus, new ParameterRunnable<CoderAppModel>() {
            public void run(@Nullable CoderAppModel model) {
                MJUtilities.assertEventDispatchThread();
                if (model != null) {
                    setup(frameType, model, genericArtifact, defaultArtifact);
                    // Registration happens only after setup, so getAppId throws until this point.
                    fId = CoderRegistry.getInstance().register(CoderApp.this);
                    // If necessary, call this now that initialization is complete
                    if (postSetup != null) {
                        // postSetup sees a registered app whose setup has been scheduled. The GUI
                        // may still be pending, for example when a restoration preload is running.
                        postSetup.run(CoderApp.this);
                    }
                } else {
                    MJOptionPane.showMessageDialog(null,
                                                   BuiltInResources.getString("error.noTargets"),
                                                   BuiltInResources.getString("error.noTargets.title"),
                                                   MJOptionPane.ERROR_MESSAGE);
                }
            }
        }, isFpcCliEntryPoint);
        // Lets forceMatlabCleanup run during MATLAB shutdown. close removes the same Runnable.
        fShutdownCallback = createShutdownCallback();
    }

    /**
     * The Runnable is returned and kept in fShutdownCallback so that close can later remove
     * exactly this instance.
     */
    @NotNull private Runnable createShutdownCallback() {
        Runnable result = new Runnable() {
            public void run() {
                forceMatlabCleanup();
            }
        };
        Utilities.addMatlabShutdownCallback(result, false);
        return result;
    }

    /**
     * Load an app with the given project file in it
     * @param projectFile the project file to load
     */
    public static void open(final File projectFile) {
        open(projectFile, null);
    }

    /**
     * Load an app with the given project file in it, biasing project target
     * resolution towards the given target.
     * @param projectFile the project file to load
     * @param oldGuiBiasedTarget the target to bias project target resolution towards
     */
    public static void open(final File projectFile, @Nullable final Target oldGuiBiasedTarget) {
        // Runs on the event dispatch thread. If the registry already has an app for this file,
        // that app comes to the front. Otherwise the file is marked pending before other apps are
        // closed, and the private constructor then loads it.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                CoderApp existingApp = CoderRegistry.getInstance().getOpenApp(projectFile);
                if (existingApp != null) {
                    // This project is already open - bring its app to the front
                    existingApp.show();
                } else {
                    // Open a new app for this project
                    CoderRegistry.getInstance().addPendingProject(projectFile);
                    runWhenAllClosed(false, new Runnable() {
                        public void run() {
                            new CoderApp(CoderWorkflowFrame.class, projectFile, oldGuiBiasedTarget);
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads an existing project. load gets three callbacks: one that takes the model (a null model
     * means a license error), one that takes a Target and hands the file to ProjectGUI, possibly
     * after retargeting it, and one for load exceptions. Each path clears the file's pending mark.
     */
    private CoderApp(final Class<?> frameType, final File projectFile, @Nullable final Target oldGuiBiasedTarget) {
        super();
        fBulkGuiState = new BulkGuiState();
        // No wrapper here, so createMessageBus always makes a new bus.
        fAppWrapper = null;

        fMatlabJavaSubscriber = createMatlabJavaSubscriber();
        fMessageBus = createMessageBus();
        fId = UNBOUND_APP_ID_SENTINEL;
        // Unlike the public constructor, the shutdown callback is registered before loading
        // starts.
        fShutdownCallback = createShutdownCallback();
        CoderAppModel.load(projectFile, fMessageBus, new ParameterRunnable<CoderAppModel>() {
            public void run(@Nullable CoderAppModel model) {
                if (model != null) {
                    setup(frameType, model, null, null);
                    // Clears the pending mark and assigns the app id.
                    registerProject(projectFile);
                } else {
                    // Clears the pending mark and any registration before the license error is
                    // shown.
                    unregisterProject(projectFile);
                    MJOptionPane.showMessageDialog(MLDesktop.getInstanceNoCreate() != null ? MLDesktop.getInstanceNoCreate().getMainFrame() : null,
                                                   CoderResources.getString("wfa.nolicense.generic"),
                                                   CoderResources.getString("wfa.nolicense.genericTitle"),
                                                   MJOptionPane.ERROR_MESSAGE);
                }
            }
        }, new ParameterRunnable<Target>() {
            public void run(Target target) {
                // If this is a unified project file, try to load the intended legacy target. Fall back
                // on the biased target if that fails.
                Target finalAltTarget = null;
                String finalSaveVersion = null;
                if (oldGuiBiasedTarget != null && target.getKey().equals("target.unifiedcoder")) {
                    try {
                        // Reads the legacy target key stored under the configuration element of
                        // the project XML. Unavailable targets and IO failures skip straight to
                        // the finally block.
                        String legacyTargetKey = ProjectManager.getStandardProjectXml(RealFileSystem.getInstance().getEntry(new FileLocation(projectFile)), false)
                                                               .getChild(new String[]{"configuration"})
                                                               .getChild(new String[]{LEGACY_PROJECT_VAR})
                                                               .readText();
                        String saveVersion = null;
                        if (legacyTargetKey != null) {
                            // Only these two legacy keys produce an alternative target. The first
                            // needs an exact match and the second a suffix match. Any other key
                            // leaves the plan empty for the finally block.
                            if (legacyTargetKey.equals("target.matlab.coder")) {
                                saveVersion = "R2014a_nu";
                                finalAltTarget = PluginManager.getLicensedTarget("target.matlab.coder");
                            } else if (legacyTargetKey.endsWith("target.matlab.hdlcoder")) {
                                finalAltTarget = PluginManager.getLicensedTarget("target.matlab.hdlcoder");
                                saveVersion = "R2013a";
                            }
                        }

                        // If we have a matching licensed target, plan to retarget
                        if (finalAltTarget != null) {
                            // The save version is kept only when a licensed target was actually
                            // found.
                            finalSaveVersion = saveVersion;
                        }
                    } catch (UnavailableTargetException e) {
                        // Fall back on the biased target below
                    } catch (IOException e) {
                        // Fall back on the biased target below
                    } finally {
                        // Without a legacy target, use the biased target and its save version
                        if (finalAltTarget == null) {
                            // The finally block also runs after a caught exception. So whenever
                            // the legacy lookup found no target, the biased target and its
                            // plugin's save version become the plan.
                            assert finalSaveVersion == null;
                            finalAltTarget = oldGuiBiasedTarget;
                            finalSaveVersion = oldGuiBiasedTarget.getPlugin().getSaveVersion();
                        }
                    }
                } else if (oldGuiBiasedTarget == null && (UnifiedTargetFactory.isOldCoderTarget(target) || UnifiedTargetFactory.isOldHDLCoderTarget(target))) {
                    // An old C or HDL target with no biased target is converted to the unified
                    // target.
                    finalAltTarget = PluginManager.getLicensedTarget("target.unifiedcoder");
                    finalSaveVersion = finalAltTarget.getPlugin().getVersion();
                }
                boolean converted;
                // Retargeting needs both a target and a save version. converted records the result
                // of retargetProject and decides how target keys are resolved below.
                if (finalAltTarget != null && finalSaveVersion != null) {
                    converted = ProjectManager.retargetProject(projectFile, finalAltTarget, finalSaveVersion);
                } else {
                    converted = false;
                }

                // Once the project goes to a non-unified target, this app no longer loads it, so
                // its pending mark is dropped.
                if (finalAltTarget != null && !finalAltTarget.getKey().equals("target.unifiedcoder")) {
                    // The project is handed to a non-unified target, so it is no longer pending here
                    CoderRegistry.getInstance().removePendingProject(projectFile);
                }

                // Effectively final copies for the anonymous converter.
                final Target finalAltTarget1 = finalAltTarget;
                final boolean finalConverted = converted;
                // After a successful retarget, every target key resolves to the planned target.
                // Otherwise each key resolves to its own licensed target.
                ProjectGUI.getInstance().open(projectFile, new Converter<String, Target>() {
                    public Target convert(String targetKey) {
                        return finalConverted ? finalAltTarget1 : PluginManager.getLicensedTarget(targetKey);
                    }
                }, false, oldGuiBiasedTarget != null, oldGuiBiasedTarget);
            }
        }, new ParameterRunnable<Exception>() {
            public void run(Exception e) {
               // An unavailable target and any other failure show different messages. Both then
               // clear the pending mark and registration.
               if (e instanceof UnavailableTargetException) {
                   showError("error.badtarget", "error.badtarget.title", projectFile.getName());
               } else {
                   showError("error.badproject", "error.badproject.title", projectFile.getName());
               }
               unregisterProject(projectFile);
            }
        }, oldGuiBiasedTarget != null, false);
    }

    /**
     * Runs on the event dispatch thread. It stores the model, installs facets and keeps the
     * initial artifacts for realizeGui. Models without fixed-point steps or function blocks are
     * realized at once. For the others, a wrapper that does not show on ready holds realization
     * back. A restoration helper on a non-function-block model always defers it until preload
     * finishes. Then the wrapper is told setup is complete, and the realizer runs either directly,
     * when the wrapper does not show on ready, or as the continuation of realizeGui.
     */
    private void setup(@NotNull final Class<?> frameType,
                       @NotNull final CoderAppModel model,
                       @Nullable final GenericArtifact artifact,
                       @Nullable final Artifact defaultArtifact)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                fModel = model;
                installFacets(artifact);
                fInitialArtifacts = new Pair<GenericArtifact, Artifact>(artifact, defaultArtifact);

                /*
                 * Generally, realize the GUI right away.
                 */
                boolean realizeGuiRightNow = true;
                /*
                 * The GUI is not realized right away when the wrapper does not want it
                 * shown on ready. When a fixed-point restoration helper is present, GUI
                 * realization is postponed until its preload() has finished.
                 */
                if (fModel.isFixedPointStepEnabled() || fModel.isFunctionBlock()) {
                    FixedPointRestorationHelper restorationHelper =
                            fModel.getFixedPointAppFacet().getRestorationHelper();
                    // With no wrapper the GUI is realized. With a wrapper, its show-on-ready flag
                    // decides.
                    realizeGuiRightNow = (null == fAppWrapper) || fAppWrapper.isShowOnReady();
                    if (restorationHelper != null && !fModel.isFunctionBlock()) {
                        realizeGuiRightNow = false;
                        restorationHelper.preload(new ParameterRunnable<Boolean>() {
                            @Override
                            public void run(Boolean ready) {
                                if (fAppWrapper != null) {
                                    fAppWrapper.appSetupComplete();
                                }
                                Runnable realizer = new Runnable() {
                                    @Override
                                    public void run() {
                                        // If the selected step lies past fixed-point conversion,
                                        // the advisor moves back to that step without further
                                        // action, and then step completion is refreshed.
                                        if (fAdvisor.getModel().isAfter(
                                                             fAdvisor.getSelectedStep(),
                                                             CoderStepModel.CONVERT_TO_FIXED_POINT_STEP)) {
                                            fAdvisor.getModel()
                                                    .setCurrentStep(CoderStepModel.CONVERT_TO_FIXED_POINT_STEP, false);
                                        }
                                        fAdvisor.getModel().refreshCompletion(null);
                                    }
                                };
                                if ((fAppWrapper != null) && !fAppWrapper.isShowOnReady()) {
                                    realizer.run();
                                } else {
                                    realizeGui(realizer);
                                }
                            }
                        });
                    }
                }

                if (realizeGuiRightNow) {
                    realizeGui();
                }
            }
        });
    }

    /** Realize the GUI for this project. */
    public void realizeGui() {
        // Public entry used when realization was held back, for example by a wrapper that does not
        // show on ready.
        realizeGui(null);
    }

    // Realize the GUI, and run the given continuation after it is
    // realized and before the rest of the queued tasks are executed.
    private void realizeGui(@Nullable final Runnable continuation) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // fInitialArtifacts is cleared synchronously on the event dispatch thread before
                // the asynchronous checkout. Repeated calls, for example from setup and from a
                // wrapper, therefore build the GUI only once.
                if (fInitialArtifacts == null) {
                    // GUI already realized
                    return;
                }
                // The widget factory exists before checkout starts. close disposes it only if the
                // advisor was built.
                fWidgetFactory = new WidgetFactory(CoderApp.this, FeatureSwitches.isEnableWebIntegration());
                final GenericArtifact genericArtifact = fInitialArtifacts.getFirst();
                final Artifact defaultArtifact = fInitialArtifacts.getSecond();
                fInitialArtifacts = null;
                (genericArtifact != null ? genericArtifact : fModel.getGenericArtifact()).checkout(new ParameterRunnable<Boolean>() {
                    public void run(Boolean ready) {
                        // Checkout covers the explicit artifact, or the model's own when the
                        // project was loaded. If it is not ready, the app closes, and because
                        // fAdvisor is still null, close skips the GUI disposal.
                        if (!ready) {
                            close();
                            return;
                        }
                        // Build order matters: the advisor's step model needs the step view
                        // factory, and the frame's content is the advisor's component. The MLFB
                        // fixed-point artifact selects the reduced step model.
                        fAnimator = new Animator();

                        CoderWorkflowFrame frame = new CoderWorkflowFrame(CoderApp.this);

                        CoderStepViewFactory stepViewFactory = new CoderStepViewFactory(CoderApp.this);
                        fAdvisor = new WorkflowAdvisor(CoderApp.this,
                                                       new CoderStepModel(
                                                               CoderApp.this,
                                                               stepViewFactory,
                                                               genericArtifact == GenericArtifact.MLFB_FIXED_POINT),
                                                       stepViewFactory,
                                                       CoderMenuActionFactory.createCoderMenuAction(CoderApp.this));
                        frame.setContent(fAdvisor.getComponent());

                        // Explicit artifacts override the model's. A loaded project passes nulls
                        // and keeps its stored ones.
                        if (genericArtifact != null) {
                            fModel.setGenericArtifact(genericArtifact);
                        }
                        if (defaultArtifact != null) {
                            fModel.setArtifact(defaultArtifact);
                        }
                        /*
                         * Compute the available hardware (targets).
                         */
                        fModel.getHardwareModel().updateAvailableTargets();
                        /*
                         * Next step is to update GUI to match model.
                         */
                        getAdvisor().getModel().setAutoSkip(CoderStepModel.CONVERT_TO_FIXED_POINT_STEP,
                                                                 !fModel.isFixedPointStepEnabled());

                        // Needs the advisor's top-level pane, so it must follow advisor creation.
                        installKeyBindings();

                        // The subscriber reads getAdvisor for every notification, so it is
                        // registered only once the advisor exists.
                        MatlabJavaNotifier.registerMatlabJavaSubscriber(fMatlabJavaSubscriber);

                        frame.setVisible(true);

                        // When a backed-up project was loaded under a target other than the one
                        // its file stated, a notice about the backup is queued to show after the
                        // frame is visible.
                        if (fModel.getProjectLoadResult() != null &&
                            fModel.getProjectLoadResult().isBackedUp() &&
                            !fModel.getProjectLoadResult().getCurrentTarget().getKey().equals(
                                    fModel.getProjectLoadResult().getStatedTarget())) {
                            MJUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    showLegacyProjectUpgradeMessage();
                                }
                            });
                        }

                        /*
                         * Force async param loads now, and again whenever the generic artifact
                         * changes to a non-fixed-point one.
                         */
                        fModel.getConfiguration().forceAsyncParamLoads();
                        // Parameter loads are forced again whenever the generic artifact changes
                        // to a value other than either fixed-point artifact.
                        fModel.addPropertyChangeListener(new PropertyChangeListener() {
                            @Override
                            public void propertyChange(PropertyChangeEvent evt) {
                                if (evt.getPropertyName().equals("generic-artifact") 
                                     && evt.getNewValue() != GenericArtifact.FIXED_POINT
                                     && evt.getNewValue() != GenericArtifact.MLFB_FIXED_POINT) {
                                    fModel.getConfiguration().forceAsyncParamLoads();
                                }
                            }
                        });

                        // Order kept: the wrapper hears of realization, then the continuation
                        // runs, then the queued tasks.
                        if (fAppWrapper != null) {
                            fAppWrapper.appGuiRealized();
                        }
                        if (continuation != null) {
                            continuation.run();
                        }
                        // The queue is copied and the field set to null before the tasks run. A
                        // task that calls whenRealized therefore runs at once instead of adding to
                        // a queue that is being walked.
                        Collection<Runnable> queuedUpTasks = new LinkedList<Runnable>(fWhenRealized);
                        fWhenRealized = null;
                        for (Runnable task : queuedUpTasks) {
                            task.run();
                        }
                    }
                }, true);
            }
        });
    }

    /**
     * Both this and the queue draining run on the event dispatch thread, so a task is either
     * queued before the drain or run directly after it, never lost.
     */
    private void whenRealized(final Runnable task) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                if (fWhenRealized != null) {
                    fWhenRealized.add(task);
                } else {
                    task.run();
                }
            }
        });
    }

    /**
     * Does nothing unless the backup-notification feature switch is on. The asserts state that
     * this is only reached for a legacy load with a backup file.
     */
    private void showLegacyProjectUpgradeMessage() {
        if (!FeatureSwitches.isShowBackupNotification()) {
            return;
        }

        assert fModel.getProjectLoadResult() != null; // should be legacy in this case
        assert fModel.getProjectLoadResult().getBackupProjectFile() != null;

        MJUtilities.assertEventDispatchThread();
        String messageText = MessageFormat.format(CoderResources.getString("wfa.legacyProjectBackup.message"),
                                                  fModel.getConfiguration().getFile().getName(),
                                                  fModel.getProjectLoadResult().getBackupProjectFile().getName());
        MJOptionPane.showMessageDialog(fAdvisor.getComponent(), messageText, CoderResources.getString("wfa.legacyProjectBackup.title"), MJOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Accepts notifications sent to this app's id or to the sentinel id, and passes each one to
     * every step that has a view. getAppId throws if this app has no id yet.
     */
    private MatlabJavaNotifier.MatlabJavaSubscriber createMatlabJavaSubscriber() {
        return new MatlabJavaNotifier.MatlabJavaSubscriber() {
            public void receiveMatlabNotification(final int appId,
                                                  final MatlabJavaNotifier.NotificationEvent event,
                                                  @Nullable final Object data) {
                MJUtilities.assertEventDispatchThread();
                if (appId == getAppId() || appId == UNBOUND_APP_ID_SENTINEL) {
                    for (Step step : getAdvisor().getModel().getSteps()) {
                        StepView view = getAdvisor().getStepView(step);
                        if (view != null) {
                            view.receiveMatlabNotification(event, data);
                        }
                    }
                }
            }
        };
    }

    /**
     * Runs after a successful load: the file leaves the pending set and the app gets its registry
     * id.
     */
    private void registerProject(File projectFile) {
        CoderRegistry.getInstance().removePendingProject(projectFile);
        fId = CoderRegistry.getInstance().register(this);
    }

    /**
     * Runs after a failed load or error: it clears the pending mark, registration and notification
     * subscription.
     */
    private void unregisterProject(File projectFile) {
        CoderRegistry.getInstance().removePendingProject(projectFile);
        CoderRegistry.getInstance().unregister(this);
        MatlabJavaNotifier.removeMatlabJavaSubscriber(fMatlabJavaSubscriber);
    }

    public int getAppId() {
        if (fId != UNBOUND_APP_ID_SENTINEL) {
            return fId;
        } else {
            throw new IllegalStateException("The app is not ready");
        }
    }
    
    @NotNull
    public MessageBusImpl getMessageBus() {
        return fMessageBus;
    }
    
    /**
     * Takes Ctrl+Tab out of the forward and Ctrl+Shift+Tab out of the backward focus traversal
     * keys of the advisor's top-level pane, so those strokes are not used for focus moves. It then
     * installs a new input map whose parent is the old one, so existing bindings still resolve,
     * and adds the next-step and previous-step bindings and actions.
     */
    public void installKeyBindings() {
        final MJAbstractAction nextAction  = new NextStepAction();
        final MJAbstractAction prevAction  = new PreviousStepAction();

        final JComponent topLevelComponent = getAdvisor().getTopLevelContentPane();
        // getFocusTraversalKeys returns an unmodifiable set, so a copy is edited and set back.
        Set<AWTKeyStroke> traversalKeys = new HashSet<AWTKeyStroke>(topLevelComponent.getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
        traversalKeys.remove(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.CTRL_DOWN_MASK));
        topLevelComponent.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, traversalKeys);
        traversalKeys = new HashSet<AWTKeyStroke>(topLevelComponent.getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS));
        traversalKeys.remove(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK));
        topLevelComponent.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, traversalKeys);

        MInputMap inputMap = new MInputMap();
        inputMap.setParent(topLevelComponent.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT));
        topLevelComponent.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, inputMap);

        MatlabKeyBindings.getManager().addKeyBindings("CoderApp", "GoToNextStep",     inputMap);
        MatlabKeyBindings.getManager().addKeyBindings("CoderApp", "GoToPreviousStep",  inputMap);

        MatlabKeyBindings.getManager().addToActionMap(nextAction, topLevelComponent.getActionMap());
        MatlabKeyBindings.getManager().addToActionMap(prevAction, topLevelComponent.getActionMap());
    }

    /**
     * Every GenericArtifact value is asked for a facet, with a flag saying whether it is legal.
     * For the MLFB fixed-point artifact only FIXED_POINT is legal; otherwise the model's supported
     * set decides. Values that return no facet install nothing.
     */
    private void installFacets(GenericArtifact restrictedArtifact) {
        Set<GenericArtifact> legalArtifacts =
            (restrictedArtifact != GenericArtifact.MLFB_FIXED_POINT)
                ? fModel.getSupportedGenericArtifacts() : Collections.singleton(GenericArtifact.FIXED_POINT);
        for (GenericArtifact baseChoiceSet : GenericArtifact.values()) {
            CoderAppFacet facet = baseChoiceSet.createNewAppFacet(legalArtifacts.contains(baseChoiceSet));
            if (facet != null) {
                fModel.installFacet(facet, this, true);
            }
        }
    }
    
    /**
     * True only when exactly one artifact is supported and it is FIXED_POINT.
     */
    public boolean isFixedPointOnly() {
        return fModel.getSupportedGenericArtifacts().size() == 1 &&
               fModel.getSupportedGenericArtifacts().contains(GenericArtifact.FIXED_POINT);
    }

    /**
     * Stores the frame, its glass pane manager and the workflow frame. setWindowTitle, show,
     * getWindow and close rely on these.
     */
    public void setFrame(final CoderWorkflowFrame workflowFrame,
                         final MJFrame frame,
                         final GlassPaneManager glassPaneManager)
    {
        fFrame = frame;
        fGlassPane = glassPaneManager;
        fWorkflowFrame = workflowFrame;
    }

    public void setWindowTitle(String title) {
        fFrame.setTitle(title);
    }

    public void setAdvisor(WorkflowAdvisor advisor) {
        fAdvisor = advisor;
    }

    public WorkflowAdvisor getAdvisor() {
        return fAdvisor;
    }

    @Nullable
    public AppWrapper getAppWrapper() {
        return fAppWrapper;
    }

    @NotNull
    public WidgetFactory getWidgetFactory() {
        return fWidgetFactory;
    }

    /**
     * Used when a project that is already open is opened again.
     */
    public void show() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                fFrame.toFront();
                fFrame.repaint();
            }
        });
    }

    public Animator getAnimator() {
        return fAnimator;
    }

    public void setFixedPointController(FixedPointController controller) {
        fFixedPointController = controller;
    }

    public FixedPointController getFixedPointController() {
        return fFixedPointController;
    }

    public EditManager getEditManager() {
        throw new UnsupportedOperationException();
    }

    public Window getWindow() {
        return fFrame;
    }

    public GlassPaneManager getGlassPaneManager() {
        return fGlassPane;
    }

    public CoderAppModel getModel() {
        return fModel;
    }

    public static Font getFont() {
        return GuiDefaults.getCoderFont();
    }

    public void showCsh(@NotNull String id) {
        showCsh(null, id);
    }

    /**
     * Displays context-sensitive help in the MATLAB help browser.
     */
    public void showCsh(@Nullable Component component, String id) {
        // Falls back to the app's frame as the owner of the help display when no component is
        // given.
        MLHelpServices.cshDisplayTopic(component != null ? component : fFrame,
                                       getHelpMapPath(this, id),
                                       id);
    }

    public void showDoc(String id) {
        MLHelpServices.displayTopic(getHelpMapPath(this, id), id);
    }

    public void showLearnMore(@NotNull String id) {
        showLearnMore(null, id);
    }

    public void showLearnMore(@Nullable String mapfilePath, @NotNull String id) {
        // An explicit map path is resolved through the plugin manager. Otherwise the map is looked
        // up for the topic.
        MLHelpServices.displayTopic(mapfilePath != null ? PluginManager.resolveHelpMapPath(mapfilePath)
                                                        : getHelpMapPath(this, id),
                                    id);
    }

    /**
     * Not supported; always throws.
     */
    @Deprecated
    public IDEView getIDEView() {
        throw new UnsupportedOperationException();
    }

    /**
     * Create a GUI for the given parameter, and bind it to updates and changes
     * of the underlying value.
     */
    public Component createWidget(String paramName) {
        // The widget is registered with the shared binder, which close disposes.
        return getBinder().createAndRegister(fModel.getConfiguration().getTarget().getParam(paramName));
    }

    /**
     * A label with the name of the parameter, for the widget that createWidget makes.
     */
    public MJLabel createLabel(String paramName) {
        return new MJLabel(fModel.getConfiguration().getTarget().getParam(paramName).getName());
    }

    /**
     * Get the object controlling param UI/configuration bindings.
     */
    @NotNull
    public ParamWidgetBinder getBinder() {
        // Created on first use from the configuration's project. close disposes it only if it was
        // created.
        if (fBinder == null) {
            fBinder = new ParamWidgetBinder(fModel.getConfiguration().getProject(), false);
        }
        return fBinder;
    }

    public void close() {
        close(null);
    }

    /**
     * Repeated calls only run the continuation. The first call hides the window if the GUI was
     * built, marks the app disposed, drops the shutdown callback and tells the wrapper. It then
     * marks the shared state busy and runs the MATLAB close callback unless it already ran. After
     * that comes Java cleanup, clearing the busy flag with its queued task, and finally the
     * continuation.
     */
    public void close(@Nullable final Runnable continuation) {
        if (fDisposed) {
            if (continuation != null) {
                continuation.run();
            }
            return;
        }
        if (fAdvisor != null) {
            fWorkflowFrame.setVisible(false);
        }
        fDisposed = true;
        Utilities.removeMatlabShutdownCallback(fShutdownCallback);

        if (fAppWrapper != null) {
            fAppWrapper.appClosing();
        }

        // The finally block unregisters the app even if a dispose throws. GUI objects are disposed
        // only when fAdvisor is set, since realizeGui creates them together. The bus is shut down
        // only when no wrapper supplied one.
        final Runnable javaCleanup = new Runnable() {
            @Override
            public void run() {
                try {
                    if (fBinder != null) {
                        fBinder.dispose();
                    }
                    MatlabJavaNotifier.removeMatlabJavaSubscriber(fMatlabJavaSubscriber);
                    if (fAdvisor != null) {
                        fAdvisor.dispose();
                        fAnimator.dispose();
                        fWidgetFactory.dispose();
                        fWorkflowFrame.dispose();
                    }
                    fModel.dispose();
                    if (fAppWrapper == null || fAppWrapper.getMessageBus() == null) {
                        fMessageBus.shutdown();
                    }
                    if (fAppWrapper != null) {
                        fAppWrapper.appClosed();
                    }
                } finally {
                    CoderRegistry.getInstance().unregister(CoderApp.this);
                }
            }
        };
        // The shared busy flag is raised before the asynchronous MATLAB call and cleared only
        // after Java cleanup.
        synchronized (IDLE_MUTEX) {
            sBusy = true;
        }
        final Runnable nextCleanup = new Runnable() {
            public void run() {
                javaCleanup.run();
                setIdleAndRunQueued();
                if (continuation != null) {
                    continuation.run();
                }
            }
        };
        if (!sMatlabDisposed) {
            // Set before the call so that a MATLAB shutdown arriving meanwhile skips its own call
            // to the same callback.
            sMatlabDisposed = true;
            CodeGenerationUtils.runFunctionWithSingleOutput("coder.internal.gui.invokeAndReport",
                                                            new ParameterRunnable<Object>() {
                @Override
                public void run(Object warnXIL) {
                    // The callback output is read as an array whose first element is a boolean.
                    // When it is true, a warning about active XIL is emitted before cleanup
                    // continues.
                    if (warnXIL != null && Array.getBoolean(warnXIL, 0)) {
                        Utilities.emitXilActiveWarning(getModel().getConfiguration());
                    }
                    nextCleanup.run();
                }
            }, "emlcprivate", "unifiedProjectCloseCallback", getBulkGuiState(), fModel.getConfiguration());
        } else {
            // When the MATLAB side was already handled, for example during shutdown, the Java
            // cleanup runs right away.
            nextCleanup.run();
        }
    }

    /**
     * Only allowed on the MATLAB thread while MATLAB shuts down, and throws otherwise. It calls
     * the same close callback synchronously with no outputs, at most once, and ignores any failure
     * so shutdown can go on.
     */
    private void forceMatlabCleanup() {
        if (NativeMatlab.nativeIsMatlabThread() && Utilities.isMatlabShuttingDown()) {
            if (!sMatlabDisposed) {
                sMatlabDisposed = true;
                try {
                    Matlab.mtFeval("emlcprivate", new Object[] {
                            "unifiedProjectCloseCallback",
                            getBulkGuiState(),
                            fModel.getConfiguration()
                    }, 0);
                } catch (Exception ignored) {}
            }
        } else {
            throw new IllegalStateException("forceMatlabCleanup should only be called from the MATLAB thread during MATLAB shutdown");
        }
    }

    /**
     * Return the helper entity managing global bulk operation effects.
     */
    public BulkGuiState getBulkGuiState() {
        return fBulkGuiState;
    }

    /**
     * Formats the message with the given parameters, such as the project file name, and shows it
     * over the desktop's main frame when a desktop exists, or with no owner otherwise.
     */
    private static void showError(final String messageProperty, final String titleProperty, final Object... params) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                String errorMessage = MessageFormat.format(BuiltInResources.getString(messageProperty), params);
                String errorTitle = BuiltInResources.getString(titleProperty);
                MJOptionPane.showMessageDialog(MLDesktop.getInstanceNoCreate() != null ? MLDesktop.getInstanceNoCreate().getMainFrame() : null,
                                               errorMessage,
                                               errorTitle,
                                               MJOptionPane.ERROR_MESSAGE);
            }
        });
    }
    
    /**
     * The registry closes the open GUIs and then runs the action. New-project entry points ask for
     * a warning if that fails, and open does not.
     */
    private static void runWhenAllClosed(boolean warnIfUnableToClose, final Runnable action) {
        CoderRegistry.getInstance().closeOpenGuis(warnIfUnableToClose, action);
    }

    private static boolean sBusy;
    private static Runnable sTaskWhenIdle;

    /**
     * Clears the busy flag and takes the queued task under the lock, then runs the task after the
     * lock is released, so no lock is held while it runs. Taking the task also clears it, so it
     * runs once.
     */
    private static void setIdleAndRunQueued() {
        final Runnable whenIdle;
        synchronized (IDLE_MUTEX) {
            sBusy = false;
            whenIdle = sTaskWhenIdle;
            sTaskWhenIdle = null;
        }
        if (whenIdle != null) {
            whenIdle.run();
        }
    }

    @NotNull
    private MessageBusImpl createMessageBus() {
        // Reuses the wrapper's bus when it has one, which is why close leaves that bus running.
        return (fAppWrapper != null && fAppWrapper.getMessageBus() != null) ? fAppWrapper.getMessageBus()
                                                                            : MessagingSystem.newMessageBus("CoderApp Message Bus");
    }

    /**
     * Its constructor registers it under the same binding names installKeyBindings adds to the
     * input map. It advances only when the current step is completed.
     */
    private class NextStepAction extends MJAbstractAction {
        NextStepAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("CoderApp", "GoToNextStep", this);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            StepModel model = getAdvisor().getNavController().getStepModel();
            if (model.isCompleted(model.getCurrentStep())) {
                model.goToNextStep();
            }
        }
    }

    /**
     * Moves back without checking completion.
     */
    private class PreviousStepAction extends MJAbstractAction {
        PreviousStepAction() {
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("CoderApp", "GoToPreviousStep", this);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            getAdvisor().getNavController().getStepModel().goToPreviousStep();
        }
    }

    /**
     * Add MATLAB's color/font preference watcher for this app.
     * @param window The window in which to watch for MATLAB preference changes
     */
    public void registerWindow(RootPaneContainer window) {
        // The watcher manages the window's root pane, and CoderWatchPredicate decides which
        // components inside it follow MATLAB color and font preferences.
        MatlabPrefWatcher.manageComponent(window.getRootPane(), null, new CoderWatchPredicate());
    }

    /**
     * Only the hardware parameter set gets a custom panel; any other id returns null.
     */
    @Nullable
    public ProjectComponent createCustomSettingsPanel(String id) {
        if (id.equals("paramset.c.hardware")) {
            return new HardwarePanel(getModel().getConfiguration(), getModel().getHardwareModel());
        }
        return null;
    }

    /**
     * Decides which components inside a watched window follow MATLAB color and font preferences.
     * Ancestor override lookups are cached in a static map shared by every window, and it also
     * acts as the hierarchy listener that clears that cache.
     */
    private static class CoderWatchPredicate implements MatlabPrefWatcher.WatchPredicate, HierarchyListener {
        /**
         * Weak keys let components that are no longer referenced drop out of the cache. Its values
         * are the cached ancestor override results.
         */
        private static final WeakHashMap<Component, Boolean> CHILD_OVERRIDE_COMPONENTS = new WeakHashMap<Component, Boolean>(70);
        /**
         * A parent change or a showing change can alter a component's ancestry, so either one
         * clears the cache.
         */
        private static final long HIERARCHY_BIT_MASK = HierarchyEvent.PARENT_CHANGED | HierarchyEvent.SHOWING_CHANGED;
        private static final Collection<Class<? extends Component>> CLASS_WHITELIST =
            Collections.unmodifiableList(
                    Arrays.asList(JList.class,
                                  JTable.class,
                                  JTextArea.class,
                                  JTextPane.class,
                                  JTree.class));

        /**
         * Recursion stops only at a JComponent whose property is explicitly FALSE. A
         * non-JComponent, a missing property or TRUE lets it go on into the children.
         */
        public boolean acceptRecursion(Component component) {
            return !(component instanceof JComponent) ||
                   !Boolean.FALSE.equals(((JComponent)component).getClientProperty("supportsMatlabColorAndFontPrefs") );
        }

        /**
         * Checks in order: a SyntaxTextPane is refused, an explicit property on the component
         * decides, an ancestor override of true accepts, and then the whitelist classes accept.
         * Example: a JTable whose property is FALSE is refused, and a JLabel under a panel whose
         * override property is true is accepted.
         */
        public boolean acceptPrefChanges(Component component) {
            if (component instanceof JComponent) {
                if (component instanceof SyntaxTextPane) {
                    // SyntaxTextPane never accepts preference changes here
                    return false;
                }
                Boolean override = (Boolean)((JComponent)component).getClientProperty("supportsMatlabColorAndFontPrefs");
                if (override != null) {
                    return override;
                }
                if (isUnderOverrideComponent(component)) {
                    return true;
                }
            }
            // We always fire for JList, JTable, JTextArea, JTextPane, JTree
            for (Class<? extends Component> clazz : CLASS_WHITELIST) {
                if (clazz.isInstance(component)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Return the value of the first "supportMatlabPrefsOverrideChildren" property found when walking up
         * the Component hierarchy, or {@code false} if there is none. Results are cached.
         */
        private boolean isUnderOverrideComponent(Component component) {
            // On a cache miss the component starts listening for hierarchy changes, so its entry
            // can be cleared later, and then walks up from itself through its parents.
            if (!CHILD_OVERRIDE_COMPONENTS.containsKey(component)) {
                // Register listener that clears the cache when component or ancestor change
                component.addHierarchyListener(this);
                // Search the Component tree for the first override Component
                for (Component c = component; c != null; c = c.getParent()) {
                    // A cached ancestor already holds the answer for the rest of the chain, so the
                    // walk stops there and copies that answer.
                    if (CHILD_OVERRIDE_COMPONENTS.containsKey(c)) {
                        // An ancestor's cached result already covers the rest of the chain
                        boolean cached = CHILD_OVERRIDE_COMPONENTS.get(c);
                        CHILD_OVERRIDE_COMPONENTS.put(component, cached);
                        return cached;
                    }
                    // Client properties exist only on JComponents, so a plain AWT component ends
                    // the search with false.
                    if (!(c instanceof JComponent)) {
                        // If any Component in tree is not a JComponent then there is no property
                        CHILD_OVERRIDE_COMPONENTS.put(component, false);
                        return false;
                    }
                    Boolean override = (Boolean)((JComponent)c).getClientProperty("supportMatlabPrefsOverrideChildren");
                    if (override != null) {
                        // First found value of property in tree represents the override decision
                        CHILD_OVERRIDE_COMPONENTS.put(component, override);
                        return override;
                    }
                }
                // There is no ancestor override property.
                CHILD_OVERRIDE_COMPONENTS.put(component, false);
                return false;
            }
            return CHILD_OVERRIDE_COMPONENTS.get(component);
        }

        /** Listen for Component ancestry changes, and clear the override cache as a result. */
        public void hierarchyChanged(HierarchyEvent e) {
            // Drops the cached entries of the changed component and, while it still has a parent,
            // of all its ancestors. A component that no longer has a parent also stops listening,
            // and it registers again on its next lookup.
            if ((e.getChangeFlags() & HIERARCHY_BIT_MASK) > 0L) {
                CHILD_OVERRIDE_COMPONENTS.remove(e.getComponent());
                if (e.getComponent().getParent() == null) {
                    e.getComponent().removeHierarchyListener(this);
                } else {
                    // Clear the cached entries of the component and all its ancestors
                    for (Component c = e.getComponent(); c != null; c = c.getParent()) {
                        CHILD_OVERRIDE_COMPONENTS.remove(c);
                    }
                }
            }
        }
    }
}
