package com.mathworks.toolbox.coder.app.ide;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.Predicate;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tracker for dirty text in MATLAB Coder IDE documents. If external changes are made to a monitored
 * file, this class provides notification of the change. When text is changed in an editor, the user
 * is prompted to either discard those edits or save the edited text to disk.
 */
@Deprecated
public final class EditManager {
    /**
     * Value of the property name on every event fired here; the old and new values are sets of
     * dirty files.
     */
    public static final String DIRTY_PROPERTY = "dirty";

    /**
     * Lock used to synchronize all data structure access. Do not attempt to perform any
     * operation that may require the Swing event thread to run while holding this lock.
     */
    private final Object fLock = new Object();

    /**
     * Holds one context per file that passed setDirty. Entries stay until reset() or
     * setInactive(context, true).
     */
    private final Map<File, FileContext> fContexts = new HashMap<File, FileContext>();
    /**
     * Files whose disk copy changed while loaded in an editor. A file in this set counts as dirty
     * even with no unsaved edits.
     */
    private final Set<File> fOutdated = new TreeSet<File>();


    private final FileMonitor fFileMonitor;
    /**
     * Files this predicate rejects are never tracked: setDirty returns before touching any state.
     */
    private final Predicate<File> fAllowedDirtyFiles;


    private final PropertyChangeSupport fPropertySupport = new PropertyChangeSupport(this);
    /**
     * Runs the background disk reads from updateSavedText. After dispose() shuts it down, no
     * further reads are queued.
     */
    private final ExecutorService fReadPool = Executors.newCachedThreadPool();

    // The current handler; accesses must be protected with lock (fLock)
    private EditStateMediator fHandler;

    public EditManager(@Nullable Predicate<File> dirtyFilter) {
        // A null filter accepts every file.
        fAllowedDirtyFiles = (dirtyFilter != null) ? dirtyFilter : new Predicate<File>() {
            @Override
            public boolean accept(File file) {
                return true;
            }
        };

        fFileMonitor = new FileMonitor();
        // A disk change only triggers a reread of the saved text. Whether the file counts as
        // outdated is decided once that read completes.
        fFileMonitor.addFileChangeObserver(new FileMonitor.FileChangeObserver() {
            public void fileChanged(File file) {
                onMonitoredFileChanged(file);
            }
        });
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        fPropertySupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        fPropertySupport.removePropertyChangeListener(listener);
    }

    void setHandler(@Nullable EditStateMediator handler) {
        // A null handler is replaced by one that approves every save and ignores the other
        // callbacks. Until this method runs, fHandler is null: reads then skip notification, and
        // save() cannot proceed with dirty text.
        final EditStateMediator requestedHandler = (handler != null) ? handler : new EditStateMediator() {
            @Override
            public void fileOutdated(EditorLoadContext context, boolean loadText) {
                // no-op
            }

            @Override
            public void fileSaving(EditorLoadContext context,
                                   boolean externalChanges,
                                   boolean isWritable,
                                   @NotNull ParameterRunnable<Boolean> callback) {
                callback.run(true);
            }

            @Override
            public void fileSavingErrored(EditorLoadContext context, IOException x) {
                // no-op
            }
        };

        synchronized (fLock) {
            this.fHandler = requestedHandler;
        }
    }

    public void dispose() {
        synchronized (fLock) {
            reset();
            // The shutdown happens under fLock, as does the isShutdown check in updateSavedText.
            // That way execute() is never reached on a pool already shut down.
            fReadPool.shutdown();
        }
    }

    /**
     * Clears all edit/monitor state.
     */
    public void reset() {
        synchronized (fLock) {
            fFileMonitor.clear();
            fContexts.clear();
            fOutdated.clear();
        }
    }

    /**
     * @return {@code true} if we have any dirty files
     */
    public boolean hasDirtyFiles() {
        synchronized (fLock) {
            // Either an outdated disk copy or unsaved edits alone makes this true.
            return !fOutdated.isEmpty() || !collectEditedFiles().isEmpty();
        }
    }

