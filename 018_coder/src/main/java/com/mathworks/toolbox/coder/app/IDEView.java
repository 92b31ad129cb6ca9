/*
 * Builds the code editing view of the coder app: a split pane with a code info view (editor plus
 * variables and output tabs) on one side and a sidebar of input and output file sets on the other.
 * Selecting a function or file in a file set opens it in the editor. Input selections are editable
 * and output selections are read-only. A model listener runs on the event dispatch thread; it
 * refreshes the file set panels when the input files, active source set or output files change,
 * and resets editor state after a build. An IDEContext installed through setContext supplies the
 * output file filter and the code popup controllers, and dispose detaches the listeners this view
 * registered on the model.
 */
package com.mathworks.toolbox.coder.app;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.workflowui.WorkflowSplitPane;
import com.mathworks.toolbox.coder.fixedpoint.CodePopupController;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.UnifiedModel;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.wfa.CoderStepModel;
import com.mathworks.toolbox.coder.wfa.core.Step;
import com.mathworks.toolbox.coder.wfa.files.FileSetIntegrationContext;
import com.mathworks.toolbox.coder.wfa.files.FileSetSidebar;
import com.mathworks.toolbox.coder.wfa.files.FileSetView;
import com.mathworks.toolbox.coder.wfa.files.FileSetViewGroup;
import com.mathworks.toolbox.coder.wfa.files.MultiFileSetView;
import com.mathworks.toolbox.coder.wfa.files.SidebarDecorationContext;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.Predicate;
import com.mathworks.widgets.SyntaxTextPane;

import java.awt.BorderLayout;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Owns the Swing component returned by getComponent, and the listeners it adds to the app model,
 * which dispose removes.
 */
public final class IDEView
{
    /**
     * Keys under which initializeTabbedPane adds the two tabs; the variables tab starts hidden.
     */
    public static final String VARIABLES_TAB_KEY = "variables";
    public static final String OUTPUT_TAB_KEY = "output";

    /**
     * Sidebar keys for the two file set panels; each is also given to its view's integration
     * context to look up that view's sidebar decoration.
     */
    public static final String INPUT_FILES_KEY = "input-files";
    public static final String OUTPUT_FILES_KEY = "output-files";

    private final CoderApp fApp;
    private final CodeInfoView fCodeInfoView;
    private final MJPanel fComponent;
    private final JComponent fVariablesTableWrapper;
    private final FileSetSidebar fFilesPanel;
    private final FileSetView fInputFilesPanel;
    private final FileSetView fOutputFilesPanel;
    private final FileSetViewGroup fFileSets;
    /**
     * Kept in a field so dispose can remove it from the model.
     */
    private final PropertyChangeListener fModelListener;
    private final WorkflowSplitPane fSplitPane;
    /**
     * Runnables run every time the component's addNotify fires, so each can run more than once;
     * the constructor assigns this list last, and the addNotify override reads it.
     */
    private final List<Runnable> fInstallListeners;
    /**
     * Model listeners added by each AntiMexEditorFileViewProvider, collected so dispose can
     * unregister them.
     */
    private final List<PropertyChangeListener> fProviderListeners = new ArrayList<>();

    /**
     * Null until setContext is first called; output filtering and popup creation both check for
     * null.
     */
    private IDEContext fContext;

