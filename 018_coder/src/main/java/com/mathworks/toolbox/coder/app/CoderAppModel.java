/*
 * Holds the state of one coder app session around a single Project, and stores most user choices
 * as parameters of that project's Configuration. Each change is announced as a property event
 * through PropertyBindingSupport. createNew and load build the project on a background thread and
 * hand the finished model to a callback. Outputs are chosen on two levels, a GenericArtifact
 * objective and a specific Artifact, kept in step by setGenericArtifact, setArtifact and a
 * configuration listener; the reentry flags fUpdatingArtifact and fSuppressObjectiveChange stop
 * them from looping. Input files come from the active one of several keyed source sets, whose
 * state is written back to the configuration. Installed facets can override capability attributes
 * while they are enabled.
 */
package com.mathworks.toolbox.coder.app;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.InvalidFormatException;
import com.mathworks.project.api.UnavailableTargetException;
import com.mathworks.project.api.XmlApi;
import com.mathworks.project.api.XmlReader;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.FileSetInstance;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.model.ProjectManager;
import com.mathworks.project.impl.model.Target;
import com.mathworks.project.impl.plugin.PluginManager;
import com.mathworks.toolbox.coder.annot.PropertyBindingSupport;
import com.mathworks.toolbox.coder.fixedpoint.ConversionModel;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointDataAdapter;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointDataAdapterFactory;
import com.mathworks.toolbox.coder.fixedpoint.NumericConversionMode;
import com.mathworks.toolbox.coder.hardware.CoderHardwareModel;
import com.mathworks.toolbox.coder.mb.MessageBus;
import com.mathworks.toolbox.coder.model.AppModel;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.CallTree;
import com.mathworks.toolbox.coder.model.CodeCoverageModel;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.InferenceModel;
import com.mathworks.toolbox.coder.model.SourceCodeChecksum;
import com.mathworks.toolbox.coder.model.UnifiedModel;
import com.mathworks.toolbox.coder.nide.NideAppModel;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.plugin.inputtypes.IDPUtils;
import com.mathworks.toolbox.coder.plugin.inputtypes.IdpStorage;
import com.mathworks.toolbox.coder.screener.ProjectScreenerModel;
import com.mathworks.toolbox.coder.util.LeakDetector;
import com.mathworks.toolbox.coder.util.LeakableObject;
import com.mathworks.toolbox.coder.wfa.build.BuildResult;
import com.mathworks.toolbox.coder.wfa.core.CommandHistoryModel;
import com.mathworks.toolbox.coder.wfa.core.Step;
import com.mathworks.toolbox.coder.wfa.core.StepModel;
import com.mathworks.toolbox.coder.wfa.fixedpoint.FixedPointAppFacet;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.util.Converter;
import com.mathworks.util.MulticastChangeListener;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.Predicate;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Model for MATLAB Coder app.
 */
public final class CoderAppModel extends LeakableObject implements NideAppModel, AppModel {

    /**
     * Property names fired through fPropertySupport. addPropertyChangeListener also registers each
     * listener on the Configuration, so a listener receives both these names and raw configuration
     * parameter names such as "param.artifact".
     */
    public static final String ENTRY_POINT_ERROR_PROPERTY = "entry-point-error";
    public static final String ENTRY_POINT_BEING_ANALYZED_PROPERTY = "entry-point-being-analyzed";
    public static final String CALL_TREE_PROPERTY = "call-tree";
    public static final String ARTIFACT_PROPERTY = "artifact";
    public static final String GENERIC_ARTIFACT_PROPERTY = "generic-artifact";
    public static final String OUTPUT_FILES_PROPERTY = "output-files";
    public static final String INPUT_FILES_PROPERTY = "input-files";
    public static final String ERRORS_PROPERTY = "errors";
    public static final String BUILT_PROPERTY = "built";
    public static final String PROJECT_OVERWRITE_WARNING_PROPERTY = "overwrite-warning";
    public static final String SUPPORTS_MULTIPLE_ENTRY_POINTS_PROPERTY = "multiple-entry-points-supported";
    public static final String SUPPORTS_GLOBALS_PROPERTY = "globals-supported";
    public static final String SUPPORTS_IMPORT_AND_EXPORT_PROPERTY = "import-export-supported";
    public static final String ACTIVE_SOURCE_SET_PROPERTY = "active-source-set";
    public static final String SOURCE_SETS_PROPERTY = "registered-source-sets";
    public static final String PROJECT_FILE_PROPERTY = "project-file";
    public static final String ACTIVE_FACETS_CHANGED = "active-facets-changed";
    public static final String FIXED_POINT_STEP_ENABLED_PROPERTY = "fixed-point-step-enabled";
    public static final String DISMISS_SCREENER_PROPERTY = "dismiss-screener";
    public static final String CONVERSION_MODE_PROPERTY = "numeric-conversion-mode";
    public static final String LAST_BUILD_TYPE_PROPERTY = "last-build-type";

    /**
     * Keys passed to the Configuration getters and setters. Everything this model persists goes
     * through these keys, so renaming one detaches the model from values already saved in existing
     * project files.
     */
    private static final String WORKFLOW_STEP_PARAM = "param.WorkflowStep";
    private static final String TEST_SNIPPETS_PARAM = "param.TestSnippets";
    private static final String HDL_WORKFLOW_PARAM = "param.hdl.Workflow";
    private static final String HDL_IP_CORE_OPTION = "option.workflow.IpCore";
    private static final String HDL_TURNKEY_OPTION = "option.workflow.FpgaTurnkey";
    private static final String HDL_GENERIC_OPTION = "option.workflow.GenericAsicFpga";
    public static final String USE_GLOBALS_PARAM_KEY = "param.UseGlobals";
    private static final String USE_GLOBALS_YES_OPTION = "option.UseGlobals.Yes";
    private static final String USE_GLOBALS_NO_OPTION = "option.UseGlobals.No";
    private static final String DEFAULT_IMPORT_EXPORT_PARAM_KEY = "param.DefaultImportExportVariable";
    private static final String SOURCE_SET_PRIMARY = "primarySourceSet";
    private static final String SOURCE_SET_CONVERTED = "convertedSourceSet";
    private static final String FIXED_POINT_STEP_ENABLED_KEY = "param.FixedPointEnabled";
    private static final String REPORT_POTENTIAL_DIFFERENCES_KEY = "param.ReportPotentialDifferences";
    /**
     * Passed as the first argument when fTestSnippets is built in the constructor.
     */
    private static final int TEST_SNIPPET_LIMIT = 15;
    /**
     * When this flag is true at construction, the constructor copies parameters from a legacy
     * profile once and then resets the flag to false, so a later open does not copy again.
     */
    private static final String MIRROR_ON_OPEN_KEY = "var.MirrorOnOpen";
    private static final String PARAM_REDIRECTED_INPUT_TYPES_DATA = "var.redirectedInputTypeData";
    private static final String PARAM_DISMISS_SCREENER = "var.DismissScreener";
    private static final String PARAM_SHOW_OUTDATED_ON_RESTORE = "var.outdatedOnRestore";
    private static final String PARAM_LAST_USER_SOURCE_CHECKSUM = "var.lastUserSourceChecksum";
    private static final String PARAM_LAST_BUILD_TYPE = "var.gc.lastOutputType";
    private static final String PARAM_SOURCE_SET_STATE = "var.sourceSetState";
    private static final String PARAM_BOUND_TO_UNIFIED_GUI = "var.boundToGui";

    /**
     * Shared Project. Its Configuration is the backing store for almost every getter and setter
     * below, and dispose closes it.
     */
    private final Project fProject;
    /**
     * The project's "fileset.entrypoints" file set. It is also wrapped by the primary SourceSet,
     * so changes to entry points and to primary inputs act on the same set.
     */
    private final FileSetInstance fEntryPoints;
    private final ProjectScreenerModel fScreenerModel;
    private final MessageBus fMessageBus;
    private final EntryPointWatchService fEntryPointWatcher;
    private final CoderHardwareModel fHardwareModel;
    /**
     * Maps each installed facet to its enabled flag. installFacet adds a facet as false. Because
     * this is a HashMap, getFacetedAttributeValue and getInstalledFacet visit facets in no fixed
     * order.
     */
    private final Map<CoderAppFacet, Boolean> fFacets;
    private final ProjectManager.ProjectLoadResult fProjectLoadResult;
    private final InferenceModel fInferenceModel;
    /**
     * Fixed at construction. A function-block model supports only MLFB_FIXED_POINT, and
     * setGenericArtifact ignores any value outside this set.
     */
    private final Set<GenericArtifact> fSupportedGenericArtifacts;
    /**
     * Source sets by key. The LinkedHashMap keeps registration order, so getInputSourceSets lists
     * the primary set first and then the converted set if it was added.
     */
    private final Map<String, SourceSet> fSourceSets;
    private final IdpStorage fTypesStorage;
    private final PropertyBindingSupport fPropertySupport;
    /**
     * Runnables registered through addCleanupTask. dispose runs them in insertion order, after the
     * facets are disposed and before the project is closed.
     */
    private final Collection<Runnable> fCleanupTasks;
    /**
     * Relays fireBuildStateChanged to the listeners added with addBuildStateListener. This is
     * separate from the property events.
     */
    private final MulticastChangeListener fMulticastChangeListener;

