/*
 * Builds the Swing panel for the coder IDE: a code pane (editor, output pane and a hidden
 * variables tab) beside a file-set sidebar, arranged by the inner Layout and rebuilt each time a
 * new IDEContext is activated. Selection events from registered selectors flow into fireSelect,
 * which sets editor editability, forwards the event to the other view and context selectors, and
 * then hands it to SelectionHandler to change what the editor shows. SaveMediator, installed as
 * the edit manager's handler, turns outdated-file, save and save-error notifications into dialogs,
 * holding them while the window is inactive. The first setContext call also pushes model
 * properties through the binder.
 */
package com.mathworks.toolbox.coder.app.ide;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.toolbox.coder.app.Artifact;
import com.mathworks.toolbox.coder.app.BuildManager;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.FindAdapter;
import com.mathworks.toolbox.coder.app.FunctionScopedEntityLocator;
import com.mathworks.toolbox.coder.app.OutputPane;
import com.mathworks.toolbox.coder.app.PopupBarManager;
import com.mathworks.toolbox.coder.app.PopupHintProvider;
import com.mathworks.toolbox.coder.app.TabbedPane;
import com.mathworks.toolbox.coder.fixedpoint.CodePopupController;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.proj.workflowui.WorkflowSplitPane;
import com.mathworks.toolbox.coder.wfa.CoderStepModel;
import com.mathworks.toolbox.coder.wfa.core.Step;
import com.mathworks.toolbox.coder.wfa.files.FileSetSidebarWidget;
import com.mathworks.toolbox.coder.wfa.files.FileSetViewGroup;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.Predicate;
import com.mathworks.widgets.SyntaxTextPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * IDE document view which displays a project and an active coding context.
 */
@Deprecated
public final class IDEView {
    /**
     * Source of the model, window, edit manager, glass pane, animator and advisor used throughout
     * the view and its inner classes.
     */
    private final CoderApp fApp;
    /**
     * Root panel whose single child is swapped by layoutIDEView; its addNotify runs the install
     * listeners.
     */
    private final MJPanel fComponent;

    private final CodeInfoView fCodeInfoView;
    private final DefaultIDEFileSidebar fSidebarContext;
    private final FileSetSidebarWidget fFilesPanel;
    /**
     * Empty panel registered as the variables tab content in CodeInfoView.initializeTabbedPane.
     */
    private final JComponent fVariablesTableWrapper;

    private final SaveMediator fSaveMediator;
    private final IDEPropertyBinder fModelPropertyBinder;
    private final SelectionHandler fSelectionHandler;
    
    /**
     * Runnables run on each addNotify of the root panel, so they can run more than once if the
     * panel is removed and added again.
     */
    private final List<Runnable> fInstallListeners;
    
    /**
     * View-level selectors; the active context's selectors are kept by the context and looked up
     * in fireSelect at dispatch time.
     */
    private final List<Selector> fSelectors;

    /** True once properties are pushed from the model at least once. */
    private boolean fInitialized;

    /**
     * Null until the first setContext; the sidebar listener and
     * CodeInfoView.createCodePopupController check for that.
     */
    private IDEContext fContext;

    public static final String VARIABLES_TAB_KEY = "variables";

    public static final String INPUT_FILES_KEY = "input-files";
    /**
     * Key used by selectFile to look up the sidebar file set whose first file is selected.
     */
    public static final String OUTPUT_FILES_KEY = "output-files";

