package com.mathworks.toolbox.cmlinkutils.file.watch;

import com.mathworks.toolbox.cmlinkutils.logging.CompUtilsLogger;
import com.mathworks.toolbox.cmlinkutils.logging.StandardOutLogWriterFactory;
import com.mathworks.toolbox.cmlinkutils.string.StingBlockTools;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Owns one WatchService and shares a single recursive watch per folder among all callers. start
 * runs the dispatch loop that routes each signalled key to the watch that registered it.
 */
public class FileWatcherService {
    private final WatchService fWatchService;
    /**
     * Keyed by the File as passed in, so two different path spellings of the same folder get
     * separate watches.
     */
    private final Map<File, PooledFileWatcherProvider> fInstalledWatchers = new ConcurrentHashMap<File, PooledFileWatcherProvider>();
    private final CompUtilsLogger fCompUtilsLogger;

    public FileWatcherService() {
        this(new CompUtilsLogger(new StandardOutLogWriterFactory(), true, true));
    }

    public FileWatcherService(CompUtilsLogger compUtilsLogger) {
        fCompUtilsLogger = compUtilsLogger;
        WatchService watchService = null;
        try {
            watchService = FileSystems.getDefault().newWatchService();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        fWatchService = watchService;
    }

    /**
     * Terminates the watch service
     *
     * @throws IOException If there is a problem stopping the service
     */
    public void stop() throws IOException {
        fWatchService.close();
    }

    public void start() {
        // IOExceptions from handling are logged and the loop continues; only interruption breaks
        // out. After stop closes the service, take throws ClosedWatchServiceException, which is
        // not caught here.
        while (true) {
            try {
                WatchKey key = fWatchService.take();
                for (PooledFileWatcherProvider filesWatcherProvider : fInstalledWatchers.values()) {
                    KeyHandlingFolderWatch delegateWatcher = filesWatcherProvider.getDelegateWatcher();
                    // Closed providers are skipped because their cancelled keys are still listed
                    // by hasKey.
                    if (!filesWatcherProvider.isClosed() && delegateWatcher.hasKey(key)) {
                        delegateWatcher.handle(key);
                        break;
                    }
                }
            } catch (IOException e) {
                fCompUtilsLogger.logException(e);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    /**
     * Monitor all subfolders of the current folder.
     * Will include any folders added at some point after
     * the folder started being watched.
     *
     * @param folder The folder to watch for changes
     * @throws IOException If there is a problem starting to watch the folder
     */
    public synchronized FolderWatch watch(final File folder) throws IOException {
        // Lookup and insert run under this object's lock, so concurrent calls for the same folder
        // share one provider.
        PooledFileWatcherProvider pooledFileWatcherProvider = fInstalledWatchers.get(folder);
        if (pooledFileWatcherProvider == null) {
            pooledFileWatcherProvider = new PooledFileWatcherProvider(fWatchService, folder.toPath()) {
                @Override
                protected void processRemoval() {
                    removeEntry(folder);
                }
            };
            fInstalledWatchers.put(folder, pooledFileWatcherProvider);
        }
        // Each call returns a new handle counted by the provider. The shared watch stops only
        // after every handle has been stopped. A provider closed by its last stop before this
        // handle was counted is already out of the map, so the folder is watched afresh.
        FolderWatch handle = pooledFileWatcherProvider.provideNew();
        return pooledFileWatcherProvider.isClosed() ? watch(folder) : handle;
    }

    /**
     * Not synchronized: it runs under the provider's lock, while watch takes the provider's lock
     * under this object's lock.
     */
    private void removeEntry(File folder) {
        fInstalledWatchers.remove(folder);
    }

    /**
     * Debugging method to see the content of the watch service
     *
     * @return A string for console display
     */
    public synchronized String display() {
        return "\n" +
                StingBlockTools.placeInBox(
                        createReport()
                )
                + "\n";
    }

    /**
     * Lists each watched folder with its number of live handles.
     */
    public synchronized String createReport() {
        if (fInstalledWatchers.isEmpty()) {
            return "Empty watch service";
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<File, PooledFileWatcherProvider> entry : fInstalledWatchers.entrySet()) {
            File key = entry.getKey();
            builder.append("Location: ").append(key).append("\n");
            PooledFileWatcherProvider fileWatcherProvider = entry.getValue();
            addToReport(builder, fileWatcherProvider);
        }
        return builder.toString();
    }

    private static void addToReport(StringBuilder builder, PooledFileWatcherProvider fileWatcherProvider) {
        int entryCount = fileWatcherProvider.countEntries();
        if (entryCount == 0) {
            builder.append("  <empty>\n");
            return;
        }
        builder.append("   ").append(entryCount).append(" entries\n");
    }

}
