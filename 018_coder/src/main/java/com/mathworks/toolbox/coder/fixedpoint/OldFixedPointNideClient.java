package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.coder.app.BuildErrorTable;
import com.mathworks.toolbox.coder.app.FeatureSwitches;
import com.mathworks.toolbox.coder.app.NotificationManager;
import com.mathworks.toolbox.coder.app.OutputPane;
import com.mathworks.toolbox.coder.app.PopupBarManager;
import com.mathworks.toolbox.coder.app.PopupHintProvider;
import com.mathworks.toolbox.coder.app.TabbedPane;
import com.mathworks.toolbox.coder.app.ide.IDEContentPane;
import com.mathworks.toolbox.coder.app.ide.SelectionEvent;
import com.mathworks.toolbox.coder.app.ide.SelectionListener;
import com.mathworks.toolbox.coder.app.ide.Selector;
import com.mathworks.toolbox.coder.fixedpoint.replace.FunctionReplacementsTable;
import com.mathworks.toolbox.coder.mb.MessageBus;
import com.mathworks.toolbox.coder.mb.impl.MessagingSystem;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.CoderFileSupport;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.Variable;
import com.mathworks.toolbox.coder.nide.LocationTree;
import com.mathworks.toolbox.coder.nide.MappedInfoLocation;
import com.mathworks.toolbox.coder.nide.Nide;
import com.mathworks.toolbox.coder.nide.NideAppModel;
import com.mathworks.toolbox.coder.nide.NideArtifact;
import com.mathworks.toolbox.coder.nide.NideArtifactSet;
import com.mathworks.toolbox.coder.nide.NideClient;
import com.mathworks.toolbox.coder.nide.NideException;
import com.mathworks.toolbox.coder.nide.impl.CodeInfoUtilities;
import com.mathworks.toolbox.coder.nide.impl.CoderNideModelBridge;
import com.mathworks.toolbox.coder.nide.impl.SelectorSupport;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.web.embed.WidgetFactory;
import com.mathworks.toolbox.coder.wfa.fixedpoint.FixedPointNideViewContext;
import com.mathworks.toolbox.coder.widgets.GuiDefaults;
import com.mathworks.util.Converter;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.Predicate;
import com.mathworks.util.ReturnRunnable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The NIDE client for a fixed-point conversion tab.
 */
abstract class OldFixedPointNideClient implements NideClient
{
////// Fields ///////////////////////////////////////////////////////////////////////////////
////
//// Injected dependencies:
////
    /** The view context for this client. */
    private final FixedPointNideViewContext fViewContext;

    /** The NIDE application model. */
    private final NideAppModel fNideAppModel;

    /** The central content pane for the NIDE app. */
    private final IDEContentPane fCentralPane;

    /** The selector support attached to this client. */
    private final SelectorSupport fSelectorSupport;
    
    /** The bridge between the NIDE and ProjectManager models of the fixed-point data. */
    private final CoderNideModelBridge fModelBridge;

    /** The factory for all local GUI elements that might be embedded objects */
    private final WidgetFactory fWidgetFactory;

    /** The internal message-passing system for this instance of this IDE. */
    private final MessageBus fMessageBus;
    
//// Other immutable fields:
    /** The wrapper for the currently selected embedded editor view.  It could be a code
        view or a plain text view if anything goes wrong. */
    private final JComponent fEditorWrapper;
    
//// Mutable state:
    /** The caret listener used to update the current selection. */
    private CaretListener fCaretListener;

////
//// Initialization-only:
////
    private Nide fIde;
    /**
     * Assigned only in setNide, together with fIde; showFile dereferences both without a null
     * check, so it must not run before setNide.
     */
    private NideArtifactSet fArtifactSet;

////
//// Post-initialization only:
////
    /** The Function Replacements table managed by this client. */
    private FunctionReplacementsTable fReplacementsWidget;
    
    /** The Analysis table managed by this client. */
    private AnalysisTable fAnalysisTable;

    /**
     * The current embedded editor view.  Maybe {@code null} if the file could not be
     * parsed.
     */
    private Editor fEditor;
    
    /** The parent client wants to suppress selection updates (from cursor reset). */
    private boolean fSuppressCaret;

