/*
 * Connects the Coder views to a NIDE host by building a panel that splits a central content pane
 * (editor area plus output pane) from a file sidebar, and by routing selections between them.
 * Selections from the sidebar, the editor caret and build errors pass through a SelectorSupport,
 * whose handler shows the file and moves to the chosen variable, call site or function, then
 * echoes the event into the current build error table. Build errors and potential-difference
 * messages from the output pane come in through inner viewers that defer work with invokeLater,
 * and are then mapped to code locations or to a frozen error view. Most display methods use fIde,
 * so setNide must run before them; the constructor's order matters because later steps assert or
 * use fields set earlier.
 */
package com.mathworks.toolbox.coder.nide.impl;

import com.mathworks.jmi.MLFileUtils;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.coder.app.BuildErrorTable;
import com.mathworks.toolbox.coder.app.NotificationManager;
import com.mathworks.toolbox.coder.app.OutputPane;
import com.mathworks.toolbox.coder.app.PopupBarManager;
import com.mathworks.toolbox.coder.app.PopupHintProvider;
import com.mathworks.toolbox.coder.app.TabbedPane;
import com.mathworks.toolbox.coder.app.ide.DefaultIDEFileSidebar;
import com.mathworks.toolbox.coder.app.ide.ErrorSelectionEvent;
import com.mathworks.toolbox.coder.app.ide.IDEContentPane;
import com.mathworks.toolbox.coder.app.ide.IDEContextBase;
import com.mathworks.toolbox.coder.app.ide.IDEFileSidebar;
import com.mathworks.toolbox.coder.app.ide.SelectionEvent;
import com.mathworks.toolbox.coder.app.ide.SelectionListener;
import com.mathworks.toolbox.coder.app.ide.Selector;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.CallTree;
import com.mathworks.toolbox.coder.model.CodegenMessage;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.PotentialDifference;
import com.mathworks.toolbox.coder.model.Variable;
import com.mathworks.toolbox.coder.nide.LocationTree;
import com.mathworks.toolbox.coder.nide.MappedInfoLocation;
import com.mathworks.toolbox.coder.nide.Nide;
import com.mathworks.toolbox.coder.nide.NideAppModel;
import com.mathworks.toolbox.coder.nide.NideArtifact;
import com.mathworks.toolbox.coder.nide.NideClient;
import com.mathworks.toolbox.coder.nide.NideSourceArtifact;
import com.mathworks.toolbox.coder.proj.workflowui.WorkflowSplitPane;
import com.mathworks.toolbox.coder.wfa.files.FileSetSidebarWidget;
import com.mathworks.toolbox.coder.widgets.GuiUtils;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.Predicate;
import com.mathworks.util.ReturnRunnable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * NIDE integration client for the MATLAB Coder functionality.
 */
public class CoderNideClient implements NideClient {
    private final CoderNideFacade fIdeFacade;
    private final JComponent fComponent;
    private final DefaultIDEFileSidebar fSidebar;
    private final FileSetSidebarWidget fSidebarWidget;
    /**
     * Created once and moved from editor to editor by setIntegratedEditor; dispose detaches it
     * from the last editor.
     */
    private final CaretListener fCaretListener;
    private final NideAppModel fAppModel;
    private final IDEContentPane fCentralPane;
    private final CoderNideViewContext fCodeViewProvider;
    /**
     * Holds at most one child, which setContent replaces; NideContentPane returns this panel as
     * its editor component.
     */
    private final JComponent fEditorWrapper;
    private final IDEContextBase fLegacyContext;
    private final NideLegacyEditorFacade fEditorFacade;
    private final SelectorSupport fSelectorSupport;

    /**
     * Null until setNide; the assertion there allows it to be set only once.
     */
    private Nide fIde;
    /**
     * The editor that currently carries fCaretListener; null when a non-text view or a load
     * failure is shown.
     */
    private Editor fActiveEditor;

    /**
     * Set when the output pane wraps a build error table, so dispatched selections can be mirrored
     * into it; null until then.
     */
    private BuildErrorTable fCurrentErrorTable;
    private boolean fHandlingSelections;
    /**
     * When true, the caret listener's predicate rejects events, so caret moves made by code do not
     * feed back as selections.
     */
    private boolean fSuppressCaret;

    /**
     * Pulls the app model and view provider from the facade; the protected constructor lets
     * subclasses supply their own.
     */
    public CoderNideClient(CoderNideFacade ideFacade) {
        this(ideFacade, ideFacade.getAppModel(), ideFacade.getViewProvider());
    }

