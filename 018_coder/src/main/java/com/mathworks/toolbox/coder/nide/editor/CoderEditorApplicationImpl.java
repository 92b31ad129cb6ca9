/*
 * Manages the editors a Coder session opens over document backing stores, tracks which stores sit
 * on files that existed when opened, and keeps a per-file claim count that starts and stops a file
 * monitor. External changes flow from the monitor into reloadIfNecessary, which reloads, asks the
 * editor to prompt, or queues the file while reloads are suspended. A "backingData" listener on
 * each file-backed store moves counts and watches when a store switches files. Activation, closing
 * and save negotiation consult the configured save points and the force-saves flag. A static
 * registry of live instances lets a save through one instance re-sync the store another instance
 * holds for the same file.
 */
package com.mathworks.toolbox.coder.nide.editor;

import com.mathworks.matlab.api.datamodel.BackingStore;
import com.mathworks.matlab.api.datamodel.StorageLocation;
import com.mathworks.matlab.api.dataview.UiInfoProvider;
import com.mathworks.matlab.api.editor.Editor;
import com.mathworks.matlab.api.editor.EditorApplicationListener;
import com.mathworks.mde.editor.MFilePathUtil;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.coder.app.ide.DesktopDocumentBinder;
import com.mathworks.toolbox.coder.app.ide.FileMonitor;
import com.mathworks.toolbox.coder.nide.NideArtifact;
import com.mathworks.toolbox.coder.nide.NideSourceArtifact;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.util.ProxyEventDispatcher;
import com.mathworks.util.Converter;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.datamodel.FileStorageLocation;
import com.mathworks.widgets.datamodel.TextFileBackingStore;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.text.Document;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {@link CoderEditorApplicationImpl} is an implementation of
 * {@link CoderEditorApplication}.
 *
 */
public class CoderEditorApplicationImpl implements CoderEditorApplication
{
    /**
     * Every open editor in opening order; findEditor and isDirty scan it, and doClose iterates a
     * copy because it removes entries as it goes.
     */
    private final List<CoderEditor> fEditors;

    /**
     * Only stores whose file existed when opened are keys here; reloadIfNecessary, reloadAll and
     * the store listener consult this map, so untracked stores are never reloaded by file
     * monitoring.
     */
    private final Map<BackingStore<Document>, CoderEditor> fFileEditors;

    /**
     * File to the store most recently opened on it; a second store on the same file overwrites the
     * entry, so syncFromOtherInstance only ever targets that latest store.
     */
    private final Map<File, BackingStore<Document>> fFileLookups;

    /**
     * Number of claims per file, kept above zero by watchIfNecessary; a file with no entry is
     * treated as zero claims.
     */
    private final Map<File, Integer> fCounters;

    /**
     * Fans editorOpened notifications out to every registered EditorApplicationListener through
     * one proxy.
     */
    private final ProxyEventDispatcher<EditorApplicationListener> fAppDispatcher;

    /**
     * Relays bound-editor events that each CoderEditor reports through the callback passed in
     * doOpenEditor.
     */
    private final ProxyEventDispatcher<BoundEditorEventListener> fBoundDispatcher;

    /**
     * Live list shared with editors through fMenuContributorGetter, so contributors installed
     * later are still seen by editors opened earlier.
     */
    private final List<CoderMenuContributor> fMenuContributors;

    /**
     * Passed by reference to each new editor, so what an editor receives depends on what was
     * installed before or after it was created.
     */
    private final Collection<CoderEditorLayerProvider> fLayerProviders;

    /**
     * Disposed at the start of doClose, so file-change callbacks are not expected after the
     * instance closes.
     */
    private final FileMonitor fFileMonitor;

    /**
     * One shared listener attached to every file-backed store in doOpenEditor and detached in
     * doCloseEditor via fListenedStores.
     */
    private final PropertyChangeListener fFileStoreListener;

    /**
     * Editor → file-backed store that carries fFileStoreListener.
     */
    private final Map<CoderEditor, BackingStore<Document>> fListenedStores;

    /**
     * Save points this instance honours; setActive checks DEACTIVATION and doClose checks CLOSE,
     * and each editor receives the same set.
     */
    private final Set<EditorSavePoint> fSavePoints;

