package com.mathworks.toolbox.distcomp.logging;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import com.mathworks.toolbox.distcomp.workunit.TaskAccess;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Records sent to the socket log receiver land in the rotating log files. */
class ClusterLoggingTest {

    @Test
    void socketRecordsReachRotatingFiles(@TempDir File dir) throws Exception {
        final String pattern = new File(dir, "service.%g.log").getPath();
        final RotatingFileHandler files = new RotatingFileHandler(pattern, 400, 50, false);
        files.setFormatter(new SimpleFormatter());
        final int port = SocketLogRecordReceiver.startSocketLogRecordReceiver(files);
        final SocketLogRecordHandler sender = new SocketLogRecordHandler(port);
        for (int i = 0; i < 20; i++) {
            sender.publish(new LogRecord(Level.INFO, "worker record " + i));
        }
        sender.close();

        final long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !logs(dir).contains("worker record 19")) {
            Thread.sleep(50);
        }
        files.close();
        final String logs = logs(dir);
        assertTrue(logs.contains("worker record 0") && logs.contains("worker record 19"), logs);
        // The 400-byte limit rotated the earlier records into the next file.
        assertTrue(new File(dir, "service.1.log").length() > 0);
    }

    @Test
    void closedFileHandlerLeavesNoLogFileOpen(@TempDir File dir) throws Exception {
        final DistcompFileHandler handler = new DistcompFileHandler(new File(dir, "client.%g.log").getPath(),
                false, Level.INFO, 2, 4000, new SimpleFormatter());
        handler.publish(new LogRecord(Level.INFO, "client record"));
        handler.close();
        assertTrue(new String(Files.readAllBytes(new File(dir, "client.0.log").toPath()), StandardCharsets.UTF_8).contains("client record"));
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                final String open = Files.readSymbolicLink(fd.toPath()).toString();
                assertFalse(open.startsWith(dir.getCanonicalPath()), open);
            } catch (java.io.IOException gone) {
                // the descriptor that listed the folder
            }
        }
    }

    @Test
    void closedTaskHandlerEndsItsSendingThread() throws Exception {
        final CompletableFuture<Thread> sender = new CompletableFuture<Thread>();
        final TaskAccess access = (TaskAccess) Proxy.newProxyInstance(TaskAccess.class.getClassLoader(),
                new Class<?>[] {TaskAccess.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addToLogOutput")) {
                        sender.complete(Thread.currentThread());
                    }
                    return null;
                });
        final TaskHandler handler = new TaskHandler(access);
        handler.setTaskIDAndLevel(UuidFactory.generate(), 4);
        handler.publish(new LogRecord(Level.INFO, "task record"));
        final Thread thread = sender.get(10, TimeUnit.SECONDS);
        handler.close();
        thread.join(10000);
        assertFalse(thread.isAlive(), thread.getName());
    }

    @Test
    void clearedTaskHandlerSendsNoTextOfTheOldTaskToTheNextTask() throws Exception {
        final Map<Object, StringBuilder> sent = new ConcurrentHashMap<Object, StringBuilder>();
        final CountDownLatch second = new CountDownLatch(1);
        final TaskAccess access = (TaskAccess) Proxy.newProxyInstance(TaskAccess.class.getClassLoader(),
                new Class<?>[] {TaskAccess.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addToLogOutput")) {
                        final Object task = ((Object[]) args[0])[0];
                        sent.computeIfAbsent(task, t -> new StringBuilder()).append(((String[]) args[1])[0]);
                        if (sent.get(task).toString().contains("second task record")) {
                            second.countDown();
                        }
                    }
                    return null;
                });
        final TaskHandler handler = new TaskHandler(access);
        final Uuid firstTask = UuidFactory.generate();
        final Uuid secondTask = UuidFactory.generate();
        handler.setTaskIDAndLevel(firstTask, 2);
        handler.publish(new LogRecord(Level.INFO, "first task record"));
        handler.clearTaskIDAndLevel();
        handler.setTaskIDAndLevel(secondTask, 2);
        handler.publish(new LogRecord(Level.INFO, "second task record"));
        handler.flush();
        assertTrue(second.await(10, TimeUnit.SECONDS));
        handler.close();
        assertFalse(sent.get(secondTask).toString().contains("first task record"), sent.get(secondTask).toString());
    }

    private static String logs(File dir) throws Exception {
        final StringBuilder all = new StringBuilder();
        for (int g = 0; g < 50; g++) {
            final File f = new File(dir, "service." + g + ".log");
            if (f.exists()) {
                all.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            }
        }
        return all.toString();
    }
}