    protected CoderNideClient(CoderNideFacade ideFacade,
                              NideAppModel appModel,
                              CoderNideViewContext codeViewProvider) {
        fIdeFacade = ideFacade;

        fAppModel = appModel;
        fCodeViewProvider = codeViewProvider;

        // After each dispatch the event is also given to the current error table, so the table's
        // selection follows selections made elsewhere.
        fSelectorSupport = new SelectorSupport(createSelectionHandler()) {
            @Override
            protected void runPostDispatch(SelectionEvent event) {
                if (fCurrentErrorTable != null) {
                    fCurrentErrorTable.select(event);
                }
            }
        };
        // Must follow fSelectorSupport, which the caret listener dispatches into.
        fCaretListener = createCaretListener();
        fSidebarWidget = new FileSetSidebarWidget(true);
        // Created before createSidebar, which asserts it is non-null.
        fEditorFacade = new NideLegacyEditorFacade(fIdeFacade);
        fSidebar = createSidebar();
        // The sidebar's selector is installed so that selections propagated from other sources
        // reach the sidebar.
        installSelector(fSidebar.getSidebarSelector());

        fEditorWrapper = new MJPanel(new BorderLayout());
        // NideContentPane reads fCodeViewProvider in its constructor, and createComponent asserts
        // this pane and the sidebar widget exist, so this order is required.
        fCentralPane = new NideContentPane();
        fComponent = createComponent();

        // Its setVisibleKeys override does nothing, so this context never filters which error or
        // log keys the output pane shows.
        fLegacyContext = new IDEContextBase() {
            @Override
            protected void setVisibleKeys(OutputPane outputPane,
                                          Set<String> errorKeys,
                                          Set<String> logKeys) { }
        };
    }

    /**
     * Activates the legacy context and the view provider.
     */
    protected void activateClient() {
        fLegacyContext.activate(getOutputPane(), true);
        fCodeViewProvider.activate();
    }

    /**
     * Closes popups and deactivates the legacy context and the view provider.
     */
    protected void deactivateClient() {
        // Uses fIde, so calling this before setNide fails.
        fIde.closePopups();
        fLegacyContext.deactivate();
        fCodeViewProvider.deactivate();
    }

    /**
     * Perform any custom initialization of the tabbed pane.
     *
     * @param tabbedPane tabbed pane
     */
    protected void initTabbedPane(TabbedPane tabbedPane) { }

    /**
     * Override in subclass to create custom mappings for embedded logs.
     *
     * @param taskLogKey task log key
     * @return mapped task log key (<tt>null</tt> if no mapping)
     */
    @Nullable
    protected String mapTaskLog(@NotNull String taskLogKey) {
        // Identity by default; returning null makes the output pane use its own mapping, as
        // getMappedLogKey below shows.
        return taskLogKey;
    }

    public Component getComponent() {
        return fComponent;
    }

    public PopupBarManager getPopupBarManager() {
        return fCentralPane.getPopupBarManager();
    }

    public NotificationManager getNotificationManager() {
        return fCentralPane.getNotificationManager();
    }

    @Override
    public void setNide(Nide ide) {
        // Only an assertion: with assertions disabled, a second call replaces fIde and
        // re-initialises both collaborators.
        assert fIde == null : "This view doesn't support swapping of contexts.";
        fIde = ide;
        fEditorFacade.init(ide);
        fCodeViewProvider.init(ide);
    }

    @Override
    public void dispose() {
        // Detaching the listener keeps the last editor from dispatching selections into a disposed
        // client.
        if (fActiveEditor != null && fActiveEditor.getTextComponent() != null) {
            fActiveEditor.getTextComponent().removeCaretListener(fCaretListener);
        }

        getLegacyView().dispose();
    }

    @Override
    public boolean isSupportsEditor(NideArtifact artifact) {
        // Artifacts without a file never get an editor; the view provider decides for the rest.
        return artifact.getFile() != null && fCodeViewProvider.isShowInEditor(artifact);
    }

    @Override
    public void setIntegratedEditor(Editor editor, NideArtifact artifact) {
        // The old editor must lose the listener first, or caret moves there would keep dispatching
        // selections.
        if (fActiveEditor != null && fActiveEditor.getTextComponent() != null) {
            fActiveEditor.getTextComponent().removeCaretListener(fCaretListener);
        }

        fActiveEditor = editor;

        Component content = null;
        if (fActiveEditor != null) {
            fActiveEditor.getTextComponent().addCaretListener(fCaretListener);
            // Editability is decided per artifact by the facade.
            fActiveEditor.setEditable(fIdeFacade.isArtifactEditable(artifact));
            content = fCodeViewProvider.getEditorWrapper(fActiveEditor);
        } else if (artifact != null) {
            content = fCodeViewProvider.getNonTextView(artifact);
        }
        // A null view keeps the previous content rather than blanking the area.
        if (content != null) {
            setContent(content);
        }
    }