    /**
     * Built once in the constructor and handed to every editor so they read the current
     * contributor list lazily.
     */
    private final ReturnRunnable<List<CoderMenuContributor>> fMenuContributorGetter;

    /**
     * Shared by all instances in the process; each instance registers in its constructor and
     * unregisters at the end of doClose.
     */
    static final Registry REGISTRY = new Registry();

    private final EditorIntegrationContext fIntegrationContext;

    private final EditorClientFactory fClientFactory;

    /**
     * Null while reloads run immediately; a set of queued files while
     * setFileMonitoringReloadsSuspended(true) is in effect.
     */
    private Set<File> fNeedReloads;

    /**
     * The currently activated editor, or null; only setActive changes it.
     */
    private CoderEditor fActive;

    /**
     * When true, a detected file change reloads the matching editor without prompting, as if force
     * had been passed.
     */
    private boolean fForceAllReloads;

    /**
     * Copied into each editor at creation and also consulted when deactivating and when closing to
     * choose whether to prompt.
     */
    private boolean fForceSaves;

    /**
     * Creates a new instance.
     *
     * @param integrationContext editor integration context
     * @param clientFactory     editor client creator
     */
    public CoderEditorApplicationImpl(@NotNull final EditorIntegrationContext integrationContext, @NotNull final EditorClientFactory clientFactory)
    {
        // By default both closing and deactivation are save points.
        this(integrationContext, clientFactory, EditorSavePoint.CLOSE, EditorSavePoint.DEACTIVATION);
    }

    public CoderEditorApplicationImpl(@NotNull final EditorIntegrationContext integrationContext, @NotNull final EditorClientFactory clientFactory, @NotNull final EditorSavePoint... savePoints)
    {
        fIntegrationContext = integrationContext;
        fClientFactory = clientFactory;
        // EnumSet.copyOf on a plain collection throws for an empty one, so a null or empty
        // argument maps to an immutable empty set instead.
        fSavePoints = savePoints == null || savePoints.length <= 0
            ? Collections.<EditorSavePoint>emptySet()
            : EnumSet.copyOf(Arrays.asList(savePoints));

        fEditors = new LinkedList<CoderEditor>();
        fCounters = new HashMap<File, Integer>();
        fFileEditors = new HashMap<BackingStore<Document>, CoderEditor>();
        fFileLookups = new HashMap<File, BackingStore<Document>>();
        fListenedStores = new HashMap<CoderEditor, BackingStore<Document>>();

        fAppDispatcher = new ProxyEventDispatcher<EditorApplicationListener>(EditorApplicationListener.class);
        fBoundDispatcher = new ProxyEventDispatcher<BoundEditorEventListener>(BoundEditorEventListener.class);

        fMenuContributors = new LinkedList<CoderMenuContributor>();
        fMenuContributorGetter = createMenuContributorGetter();

        fLayerProviders = new LinkedList<CoderEditorLayerProvider>();

        // Watch for external file modifications.
        fFileMonitor = new FileMonitor();
        fFileMonitor.addFileChangeObserver(new FileMonitor.FileChangeObserver()
        {
            @Override
            public void fileChanged(final File file)
            {
                // The isMonitorFile hook decides whether an external change may reach the reload
                // logic at all.
                if (isMonitorFile(file))
                {
                    reloadIfNecessary(file, false);
                }
            }
        });

        // Watch for backing-store changes and sync the file-monitor.
        fFileStoreListener = new PropertyChangeListener()
        {
            @Override
            public void propertyChange(final PropertyChangeEvent event)
            {
                // Only a change of the store's backing file matters; the event carries the old and
                // new File values used to move the watch.
                if (event.getPropertyName().equals("backingData"))
                {
                    // Update state tracking the file backing the editor.
                    updateAttachedFile((TextFileBackingStore)event.getSource(), (File)event.getOldValue(), (File)event.getNewValue());
                }
            }
        };

        // Register in order to sync when external code saves to this file
        REGISTRY.register(this);
    }