    /**
     * Creates a new {@link OldFixedPointNideClient}.
     *
     * @param projectConfiguration  the project's configuration; not {@code null}
     * @param viewContext           the view context for this client; not {@code null}
     * @param appModel              the NIDE application model; not {@code null}
     */
    OldFixedPointNideClient(@NotNull Configuration projectConfiguration,
                            @NotNull FixedPointNideViewContext viewContext,
                            @NotNull NideAppModel appModel)
    {
        
	fViewContext = viewContext;
	fNideAppModel = appModel;
        
        boolean isWebIntegrationEnabled = FeatureSwitches.isEnableWebIntegration();
        
        // The message bus exists only when web integration is on; otherwise it stays null, and
        // dispose checks for that before shutting it down.
        if (isWebIntegrationEnabled) {
            fMessageBus = MessagingSystem.newMessageBus(toString(), true);
        } else {
            fMessageBus = null;
        }
        fWidgetFactory = new WidgetFactory(projectConfiguration, fMessageBus, isWebIntegrationEnabled);
        
        // The handler is created here but only fires later on selection events, when fIde has been
        // set and the tables installed.
        fSelectorSupport = new SelectorSupport(createSelectionHandler());
        fModelBridge = new CoderNideModelBridge(fNideAppModel);

	fEditorWrapper = new MJPanel(new BorderLayout());
        
        // Only showError does anything; clearing and listing errors are deliberately ignored by
        // this viewer.
        OutputPane.ErrorViewer errorViewer = new OutputPane.ErrorViewer() {
            @Override public void clearAll()                                  { }
            @Override public void setShowableErrors(List<BuildError> errors)  {}
            @Override public void showError(BuildError error,
                                            BuildErrorTable table)
            {
                //  Force the selection state to update.
                if (error != null) {
                    forceFunctionSelection(error.getFunction());
                }
                
                // Precedence is gotoError == null && ((function present and not a P-file) ||
                // source code present). So the frozen error dialog opens only when editor
                // navigation failed and there is something to show. A null error takes the first
                // branch and closes the dialog.
                if ((error == null)              ||
                    (CodeInfoUtilities.gotoError(error, fIde) == null && 
                     (error.getFunction() != null && !MLFileUtils.isPFile(error.getFunction().getFile().getName()) || error.getErrorSourceCode() != null))) {
                    fViewContext.showFrozenError(error, 
                            error == null ? Collections.<BuildError>emptyList() : 
                                            Collections.singletonList(error));
                }
            }
        };
        
        fCentralPane = new IDEContentPane(fViewContext.getWindow(),
                fViewContext.getGlassPaneManager(),
                fViewContext.getAnimator(),
                false)
        {
            @Override
            protected OutputPane.ErrorViewer getErrorViewer() {
                return errorViewer;
            }

            @Override
            protected Component getEditorComponent() {
                return fEditorWrapper;
            }

            @Override
            @Nullable
            protected PopupHintProvider createHintProvider(@NotNull PopupBarManager manager) {
                return createPopupHintProvider(manager);
            }

            @Override
            protected void initializeTabbedPane(@NotNull TabbedPane tabbedPane) {
                final String replacementsId = "functionReplacements";
                // Reads fAnalysisTable and fReplacementsWidget, which are null until init assigns
                // them, so tabs can only be built after init.
                tabbedPane.addTab("proj/table", CoderResources.getString("f2f.tab.table"), fAnalysisTable.getComponent());
                tabbedPane.addTab(replacementsId, CoderResources.getString("f2f.tab.functionReplacements"), fReplacementsWidget.getComponent());

                // Pressing on the tab strip ends any in-progress cell edit in the Analysis table
                // before the tab changes.
                tabbedPane.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mousePressed(MouseEvent event) {
                        fAnalysisTable.stopEditing();
                    }
                });
            }

            @Override
            protected OutputPane createOutputPane(boolean dockable) {
                final Converter<String, String> keyMapper = GuiDefaults.createLogKeyMapper();
                OutputPane pane = new OutputPane(getPopupBarManager(),
                                                 errorViewer,
                                                 true,
                                                 new ParameterRunnable<TabbedPane>() {
                                                     // Lets the output pane fill its tabbed pane through
                                                     // this content pane's initializeTabbedPane.
                                                     @Override public void run(TabbedPane tabbedPane) {
                                                         initializeTabbedPane(tabbedPane);
                                                     }
                                                 })
                                                {
                    @Override @NotNull
                    protected String getMappedLogKey(@NotNull String key) {
                        String mapped = keyMapper.convert(key);
                        // Keys the log mapper does not know (null result) fall back to the default
                        // mapping.
                        return (mapped != null) ? mapped : super.getMappedLogKey(key);
                    }
                };
                pane.setLogInfo("output-task",
                                new OutputPane.TaskInfo(CoderResources.getString("wfa.tab.output"),
                                                        CoderResources.getString("wfa.tab.errors")));
                pane.setLogFactory(fWidgetFactory);

                GuiDefaults.configureOutputTaskColors(pane);
                
                return pane;
            }
        };

        GuiDefaults.configureOutputTaskColors(getOutputPane());
    }