    @Override
    public void showFileLoadFailure(File file) {
        fActiveEditor = null;
        Component failureView = fCodeViewProvider.getFailedToLoadView(file);
        // A null failure view leaves the editor area empty, since setContent removes the old child
        // first.
        setContent(failureView);

        // Without a failure view, fall back to the default file, unless this
        // already is the default file.
        if (failureView == null && !file.equals(fIdeFacade.getDefaultFileToShow(fAppModel.isBuilt()))) {
            fIdeFacade.showDefaultFile();
        }
    }

    private void setContent(Component content) {
        // Removing first keeps a single child; revalidate and repaint make Swing lay out and draw
        // the swapped component.
        fEditorWrapper.removeAll();
        if (content != null) {
            fEditorWrapper.add(content);
        }
        fEditorWrapper.revalidate();
        fEditorWrapper.repaint();
    }

    /**
     * Show error
     *
     * @param error error to show (<tt>null</tt> to clear)
     */
    public void showError(BuildError error) {
        // Three cases: an error with a function tries a mapped location, then the file itself;
        // null clears everything; the remaining cases fall through to the frozen view below.
        if (error != null && error.getFunction() != null) {
            // Check location-tree mappings first.
            final MappedInfoLocation loc = CodeInfoUtilities.gotoError(error, fIde);
            if (loc != null) {
                // Dispatches the default Coder selection events, so the selection handler
                // navigates and the error table is updated in post-dispatch.
                fireSelectionEvent(loc);
                return;
            } else {
                // No mapping available for this error; try to show the file directly.
                NideArtifact currentArtifact =
                    fIde.getArtifactForFile(error.getFunction().getFile());
                if (currentArtifact != null && isSupportsEditor(currentArtifact)) {
                    // Opens the artifact at the error's line.
                    fIde.showArtifact(currentArtifact, error.getLine());
                    // Only propagated, not dispatched, unlike the sidebar handler, which does
                    // both.
                    propagateSelect(new ErrorSelectionEvent(null, error));
                    return;
                }
            }
        } else if (error == null) {
            // Clearing passes a null error and an empty list, then removes editor highlights.
            fCodeViewProvider.showFrozenError(null, Collections.<BuildError>emptyList());
            fIde.clearHighlights();
            return;
        }

        // Otherwise show the frozen error view when the error has viewable source.
        if (error.getPosition() != -1
                && error.getFunction() != null
                && !MLFileUtils.isPFile(error.getFunction().getFile().getName())
                || error.getErrorSourceCode() != null) {
            // Gets the full build error list along with the chosen error.
            fCodeViewProvider.showFrozenError(error, fAppModel.getBuildErrors());
        }
    }

    private void showPotentialDifference(CodegenMessage message) {
        // Messages whose function file has no artifact are ignored.
        final NideArtifact artifact =
            fIde.getArtifactForFile(message.getFunction().getFile());
        if (artifact == null) {
            return;
        }

        NideSourceArtifact sourceArtifact = artifact.getAsSourceArtifact();
        // Only potential-difference locations in that artifact are searched; a null tree or empty
        // list leaves highlights untouched.
        LocationTree locationTree =
            fIde.getCodeInfoModel().getLocations(sourceArtifact, PotentialDifference.class);
        if (locationTree != null) {
            final List<MappedInfoLocation> locations = locationTree.getLocations();
            if (!locations.isEmpty()) {
                // Collect the locations with the same ID as the message, and go to the
                // first one.
                final Collection<MappedInfoLocation> coadjuvants = new LinkedList<MappedInfoLocation>();
                for (MappedInfoLocation info : locations) {
                    final PotentialDifference d =
                        (PotentialDifference) info.getCodeInfoLocation().getValue();
                    // Values that are null are skipped; matching is by message ID, so several
                    // locations can share one message.
                    if (d != null && d.getId().equals(message.getId())) {
                        coadjuvants.add(info);
                    }
                }
                if (!coadjuvants.isEmpty()) {
                    // Only the first match is navigated to, while all matches are highlighted.
                    coadjuvants.iterator().next().gotoLocation(true);
                }
                // Highlights are cleared even when nothing matched, leaving the editor with no
                // highlights.
                fIde.clearHighlights();
                fIde.highlight(coadjuvants);
            }
        }
    }