    /**
     * @param store       persistent information about documents
     * @param oldFile     previous document file
     * @param newFile     new document file
     */
    private void updateAttachedFile(@NotNull final TextFileBackingStore store, @Nullable final File oldFile, @Nullable final File newFile)
    {
        // Remove any the file-monitor on the old file (if there is one).
        if (oldFile != null)
        {
            // Find the lookup for this key and remove if no other editor is using it.
            watchIfNecessary(oldFile, -1);
        }

        // Set the file-monitor on the new file (if there is one).
        if (newFile != null && newFile.exists() && fFileEditors.containsKey(store))
        {
            // Subclasses can decline the direct watch via isMonitorFile, but the claim count below
            // still increments and starts watching when it was zero.
            if (isMonitorFile(newFile))
            {
                // Start monitoring the file.
                fFileMonitor.watchFile(newFile);
            }
            watchIfNecessary(newFile, 1);
        }

        // If reloaded, sync the content.
        if (fFileEditors.containsKey(store))
        {
            // A tracked store that switched files is asked to prompt in case its content now
            // differs from disk.
            fFileEditors.get(store).promptToReloadIfNecessary();
        }
    }

    /**
     * @param file  file to watch
     * @param delta 1 if the file is newly associated to a document, -1 otherwise
     */
    private void watchIfNecessary(@NotNull final File file, final int delta)
    {
        // Find the lookup for this key and add/remove as necessary.
        final int count = fCounters.containsKey(file) ? fCounters.get(file) : 0;

        // For example, a count of 0 with delta 1 gives 1 and starts watching; a count of 1 with
        // delta -1 gives 0, removes the entry and stops watching; 0 with -1 gives -1 and just
        // removes nothing.
        final int newCount = count + delta;
        if (newCount > 0)
        {
            fCounters.put(file, newCount);
            if (count == 0)
            {
                // This is the only editor claiming this file, so let's watch it.
                fFileMonitor.watchFile(file);
            }
        }
        else
        {
            fCounters.remove(file);
            if (count > 0)
            {
                // The last editor claiming this file has been removed, so stop watching.
                fFileMonitor.removeFile(file);
            }
        }
    }

    /**
     * @param file  file that changed externally
     * @param force true if we are to reload the file without prompting to save changes
     */
    private void reloadIfNecessary(@NotNull final File file, final boolean force)
    {
        // Matches the changed file against each tracked store's file location; memory-backed
        // stores are skipped by the instanceof check.
        for (final Map.Entry<BackingStore<Document>, CoderEditor> entry : fFileEditors.entrySet())
        {
            if (entry.getKey().getStorageLocation() instanceof FileStorageLocation)
            {
                final FileStorageLocation loc = (FileStorageLocation)entry.getKey().getStorageLocation();
                if (file.equals(loc.getFile()))
                {
                    // Forced reloads discard editor changes; otherwise the editor prompts now, or
                    // the file is queued when reloads are suspended.
                    if (force || isForceAllReloads())
                    {
                        entry.getValue().reload(true);
                    }
                    else if (fNeedReloads == null)
                    {
                        entry.getValue().promptToReloadIfNecessary();
                    }
                    else
                    {
                        fNeedReloads.add(file);
                    }
                    // Only the first matching store is handled per change, even if several tracked
                    // stores share the file.
                    break;
                }
            }
        }
    }

    private boolean isSupportedSavePoint(@NotNull final EditorSavePoint savePoint)
    {
        return fSavePoints.contains(savePoint);
    }