    /**
     * Field order in this constructor matters: CodeInfoView's constructor reads fSaveMediator, and
     * the sidebar and binder both need the editor view that CodeInfoView creates.
     */
    public IDEView(final CoderApp app) {
        fApp = app;
        fSelectors = new LinkedList<Selector>();
        // fInstallListeners is assigned later in this constructor, which is fine because addNotify
        // only runs once the panel joins a displayable hierarchy.
        fComponent = new MJPanel(new BorderLayout(0, 0)) {
            @Override
            public void addNotify() {
                super.addNotify();
                // Iterates a copy so a listener that registers another install listener while
                // running does not break the loop.
                for (Runnable r : new ArrayList<Runnable>(fInstallListeners)) {
                    r.run();
                }
            }
        };

        fSaveMediator = new SaveMediator();
        fSelectionHandler = new SelectionHandler();

        // Create UI components.
        fVariablesTableWrapper = new MJPanel();
        fCodeInfoView = new CodeInfoView();
        fFilesPanel = new FileSetSidebarWidget(app.getModel().getConfiguration());
        // The sidebar is wired to the editor view and files panel and receives this view so it can
        // call back into it.
        fSidebarContext = new DefaultIDEFileSidebar(fApp, fCodeInfoView.getEditorView(), fFilesPanel, this);
        fModelPropertyBinder = new IDEPropertyBinder(fApp, fCodeInfoView.getEditorView(), fSidebarContext, this);

        // Get rid of the redundant editor border.
        fCodeInfoView.getEditorView().removeBorder();

        // Install listeners.
        fInstallListeners = new LinkedList<Runnable>();
        // Lets the active context react when the sidebar's selected function changes.
        fSidebarContext.getFileSets().addSelectionListener(createSidebarListener());

        // Create the default IDE layout.
        layoutIDEView(new Layout());

        // Bind to the model.
        app.getModel().bind(fModelPropertyBinder);

        // Install context action provider.
        getCodeInfoView().getEditorView().installContextActionProvider(new CoderContextActionProvider(fSidebarContext));

        // Install manager for whether or not an opened file is editable.
        getCodeInfoView().getEditorView().setEditabilityPredicate(new Predicate<File>() {
            @Override
            public boolean accept(File file) {
                return shouldFileBeEditable(file);
            }
        });

        // Both the editor view and the sidebar selector feed fireSelect, and each is told about
        // the other's selections.
        installSelector(fCodeInfoView.getEditorView());
        installSelector(fSidebarContext.getSidebarSelector());
    }

    /**
     * Changes the layout of the IDE.
     * 
     * @param layout a layout defining the view of the IDE.
     */
    private void layoutIDEView(Layout layout) {
        // A context that never calls setRootComponent on the layout gets the default arrangement
        // here.
        if (layout.getRootComponent() == null) {
            layout.useDefaultLayout();
        }
        // The old root is removed before the new one is added; revalidate and repaint are needed
        // because the hierarchy changes after display.
        fComponent.removeAll();
        fComponent.add(layout.getRootComponent());
        fComponent.revalidate();
        fComponent.repaint();
    }

    /**
     * A listener added after the panel is shown does not run until the next addNotify.
     */
    public void addInstallListener(Runnable listener) {
        fInstallListeners.add(listener);
    }

    public FileSetViewGroup getFileSets() {
        return fSidebarContext.getFileSets();
    }

    public AbstractCodeInfoView getCodeInfoView() {
        return fCodeInfoView;
    }

    public JComponent getComponent() {
        return fComponent;
    }

    /**
     * Every selection the selector raises is routed through fireSelect; there is no matching
     * removal.
     */
    void installSelector(final Selector selector) {
        fSelectors.add(selector);
        selector.addSelectionListener(new SelectionListener() {
            @Override
            public void selectionChanged(SelectionEvent e) {
                fireSelect(e);
            }
        });
    }

    /**
     * The context must not be null, since init is called on it unconditionally. Passing the
     * current context again skips deactivate but still re-inits and re-activates it.
     */
    public void setContext(IDEContext context) {
        if (!fInitialized) {
            fModelPropertyBinder.initToModel();
            fInitialized = true;
        }

        if (Utilities.areValuesDifferent(context, fContext) && fContext != null) {
            fContext.deactivate();
        }

        fContext = context;
        fContext.init(this);

        // Show the output pane tab for the new context. Show the default if
        // the new context has no output pane.
        OutputPane outputPane = fContext.getOutputPane();
        if (outputPane == null) {
            fCodeInfoView.setOutputPane(null);
            outputPane = fCodeInfoView.getOutputPane();
        } else {
            fCodeInfoView.setOutputPane(outputPane);
        }

        // Each activation gets a new Layout that the context may populate; layoutIDEView falls
        // back to the default if no root was set.
        final Layout layout = new Layout();

        fContext.activate(fSidebarContext, layout, outputPane, fCodeInfoView.getEditorView());
        layoutIDEView(layout);

        final EditorView editorView = fCodeInfoView.getEditorView();
        final Window window = fApp.getWindow();
        // The popup controller is rebuilt for each context from the app window and the editor
        // view.
        editorView.setPopupController(fContext.createCodePopupController(window, editorView));

        // Refreshes the sidebar after the new context and layout are in place.
        fSidebarContext.updateAll();
    }

