package com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems;

import com.mathworks.matlab.api.explorer.FileList;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystem;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.matlab.api.explorer.SearchCriteria;
import com.mathworks.mlwidgets.explorer.model.realfs.RealFileSystem;
import com.mathworks.toolbox.cmlinkutils.filtering.Filter;
import com.mathworks.toolbox.cmlinkutils.widgets.filtering.BasicFilterContainer;
import com.mathworks.toolbox.cmlinkutils.widgets.filtering.FilterContainer;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.FileStatusCache;
import com.mathworks.toolbox.slproject.project.GUI.explorer.filesystems.switchable.FileListProvider;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.util.Predicate;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Abstract superclass for all file systems managed by a {@link ProjectManager}.
 * <p>
 * A custom {@link FileListProvider} can be set on this file system to customise the {@link FileList}s provided.
 */
public abstract class AbstractProjectFileSystem implements FileSystem, Flattenable
{
    /**
     * The project and its status cache are held weakly, so this file system alone does not keep
     * them reachable. Once the cache is collected, every location reads as missing and as not a
     * directory.
     */
    private final WeakReference<ProjectManager> fProject;
    private final File fRootFolder;
    private final WeakReference<FileStatusCache> fFileStatusCache;
    private final FileSystem fRealFileSystem = RealFileSystem.getInstance();

    /**
     * Volatile, so a flag written on one thread is seen by readers on other threads without
     * locking.
     */
    private volatile boolean fFlattened = false;
    private volatile boolean fHideFolders = false;
    private volatile boolean fBusy = false;
    private volatile FilterContainer<File, ProjectManager, ProjectException> fPreFilter;
    private volatile FilterContainer<File, ProjectManager, ProjectException> fSearchFilter; 

    /**
     * Copy-on-write lets listeners be added or removed while a notification loop runs. Each loop
     * iterates over a snapshot.
     */
    private final Collection<Listener> fListeners;
    private volatile FileListProvider fFileListProvider;

    /**
     * Create an instance based on the given initial folder for the file system a project manager.
     *
     * @param project          manager to use as data source
     * @param fileListProvider object used to create a {@link FileList} whenever one is requested (not null)
     */
    public AbstractProjectFileSystem(final ProjectManager project, final FileListProvider fileListProvider)
    {
        fRootFolder = project.getProjectRoot();
        fProject = new WeakReference<ProjectManager>(project);
        fFileStatusCache = new WeakReference<FileStatusCache>(project.getFileStatusCache());
        fListeners = new CopyOnWriteArrayList<Listener>();
        fPreFilter = new BasicFilterContainer<File, ProjectManager, ProjectException>();
        fSearchFilter = new BasicFilterContainer<File, ProjectManager, ProjectException>();
        // Starts the given provider. No listener can be registered yet, so none is notified.
        setProvider(fileListProvider);
    }

    /**
     * @return project object to manage the file system
     */
    protected ProjectManager getProjectManager()
    {
        return fProject.get();
    }

    /**
     * Set the object used to create a {@link FileList} whenever one is requested.
     *
     * @param p object to use
     */
    @ThreadCheck(access = OnlyEDT.class)
    public void setProvider(final FileListProvider p)
    {
        // The old provider is stopped before the new one starts, so the two never run at once. A
        // null provider is accepted: the old one is still stopped and listeners receive null.
        final FileListProvider previousListProvider = fFileListProvider;
        if(previousListProvider != null){
            previousListProvider.stop();
        }

        if(p != null){
            p.start();
        }

        // Assigned only after start(), so a reader never picks up a provider that has not been
        // started.
        fFileListProvider = p;
        for(Listener listener : fListeners){
            listener.listProviderChanged(p);
        }
    }

    /**
     * @return the object used to create a {@link FileList} whenever one is requested.
     */
    public FileListProvider getProvider()
    {
        return fFileListProvider;
    }

    /**
     * @see FileList
     *
     * @param rootLocation to list the children of
     * @return A file list for the given entry.
     * @throws IOException when fileList cannot be generated.
     */
    public FileList getList(final FileLocation rootLocation) throws IOException
    {
        return fFileListProvider.provideFileList(rootLocation, this);
    }

    /**
     * Generate a pre-configured {@link FilterableFileReceiver}.
     *
     * @return a new receiver.
     */
    public FilterableFileReceiver generate()
    {
        // Folder visibility is copied as a value into the receiver. Later hideFolders or
        // showFolders calls affect only receivers generated afterwards.
        final Filter<File, ProjectManager, ProjectException> filter = fSearchFilter.getFilter();
        return new FilterableFileReceiver(filter, this, getProjectManager(), areFoldersVisible());
    }

    /**
     * @return the root {@link File} for this file system.
     */
    public File getRoot()
    {
        return fRootFolder;
    }

    /**
     * Changes the busy status of this file system.
     *
     * @param busy {@code true} to show that this file system is busy, {@code false} otherwise
     */
    public void setBusy(boolean busy)
    {
        // Listeners are notified on every call, on the calling thread, even when the value is
        // unchanged.
        fBusy = busy;

        for(final Listener listener : fListeners){
            listener.busyStatusChanged();
        }
    }

    /**
     * @return {@code true} if this file system is busy, {@code false} otherwise
     */
    public boolean isBusy()
    {
        return fBusy;
    }