    private String fEntryPointBeingAnalyzed;
    private EntryPointError fEntryPointError;
    private boolean fValidated;
    @SuppressWarnings("unused")
    private boolean fDirty;
    private CallTree fCallTree;
    private Artifact fArtifact;
    private GenericArtifact fGenericArtifact;
    private Set<File> fOutputFiles;
    private List<BuildError> fErrors;
    private CommandHistoryModel fTestSnippets;
    /**
     * Project file the user chose, or the loaded file for a project that is not temporary. While
     * it is null, autoRenameProjectFile derives the file name from the entry points.
     */
    private File fExplicitProjectFile;
    private SourceSet fActiveSourceSet;
    /**
     * Non-null only between setUsingPreconditions(true) and setUsingPreconditions(false). It maps
     * each entry point to the input-type XML held back while preconditions are on.
     */
    private Map<File, String> fRedirectedInputData;
    private BuildResult fBuildResult;

    /**
     * Set when a chosen or derived project file name already exists on disk. The project file is
     * then left unchanged until ignoreOverwriteWarning deletes the existing file.
     */
    private boolean fProjectOverwriteWarning;
    private boolean fDisposed;
    /**
     * True for a project made by createNew. setEntryPoints clears it, and while it stays true
     * dispose deletes the project file.
     */
    private boolean fTemporaryFile;
    private boolean fBuilt;
    private boolean fSuppressScreenerUpdate;
    /**
     * Reentry guards. fSuppressObjectiveChange is held while setGenericArtifact writes
     * "param.objective". fUpdatingArtifact is held for the whole of setArtifact. Both stop the
     * configuration listener from applying the model's own writes a second time.
     */
    private boolean fSuppressObjectiveChange;
    private boolean fUpdatingArtifact;

    /**
     * Prefix of legacy test-snippet entries. The text after it is a file path relative to the
     * project file, and the constructor moves that file into the test file set.
     */
    private static final String TEST_FILE_UPGRADE_MARKER = "__fileset.testbench::";

