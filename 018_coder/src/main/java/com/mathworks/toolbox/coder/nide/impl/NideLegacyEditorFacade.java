/*
 * Adapts whichever editor the Nide currently has active to the LegacyEditorFacade interface. init
 * subscribes to the Nide's integratedEditorChanged notifications and seeds the facade from the
 * current active editor. setCurrentEditor moves one shared listener from the old editor to the new
 * one and then runs every load callback. That listener turns DIRTY_STATE_CHANGED events into
 * dirtyStateChanged calls on the registered DirtyStateChangeListeners through a
 * ProxyEventDispatcher. isDirty and getCurrentFunction query the CoderNideFacade directly. Until
 * init finds an editor, getAsEditor returns null.
 */
package com.mathworks.toolbox.coder.nide.impl;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorEvent;
import com.mathworks.matlab.api.editor.EditorEventListener;
import com.mathworks.mwswing.api.DirtyStateChangeListener;
import com.mathworks.toolbox.coder.app.ide.LegacyEditorFacade;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.nide.Nide;
import com.mathworks.toolbox.coder.nide.NideArtifact;
import com.mathworks.toolbox.coder.nide.NideObserver;
import com.mathworks.toolbox.coder.util.ProxyEventDispatcher;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.widgets.SyntaxTextPane;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;

import javax.swing.text.Document;

public final class NideLegacyEditorFacade implements LegacyEditorFacade {

    private final CoderNideFacade fIdeFacade;
    /**
     * A single listener instance is reused so that setCurrentEditor can remove it from the
     * previous editor by identity.
     */
    private final EditorEventListener fEditorListener;
    private final ProxyEventDispatcher<DirtyStateChangeListener> fDispatcher;
    private final Collection<ParameterRunnable<LegacyEditorFacade>> fLoadCallbacks;

    private BackingStore<Document> fCurrentBacking;
    private Editor fCurrentEditor;

    public NideLegacyEditorFacade(final CoderNideFacade ideFacade) {
        fIdeFacade = ideFacade;
        fDispatcher = new ProxyEventDispatcher<>(DirtyStateChangeListener.class);
        fLoadCallbacks = new LinkedList<ParameterRunnable<LegacyEditorFacade>>();
        fEditorListener = createEditorListener();
    }

    void init(final Nide nide) {
        // The observer is registered before seeding, so later editor changes are tracked whether
        // or not an editor is active now.
        nide.addBaseIDEObserver(new NideObserver.BaseIDEObserverAdapter() {
            @Override
            public void integratedEditorChanged(final Editor editor,
                    final NideArtifact newActiveArtifact) {
                // When the new active artifact is null, a null backing store is passed along with
                // the editor.
                setCurrentEditor(editor, (newActiveArtifact != null) ? newActiveArtifact.getDocumentBackingStore() : null);
            }
        });
        if (nide.getActiveEditor() != null) {
            final Editor activeEditor = nide.getActiveEditor();
            setCurrentEditor(activeEditor, nide.getArtifactFromEditor(activeEditor).getDocumentBackingStore());
        }
    }

    private void setCurrentEditor(final Editor editor,
            final BackingStore<Document> backingStore) {
        // The listener is detached from the old editor first so it stops forwarding dirty events
        // that would be reported against the new editor. A null editor clears the current one.
        if (fCurrentEditor != null) {
            fCurrentEditor.removeEventListener(fEditorListener);
        }

        fCurrentEditor = editor;
        fCurrentBacking = backingStore;

        if (fCurrentEditor != null) {
            fCurrentEditor.addEventListener(fEditorListener);
        }

        // Callbacks run after the switch, so getAsEditor inside them returns the new editor. They
        // also run when the editor is cleared. The copy lets a callback add or remove callbacks
        // during the loop.
        for (final ParameterRunnable<LegacyEditorFacade> loadCallback : new LinkedList<>(fLoadCallbacks)) {
            loadCallback.run(this);
        }
    }

    private EditorEventListener createEditorListener() {
        return new EditorEventListener() {
            @Override
            public void eventOccurred(final EditorEvent event) {
                // The listener is attached only to fCurrentEditor, so an event implies one is set.
                // The new dirty flag is read from that editor at the time of the event.
                assert fCurrentEditor != null;
                if (event == EditorEvent.DIRTY_STATE_CHANGED) {
                    fDispatcher.getProxyDispatcher().dirtyStateChanged(fCurrentEditor.isDirty());
                }
            }
        };
    }

    @Override
    public boolean isTrueEditor() {
        return true;
    }

    @Override
    public Editor getAsEditor() {
        return fCurrentEditor;
    }

    @Override
    public boolean hasSyntaxTextPane() {
        // Returns false when there is no current editor or its text component is not a
        // SyntaxTextPane.
        return getAsEditor() != null
                && getAsEditor().getTextComponent() instanceof SyntaxTextPane;
    }

    @Override
    public SyntaxTextPane getSyntaxTextPane() {
        // Returns null whenever hasSyntaxTextPane is false.
        return hasSyntaxTextPane() ? (SyntaxTextPane) getAsEditor().getTextComponent() : null;
    }

    @Override
    public void addLoadCallback(final ParameterRunnable<LegacyEditorFacade> loadCallback) {
        fLoadCallbacks.add(loadCallback);
    }

    @Override
    public void removeLoadCallback(final ParameterRunnable<LegacyEditorFacade> loadCallback) {
        fLoadCallbacks.remove(loadCallback);
    }

    @Override
    public void addDirtyStateChangeListener(final DirtyStateChangeListener listener) {
        fDispatcher.addObserver(listener);
    }

    @Override
    public void removeDirtyStateChangeListener(final DirtyStateChangeListener listener) {
        fDispatcher.removeObserver(listener);
    }

    @Override
    public boolean isDirty(final File file) {
        // Returns false when the facade has no IDE, when the file has no open editor, or when that
        // editor is clean.
        final Editor editor = (fIdeFacade.getIde() != null) ?
                fIdeFacade.getIde().getEditorForFile(file) : null;
        return editor != null && editor.isDirty();
    }

    @Override
    public Function getCurrentFunction() {
        return fIdeFacade.getEditorFunction();
    }
}