    /**
     * Editability is set first, from the event's file; then every selector except the event source
     * is told, and last SelectionHandler updates the display.
     */
    public void fireSelect(SelectionEvent e) {

        // If a file is selected, set the editor editable if the file is in the active input source set.
        getCodeInfoView().getEditorView().setEditable(e.getFile() != null &&
                fApp.getModel().getActiveInputSourceSet().getFiles().contains(e.getFile()));

        for (Selector selector : fSelectors) {
            if (Utilities.areValuesDifferent(selector, e.getSource())) {
                selector.select(e);
            }
        }

        // Context selectors are read at each dispatch, so changes the context makes to its list
        // take effect on the next event.
        if (fContext != null) {
            for (Selector selector : fContext.getSelectors()) {
                if (Utilities.areValuesDifferent(selector, e.getSource())) {
                    selector.select(e);
                }
            }
        }

        // Update the code pane itself where appropriate.
        fSelectionHandler.selectionChanged(e);
    }

    /**
     * With withEntryPoint, selects the model's entry point and its unspecialized function;
     * otherwise the first output file. With mustBeSelectNothing, does nothing if the sidebar
     * already has a selected file. If no file is found, no event fires.
     */
    void selectFile(boolean withEntryPoint, boolean mustBeSelectNothing) {
        // Sometimes we don't want to override a non-null selection
        if (mustBeSelectNothing && getFileSets().getSelectedFile() != null) {
            return;
        }

        File file = null;
        Function function = null;
        if (withEntryPoint) {
            file = fApp.getModel().getEntryPoint();
            if (file != null) {
                // For an entry point named foo.m, this builds the unspecialized function foo in
                // that file.
                function = Function.unspecializedFunction(file, new FileLocation(file).getNameBeforeDot());
            }
        } else {
            // We want to select the first output file
            Set<File> outputFiles = fSidebarContext.getFileSetIntegrationContext(OUTPUT_FILES_KEY).getFiles();
            if (!outputFiles.isEmpty()) {
                // The first file in the set's iteration order; which one that is depends on the
                // set returned by the sidebar.
                file = outputFiles.iterator().next();
            }
        }

        // The order matters...always fire the function selection first since it contains
        // the file information
        if (function != null) {
            // A null source is passed through by SelectionHandler.selectionChanged, so the editor
            // displays the function.
            fireSelect(new FunctionSelectionEvent(null,function));
        }
        if (file != null) {
            fireSelect(new FileSelectionEvent(null,file));
        }
    }

    /**
     * Pending save and outdated callbacks run before the code info view is disposed, since they
     * use its editor view; the binder is unbound last.
     */
    public void dispose() {
        fSaveMediator.processAll();
        fCodeInfoView.dispose();
        fApp.getModel().unbind(fModelPropertyBinder);
    }