    /**
     * Set whether or not editing is blocked.
     *
     * @param blocked <tt>true</tt> if editing should be blocked
     */
    public void setEditingBlocked(boolean blocked) {
        fCodeViewProvider.setEditBlocking(blocked);
    }

    public IDEContextBase getLegacyContext() {
        return fLegacyContext;
    }

    public IDEContentPane getLegacyView() {
        return fCentralPane;
    }

    public OutputPane getOutputPane() { return fCentralPane.getOutputPane(); }

    public IDEFileSidebar getSidebar() {
        return fSidebar;
    }

    public void installSelector(Selector handler) {
        fSelectorSupport.installSelector(handler);
    }

    public void uninstallSelector(Selector handler) {
        fSelectorSupport.uninstallSelector(handler);
    }

    void propagateSelect(SelectionEvent event) {
        fSelectorSupport.propagateSelect(event);
    }

    @Override
    public void setSuppressCaretUpdates(boolean b) {
        fSuppressCaret = b;
    }

    private CaretListener createCaretListener() {
        // Each supplier is read when a caret event arrives, so the listener sees fIde as set by
        // setNide and the current suppression flag.
        return CodeInfoUtilities.createCoderClientCaretListener(fAppModel, fSelectorSupport,
            new ReturnRunnable<Nide>() {
                @Override public Nide run() {
                    return fIde;
                }
            },
            new Predicate<CaretEvent>() {
                @Override public boolean accept(CaretEvent event) {
                    return !fSuppressCaret;
                }
            },
            new ReturnRunnable<Function>() {
                @Override
                public Function run() {
                    // The function currently selected under the facade's input-files sidebar key.
                    return getSidebar().getSelectedFunction(fIdeFacade.getInputFilesSidebarKey());
                }
            });
    }

    private void dispatchSelectionEvent(SelectionEvent event) {
        fSelectorSupport.dispatch(event);
    }

    /**
     * Fire the default Coder selection events for a location.
     *
     * @param loc location that was selected
     */
    private void fireSelectionEvent(MappedInfoLocation<?> loc) {
        CodeInfoUtilities.dispatchDefaultCoderSelectionEvents(fSelectorSupport, loc);
    }

    private DefaultIDEFileSidebar createSidebar() {
        assert fEditorFacade != null;
        return new DefaultIDEFileSidebar(fAppModel, fEditorFacade, fSidebarWidget,
            fCodeViewProvider.getGlassPaneManager(),
            new DefaultIDEFileSidebar.SidebarSelectionHandler() {
                @Override
                public void fireSelect(SelectionEvent event) {
                    // Sidebar selections are both propagated to installed selectors and dispatched
                    // to the selection handler.
                    fSelectorSupport.propagateSelect(event);
                    dispatchSelectionEvent(event);
                }
            },
            fCodeViewProvider.getFileSetViewCustomizer());
    }

    private SelectionListener createSelectionHandler() {
        return new SelectionListener() {
            @Override
            public void selectionChanged(SelectionEvent event) {
                // Events without a file cannot be shown and are ignored.
                if (event.getFile() == null) {
                    return;
                }

                // Show the file, then move to the selected variable, call site or function.
                fIde.showFile(event.getFile());
                if (event.getVariable() != null) {
                    // Matches come from the artifact now shown, so this must follow showFile.
                    Collection<MappedInfoLocation<Variable>> coadjuvants = getLocationsForVar(event.getVariable());
                    if (!coadjuvants.isEmpty()) {
                        coadjuvants.iterator().next().gotoLocation(false);
                    }
                    // Copied into a list of the raw location type that highlight accepts.
                    Collection<MappedInfoLocation> highlights = new LinkedList<MappedInfoLocation>();
                    for (MappedInfoLocation cur : coadjuvants) {
                        highlights.add(cur);
                    }

                    fIde.highlight(highlights);
                } else if (event.getCallSite() != null) {
                    // Call-site locations of the current artifact, filtered to those whose value
                    // equals the event's call site.
                    LocationTree<CallTree.CallSite> tree =
                        fIde.getCodeInfoModel().getLocationsForCurrent(CallTree.CallSite.class);
                    List<MappedInfoLocation<CallTree.CallSite>> coadjuvants =
                        tree.getLocationsByValue(event.getCallSite());

                    if (!coadjuvants.isEmpty()) {
                        coadjuvants.iterator().next().gotoLocation(true);
                    }
                } else if (event.getFunction() != null) {
                    // Functions are located by file and name rather than by a mapped location.
                    fIde.gotoFunction(event.getFunction().getFile(), event.getFunction().getName());
                }
            }
        };
    }