    /**
     * The input panel is put in the sidebar at once, while the output panel is only added when the
     * model reports output files.
     */
    public IDEView(final CoderApp app)
    {
        fApp = app;
        fComponent = new MJPanel(new BorderLayout(0, 0))
        {
            @Override
            public void addNotify()
            {
                super.addNotify();
                // Iterates over a copy so a listener that adds further install listeners does not
                // change the list while it is being walked.
                for (final Runnable listener : new ArrayList<>(fInstallListeners)) {
                    listener.run();
                }
            }
        };

        // Panel shown in the variables tab.
        fVariablesTableWrapper = new MJPanel();

        fCodeInfoView = new CodeInfoView();
        fFileSets = new FileSetViewGroup();
        fFilesPanel = new FileSetSidebar(fApp.getModel().getConfiguration());
        // The code info view and the file sidebar share this split pane, which becomes the panel's
        // only child.
        fSplitPane = new WorkflowSplitPane(fCodeInfoView.getComponent(), fFilesPanel.getComponent(), 200, true);

        // The input view's context returns the model's input files; the output view's context
        // returns the output files after the context filter.
        fInputFilesPanel =
            MultiFileSetView.createDefaultInputMultiView(createFileSetIntegrationContext(INPUT_FILES_KEY, true));
        // Both views join fFileSets, which each integration context returns as its view group.
        fFileSets.add(fInputFilesPanel);
        fOutputFilesPanel =
            MultiFileSetView.createDefaultOutputMultiView(createFileSetIntegrationContext(OUTPUT_FILES_KEY, false));
        fFileSets.add(fOutputFilesPanel);

        // Handle selection of an output file in the view.
        fOutputFilesPanel.addSelectionListener(new ChangeListener()
        {
            public void stateChanged(final ChangeEvent event)
            {
                // Output files open read-only; a null selection leaves the editor as it is.
                final File file = fOutputFilesPanel.getSelectedFile();
                if (file != null) {
                    fCodeInfoView.getEditorView().displayFile(file);
                    fCodeInfoView.getEditorView().setEditable(false);
                }
            }
        });

        // Handle selection of an input file in the view.
        fInputFilesPanel.addSelectionListener(new ChangeListener()
        {
            public void stateChanged(final ChangeEvent event)
            {
                // A selected function takes priority over a selected file, and either way the
                // editor stays editable.
                final Function function = fInputFilesPanel.getSelectedFunction();
                if (function != null) {
                    fCodeInfoView.getEditorView().displayFunction(function);
                    fCodeInfoView.getEditorView().setEditable(true);
                } else {
                    final File file = fInputFilesPanel.getSelectedFile();
                    if (file != null) {
                        fCodeInfoView.getEditorView().displayFile(file);
                        fCodeInfoView.getEditorView().setEditable(true);
                    }
                }
            }
        });

        // Update filesets on build or changes to the source set.
        fModelListener = new PropertyChangeListener()
        {
            public void propertyChange(final PropertyChangeEvent e)
            {
                // Model events may arrive off the event dispatch thread, so the Swing updates are
                // posted there.
                MJUtilities.runOnEventDispatchThread(new Runnable()
                {
                    public void run()
                    {
                        if (e.getPropertyName() == "input-files"
                            || e.getPropertyName() == "active-source-set") {
                            // Re-adds the input panel under its key before refreshing it; the same
                            // call is repeated on every input or source set change.
                            fFilesPanel.addFileSetPanel(INPUT_FILES_KEY,
                                                        CoderResources.getString("wfa.generateCode.sourceCode"),
                                                        fInputFilesPanel.getComponent());
                            fInputFilesPanel.update();
                        }
                        else if (e.getPropertyName() == "output-files") {
                            // The output panel first appears in the sidebar here, once the model
                            // reports output files.
                            fFilesPanel.addFileSetPanel(OUTPUT_FILES_KEY,
                                                        CoderResources.getString("wfa.generateCode.outputFiles"),
                                                        fOutputFilesPanel.getComponent());
                            fOutputFilesPanel.update();
                        }
                        else if (e.getPropertyName().equals("built")) {
                            // After a build, an installed popup controller snapshots the code
                            // state, then the entity locator is reset and the editor reloaded. The
                            // input view refresh and text mapper reset happen even without a
                            // controller.
                            final EditorView editorView = getCodeInfoView().getEditorView();
                            if (editorView.getPopupController() != null) {
                                editorView.getPopupController().takeCodeStateSnapshot();
                                editorView.getEntityLocator().reset();

                                editorView.reload();
                            }

                            fInputFilesPanel.update();

                            getCodeInfoView().getEditorView().getTextMapper().reset();
                        }
                    }
                });
            }
        };
        // Added before the initial sidebar setup and removed again in dispose.
        app.getModel().addPropertyChangeListener(fModelListener);

        fFilesPanel.addFileSetPanel(INPUT_FILES_KEY,
                                    CoderResources.getString("wfa.generateCode.sourceCode"),
                                    fInputFilesPanel.getComponent());
        fInputFilesPanel.update();

        fCodeInfoView.getEditorView().removeBorder();
        fComponent.add(fSplitPane.getComponent());

        fInstallListeners = new LinkedList<>();
    }