    /**
     * Objects interested in changes to this object can register as Listeners.
     */
    public static interface Listener
    {
        /**
         * This method is called when the busy status of this file system changes.
         */
        public void busyStatusChanged();
    
        /**
         * This method is called when the list provider of this file system changes.
         *
         * @param fileListProvider new file list provider used by this file system
         */
        public void listProviderChanged(final FileListProvider fileListProvider);
    }

    /**
     * An implementation of {@link AbstractProjectFileSystem.Listener} that implements
     * all of its methods as no-ops.
     */
    public static class AbstractListener implements Listener
    {
        // JavaDoc unnecessary.
        @Override public void busyStatusChanged() { }
    
        // JavaDoc unnecessary.
        @Override public void listProviderChanged(final FileListProvider fileListProvider){}
    }

    /**
     * Add a listener.
     *
     * @param l listener to be added.
     */
    public void add(final Listener l)
    {
        fListeners.add(l);
    }

    /**
     * Remove a listener.
     *
     * @param l listener to be removed
     */
    public void remove(final Listener l)
    {
        fListeners.remove(l);
    }

    /**
     * Dispose of this file system.
     */
    public void dispose()
    {
        // After this, listeners are gone, so later setBusy or setProvider calls notify no one.
        fListeners.clear();
        fPreFilter.dispose();
        fSearchFilter.dispose();
        final FileListProvider provider = fFileListProvider;
        if(provider != null){
            provider.stop();
        }
    }

    /**
     * @return whether the given {@link File} is a folder or not.
     */
    boolean isDirectory(final File file)
    {
        // If the cache has been collected, every file counts as not a directory.
        final FileStatusCache cache = fFileStatusCache.get();
        return (null != cache) && (cache.isDirectory(file));
    }

    /**
     * Hide all directories found before the search executes. This ensures that when flattened, these folders will not show up in the list.
     */
    public void hideFolders()
    {
        // Takes effect only in receivers generated afterwards, and only while the file system is
        // flat.
        fHideFolders = true;
    }

    /**
     * @return The {@link FilterContainer} for this file system.
     */
    public FilterContainer<File, ProjectManager, ProjectException> getSearchFilterContainer()
    {
        return fSearchFilter;
    }

    /**
     * Tell the filter to start showing folders again.
     */
    public void showFolders()
    {
        fHideFolders = false;
    }

    /**
     * @return Flag to detect whether we should be filtering out folders
     */
    public boolean areFoldersVisible()
    {
        return !fHideFolders;
    }

    //
    // Flattenable interface
    //

    public void flatten()
    {
        // While flat, receivers build locations whose parent is the project root.
        fFlattened = true;
    }

    public void unflatten()
    {
        fFlattened = false;
    }

    public boolean isFlat()
    {
        return fFlattened;
    }

    //
    // FileSystem Interface
    //

    public FileSystemEntry getEntry(final FileLocation location) throws IOException
    {
        final FileStatusCache fileStatusCache = fFileStatusCache.get();
        FileSystemEntry entry;
        // The cache supplies the entry only when the cache exists and reports the location as
        // existing. Otherwise a missing-file placeholder is built.
        if ((null != fileStatusCache) && locationExists(location)) {
            entry = fileStatusCache.getEntry(location);
        } else {
            entry = makeMissingFileEntry(location);
        }
        return new FileSystemEntry(entry, location, this);
    }

    protected FileSystemEntry makeMissingFileEntry(final FileLocation location)
    {
        if (fFileListProvider != null) {
            return fFileListProvider.makeMissingFileEntry(location, this);
        } else {
            // Without a provider, the placeholder has both flags false and zero in all three
            // numeric fields.
            final long N = 0;
            return new FileSystemEntry(this, location, false, false, N, N, N);
        }
    }

    private boolean locationExists(final FileLocation location)
    {
        final FileStatusCache fileStatusCache = fFileStatusCache.get();
        
        // Existence comes from the status cache, not the disk. A newly written file counts as
        // existing only once the cache knows it.
        return ((null != fileStatusCache) && fileStatusCache.exists(location.toFile()));
    }

    /**
     * Names pass through unchanged in both directions.
     */
    public String encodeName(final String name)
    {
        return name;
    }

    public String decodeName(final String name)
    {
        return name;
    }

    /**
     * Reads, link following, read-only checks and transactions go straight to the real file
     * system. Only entries and existence come from the project cache.
     */
    public InputStream getInputStream(final FileLocation location) throws IOException
    {
        return fRealFileSystem.getInputStream(location);
    }

    public boolean exists(final FileLocation location)
    {
        return locationExists(location);
    }

    public FileSystemEntry followShortcutOrLink(final FileSystemEntry entry) throws IOException
    {
        return fRealFileSystem.followShortcutOrLink(entry);
    }

    public FileList search(final FileLocation location, final SearchCriteria criteria, final Predicate<FileSystemEntry> predicate) throws IOException
    {
        return null;
    }

    public boolean isReadOnly(final FileLocation location)
    {
        return fRealFileSystem.isReadOnly(location);
    }

    public FileSystemTransaction createTransaction() throws IOException
    {
        return fRealFileSystem.createTransaction();
    }
}
