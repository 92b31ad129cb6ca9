package com.mathworks.toolbox.coder.app.ide;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.util.CoderLogger;
import com.mathworks.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.FileTime;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utility for monitoring files for changes.
 */
public final class FileMonitor {

    /**
     * One Watcher serves every FileMonitor in the process, so all instances share a single watch
     * thread, poller and notification pool.
     */
    private static final Watcher SINGLETON = new Watcher();

    /**
     * Volatile because the poller, the watch thread and callers read it without a common lock; the
     * service type is picked only when the shared watcher starts.
     */
    private static volatile boolean sUseNativeFileWatch = false;    // Off by default.

    /**
     * Milliseconds a changed file must stay the same before observers hear of it; the poller runs
     * every ten times this, 2500 ms.
     */
    private static final long STABLE_DELAY_THRESHOLD = 250L;

    /** The client code to run on file changes. */
    private final Collection<FileChangeObserver> fChangeObservers;

    /** The files being watched. */
    private final Set<File> fFiles;

    /** Protects concurrent access to the data structures above. */
    private final Object fMutex;


    /**
     * Callback for file changes.
     */
    public interface FileChangeObserver {

        /**
         * Called whenever a file is changed.  This won't tell you <b>what</b> changed, just
         * <i>that</i> the file changed
         *
         * @param sender The file that changed.
         */
        void fileChanged(File sender);
    }


    private final Executor fDispatchThread;