    private Set<File> collectEditedFiles() {
        // The lock is reentrant, so callers that already hold fLock can call this.
        synchronized (fLock) {
            final Set<File> result = new HashSet<File>();
            for (Map.Entry<File, FileContext> entry : fContexts.entrySet()) {
                FileContext context = entry.getValue();
                if (context.getDirtyText() != null) {
                    result.add(entry.getKey());
                }
            }

            return result;
        }
    }

    /**
     * @return the set of all dirty files; may be empty.
     */
    private Set<File> collectDirtyFiles() {
        // Union of both sources, so a file that is outdated and also edited appears once.
        final Set<File> result = new HashSet<File>(fOutdated);
        result.addAll(collectEditedFiles());

        return result;
    }

    /**
     * Gets whether the editor associated with {@code file} is dirty.
     *
     * @param file  the file
     * @return {@code true} if the file is outdated or has unsaved edits
     */
    public boolean isDirty(File file) {
        synchronized (fLock) {
            return fOutdated.contains(file) || collectEditedFiles().contains(file);
        }
    }

    /**
     * Return the current (dirty or clean) text in the editor associated with {@code file}.
     *
     * @param file  the file
     * @return the string or {@code null} if no such context
     */
    @Nullable
    public String getDirtyText(File file) {
        synchronized (fLock) {
            if (fContexts.containsKey(file)) {
                final FileContext context = fContexts.get(file);
                // Falls back to the last text read from disk. That is still null while a new
                // context's first read is pending.
                return (context.getDirtyText() != null) ? context.getDirtyText() : context.getSavedText();
            } else {
                return null;
            }
        }
    }

    private void onMonitoredFileChanged(File file) {
        synchronized (fLock) {
            // Only files with a context are reread. If a read is already in flight for the file,
            // this notification is dropped.
            if (fContexts.containsKey(file)) {
                fContexts.get(file).updateSavedText();
            }
        }
    }

    void setActive(EditorLoadContext context, boolean isOutdated) {
        synchronized (fLock) {
            // Passing null text registers the context if needed, clears edits and the outdated
            // flag, and starts watching the file.
            if ((context != null) && context.hasFile() && (isOutdated || !fContexts.containsKey(context.getFile()))) {
                // Activation of an outdated or not yet known file is treated as confirmation
                // of the current contents
                setDirty(context, null);
            } else if ((context != null) && fContexts.containsKey(context.getFile())) {
                // Activation of a file that was already loaded; it is no longer considered outdated
                final Set<File> oldDirty = collectDirtyFiles();
                fOutdated.remove(context.getFile());
                // PropertyChangeSupport skips the event when the old and new sets are equal, so
                // nothing fires if the file was not outdated.
                fPropertySupport.firePropertyChange(DIRTY_PROPERTY, oldDirty, collectDirtyFiles());
            }
        }
    }

    void clear(EditorLoadContext context) {
        // Same as setInactive(context): the context and file watch are kept, and only edits and
        // the outdated flag are dropped.
        setInactive(context, false);
    }

    void setInactive(EditorLoadContext context) {
        setInactive(context, false);
    }

    /**
     * forget=true drops the context and stops watching the file. false keeps both but discards the
     * dirty text. The outdated flag is cleared either way.
     */
    void setInactive(final EditorLoadContext editorLoadContext, final boolean forget) {
        if (editorLoadContext == null) {
            return;
        }

        // Runs synchronously on the calling thread; state is guarded by fLock below
        new Runnable() {
            @Override
            public void run() {
                synchronized (fLock) {
                    final Set<File> oldDirty = collectDirtyFiles();

                    fOutdated.remove(editorLoadContext.getFile());
                    if (forget) {
                        fContexts.remove(editorLoadContext.getFile());
                        fFileMonitor.removeFile(editorLoadContext.getFile());
                    } else {
                        // Keep the context but discard any unsaved edits
                        if (fContexts.containsKey(editorLoadContext.getFile())) {
                            fContexts.get(editorLoadContext.getFile()).setDirtyText(null);
                        }
                    }

                    fPropertySupport.firePropertyChange(DIRTY_PROPERTY, oldDirty, collectDirtyFiles());
                }
            }
        }.run();

    }

