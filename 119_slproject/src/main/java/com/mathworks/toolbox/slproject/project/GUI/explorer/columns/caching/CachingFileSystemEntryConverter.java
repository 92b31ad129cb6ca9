package com.mathworks.toolbox.slproject.project.GUI.explorer.columns.caching;

import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.toolbox.slproject.project.GUI.util.Updatable;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectCacheExecutor;
import com.mathworks.util.Converter;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A converter that caches values. Values are computed
 * asynchronously so that interaction with the file-system does not
 * slow down the GUI. If there is no cached value for an entry then a "default" value
 * is provided instead.
 * <p>
 * For multiple cache wiping strategies the decorator pattern can be used,
 * simply wrapping the converter and using the updater that was passed in.
 *
 * @param <T> the type of return value.
 */
public class CachingFileSystemEntryConverter<T>  extends ConverterDecorator<FileSystemEntry, T> {

    /**
     * Keyed by the location string. It is a ConcurrentHashMap because tasks write from the
     * executor while the GUI reads, and it cannot hold null values.
     */
    private final Map<String,T> fCacheMap = new ConcurrentHashMap<String, T>();
    /**
     * Holds the single task that owns each path. The entry stays after its task finishes and marks
     * the cached value as current until a wipe removes it.
     */
    private final ConcurrentMap<String,Runnable> fUpdateMap = new ConcurrentHashMap<String, Runnable>();
    private final Updatable fUpdater;
    private final T fLoadingEntry;

    /**
     * Creates a CachingFileSystemEntryConverter
     *
     * @param updater  used to trigger GUI updates after entries have been calculated.
     * @param strategy cache wiping strategy
     * @param loadingEntry displayed while we are waiting for the proper entry to load.
     * @param converter that converts a FileSystemEntry into a value of type T.
     */
    public CachingFileSystemEntryConverter(final Updatable updater, final CacheWipingStrategy strategy,
                                           final T loadingEntry, final Converter<FileSystemEntry, T> converter) {
        super(converter);
        fUpdater = updater;
        fLoadingEntry = loadingEntry;
        // Called from the constructor, so an override of createCacheWiper runs before subclass
        // fields are set.
        strategy.apply(createCacheWiper());
    }

    protected Wipeable<File> createCacheWiper() {
        return new CacheWiper();
    }

    /**
     * A cache wiper for the generic cache
     */
    private class CacheWiper implements Wipeable<File> {
        @Override
        public void wipe(Collection<File> filesToRemoveFromCache) {
            for (File file : filesToRemoveFromCache) {
                wipeEntry(file);
            }
        }

        @Override
        public void wipeAllEntries() {
            // Tasks are cleared before values, so an in-flight task fails its ownership check and
            // recomputes rather than storing a result from before the wipe.
            fUpdateMap.clear();
            fCacheMap.clear();
        }
    }

    /**
     * Remove entry from cache.
     *
     * @param path of cache entry to remove
     */
    protected void wipeEntry(final File path) {
        fUpdateMap.remove(path.getAbsolutePath());
        fCacheMap.remove(path.getAbsolutePath());
    }

    /**
     * {@inheritDoc}
     */
    public T convert(final FileSystemEntry fileSystemEntry) {
        // A cached value is returned only while a task is registered for the path. Otherwise an
        // update is scheduled and the loading entry is returned.
        final T entry = convertWithoutTriggeringAnUpdate(fileSystemEntry);
        // If out-of-date updating will start asynchronously.
        if (entry != null && fUpdateMap.get(asPath(fileSystemEntry)) != null) {
            return entry;
        }
        asynchronouslyUpdateTheCache(fileSystemEntry);
        return fLoadingEntry;
    }

    /**
     * Get the cached converted result for a file.
     * @param fileSystemEntry containing path of file.
     * @return converted result
     */
    public T convertWithoutTriggeringAnUpdate(final FileSystemEntry fileSystemEntry) {
        return fCacheMap.get(asPath(fileSystemEntry));
    }

    /**
     * Asynchronously updates the result for the specified file.
     * @param fileSystemEntry containing path of file.
     */
    private void asynchronouslyUpdateTheCache(final FileSystemEntry fileSystemEntry) {

        // Schedule task to update the cache for the specified file.
        final Runnable updateTask = new Runnable() {
            public void run() {
                // Evaluate the converter for the file.
                final T status = CachingFileSystemEntryConverter.super.convert(fileSystemEntry);

                // If this is still the current task.
                final String path = asPath(fileSystemEntry);
                // Only the task still registered for the path may publish. If a wipe removed it,
                // the result is discarded and a fresh computation starts.
                if (fUpdateMap.get(path) == this) {

                    // Update the status in the cache.
                    if (status != null) {
                        CachingFileSystemEntryConverter.this.fCacheMap.put(path, status);
                    } else {
                        // A null result leaves no value, and this task stays registered, so no new
                        // task is queued. convert() then keeps returning the loading entry until
                        // the path is wiped.
                        CachingFileSystemEntryConverter.this.fCacheMap.remove(path);
                    }

                    // Trigger an update of the Explorer.
                    fUpdater.update();

                } else {
                    // Otherwise, start updating the cache for file again.
                    asynchronouslyUpdateTheCache(fileSystemEntry);
                }
            }
        };

        // Execute task depending on whether work is already queued for this file path.
        if (fUpdateMap.putIfAbsent(asPath(fileSystemEntry), updateTask) == null) {
            ProjectCacheExecutor.getInstance().execute(updateTask);
        }
    }

    private static String asPath(final FileSystemEntry fileSystemEntry) {
        return fileSystemEntry.getLocation().toString();
    }
}