    /**
     * Constructor.
     * <p>Will run callbacks on the event-dispatching thread.</p>
     */
    public FileMonitor() {
        // Each callback is handed to the event dispatch thread, so observers may touch Swing
        // components.
        this(new Executor() {
            @Override
            public void execute(@NotNull final Runnable command) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    @Override public void run() { command.run(); }
                });
            }
        });
    }




    /**
     * All observer callbacks of this instance run through this executor, never on the watch or
     * poller threads.
     */
    public FileMonitor(final Executor dispatchThread) {
        fDispatchThread = dispatchThread;
        fFiles = new HashSet<File>();
        fMutex = new Object();
        fChangeObservers = new LinkedList<FileChangeObserver>();
    }

    public static boolean isUseNativeFileWatch() {
        return sUseNativeFileWatch;
    }

    /**
     * Enable or disable use of the Java {@link java.nio.file} file-watching service.
     *
     * <p>NOTE: This method will only take effect when there are no {@link FileMonitor} objects
     * currently in use!!!</p>
     *
     * @param useFileWatchService
     */
    public static void setUseNativeFileWatch(boolean useFileWatchService) {
        sUseNativeFileWatch = useFileWatchService;
    }

    /**
     * Configure this <code>FileMonitor</code> to monitor a file for changes.
     * @param file The file to watch for changes.
     * @return {@code true} if the file will be monitored successfully.
     */
    public boolean watchFile(final File file) {
        // Canonical form, so different spellings of one file map to one entry here and in the
        // watcher; a missing file or a root with no parent is refused, since files are tracked
        // through their parent directory.
        File watchableFile = getWatchableFile(file);
        if (!watchableFile.exists() || watchableFile.getParentFile() == null) {
            return false;
        }
        synchronized (fMutex) {
            try {
                // Only the first add of a file registers it with the watcher; watching it again
                // still returns true.
                if (fFiles.add(watchableFile)) {
                    SINGLETON.addFile(this, watchableFile);
                }
                return true;
            }
            catch (IOException e) {
                return false;
            }
        }
    }

    /**
     * Stops monitoring a file for changes.
     * @param file The file to stop watching.
     */
    public void removeFile(final File file) {
        // The caller may spell the file differently from the canonical form stored by watchFile,
        // so every plain, canonical and absolute form is tried.
        final Collection<File> aliases = getAliases(file);
        synchronized (fMutex) {
            for (File alias : aliases) {
                if (fFiles.remove(alias)) {
                    SINGLETON.removeFile(this, alias);
                }
            }
        }
    }

    /**
     * Stops watching all the files of this instance.
     */
    public void clear() {
        synchronized (fMutex) {
            // Every stored file has a parent, because watchFile refused any without one.
            for (File file : fFiles) {
                SINGLETON.removeFile(this, file);
            }
            fFiles.clear();
        }
    }

    /**
     * Releases all resources associated with this instance.
     */
    public void dispose() {
        clear();
    }

    /**
     * Adds a change listener to this file monitor.
     * @param observer The observer to add.
     */
    public void addFileChangeObserver(final FileChangeObserver observer) {
        synchronized (fMutex) {
            fChangeObservers.add(observer);
        }
    }

    /**
     * Removes a change listener from this file monitor.
     * @param observer The observer to remove.
     */
    public void removeFileChangeObserver(final FileChangeObserver observer) {
        synchronized (fMutex) {
            fChangeObservers.remove(observer);
        }
    }

    /**
     * Runs on the dispatch executor. The observer list is copied under fMutex so observers may add
     * or remove observers inside fileChanged, and callbacks run without holding the lock.
     */
    private void notifyObservers(final File file) {
        // Run on the dispatch executor in case the file changed event modifies the UI.
        fDispatchThread.execute(new Runnable() {
            @Override
            public void run() {
                final Collection<FileChangeObserver> clients;
                synchronized (fMutex) {
                    clients = new LinkedList<FileChangeObserver>(fChangeObservers);
                }
                for (FileChangeObserver client : clients) {
                    client.fileChanged(file);
                }
            }
        });
    }

    /**
     * Returns the canonical form of the file, falling back to its absolute form, or the file itself.
     * @param file The file being monitored for changes.
     */
    @NotNull
    private static File getWatchableFile(final File file) {
        // Falls back to the absolute form, then to the file as given, so a path is always
        // returned.
        File watchableFile;
        try {
            watchableFile = file.getCanonicalFile();
        }
        catch (IOException e) {
            try {
                watchableFile = file.getAbsoluteFile();
            }
            catch (SecurityException e1) {
                watchableFile = file;
            }
        }
        return watchableFile;
    }

    /**
     * Returns a collection of all the possible ways to reference a specific file path.
     * @param file The file whose aliases will be obtained.
     */
    @NotNull
    private static Collection<File> getAliases(final File file) {
        // Duplicates collapse, so this holds one to three distinct forms.
        Set<File> aliases = new HashSet<File>(4);
        aliases.add(file);
        try {
            aliases.add(file.getCanonicalFile());
        }
        catch (IOException ignored) {
            // Ignored.
        }
        try {
            aliases.add(file.getAbsoluteFile());
        }
        catch (SecurityException ignored) {
            // Ignored.
        }
        return aliases;
    }


    /**
     * Returns the parent file or throws an {@link IllegalStateException}.
     * @param file
     */
    @NotNull private static File getParentFileOrError(File file) {
        File parentFile = file.getParentFile();
        if (parentFile == null) {
            throw new IllegalStateException(String.format("Parent file not expected to be null: %s", file.getPath()));
        }
        return parentFile;
    }


    /**
     * Singleton object for watching the file system, and dispatching file-change events to clients.
     */
    private static class Watcher {

        private static final String SHUTDOWN_KEY = "shutdown";

        private final CoderLogger fLogger = new CoderLogger(this);

        /** Contexts of the watched directories. */
        private final Map<Path, DirectoryContext> fDirContexts;

        /** Metadata for all files being monitored. */
        private final Map<Path, PathContext> fPathContexts;

        /** Tracking of in-progress notification requests (for flushing multiple requests). */
        private final Map<Path, Runnable> fCurrentNotifications;

        /** Service to get callbacks for directory events. */
        private WatchContext fWatchContext;

        /** Thread running the watch context. */
        private ExecutorService fThread;

        /** Thread for delayed event notification. */
        private ExecutorService fDelayedNotifiers;

        /** Runs when MATLAB requests shutdown. */
        private final Runnable fMatlabShutdownListener;

        Watcher() {
            fDirContexts = new HashMap<Path, DirectoryContext>();
            fPathContexts = new HashMap<Path, PathContext>();
          fCurrentNotifications = new HashMap<Path, Runnable>();
            // Stops all monitoring when MATLAB shuts down; the callback is registered only while
            // monitoring runs.
            fMatlabShutdownListener = new Runnable() {
                @Override

                public void run() {
                    stopMonitoring();
                }
            };
        }

        /**
         * Starts monitoring {@code file} on behalf of {@code monitor}.
         *
         * @param monitor the monitor on whose behalf {@code file} is being monitored.
         * @param file the file to be monitored.
         *
         * @throws IOException if monitoring cannot be started.
         */
        synchronized void addFile(final FileMonitor monitor, final File file) throws IOException {
            // A file is grouped under its parent directory and a directory under itself; the first
            // group created starts the shared threads.
            final Path dirPath = keyablePath(file.isDirectory() ? file.toPath() : file.getParentFile().toPath());
            DirectoryContext dirContext = fDirContexts.get(dirPath);
            if (dirContext == null) {
                dirContext = new DirectoryContext();
                fDirContexts.put(dirPath, dirContext);
                if (!isMonitoring()) {
                    startMonitoring();
                }
            }
            dirContext.addFile(file, monitor);

            File parentFile = null;
            Path path = null;

            try {
                parentFile = getParentFileOrError(file);
                path = parentFile.toPath();

                // Native registration covers the parent directory for deletes and modifies;
                // registering a directory again returns its existing key.
                if (isUseNativeFileWatch()) {
                    getParentFileOrError(file).toPath().register(fWatchContext.getWatchService(),
                            StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY);
                }
            } catch (ClosedWatchServiceException e) {
                // Registration failures are logged, not thrown; the poller still checks the file
                // because its path context was recorded above.
                fLogger.error("Error registering watch: {}", e);
            } catch (Exception e) {
                Log.logException(e);
                Log.log(String.format("file = '%s'\npath = '%s'\nwatchContext = %s\nwatchService = %s\njavaVersion = %s",
                        parentFile != null ? parentFile.getPath() : "NULL",
                        path != null ? path.toString() : "NULL",
                        fWatchContext != null ? true : false,
                                fWatchContext != null ? fWatchContext.getWatchService() : "N/A",
                        System.getProperty("java.version")));
            }
        }

        /**
         * Stops monitoring a file on behalf of {@code monitor}.  If {@code monitor} is {@code null}, then
         * all listeners associated with {@code file} will stop monitoring it.
         *
         * @param monitor the monitor on whose behalf {@code file} is being monitored.
         * @param file the file to stop monitoring.
         */
        synchronized void removeFile(final FileMonitor monitor,
                                     final File file) {
            // Keys must be derived exactly as in addFile, or the directory context is not found.
            final Path dirPath = keyablePath(file.isDirectory() ? file.toPath() : getParentFileOrError(file).toPath());
            final DirectoryContext dirContext = fDirContexts.get(dirPath);
            if (dirContext != null) {
                dirContext.removeFile(file, monitor);
                if (dirContext.isEmpty()) {
                    fDirContexts.remove(dirPath);
                }
            }

            // When no directory is left all threads are shut down; the next addFile starts them
            // again.
            if (fDirContexts.isEmpty()) {
                if (isMonitoring()) {
                    stopMonitoring();
                }
            }
        }

        private synchronized boolean isMonitoring() {
            return fWatchContext != null;
        }

        /**
         * fThread runs the WatchContext loop; the cached pool holds one sleeping task per pending
         * delayed notification.
         */
        private synchronized void startMonitoring() throws IOException {
            if (!isMonitoring()) {
                fThread = Executors.newSingleThreadExecutor();
                fDelayedNotifiers = Executors.newCachedThreadPool();
                fWatchContext = new WatchContext(
                        isUseNativeFileWatch() ? FileSystems.getDefault().newWatchService() : new DoNothingWatchService());
                fThread.execute(fWatchContext);

                Utilities.addMatlabShutdownCallback(fMatlabShutdownListener);
            }
        }

        /**
         * Stopping the watch context first ends the poller and wakes the watch loop before their
         * threads are released; shutdownNow interrupts sleeping notifications, which then exit
         * without dispatching.
         */
        private synchronized void stopMonitoring() {
            if (isMonitoring()) {

                // Stop the watch service loop.
                fWatchContext.stop();
                fWatchContext = null;

                // Dispose the watch thread.
                fThread.shutdown();
                fThread = null;

                // Dispose notification threads and shutdown immediately.
                fDelayedNotifiers.shutdownNow();
                fDelayedNotifiers = null;

                // Clear notification tracking.
                fCurrentNotifications.clear();

                // Unregister shutdown listener.
                Utilities.removeMatlabShutdownCallback(fMatlabShutdownListener);
            }
        }

        /**
         * Debounces changes per path. Each request replaces the previous entry in
         * fCurrentNotifications, and a delayed task dispatches only if it is still the latest
         * entry after the pause and the file's time and size match the snapshot. Example: requests
         * at 0 ms and 100 ms; the first wakes at 250 ms, finds itself replaced and drops; the
         * second dispatches at 350 ms if the file is unchanged. Precondition: contextPath is a key
         * of fDirContexts.
         */
        private synchronized void submitNotificationRequest(final Path targetPath,
                                                            final Path contextPath,
                                                            @Nullable final PathContext currentContext) {
            // An unreadable path or a directory is reported at once, and any pending delayed
            // request for it is dropped.
            if (currentContext == null || Files.isDirectory(targetPath)) {

                // The target cannot be read or is not a file.  Just notify immediately.
                fCurrentNotifications.remove(targetPath);
                fDirContexts.get(contextPath).fileChanged(targetPath);
            } else {

                // Continue on the notification request after a delay, provided
                // nothing new is seen in the mean time.
                final Runnable notification = new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // Wait for the file size/time to settle.
                            Thread.sleep(STABLE_DELAY_THRESHOLD);

                            // Dispatch the file changed event.
                            synchronized (Watcher.this) {

                                // We should only dispatch this change request if no other requests have been made in
                                // the meantime *and* the file looks unchanged during the pause.
                                if (fCurrentNotifications.containsKey(targetPath) && fCurrentNotifications.get(targetPath).equals(this)) {

                                    // Delay has expired on the target path.  No new change seen.  Determine whether anything has changed.
                                    fCurrentNotifications.remove(targetPath);
                                    // A change seen during the pause is dropped here; the next
                                    // poll finds the file differing from the recorded snapshot and
                                    // submits again.
                                    if (currentContext.equals(PathContext.create(targetPath))) {

                                        // No new changes.
                                        fDirContexts.get(contextPath).fileChanged(targetPath);

                                    }
                                }
                            }
                        } catch (InterruptedException e) {
                            // Do nothing and stop waiting.
                        }
                    }
                };
                fCurrentNotifications.put(targetPath, notification);
                fDelayedNotifiers.submit(notification);
            }
        }

        /**
         * Absolute but neither normalized nor canonical, so two spellings of one file give
         * different keys; FileMonitor canonicalizes before adding for that reason.
         */
        private static Path keyablePath(final Path path) {
            return path.toAbsolutePath();
        }

        /**
         * An unreadable path always counts as a change; otherwise only a differing time or size
         * does, so a deletion counts once.
         */
        private static boolean isNotifiableChange(final Path path,
                                                  final PathContext existingContext,
                                                  @Nullable final PathContext currentContext) {
            if (currentContext == null) {

                // The path cannot be read.
                return true;
            } else {

                // The path exists. Check whether real changes have been made.
                return !existingContext.equals(currentContext);
            }
        }


        /**
         * Metadata associated with monitored files.
         */
        private class DirectoryContext {

            /**
             * Maps each watched file of this directory to its monitors; empty sets are removed, so
             * isEmpty means no file here is watched.
             */
            private final Map<Path, Set<FileMonitor>> fDirClients = new HashMap<Path, Set<FileMonitor>>();

            boolean isEmpty() {
                return fDirClients.isEmpty();
            }

            /**
             * An existing file whose attributes cannot be read raises IllegalStateException.
             * Adding a file again resets its recorded snapshot to the current state.
             */
            void addFile(final File file, final FileMonitor monitor) throws IOException {
                // Record the file's current state and the monitor interested in it.
                final Path filePath = keyablePath(file.toPath());

                PathContext pathContext = PathContext.create(filePath);
                if (pathContext == null) {
                    throw new IllegalStateException("Path context creation failed");
                }
                fPathContexts.put(filePath, pathContext);

                Set<FileMonitor> fileClients = fDirClients.get(filePath);
                if (fileClients == null) {
                    fileClients = new HashSet<FileMonitor>();
                    fDirClients.put(filePath, fileClients);
                }
                fileClients.add(monitor);
            }

            /**
             * A null monitor drops every client of the file; the snapshot goes with the last
             * client, so the poller stops checking it.
             */
            void removeFile(final File file, final FileMonitor monitor) {
                final Path filePath = keyablePath(file.toPath());
                final Collection<FileMonitor> fileClients = fDirClients.get(filePath);
                if (fileClients != null) {
                    if (monitor != null) {
                        fileClients.remove(monitor);
                    } else {
                        fileClients.clear();
                    }
                    if (fileClients.isEmpty()) {
                        fDirClients.remove(filePath);
                        fPathContexts.remove(filePath);
                    }
                }
            }

            void fileChanged(final Path path) {
                final Collection<FileMonitor> clients = fDirClients.get(path);
                if (clients != null) {
                    final File file = path.toFile();
                    // Iterates a copy in case an inline executor leads an observer to remove files
                    // during the loop.
                    for (final FileMonitor client : new LinkedList<FileMonitor>(clients)) {
                        client.notifyObservers(file);
                    }
                }
            }
        }

        /**
         * Context for asynchronous file-change notifications via {@link java.nio}.
         */
        private class WatchContext implements Runnable {

            private final WatchService fWatchService;

            /**
             * A daemon timer, so polling never keeps the JVM alive.
             */
            private final Timer fPoller;

            /**
             * Volatile because stop() runs on other threads while the watch loop reads it.
             */
            private volatile boolean fKeepGoing;

            WatchContext(final WatchService watchService) {
                fWatchService = watchService;
                fKeepGoing = true;
                fPoller = new Timer(true); // a daemon
            }

            WatchService getWatchService() {
                return fWatchService;
            }

            /**
             * Closing the service wakes a blocked take() with ClosedWatchServiceException, which
             * ends the native loop.
             */
            synchronized void stop() {
                fKeepGoing = false;
                fPoller.cancel();
                try {
                    fWatchService.close();
                } catch (IOException e) {
                    fLogger.error("Error closing watch service: {}", e);
                }
            }

            @Override
            public void run() {

                // Periodically scan for file size/date changes and submit notification requests for the changed
                // files.  The actual event dispatch is carried out with a delay in order to detect ongoing changes.
                fPoller.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        final Set<Path> changedPaths = new HashSet<Path>();
                        synchronized (Watcher.this) {
                            // Iterates a copy so snapshots can be replaced while looping. The
                            // snapshot is updated as soon as a change is seen, so one change is
                            // submitted once; an unreadable path keeps its old snapshot and is
                            // submitted again on the next poll.
                            for (Map.Entry<Path, PathContext> entry : new HashMap<Path, PathContext>(fPathContexts).entrySet()) {
                                final PathContext currentContext = PathContext.create(entry.getKey());
                                if (isNotifiableChange(entry.getKey(), entry.getValue(), currentContext)) {
                                    changedPaths.add(entry.getKey());
                                    if (currentContext != null) {
                                        fPathContexts.put(entry.getKey(), currentContext);
                                    }
                                }
                            }
                        }
                        // The lock is taken per path so other callers can run between requests;
                        // the directory may have been removed since the first pass, hence the
                        // check.
                        for (final Path changedPath : changedPaths) {
                            synchronized (Watcher.this) {
                                final Path contextPath = keyablePath(changedPath.getParent());
                                if (fDirContexts.containsKey(contextPath)) {
                                    submitNotificationRequest(changedPath, contextPath, PathContext.create(changedPath));
                                }
                            }
                        }
                    }
                }, 0L, STABLE_DELAY_THRESHOLD * 10); // 250ms * 10 = 2500ms

                // With polling only, the watch thread ends here and the timer does all the work.
                if (!isUseNativeFileWatch()) {
                    return; // Everything after here is just for native monitoring.
                }

                try {
                    while (fKeepGoing) {
                        final WatchKey contextKey = fWatchService.take();
                        final Path parentPath = (Path) contextKey.watchable();

                        for (final WatchEvent<?> event : contextKey.pollEvents()) {
                            // OVERFLOW events carry no path; changes lost that way are left to the
                            // poller.
                            if (event.kind().equals(StandardWatchEventKinds.OVERFLOW)) {
                                continue;
                            }

                            final Path changedPath = keyablePath(parentPath.resolve((((WatchEvent<Path>) event).context())));
                            synchronized (Watcher.this) {
                                // stop() may have run while this event was pending, so the flag is
                                // checked again under the lock.
                                if (fKeepGoing) {
                                    final PathContext existingContext = fPathContexts.get(changedPath);
                                    final PathContext currentContext = PathContext.create(changedPath);
                                    // Events for files in the directory that nobody watches are
                                    // ignored.
                                    if (existingContext != null) {
                                        if (isNotifiableChange(changedPath, existingContext, currentContext)) {
                                            submitNotificationRequest(changedPath, keyablePath(changedPath.getParent()), currentContext);
                                            if (currentContext != null) {
                                                fPathContexts.put(changedPath, currentContext);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Without reset the key queues no further events for this directory.
                        contextKey.reset();
                    }
                } catch (final InterruptedException | ClosedWatchServiceException e) {

                    fLogger.error("Exception while watching files: {}", e);

                } finally {

                    // Ends all monitoring once the loop exits; if stop() already cleared the
                    // context this does nothing.
                    stopMonitoring();
                }
            }
        }
    }


    /**
     * Context of a file being watched.  Designed to track when files change.  There is no guarantee that
     * this will capture everything.
     */
    private static class PathContext {

        /**
         * Changes are detected only through modification time and size; an edit that keeps both
         * the same is not seen.
         */
        private final FileTime fLastModified;

        private final long fSize;

        private PathContext(final FileTime lastModified, final long size) {
            fLastModified = lastModified;
            fSize = size;
        }

        private PathContext(final Path path) throws IOException {
            this(Files.getLastModifiedTime(path), Files.size(path));
        }

        @Nullable
        static PathContext create(final Path path) {
            PathContext context;
            try {
                /* This may fail due to read permissions, a non-existent path, or any number of other problems. */
                context = new PathContext(path);
            } catch (final IOException e) {
                // A missing path gets time zero and size zero, so it differs from any earlier
                // snapshot of the file but equals later snapshots while it stays missing; null
                // means the path exists but cannot be read.
                if (!Files.exists(path)) {

                    /* Record a non-existent path with time zero and zero size. */
                    context = new PathContext(FileTime.fromMillis(0), 0);

                } else {

                    /* Can't read an existing path. */
                    context = null;

                }
            }
            return context;
        }

        @Override
        public boolean equals(final Object that) {
            if (this == that) {
                return true;
            }
            if (!(that instanceof PathContext)) {
                return false;
            }
            final PathContext otherContext = (PathContext) that;
            return fSize == otherContext.fSize && fLastModified.equals(otherContext.fLastModified);
        }

        @Override
        public int hashCode() {
            int result = fLastModified.hashCode();
            result = 31 * result + (int) (fSize ^ (fSize >>> 32));
            return result;
        }
    }

    /**
     * Stands in when native watching is off. take() returns null at once instead of blocking,
     * which is why WatchContext.run returns before its take loop in that mode.
     */
    private static class DoNothingWatchService implements WatchService {

        @Override
        public void close() throws IOException {
            // Do nothing.
        }

        @Override
        public WatchKey poll() {
            return null;
        }

        @Override
        public WatchKey poll(long timeout, TimeUnit unit) throws InterruptedException {
            return null;
        }

        @Override
        public WatchKey take() throws InterruptedException {
            return null;
        }
    }
}