    /**
     * Set that a file has been enabled for editing in the GUI, and additionally that there are
     * unsaved changes which need to be tracked from this point forward.
     *
     * @param context  the affected editor
     * @param text  the current text (when {@code null}, back to clean).
     */
    void setDirty(EditorLoadContext context, @Nullable String text) {
        // A null context, a context without a file, or a file the filter rejects is ignored, and
        // no event fires.
        if (context == null || !context.hasFile() || !fAllowedDirtyFiles.accept(context.getFile())) {
            return;
        }

        final Set<File> oldDirty;
        final Set<File> newDirty;

        synchronized (fLock) {
            oldDirty = collectDirtyFiles();

            // Any edit, including a revert, clears the outdated flag for the file.
            fOutdated.remove(context.getFile());

            FileContext fileContext = fContexts.get(context.getFile());
            if (fileContext == null) {
                // A new context starts an asynchronous read of the disk text. Until that read
                // finishes, the saved text it compares against is null.
                fileContext = new FileContext(context);
                fContexts.put(context.getFile(), fileContext);
            }

            // Text the utility reports as not differing from the saved text is stored as null, so
            // undoing all edits makes the file clean again.
            fileContext.setDirtyText(Utilities.areValuesDifferent(fileContext.getSavedText(), text) ? text : null);
            fFileMonitor.watchFile(context.getFile());
            newDirty = collectDirtyFiles();
        }

        // Fired after fLock is released, with both sets computed from this call.
        fPropertySupport.firePropertyChange(DIRTY_PROPERTY, oldDirty, newDirty);
    }

    public void save(EditorLoadContext editorLoadContext) {
        save(editorLoadContext, null);
    }

    private void save(final EditorLoadContext editorLoadContext,
                      final Runnable callback) {
        if (!editorLoadContext.hasFile()) {
            return;
        }

        synchronized (fLock) {
            // Files never registered through setDirty are skipped silently.
            if (!fContexts.containsKey(editorLoadContext.getFile())) {
                return;
            }

            final Set<File> oldDirty = collectDirtyFiles();

            final FileContext context = fContexts.get(editorLoadContext.getFile());
            final String text = context.getDirtyText();
            // The edits are cleared before the handler decides, so the file reads as clean during
            // the prompt. A declined save does not bring them back.
            context.setDirtyText(null);
            if (text != null) {
                // remove() returns true only if the file was outdated. That result is passed to
                // the handler, and the flag is cleared at the same time.
                final boolean externalChanges = fOutdated.remove(editorLoadContext.getFile());

                // The handler is captured under the lock, so the callbacks below use this instance
                // even if setHandler runs meanwhile.
                final EditStateMediator handler = fHandler;
                handler.fileSaving(editorLoadContext,
                                   externalChanges,
                                   editorLoadContext.getFile().canWrite(),
                                   new ParameterRunnable<Boolean>() {
                                       @Override
                                       public void run(final Boolean shouldSave) {
                                           collectDirtyFiles();

                                           if (shouldSave) {
                                               // Waits for any pending disk read, so the comparison
                                               // uses current disk text. The write happens only
                                               // when the edits differ from it.
                                               context.runWhenUpdated(new ParameterRunnable<Boolean>() {
                                                   @Override
                                                   public void run(Boolean changedRelativeToFileSystem) {

                                                       if (changedRelativeToFileSystem) {
                                                           try {
                                                               if (!editorLoadContext.getFile().canWrite()) {
                                                                   // Save may be overwriting a read-only file; make it writable first
                                                                   editorLoadContext.getFile().setWritable(true);
                                                               }

                                                               editorLoadContext.saveText(text);
                                                               // After a successful write, the key is rebuilt from
                                                               // the new size and timestamp. The monitor event
                                                               // caused by this write then finds an equal key and
                                                               // does not mark the file outdated.
                                                               context.reset();
                                                           } catch (IOException x) {
                                                               handler.fileSavingErrored(editorLoadContext, x);
                                                           }

                                                       }

                                                       // Runs whether the write succeeded, failed or was
                                                       // skipped. It clears the outdated flag and edits
                                                       // again and fires an event.
                                                       setInactive(context.getEditorLoadContext());

                                                       if (callback != null) {
                                                           callback.run();
                                                       }

                                                       fPropertySupport.firePropertyChange(DIRTY_PROPERTY, oldDirty, collectDirtyFiles());
                                                   }
                                               });

                                           } else {
                                               // Save was declined; discard the edits
                                               setInactive(context.getEditorLoadContext());
                                               fPropertySupport.firePropertyChange(DIRTY_PROPERTY, oldDirty, collectDirtyFiles());
                                           }
                                       }
                                   });
            }
        }
    }

