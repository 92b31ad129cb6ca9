package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.toolbox.distcomp.service.ExportConfigInfo;
import com.mathworks.toolbox.distcomp.util.ByteArrayItem;
import com.mathworks.toolbox.distcomp.workunit.JobAccess;
import com.mathworks.toolbox.distcomp.workunit.JobAccessLocal;
import com.mathworks.toolbox.distcomp.workunit.JobInfo;
import com.mathworks.toolbox.distcomp.workunit.JobMLType;
import com.mathworks.toolbox.distcomp.workunit.TaskInfo;
import com.mathworks.toolbox.distcomp.workunit.WorkUnit;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitAccess;
import net.jini.id.Uuid;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.MarshalledObject;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job: the older job manager starts without the activation system (its own start with no activation ID, on a
 * folder of its own), and a client creates a job of two tasks through its proxy and submits it; the job is
 * queued for a worker. Runs in its own process: the job manager needs the activation stand-in.
 */
class OlderJobManagerTest {

    @Test
    void jobOfTwoTasksIsCreatedAndQueued(@TempDir Path dir) throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "--add-opens", "java.logging/java.util.logging=ALL-UNNAMED",
                "--patch-module", "java.rmi=" + new File("target/patch/java.rmi").getAbsolutePath(),
                "--add-exports", "java.rmi/java.rmi.activation=ALL-UNNAMED",
                "-cp", System.getProperty("java.class.path"), Client.class.getName(), dir.resolve("jm").toString())
                .redirectErrorStream(true).redirectOutput(dir.resolve("out").toFile()).start();
        assertTrue(p.waitFor(120, TimeUnit.SECONDS));
        String out = Files.readString(dir.resolve("out"));
        assertEquals(0, p.exitValue(), out);
        assertTrue(out.contains("tasks 2 of 2, job queued: true, jobs 1"), out);
        assertTrue(Files.isDirectory(dir.resolve("jm")), out);
    }

    /** The client: starts the job manager, then talks to it through its proxy as a client does. */
    public static final class Client {
        public static void main(String[] args) throws Exception {
            // No activation ID: the start the job manager's own code offers without the activation system
            // (the test class cannot name the activation stand-in's types, which only the run patches in).
            JobManagerImpl jm = (JobManagerImpl) JobManagerImpl.class.getConstructor(
                    Class.forName("java.rmi.activation.ActivationID"), MarshalledObject.class)
                    .newInstance(null, new MarshalledObject<>(new String[] {args[0]}));
            JobManagerProxy proxy = (JobManagerProxy) jm.getDistcompProxy();
            ExportConfigInfo.setDataStoreSize(1 << 20);
            Uuid job = proxy.createJob(new JobInfo("twotasks", Long.MAX_VALUE, "", Integer.MAX_VALUE, 1, false,
                    new String[0], new String[0], new byte[0], null, null, JobMLType.STANDARD_JOB, 0, "user", null));
            JobAccessLocal access = proxy.getJobAccess();
            TaskInfo[] tasks = new TaskInfo[2];
            for (int i = 0; i < tasks.length; i++) {
                tasks[i] = new TaskInfo(i + 1, false, 0, 1, new ByteArrayItem(("in" + i).getBytes()),
                        new ByteArrayItem("f".getBytes()), 0, null);
            }
            Uuid[] created = access.createTask(new Uuid[] {job, job}, tasks);
            ((JobAccess) access).submit(new Uuid[] {job}, new Uuid[][] {null});
            int state = ((WorkUnitAccess) access).getState(new Uuid[] {job})[0];
            System.out.println("tasks " + created.length + " of " + ((JobAccess) access).getTasks(new Uuid[] {job})[0].length
                    + ", job queued: " + (state == WorkUnit.QUEUED_STATE) + ", jobs " + proxy.getJobs().length);
            System.exit(0);
        }
    }
}