    /**
     * Creates a listener on the sidebar files panel for use by the initial context.
     */
    private ChangeListener createSidebarListener() {
        // Ignored until a context is set; the selected function may be null and is passed on as
        // is.
        return new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                if (fContext != null) {
                    final Function function = getFileSets().getSelectedFunction();
                    fContext.sidebarFunctionChanged(function);
                }
            }
        };
    }

    /**
     * Is the file editable in the code info view?
     * Returns true iff the file is in the active input source set.
     */
    private boolean shouldFileBeEditable(final @Nullable File file) {
        // A null file is never editable; otherwise the file must be in the model's active input
        // source set.
        return file != null &&
                fApp.getModel().getActiveInputSourceSet().getFiles().contains(file);
    }

    private class CodeInfoView extends AbstractCodeInfoView {
        CodeInfoView() {
            super(fApp.getWindow(), fApp.getGlassPaneManager(), fApp.getAnimator(), false, true);
            // From here, edit state notifications for the editor go to SaveMediator's dialogs and
            // deferral queue.
            fApp.getEditManager().setHandler(fSaveMediator);
            getEditorView().setEditManager(fApp.getEditManager());
            // Starts editable; each later selection narrows this through shouldFileBeEditable.
            getEditorView().setEditable(true);
        }

        /**
         * Required by parent class, but no-op in this subclass.
         */
        protected void configureEditor(EditorView editor) {}

        /**
         * {@inheritDoc}
         *
         * This method is synchronous and can generate a <code>SelectionEvent</code>.
         */
        @Override
        protected void showErrorInCodePane(BuildError buildError, boolean detachedError, Runnable onClose) {
            // Stores the closeable flag and cleanup first so onErrorSelected can read them when
            // the event below reaches SelectionHandler.
            fSelectionHandler.setErrorContext(detachedError, onClose);
            fireSelect(new ErrorSelectionEvent(null,buildError));
        }

        @Override
        protected boolean isFunctionInTargetCodeBase(Function function) {
            // A function counts as target code if its file is among the model's input files,
            // output files or entry-point file set.
            return fApp.getModel().getInputFiles().contains(function.getFile())
                    || fApp.getModel().getOutputFiles().contains(function.getFile())
                    || fApp.getModel().getEntryPointFileSet().getFiles().contains(function.getFile());
        }

        @Override
        protected PopupHintProvider createHintProvider(PopupBarManager popupBarManager, FindAdapter selectionAdapter) {
            // The hint provider supplies no hints and ignores its arguments.
            return new HintProvider();
        }

        @Override
        protected BuildManager createBuildManager(OutputPane outputPane) {
            // This view supplies no build manager.
            return null;
        }

        @Override
        protected CodePopupController createCodePopupController(Window window, EditorView editorView, SyntaxTextPane syntaxTextPane, Function unspecializedFunction) {
            // Returns null until a context is set; afterwards the context decides.
            return fContext == null ? null : fContext.createCodePopupController(window, editorView);
        }

        @Override
        protected FunctionScopedEntityLocator createEntityLocator() {
            return new FunctionScopedEntityLocator(fApp.getModel(),
                                                   fApp.getModel().getInferenceModel());
        }

        @Override
        protected void initializeTabbedPane(TabbedPane tabbedPane) {
            // The tab is added under VARIABLES_TAB_KEY and hidden immediately, so it stays out of
            // view until that key is made visible.
            tabbedPane.addTab(VARIABLES_TAB_KEY, CoderResources.getString("wfa.tab.variables"), fVariablesTableWrapper);
            tabbedPane.setVisible(VARIABLES_TAB_KEY, false);
        }

        @Override
        protected boolean isEntryPoint(File file) {
            return fApp.getModel().getEntryPointFileSet().getFiles().contains(file);
        }

        @Override
        protected EditorFileViewProvider createEditorFileViewProvider() {
            return new AntiMexEditorFileViewProvider();
        }
    }

    /**
     * Turns each kind of selection into an editor display call and resets editability from the
     * selected file; error selections change the display only.
     */
    private class SelectionHandler extends SelectionAdapter {
        /**
         * fErrorCleanup is set by setErrorContext and used once by onErrorSelected;
         * fErrorCloseable keeps its last value.
         */
        private Runnable fErrorCleanup;
        private boolean fErrorCloseable;

        /**
         * {@inheritDoc}
         *
         * This class will not receive events from the source <code>{@link EditorView}</code>.
         */
        @Override
        public void selectionChanged(SelectionEvent e) {
            // Events with a null source, as built by selectFile and showErrorInCodePane, pass
            // through; events raised by the editor view itself are dropped.
            if (e.getSource() == null || !e.getSource().equals(getCodeInfoView().getEditorView())) {
                super.selectionChanged(e);
            }
        }

        protected void onVariableSelected(VariableSelectionEvent e) {
            // A variable event without a variable value falls back to showing the whole file.
            if (e.getSelectedValue() != null) {
                getCodeInfoView().getEditorView().displayVariable(e.getSelectedValue());
            } else {
                getCodeInfoView().getEditorView().displayFile(e.getFile());
            }
            enableOrDisableEditor(e.getFile());
        }

        protected void onCallSiteSelected(CallSiteSelectionEvent e) {
            // Call-site events always display the call site; editability follows the event's file.
            getCodeInfoView().getEditorView().displayCallSite(e.getSelectedValue());
            enableOrDisableEditor(e.getFile());
        }

        protected void onFunctionSelected(FunctionSelectionEvent e) {
            // Without a function, the event's file is shown instead.
            if (e.getSelectedValue() != null) {
                final Function function = e.getSelectedValue();
                final EditorView editorView = getCodeInfoView().getEditorView();
                editorView.displayFunction(function, true /* force the code pane open */);
            } else {
                getCodeInfoView().getEditorView().displayFile(e.getFile());
            }
            enableOrDisableEditor(e.getFile());
        }

        protected void onFileSelected(FileSelectionEvent e) {
            getCodeInfoView().getEditorView().displayFile(e.getSelectedValue());
            enableOrDisableEditor(e.getSelectedValue());
        }

        protected void onErrorSelected(ErrorSelectionEvent e) {
            // The cleanup is cleared after use, so a later error selection not preceded by
            // setErrorContext gets a null cleanup but the previous closeable flag.
            getCodeInfoView().getEditorView().displayError(e.getSelectedValue(), fErrorCloseable, fErrorCleanup);
            fErrorCleanup = null;
        }

        private void enableOrDisableEditor(File newerFile) {
            getCodeInfoView().getEditorView().setEditable(shouldFileBeEditable(newerFile));
        }

        void setErrorContext(boolean isCloseable, Runnable onClose) {
            fErrorCloseable = isCloseable;
            fErrorCleanup = onClose;
        }
    }

    // This class mediates the edit state notifications between the 'EditorView' and the 'EditManager'.
    private class SaveMediator implements EditManager.EditStateMediator {
        // Call-backs deferred while the window is inactive, keyed by the file of the load context.
        private final Map<File, Runnable> fOutdated = new LinkedHashMap<File, Runnable>();

        /**
         * Registers a focus listener on the app window, so the window must exist when the view is
         * constructed.
         */
        SaveMediator() {
            // Each time the window gains focus, try to process pending conflict notifications.
            fApp.getWindow().addWindowFocusListener(new WindowAdapter() {
                @Override
                public void windowGainedFocus(WindowEvent e) {
                    processAll();
                }
            });
        }

        /*
         * Process all of the pending call-backs.
         */
        private void processAll() {
            // Take a snapshot and clear first, so call-backs that queue themselves again are not rerun in this pass.
            final Queue<Runnable> vConflicts = new LinkedList<Runnable>(fOutdated.values());
            // Clearing after the snapshot means a callback that runs while the window is still
            // inactive can queue itself again for the next pass.
            fOutdated.clear();

            // Runs in the map's insertion order. Example: outdated A, outdated B, then saving A
            // queues A's saving callback in A's original slot, so it runs before B's.
            for (final Runnable vCallback : vConflicts) {
                vCallback.run();
            }
        }

        /**
         * Runs the call-back now if the window is active, otherwise queues it for later.
         */
        private void processConflict(final EditorLoadContext vContext, final Runnable vCallback) {
            // An active window gets the dialog at once; otherwise the callback waits for the next
            // focus gain or dispose.
            if (fApp.getWindow().isActive()) {
                // Give it to the end user now.
                vCallback.run();
            } else {
                // Deferred notifications are keyed by the file of the load context.
                assert vContext.getFile() != null;
                // A newer notification for the same file replaces the one already waiting, so only
                // the latest runs.
                fOutdated.put(vContext.getFile(), vCallback);
            }
        }

        @Override
        public void fileOutdated(final EditorLoadContext vContext, final boolean vDirty) {
            // A clean file is accepted without a prompt; a dirty one asks the user to confirm
            // before changes on disk are taken.
            processConflict(vContext, new Runnable() {
                public void run() {
                    final String message = MessageFormat.format(CoderResources.getString("wfa.load.message.outdated"),
                            vContext.getFile());
                    final String title = CoderResources.getString("wfa.load.title");

                    // Starts as YES so a file with no unsaved edits goes straight to the reload
                    // logic.
                    int option = JOptionPane.YES_OPTION;
                    if (vDirty) {
                        option = MJOptionPane.showConfirmDialog(getComponent(),
                                message,
                                title,
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.QUESTION_MESSAGE);
                    }

                    if (option == JOptionPane.YES_OPTION) {
                        final File file = getCodeInfoView().getEditorView().getCurrentFile();
                        // Reload current file so it won't be stale and dirty
                        if (file != null && file.equals(vContext.getFile())) {
                            // The entity locator may be absent; when present, its data for the
                            // file is reset before reloading.
                            if (getCodeInfoView().getEditorView().getEntityLocator() != null) {
                                getCodeInfoView().getEditorView().getEntityLocator().reset(file);
                            }
                            getCodeInfoView().getEditorView().reload();
                        } else if (vDirty) {
                            // A dirty file that is not the one on screen is not reloaded; its load
                            // context is marked inactive in the edit manager instead.
                            fApp.getEditManager().setInactive(vContext);
                        }
                        // Runs on both branches, so the text mapper drops its data for the
                        // outdated file whenever the user accepts.
                        getCodeInfoView().getEditorView().getTextMapper().invalidate(vContext.getFile());
                    }
                }
            });
        }

        @Override
        public void fileSaving(final EditorLoadContext vContext, final boolean vWasOutdated, final boolean vWasWritable, @NotNull final ParameterRunnable<Boolean> vCallback) {
            // A save that is outdated or read-only asks the user to overwrite or cancel; otherwise
            // the callback is told to proceed.
            processConflict(vContext, new Runnable() {
                public void run() {
                    final File file = vContext.getFile();
                    if (vWasOutdated || !vWasWritable) {
                        // Outdated wins over read-only: a file that is both gets the outdated
                        // message.
                        final String message = CoderResources.getString("wfa.save.message." + (vWasOutdated ? "outdated" : "readOnly"));
                        final String yesButton = CoderResources.getString("wfa.save.overwrite");
                        final String noButton = BuiltInResources.getString("button.cancel");
                        final String[] options = new String[]{yesButton, noButton};

                        final String fullMessage = MessageFormat.format(message, file.getName());
                        final String title = CoderResources.getString("wfa.save.title");

                        final int result = MJOptionPane.showOptionDialog(getComponent(), fullMessage, title,
                                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, yesButton);

                        // showOptionDialog returns the index of the chosen button, and YES_OPTION
                        // is 0, so choosing overwrite gives true; cancel (1) or closing the dialog
                        // (-1) gives false.
                        vCallback.run(result == JOptionPane.YES_OPTION);
                        // An outdated file is reloaded after the dialog whichever button was
                        // chosen.
                        if (vWasOutdated) {
                            getCodeInfoView().getEditorView().reload();
                        }
                    } else {
                        vCallback.run(true);
                    }
                }
            });
        }

        @Override
        public void fileSavingErrored(final EditorLoadContext vContext, final IOException vException) {
            processConflict(vContext, new Runnable() {
                public void run() {
                    final File file = vContext.getFile();
                    final String message = CoderResources.getString("wfa.save.error");
                    final String title = CoderResources.getString("wfa.save.title");

                    // The message is filled with the file's name and the exception's message.
                    final String fullMessage = MessageFormat.format(message, file.getName(), vException.getMessage());
                    MJOptionPane.showMessageDialog(getComponent(), fullMessage, title, JOptionPane.ERROR_MESSAGE);
                }
            });
        }
    }

    /**
     * Hint provider with no hints; listener registration and dispose have no effect.
     */
    private static class HintProvider implements PopupHintProvider {
        public String getCurrentHint() {
            return null;
        }

        public String getInitialHint() {
            return null;
        }

        public void dispose() {
        }

        public void addChangeListener(ChangeListener listener) {
        }

        public void removeChangeListener(ChangeListener listener) {
        }
    }

    /**
     * Modified EditorFileViewProvider that shows a disclaimer against modifying generated
     * MEX output files, until the user dismisses it or the project is built again.
     */
    private class AntiMexEditorFileViewProvider extends EditorFileViewProvider {

        /**
         * True at construction and after each built property change; the disclaimer callback sets
         * it false when dismissed.
         */
        private boolean fShowMessage;
        private final PropertyChangeListener fBuiltListener;

        AntiMexEditorFileViewProvider() {
            super();
            fShowMessage = true;

            fBuiltListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent event) {
                    if (event.getPropertyName().equals("built")) {
                        fShowMessage = true;
                    }
                }
            };
            fApp.getModel().addPropertyChangeListener(fBuiltListener);
        }

        @Override
        public void dipose() {
            fApp.getModel().removePropertyChangeListener(fBuiltListener);
            super.dipose();
        }

        @Override
        public boolean isShowDisclaimer() {
            // No disclaimer when it was dismissed, no file is shown, or the app has no advisor.
            if (!fShowMessage || getFile() == null || fApp.getAdvisor() == null) {
                return false;
            }
            final Step currentStep = fApp.getModel().getCurrentWorkflowStep(fApp.getAdvisor().getModel());
            // Example: with a MEX_FILE artifact, on the generate-code step, an output file shows
            // the disclaimer; an input file on that step does not.
            return currentStep != null &&
                    currentStep.equals(CoderStepModel.GENERATE_CODE_STEP) &&
                    fApp.getModel().getOutputFiles().contains(getFile()) &&
                    fApp.getModel().getArtifact() == Artifact.MEX_FILE;
        }

        @Override
        public String getDisclaimer() {
            return CoderResources.getString("wfa.editor.mexDisclaimer");
        }

        @Override
        public ParameterRunnable<Boolean> getDisclaimerCallback() {
            return new ParameterRunnable<Boolean>() {
                @Override
                public void run(Boolean arg) {
                    // An argument of true hides the disclaimer until the next build; false keeps
                    // showing it.
                    fShowMessage = !arg;
                }
            };
        }
    }

    /**
     * The frame layout of the different UI components in the IDE view.
     */
    private class Layout implements IDELayout {
        /**
         * Set by a context or by useDefaultLayout; null makes layoutIDEView apply the default
         * layout.
         */
        private Component fRootComponent;
        /**
         * When a context supplies a configuration view, the default layout stacks it under the
         * files panel.
         */
        private Component fConfigurationView;

        @Override
        public JComponent createCodePane(Component editorComponent, final Component outputComponent) {

            // Rebuild the code info view's split pane with the given components and wrap it.
            fCodeInfoView.rebuildSplitPane(editorComponent, outputComponent);
            final JComponent view = new MJPanel(new BorderLayout());
            view.add(fCodeInfoView.getComponent());
            // Adds a 4-pixel gap below the code pane.
            final Border bottomGap = new EmptyBorder(0, 0, 4, 0);
            view.setBorder(bottomGap);

            return view;
        }

        @Override
        public Component getEditorComponent() {
            return fCodeInfoView.getEditorView().getComponent();
        }

        @Override
        public Component getOutputAreaComponent() {
            return fCodeInfoView.getOutputPane().getComponent();
        }

        @Override
        public Component getFileSetSidebarComponent() {
            return fFilesPanel.getComponent();
        }

        @Override
        public void useDefaultLayout() {
            final JComponent sidebar;
            if (fConfigurationView == null) {
                sidebar = fFilesPanel.getComponent();
            } else {
                // Wrap the files panel with a gap at the top.
                final JComponent fileView = new MJPanel(new BorderLayout());
                fileView.add(fFilesPanel.getComponent());
                fileView.setBorder(BorderFactory.createEmptyBorder(4, 0, 0, 0));

                // Add "Configuration" folder to sidebar.
                final FileSetSidebarWidget configurationFileSet = new FileSetSidebarWidget(fApp.getModel().getConfiguration(), false);
                // The panel key is built from the configuration component's class name.
                configurationFileSet.addFileSetPanel(fConfigurationView.getClass().toString(),
                        CoderResources.getString("wfa.ide.buildConfig.label"),
                        fConfigurationView);

                // Stack "Files" above "Configuration".
                sidebar = new MJPanel(new BorderLayout());
                sidebar.add(fileView);
                sidebar.add(configurationFileSet.getComponent(), BorderLayout.SOUTH);
                // The stacked sidebar gets a 3-pixel gap on its left.
                sidebar.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
            }

            final Component codePane = useDefaultCodePaneLayout();
            setRootComponent(createPrimarySplitPane(sidebar, codePane));
        }

        @Override
        public Component useDefaultCodePaneLayout() {
            return createCodePane(fCodeInfoView.getEditorView().getComponent(),
                    fCodeInfoView.getOutputPane().getComponent());
        }

        @Override
        public void setShowMilestoneSequence(boolean show) {
            // Not supported by this layout.
        }

        @Override
        public JComponent createPrimarySplitPane(Component left, Component right) {
            // WorkflowSplitPane takes the right component first, then the left; the primary pane
            // passes 200 unscaled, while the secondary pane passes 500 through
            // GuiUtils.scaleForDPI.
            return new WorkflowSplitPane(right, left, 200, true).getComponent();
        }

        @Override
        public JComponent createSecondarySplitPane(Component left, Component right) {
            return new WorkflowSplitPane(right, left, GuiUtils.scaleForDPI(500), true).getComponent();
        }

        @Override
        public void setRootComponent(Component root) {
            fRootComponent = root;
        }

        @Override
        public void setCustomConfigurationView(Component component) {
            fConfigurationView = component;
        }

        private Component getRootComponent() {
            return fRootComponent;
        }
    }
}
