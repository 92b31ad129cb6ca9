package com.mathworks.toolbox.coder.app.ide;

import com.mathworks.toolbox.coder.app.FunctionScopedEntityLocator;
import com.mathworks.toolbox.coder.app.OutputPane;
import com.mathworks.toolbox.coder.fixedpoint.CodePopupController;
import com.mathworks.toolbox.coder.model.CodeCoverageModel;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.wfa.files.CallTreeFileSetView;
import com.mathworks.util.Predicate;

import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

@Deprecated
public abstract class IDEContext extends IDEContextBase {
    /**
     * Every selector shares fSelectionListener, so removal must pass the same selector that was
     * added.
     */
    private final Collection<Selector> fSelectors = new LinkedList<Selector>();

    private final SelectionListener fSelectionListener;

    // Editor content
    private final EditorSnapshot fEditorSnapshot;

    // Views
    private IDEView fIdeView;
    private OutputPane fOutputPane;
    private EditorView fEditor;
    private IDEFileSidebar fSidebar;

    private CodeCoverageModel fCoverageModel;
    private Set<String> fVisibleFileSetKeys;

    //////////////////////////////////////////////////////////////////////////
    //
    // Context Lifecycle
    //
    //////////////////////////////////////////////////////////////////////////

    public IDEContext(){
        fEditorSnapshot = new EditorSnapshot();
        // Selection events are forwarded only after init has supplied a view and while the context
        // is active.
        fSelectionListener = new SelectionListener() {
            public void selectionChanged(SelectionEvent e) {
                if (fIdeView != null && isActive())
                    fIdeView.fireSelect(e);
            }
        };
    }

    /**
     * Must run before activate, select or any selection event, all of which use fIdeView.
     */
    final void init(IDEView ideView) {
        fIdeView = ideView;
    }

