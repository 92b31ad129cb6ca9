/*
 * Reports files saved in the MATLAB editor back to MATLAB. Whenever an open editor goes from dirty
 * to clean on a disk file, the file's canonical path is passed to a MATLAB function. register()
 * hooks every editor already open, then adds an application-level listener that hooks each editor
 * opened later and unhooks each one closed. unregister() undoes both. fEditorListenerMap records
 * which listener object was added to which editor, so exactly that object can be removed again.
 */
package com.mathworks.toolbox.distcomp.pmode.matlabpool.attachedfiles;

import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorApplication;
import com.mathworks.matlab.api.editor.EditorApplicationListener;
import com.mathworks.matlab.api.editor.EditorEvent;
import com.mathworks.matlab.api.editor.EditorEventListener;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.widgets.datamodel.FileStorageLocation;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens to an editor for changes such as: has the file been modified/saved, or has the file been
 * closed.
 * 
 */
public final class EditorListener {

    /**
     * Fully qualified MATLAB function that is called with one argument, the canonical path of the
     * file that became clean.
     */
    private final String UPDATE_FILES_FUNCTION = "parallel.internal.cluster.MatlabpoolHelper.maybeUpdateAttachedFiles";
    /**
     * One entry per watched editor; the stored value is the exact listener instance needed to
     * detach it from that editor later.
     */
    private final Map<Editor, EditorEventListener> fEditorListenerMap = new HashMap<Editor, EditorEventListener>();
    /**
     * Non-null only between register and unregister; unregister relies on null to know there is
     * nothing to detach from the application.
     */
    private EditorApplicationListener fEditorAppListener;

    public EditorListener() {

    }

    /**
     * Register listeners to editors.
     */
    public void register() {
        final EditorApplication application = MLEditorServices.getEditorApplication();
        final List<Editor> openEditors = application.getOpenEditors();
        // Editors opened before registration raise no open event, so they are hooked here
        // explicitly.
        for (final Editor editor : openEditors) {
            listenToDirtyEditor(editor);
        }

        // Start listening for editors to open/close:
        fEditorAppListener = new EditorOpenedListener();
        application.addEditorApplicationListener(fEditorAppListener);
    }

    /**
     * Remove listeners from editors.
     */
    public void unregister() {
        // Iterates over a copy because removeEditorListener deletes from fEditorListenerMap, and
        // removing from the live key set while iterating it would throw
        // ConcurrentModificationException.
        for (final Editor editor : new HashMap<Editor, EditorEventListener>(fEditorListenerMap)
                .keySet()) {
            removeEditorListener(editor);
        }

        // The null check makes unregister harmless when register was never called or unregister
        // has already run.
        if (fEditorAppListener != null) {
            final EditorApplication application = MLEditorServices.getEditorApplication();
            application.removeEditorApplicationListener(fEditorAppListener);
            fEditorAppListener = null;
        }
    }

    private void listenToDirtyEditor(final Editor editor) {
        Log.LOGGER.log(DistcompLevel.FOUR,
                "EditorListener: adding listener for: " + editor.getLongName());
        final EditorEventListener listener = new DirtyEditorListener(editor);
        editor.addEventListener(listener);
        fEditorListenerMap.put(editor, listener);
    }

    private void removeEditorListener(final Editor editor) {
        // Editors that were never hooked are ignored, so a close event for an unknown editor does
        // nothing.
        if (fEditorListenerMap.containsKey(editor)) {
            Log.LOGGER.log(DistcompLevel.FOUR,
                    "EditorListener: removing listener for: " + editor.getLongName());
            editor.removeEventListener(fEditorListenerMap.get(editor));
            fEditorListenerMap.remove(editor);
        }
    }

    private final class DirtyEditorListener implements EditorEventListener {

        final Editor fEditor;

        public DirtyEditorListener(final Editor editor) {
            fEditor = editor;
        }

        public void eventOccurred(final EditorEvent event) {
            // Acts only when the dirty flag has just cleared, for example after a save; a change
            // to dirty, and every other event type, is ignored.
            if (event.equals(EditorEvent.DIRTY_STATE_CHANGED)
                    && !fEditor.isDirty()) {
                final StorageLocation location = fEditor.getStorageLocation();
                // Editors whose content is not stored in a file produce no call.
                if (location instanceof FileStorageLocation) {
                    try {
                        // The canonical path gives MATLAB one stable spelling of the file;
                        // resolving it can throw IOException, which is logged and the update is
                        // skipped.
                        final String pathName = ((FileStorageLocation) location).getFile()
                                .getCanonicalPath();
                        Log.LOGGER.log(DistcompLevel.FOUR,
                                "EditorListener: file " + pathName + " has changed.");
                        // The path is the only argument, and no result is read back.
                        MatlabRefStore.getMatlabRef().fevalNoOutput(UPDATE_FILES_FUNCTION,
                                new Object[] { pathName });
                    } catch (final IOException ioe) {
                        Log.LOGGER.log(DistcompLevel.ONE,
                                "Failed to get filename from editor.");
                    }
                }
            }

        }

    }

    private final class EditorOpenedListener implements
            EditorApplicationListener {

        public void editorOpened(final Editor editor) {
            listenToDirtyEditor(editor);
        }

        public void editorClosed(final Editor editor) {
            removeEditorListener(editor);
        }
    }
}