    public void saveAll() {
        final Set<File> keys;
        synchronized (fLock) {
            // A snapshot is taken so each save() takes fLock on its own. Files removed between
            // steps give a null context and are skipped.
            keys = new HashSet<File>(fContexts.keySet());
        }

        for (File file : keys) {
            FileContext context;
            synchronized (fLock) {
                context = fContexts.get(file);
            }

            if (context != null) {
                save(context.getEditorLoadContext());
            }
        }

    }

    /**
     * Per-file state: the last text read from disk, the unsaved editor text (null when clean), and
     * the size/timestamp key of the accepted disk version.
     */
    private class FileContext {
        private final EditorLoadContext fEditorLoadContext;

        // The current key value; updates to fKey must be protected with lock on FileContext
        private FileKey fKey;

        private String fSavedText;
        private boolean fPendingRead;
        private volatile String fText;
        private volatile boolean fInvalid;
        private ParameterRunnable<Boolean> fContinuation;

        FileContext(EditorLoadContext editorLoadContext) {
            fEditorLoadContext = editorLoadContext;
            fKey = new FileKey(fEditorLoadContext);
            updateSavedText();
        }

        EditorLoadContext getEditorLoadContext() {
            return fEditorLoadContext;
        }

        String getDirtyText() {
            return fText;
        }

        void reset() {
            setDirtyText(null);

            // Update the fKey
            fKey = new FileKey(getEditorLoadContext());
        }

        void setDirtyText(String dirtyText) {
            this.fText = dirtyText;
        }

        void invalidate() {
            this.fInvalid = true;
        }

        String getSavedText() {
            return fSavedText;
        }

        void runWhenUpdated(ParameterRunnable<Boolean> callback) {
            synchronized (this) {
                // With no read pending, the callback runs at once on the caller's thread.
                // Otherwise it is stored and runs on the event thread after the read. Only one
                // callback is kept, and a later call replaces an earlier one.
                if (!fPendingRead) {
                    callback.run(isTextDifferent());
                    fContinuation = null;
                } else {
                    fContinuation = callback;
                }
            }
        }

