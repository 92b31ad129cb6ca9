/*
 * Builds and coordinates the Coder IDE file sidebar, which holds an "input-files" set and an
 * "output-files" set. The input set combines a list view and a function tree view in a multi-view
 * and adds a call tree view; the output set has one list view. A view customizer, when present,
 * can supply these views and the title keys. buildDefaultSidebar installs everything in a fixed
 * order, and every selection from either set is forwarded to the selection handler. The selection
 * is then pushed back into all views while an ignore flag blocks the echo.
 */
package com.mathworks.toolbox.coder.app.ide;

import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.GlassPaneManager;
import com.mathworks.toolbox.coder.nide.NideAppModel;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.wfa.files.CallTreeFileSetView;
import com.mathworks.toolbox.coder.wfa.files.DefaultFunctionTreeView;
import com.mathworks.toolbox.coder.wfa.files.FileSetIntegrationContext;
import com.mathworks.toolbox.coder.wfa.files.FileSetPanel;
import com.mathworks.toolbox.coder.wfa.files.FileSetSidebarWidget;
import com.mathworks.toolbox.coder.wfa.files.FileSetView;
import com.mathworks.toolbox.coder.wfa.files.FileSetViewCustomizer;
import com.mathworks.toolbox.coder.wfa.files.FunctionTreeView;
import com.mathworks.toolbox.coder.wfa.files.MultiFileSetView;
import com.mathworks.toolbox.coder.wfa.files.MultiViewUtils;
import com.mathworks.util.ParameterRunnable;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DefaultIDEFileSidebar extends AbstractIDEFileSidebar {
    /**
     * Filled only through the sidebar selector's add and remove methods.
     */
    private final Collection<SelectionListener> fSelectionListeners;
    /**
     * Passed to derive for every forwarded event, and used to push a selection into all views.
     */
    private final Selector                      fSidebarSelector;

    private final SidebarSelectionHandler       fSelectionHandler;
    private final GlassPaneManager              fGlassPaneManager;
    private MultiFileSetView                    fInputFlatView;
    private FunctionTreeView                    fInputFunctionView;
    private CallTreeFileSetView                 fCallTreeView;
    private FileSetView                         fInputListView;
    private FileSetView                         fOutputListView;
    private SelectionListener                   fInputSelectionListener;
    private SelectionListener                   fOutputSelectionListener;
    /**
     * True while refireSelectionEvent pushes a selection into the views; selection events that
     * arrive during that time are dropped instead of being forwarded again.
     */
    private boolean                             fIgnoreEvents;
    /**
     * Guards the one-time creation of the input list, tree and combined views in
     * installFileSetPanels.
     */
    private boolean                             fInitialized;

    /**
     * Wraps the EditorView in a LegacyEditorViewFacade and forwards each sidebar selection to the
     * IDE view's fireSelect.
     */
    public DefaultIDEFileSidebar(@NotNull final CoderApp app,
                                 @NotNull final EditorView editor,
                                 @NotNull final FileSetSidebarWidget sidebar,
                                 @NotNull final IDEView ideView) {
        this(app, new LegacyEditorViewFacade(editor, app.getEditManager()), sidebar,
             new SidebarSelectionHandler() {
                 @Override
                 public void fireSelect(@NotNull final SelectionEvent event) {
                     ideView.fireSelect(event);
                 }
             });
    }

    /**
     * Takes the model and glass pane manager from the app and uses no view customizer.
     */
    public DefaultIDEFileSidebar(@NotNull final CoderApp app,
                                 @NotNull final LegacyEditorFacade facade,
                                 @NotNull final FileSetSidebarWidget widget,
                                 @NotNull final SidebarSelectionHandler selectionHandler) {
        this(app.getModel(), facade, widget, app.getGlassPaneManager(), selectionHandler, null);
    }

    public DefaultIDEFileSidebar(@NotNull final NideAppModel model,
                                 @NotNull final LegacyEditorFacade facade,
                                 @NotNull final FileSetSidebarWidget widget,
                                 @NotNull final GlassPaneManager glassPaneManager,
                                 @NotNull final SidebarSelectionHandler selectionHandler,
                                 @Nullable final FileSetViewCustomizer customizer) {
        super(model, facade, widget, customizer);
        this.fSelectionHandler = selectionHandler;
        this.fGlassPaneManager = glassPaneManager;

        this.fSelectionListeners = new LinkedList<SelectionListener>();
        this.fSidebarSelector = new SidebarSelector();
    }

    public Selector getSidebarSelector() {
        return fSidebarSelector;
    }

    @Override
    public CallTreeFileSetView getCallTreeView() {
        return fCallTreeView;
    }

    @Override
    public FunctionTreeView getFunctionTreeView() {
        return fInputFunctionView;
    }

    /**
     * Turns sidebar decoration on for the input set only when its multi-view has more than one
     * enabled sub-view; two enabled sub-views turn it on, a single one turns it off.
     */
    void reevaluateInputViewDecorations() {
        final MultiFileSetView multiView = getRootFileSetView("input-files");
        if (multiView != null) {
            multiView.setDecorateSidebar(multiView.getEnabledViewCount() > 1);
        }
    }

    /**
     * Runs the task only when a call tree view is found by type; otherwise nothing happens.
     */
    void runOnCallTreeView(@NotNull final ParameterRunnable<CallTreeFileSetView> task) {
        runOnViewOfType(CallTreeFileSetView.class, task);
    }

    @Override
    protected void buildDefaultSidebar() {
        FileSetViewCustomizer.SidebarView auxiliarySidebar = null;
        if (getViewCustomizer() != null) {
            auxiliarySidebar = getViewCustomizer().getAuxiliarySidebarView();
            // An auxiliary view at position 1 is installed before both file sets, then cleared so
            // that the final step does not install it again; a view at any other position is
            // installed after everything else.
            if (auxiliarySidebar != null && auxiliarySidebar.getViewPosition() == 1) {
                installSidebarView(auxiliarySidebar.getLabel(), auxiliarySidebar.getComponent(),
                                   auxiliarySidebar.isCollapsible());
                auxiliarySidebar = null;
            }
        }
        // The customizer's resource keys replace the default title keys when a customizer is set;
        // for the output set, the last argument is whether the app context has any output files.
        addFileSet("input-files", CoderResources.getString(getViewCustomizer() != null ?
                                                            getViewCustomizer().getInputSourceTitleKey() : "wfa.generateCode.sourceCode"), true);
        addFileSet("output-files", CoderResources.getString(getViewCustomizer() != null ?
                                                             getViewCustomizer().getOutputSourceTitleKey() : "wfa.generateCode.outputFiles"),
                   !getAppContext().getOutputFiles().isEmpty());

        // Views are installed before the selection listeners are attached, and the call tree view
        // must exist before configureInputMultiView, which receives both the flat view and the
        // call tree view.
        installFileSetPanels();
        installCallTreeView();
        installInputSelectionListener();
        installOutputSelectionListener();

        // Input flat view
        MultiViewUtils.configureInputMultiView(getRootFileSetView("input-files"), fInputFlatView, fCallTreeView);
        getRootFileSetView("input-files").setActiveView(null);

        // Output view
        getRootFileSetView("output-files").setActiveView(null);
        getRootFileSetView("output-files").setDecorateSidebar(false);

        setFiles("input-files", getAppContext().getInputFiles());
        setFiles("output-files", getAppContext().getOutputFiles());

        if (auxiliarySidebar != null) {
            installSidebarView(auxiliarySidebar.getLabel(), auxiliarySidebar.getComponent(),
                               auxiliarySidebar.isCollapsible());
        }

        // Evaluate which views to decorate now that all are installed
        reevaluateInputViewDecorations();
    }

    /**
     * Clears the call tree and the function map only on views that already exist; views not yet
     * built are skipped.
     */
    @Override
    public void reset() {
        if (fCallTreeView != null) {
            fCallTreeView.setCallTree(null);
        }
        if (fInputFunctionView != null) {
            fInputFunctionView.setFunctions(new HashMap<>());
        }
    }

    @Override
    public void toggleCallTreeViewEnabled(final boolean enabled) {
        // After the call tree sub-view is enabled or disabled, decoration is re-evaluated because
        // the enabled view count may have changed.
        runOnCallTreeView(new ParameterRunnable<CallTreeFileSetView>() {
            @Override
            public void run(@NotNull final CallTreeFileSetView view) {
                getRootFileSetView("input-files").setSubViewEnabled(view, enabled);
            }
        });
        reevaluateInputViewDecorations();
    }

    @Override
    public void toggleInputFlatViewState(final boolean state) {
        // With fewer than two enabled views, only the list view is refreshed and the active view
        // is left alone. Otherwise, true updates and activates the function tree and false does
        // the same for the list.
        if (fInputFlatView.getEnabledViewCount() < 2) {
            // Don't update the tree view if it's hidden.
            fInputListView.update();

        } else if (state) {
            fInputFunctionView.update();
            fInputFlatView.setActiveView(fInputFunctionView);
        } else {
            fInputListView.update();
            fInputFlatView.setActiveView(fInputListView);
        }
    }

    private <T> void runOnViewOfType(@NotNull final Class<T> targetClass,
                                     @NotNull final ParameterRunnable<T> task) {
        // Class.cast passes null through, so a lookup that finds nothing skips the task.
        final T view = targetClass.cast(getFileSetViewByType(targetClass));
        if (view != null) {
            task.run(view);
        }
    }

    private void installFileSetPanels() {
        final FileSetIntegrationContext inputContext = getFileSetIntegrationContext("input-files");
        // The input views are built only on the first call; later calls reinstall the same
        // objects.
        if (!fInitialized) {
            fInitialized = true;

            // Input list view
            fInputListView = getViewCustomizer() != null ?
                             getViewCustomizer().getCustomInputListView(inputContext) : null;
            // A null from the customizer, or no customizer at all, falls back to a default
            // FileSetPanel; the tree view below follows the same rule.
            if (fInputListView == null) {
                fInputListView = new FileSetPanel(inputContext, "wfa.sourceCode.list");
            }

            // Input tree view
            fInputFunctionView = getViewCustomizer() != null ?
                                 getViewCustomizer().getCustomInputTreeView(inputContext) : null;
            if (fInputFunctionView == null) {
                fInputFunctionView = new DefaultFunctionTreeView(inputContext);
            }

            // Input flat view combining the list and tree views
            fInputFlatView = new MultiFileSetView(inputContext, "wfa.sidebar.functionMultiView",
                                                  !fInputListView.equals(fInputFunctionView) ?
                                                  new FileSetView[]{fInputListView, fInputFunctionView} : new FileSetView[]{fInputListView});
            // The tree view is seeded with the current build errors and the functions by file, or
            // an empty map when there is no source model.
            fInputFunctionView.setErrors(getAppContext().getBuildErrors());
            fInputFunctionView.setFunctions(inputContext.getSourceModel() != null ?
                                            inputContext.getSourceModel().getFunctionsByFile() : new HashMap<>());
        }

        // Installed on every call, even when creation was skipped.
        installFileSetView(fInputFlatView, "input-files");

        // The output list view is created at most once, from the customizer first and otherwise as
        // a default FileSetPanel.
        if (fOutputListView == null) {
            if (getViewCustomizer() != null)
                fOutputListView = getViewCustomizer().getCustomOutputListView(getFileSetIntegrationContext("output-files"));
            if (fOutputListView == null) {
                fOutputListView = new FileSetPanel(getFileSetIntegrationContext("output-files"), "wfa.outputFiles.list");
            }
        }

        installFileSetView(fOutputListView, "output-files");
    }

    private void installCallTreeView() {
        // Built at most once; on each call it is installed into the input set, enabled there only
        // when the app context has a call tree, and given the current build errors and call tree,
        // which may be null.
        if (fCallTreeView == null) {
            fCallTreeView = new CallTreeFileSetView(fGlassPaneManager, getFileSetIntegrationContext("input-files"));
        }
        installFileSetView(fCallTreeView, "input-files");

        getRootFileSetView("input-files").setSubViewEnabled(fCallTreeView, getAppContext().getCallTree() != null);

        fCallTreeView.setErrors(getAppContext().getBuildErrors());
        fCallTreeView.setCallTree(getAppContext().getCallTree());
    }

    private void installInputSelectionListener() {
        getRootFileSetView("input-files").addSelectionListener(new SelectionListener() {
            @Override
            public void selectionChanged(@NotNull final SelectionEvent event) {
                refireSelectionEvent(event);
            }
        });
    }

    private void installOutputSelectionListener() {
        getRootFileSetView("output-files").addSelectionListener(new SelectionListener() {
            @Override
            public void selectionChanged(@NotNull final SelectionEvent event) {
                refireSelectionEvent(event);
            }
        });
    }

    private void refireSelectionEvent(@NotNull final SelectionEvent event) {
        // Forwards the event to the handler derived with the sidebar selector, then pushes it into
        // all views; events that arrive while this push runs return here.
        if (fIgnoreEvents) {
            return;
        }

        // Forward the selection event to the selection handler
        fSelectionHandler.fireSelect(event.derive(fSidebarSelector));

        // Set all sidebar components to match the selection
        fIgnoreEvents = true;
        // The finally block clears the flag even if a view throws; otherwise every later selection
        // would be ignored.
        try {
            fSidebarSelector.select(event);
        } finally {
            fIgnoreEvents = false;
        }
    }

    /**
     * Pushes a selection into each existing view except the view named as the event's source, so
     * the view that reported the selection is not asked to select it again.
     */
    private class SidebarSelector implements Selector {
        @Override
        public void select(@NotNull final SelectionEvent event) {
            // An event whose source is this selector returns at once without touching any view.
            if (event.getSource() != null && event.getSource().equals(this)) {
                return;
            }
            if (fInputFlatView != null && !fInputFlatView.equals(event.getSource())) {
                fInputFlatView.select(event);
            }
            if (fInputFunctionView != null && !fInputFunctionView.equals(event.getSource())) {
                fInputFunctionView.select(event);
            }
            if (fInputListView != null && !fInputListView.equals(event.getSource())) {
                fInputListView.select(event);
            }
            if (fCallTreeView != null && !fCallTreeView.equals(event.getSource())) {
                fCallTreeView.select(event);
            }
            if (fOutputListView != null && !fOutputListView.equals(event.getSource())) {
                fOutputListView.select(event);
            }
        }

        /**
         * Listeners are kept in fSelectionListeners; removing a listener that was never added
         * leaves the list unchanged.
         */
        @Override
        public void addSelectionListener(@NotNull final SelectionListener listener) {
            fSelectionListeners.add(listener);
        }

        @Override
        public void removeSelectionListener(@NotNull final SelectionListener listener) {
            fSelectionListeners.remove(listener);
        }
    }

    /**
     * Receives each sidebar selection after it has been derived with the sidebar selector.
     */
    public interface SidebarSelectionHandler {
        public void fireSelect(@NotNull final SelectionEvent event);
    }
}
