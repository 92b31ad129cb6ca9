package com.mathworks.toolbox.cmlinkutils.file;

import com.mathworks.toolbox.cmlinkutils.file.watch.FileWatcherService;
import com.mathworks.toolbox.cmlinkutils.file.watch.FolderWatch;
import com.mathworks.toolbox.cmlinkutils.file.watch.SingletonFileWatcherService;
import com.mathworks.toolbox.cmlinkutils.types.ChangeType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job: file change detection over a folder, by snapshot and by the folder watcher. */
class FileChangeDetectionTest {

    @Test
    void snapshotThenChangesAreReportedByTypeAndTheWatcherSeesThem(@TempDir File dir) throws Exception {
        File a = new File(dir, "a.txt");
        File b = new File(dir, "b.txt");
        Files.writeString(a.toPath(), "alpha");
        Files.writeString(b.toPath(), "beta");

        FileChangeDetector detector = new FileChangeDetector(dir);
        detector.snapshot();
        assertTrue(detector.getChanges().isEmpty());

        Map<File, Set<ChangeType>> seen = new ConcurrentHashMap<>();
        FolderWatch watch = SingletonFileWatcherService.getInstance().watch(dir);
        watch.add((file, type) -> seen.computeIfAbsent(file.getAbsoluteFile(), f -> ConcurrentHashMap.newKeySet()).add(type));

        File c = new File(dir, "c.txt");
        Files.writeString(b.toPath(), "beta, edited");
        Files.writeString(c.toPath(), "gamma");
        Files.delete(a.toPath());

        assertEquals(Map.of(a, ChangeType.DELETED, b, ChangeType.CHANGED, c, ChangeType.ADDED),
                     detector.getChanges());

        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!(seen.containsKey(c.getAbsoluteFile()) && seen.containsKey(a.getAbsoluteFile()))
                && System.nanoTime() < end) {
            Thread.sleep(100);
        }
        watch.stop();
        assertTrue(seen.get(c.getAbsoluteFile()).contains(ChangeType.ADDED));
        assertEquals(Set.of(ChangeType.DELETED), seen.get(a.getAbsoluteFile()));
    }

    @Test
    void aFolderWatchedAgainKeepsReportingWhenAnEarlierWatchIsStoppedTwice(@TempDir File dir) throws Exception {
        FolderWatch first = SingletonFileWatcherService.getInstance().watch(dir);
        first.stop();
        FolderWatch second = SingletonFileWatcherService.getInstance().watch(dir);
        first.stop();

        CountDownLatch added = new CountDownLatch(1);
        second.add((file, type) -> {
            if (file.getName().equals("d.txt") && type == ChangeType.ADDED) added.countDown();
        });
        Files.writeString(new File(dir, "d.txt").toPath(), "delta");

        assertTrue(added.await(20, TimeUnit.SECONDS));
        second.stop();
    }

    @Test
    void aFolderIsWatchedAgainWhileItsLastWatchIsStopping(@TempDir File dir) throws Exception {
        FileWatcherService service = new FileWatcherService();
        Thread loop = new Thread(service::start);
        loop.setDaemon(true);
        loop.start();
        FolderWatch first = service.watch(dir);
        Thread stopping = new Thread(() -> {
            try {
                first.stop();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        stopping.setDaemon(true);

        // The service is held while the last watch stops, as a concurrent watch call holds it.
        FolderWatch second = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
            synchronized (service) {
                stopping.start();
                while (stopping.isAlive() && stopping.getState() != Thread.State.BLOCKED) Thread.onSpinWait();
                return service.watch(dir);
            }
        });
        CountDownLatch added = new CountDownLatch(1);
        second.add((file, type) -> {
            if (file.getName().equals("e.txt") && type == ChangeType.ADDED) added.countDown();
        });
        Files.writeString(new File(dir, "e.txt").toPath(), "epsilon");

        assertTrue(added.await(20, TimeUnit.SECONDS));
        second.stop();
        loop.interrupt();
        service.stop();
    }
}