        void updateSavedText() {
            synchronized (this) {
                // At most one read is in flight per file. If the pool is shut down, nothing is
                // queued and fPendingRead stays true. Later calls then return here, and
                // runWhenUpdated only stores its callback.
                if (fPendingRead) {
                    return;
                } else {
                    fPendingRead = true;
                }
            }

            // Don't synchronize on fReadPool itself; it may be shut down
            // at any time after we release the lock
            synchronized (fLock) {
                if (!fReadPool.isShutdown()) {
                    fReadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (FileContext.this) {
                                try {
                                    // The read holds this context's monitor, so runWhenUpdated and
                                    // the change check wait for it. A failed read stores "", which
                                    // differs from any non-empty edit text.
                                    fSavedText = fEditorLoadContext.loadText();
                                } catch (IOException x) {
                                    // Just avoid propagating
                                    fSavedText = "";
                                } finally {
                                    fPendingRead = false;
                                }
                            }

                            onTriggeredReadUpdateCompleted();
                        }
                    });
                }
            }
        }

        private void onTriggeredReadUpdateCompleted() {
            synchronized (fLock) {
                if (fHandler == null) {
                    // No handler registered
                    return;
                }

                // Outdated events, handler calls and save continuations all run on the event
                // dispatch thread.
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    @Override
                    public void run() {
                        // Changed when the file version differs and the text really differs
                        final boolean changed;
                        synchronized (FileContext.this) {
                            // Both must hold: the size or timestamp differs from the key, and the
                            // text differs. Example: a file with no edits is touched on disk, so
                            // the timestamp moves and the edit text is null. changed is then true
                            // and the file becomes outdated.
                            changed = !fKey.equals(new FileKey(getEditorLoadContext())) && isTextDifferent();
                        }

                        final EditStateMediator handler;
                        synchronized (fLock) {
                            // Grab the handler, it might be gone
                            handler = fHandler;

                            if (changed) {
                                final Set<File> oldDirty = collectDirtyFiles();
                                fOutdated.add(getEditorLoadContext().getFile());
                                fPropertySupport.firePropertyChange(DIRTY_PROPERTY, oldDirty, collectDirtyFiles());
                            }
                        }

                        if (handler != null) {
                            // A pending save continuation takes precedence, and fileOutdated is
                            // not also called for this read.
                            if (fContinuation != null) {
                                synchronized (FileContext.this) {
                                    fContinuation.run(changed);
                                    fContinuation = null;
                                }
                            } else if (changed) {
                                fHandler.fileOutdated(getEditorLoadContext(), fText != null);
                            }
                        }
                    }
                });

            }
        }

        private boolean isTextDifferent() {
            // Null saved text (no read finished) never counts as different. Null edit text counts
            // as different from any text that was read.
            return (fSavedText != null) && ((fText == null) || !fText.equals(fSavedText));
        }
    }

    /**
     * Identifies a disk version by length and last-modified time only. File returns 0 for both on
     * a missing file, so two missing states compare equal.
     */
    private static class FileKey {
        private final long fSize;
        private final long fTime;

        private FileKey(EditorLoadContext container) {
            assert container.getFile() != null;
            this.fSize = container.getFile().length();
            this.fTime = container.getFile().lastModified();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            if ((o == null) || (getClass() != o.getClass())) {
                return false;
            }


            FileKey fileKey = (FileKey) o;

            if (fSize != fileKey.fSize) {
                return false;
            }

            if (fTime != fileKey.fTime) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result;
            // Folds each long into an int by XOR-ing its high and low halves, the same folding
            // Long.hashCode uses.
            result = (int) (fSize ^ (fSize >>> 32));
            result = 31 * result + (int) (fTime ^ (fTime >>> 32));

            return result;
        }
    }


    /**
     * Handler to notify the managed application that editor changes are being made. This
     * handler will only be called during state transitions (save, load, monitor),
     * <b>not</b> during dirty text edits.
     */
    interface EditStateMediator {
        /**
         * Callback used to notify an application that text loaded in an editor has been
         * changed <em>by a file change outside of the text editor</em>.
         *
         * @param context        The relevant context
         * @param existsInEditor {@code true} if the editor holds unsaved edits
         */
        void fileOutdated(EditorLoadContext context, boolean existsInEditor);

        /**
         * Callback used to notify an application that dirty text in an editor is
         * about to be saved back to disk.
         *
         * @param context         the relevant context
         * @param externallyDirty {@code true} when the file was changed outside of the editor
         * @param isWritable      true if the underlying file has write permissions, false otherwise.
         * @param callback        A callback used to indicate whether save should continue.
         */
        void fileSaving(EditorLoadContext context,
                        boolean externallyDirty,
                        boolean isWritable,
                        @NotNull ParameterRunnable<Boolean> callback);


        void fileSavingErrored(@NotNull EditorLoadContext context,
                               @NotNull IOException cause);
    }
}
