package com.mathworks.toolbox.distcomp.pmode.matlabpool.attachedfiles;

import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorApplication;
import com.mathworks.matlab.api.editor.EditorApplicationListener;
import com.mathworks.matlab.api.editor.EditorEvent;
import com.mathworks.matlab.api.editor.EditorEventListener;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;
import com.mathworks.widgets.datamodel.FileStorageLocation;

import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens to MATLAB Editor events regarding open editors, and requests the pool to send the
 * contents of a save file.
 */
public final class EditorListener {

    /**
     * Keeps the exact listener instance added to each editor, because removal needs that same
     * instance.
     */
    private final Map<Editor, EditorEventListener> fEditorListenerMap;
    private EditorApplicationListener fEditorAppListener;

    private static final String UPDATE_FILES_FUNCTION =
        "parallel.internal.pool.maybeUpdateAttachedFiles";

    public EditorListener() {
        fEditorListenerMap = new HashMap<Editor, EditorEventListener>();
    }

    /**
     * Start listening to the editor
     */
    public void register() {
        // Editors that are already open are hooked first. Editors opened later are caught by
        // EditorOpenedListener.
        final EditorApplication app = MLEditorServices.getEditorApplication();
        // Attach listeners to currently open editors
        for (final Editor editor : (List<Editor>) (List) app.getOpenEditors()) {
            listenToDirtyEditor(editor);
        }
        // Attach a listener to the editor app.
        fEditorAppListener = new EditorOpenedListener();
        app.addEditorApplicationListener(fEditorAppListener);
    }

    /**
     * Remove all active listeners
     */
    public void unregister() {
        // Iterate over a *copy* of the keyset to avoid concurrent modification exceptions
        for (final Editor editor : new HashMap<Editor, EditorEventListener>(fEditorListenerMap)
                .keySet()) {
            removeEditorListener(editor);
        }
        // The null check makes a second call, or a call before register, skip the application
        // listener.
        if (fEditorAppListener != null) {
            MLEditorServices.getEditorApplication()
                .removeEditorApplicationListener(fEditorAppListener);
            // Cleared so that a later unregister does not remove it again.
            fEditorAppListener = null;
        }
    }

    /**
     * Attach a listener to the supplied editor
     * 
     * @param editor the editor to listen to
     */
    private void listenToDirtyEditor(final Editor editor) {
        Log.LOGGER.log(DistcompLevel.FOUR, "EditorListener: adding listener for: "
            + editor.getLongName());
        final DirtyEditorListener listener = new DirtyEditorListener(editor);
        editor.addEventListener(listener);
        fEditorListenerMap.put(editor, listener);
    }

    /**
     * Remove the listener from a given editor.
     * 
     * @param editor Remove the listener from a given editor.
     */
    private void removeEditorListener(final Editor editor) {
        // An editor with no entry, such as one already removed, is ignored.
        if (fEditorListenerMap.containsKey(editor)) {
            Log.LOGGER.log(DistcompLevel.FOUR, "EditorListener: removing listener for: "
                + editor.getLongName());
            editor.removeEventListener(fEditorListenerMap.get(editor));
            // The map entry is dropped only after the listener is detached from the editor.
            fEditorListenerMap.remove(editor);
        }
    }

    /**
     * Listens for any file which is saved via the File>Save menu item.
     */
    private static final class DirtyEditorListener implements EditorEventListener {

        private final Editor fEditor;

        DirtyEditorListener(final Editor editor) {
            fEditor = editor;
        }

        /**
         * Called every time an event occurs.
         */
        public void eventOccurred(final EditorEvent event) {
            // Every other event type is ignored.
            if (event.equals(EditorEvent.DIRTY_STATE_CHANGED)) {
                // Only fire when the file is being "Saved" and not when the user closes the editor
                // without saving.
                if (!fEditor.isDirty()) {
                    final StorageLocation loc = fEditor.getStorageLocation();
                    // Only file-backed editors are reported. Any other storage location is skipped
                    // silently.
                    if ((Object) loc instanceof FileStorageLocation) {
                        try {
                            // The canonical path gives one string for a file reached through
                            // different paths. getCanonicalPath can throw IOException, which is
                            // handled below.
                            final String path =
                                ((FileStorageLocation) (Object) loc).getFile().getCanonicalPath();
                            Log.LOGGER.log(DistcompLevel.FOUR,
                                "EditorListener: file " + path + " has changed.");
                            // The path is the single argument, and no output is requested from the
                            // MATLAB function.
                            MatlabRefStore.getMatlabRef().fevalNoOutput(UPDATE_FILES_FUNCTION,
                                new Object[] { path });
                        } catch (final IOException e) {
                            // This is bad, we've lost the reference to the last file saved.
                            Log.LOGGER.log(DistcompLevel.ONE, "Failed to get filename from editor.");
                        }
                    }
                }

            }
        }
    }

    /**
     * Determine whether we can support the editor. We can only use the Editor if we are not headless
     * - heads might be in batch mode, which are "headless", but MATLAB Desktop might still be
     * running.
     * 
     * @return true if we can use the editor
     */
    public static boolean editorSupported() {
        // Test for headless.
        return !GraphicsEnvironment.isHeadless();
    }

    /**
     * Listener to listen to editor opens, and handle attaching a dirty state listener at that point.
     */
    private final class EditorOpenedListener implements EditorApplicationListener {

        @Override
        public void editorOpened(final Editor editor) {
            // Opening and closing an editor keep the map in step with the listeners attached.
            listenToDirtyEditor(editor);
        }

        @Override
        public void editorClosed(final Editor editor) {
            removeEditorListener(editor);
        }
    }
}