    /**
     * Builds the context passed to a MultiFileSetView: sidebarKey picks its sidebar decoration,
     * and isInput chooses whether getFiles returns input files or filtered output files.
     */
    private FileSetIntegrationContext createFileSetIntegrationContext(final String sidebarKey, final boolean isInput)
    {
        return new FileSetIntegrationContext()
        {
            public UnifiedModel getSourceModel()
            {
                return getApp().getModel().getInferenceModel();
            }

            public CoderApp getApp()
            {
                return fApp;
            }

            public AbstractCodeInfoView getIDEView()
            {
                return fCodeInfoView;
            }

            public FileSetViewGroup getViewGroup()
            {
                return getFileSets();
            }

            public SidebarDecorationContext getSidebarIntegrationContext()
            {
                return fFilesPanel.getSidebarDecorationContext(sidebarKey);
            }

            /**
             * Obtain the files of this file set, applying the context's output file set filter, if any, to the
             * output files.
             */
            public Set<File> getFiles()
            {
                if (isInput) {
                    return getApp().getModel().getInputFiles();
                } else {
                    // The filter is read from the current context on each call, so setContext
                    // followed by update re-filters the output view.
                    final Predicate<File> filter = (fContext != null) ? fContext.getOutputFileSetFilter() : null;

                    final Set<File> filteredFiles = new LinkedHashSet<>();
                    if (filter != null) {
                        // Example: output files [a.c, b.h] with a filter accepting only a.c give
                        // [a.c]; the LinkedHashSet keeps the model's iteration order.
                        for (final File file : getApp().getModel().getOutputFiles()) {
                            if (filter.accept(file)) filteredFiles.add(file);
                        }
                    } else {
                        // With no context or no filter, a new set holding all output files is
                        // returned.
                        filteredFiles.addAll(getApp().getModel().getOutputFiles());
                    }

                    return filteredFiles;
                }
            }
        };
    }

    /**
     * There is no removal, so a listener runs on every later addNotify.
     */
    public void addInstallListener(final Runnable listener)
    {
        fInstallListeners.add(listener);
    }

    public FileSetViewGroup getFileSets()
    {
        return fFileSets;
    }

    public AbstractCodeInfoView getCodeInfoView()
    {
        return fCodeInfoView;
    }

    public JComponent getComponent()
    {
        return fComponent;
    }

    /**
     * The context must be non-null, because it is dereferenced right after assignment. The
     * previous context is deactivated before the new one is activated with the sidebar, output
     * pane and editor.
     */
    public void setContext(final IDEContext context)
    {
        if (fContext != null) {
            fContext.deactivate();
        }

        fContext = context;
        fContext.activate(fFilesPanel, fCodeInfoView.getOutputPane(), fCodeInfoView.getEditorView());

        final EditorView editorView = fCodeInfoView.getEditorView();
        // The popup controller is only rebuilt when a text pane and a current function exist;
        // otherwise CodeInfoView asks the context for one later.
        if (editorView.getTextPane() != null && editorView.getCurrentFunction() != null) {
            editorView.setPopupController(
                fContext.createCodePopupController(fApp.getWindow(), editorView, editorView.getTextPane(),
                                                  editorView.getCurrentFunction()));
        }

        // Refresh the fileset views in response to any changes in the fileset filter.
        fInputFilesPanel.update();
        fOutputFilesPanel.update();
    }

    /**
     * The list of provider listeners is cleared, so a second call removes nothing more; install
     * listeners are left in place.
     */
    public void dispose()
    {
        fCodeInfoView.dispose();
        fApp.getModel().removePropertyChangeListener(fModelListener);
        for (final PropertyChangeListener listener : fProviderListeners) {
            fApp.getModel().removePropertyChangeListener(listener);
        }
        fProviderListeners.clear();
    }

    /**
     * Code info view configured for this app; it reads fApp, fContext and fVariablesTableWrapper
     * through the enclosing instance.
     */
    private class CodeInfoView extends AbstractCodeInfoView
    {
        CodeInfoView() {
            super(fApp.getWindow(), fApp.getGlassPaneManager(), fApp.getAnimator(), false);

            getEditorView().setEditManager(fApp.getEditManager());
            getEditorView().setEditable(true);
        }

        @Override
        protected BuildManager createBuildManager(final OutputPane outputPane)
        {
            // This view creates no build manager.
            return null;
        }

        @Override
        protected boolean isFunctionInTargetCodeBase(Function function)
        {
            // A function counts as target code if its file is in the model's input files, output
            // files or entry point file set.
            return fApp.getModel().getInputFiles().contains(function.getFile()) ||
                fApp.getModel().getOutputFiles().contains(function.getFile()) ||
                fApp.getModel().getEntryPointFileSet().getFiles().contains(function.getFile());
        }

