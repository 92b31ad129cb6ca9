/*
 * Watches a directory tree through a shared WatchService. The constructor registers the root and
 * every subdirectory, and the keys are kept so that a dispatcher can ask whether a signalled key
 * belongs to this watch. When a key is handed to handle, its events are turned into ADDED, CHANGED
 * or DELETED calls on the listeners. A newly created directory is registered along with its
 * subtree, so it is watched as well. A disable counter suppresses delivery, while events keep
 * being drained.
 */
package com.mathworks.toolbox.cmlinkutils.file.watch;

import com.mathworks.toolbox.cmlinkutils.types.ChangeType;
import com.mathworks.util.collections.CopyOnWriteList;
import com.sun.nio.file.SensitivityWatchEventModifier;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicInteger;

public class BasicKeyHandlingFolderWatch implements KeyHandlingFolderWatch {
    private final Collection<Listener> fListeners = new CopyOnWriteList<Listener>();
    private final WatchService fWatchService;
    /**
     * Only keys registered by this instance are in this collection. hasKey relies on it, and stop
     * cancels every key in it.
     */
    private final Collection<WatchKey> fWatchKeys = new CopyOnWriteList<WatchKey>();

    /**
     * This is a counter, not a flag, so nested disable and enable pairs compose. After two disable
     * calls, two enable calls are needed before listeners hear changes again.
     */
    private AtomicInteger fDisableCount = new AtomicInteger(0);

    public BasicKeyHandlingFolderWatch(WatchService watchService, Path watchedPath) throws IOException {
        fWatchService = watchService;
        recursivelyRegister(watchedPath);
    }

    @Override
    public void handle(WatchKey key) throws IOException {
        // The watchable is the directory Path that register was called on, so the cast holds. Each
        // event's context is a name relative to it, which resolve turns into a full path.
        Path parent = (Path) key.watchable();
        for (WatchEvent<?> event : key.pollEvents()) {
            Object context = event.context();
            // Events whose context is not a Path, such as OVERFLOW with its null context, are
            // dropped here.
            if (context instanceof Path) {
                Path changedPath = (Path) context;
                WatchEvent.Kind<?> kind = event.kind();
                Path resolvedPath = parent.resolve(changedPath);
                // A new directory must be registered before changes inside it can be seen. The
                // recursive walk also picks up any subdirectories it already holds, and this
                // happens before listeners are told of the creation.
                if (Files.isDirectory(resolvedPath) && (kind == StandardWatchEventKinds.ENTRY_CREATE)) {
                    recursivelyRegister(resolvedPath);
                }
                broadcastChange(resolvedPath, kind);
            }
        }
        // reset returns false once the key is no longer valid, for example when its directory was
        // deleted or the key was cancelled. Removing the key stops hasKey from claiming it. A
        // valid key is also re-armed by reset, so it can be signalled again.
        if (!key.reset()) {
            fWatchKeys.remove(key);
        }
    }

    @Override
    public void disable() {
        // The counter is not bounded. An enable without a matching disable drives it below zero,
        // and delivery continues until the count reaches one or more.
        fDisableCount.incrementAndGet();
    }

    @Override
    public void enable() {
        fDisableCount.decrementAndGet();
    }

    @Override
    public boolean hasKey(WatchKey key) {
        return fWatchKeys.contains(key);

    }

    /**
     * if the path represents a directory then the watcher
     * will be applied to any sub directories
     *
     * @param watchedPath The path to watch
     * @throws IOException If there is a problem registering the
     *                     folders for watching
     */
    private void recursivelyRegister(Path watchedPath) throws IOException {
        // The walk registers the root and every subdirectory in preVisitDirectory. A directory
        // that vanishes before or during the walk is skipped quietly and the walk goes on with
        // the rest, keeping the keys already added.
        try {
            Files.walkFileTree(watchedPath,
                    new SimpleFileVisitor<Path>() {
                        @Override
                        public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                            try {
                                register(dir);
                            } catch (NoSuchFileException e) {
                                return FileVisitResult.SKIP_SUBTREE;
                            }
                            return FileVisitResult.CONTINUE;
                        }

                        @Override
                        public FileVisitResult visitFileFailed(Path file, IOException exc) throws IOException {
                            // Only a file that vanished is passed over. Any other I/O failure is
                            // rethrown and ends the walk, reaching the caller of
                            // recursivelyRegister.
                            if (exc instanceof NoSuchFileException) {
                                return FileVisitResult.CONTINUE;
                            }
                            throw exc;
                        }
                    }
            );
        } catch (NoSuchFileException ignored) {
        }
    }

    private void register(Path dir) throws IOException {
        // A directory that is deleted before this call fails with NoSuchFileException, which
        // preVisitDirectory catches. The HIGH sensitivity modifier asks for the shortest polling
        // interval on platforms whose watch service polls.
        fWatchKeys.add(dir.register(fWatchService,
                new WatchEvent.Kind<?>[]{
                        StandardWatchEventKinds.ENTRY_CREATE,
                        StandardWatchEventKinds.ENTRY_DELETE,
                        StandardWatchEventKinds.ENTRY_MODIFY
                },
                SensitivityWatchEventModifier.HIGH));
    }

    @Override
    public void stop() {
        // Keys are cancelled but left in the collection, and listeners stay attached.
        for (WatchKey key : fWatchKeys) {
            key.cancel();
        }
    }

    @Override
    public void add(Listener someListener) {
        fListeners.add(someListener);
    }

    @Override
    public void remove(Listener someListener) {
        fListeners.remove(someListener);
    }

    private void broadcastChange(Path path, WatchEvent.Kind<?> kind) {
        File changed = path.toFile();
        ChangeType converted = convert(kind);
        if (converted == null) {
            return;
        }
        for (Listener listener : fListeners) {
            // The counter is read again for each listener, so a disable from another thread in the
            // middle of the loop silences the listeners that remain. A count of zero or below
            // means enabled.
            if (fDisableCount.get() < 1) {
                listener.filesChanged(changed, converted);
            }
        }
    }

    /**
     * For example, ENTRY_MODIFY maps to CHANGED, and any other kind maps to null, which
     * broadcastChange drops.
     */
    private ChangeType convert(WatchEvent.Kind<?> kind) {
        if (kind == StandardWatchEventKinds.ENTRY_CREATE) {
            return ChangeType.ADDED;
        }
        if (kind == StandardWatchEventKinds.ENTRY_MODIFY) {
            return ChangeType.CHANGED;
        }
        if (kind == StandardWatchEventKinds.ENTRY_DELETE) {
            return ChangeType.DELETED;
        }
        return null; // Can happen with OVERFLOW
    }
}
