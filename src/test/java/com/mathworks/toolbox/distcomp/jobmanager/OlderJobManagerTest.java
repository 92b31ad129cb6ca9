package com.mathworks.toolbox.distcomp.jobmanager;

import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.toolbox.distcomp.service.ExportConfigInfo;
import com.mathworks.toolbox.distcomp.util.ByteArrayItem;
import com.mathworks.toolbox.distcomp.util.ByteBufferItem;
import com.mathworks.toolbox.distcomp.util.LargeDataInvoker;
import com.mathworks.toolbox.distcomp.util.LargeDataItem;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.distcomp.worker.PersistentWorkerConfiguration;
import com.mathworks.toolbox.distcomp.worker.WorkerImpl;
import com.mathworks.toolbox.distcomp.workunit.JobAccess;
import com.mathworks.toolbox.distcomp.workunit.JobAccessLocal;
import com.mathworks.toolbox.distcomp.workunit.JobInfo;
import com.mathworks.toolbox.distcomp.workunit.JobMLType;
import com.mathworks.toolbox.distcomp.workunit.TaskAccessLocal;
import com.mathworks.toolbox.distcomp.workunit.TaskInfo;
import com.mathworks.toolbox.distcomp.workunit.WorkUnit;
import com.mathworks.toolbox.distcomp.workunit.WorkUnitAccess;
import net.jini.config.ConfigurationProvider;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.discovery.LookupLocatorDiscovery;
import net.jini.id.Uuid;
import net.jini.lookup.JoinManager;
import net.jini.lookup.ServiceIDListener;
import net.jini.lookup.entry.Name;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.MarshalledObject;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job: the older job manager and worker run a job of two tasks (examples/043_olderjob.jsh). The job manager
 * starts without the activation system (its own start with no activation ID, on a folder of its own) and
 * joins the Jini lookup service; a client creates a job of two tasks through its proxy and submits it, and
 * the job is queued; the worker, started the same way on the configuration kept in its folder, finds the job
 * manager through the lookup service and runs both tasks in the engine stand-in, which hands each task's
 * input back as its output. Runs in its own process: the services need the activation stand-in.
 */
class OlderJobManagerTest {

    private static final String WORKER = "com.mathworks.toolbox.distcomp.mlworker";

    @Test
    void jobOfTwoTasksIsQueuedThenRunByAWorkerThatFindsItsJobManager(@TempDir Path dir) throws Exception {
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-Djava.library.path=" + System.getProperty("java.library.path"), "-Djava.rmi.server.hostname=127.0.0.1",
                "--add-opens", "java.logging/java.util.logging=ALL-UNNAMED",
                "--patch-module", "java.rmi=" + new File("target/patch/java.rmi").getAbsolutePath(),
                "--add-exports", "java.rmi/java.rmi.activation=ALL-UNNAMED",
                "-cp", System.getProperty("java.class.path"), Client.class.getName(), dir.toString())
                .redirectErrorStream(true).redirectOutput(dir.resolve("out").toFile()).start();
        assertTrue(p.waitFor(120, TimeUnit.SECONDS));
        String out = Files.readString(dir.resolve("out"));
        assertEquals(0, p.exitValue(), out);
        assertTrue(out.contains("tasks 2 of 2, job queued: true, jobs 1"), out);
        assertTrue(out.contains("job finished: true, outputs [in0, in1]"), out);
        assertTrue(Files.isDirectory(dir.resolve("jm")), out);
    }

    /** A client that set no data store size still gets the job manager's answer (createJob's path). */
    @Test
    void aCallWithNoDataStoreSizeReturnsItsResult() throws Exception {
        assertEquals("job", new LargeDataInvoker(1000).setInvokeWithDataStore(() -> "job"));
    }

    /** Plays the cluster daemon (the lookup service, the job manager, the worker) and the client. */
    public static final class Client {
        public static void main(String[] args) throws Exception {
            final int lookupPort;
            try (ServerSocket socket = new ServerSocket(0)) {
                lookupPort = socket.getLocalPort();
            }
            java.lang.reflect.Constructor<?> reggie = Class.forName("com.sun.jini.reggie.TransientRegistrarImpl")
                    .getDeclaredConstructor(String[].class, com.sun.jini.start.LifeCycle.class);
            reggie.setAccessible(true);
            reggie.newInstance(new String[] {"examples/040_lookup.config",
                "com.sun.jini.reggie.initialUnicastDiscoveryPort=" + lookupPort}, null);
            // No activation ID: the start the services' own code offers without the activation system
            // (the test class cannot name the activation stand-in's types, which only the run patches in).
            final Class<?> activationID = Class.forName("java.rmi.activation.ActivationID");
            JobManagerImpl jm = JobManagerImpl.class.getConstructor(activationID, MarshalledObject.class)
                    .newInstance(null, new MarshalledObject<>(new String[] {args[0] + "/jm"}));
            JobManagerProxy proxy = (JobManagerProxy) jm.getDistcompProxy();
            new JoinManager(proxy, new Entry[] {new Name(proxy.getName())}, (ServiceIDListener) null,
                    new LookupLocatorDiscovery(new LookupLocator[] {new LookupLocator("jini://localhost:" + lookupPort)}), null);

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
            TaskAccessLocal taskAccess = proxy.getTaskAccess();
            taskAccess.setTimeout(created, new long[] {Long.MAX_VALUE, Long.MAX_VALUE});
            ((JobAccess) access).submit(new Uuid[] {job}, new Uuid[][] {null});
            int state = ((WorkUnitAccess) access).getState(new Uuid[] {job})[0];
            System.out.println("tasks " + created.length + " of " + ((JobAccess) access).getTasks(new Uuid[] {job})[0].length
                    + ", job queued: " + (state == WorkUnit.QUEUED_STATE) + ", jobs " + proxy.getJobs().length);

            final String workerDir = args[0] + "/w";
            new PersistentWorkerConfiguration(ConfigurationProvider.getInstance(new String[] {"examples/043_worker.config",
                WORKER + ".persistenceDirectory=\"" + workerDir + "\"", WORKER + ".logDirectory=\"" + workerDir + "\"",
                WORKER + ".securityDir=\"" + workerDir + "\"", WORKER + ".lookupPort=" + lookupPort}), WORKER);
            MatlabRefStore.initMatlabRef(null, MatlabMCRFactory.getForCurrentMCR());
            WorkerImpl.class.getConstructor(activationID, MarshalledObject.class)
                    .newInstance(null, new MarshalledObject<>(new String[] {workerDir}));
            for (int i = 0; i < 300 && ((WorkUnitAccess) access).getState(new Uuid[] {job})[0] != WorkUnit.FINISHED_STATE; i++) {
                Thread.sleep(200);
            }
            StringBuilder outputs = new StringBuilder();
            for (LargeDataItem output : taskAccess.getOutputData(created)) {
                ByteBufferItem item = (ByteBufferItem) output;
                item.rewind();
                outputs.append(outputs.length() == 0 ? "" : ", ").append(new String(item.getData(item.getNumBytes())));
            }
            System.out.println("job finished: " + (((WorkUnitAccess) access).getState(new Uuid[] {job})[0] == WorkUnit.FINISHED_STATE)
                    + ", outputs [" + outputs + "]");
            System.exit(0);
        }
    }
}