////// Delegate Methods /////////////////////////////////////////////////////////////////////
    /**
     * Adds the given listener to the change notifications of the central content pane for
     * this client.
     *
     * @param listener  the listener to add; not {@code null}
     */
    void addLegacyChangeListener(ChangeListener listener) {
        fCentralPane.addChangeListener(listener);
    }

    /**
     * Fires an event to notify all listeners that the <i>Legacy Code Information</i>
     * changed.
     */
    void fireLegacyChange() {
        fCentralPane.fireChange();
    }

    /**
     * Shows the first input file in the embedded editor, if the IDE is active.
     */
    void showDefaultFile() {
        if (fIde != null && fIde.isActive()) {
            // Throws NoSuchElementException if the model has no input files, so at least one input
            // file is required once the IDE is active.
            File selectedInput = fNideAppModel.getInputFiles().iterator().next();
            showFile(selectedInput);
        }
    }
    
//// Accessible methods ///////////////////////////////////////////////////////////////////
    /**
     * Finish initialization of this client by installing the selector(s) for the supported
     * editing widgets.
     *
     * @param replacementsWidget    the Function Replacements table; not {@code null}
     * @param analysisTable         the Analysis table; not {@code null}
     * @param selectors             additional selectors to install; not {@code null}
     */
    void init(@NotNull FunctionReplacementsTable replacementsWidget,
              @NotNull AnalysisTable analysisTable,
              @NotNull Selector... selectors)
    {
        fReplacementsWidget = replacementsWidget;
        fAnalysisTable = analysisTable;

        // The Analysis table is installed before the extra selectors; selection events whose
        // source is this table also reach handleFunctionSelectionFromTable.
        fSelectorSupport.installSelector(analysisTable);
        for (Selector selector : selectors) {
            fSelectorSupport.installSelector(selector);
        }

        // Must follow the two field assignments above, because building the tabs reads both
        // fields.
        getOutputPane().initializeTabbedPane();
        
        // Does nothing if setNide has not run yet or the IDE is inactive.
        showDefaultFile();
    }    

    /**
     * Closes any attached frozen error dialog, if it's currently open.
     */
    void closeFrozenErrorDialog() {
        // A null error with an empty list is the signal to close the dialog, the same call the
        // error viewer makes for a null error.
        fViewContext.showFrozenError(null, Collections.emptyList());
    }

    /**
     * Returns the output pane for this fixed-point conversion tab.
     *
     * @return  the output pane instance; never {@code null}
     */
    @NotNull
    OutputPane getOutputPane() {
        return fCentralPane.getOutputPane();
    }

    @NotNull PopupBarManager getPopupBarManager() {
        return fCentralPane.getPopupBarManager();
    }

    @NotNull NotificationManager getNotificationManager() {
        return fCentralPane.getNotificationManager();
    }

    @NotNull Component getComponent() {
        return fCentralPane.getComponent();
    }

////// Private Methods //////////////////////////////////////////////////////////////////////
    private SelectionListener createSelectionHandler() {
        return new SelectionListener() {

            @Override
            public void selectionChanged(SelectionEvent selectionEvent) {
                gotoInEmbeddedEditor(selectionEvent);
                if (selectionEvent.getSource() instanceof AnalysisTable) {
                    handleFunctionSelectionFromTable(selectionEvent.getFunction());
                }
            }
        };
    }

    private void gotoInEmbeddedEditor(final SelectionEvent selectionEvent) {
        // The file is shown first so that the "current" location tree below refers to the file
        // just selected.
        showFile(selectionEvent.getFile());
        if (selectionEvent.getVariable() != null) {
            LocationTree variableLocations = fIde
                    .getCodeInfoModel()
                    .getLocationsForCurrent(Variable.class);
            if (variableLocations != null) {
                List<MappedInfoLocation> locations = variableLocations
                        .getLocationsByValue(selectionEvent.getVariable());
                if (!locations.isEmpty()) {
                    // Only the first mapped location of the variable is used for navigation.
                    locations.iterator().next().gotoLocation(true);
                }
            }
        }
    }

    /**
     * Created once and cached, so removeCaretListener in setIntegratedEditor gets the same
     * instance that was added; a fresh listener would not be removed.
     */
    private CaretListener getCaretListener() {
        if (fCaretListener == null) {
            // Requires setNide to have run before any editor is attached.
            assert fIde != null;
            fCaretListener = CodeInfoUtilities.createCoderClientCaretListener(
                    fNideAppModel,
                    fSelectorSupport,
                    new ReturnRunnable<Nide>() {
                        public Nide run() {
                            // Reads fIde on each call rather than capturing it at creation.
                            return fIde;
                        }
                    },
                    new Predicate<CaretEvent>() {
                        public boolean accept(CaretEvent event) {
                            // Checked per caret event, so setSuppressCaretUpdates takes effect on
                            // the existing listener without rebuilding it.
                            return !fSuppressCaret;
                        }
                    },
                    null);
        }
        return fCaretListener;
    }
    
    private void setContent(@Nullable Component view) {
        fEditorWrapper.removeAll();
        if (view != null) {
            fEditorWrapper.add(view);
        }

        // Swing needs revalidate and repaint after children are replaced, or the old view stays on
        // screen.
        fEditorWrapper.revalidate();
        fEditorWrapper.repaint();
    }
    
    void showFile(@Nullable File file) {
        
        try {
            File current = fIde.getActiveFile();
            // Re-showing the active file returns early, so no artifacts are added or removed.
            if (Utilities.areEqual(file, current)) {
                return;
            }
            // The file needs an artifact in the set before the IDE can show it.
            if (file != null && fArtifactSet.getArtifactForFile(file) == null) {
                fArtifactSet.addSourceArtifact(file);
            }
            fIde.showFile(file);
            // Artifacts are dropped for the previously shown file unless it is a project input.
            // The set then holds the input files plus at most the one extra file being shown.
            if (current != null && !fNideAppModel.getInputFiles().contains(current)) {
                fArtifactSet.removeArtifact(current);
            }
        }
        catch (NideException e) {
            // Wrapped unchecked so callers such as selection handlers need no checked-exception
            // handling.
            throw new IllegalStateException(e);
        }
    }
    
    
