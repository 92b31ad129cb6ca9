package com.mathworks.toolbox.parallel.hadoop.worker.ipc;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.toolbox.parallel.hadoop.MatlabConfiguration;
import com.mathworks.toolbox.parallel.hadoop.worker.MvmPool;
import com.mathworks.toolbox.parallel.hadoop.worker.WorkerPoolManagerFolder;
import com.mathworks.toolbox.parallel.hadoop.worker.ipc.messages.IWorkerPoolRequest;

import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.apache.hadoop.conf.Configuration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 4: the worker pool manager's reply server answers a client's request over the local IPC socket. */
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
}
