/*
 * Wraps a Nide editor environment for the coder app and keeps it in step with a NideAppModel. The
 * constructor builds the client, the Nide with its coverage layer and call-hierarchy menu, and
 * optional input and output artifact sets, then registers listeners. App-model property events and
 * "KeyTree" events on the current unified model lead into initFilesToModel and updateSidebarViews.
 * Those methods diff the artifact sets against the model and refresh the sidebar. Task events
 * block editing, and optionally navigation, while any task runs. activate and deactivate toggle
 * fActive, which gates saving on wizard navigation, and protected hooks let subclasses change
 * editability, source handling and default files.
 */
package com.mathworks.toolbox.coder.nide.impl;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorApplicationListener;
import com.mathworks.matlab.api.editor.EditorEvent;
import com.mathworks.matlab.api.editor.EditorEventListener;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.OutputPane;
import com.mathworks.toolbox.coder.app.TaskListener;
import com.mathworks.toolbox.coder.app.ide.FileSelectionEvent;
import com.mathworks.toolbox.coder.app.ide.FunctionSelectionEvent;
import com.mathworks.toolbox.coder.app.ide.VariableSelectionEvent;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.CodeCoverageModel;
import com.mathworks.toolbox.coder.model.DefaultVariable;
import com.mathworks.toolbox.coder.model.FineGrainedVariable;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.UnifiedModel;
import com.mathworks.toolbox.coder.model.Variable;
import com.mathworks.toolbox.coder.nide.CoderEditorApplicationFactory;
import com.mathworks.toolbox.coder.nide.MappedInfoLocation;
import com.mathworks.toolbox.coder.nide.Nide;
import com.mathworks.toolbox.coder.nide.NideAppModel;
import com.mathworks.toolbox.coder.nide.NideArtifact;
import com.mathworks.toolbox.coder.nide.NideArtifactSet;
import com.mathworks.toolbox.coder.nide.NideEditorIntegrationContext;
import com.mathworks.toolbox.coder.nide.NideException;
import com.mathworks.toolbox.coder.nide.NideObserver;
import com.mathworks.toolbox.coder.nide.NideSourceArtifact;
import com.mathworks.toolbox.coder.nide.editor.CoderEditorApplication;
import com.mathworks.toolbox.coder.nide.editor.CoderEditorApplicationImpl;
import com.mathworks.toolbox.coder.nide.editor.CoderEditorLayerProvider;
import com.mathworks.toolbox.coder.nide.editor.CoderEditorUtils;
import com.mathworks.toolbox.coder.nide.editor.EditorIntegrationContext;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.util.InternalUtilities;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.util.Converter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.text.Document;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CoderNideFacade {

    private final IntegrationContextImpl fIntegrationContext;
    private final Nide fIde;

    private final CoderNideClient fClient;
    /**
     * Null when the constructor was told not to add inputs; every later use checks for null first.
     */
    private final NideArtifactSet fInputSet;
    /**
     * Null when the constructor was told not to add outputs, handled the same way as the input
     * set.
     */
    private final NideArtifactSet fOutputSet;
    private final CoderNideViewContext fViewProvider;
    private final NideAppModel fAppModel;
    private final CoderNideModelBridge fModelBridge;
    private final CodeCoverageEditorLayerProvider fCoverageLayer;
    private final CallHierarchyMenuContributor fHierarchyMenuContributor;
    /**
     * Kept in a field so it can be moved from the old unified model to the new one when the
     * current model changes.
     */
    private final PropertyChangeListener fUnifiedModelListener;

    private Converter<String, String> fLogMapper;
    /**
     * Three states: null means isArtifactEditable applies its per-artifact rule, while true or
     * false forces that value.
     */
    private Boolean fEditableOverride;
    /**
     * When false, running tasks still block editing but leave wizard navigation alone.
     */
    private boolean fManageStepEnabledness;
    /**
     * Set only between activate and deactivate; the navigation save listener checks it.
     */
    private boolean fActive;

    public CoderNideFacade(final NideAppModel appModel, CoderNideViewContext viewProvider,
                           @Nullable CoderApp app) {
        this(appModel, viewProvider, app, true, true);
    }

    /**
     * The steps run in a fixed order. The client is built before the Nide, which takes it as an
     * argument. The coverage layer is assigned before the Nide so the overridden provider method
     * can return it. Listeners are registered before initToModel fills the sets and sidebar.
     */
    public CoderNideFacade(final NideAppModel appModel, CoderNideViewContext viewProvider,
                           @Nullable CoderApp coderApp, boolean addInputs, boolean addOutputs) {
        fAppModel = appModel;
        fViewProvider = viewProvider;
        fModelBridge = new CoderNideModelBridge(appModel);
        fIntegrationContext = new IntegrationContextImpl();
        fClient = createClient();
        fCoverageLayer = new CodeCoverageEditorLayerProvider();
        fHierarchyMenuContributor = new CallHierarchyMenuContributor();
        fManageStepEnabledness = true;

        // Uses the input sidebar key, so the call-hierarchy menu is tied to the input file set
        // even when addInputs is false.
        fHierarchyMenuContributor.activate(fClient, fAppModel, getInputFilesSidebarKey());

        fIde = new Nide(fIntegrationContext, new EditorAppFactoryImpl(), fClient) {
            @Override
            @Nullable
            protected Collection<CoderEditorLayerProvider> createEditorLayerProviders() {
                return Arrays.asList(fCoverageLayer);
            }

            @Override
            protected void onSave() {
                CoderNideFacade.this.onSave();
            }
        };

        // Both artifact set ids match the strings returned by getInputFilesSidebarKey and
        // getOutputFilesSidebarKey.
        fInputSet = addInputs ? fIde.addArtifactSet("input-files",
                CoderResources.getString("wfa.generateCode.sourceCode")) : null;
        fOutputSet = addOutputs ? fIde.addArtifactSet("output-files",
                CoderResources.getString("wfa.generateCode.outputFiles")) : null;
        fUnifiedModelListener = createUnifiedModelChangeListener();

        fAppModel.addPropertyChangeListener(createPropertyChangeListener());
        // Only the model current at this moment is registered here; later replacements are handled
        // by the property listener.
        fAppModel.getCurrentModel().addPropertyChangeListener(fUnifiedModelListener);
        fClient.getOutputPane().addTaskListener(createTaskListener());
        fClient.getSidebar().setCurrentUnifiedModel(fAppModel.getCurrentModel());

        setLogMapper(GuiDefaults.createLogKeyMapper());
        // Code info support and client configuration run before the first fill, so the files added
        // by initToModel already get code info. Subclass hooks such as isTreatAsSource are first
        // consulted inside this constructor.
        installCodeInfoSupport(fIde);
        configureClient(fClient);
        initToModel();

        // Without a CoderApp, navigation does not trigger saves and the screener keeps updating
        // while tasks run.
        if (coderApp != null) installCoderAppSupport(coderApp);
    }

    private void installCoderAppSupport(final CoderApp coderApp) {
        // Save files automatically on nav both back and forth
        ActionListener onNavSave = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Both forward and back buttons share this listener; while the facade is inactive,
                // clicks save nothing.
                if (fActive) fIde.saveAll();
            }
        };

        coderApp.getAdvisor().getHeaderFooterWidget().getForwardButton().addActionListener(onNavSave);
        coderApp.getAdvisor().getHeaderFooterWidget().getBackButton().addActionListener(onNavSave);

        // Disable file screener while tasks are running.
        fClient.getOutputPane().addTaskListener(new TaskListener() {

            // Holds the screener's updating state from when the last task started, so it can be
            // restored when that task ends.
            private boolean fScreenerEnabled;

            @Override
            public void taskStarted(String id) {
                fScreenerEnabled = coderApp.getModel().getScreenerModel().isUpdatingEnabled();
                coderApp.getModel().getScreenerModel().setUpdatingEnabled(false);
            }

            @Override
            public void taskSucceeded(String id) {
                coderApp.getModel().getScreenerModel().setUpdatingEnabled(fScreenerEnabled);
            }

            @Override
            public void taskFailed(String id) {
                // Failure and cancellation restore the screener exactly as success does.
                taskSucceeded(id);
            }

            @Override
            public void taskCanceled(String id) {
                taskSucceeded(id);
            }
        });
    }

    private PropertyChangeListener createPropertyChangeListener() {
        return new PropertyChangeListener() {
            // Changes to these properties cause the artifact sets to be diffed again against the
            // model.
            private final Set<String> fFileProps = new HashSet<String>(Arrays.asList(
                    "ideappmodel-input-files-active",
                    "ideappmodel-input-files",
                    "ideappmodel-outputfiles"
            ));
            // Changes to these properties only refresh the sidebar trees.
            private final Set<String> fSidebarProps = new HashSet<String>(Arrays.asList(
                    "ideappmodel-calltree",
                    "ideappmodel-errors",
                    "ideappmodel-current-unified-model"
            ));

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // This is a plain if, not part of the chain below. A current-unified-model event
                // first rebinds the sidebar and moves fUnifiedModelListener. It then misses
                // fFileProps, matches fSidebarProps, and so also refreshes the sidebar.
                if (evt.getPropertyName().equals("ideappmodel-current-unified-model")) {
                    fClient.getSidebar().setCurrentUnifiedModel(fAppModel.getCurrentModel());

                    if (evt.getOldValue() != null)
                        ((UnifiedModel)evt.getOldValue()).removeChangeListener(fUnifiedModelListener);
                    if (evt.getNewValue() != null)
                        ((UnifiedModel)evt.getNewValue()).addPropertyChangeListener(fUnifiedModelListener);
                }
                if (fFileProps.contains(evt.getPropertyName())) {
                    initFilesToModel();

                    // A default file is opened only when the editor shows nothing; the built flag
                    // lets the subclass choose a file for before or after a build.
                    if (getEditorFile() == null) {
                        File fileToShow = getDefaultFileToShow(fAppModel.isBuilt());
                        if (fileToShow != null) showFile(fileToShow);
                    }
                } else if (fSidebarProps.contains(evt.getPropertyName()))
                    updateSidebarViews();
                else if (evt.getPropertyName().equals("ideappmodel-coverage-model"))
                    fCoverageLayer.setCoverageModel((CodeCoverageModel)evt.getNewValue());
            }
        };
    }

    private PropertyChangeListener createUnifiedModelChangeListener() {
        return new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Only KeyTree changes on the unified model refresh the sidebar; other properties
                // are ignored.
                if (evt.getPropertyName().equals("KeyTree"))
                    updateSidebarViews();
            }
        };
    }

    private CoderNideClient createClient() {
        CoderNideClient client = new CoderNideClient(CoderNideFacade.this) {
            @Override
            @Nullable
            protected String mapTaskLog(@NotNull String log) {
                // fLogMapper is read on each call, so a later setLogMapper takes effect for future
                // logs. A null mapper passes the log through unchanged.
                return fLogMapper != null ? fLogMapper.convert(log) : log;
            }
        };
        // Registers the "output-task" log tab. Its title comes from the overridable
        // getOutputPaneTabName, which is called during construction.
        client.getOutputPane().setLogInfo("output-task",
                new OutputPane.TaskInfo(getOutputPaneTabName(),
                        CoderResources.getString("wfa.tab.errors")));
        return client;
    }

    @NotNull
    protected String getOutputPaneTabName() {
        return CoderResources.getString("wfa.tab.output");
    }

    private TaskListener createTaskListener() {
        return new TaskListener() {
            public void taskStarted(String taskName) {
                enableOrDisable();
            }

            public void taskSucceeded(String taskName) {
                enableOrDisable();
            }

            public void taskFailed(String taskName) {
                enableOrDisable();
            }

            public void taskCanceled(String taskName) {
                enableOrDisable();
            }

            private void enableOrDisable() {
                // Asks the output pane whether any task is still running, rather than relying on
                // the event kind. Editing therefore stays blocked until no task runs, even if one
                // of several tasks finishes.
                boolean disable = fClient.getOutputPane().isRunningTask();
                fClient.setEditingBlocked(disable);
                if (fManageStepEnabledness) fViewProvider.setNavigationForcedDisabled(disable);
            }
        };
    }

    private void initToModel() {
        initFilesToModel();
        updateSidebarViews();
    }

    private void updateSidebarViews() {
        fClient.getSidebar().getCallTreeView().setErrors(fAppModel.getBuildErrors());
        fClient.getSidebar().getCallTreeView().setCallTree(fAppModel.getCallTree());
        fClient.getSidebar().getFunctionTreeView().setFunctions(fAppModel.getCurrentModel().getFunctionsByFile());
        fClient.getSidebar().getFunctionTreeView().setErrors(fAppModel.getBuildErrors());
        // The flat input view is on only when the current model has functions, and the call tree
        // view is enabled only when a call tree exists.
        fClient.getSidebar().toggleInputFlatViewState(!fAppModel.getCurrentModel().getFunctions().isEmpty());
        fClient.getSidebar().toggleCallTreeViewEnabled(fAppModel.getCallTree() != null);
    }

    private void initFilesToModel() {
        // Input files go in with source as the default hint, output files with file as the
        // default; isTreatAsSource may override either. The sidebar file list is rewritten only
        // when the diff found a change.
        if (fInputSet != null &&
                updateArtifactSet(fInputSet, artifactsToFiles(fInputSet),
                        fAppModel.getActiveInputFiles(), true)) {
            fClient.getSidebar().setFiles(getInputFilesSidebarKey(), fAppModel.getActiveInputFiles());
        }

        if (fOutputSet != null &&
                updateArtifactSet(fOutputSet, artifactsToFiles(fOutputSet),
                        fAppModel.getOutputFiles(), false)) {
            fClient.getSidebar().setFiles(getOutputFilesSidebarKey(), fAppModel.getOutputFiles());
            // The output file set is shown only when the hook allows it and the model reports at
            // least one output file.
            fClient.getSidebar().setFileSetVisible(
                    getOutputFilesSidebarKey(),
                    isShowOutputViewIfPopulated() && !fAppModel.getOutputFiles().isEmpty());
        }
    }

    /**
     * Artifacts with no file are left out, so they never appear as removals in the diff.
     */
    private static Set<File> artifactsToFiles(NideArtifactSet artifactSet) {
        Set<File> existingFiles = new HashSet<File>();
        for (NideArtifact artifact : artifactSet.getArtifacts()) {
            if (artifact.getFile() != null) existingFiles.add(artifact.getFile());
        }
        return existingFiles;
    }

    /**
     * Returns whether anything changed. For example, with existing {a, b} and new {b, c},
     * diffFiles puts c into added and a into removed. The method then removes a, adds c and
     * returns true; identical sets give false. If adding a source artifact throws NideException,
     * the file is skipped without notice but still counts as added.
     */
    private boolean updateArtifactSet(NideArtifactSet artifactSet,
                                      Set<File> existingFiles,
                                      Set<File> newFiles,
                                      boolean newIsSource) {
        Set<File> added = new HashSet<File>();
        Set<File> removed = new HashSet<File>();
        InternalUtilities.diffFiles(existingFiles, newFiles, added, removed);

        for (File file : removed) artifactSet.removeArtifact(file);
        for (File file : added) {
            if (isTreatAsSource(file, newIsSource)) {
                try { artifactSet.addSourceArtifact(file); } catch (NideException ignored) { }
            } else {
                artifactSet.addFileArtifact(file);
            }
        }

        return !added.isEmpty() || !removed.isEmpty();
    }

    public void setLogMapper(@Nullable Converter<String, String> mapper) {
        fLogMapper = mapper;
    }

    public CoderNideClient getClient() {
        return fClient;
    }

    public void save() {
        fIde.save();
    }

    public void saveAll() {
        fIde.saveAll();
    }

    /**
     * Drops every location mapping before asking the code info model to update, so no stale
     * positions survive.
     */
    public void resetCodeInfoState() {
        fIde.resetAllLocationMappings();
        fIde.getCodeInfoModel().updateAll();
    }

    /**
     * Sets fActive first, activates the client before the Nide, then forces every artifact to
     * reload from disk.
     */
    public void activate() {
        fActive = true;
        fClient.activateClient();
        fIde.activateNide();
        fIde.forceReloadAll();
    }

    /**
     * Undoes activate in the reverse order: the Nide is deactivated before the client.
     */
    public void deactivate() {
        fActive = false;
        fIde.deactivateNide();
        fClient.deactivateClient();
    }

    public void dispose() {
        fIde.dispose();
    }

    /**
     * Unlike the property-listener path, this always asks for the unbuilt default and opens it
     * only if it exists on disk.
     */
    public void showDefaultFile() {
        File fileToShow = getDefaultFileToShow(false);
        if (fileToShow != null && fileToShow.exists()) showFile(fileToShow);
    }

    //
    // Overrides for subclass
    //

    /**
     * Override to configure client
     */
    protected void configureClient(CoderNideClient client) {
        // No-Op
    }

    /**
     * Override to choose the file shown by default, depending on whether the model is built
     */
    @Nullable
    protected File getDefaultFileToShow(boolean built) {
        return null;
    }

    protected void onSave() {
        // No-Op
    }

    protected void dirtyStateChanged(boolean dirty) {
        // No-Op
    }

    protected void onFileLoadFailed(File file) {
        // No-Op
    }

    /**
     * Default keeps the caller's hint: true for input files, false for output files.
     */
    protected boolean isTreatAsSource(File file, boolean hint) {
        return hint;
    }

    protected boolean isShowOutputViewIfPopulated() {
        return true;
    }

    @NotNull
    protected CoderEditorApplication createEditorApplication(@NotNull EditorIntegrationContext integrationContext,
                                                             @NotNull CoderEditorApplication.EditorClientFactory factory) {
        return new CoderEditorApplicationImpl(integrationContext, factory);
    }

    /**
     * Override to install additional code info support.
     */
    protected void installCodeInfoSupport(Nide ide) {
        // Links Variable with both FineGrainedVariable and DefaultVariable. getFirstOccurence
        // looks locations up by the value's runtime class, so these links decide whether a
        // concrete variable can be found.
        CodeInfoUtilities.installCoderInfoSupports(ide, fModelBridge, fViewProvider);
        ide.getCodeInfoModel().addInstalledMapping(Variable.class, FineGrainedVariable.class);
        ide.getCodeInfoModel().addInstalledMapping(Variable.class, DefaultVariable.class);
    }

    //
    // Interact With Nide
    //

    public void setEditableOverride(boolean editable) {
        // Applied at once to the active editor only; the stored value is what isArtifactEditable
        // returns afterwards.
        fEditableOverride = editable;
        if (fIde.getActiveEditor() != null)
            fIde.getActiveEditor().setEditable(editable);
    }

    public void clearEditableOverride() {
        fEditableOverride = null;
        // Recomputes the active editor's editability from the per-artifact rule now that the
        // override is gone.
        if (fIde.getActiveEditor() != null)
            fIde.getActiveEditor().setEditable(isArtifactEditable(fIde.getArtifactFromEditor(fIde.getActiveEditor())));
    }

    /**
     * Opens the file first, then tells the other views about the selection; the null source means
     * the event did not come from a view.
     */
    public void showFunction(Function fcn) {
        fIde.showFile(fcn.getFile());
        fClient.propagateSelect(new FunctionSelectionEvent(null, fcn));
    }

    public void showFile(File file) {
        fIde.showFile(file);
        fClient.propagateSelect(new FileSelectionEvent(null, file));
    }

    public void showVariable(Variable var) {
        // If the variable has no mapped location in its function's file, nothing is shown and no
        // selection is sent.
        MappedInfoLocation<Variable> mappedLocation = getFirstOccurence(var.getFunction(), var);
        if (mappedLocation != null) {
            fIde.showInfoLocation(mappedLocation);
            fClient.propagateSelect(new VariableSelectionEvent(null, var));
        }
    }

    /**
     * Jumps to the error in the source when it has a function and a mapped location. In every
     * other case it shows the error in the error view.
     */
    public void showError(BuildError error) {
        if (error.getFunction() != null) {
            MappedInfoLocation<BuildError> mappedLocation = getFirstOccurence(error.getFunction(), error);
            if (mappedLocation != null) {
                fIde.showInfoLocation(mappedLocation);
                return;
            }
        }

        showInErrorView(error);
    }

    public void showInErrorView(BuildError error) {
        fClient.showError(error);
    }

    /**
     * Returns the first location whose value matches definition, or null when none does. The query
     * uses definition's runtime class as the info type.
     */
    private <T> MappedInfoLocation<T> getFirstOccurence(Function fcn, T definition) {
        NideArtifact artifact = fIde.getArtifactForFile(fcn.getFile());
        NideSourceArtifact sourceArtifact = artifact.getAsSourceArtifact();

        //noinspection unchecked
        List<MappedInfoLocation<T>> mappedLocations = fIde.getCodeInfoModel().
                getLocations(sourceArtifact, (Class<T>) definition.getClass()).
                getLocationsByValue(definition);

        return !mappedLocations.isEmpty() ? mappedLocations.iterator().next() : null;
    }

    protected boolean isArtifactEditable(NideArtifact artifact) {
        if (fEditableOverride == null) {
            // Default rule: editable only for source artifacts backed by a file listed among the
            // model's input files. The list checked is getInputFiles, not the active input files.
            return artifact.isSourceArtifact() && artifact.isFile() &&
                    fAppModel.getInputFiles().contains(artifact.getFile());
        } else
            return fEditableOverride;
    }

    private MappedInfoLocation<BuildError> getBuildErrorLocation(BuildError error) {
        assert error.getFunction() != null : "Shouldn't use this method without a Function";

        NideArtifact artifact = fIde.getArtifactForFile(error.getFunction().getFile());
        NideSourceArtifact sourceArtifact = artifact.getAsSourceArtifact();

        return fIde.getCodeInfoModel().
                getLocations(sourceArtifact, BuildError.class).
                getNarrowestLocationMapped(error.getPosition());
    }

    /**
     * The selection in the input file set wins; the output file set is checked only when the input
     * set has no function selected.
     */
    private Function getSidebarFunction() {
        Function function = fClient.getSidebar().getSelectedFunction(getInputFilesSidebarKey());
        if (function == null) function = fClient.getSidebar().getSelectedFunction(getOutputFilesSidebarKey());
        return function;
    }

    //
    // Misc Getters
    //

    public Function getEditorFunction() {
        String functionName = fIde.getActiveFunctionName();
        if (functionName == null || getUnifiedModel() == null) return null;

        Set<Function> selectedFunctions = fModelBridge.getFunctionsByName(functionName);
        if (selectedFunctions.size() == 1) return selectedFunctions.iterator().next();
        else if (selectedFunctions.size() > 1) {
            Function function = getSidebarFunction();
            if (function != null && function.getName().equals(functionName)) return function;

            // Ambiguous name: fall back to an unspecialized function in the active file
            if (fIde.getActiveFile() != null) return Function.unspecializedFunction(fIde.getActiveFile(), functionName);
        }

        return null;
    }

    public File getEditorFile() {
        return fIde.getActiveFile();
    }

    public String getInputFilesSidebarKey() {
        return "input-files";
    }

    public String getOutputFilesSidebarKey() {
        return "output-files";
    }

    public UnifiedModel getUnifiedModel() {
        return fAppModel.getCurrentModel();
    }

    public CoderNideViewContext getViewProvider() {
        return fViewProvider;
    }

    public NideAppModel getAppModel() {
        return fAppModel;
    }

    public Nide getIde() {
        return fIde;
    }

    public void setManageStepEnabledness(boolean manageStepEnabledness) {
        fManageStepEnabledness = manageStepEnabledness;
    }

    //
    // Inner Class
    //

    private class IntegrationContextImpl extends NideEditorIntegrationContext {
        public String getContextTitle() {
            return fAppModel.getAppTitle();
        }

        /**
         * Only files currently in the active input files count as managed; documents without a
         * backing file never do.
         */
        public boolean isManagedDocument(BackingStore<Document> bs) {
            File file = CoderEditorUtils.getBackingStoreFile(bs);
            return file != null && fAppModel.getActiveInputFiles().contains(file);
        }
    }

    //
    // App Factory
    //

    private class EditorAppFactoryImpl implements CoderEditorApplicationFactory, EditorEventListener {

        /**
         * Set on each call to createCoderEditorApplication, so hasDirty always checks the most
         * recently created application.
         */
        private CoderEditorApplication fEditorApp;

        public CoderEditorApplication createCoderEditorApplication(EditorIntegrationContext context,
                                                                   Collection<CoderEditorLayerProvider> layerProviders) {
            // Installs the call-hierarchy menu and every layer provider from the Nide, including
            // the coverage layer returned by the constructor override.
            fEditorApp = createEditorApplication(fIntegrationContext, CoderEditorUtils.DEFAULT_EDITOR_CLIENT_FACTORY);
            fEditorApp.installEditorMenuContributor(fHierarchyMenuContributor);

            for (CoderEditorLayerProvider layerProvider : layerProviders)
                fEditorApp.installEditorLayerProvider(layerProvider);

            // Each open editor reports its events to this factory, which stops listening when the
            // editor closes.
            fEditorApp.addEditorApplicationListener(new EditorApplicationListener() {
                public void editorOpened(Editor editor) {
                    editor.addEventListener(EditorAppFactoryImpl.this);
                }

                public void editorClosed(Editor editor) {
                    editor.removeEventListener(EditorAppFactoryImpl.this);
                }
            });

            return fEditorApp;
        }

        /**
         * Compares by identity. On any dirty change it reports the combined state of all open
         * editors, so the hook sees true while any editor is dirty.
         */
        public void eventOccurred(EditorEvent event) {
            //noinspection ObjectEquality
            if (event == EditorEvent.DIRTY_STATE_CHANGED)
                dirtyStateChanged(hasDirty());
        }

        @SuppressWarnings("unchecked")
        private boolean hasDirty() {
            boolean dirty = false;
            if (fEditorApp != null) {
                for (Editor editor : (List<Editor>) (List) fEditorApp.getOpenEditors()) {
                    if (editor.isDirty()) {
                        dirty = true;
                        break;
                    }
                }
            }
            return dirty;
        }
    }

    //
    // Observer
    //

    private class IdeObserverImpl extends NideObserver.BaseIDEObserverAdapter {
        @Override
        public void integratedEditorChanged(Editor document, NideArtifact artifact) {
            // No-Op
        }
    }
}