        @Override
        protected CodePopupController createCodePopupController(Window window,
                                                                EditorView editorView,
                                                                SyntaxTextPane codePane,
                                                                Function function)
        {
            // Returns null until a context has been set.
            return ((fContext == null) ?
                    null :
                    fContext.createCodePopupController(window, editorView, codePane, function));
        }

        @Override
        protected PopupHintProvider createHintProvider(PopupBarManager manager, FindAdapter adapter) {
            // Supplies a hint provider with no content.
            return new HintProvider();
        }

        @Override
        protected FunctionScopedEntityLocator createEntityLocator()
        {
            // The model listener resets this locator after each build.
            return new FunctionScopedEntityLocator(fApp.getModel(), fApp.getModel().getInferenceModel());
        }

        @Override
        protected void initializeTabbedPane(TabbedPane tabbedPane)
        {
            // The variables tab shows fVariablesTableWrapper; the output tab is added here without
            // a component.
            tabbedPane.addTab(VARIABLES_TAB_KEY,
                              CoderResources.getString("wfa.tab.variables"),
                              fVariablesTableWrapper);
            tabbedPane.addTab(OUTPUT_TAB_KEY,
                              CoderResources.getString("wfa.tab.output"));

            // Hide the variables table initially.
            tabbedPane.setVisible(VARIABLES_TAB_KEY, false);
        }

        @Override
        protected boolean isEntryPoint(File file)
        {
            return fApp.getModel().getEntryPointFileSet().getFiles().contains(file);
        }

        @Override
        protected EditorFileViewProvider createEditorFileViewProvider()
        {
            return new AntiMexEditorFileViewProvider();
        }
    }

    /**
     * Decides whether the editor shows the disclaimer for a file. fShowMessage starts true, the
     * disclaimer callback sets it, and every build event resets it to true.
     */
    private class AntiMexEditorFileViewProvider extends EditorFileViewProvider
    {
        private boolean fShowMessage = true;

        AntiMexEditorFileViewProvider() {
            // Restores the message after each build, so a dismissal only lasts until the next
            // "built" event.
            final PropertyChangeListener listener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent event) {
                    if (event.getPropertyName().equals("built")) {
                        fShowMessage = true;
                    }
                }
            };
            // Recorded so IDEView.dispose unregisters it from the model.
            fProviderListeners.add(listener);
            fApp.getModel().addPropertyChangeListener(listener);
        }

        @Override
        public boolean isShowDisclaimer()
        {
            // The disclaimer needs all of these: the message is not dismissed, a file is open, the
            // step is GENERATE_CODE_STEP or HDL_CHOOSE_TARGET_STEP, the file is a model output
            // file, and the artifact is Artifact.MEX_FILE.
            if (!fShowMessage || getFile() == null) {
                return false;
            }

            final Step step = fApp.getModel().getCurrentWorkflowStep(fApp.getAdvisor().getModel());
            if (!(step.equals(CoderStepModel.GENERATE_CODE_STEP)) && !(step.equals(CoderStepModel.HDL_CHOOSE_TARGET_STEP))) {
                return false;
            }

            return fApp.getModel().getOutputFiles().contains(getFile()) &&
                fApp.getModel().getArtifact() == Artifact.MEX_FILE;
        }

        @Override
        public String getDisclaimer()
        {
            return CoderResources.getString("wfa.editor.mexDisclaimer");
        }

        @Override
        public ParameterRunnable<Boolean> getDisclaimerCallback()
        {
            // A value of true hides the message until the next build, and false shows it again.
            return new ParameterRunnable<Boolean>()
            {
                public void run(Boolean value)
                {
                    fShowMessage = !value;
                }
            };
        }
    }

    /**
     * A {@link PopupHintProvider} which provides no content.
     */
    private class HintProvider implements PopupHintProvider {
        /**
         * Both hints are null, and listener registration is ignored because the content never
         * changes.
         */
        @Override
        public String getCurrentHint() {
            return null;
        }

        @Override
        public String getInitialHint() {
            return null;
        }

        @Override
        public void dispose() {

        }

        @Override
        public void addChangeListener(ChangeListener changeListener) {

        }

        @Override
        public void removeChangeListener(ChangeListener changeListener) {

        }
    }
}