    @NotNull
    private Collection<MappedInfoLocation<Variable>> getLocationsForVar(Variable variable) {
        // Copies the current artifact's locations for this variable into a new list; an empty list
        // means none were found.
        Collection<MappedInfoLocation<Variable>> result =
            new LinkedList<MappedInfoLocation<Variable>>();
        for (MappedInfoLocation<Variable> cur :
            fIde.getCodeInfoModel()
                .getLocationsForCurrent(Variable.class)
                .getLocationsByValue(variable)) {
            result.add(cur);
        }

        return result;
    }

    private JComponent createComponent() {
        assert fCentralPane != null && fSidebarWidget != null;
        JComponent component = new MJPanel(new BorderLayout());
        // The split pane holds the central pane and the sidebar widget, with a DPI-scaled size
        // argument.
        component.add(
            new WorkflowSplitPane(fCentralPane.getComponent(), fSidebarWidget.getComponent(),
                GuiUtils.scaleForDPI(200), true).getComponent());
        return component;
    }

    /**
     * Acts as its own error viewer, so the output pane's error actions land back in this client.
     */
    private class NideContentPane extends IDEContentPane implements OutputPane.ErrorViewer {

        NideContentPane() {
            super(fCodeViewProvider.getWindow(), fCodeViewProvider.getGlassPaneManager(),
                fCodeViewProvider.getAnimator(), false);
        }

        @Override protected OutputPane createOutputPane(boolean trackErrorSelections) {
            // The potential-difference viewer handles code generation messages, and tabbed-pane
            // setup is routed to the overridable initTabbedPane.
            OutputPane outputPane = new OutputPane(getPopupBarManager(), getErrorViewer(),
                new PotentialDifferenceViewer(), trackErrorSelections,
                new ParameterRunnable<TabbedPane>() {
                    @Override public void run(TabbedPane tabbedPane) {
                        initializeTabbedPane(tabbedPane);
                    }
                }) {
                @Override protected JComponent wrapBuildErrorTable(BuildErrorTable table) {
                    // Remembered so post-dispatch selections reach it; a later table replaces an
                    // earlier one.
                    fCurrentErrorTable = table;
                    return fCodeViewProvider.wrapErrorTable(table);
                }

                @Override
                @NotNull protected String getMappedLogKey(@NotNull String logKey) {
                    // A subclass mapping wins; null falls back to the output pane's default
                    // mapping.
                    String mappedKey = mapTaskLog(logKey);
                    return mappedKey != null ? mappedKey : super.getMappedLogKey(logKey);
                }
            };
            outputPane.setLogFactory(fCodeViewProvider.getWidgetFactory());
            return outputPane;
        }

        @Override protected OutputPane.ErrorViewer getErrorViewer() {
            return this;
        }

        @Override protected Component getEditorComponent() {
            return fEditorWrapper;
        }

        @Override protected PopupHintProvider createHintProvider(PopupBarManager barManager) {
            // No popup hint provider is used.
            return null;
        }

        @Override protected void initializeTabbedPane(TabbedPane tabbedPane) {
            CoderNideClient.this.initTabbedPane(tabbedPane);
        }

        @Override public void clearAll() {
            // Clearing goes through showError(null), which empties the frozen view and removes
            // highlights.
            CoderNideClient.this.showError(null);
        }

        /**
         * Intentionally empty: which errors can be shown is decided per error in showError.
         */
        @Override public void setShowableErrors(List<BuildError> errors) { }

        @Override public void showError(final BuildError error,
                                        @SuppressWarnings("unused") BuildErrorTable errorTable) {
            // Deferred with invokeLater, so navigation runs after the output pane has finished
            // handling the current event.
            SwingUtilities.invokeLater(new Runnable() {
                @Override public void run() {
                    CoderNideClient.this.showError(error);
                }
            });
        }
    }

    private class PotentialDifferenceViewer
        implements OutputPane.CodegenMessageViewer {

        @Override public void showMessage(final CodegenMessage message) {
            // Deferred in the same way as error display, so highlighting happens after the output
            // pane's event handling completes.
            SwingUtilities.invokeLater(new Runnable() {
                @Override public void run() {
                    showPotentialDifference(message);
                }
            });
        }
    }
}