    /**
     * @return a method that returns the list of current context menu providers.
     */
    @NotNull
    private ReturnRunnable<List<CoderMenuContributor>> createMenuContributorGetter()
    {
        return new ReturnRunnable<List<CoderMenuContributor>>()
        {
            @Override
            public List<CoderMenuContributor> run()
            {
                // Returns a read-only view rather than a copy, so callers see later installs but
                // cannot modify the list.
                return Collections.unmodifiableList(fMenuContributors);
            }
        };
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    // Sync Methods
    //

    private void syncFromOtherInstance(@NotNull final BackingStore<Document> store)
    {
        // Called through REGISTRY.syncBackingStore for every live instance with a store that was
        // saved elsewhere.
        if (store.getStorageLocation() instanceof FileStorageLocation)
        {
            final File file = ((FileStorageLocation)store.getStorageLocation()).getFile();

            if (fFileLookups.containsKey(file))
            {
                final BackingStore<Document> existing = fFileLookups.get(file);
                // The instance holding the saved store itself skips the sync; any other instance
                // reloads its own store for the same file and marks that editor clean.
                if (!existing.equals(store))
                {
                    existing.sync();
                    fFileEditors.get(existing).setClean();
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    // Active Editor Methods
    //

    @Override
    public void setActive(@Nullable final Editor editor)
    {
        // Editors that are not CoderEditor instances are ignored, as is re-activating the current
        // one.
        if (Utilities.areValuesDifferent(fActive, editor) && (editor == null || editor instanceof CoderEditor))
        {
            if (fActive != null)
            {
                // The first argument is null when deactivation is not a save point, otherwise the
                // negation of the force-saves flag; the second tells the editor whether it is
                // clean.
                fActive.deactivate(isSupportedSavePoint(EditorSavePoint.DEACTIVATION) ? !isForceSaves() : null, !fActive.isDirty());
            }
            fActive = (CoderEditor) editor;
            if (fActive != null)
            {
                fActive.activate();
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    // Application Methods
    //

    @Override
    public void setFileMonitoringReloadsSuspended(final boolean suspended)
    {
        // Suspending creates the queue; resuming passes each queued file back through
        // reloadIfNecessary and then drops the queue, and repeated calls with the same flag do
        // nothing.
        if (fNeedReloads != null && !suspended)
        {
            for (final File file : fNeedReloads)
            {
                reloadIfNecessary(file, false);
            }
            fNeedReloads = null;
        }
        else if (fNeedReloads == null && suspended)
        {
            fNeedReloads = new HashSet<File>();
        }
    }

    @Override
    public boolean isDirty()
    {
        // True as soon as any open editor is dirty; false when no editors are open.
        for (final Editor editor : fEditors)
        {
            if (editor.isDirty())
            {
                return true;
            }
        }
        return false;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////
    // Editor Methods
    //

    @Override
    public CoderEditor newEditor(@NotNull final String content)
    {
        // In-memory content has no file location, so the editor is never file-tracked or watched,
        // and it becomes active.
        return openEditor(new MemoryBackingStore(content, null), null);
    }

    @Override
    public void installEditorLayerProvider(@NotNull final CoderEditorLayerProvider layerProvider)
    {
        fLayerProviders.add(layerProvider);
    }

    @Override
    public void installEditorMenuContributor(@NotNull final CoderMenuContributor menuContributor)
    {
        fMenuContributors.add(menuContributor);
    }

    /**
     * The existence check uses the path adjusted by MFilePathUtil, while the store is built from
     * the file as passed; a missing file yields null and no editor.
     */
    @Nullable
    @Override
    public CoderEditor openEditor(@NotNull final File file)
    {
        // Only open an editor for a file that exists.
        return MFilePathUtil.accountForPFilesAndMakeAbsolute(file).exists() ? openEditor(new CoderFileBackingStore(file), null) : null;
    }

    @Nullable
    @Override
    public CoderEditor openEditorForExistingFile(@NotNull File file)
    {
        // Same behaviour as openEditor(File), including returning null for a missing file.
        return openEditor(file);
    }

    @Nullable
    @Override
    public CoderEditor openEditor(@NotNull NideSourceArtifact artifact, boolean active)
    {
        // Artifact editors use the default UI info provider and become active only when requested.
        return doOpenEditor(artifact.getDocumentBackingStore(), null, active);
    }

    @Nullable
    @Override
    public CoderEditor openEditor(@NotNull NideArtifact artifact, boolean active)
    {
        return doOpenEditor(artifact.getDocumentBackingStore(), null, active);
    }

    @Nullable
    @Override
    public CoderEditor openEditor(@NotNull final BackingStore<Document> store, @Nullable UiInfoProvider provider)
    {
        return doOpenEditor(store, provider, true);
    }

    /**
     * Shared by every open path: builds the editor, registers it, tracks file-backed stores,
     * announces it, optionally activates it and binds it to the desktop.
     */
    private CoderEditor doOpenEditor(@NotNull final BackingStore<Document> store, @Nullable UiInfoProvider provider, boolean active)
    {
        // Without a caller-supplied provider, the default one is derived from the store.
        if (provider == null)
        {
            provider = CoderEditorUtils.createDefaultUiInfoProvider(store);
        }

        // Create the new editor.
        final CoderEditor editor =
            new CoderEditor(store,
                new Converter<BackingStore<Document>, EditorClient>()
                {
                    @Override
                    public EditorClient convert(final BackingStore<Document> store)
                    {
                        return fClientFactory.createEditorClient( store );
                    }
                },
                fIntegrationContext,
                fMenuContributorGetter,
                provider,
                fLayerProviders,
                new ParameterRunnable<BoundEditorEvent>()
                {
                    @Override
                    public void run(final BoundEditorEvent event)
                    {
                        fBoundDispatcher.getProxyDispatcher().boundEditorChanged(event);
                    }
                },
                fSavePoints
            );
        // Editors copy the force-saves flag at creation, so later setForceSaves calls do not reach
        // editors already open.
        editor.setForceAutoSaves(isForceSaves());

        // Associate the editor with the file backing store, if applicable.
        fEditors.add(editor);
        // Stores for files that do not exist yet still get the listener, but are not tracked, so a
        // later "backingData" change takes no watch for them.
        if (store.getStorageLocation() instanceof FileStorageLocation)
        {
            // The file is read from the store's location at open time; a later switch is handled
            // by fFileStoreListener.
            final File file = ((FileStorageLocation) store.getStorageLocation()).getFile();
            if (file != null && file.exists())
            {
                // The store, its file and the claim count are registered together so doCloseEditor
                // can undo all three from the fFileEditors entry.
                fFileEditors.put(store, editor);
                fFileLookups.put(file, store);
                watchIfNecessary(file, 1);
            }

            // Register a property change listener to update state when the backing file changes.
            store.addPropertyChangeListener(fFileStoreListener);
            fListenedStores.put(editor, store);
        }

        // Emit an event about the new editor.
        fAppDispatcher.getProxyDispatcher().editorOpened(editor);

        // Adjust the focus if we were asked to do so.
        if (active)
        {
            // Activation happens after the editor is in fEditors and listeners were told, so
            // setActive may deactivate the previous editor first.
            setActive(editor);
        }

        // Every opened editor is registered with the desktop binder, and doCloseEditor unregisters
        // it first.
        DesktopDocumentBinder.getInstance().registerNideEditor(editor);
        return editor;
    }

    @Nullable
    @Override
    public CoderEditor openEditorForDebug(@NotNull final File file, final int lineNumber)
    {
        // Debug opening is not supported here and always throws.
        throw new UnsupportedOperationException("Debugging not supported");
    }

    @NotNull
    @Override
    public CoderEditor getEditor(@NotNull final StorageLocation storage)
    {
        // Unlike findEditor, a missing editor is an error here rather than null.
        final CoderEditor editor = findEditor(storage);
        if (editor == null)
        {
            throw new IllegalStateException("No editor found for storage location");
        }
        return editor;
    }

    @Nullable
    @Override
    public CoderEditor findEditor(@NotNull final StorageLocation storage)
    {
        for (CoderEditor editor : fEditors)
        {
            // Linear scan in opening order; the first editor whose location matches wins.
            if (editor.getStorageLocation().isTheSameAs(storage))
            {
                return editor;
            }
        }
        return null;
    }

    @Nullable
    @Override
    public CoderEditor getActiveEditor()
    {
        return fActive;
    }

    @NotNull
    @Override
    public List<Editor> getOpenEditors()
    {
        // Builds a fresh list so callers can modify it without affecting the open set.
        final List<Editor> editors = new LinkedList<Editor>();
        for (final Editor editor : getOpenCoderEditors())
        {
            editors.add(editor);
        }
        return editors;
    }

    @NotNull
    public List<CoderEditor> getOpenCoderEditors()
    {
        // Snapshot copy; closing editors later does not change a list already returned.
        return new ArrayList<CoderEditor>(fEditors);
    }

    public boolean isForceAllReloads()
    {
        return fForceAllReloads;
    }

    @Override
    public void setForceAllReloads(boolean forceReloadAll)
    {
        fForceAllReloads = forceReloadAll;
    }

    public boolean isEditorOpen(@NotNull final StorageLocation storage)
    {
        return findEditor(storage) != null;
    }

    public boolean isEditorOpenAndDirty(@NotNull final StorageLocation storage)
    {
        return false;
    }

    @Override
    public void close()
    {
        doClose(true);
    }

    @Override
    public void closeNoPrompt()
    {
        doClose(false);
    }

    private void doClose(final boolean prompt )
    {
        // Release resources held by the application.
        fFileMonitor.dispose();
        setActive(null);

        // Close each open editor.
        Boolean negotiate;
        // negotiate is tri-state: null means ask the user once, true means save, false means close
        // without saving.
        if (isSupportedSavePoint(EditorSavePoint.CLOSE))
        {
            // Ask about all due to first negotiate save
            negotiate = prompt && !isForceSaves() ? null : true;
        }
        else
        {
            // Close never negotiates a save
            negotiate = false;
        }

        // Iterates a copy because each editor is removed from fEditors inside the loop.
        for (final CoderEditor editor : new LinkedList<CoderEditor>(fEditors))
        {
            // Editors that are clean or cannot save are closed without any prompt.
            if (editor.isDirty() && editor.isSaveSupported())
            {
                // For example, with prompt true and force saves off, the first dirty saveable
                // editor shows one Yes/No dialog and that answer applies to all remaining editors.
                if ( negotiate == null )
                {
                    // First closed editor that needs content negotiation will prompt about all.
                    negotiate =
                        MJOptionPane.showConfirmDialog(
                            editor.getComponent(),
                            CoderResources.getString("msg.unsavedSourceChanges.prompt"),
                            CoderResources.getString("msg.unsavedSourceChanges.title"),
                            JOptionPane.YES_NO_OPTION ) == JOptionPane.OK_OPTION;
                }

                if ( negotiate )
                {
                    try
                    {
                        // After agreement, a prompting close lets each editor negotiate its own
                        // save, while a no-prompt close saves directly.
                        if ( prompt )
                        {
                            editor.negotiateSave();
                        }
                        else
                        {
                            editor.save();
                        }
                    }
                    catch (Exception e)
                    {
                        // A failed save is reported to the integration context and the loop
                        // continues closing the rest.
                        fIntegrationContext.errorOccurred( EditorIntegrationContext.ErrorCode.SAVE, e, editor );
                    }
                }
            }
            fEditors.remove(editor);
            // Saving was already decided above, so the editor is closed without saving again.
            doCloseEditor(editor, null);
        }

        // Unregister this EditorApplication from listening to file saving
        REGISTRY.unregister( this );
    }

    @Override
    public void reloadAll(boolean forceSave)
    {
        // Iterates a copy of the tracked stores; forceSave true reloads each file without
        // prompting, false goes through the normal prompt or queue path.
        for (final BackingStore<Document> store : new LinkedList<BackingStore<Document>>(fFileEditors.keySet()))
        {
            if (store.getStorageLocation() instanceof FileStorageLocation)
            {
                reloadIfNecessary(((FileStorageLocation) store.getStorageLocation()).getFile(), forceSave);
            }
        }
    }

    @Override
    public void closeEditor(@NotNull final Editor editor)
    {
        // Removal from fEditors doubles as the ownership check; an unknown editor is rejected
        // before any close work.
        if (!(editor instanceof CoderEditor) || !fEditors.remove(editor))
        {
            throw new IllegalArgumentException("Specified editor not owned by this EditorApplication");
        }
        // Passing true makes the editor run its own prompting close.
        doCloseEditor((CoderEditor)editor, true);
    }

    private void doCloseEditor(@NotNull CoderEditor editor, @Nullable Boolean save)
    {
        // Unregisters from the desktop binder before closing, mirroring registration at the end of
        // doOpenEditor.
        DesktopDocumentBinder.getInstance().unregisterNideEditor(editor);
        // save is tri-state: true closes with prompting, false closes without prompting, null
        // closes discarding unsaved changes.
        if (save != null)
        {
            if (save)
            {
                editor.close();
            }
            else
            {
                editor.closeNoPrompt();
            }
        }
        else
        {
            editor.closeWithoutSaving();
        }

        // Reset the active editor, if applicable.
        if (!Utilities.areValuesDifferent(editor, fActive))
        {
            setActive(null);
        }

        // Detaches the shared store listener so a closed editor's store no longer moves watches.
        final BackingStore<Document> listenedStore = fListenedStores.remove(editor);
        if (listenedStore != null)
        {
            listenedStore.removePropertyChangeListener(fFileStoreListener);
        }

        // Remove from the file-watch service, if applicable.
        final Iterator<Map.Entry<BackingStore<Document>, CoderEditor>> iter = fFileEditors.entrySet().iterator();
        // Each editor has at most one fFileEditors entry, so the loop stops after handling the
        // matching one.
        while (iter.hasNext())
        {
            final Map.Entry<BackingStore<Document>, CoderEditor> entry = iter.next();
            if (!entry.getValue().equals(editor) || !(entry.getKey().getStorageLocation() instanceof FileStorageLocation))
            {
                continue;
            }

            // The file lookup is removed only when it still points to this store, so another
            // editor's store on the same file keeps its entry; the claim count drops either way.
            final File file = ((FileStorageLocation) entry.getKey().getStorageLocation()).getFile();

            // Find the lookup for this key and remove if no other editor is using it.
            if (entry.getKey().equals(fFileLookups.get(file)))
            {
                fFileLookups.remove(file);
            }
            watchIfNecessary(file, -1);
            iter.remove();
            break;
        }
    }

    @Override
    public void addEditorApplicationListener(@NotNull final EditorApplicationListener listener)
    {
        // Listeners are notified through the proxy on each editor opened in doOpenEditor.
        fAppDispatcher.addObserver(listener);
    }

    @Override
    public void removeEditorApplicationListener(@NotNull final EditorApplicationListener listener)
    {
        fAppDispatcher.removeObserver(listener);
    }

    @Override
    public void addBoundEditorEventListener(@NotNull final BoundEditorEventListener listener)
    {
        fBoundDispatcher.addObserver(listener);
    }

    @Override
    public void removeBoundEditorEventListener(@NotNull final BoundEditorEventListener listener)
    {
        fBoundDispatcher.removeObserver(listener);
    }

    public Editor goToLineOfOpenEditor(final String fileName, final int line, final int column)
    {
        return null;
    }

    /**
     * Determines whether the given document location should force file monitoring.
     * @param file the document location
     * @return true if the file location should be monitored, false otherwise
     */
    protected boolean isMonitorFile(@NotNull final File file)
    {
        // Default monitors every file; an override returning false suppresses reloads triggered by
        // external changes to that file.
        return true;
    }

    @Override
    public boolean isForceSaves()
    {
        return fForceSaves;
    }

    /**
     * Affects editors opened afterwards, plus deactivation and close handling of all editors.
     */
    public void setForceSaves(boolean autosaves)
    {
        fForceSaves = autosaves;
    }

    /**
     * Holds every live instance so that a save made through one can re-sync matching stores held
     * by the others.
     */
    static final class Registry
    {
        private final Set<CoderEditorApplicationImpl> fActiveApps;

        private Registry()
        {
            fActiveApps = new HashSet<CoderEditorApplicationImpl>();
        }

        private void register(CoderEditorApplicationImpl app)
        {
            fActiveApps.add(app);
        }

        private void unregister(CoderEditorApplicationImpl app)
        {
            fActiveApps.remove(app);
        }

        /**
         * Notifies every registered instance, including the one that saved; each compares stores
         * and skips its own.
         */
        void syncBackingStore(BackingStore<Document> store)
        {
            for (final CoderEditorApplicationImpl app : fActiveApps)
            {
                app.syncFromOtherInstance(store);
            }
        }
    }
}