////// NideClient Implementation ////////////////////////////////////////////////////////////
    @Override
    public final void setNide(Nide ide) {
        fIde = ide;
        // Every showFile call depends on this artifact set, so setNide must precede showFile.
        fArtifactSet = fIde.addArtifactSet("files", "files");
        fViewContext.init(fIde);

        // Runs after the view context has been initialized with the same IDE.
        CodeInfoUtilities.installCoderInfoSupports(fIde, fModelBridge, fViewContext);
    }

    @Override
    public final void dispose() {
        fCentralPane.dispose();
        fWidgetFactory.dispose();
        if (fMessageBus != null) {
            fMessageBus.shutdown();
        }
    }
    
    @Override
    public final boolean isSupportsEditor(NideArtifact artifact) {
        // Only artifacts backed by a MATLAB source file get an embedded editor.
        return artifact.getFile() != null
            && CoderFileSupport.isMatlabSourceFile(artifact.getFile());
    }

    @Override
    public final void setIntegratedEditor(@Nullable Editor editor, NideArtifact artifact) {

        // The listener is detached from the outgoing editor before the field is overwritten;
        // afterwards that editor would no longer be reachable.
        if ((fEditor != null) && (fEditor.getTextComponent() != null)) {
            fEditor.getTextComponent().removeCaretListener(getCaretListener());
        }
        
        fEditor = editor;
        
        Component content = null;
        if (fEditor != null) {
            fEditor.getTextComponent().addCaretListener(getCaretListener());
            // The embedded editor is a read-only view; edits happen elsewhere.
            fEditor.setEditable(false);

            // Depending on the view context, the artifact shows either in the wrapped editor or in
            // a non-text view.
            content = fViewContext.isShowInEditor(artifact) ? 
                    fViewContext.getEditorWrapper(editor) : fViewContext.getNonTextView(artifact);
        }
        // A null editor leaves the wrapper empty.
        setContent(content);
    }

    @Override
    public final void showFileLoadFailure(@Nullable File file) {
        setContent(fViewContext.getFailedToLoadView(file));
    }

    @Override
    public final void setSuppressCaretUpdates(boolean suppress) {
        // Read by the caret listener's predicate; while true, caret moves do not update the
        // selection.
        fSuppressCaret = suppress;
    }
    
////// Template Methods /////////////////////////////////////////////////////////////////////
    /**
     * Forces the selection state to reflect the given function.
     *
     * @param function  the function to select; may be {@code null}
     */
    abstract void forceFunctionSelection(@Nullable Function function);

    /**
     * Handles a function selected from the Analysis table.
     *
     * @param function  the selected function; may be {@code null}
     */
    abstract void handleFunctionSelectionFromTable(@Nullable Function function);

    /**
     * Creates this client's popup hint provider.
     *
     * @param manager       the popup bar manager; not {@code null}
     *
     * @return this client's popup hint provider, or {@code null} if there is none
     */
    @Nullable
    abstract PopupHintProvider createPopupHintProvider(@NotNull PopupBarManager manager);
}