    //---------------------------------------------------------------------------------------------
    // Constructors
    //---------------------------------------------------------------------------------------------
    public static void createNew(final MessageBus messageBus, final ParameterRunnable<CoderAppModel> output, final boolean functionBlock) throws IOException {
        // The temporary project file is created on the calling thread, so an IOException reaches
        // the caller before any thread is started.
        final File file = File.createTempFile("temp", ".prj");
        new Thread(new Runnable() {
            public void run() {
                // If no licensed target is found, output still runs, but with null, so the caller
                // always gets an answer.
                final Target target = PluginManager.getLicensedTarget("target.unifiedcoder");
                if (target != null) {
                    final Project project = ProjectManager.create(file, target);
                    // The supported objectives arrive through a callback. The model is then built
                    // inside the event dispatch runnable with temporaryFile set to true and no
                    // load result.
                    GenericArtifact.getSupportedArtifacts(new ParameterRunnable<EnumSet<GenericArtifact>>() {
                        public void run(final EnumSet<GenericArtifact> artifacts) {
                            MJUtilities.runOnEventDispatchThread(new Runnable() {
                                public void run() {
                                    output.run(new CoderAppModel(project, artifacts, null, messageBus, true, functionBlock));
                                }
                            });
                        }
                    });
                } else {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run() {
                            output.run(null);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Reads the target on a new thread and picks one of three continuations. modelContinuation
     * gets a model, or null when no C, fixed-point or MLFB objective is supported, and is called
     * through MJUtilities.runOnEventDispatchThread. targetContinuation (for the old GUI) and
     * errorContinuation are called directly on the loader thread.
     */
    public static void load(final File file, final MessageBus messageBus, final ParameterRunnable<CoderAppModel> modelContinuation, final ParameterRunnable<Target> targetContinuation, final ParameterRunnable<Exception> errorContinuation, final boolean biasForOldGui, final boolean boundToFunctionBlock) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Target target = ProjectManager.getTarget(file);
                    if (target == null) {
                        // An unreadable target is turned into InvalidFormatException, so it leaves
                        // through the same catch as an unavailable target and reaches
                        // errorContinuation.
                        throw new InvalidFormatException("Invalid format", file);
                    }
                    final Target unifiedTarget = UnifiedTargetFactory.getUnifiedTargetIfSupported(target.getKey());
                    // The project is opened as unified only if the caller did not ask for the old
                    // GUI and the key maps to a unified target. In every other case the original
                    // target goes to targetContinuation.
                    if (!biasForOldGui && unifiedTarget != null && UnifiedTargetFactory.isUnifiedTarget(unifiedTarget)) {
                        // Each target key found in the file is mapped through UnifiedTargetFactory
                        // while the project loads, so the loaded project already uses the unified
                        // target.
                        final ProjectManager.ProjectLoadResult projectLoadResult = ProjectManager.loadWithDetails(file, ProjectManager.Frozenness.LIVE, true, new Converter<String, Target>() {
                            public Target convert(String from) {
                                return UnifiedTargetFactory.getUnifiedTargetIfSupported(from);
                            }
                        });
                        GenericArtifact.getSupportedArtifacts(new ParameterRunnable<EnumSet<GenericArtifact>>() {
                            public void run(final EnumSet<GenericArtifact> artifacts) {
                                MJUtilities.runOnEventDispatchThread(new Runnable() {
                                    public void run() {
                                        // Stops when none of the three objectives that this model
                                        // can host is available. For example, a set holding only
                                        // HDL yields null.
                                        if (!artifacts.contains(GenericArtifact.C) && !artifacts.contains(GenericArtifact.FIXED_POINT) && !artifacts.contains(GenericArtifact.MLFB_FIXED_POINT)) {
                                            modelContinuation.run(null);
                                        } else {
                                            CoderAppModel model = new CoderAppModel(projectLoadResult.getProject(), artifacts, projectLoadResult, messageBus, false, boundToFunctionBlock);
                                            modelContinuation.run(model);
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        targetContinuation.run(target);
                    }
                } catch (InvalidFormatException | UnavailableTargetException e) {
                    errorContinuation.run(e);
                }
            }
        }).start();
    }

    /**
     * Construction order matters. Fields that later calls depend on (property support, file sets,
     * source sets) are set before setGenericArtifact and setArtifact fire events, and listeners
     * are attached only after the initial values are written.
     */
    private CoderAppModel(Project project, Set<GenericArtifact> artifacts, @Nullable ProjectManager.ProjectLoadResult projectLoadResult, MessageBus messageBus, boolean temporaryFile, boolean functionBlock) {
        fProject = project;
        fMessageBus = messageBus;
        fTemporaryFile = temporaryFile;
        fProjectLoadResult = projectLoadResult;
        // Input-type storage is bound to this project's configuration. Type data and preconditions
        // are read and written through it.
        fTypesStorage = IdpStorage.getInstance(fProject.getConfiguration());
        LeakDetector.track(fProject);
        // Only a project that was loaded counts as explicitly placed. A temporary project leaves
        // this null, so setting entry points can rename it.
        if (!fTemporaryFile) {
            fExplicitProjectFile = fProject.getFile();
        }

        // Mark the project as bound to the GUI.
        getConfiguration().setParamAsBoolean(PARAM_BOUND_TO_UNIFIED_GUI, true);

        // Extract and mirror stowed parameters
        LegacyProjectConversionUtils.unpackStowedParams(project);
 

        // Mirror parameters from the legacy profile when requested
        if (getConfiguration().getParamAsBoolean(MIRROR_ON_OPEN_KEY)) {
            // An exact key selects the C profile. Any key ending in the HDL target name selects
            // the HDL profile. Any other key copies nothing, but the mirror flag is still cleared.
            final String targetKey = getConfiguration().getParamAsString("var.LegacyTarget");
            if (!targetKey.isEmpty()) {                
                String legacyProfileKey = null;
                if (targetKey.equals("target.matlab.coder")) {
                    legacyProfileKey = "profile.c";
                } else if (targetKey.endsWith("target.matlab.hdlcoder")) {
                    legacyProfileKey = "profile.hdl";
                }

                if (legacyProfileKey != null) {
                    Utilities.mirrorParamsFromProfile(getConfiguration(),legacyProfileKey);  
                }
            }
            getConfiguration().setParamAsBoolean(MIRROR_ON_OPEN_KEY, false);
        }
       

        // These must exist before setArtifact and setGenericArtifact run further down, because
        // both fire property changes.
        fPropertySupport = new PropertyBindingSupport(this);
        fMulticastChangeListener = new MulticastChangeListener();
        // Decoded directly from the stored parameters, before any generic artifact exists.
        // setArtifact(getArtifact()) below re-applies it once the objective is known.
        fArtifact = getArtifact(fProject);
        // A function-block model is locked to the single MLFB objective whatever the platform
        // reports. Otherwise a copy of the reported set is kept.
        fSupportedGenericArtifacts = functionBlock ? Collections.singleton(GenericArtifact.MLFB_FIXED_POINT) : EnumSet.copyOf(artifacts);
        fOutputFiles = new HashSet<>();
        fErrors = new LinkedList<>();
        fEntryPoints = fProject.getConfiguration().getFileSet("fileset.entrypoints");
        fScreenerModel = new ProjectScreenerModel(this);
        fInferenceModel = new InferenceModel();
        fSourceSets = new LinkedHashMap<>();
        fFacets = new HashMap<>();
        fCleanupTasks = new LinkedList<>();

        // The predicate accepts only files that are not current entry points. It calls
        // getEntryPointFiles each time it is tested, so it follows later entry-point changes.
        fTestSnippets = new CommandHistoryModel(TEST_SNIPPET_LIMIT, new Predicate<File>() {
            public boolean accept(File file) {
                return !getEntryPointFiles().contains(file);
            }
        });

        // The hardware model is told whether the C objective is available at all.
        fHardwareModel = new CoderHardwareModel(getConfiguration(), fSupportedGenericArtifacts.contains(GenericArtifact.C));

        // The primary set must be registered before initializePrimarySourceSet, which looks it up
        // by key. Nothing is serialized yet, because there is no active set.
        addInputSourceSet(new SourceSet(SOURCE_SET_PRIMARY, fEntryPoints));
        initializePrimarySourceSet();
        // Each screener change replaces the primary set's files with the report's
        // getNonMathWorksFiles result, unless updates are suppressed through
        // setSuppressScreenerUpdate.
        fScreenerModel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (fScreenerModel.getReportModel() != null && !isSuppressScreenerUpdate()) {
                    getPrimarySourceSet().setFiles(fScreenerModel.getReportModel().getNonMathWorksFiles());
                }
            }
        });
        // Applies the screener result once at start, because the listener only sees later changes.
        if (fScreenerModel.getReportModel() != null) {
            getPrimarySourceSet().setFiles(fScreenerModel.getReportModel().getNonMathWorksFiles());
        }


        // The stored list is reversed in place and then added one by one. With a stored [a, b],
        // the model receives b first and then a.
        List<String> testSnippets = fProject.getConfiguration().getParamAsStringList(TEST_SNIPPETS_PARAM);
        final FileSetInstance testSet = Utilities.getTestFileSet(fProject.getConfiguration());
        if (testSnippets != null) {
            Collections.reverse(testSnippets);
            for (String snippet : testSnippets) {
                File unresolved = null;
                // Legacy entry such as "__fileset.testbench::tests/run_me.m": the path is resolved
                // against the project file, the file is added to the test set if it is not there
                // yet, and the snippet becomes "run_me".
                if (snippet.startsWith(TEST_FILE_UPGRADE_MARKER)) {
                    // Upgrade legacy test file entries into the test file set.
                    File testFile = ProjectManager.relativeLocationToFile(fProject.getFile(), snippet.substring(TEST_FILE_UPGRADE_MARKER.length()));
                    snippet = new FileLocation(testFile).getNameBeforeDot();
                    if (!testSet.getFiles().contains(testFile)) {
                        testSet.add(testFile);
                    }
                }

                if (unresolved != null) {
                    fTestSnippets.add(new FileLocation(unresolved).getNameBeforeDot());
                } else {
                    fTestSnippets.add(snippet, false);
                }
            }
        }


        // The objective must be set before the specific artifact so that setArtifact can check
        // membership. fGenericArtifact is still null here, so the first setGenericArtifact call
        // never hits its equality early return.
        setGenericArtifact(getGenericArtifact(fProject, getSupportedGenericArtifacts()));
        // Writes the loaded artifact back through setArtifact. If it does not belong to the chosen
        // objective, it is replaced by that objective's default, and the matching parameters are
        // rewritten.
        setArtifact(getArtifact());
        // In automatic fixed-point mode the converted set is registered and made active, which
        // also sets the conversion mode to FIXED_POINT. Otherwise the primary set becomes active,
        // and a stored FIXED_POINT mode is reset to NONE.
        if (FixedPointDataAdapterFactory.create(getConfiguration()).isModeAutomatic()) {
            registerFixedPointSourceSet();
            setActiveInputSourceSet(SOURCE_SET_CONVERTED);
        } else {
            setActiveInputSourceSet(SOURCE_SET_PRIMARY);
        }
        // Persists the snippet commands on every change. Test files found in snippets are added to
        // the test set whenever the two sets differ. Nothing is removed from the test set here.
        fTestSnippets.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                fProject.getConfiguration().setParamAsStringList(TEST_SNIPPETS_PARAM, getTestSnippets().getCommands());
                Set<File> testFiles = getTestSnippets().getTestFiles();
                if (!testFiles.isEmpty() && !testSet.getFiles().equals(testFiles)) {
                    testSet.add(testFiles);
                }
            }
        });
        // Write back the command list as held by the test snippets model.
        fProject.getConfiguration().setParamAsStringList(TEST_SNIPPETS_PARAM, getTestSnippets().getCommands());

        // Set up source set listeners.
        fEntryPointWatcher = new EntryPointWatchService(fEntryPoints, this);
        // Restore the saved source sets state
        XmlSourceSetsModel.restoreFromXml(getConfiguration().getParamAsString(PARAM_SOURCE_SET_STATE), this);

        // Keep the artifact and generic artifact in sync with configuration changes.
        getConfiguration().addPropertyChangeListener(new PropertyChangeListener() {
            // The event is handled on the event dispatch thread. Because && binds tighter than ||,
            // the artifact is re-derived when "param.artifact" changes, or when
            // "param.grt.GenCodeOnly" becomes false while the artifact is C_CODE. Both cases are
            // skipped while setArtifact holds fUpdatingArtifact.
            public void propertyChange(final PropertyChangeEvent evt) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        if (!fUpdatingArtifact && (evt.getPropertyName().equals("param.artifact")
                                || evt.getPropertyName().equals("param.grt.GenCodeOnly")
                                && !(Boolean) evt.getNewValue() && getArtifact() == Artifact.C_CODE)) {
                            Artifact newArtifact = getArtifact(getConfiguration().getProject());
                            if (getArtifact() != newArtifact) {
                                setArtifact(newArtifact);
                            }
                        } else if (!fSuppressObjectiveChange && evt.getPropertyName().equals("param.objective")) {
                            GenericArtifact artifact = GenericArtifact.fromConfiguration(getConfiguration());
                            if (artifact != getGenericArtifact()) {
                                setGenericArtifact(artifact);
                            }
                        }
                    }
                });
            }
        });

        // A project opened in SINGLE conversion mode starts with the fixed-point step turned off.
        if(getNumericConversionMode() == NumericConversionMode.SINGLE) {
            setFixedPointStepEnabled(false);
        }
    }

    /**
     * Keeps only files that are code files by MLFileUtils.isMatlabCodeFile and whose absolute form
     * is not an entry point. The input order is kept.
     */
    private Set<File> filterOutEntryPointFiles(Set<File> all) {
        Set<File> entryPoints = getEntryPointFileSet().getFiles();
        Set<File> filtered = new LinkedHashSet<>();
        for (File toCheck : all) {
            if (!entryPoints.contains(toCheck.getAbsoluteFile()) && MLFileUtils.isMatlabCodeFile(toCheck.getPath())) {
                filtered.add(toCheck);
            }
        }
        return filtered;
    }

    /**
     * Repeated calls return at once. Otherwise teardown runs in order: screener, every installed
     * facet whether enabled or not, cleanup tasks, temporary-file deletion, and finally closing
     * the project.
     */
    public void dispose() {
        if (fDisposed) {
            return;
        }

        fDisposed = true;

        fScreenerModel.dispose();
        for (CoderAppFacet facet : fFacets.keySet()) {
            facet.dispose();
        }
        for (Runnable task : fCleanupTasks) {
            task.run();
        }
        if (isTemporaryProjectFile()) {
            fProject.getFile().delete();
        }
        ProjectManager.close(fProject, true);
    }

    public GenericArtifact getGenericArtifact() {
        return fGenericArtifact;
    }

    /**
     * Always returns the inference model, whatever the objective.
     */
    @NotNull
    public UnifiedModel getCurrentModel() {
        return fInferenceModel;
    }

    public void setCurrentUnifiedModel(UnifiedModel currentModel) {
        throw new UnsupportedOperationException();
    }

    /**
     * Every file counts as active; getActiveInputFiles is simply the active source set's files.
     */
    public boolean isInputFileActive(File file) {
        return true;
    }

    @NotNull
    public Set<File> getActiveInputFiles() {
        return getInputFiles();
    }

    public Artifact getArtifact() {
        return fArtifact;
    }

    public String getCompiledArtifactName() {
        // A MEX artifact, or the forced-MEX parameter, reads the MEX output name. Every other
        // artifact reads the "param.grt.outputfile" value.
        if (fArtifact == Artifact.MEX_FILE || isForceMexBuild()) {
            return getConfiguration().getParamAsString("param.mex.outputfile");
        }
        return getConfiguration().getParamAsString("param.grt.outputfile");
    }

    public void setGenericArtifact(GenericArtifact artifact) {
        setGenericArtifact(artifact, true);
    }

    /**
     * An unsupported objective, or the current one, is ignored. The new value is stored, announced
     * and written to "param.objective" under fSuppressObjectiveChange. The specific artifact is
     * then fixed if asked, capability events are fired, and the conversion mode, preconditions and
     * GPU settings are adjusted.
     */
    private void setGenericArtifact(GenericArtifact artifact, boolean udpateSpecificArtifact) {
        // We should only allow legal changes.
        if (artifact == fGenericArtifact || !getSupportedGenericArtifacts().contains(artifact)) {
            return;
        }

        // Reached only when the objective really changes and the new one is supported. A
        // function-block model supports only MLFB_FIXED_POINT, so in that case the first check
        // already returned.
        if (fGenericArtifact == GenericArtifact.MLFB_FIXED_POINT && artifact != fGenericArtifact) {
            throw new IllegalArgumentException("A MLFB project cannot become anything else.");
        }

        GenericArtifact oldArtifact = fGenericArtifact;
        fGenericArtifact = artifact;
        fPropertySupport.firePropertyChange(GENERIC_ARTIFACT_PROPERTY, oldArtifact, artifact);
        try {
            fSuppressObjectiveChange = true;
            fProject.getConfiguration().setParamAsString("param.objective", artifact.getObjectiveString());
        } finally {
            fSuppressObjectiveChange = false;
        }


        // setArtifact is called with false so that it does not call setGenericArtifactIfNecessary
        // and recurse back here. A null or foreign artifact becomes the objective's default, for
        // example MEX_FILE under HDL.
        if (udpateSpecificArtifact) {
            if (getArtifact() == null || !artifact.getArtifacts().contains(getArtifact())) {
                setArtifact(artifact.getDefaultSpecificArtifact(), false);
            }
        }

        // oldArtifact is null on the first call from the constructor, so the static two-argument
        // is form is used for the old values.
        fPropertySupport.firePropertyChange(SUPPORTS_MULTIPLE_ENTRY_POINTS_PROPERTY, GenericArtifact.is(oldArtifact, GenericArtifact.C), artifact.is(GenericArtifact.C));
        fPropertySupport.firePropertyChange(SUPPORTS_GLOBALS_PROPERTY, oldArtifact != GenericArtifact.HDL, artifact != GenericArtifact.HDL);
        fPropertySupport.firePropertyChange(SUPPORTS_IMPORT_AND_EXPORT_PROPERTY, GenericArtifact.is(oldArtifact, GenericArtifact.C), artifact.is(GenericArtifact.C));

        // A fixed-point project uses the fixed-point conversion mode.
        if (artifact == GenericArtifact.FIXED_POINT) {
            // Switching to the FIXED_POINT objective also forces the FIXED_POINT conversion mode.
            FixedPointDataAdapterFactory.create(getConfiguration()).setNumericConversionMode(NumericConversionMode.FIXED_POINT);
        }

        // Preconditions need the C family and NONE conversion mode, so moving to HDL, or into
        // fixed point, turns them off.
        if (isUsingPreconditions() && !isPreconditioningSupported()) {
            setUsingPreconditions(false);
        }

        // Enable GPU Coder when switching to the GPU objective.
        if (oldArtifact != GenericArtifact.GPU && artifact == GenericArtifact.GPU) {
            Utilities.setGpuCoderEnabled(getConfiguration(), true);
        }
    }


    /**
     * The starting value for the attribute may be changed by any enabled facet. equals(true) makes
     * any non-Boolean result count as false.
     */
    public boolean supportsMultipleEntryPoints() {
        // This could change if any enabled facet needs to disable multiple entry point support.
        return getFacetedAttributeValue(FacetAttribute.SUPPORTS_MULTIPLE_ENTRYPOINTS).equals(true);
    }

    public boolean supportsGlobalVariables() {
        // This could change if any enabled facet needs to disable global variable support.
        return getFacetedAttributeValue(FacetAttribute.SUPPORTS_GLOBALS).equals(true);
    }

    public boolean supportsImportAndExport() {
        return fGenericArtifact.is(GenericArtifact.C);
    }

    /**
     * Needs the C objective, the Utilities.isUseECoder setting, and an artifact other than MEX.
     */
    public boolean supportsMisraCompliance() {
        return fGenericArtifact == GenericArtifact.C && Utilities.isUseECoder(getConfiguration()) && getArtifact() != Artifact.MEX_FILE;
    }

    /**
     * HDL-ness of the specific artifact drives the objective. Choosing FPGA_TURNKEY under C
     * switches to HDL, choosing MEX_FILE under HDL switches to C, and any other pair, such as
     * MEX_FILE under GPU, leaves the objective alone.
     */
    private void setGenericArtifactIfNecessary(Artifact artifact) {
        boolean newHDL = artifact == Artifact.GENERIC_ASIC_FPGA || artifact == Artifact.IP_CORE_LIBRARY || artifact == Artifact.FPGA_TURNKEY;
        if ((fGenericArtifact != GenericArtifact.HDL) && newHDL) {
            setGenericArtifact(GenericArtifact.HDL, false);
        } else if (fGenericArtifact == GenericArtifact.HDL && !newHDL) {
            setGenericArtifact(GenericArtifact.C, false);
        }
    }

    public void setArtifact(Artifact artifact) {
        setArtifact(artifact, true);
    }

    /**
     * A reentrant call is dropped. The artifact is forced into the current objective's list,
     * leaving C_CODE clears both GenCodeOnly flags, and the switch writes the parameters that
     * getArtifact(Project) decodes. The event fires last, and fUpdatingArtifact is held throughout
     * so configuration echoes are ignored.
     */
    private void setArtifact(Artifact artifact, boolean updateGenericArtifact) {
        if(fUpdatingArtifact) {
            return;
        }

        fUpdatingArtifact = true;
        try {
            if (updateGenericArtifact) {
                setGenericArtifactIfNecessary(artifact);
            }

            // Example: with objective HDL and requested MEX_FILE, the HDL default artifact is used
            // instead.
            if (!getGenericArtifact().getArtifacts().contains(artifact)) {
                artifact = getGenericArtifact().getDefaultSpecificArtifact();
            }

            Artifact oldArtifact = fArtifact;
            fArtifact = artifact;

            // Without this, a library later chosen after C_CODE would still generate code only.
            if (oldArtifact == Artifact.C_CODE && artifact != Artifact.C_CODE) {
                fProject.getConfiguration().setParamAsBoolean("param.grt.GenCodeOnly", false);
                fProject.getConfiguration().setParamAsBoolean("param.mex.GenCodeOnly", false);
            }

            // C_CODE and STATIC_LIBRARY share the lib option and differ only by
            // "param.grt.GenCodeOnly", matching the decoding in getArtifact(Project). HDL
            // artifacts write only the workflow parameter.
            switch (fArtifact) {
                case MEX_FILE:
                    fProject.getConfiguration().setParamAsString("param.artifact", "option.target.artifact.mex");
                    break;
                case STATIC_LIBRARY:
                    fProject.getConfiguration().setParamAsString("param.artifact", "option.target.artifact.lib");
                    break;
                case C_CODE:
                    fProject.getConfiguration().setParamAsString("param.artifact", "option.target.artifact.lib");
                    fProject.getConfiguration().setParamAsBoolean("param.grt.GenCodeOnly", true);
                    break;
                case SHARED_LIBRARY:
                    fProject.getConfiguration().setParamAsString("param.artifact", "option.target.artifact.dll");
                    break;
                case EXECUTABLE:
                    fProject.getConfiguration().setParamAsString("param.artifact", "option.target.artifact.exe");
                    break;
                case GENERIC_ASIC_FPGA:
                    fProject.getConfiguration().setParamAsString(HDL_WORKFLOW_PARAM, HDL_GENERIC_OPTION);
                    break;
                case IP_CORE_LIBRARY:
                    fProject.getConfiguration().setParamAsString(HDL_WORKFLOW_PARAM, HDL_IP_CORE_OPTION);
                    break;
                case FPGA_TURNKEY:
                    fProject.getConfiguration().setParamAsString(HDL_WORKFLOW_PARAM, HDL_TURNKEY_OPTION);
                    break;
            }

            fPropertySupport.firePropertyChange(ARTIFACT_PROPERTY, oldArtifact, fArtifact);

        } finally {
            fUpdatingArtifact = false;
        }
    }

    public InferenceModel getInferenceModel() {
        return fInferenceModel;
    }

    /**
     * These two members throw or return null for every caller; neither uses any model state.
     */
    public ConversionModel getConversionModel() {
        throw new UnsupportedOperationException();
    }

    @Nullable
    public CodeCoverageModel getCodeCoverageModel() {
        return null;
    }

    public ProjectScreenerModel getScreenerModel() {
        return fScreenerModel;
    }

    /**
     * Property names that mean the entry-point selection may have changed: the file-set "files"
     * name and the two entry-point properties of this model.
     */
    public boolean isEntryPointSelectionRelated(PropertyChangeEvent propertyChangeEvent) {
        return propertyChangeEvent.getPropertyName().equals("files")
                || propertyChangeEvent.getPropertyName().equals(ENTRY_POINT_ERROR_PROPERTY)
                || propertyChangeEvent.getPropertyName().equals(ENTRY_POINT_BEING_ANALYZED_PROPERTY);
    }

    /**
     * Registers on both the model and the configuration; removePropertyChangeListener undoes both.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        fPropertySupport.addPropertyChangeListener(listener);
        fProject.getConfiguration().addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        fPropertySupport.removePropertyChangeListener(listener);
        fProject.getConfiguration().removePropertyChangeListener(listener);
    }

    public void addCleanupTask(Runnable task) {
        fCleanupTasks.add(task);
    }

    public void bind(PropertyBindingSupport.Bindable bindable) {
        fPropertySupport.bind(bindable);
    }

    public void unbind(PropertyBindingSupport.Bindable bindable) {
        fPropertySupport.unbind(bindable);
    }

    public Configuration getConfiguration() {
        return fProject.getConfiguration();
    }

    /**
     * Runs on the event dispatch thread. It clears the in-progress name, removes every entry point
     * (from a copy of the set, because the set itself is changed), then stores and announces the
     * error.
     */
    public void setEntryPointError(final EntryPointError error) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                setEntryPointBeingAnalyzed(null);
                EntryPointError oldError = fEntryPointError;
                fEntryPoints.remove(new ArrayList<>(fEntryPoints.getFiles()));
                fEntryPointError = error;
                fPropertySupport.firePropertyChange(ENTRY_POINT_ERROR_PROPERTY, oldError, error);
            }
        });
    }

    public EntryPointError getEntryPointError() {
        return fEntryPointError;
    }

    /**
     * Also deferred to the event dispatch thread, so a call to getEntryPointBeingAnalyzed right
     * after this one may still return the old name.
     */
    public void setEntryPointBeingAnalyzed(@Nullable final String function) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                String oldFunction = fEntryPointBeingAnalyzed;
                fEntryPointBeingAnalyzed = function;
                fPropertySupport.firePropertyChange(ENTRY_POINT_BEING_ANALYZED_PROPERTY, oldFunction, function);
            }
        });
    }

    public String getEntryPointBeingAnalyzed() {
        return fEntryPointBeingAnalyzed;
    }

    /**
     * Marks the project as not temporary, so dispose keeps its file, and clears any entry-point
     * error. Only a different set replaces the entry points and may rename the project file. The
     * error-cleared event fires in every case.
     */
    public void setEntryPoints(final Set<File> entryPoints) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                fTemporaryFile = false;
                setEntryPointBeingAnalyzed(null);
                EntryPointError oldError = fEntryPointError;
                fEntryPointError = null;
                if (!fEntryPoints.getFiles().equals(entryPoints)) {
                    fEntryPoints.replaceAll(entryPoints);
                    autoRenameProjectFile(entryPoints);
                }
                fPropertySupport.firePropertyChange(ENTRY_POINT_ERROR_PROPERTY, oldError, null);
            }
        });
    }

    public boolean hasOverwriteWarning() {
        return fProjectOverwriteWarning;
    }

    /**
     * Does nothing unless a warning is pending. With an explicit file, the existing file at that
     * path is deleted and the project moves there. Otherwise the file with the default name is
     * deleted and the rename is tried again, which now finds that name free.
     */
    public void ignoreOverwriteWarning() {
        if (fProjectOverwriteWarning) {
            fProjectOverwriteWarning = false;
            if (fExplicitProjectFile != null) {
                fExplicitProjectFile.delete();
                File file = fProject.getFile();
                fProject.setFile(fExplicitProjectFile);
                file.delete(); // We want to remove the old one only *after* we've set the new project file.
            } else {
                File defaultProjectFileName = getDefaultProjectFile();
                if (defaultProjectFileName != null) {
                    defaultProjectFileName.delete();
                }
                autoRenameProjectFile(fEntryPoints.getFiles());
            }
            fPropertySupport.firePropertyChange(PROJECT_OVERWRITE_WARNING_PROPERTY, true, false);
        }
    }

    /**
     * Only runs while no explicit file is set and entry points exist. If the derived name is free,
     * the project moves there and the old file is deleted; if it is taken, the warning is raised
     * and the file is left alone.
     */
    private void autoRenameProjectFile(Set<File> files) {
        boolean oldOverwriteWarning = fProjectOverwriteWarning;
        if (fExplicitProjectFile == null && !files.isEmpty()) {
            File defaultProjectFileName = getDefaultProjectFileName(files);
            if (!defaultProjectFileName.exists()) {
                File file = fProject.getFile();
                fProject.setFile(defaultProjectFileName);
                file.delete(); // We want to remove the old one only *after* we've set the new project file.

                fProjectOverwriteWarning = false;
            } else {
                fProjectOverwriteWarning = true;
            }
        }
        fPropertySupport.firePropertyChange(PROJECT_OVERWRITE_WARNING_PROPERTY, oldOverwriteWarning, fProjectOverwriteWarning);
    }

    public File getDefaultProjectFile() {
        Set<File> files = fEntryPoints.getFiles();
        return files.isEmpty() ? null : getDefaultProjectFileName(files);
    }

    /**
     * Uses the first file in iteration order. {dir/foo.m} gives dir/foo.prj, and {dir/foo.m,
     * x/bar.m} gives dir/lib_foo.prj. With assertions off, an empty set fails in iterator().next()
     * with NoSuchElementException.
     */
    public static File getDefaultProjectFileName(Set<File> files) {
        assert !files.isEmpty();
        File firstFile = files.iterator().next();
        String firstFileName = new FileLocation(firstFile).getNameBeforeDot();
        if (files.size() > 1) {
            firstFileName = "lib_" + firstFileName;
        }
        return new File(firstFile.getParentFile(), firstFileName + ".prj");
    }

    public boolean isTemporaryProjectFile() {
        return fTemporaryFile;
    }

    public File getExplicitProjectFile() {
        return fExplicitProjectFile;
    }

    public void setExplicitProjectFile(File explicitProjectFile) {
        fExplicitProjectFile = explicitProjectFile;
    }

    /**
     * Nothing happens if the file equals the explicit file or the current one. The explicit file
     * is stored even when it already exists, so ignoreOverwriteWarning can later take it over; in
     * that case only the warning event fires and the project file is unchanged.
     */
    public void setProjectFile(final File file) {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                if (fExplicitProjectFile != null && fExplicitProjectFile.equals(file) ||
                        fProject.getConfiguration().getFile().equals(file)) {
                    return;
                }
                boolean oldOverwriteWarning = fProjectOverwriteWarning;
                fExplicitProjectFile = file;
                fProjectOverwriteWarning = fExplicitProjectFile.exists();
                if (!fProjectOverwriteWarning) {
                    File oldFile = fProject.getFile();
                    fProject.setFile(file);
                    oldFile.delete(); // We want to remove the old one only *after* we've set the new project file.
                    fPropertySupport.firePropertyChange(PROJECT_FILE_PROPERTY, oldFile, file);
                }
                fPropertySupport.firePropertyChange(PROJECT_OVERWRITE_WARNING_PROPERTY, oldOverwriteWarning, fProjectOverwriteWarning);
            }
        });
    }

    public EntryPointWatchService getEntryPointWatcher() {
        return fEntryPointWatcher;
    }

    /**
     * The first entry point in the file set's iteration order, or null when there are none.
     */
    public File getEntryPoint() {
        Set<File> files = fEntryPoints.getFiles();
        return files.isEmpty() ? null : files.iterator().next();
    }

    /**
     * The function name is the file's base name, so foo.m gives foo.
     */
    public Function getEntryPointFunction() {
        final File entryPointFile = getEntryPoint();
        final String entryPointFunctionName = new FileLocation(entryPointFile).getNameBeforeDot();
        return Function.unspecializedFunction(entryPointFile, entryPointFunctionName);
    }

    public CoderHardwareModel getHardwareModel() {
        return fHardwareModel;
    }

    @NotNull
    public IdpStorage getTypesStorage()  {
        return fTypesStorage;
    }

    @Nullable
    public XmlReader getInputTypeData(File file) {
        return fTypesStorage.getInputsXml(file);
    }

    /**
     * True as soon as any entry point has stored XML with input types defined. Entry points with
     * no XML are skipped.
     */
    public boolean hasAnyInputTypeData() {
        for (File file : getEntryPointFileSet().getFiles()) {
            XmlReader inputsXml = fTypesStorage.getInputsXml(file);
            if (inputsXml != null && IDPUtils.hasInputTypesDefined(inputsXml)) {
                return true;
            }
        }
        return false;
    }

    public FileSetInstance getEntryPointFileSet() {
        return fEntryPoints;
    }

    public Set<File> getEntryPointFiles() {
        return getEntryPointFileSet().getFiles();
    }

    public void setCallTree(CallTree callTree) {
        CallTree oldTree = fCallTree;
        fCallTree = callTree;
        fPropertySupport.firePropertyChange(CALL_TREE_PROPERTY, oldTree, callTree);
    }

    public CallTree getCallTree() {
        return fCallTree;
    }

    public Set<GenericArtifact> getSupportedGenericArtifacts() {
        return EnumSet.copyOf(fSupportedGenericArtifacts);
    }

    /**
     * A single supported objective wins outright. Otherwise the stored objective is checked in
     * order: HDL (needs the unified HDL UI), then GPU, then FIXED_POINT or C when the unified C UI
     * is on and C is supported, and FIXED_POINT last. For example, a stored HDL with HDL
     * unsupported and the C UI on gives C.
     */
    private static GenericArtifact getGenericArtifact(Project project, Set<GenericArtifact> supported) {
        if (supported.size() == 1) {
            return supported.iterator().next();
        } else {
            GenericArtifact value = GenericArtifact.fromConfiguration(project.getConfiguration());
            if (value == GenericArtifact.HDL && CoderApp.isUsingUnifiedUIForHDL() && supported.contains(value)) {
                return GenericArtifact.HDL;
            } else if (value == GenericArtifact.GPU && supported.contains(GenericArtifact.GPU)) {
                return GenericArtifact.GPU;
            } else if (CoderApp.isUsingUnifiedUIForC() && supported.contains(GenericArtifact.C)) {
                if (value == GenericArtifact.FIXED_POINT && supported.contains(GenericArtifact.FIXED_POINT)) {
                    return GenericArtifact.FIXED_POINT;
                } else {
                    return GenericArtifact.C;
                }
            } else {
                return GenericArtifact.FIXED_POINT;
            }
        }
    }

    private static Artifact getArtifact(Project project) {
        // Any target key containing "hdl" is decoded from the workflow parameter, and an unknown
        // workflow gives GENERIC_ASIC_FPGA. Other targets decode "param.artifact", where unknown
        // values give C_CODE.
        if (project.getConfiguration().getTargetKey().contains("hdl")) {
            switch (project.getConfiguration().getParamAsString(HDL_WORKFLOW_PARAM)) {
                case HDL_TURNKEY_OPTION:
                    return Artifact.FPGA_TURNKEY;
                case HDL_IP_CORE_OPTION:
                    return Artifact.IP_CORE_LIBRARY;
                default:
                    return Artifact.GENERIC_ASIC_FPGA;
            }
        }
        switch (project.getConfiguration().getParamAsString("param.artifact")) {
            case "option.target.artifact.dll":
                return Artifact.SHARED_LIBRARY;
            case "option.target.artifact.exe":
                return Artifact.EXECUTABLE;
            case "option.target.artifact.lib":
                return project.getConfiguration().getParamAsBoolean("param.grt.GenCodeOnly") ? Artifact.C_CODE : Artifact.STATIC_LIBRARY;
            case "option.target.artifact.mex":
                return Artifact.MEX_FILE;
            default:
                return Artifact.C_CODE;
        }
    }

    /**
     * Null becomes an empty set. The files are copied into a sorted TreeSet, and getOutputFiles
     * returns a further copy, so callers never hold the stored set.
     */
    public void setOutputFiles(@Nullable Set<File> outputFiles) {
        Set<File> oldFiles = fOutputFiles;
        fOutputFiles = outputFiles != null ? new TreeSet<File>(outputFiles) : new TreeSet<File>();
        fPropertySupport.firePropertyChange(OUTPUT_FILES_PROPERTY, oldFiles, fOutputFiles);
    }

    public Set<File> getOutputFiles() {
        return new TreeSet<>(fOutputFiles);
    }

    /**
     * An unknown key is ignored. The set's observer, added in addInputSourceSet, fires the
     * input-files event only if that set is active.
     */
    public void setInputFiles(Set<File> inputFiles, String sourceSetKey) {
        if (!fSourceSets.containsKey(sourceSetKey)) {
            return;
        }
        fSourceSets.get(sourceSetKey).setFiles(inputFiles);
    }

    @Deprecated
    public void setInputFiles(Set<File> inputFiles) {
        if (getActiveInputSourceSet() != null) {
            setInputFiles(inputFiles, getActiveInputSourceSet().getKey());
        }
    }

    /**
     * Returns a fresh empty set when no source set is active.
     */
    public Set<File> getInputFiles() {
        return getActiveInputSourceSet() != null ? getActiveInputSourceSet().getFiles() : new TreeSet<File>();
    }

    /**
     * Adds the converted set only once. The return value tells whether this call added it.
     */
    public boolean registerFixedPointSourceSet() {
        if (getFixedPointSourceSet() == null) {
            addInputSourceSet(new SourceSet(SOURCE_SET_CONVERTED));
            return true;
        } else {
            return false;
        }
    }

    public Set<SourceSet> getInputSourceSets() {
        return new LinkedHashSet<>(fSourceSets.values());
    }

    public SourceSet getPrimarySourceSet() {
        return getInputSourceSet(SOURCE_SET_PRIMARY);
    }

    @Nullable
    public SourceSet getFixedPointSourceSet() {
        return getInputSourceSet(SOURCE_SET_CONVERTED);
    }

    /**
     * An unknown key looks up null, which the overload below ignores.
     */
    public void setActiveInputSourceSet(String sourceSetKey) {
        setActiveInputSourceSet(fSourceSets.get(sourceSetKey));
    }

    /**
     * Only the registered instance for its key can be activated, and only if it is not already
     * active, the previous set allows deactivation and the new one allows activation. Activating
     * the converted set sets FIXED_POINT mode; activating another set resets FIXED_POINT to NONE
     * but keeps other modes such as SINGLE.
     */
    public void setActiveInputSourceSet(SourceSet sourceSet) {
        if (sourceSet == null || !fSourceSets.containsKey(sourceSet.getKey())) {
            return;
        }
        SourceSet set = fSourceSets.get(sourceSet.getKey());
        if (set == sourceSet && set != fActiveSourceSet) {
            SourceSet previous = fActiveSourceSet;
            if ((previous == null || previous.isDeactivatable()) && set.isActivatable()) {
                fActiveSourceSet = set;
                FixedPointDataAdapter adapter = FixedPointDataAdapterFactory.create(getConfiguration());
                if (sourceSet.getKey().equals(SOURCE_SET_CONVERTED)) {
                    adapter.setNumericConversionMode(NumericConversionMode.FIXED_POINT);
                } else if (adapter.getNumericConversionMode() == NumericConversionMode.FIXED_POINT) {
                    adapter.setNumericConversionMode(NumericConversionMode.NONE);
                }
                fPropertySupport.firePropertyChange(ACTIVE_SOURCE_SET_PROPERTY, previous, fActiveSourceSet);
                serializeSourceSetsModel();
            }
        }
    }

    /**
     * Folds the attribute: starting from its default, each enabled facet with a non-null value is
     * combined through the attribute's resolver. Disabled facets and null values leave the result
     * unchanged.
     */
    public Object getFacetedAttributeValue(FacetAttribute attribute) {
        Object value = attribute.getDefaultValue();
        for (Map.Entry<CoderAppFacet, Boolean> entry : fFacets.entrySet()) {
            if (entry.getValue()) {
                // Resolve attribute value for active facet
                if (entry.getKey().getAttributeValue(attribute) != null) {
                    value = attribute.getResolver().resolveValue(value, entry.getKey().getAttributeValue(attribute), this);
                }
            }
        }
        return value;
    }

    /**
     * The old value is null, so listeners are always told the current resolved value.
     */
    public void fireFacetAttributeUpdated(FacetAttribute attribute) {
        fPropertySupport.firePropertyChange(attribute.getKey(), null, getFacetedAttributeValue(attribute));
    }

    public SourceSet getActiveInputSourceSet() {
        return fActiveSourceSet;
    }

    public SourceSet getInputSourceSet(String key) {
        return fSourceSets.get(key);
    }

    /**
     * A duplicate key throws. The observer announces a file change only for the active set, with
     * an empty old set, and then persists. Sets added before any set is active are not serialized
     * yet.
     */
    private void addInputSourceSet(SourceSet sourceSet) {
        if (fSourceSets.containsKey(sourceSet.getKey())) {
            throw new IllegalArgumentException(String.format("SourceSet with key '%s' already exists.", sourceSet.getKey()));
        }
        Set<SourceSet> previous = getInputSourceSets();
        fSourceSets.put(sourceSet.getKey(), sourceSet);
        sourceSet.addSourceSetObserver(new ParameterRunnable<SourceSet>() {
            public void run(SourceSet value) {
                if (getActiveInputSourceSet() != null && getActiveInputSourceSet().equals(value)) {
                    fPropertySupport.firePropertyChange(INPUT_FILES_PROPERTY, new TreeSet<File>(), value.getFiles());
                    // Serialize the source sets state to the config parameter
                    serializeSourceSetsModel();
                }
            }
        });
        fPropertySupport.firePropertyChange(SOURCE_SETS_PROPERTY, previous, getInputSourceSets());
        // Serialize the source sets state to the config parameter
        serializeSourceSetsModel();
    }

    /**
     * Writes nothing while no set is active. During construction the primary set is added first
     * and persisted only when setActiveInputSourceSet runs.
     */
    private void serializeSourceSetsModel() {
        if (getActiveInputSourceSet() != null) {
            getConfiguration().setParamAsString(PARAM_SOURCE_SET_STATE, new XmlSourceSetsModel(this).toXml());
        }
    }

    /**
     * The list is copied in and copied out again by getBuildErrors, so callers never share the
     * stored list.
     */
    public void setErrors(List<BuildError> errors) {
        List<BuildError> previous = fErrors;
        fErrors = new ArrayList<>(errors);
        fPropertySupport.firePropertyChange(ERRORS_PROPERTY, previous, fErrors);
    }

    public List<BuildError> getBuildErrors() {
        return new ArrayList<>(fErrors);
    }

    public void setBuilt(boolean built) {
        boolean oldBuilt = fBuilt;
        fBuilt = built;
        fPropertySupport.firePropertyChange(new PropertyChangeEvent(this, BUILT_PROPERTY, oldBuilt, built));
    }

    public boolean isBuilt() {
        return fBuilt;
    }

    public boolean isBuildOutdated() {
        return getConfiguration().isBuildChecksumOutdated();
    }

    /**
     * "option.WorkingFolder.Specified" returns the stored folder, "option.WorkingFolder.Project"
     * returns the project file's folder, and any other value gives an empty string.
     */
    public String getProjectWorkingFolder() {
        switch (getConfiguration().getParamAsString("param.WorkingFolder")) {
            case "option.WorkingFolder.Specified":
                return getConfiguration().getParamAsString("param.SpecifiedWorkingFolder");
            case "option.WorkingFolder.Project":
                return getConfiguration().getFile().getParent();
            default:
                return "";
        }
    }

    public boolean isFunctionBlock() {
        return getGenericArtifact() == GenericArtifact.MLFB_FIXED_POINT;
    }

    public void setForceMexBuild(boolean mex) {
        getConfiguration().setParamAsBoolean("param.forceMexBuild", mex);
    }

    public boolean isForceMexBuild() {
        return getConfiguration().getParamAsBoolean("param.forceMexBuild");
    }

    public CommandHistoryModel getTestSnippets() {
        return fTestSnippets;
    }

    public void setCurrentWorkflowStep(Step step) {
        fProject.getConfiguration().setParamAsString(WORKFLOW_STEP_PARAM, step.getKey());
    }

    /**
     * Returns null when there are no entry points, or when the stored key matches none of the
     * given steps.
     */
    @Nullable
    public Step getCurrentWorkflowStep(StepModel steps) {
        if (getEntryPointFiles().isEmpty()) {
            return null;
        }
        String key = fProject.getConfiguration().getParamAsString(WORKFLOW_STEP_PARAM);
        for (Step step : steps.getSteps()) {
            if (step.getKey().equals(key)) {
                return step;
            }
        }
        return null;
    }

    public void setUseGlobalVariables(boolean useGlobalVariables) {
        fProject.getConfiguration().setParamAsString(USE_GLOBALS_PARAM_KEY, useGlobalVariables ? USE_GLOBALS_YES_OPTION : USE_GLOBALS_NO_OPTION);
    }

    /**
     * Even with the yes option stored, the result is false while the resolved facet attribute does
     * not allow globals.
     */
    public boolean isUsingGlobalVariables() {
        return supportsGlobalVariables() && fProject.getConfiguration().getParamAsString(USE_GLOBALS_PARAM_KEY).equals(USE_GLOBALS_YES_OPTION);
    }

    public void setDefaultImportExportVariable(String variable) {
        fProject.getConfiguration().setParamAsString(DEFAULT_IMPORT_EXPORT_PARAM_KEY, variable);
    }

    public String getDefaultImportExportVariable() {
        return fProject.getConfiguration().getParamAsString(DEFAULT_IMPORT_EXPORT_PARAM_KEY);
    }

    public boolean isSuppressScreenerUpdate() {
        return fSuppressScreenerUpdate;
    }

    public void setSuppressScreenerUpdate(boolean suppressScreenerUpdate) {
        fSuppressScreenerUpdate = suppressScreenerUpdate;
    }

    public String getAppTitle() {
        return GuiDefaults.getAppTitle(this);
    }

    /**
     * Writes the mode, enables the fixed-point step only for FIXED_POINT (disabling it may move
     * the active set back to primary), and fires the mode event only if the mode actually changed.
     */
    public void setNumericConversionMode(NumericConversionMode mode) {
        final FixedPointDataAdapter adapter = FixedPointDataAdapterFactory.create(getConfiguration());
        final NumericConversionMode oldMode = adapter.getNumericConversionMode();
        adapter.setNumericConversionMode(mode);
        setFixedPointStepEnabled(mode == NumericConversionMode.FIXED_POINT);
        if (oldMode != mode) {
            fPropertySupport.firePropertyChange(
                    new PropertyChangeEvent(this, CONVERSION_MODE_PROPERTY, oldMode, mode));
        }
    }

    public NumericConversionMode getNumericConversionMode() {
        return FixedPointDataAdapterFactory.create(getConfiguration()).getNumericConversionMode();
    }

    /**
     * A facet that is already installed is ignored. A new one is recorded as disabled before init
     * runs, and is then enabled if asked, which fires ACTIVE_FACETS_CHANGED.
     */
    void installFacet(CoderAppFacet facet, CoderApp app, boolean enabledOnInstall) {
        if (!fFacets.containsKey(facet)) {
            fFacets.put(facet, false);
            facet.init(app);
            if (enabledOnInstall) {
                setFacetEnabled(facet, true);
            }
        }
    }

    /**
     * Snapshots the map before and after the change for the event. Uninstalled facets throw
     * instead of being added.
     */
    public void setFacetEnabled(CoderAppFacet facet, boolean enabled) {
        if (fFacets.containsKey(facet)) {
            Map<CoderAppFacet, Boolean> oldFacets = new HashMap<>(fFacets);
            fFacets.put(facet, enabled);
            if (enabled) {
                facet.enable();
            } else {
                facet.disable();
            }
            fPropertySupport.firePropertyChange(ACTIVE_FACETS_CHANGED, oldFacets, new HashMap<>(fFacets));
        } else {
            throw new IllegalArgumentException("Specified facet has not been installed: " + facet);
        }
    }

    Map<CoderAppFacet, Boolean> getFacets() {
        return new HashMap<>(fFacets);
    }

    /**
     * Returns the first installed facet whose class is the given type or a subtype of it. Because
     * of the HashMap, which one is returned is not fixed when several match.
     */
    @Nullable
    public <T extends CoderAppFacet> T getInstalledFacet(Class<T> facetClass) {
        for (CoderAppFacet facet : fFacets.keySet()) {
            if (facetClass.isAssignableFrom(facet.getClass())) {
                return facetClass.cast(facet);
            }
        }
        return null;
    }

    public <T extends CoderAppFacet> boolean hasInstalledFacet(Class<T> facetClass) {
        return getInstalledFacet(facetClass) != null;
    }

    public FixedPointAppFacet getFixedPointAppFacet() {
        return getInstalledFacet(FixedPointAppFacet.class);
    }

    /**
     * The FIXED_POINT objective counts as enabled even when the parameter is false, so for that
     * objective setFixedPointStepEnabled(false) leaves this true.
     */
    public boolean isFixedPointStepEnabled() {
        return getConfiguration().getParamAsBoolean(FIXED_POINT_STEP_ENABLED_KEY) || (getGenericArtifact() == GenericArtifact.FIXED_POINT);
    }

    /**
     * The event compares the combined value before and after. Disabling while the converted set is
     * active falls back to the primary set, which also resets the conversion mode from FIXED_POINT
     * to NONE.
     */
    public void setFixedPointStepEnabled(boolean enabled) {
        final boolean oldEnabled = isFixedPointStepEnabled();
        getConfiguration().setParamAsBoolean(FIXED_POINT_STEP_ENABLED_KEY, enabled);
        fPropertySupport.firePropertyChange(FIXED_POINT_STEP_ENABLED_PROPERTY, oldEnabled, isFixedPointStepEnabled());
        if (!enabled && getActiveInputSourceSet().equals(getFixedPointSourceSet())) {
            setActiveInputSourceSet(getPrimarySourceSet());
        }
    }

    @Nullable
    public File getLastOutputRoot() {
        String lastOutputRoot = Utilities.getLastOutputRoot(getConfiguration(), CoderBuildType.PRIMARY);

        // A relative stored root is resolved against the project file's folder. For example,
        // "codegen/lib" becomes projectDir/codegen/lib.
        if (lastOutputRoot != null) {
            File lastRoot = new File(lastOutputRoot);
            return lastRoot.isAbsolute() ? lastRoot : new File(getConfiguration().getFile().getParentFile(), lastRoot.getPath());
        }

        return null;
    }

    public void setLastOutputRoot(File lastRoot) {
        Utilities.storeLastOutputRoot(getConfiguration(), lastRoot, CoderBuildType.PRIMARY);
    }

    /**
     * Update the "last build type" and fire a property change event.
     *
     * @param artifact The artifact type last built, or <code>null</code> to clear the value.
     */
    public void setLastBuildType(@Nullable Artifact artifact) {
        // The artifact is stored by enum name, and null is stored as an empty string.
        Artifact old = getLastBuildType();
        getConfiguration().setParamAsString(PARAM_LAST_BUILD_TYPE,
                (artifact != null) ? artifact.name() : "");
        fPropertySupport.firePropertyChange(LAST_BUILD_TYPE_PROPERTY, old, artifact);
    }

    /**
     * @return The type of artifact last built, or <code>null</code> if there is no last built type.
     */
    @Nullable
    public Artifact getLastBuildType() {
        // An empty or unknown stored name makes valueOf throw IllegalArgumentException, which is
        // caught and gives null.
        String value = getConfiguration().getParamAsString(PARAM_LAST_BUILD_TYPE);
        if (value != null) {
            try {
                return Artifact.valueOf(value);
            } catch (IllegalArgumentException e) {
                // Ignored
            }
        }
        return null;
    }

    public boolean isUsingPreconditions() {
        return getConfiguration().getParamAsBoolean("param.UsePreconditions");
    }

    /**
     * Enable/disable the preconditions feature for this project.
     *
     * @param usePreconditions <code>true</code> to enable preconditions.
     */
    public void setUsingPreconditions(boolean usePreconditions) {
        // Enabling stashes each entry point's existing input XML and replaces it with an empty
        // "Input" element. Entry points without XML are left alone. Disabling writes the stashed
        // XML back and drops the stash, so types edited in between are replaced by the saved ones.
        if (isUsingPreconditions() != usePreconditions) {
            if (usePreconditions) {
                fRedirectedInputData = new HashMap<>();
                for (File entryPoint : new LinkedList<>(getEntryPointFiles())) {
                    XmlReader existing = fTypesStorage.getInputsXml(entryPoint);
                    if (existing != null) {
                        // Stash user data away.
                        fRedirectedInputData.put(entryPoint, existing.getXML());

                        // Replace existing data with an empty input definition.
                        fTypesStorage.setInputsXml(entryPoint, (XmlApi.getInstance()).create("Input").getXML());
                    }
                }
            } else {
                if (fRedirectedInputData != null) {
                    for (Map.Entry<File, String> entry : fRedirectedInputData.entrySet()) {
                        fTypesStorage.setInputsXml(entry.getKey(), entry.getValue());
                    }
                    fRedirectedInputData = null;
                }
            }
        }

        // Store the flag even when the state did not change.
        getConfiguration().setParamAsBoolean("param.UsePreconditions", usePreconditions);
    }

    public boolean isPreconditioningSupported() {
        return getGenericArtifact().is(GenericArtifact.C) && getNumericConversionMode() == NumericConversionMode.NONE;
    }

    /**
     * While input XML is stashed or preconditions are on, new input types are dropped, so the
     * empty definitions stay in place until the stash is restored.
     */
    public void setInputTypesXml(File entryPoint, String inputTypesXml) {
        if (fRedirectedInputData != null || isUsingPreconditions()) {
            // No data saved for real;  will be captured on reverting.
            return;
        }
        fTypesStorage.setInputsXml(entryPoint, inputTypesXml);
    }

    public boolean isDismissScreener() {
        return getConfiguration().getParamAsBoolean(PARAM_DISMISS_SCREENER);
    }

    public void setDismissScreener(boolean dismiss) {
        boolean oldDismiss = isDismissScreener();
        getConfiguration().setParamAsBoolean(PARAM_DISMISS_SCREENER, dismiss);
        fPropertySupport.firePropertyChange(DISMISS_SCREENER_PROPERTY, oldDismiss, dismiss);
    }

    public boolean isReportingPotentialDifferences() {
        return getConfiguration().getParamAsBoolean(REPORT_POTENTIAL_DIFFERENCES_KEY);
    }

    public void addBuildStateListener(ChangeListener listener) {
        fMulticastChangeListener.addChangeListener(listener);
    }

    public void removeBuildStateListener(ChangeListener listener) {
        fMulticastChangeListener.removeChangeListener(listener);
    }

    public void fireBuildStateChanged() {
        fMulticastChangeListener.stateChanged(new ChangeEvent(this));
    }

    public boolean isShowOutdatedOnRestore() {
        return getConfiguration().getParamAsBoolean(PARAM_SHOW_OUTDATED_ON_RESTORE);
    }

    public void setShowOutdatedOnRestore(boolean show) {
        getConfiguration().setParamAsBoolean(PARAM_SHOW_OUTDATED_ON_RESTORE, show);
    }

    /**
     * The stored checksum is compared with a fresh one over the active source set's files, so
     * changing the active set alone can make it look outdated.
     */
    public SourceCodeChecksum getLastUserSourceChecksum() {
        return SourceCodeChecksum.fromXml(getConfiguration().getParamAsString(PARAM_LAST_USER_SOURCE_CHECKSUM));
    }

    public void markLastUserSourceChecksum() {
        getConfiguration().setParamAsString(PARAM_LAST_USER_SOURCE_CHECKSUM, calculateCurrentSourceChecksum().toXml());
    }

    public boolean isLastUserSourceChecksumOutdated() {
        return !calculateCurrentSourceChecksum().equals(getLastUserSourceChecksum());
    }

    private SourceCodeChecksum calculateCurrentSourceChecksum() {
        return SourceCodeChecksum.fromFiles(getConfiguration(), getActiveInputFiles());
    }

    @Nullable
    ProjectManager.ProjectLoadResult getProjectLoadResult() {
        return fProjectLoadResult;
    }

    /**
     * Rewrites the objective parameter if it no longer matches the model, then revalidates the
     * hardware settings and the configuration of each enabled facet.
     */
    public void revalidateModel() {
        // Make sure that the currently chosen artifact is valid and the objective is in sync.
        if (GenericArtifact.fromConfiguration(getConfiguration()) != getGenericArtifact()) {
            getConfiguration().setParamAsString("param.objective", getGenericArtifact().getObjectiveString());
        }
        getHardwareModel().revalidate();
        for (Map.Entry<CoderAppFacet, Boolean> entry : fFacets.entrySet()) {
            if (entry.getValue()) {
                entry.getKey().validateConfiguration();
            }
        }
    }

    /**
     * If the entry points are {a.m} and the stored checksum covers {a.m, b.m}, the primary set
     * becomes {a.m, b.m}. With no entry points, containsAll is always true, so the stored files
     * are always restored.
     */
    private void initializePrimarySourceSet() {
        // If the last stored source checksum covers all entry points, restore the primary source set
        // files from it so that previously saved file selections are preserved.
        SourceCodeChecksum lastUserSourceChecksum = getLastUserSourceChecksum();
        if (lastUserSourceChecksum.getFiles().containsAll(fEntryPoints.getFiles())) {
            getPrimarySourceSet().setFiles(new LinkedHashSet<>(lastUserSourceChecksum.getFiles()));
        }
    }

    @Nullable
    public MessageBus getMessageBus() {
        return fMessageBus;
    }
}
