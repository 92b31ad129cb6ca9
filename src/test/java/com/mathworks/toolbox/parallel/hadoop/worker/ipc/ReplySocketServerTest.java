package com.mathworks.toolbox.parallel.hadoop.worker.ipc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.toolbox.parallel.hadoop.MatlabConfiguration;
import com.mathworks.toolbox.parallel.hadoop.worker.MvmPool;
import com.mathworks.toolbox.parallel.hadoop.worker.WorkerPoolManagerFolder;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.IWorkerPoolRequest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.apache.hadoop.conf.Configuration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The worker pool manager's reply server answers a client's request over the local IPC socket. */
class ReplySocketServerTest {

    @Test
    void clientPingIsAnsweredWhileTheServerRuns(@TempDir Path dir) throws Exception {
        WorkerPoolManagerFolder folder = WorkerPoolManagerFolder.createAsOwner(dir, "wpm", 1);
        WorkerPoolManagerImpl manager = new WorkerPoolManagerImpl(
                new MvmPool(new MatlabConfiguration(new Configuration()).getMhlmEnvironment(), dir.toFile()), folder);
        // As the server's own dispatcher: the request is read, run on the manager, and its answer written.
        IDispatcher dispatcher = request -> ByteBufferSerializer.serialize(
                ByteBufferSerializer.deserialize(request, IWorkerPoolRequest.class).dispatch(manager));
        WorkerPoolManagerFolder clientFolder = WorkerPoolManagerFolder.createAsClient(dir, "wpm");
        try (WorkerPoolManagerClient client = new WorkerPoolManagerClient(clientFolder.getEndpoint(), clientFolder, 2)) {
            ReplySocketServer server = new ReplySocketServer(folder.getEndpoint(), dispatcher);
            server.asyncRun();
            assertTrue(client.ping(5, TimeUnit.SECONDS));
            server.close();
            assertTrue(server.awaitTermination(10, TimeUnit.SECONDS));
            assertFalse(client.ping(1, TimeUnit.SECONDS));
        } finally {
            manager.close();
        }
    }

    /**
     * The server as its launch script starts it: one process per name holds the name (a second
     * start leaves at once), answers a client's ping, and leaves once idle.
     */
    @Test
    void serverStartedFromItsMainAnswersUntilIdle(@TempDir Path dir) throws Exception {
        String name = "wpm" + ProcessHandle.current().pid();
        Process server = startServer(dir, name);
        long deadline = System.currentTimeMillis() + 30000;
        while (!Files.exists(dir.resolve(name).resolve("endpoint")) && System.currentTimeMillis() < deadline)
            Thread.sleep(100);
        WorkerPoolManagerFolder clientFolder = WorkerPoolManagerFolder.createAsClient(dir, name);
        try (WorkerPoolManagerClient client = new WorkerPoolManagerClient(clientFolder.getEndpoint(), clientFolder, 2)) {
            assertTrue(client.ping(5, TimeUnit.SECONDS));
        }
        Process second = startServer(dir, name);
        assertTrue(second.waitFor(30, TimeUnit.SECONDS));
        assertEquals(0, second.exitValue());
        assertTrue(server.isAlive());
        assertTrue(server.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, server.exitValue());
    }

    private static Process startServer(Path dir, String name) throws Exception {
        return new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-Dmathworks.hadoop.workerpoolmanager.IdleProcessTimeout=20000",
                "-cp", System.getProperty("java.class.path"), WorkerPoolManagerServer.class.getName(),
                name, dir.resolve("logs").toString())
                .directory(dir.toFile()).inheritIO().start();
    }
}
