package com.mathworks.toolbox.distcomp.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Two tasks run as local worker processes of the engine stand-in, one at a time under a limit of one, in either order. */
class LocalSchedulerTest {

    @Test
    void theWorkerLimitQueuesOneTaskWhileTheOtherRunsAndBothLogTheirRun(@TempDir final Path job) throws Exception {
        LocalScheduler.getInstance().setMaximumNumberOfWorkers(1);
        // The token count follows once the scheduler has dispatched the change (see setMaximumNumberOfWorkers).
        for (int i = 0; i < 100 && LocalScheduler.getInstance().getNumberOfAvailableLicenses() != 1; i++) {
            Thread.sleep(50);
        }
        final String worker = Paths.get("stubs/bin/engine-worker").toAbsolutePath().toString();
        final String[] names = {"MDCE_TASK_LOCATION", "ENGINE_WORKER_SECONDS"};
        final TaskCommand[] tasks = new TaskCommand[2];
        for (int i = 0; i < 2; i++) {
            tasks[i] = TaskCommand.getNewInstance(new String[]{worker, "task" + i}, names,
                    new String[]{"Job1/Task" + i, "2"}, job.resolve("Task" + i + ".log").toString());
            tasks[i].submit();
        }
        // The two tasks race for the one token: while whichever took it runs (two seconds), the other waits.
        int running = -1;
        for (int i = 0; i < 400 && running < 0; i++) {
            running = "running".equals(tasks[0].getState()) ? 0 : "running".equals(tasks[1].getState()) ? 1 : -1;
            Thread.sleep(50);
        }
        assertTrue(running >= 0, "neither task started running");
        assertEquals("queued", tasks[1 - running].getState());
        final long deadline = System.currentTimeMillis() + 20000;
        while ((!tasks[0].isDone() || !tasks[1].isDone()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        for (int i = 0; i < 2; i++) {
            assertEquals("finished", tasks[i].getState());
            final String log = Files.readString(job.resolve("Task" + i + ".log"));
            assertTrue(log.contains("arg: task" + i) && log.contains("env: MDCE_TASK_LOCATION=Job1/Task" + i), log);
        }
    }
}
