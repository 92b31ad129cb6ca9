// Local scheduler, as the engine's scheduler API uses it: the worker limit is set, two tasks run as
// local worker processes (the engine worker stand-in stubs/bin/engine-worker), their logs in the job
// folder, and the states are read until both are done.
//   jshell --class-path target/classes:$(cat cp.txt) examples/043_local.jsh
import com.mathworks.toolbox.distcomp.local.*;
import java.nio.file.*;

LocalScheduler scheduler = LocalScheduler.getInstance();
int limit = Integer.getInteger("workers", 1);
scheduler.setMaximumNumberOfWorkers(limit);
Path job = Files.createTempDirectory("Job1");
String worker = Paths.get("stubs/bin/engine-worker").toAbsolutePath().toString();
String[] names = {"MDCE_JOB_LOCATION", "MDCE_TASK_LOCATION", "ENGINE_WORKER_SECONDS"};
TaskCommand[] tasks = new TaskCommand[2];
for (int i = 0; i < 2; i++) {
    String[] values = {job.toString(), "Job1/Task" + (i + 1), "2"};
    tasks[i] = TaskCommand.getNewInstance(new String[]{worker, "-dmlworker", "task" + (i + 1)}, names, values,
            job.resolve("Task" + (i + 1) + ".log").toString());
    tasks[i].submit();
}
Thread.sleep(1000);
System.out.println("limit " + limit + ": " + tasks[0].getState() + ", " + tasks[1].getState());
while (!tasks[0].isDone() || !tasks[1].isDone()) Thread.sleep(200);
for (int i = 0; i < 2; i++) {
    System.out.println("Task" + (i + 1) + " " + tasks[i].getState() + ", log:");
    System.out.print(Files.readString(job.resolve("Task" + (i + 1) + ".log")));
}
/exit
