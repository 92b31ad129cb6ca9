/*
 * Adapts an EditorView and an EditManager to the LegacyEditorFacade interface. Text pane and
 * current-function queries go to the EditorView, and dirty-state queries go to the EditManager.
 * Load callbacks are wrapped in EditorView callbacks and kept in a map keyed by the caller's task,
 * so the same wrapper can be found again for removal. Every property change on the EditManager is
 * passed on to dirty-state listeners, carrying the manager's current hasDirtyFiles value.
 */
package com.mathworks.toolbox.coder.app.ide;

import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.mwswing.api.DirtyStateChangeListener;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.util.ProxyEventDispatcher;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.SyntaxTextPane;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Facade implementation which delegates all functionality to the old {@link EditorView} class.
 */
final class LegacyEditorViewFacade implements LegacyEditorFacade {
    private final EditorView fEditorView;
    /**
     * Maps each registered facade task to the EditorView callback wrapping it, because removal
     * must hand the EditorView that exact wrapper instance.
     */
    private final Map<ParameterRunnable<LegacyEditorFacade>, ParameterRunnable<EditorView>> fCallbackResolvers;
    private final ProxyEventDispatcher<DirtyStateChangeListener> fDispatcher;
    private final EditManager fEditManager;

    LegacyEditorViewFacade(final EditorView editorView, EditManager editManager) {
        fEditorView = editorView;
        fEditManager = editManager;
        fCallbackResolvers = new HashMap<ParameterRunnable<LegacyEditorFacade>, ParameterRunnable<EditorView>>();
        fDispatcher = new ProxyEventDispatcher<DirtyStateChangeListener>(DirtyStateChangeListener.class);
        // Any property change, whatever its name, produces a notification, so listeners can
        // receive the same dirty value several times in a row.
        fEditManager.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                fDispatcher.getProxyDispatcher().dirtyStateChanged(fEditManager.hasDirtyFiles());
            }
        });
    }

    @Override
    public boolean isTrueEditor() {
        // Callers learn from this that the facade exposes no real Editor, which is why getAsEditor
        // returns null.
        return false;
    }

    @Override
    public Editor getAsEditor() {
        return null;
    }

    @Override
    public boolean hasSyntaxTextPane() {
        return fEditorView.getTextPane() != null;
    }

    @Override
    public SyntaxTextPane getSyntaxTextPane() {
        // The assertion only runs when assertions are enabled; otherwise a missing pane returns
        // null, so callers should check hasSyntaxTextPane first.
        assert fEditorView.getTextPane() != null : "STP should have been initialized";
        return fEditorView.getTextPane();
    }

    @Override
    public void addLoadCallback(ParameterRunnable<LegacyEditorFacade> editorFacadeTask) {
        // A task that is already registered is ignored, so it runs once per load rather than once
        // per registration.
        if (!fCallbackResolvers.containsKey(editorFacadeTask)) {
            final ParameterRunnable<EditorView> resolver = new ParameterRunnable<EditorView>() {
                @Override public void run(EditorView arg) {
                    assert fEditorView.equals(arg);
                    // The wrapper hands the task this facade instead of the EditorView it
                    // received.
                    editorFacadeTask.run(LegacyEditorViewFacade.this);
                }
            };
            fCallbackResolvers.put(editorFacadeTask, resolver);
            fEditorView.addFileLoadedCallback(resolver, true);
        }
    }

    @Override
    public void removeLoadCallback(ParameterRunnable<LegacyEditorFacade> runnable) {
        if (fCallbackResolvers.containsKey(runnable)) {
            // Removing the map entry yields the wrapper in the same step; a task that was never
            // registered is silently ignored.
            fEditorView.removeFileLoadedCallback(fCallbackResolvers.remove(runnable));
        }
    }

    @Override
    public void addDirtyStateChangeListener(DirtyStateChangeListener listener) {
        fDispatcher.addObserver(listener);
    }

    @Override
    public void removeDirtyStateChangeListener(DirtyStateChangeListener listener) {
        fDispatcher.removeObserver(listener);
    }

    @Override
    public boolean isDirty(File file) {
        return fEditManager.isDirty(file);
    }

    @Override
    public Function getCurrentFunction() {
        return fEditorView.getCurrentFunction();
    }
}