    public void activate(IDEFileSidebar sidebar,
                         IDELayout layout,
                         OutputPane output,
                         EditorView editor) {
        // Passing false defers the queue until the sidebar, editor and snapshot are in place.
        // runQueued at the end then runs it with those fields set.
        super.activate(output, false);

        fSidebar = sidebar;
        fOutputPane = output;
        fEditor = editor;

        // Restore the editor snapshot
        editor.restoreEditorSnapshot(fEditorSnapshot);

        fIdeView.selectFile(true, false);

        sidebar.reset();
        // Reapplies the stored keys. The value is null when the last setVisibleFileSetKeys call
        // had no keys.
        sidebar.setSupportedFileSetKeys(fVisibleFileSetKeys);

        // Run all queued tasks
        runQueued();
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // Selection
    //
    //////////////////////////////////////////////////////////////////////////

    public void addSelector(Selector selector) {
        fSelectors.add(selector);
        selector.addSelectionListener(fSelectionListener);
    }

    public void removeSelector(Selector selector) {
        fSelectors.remove(selector);
        selector.removeSelectionListener(fSelectionListener);
    }

    Collection<Selector> getSelectors() {
        // Returns a copy, so callers can iterate while selectors are added or removed.
        return new LinkedList<Selector>(fSelectors);
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // Deactivation
    //
    //////////////////////////////////////////////////////////////////////////

    @Override
    public void deactivate() {
        // Clears the active flag first, so later whenActive work is queued. Needs a prior activate
        // for the sidebar and editor. The editor state is snapshotted before the reset so the next
        // activate can restore it.
        super.deactivate();

        IDEFileSidebar sidebar = getSidebar();
        Collection<CallTreeFileSetView> callTreeViews =
                sidebar.getFileSetViewsByType(CallTreeFileSetView.class);
        // A null collection means there are no call tree views to close.
        if (callTreeViews != null) {
            for (CallTreeFileSetView view : callTreeViews) {
                view.closeCallHierarchy();
            }
        }

        // Snapshot the current state of the editor
        fEditor.takeEditorSnapshot(fEditorSnapshot);
        // Clear the editor
        fEditor.reset();
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // Code Pop-Up
    //
    //////////////////////////////////////////////////////////////////////////

    public abstract CodePopupController createCodePopupController(Window windowAnchor,
                                                                  EditorView editorView);

    //////////////////////////////////////////////////////////////////////////
    //
    // Coverage
    //
    //////////////////////////////////////////////////////////////////////////

    /**
     * Sets the optional coverage model which specifies which sections of the associated
     * code are covered by which tests. The model is disposed when this context is disposed.
     *
     * @param coverageModel the coverage model or null to clear it
     */
    public void setCoverageModel(final CodeCoverageModel coverageModel) {
        // Deferred until active. Kept in a field so dispose can dispose it.
        whenActive(new Runnable() {
            public void run() {
                fCoverageModel = coverageModel;
                fEditor.setCoverageModel(coverageModel);
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // Function selection
    //
    //////////////////////////////////////////////////////////////////////////

    /**
     * Called when the current function selection in the left sidebar is changed.
     *
     * @param function the new selected function
     */
    public void sidebarFunctionChanged(Function function) {
        // Nothing here by default.
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // File visibility
    //
    //////////////////////////////////////////////////////////////////////////

    /**
     * Sets the collection of file set keys (keys are stored in {@link IDEFileSidebar}) that should be
     * visible in the file sidebar.
     *
     * @param fileSetKeys the file set keys that should be visible
     */
    public void setVisibleFileSetKeys(final String... fileSetKeys) {
        whenActive(new Runnable() {
            public void run() {
                // An empty argument list stores null, not an empty set. The stored value is
                // reapplied on each later activate.
                fVisibleFileSetKeys = (fileSetKeys.length > 0) ? new HashSet<String>(Arrays.asList(fileSetKeys)) : null;
                fSidebar.setSupportedFileSetKeys(fVisibleFileSetKeys);
            }
        });
    }

    /**
     * Returns a custom filter for determining which files are seen in the {@code OutputFileSetView} or
     * null if all files should be visible.
     *
     * @return the desired output file set filter
     */
    public Predicate<File> getOutputFileSetFilter() {
        // The default of null leaves every file visible.
        return null;
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // View accessors
    //
    //////////////////////////////////////////////////////////////////////////

    public IDEFileSidebar getSidebar() {
        return fSidebar;
    }

    /**
     * Returns the {@link OutputPane} to use for selectors in the IDE.
     * This method will only return a non-null value after {@link #activate} has been called.
     *
     * @return an active output pane widget or null
     */
    public final OutputPane getOutputPane() {
        return fOutputPane;
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // Selection
    //
    //////////////////////////////////////////////////////////////////////////

    /**
     * Fires the given selection.
     *
     * @param selection the selection to apply
     */
    public void select(SelectionEvent selection) {
        // Requires init to have been called.
        fIdeView.fireSelect(selection);
    }

    /**
     * Selects the given function in the left sidebar
     *
     * @param function the function to select
     */
    public void select(Function function) {
        fIdeView.fireSelect(new FunctionSelectionEvent(null, function));
    }

    /**
     * Sets a locator whose location will be shown in the editor pane.
     * If the context is not active, this is stored to be applied once it is activated.
     *
     * @param locator the locator to apply
     */
    public void setLocator(FunctionScopedEntityLocator locator) {
        // While inactive, the locator is stored in the snapshot that the next activate restores.
        if (isActive())
            fEditor.setEntityLocator(locator);
        else
            fEditorSnapshot.setLocator(locator);
    }

    //////////////////////////////////////////////////////////////////////////
    //
    // Cleanup
    //
    //////////////////////////////////////////////////////////////////////////

    /**
     * Disposes of an active context. No further actions should take place on a context
     * after it has been disposed.
     */
    public void dispose() {
        // The output pane is set only by activate, so a never-activated context skips it. The
        // coverage model exists only if it was set while active.
        if (fOutputPane != null)
            fOutputPane.dispose();
        if (fCoverageModel != null)
            fCoverageModel.dispose();
    }
}
