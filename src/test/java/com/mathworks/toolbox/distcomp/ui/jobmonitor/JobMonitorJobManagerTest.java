package com.mathworks.toolbox.distcomp.ui.jobmonitor;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.AutomatedConsumerFactory;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.SimpleCredentialProvider;
import com.mathworks.toolbox.distcomp.mjs.datastore.ByteArrayItem;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerAuthorisationContext;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerRemote;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerService;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.ListenerInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskInfo;
import com.mathworks.toolbox.distcomp.ui.profile.model.ProfileManager;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Job: the job monitor lists the jobs of the job manager running on this machine (the engine's
 * helper hands it an update provider over the cluster client), Update Now lists a job submitted
 * since, and each row shows the job's tasks (their count, and by state in its tool tip); a task for a
 * job it does not hold is refused with the storage's text.
 */
class JobMonitorJobManagerTest {

    private static final String PORT_PROPERTY = "com.mathworks.toolbox.distcomp.registry_port";

    @TempDir
    Path fDir;

    @Test
    void monitorListsTheJobManagersJobsAndUpdateShowsANewOne() throws Exception {
        final int registryPort = freePort();
        final Process jobManagerProcess = startJobManager(registryPort);
        System.setProperty(PORT_PROPERTY, Integer.toString(registryPort));
        final JFrame[] frame = new JFrame[1];
        try {
            final JobManagerProxy jobManager = awaitJobManager(registryPort, fDir.resolve("jm.log"));
            final String user = System.getProperty("user.name");
            final JobManagerAuthorisationContext context =
                    new JobManagerAuthorisationContext(jobManager, new AutomatedConsumerFactory());
            context.setCurrentUser(new UserIdentity(user));
            submit(jobManager, context, user, 2);

            final JobMonitorUI[] ui = new JobMonitorUI[1];
            SwingUtilities.invokeAndWait(() -> {
                ui[0] = JobMonitorUI.create(ProfileManager.Provider.INSTANCE.getProfileManager());
                frame[0] = new JFrame("Job Monitor");
                frame[0].add(ui[0]);
                frame[0].pack();
                frame[0].setVisible(true);
            });
            final JTable table = (JTable) onEdt(() -> named(ui[0], "JobsTable"));
            SwingUtilities.invokeAndWait(() -> ui[0].updateProfile("Processes"));
            assertEquals(Arrays.asList("1 " + user + " 2 pending Independent job"), awaitRows(table, 1));

            submit(jobManager, context, user, 3);
            SwingUtilities.invokeAndWait(() -> ((AbstractButton) named(ui[0], "UpdatePanel.UpdateButton")).doClick());
            assertEquals(Arrays.asList("1 " + user + " 2 pending Independent job",
                                       "2 " + user + " 3 pending Independent job"), awaitRows(table, 2));
            final String[] tasks = new String[1];
            SwingUtilities.invokeAndWait(() -> tasks[0] = ((javax.swing.JComponent) table.prepareRenderer(
                    table.getCellRenderer(1, 4), 1, 4)).getToolTipText());
            assertEquals("Job 2 tasks: 0 finished, 0 with errors, 0 with warnings, 0 running, 3 pending", tasks[0]);

            // A task for a job that the job manager does not hold is refused with the storage's text.
            final Exception refused = assertThrows(Exception.class, () -> jobManager.getJobAccess().createTask(context,
                    new Uuid[] {UuidFactory.generate()}, new TaskInfo[] {new TaskInfo("Task1", 0, false, 1, 1,
                    new ByteArrayItem(new byte[] {1}), new ByteArrayItem(new byte[0]), "rand", new ListenerInfo[0])}));
            assertEquals("The job or task does not exist in the storage of the job manager.", refused.getMessage());
        } finally {
            System.clearProperty(PORT_PROPERTY);
            if (frame[0] != null) {
                SwingUtilities.invokeAndWait(() -> frame[0].dispose());
            }
            jobManagerProcess.destroyForcibly().waitFor(20, TimeUnit.SECONDS);
        }
    }

    /** A job of independent type with tasks that name their function, as the engine's client makes them. */
    private static void submit(final JobManagerProxy jobManager, final JobManagerAuthorisationContext context,
                               final String user, final int tasks) throws Exception {
        final Uuid job = jobManager.createJob(context, JobInfo.createJobDefaults(
                3, user, "R37", new SimpleCredentialProvider(new UserCredentials(new UserIdentity(user)))));
        final Uuid[] jobs = new Uuid[tasks];
        final TaskInfo[] infos = new TaskInfo[tasks];
        for (int i = 0; i < tasks; i++) {
            jobs[i] = job;
            infos[i] = new TaskInfo("Task" + (i + 1), 0, false, 1, 1, new ByteArrayItem(new byte[] {1}),
                                    new ByteArrayItem(new byte[0]), "rand", new ListenerInfo[0]);
        }
        jobManager.getJobAccess().createTask(context, jobs, infos);
    }

    /** The rows (ID, user, tasks, state, description) once the table holds the number given. */
    private static List<String> awaitRows(final JTable table, final int count) throws Exception {
        final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        final List<String> rows = new ArrayList<>();
        while (true) {
            rows.clear();
            SwingUtilities.invokeAndWait(() -> {
                for (int r = 0; r < table.getRowCount(); r++) {
                    rows.add(table.getValueAt(r, 0) + " " + table.getValueAt(r, 1) + " " + table.getValueAt(r, 4)
                             + " " + table.getValueAt(r, 5) + " " + table.getValueAt(r, 7));
                }
            });
            if (rows.size() >= count || System.nanoTime() > end) {
                return rows;
            }
            Thread.sleep(300);
        }
    }

    private Process startJobManager(final int registryPort) throws Exception {
        final File root = Files.createDirectories(fDir.resolve("root")).toFile();
        final File folder = Files.createDirectories(fDir.resolve("jm")).toFile();
        return new ProcessBuilder(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-Djava.rmi.server.hostname=127.0.0.1",
                "--patch-module", "java.rmi=" + new File("target/patch/java.rmi").getAbsolutePath(),
                "--add-exports", "java.rmi/java.rmi.activation=ALL-UNNAMED",
                "--add-exports", "java.base/sun.security.x509=ALL-UNNAMED",
                "--add-exports", "java.base/sun.net.dns=ALL-UNNAMED",
                "--add-opens", "java.logging/java.util.logging=ALL-UNNAMED",
                "-cp", System.getProperty("java.class.path"), JobManagerService.class.getName(),
                root.getPath(), folder.getPath(), "-p", Integer.toString(freePort() - 7),
                "-r", Integer.toString(registryPort))
                .redirectErrorStream(true).redirectOutput(fDir.resolve("jm.log").toFile()).start();
    }

    private static JobManagerProxy awaitJobManager(final int registryPort, final Path log) throws Exception {
        final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(90);
        while (true) {
            try {
                return ((JobManagerRemote) LocateRegistry.getRegistry("localhost", registryPort)
                        .lookup("default_jobmanager")).getJobManagerProxy();
            } catch (java.rmi.RemoteException | java.rmi.NotBoundException notYet) {
                assertTrue(System.nanoTime() < end, () -> "the job manager binds its name; log: " + read(log));
                Thread.sleep(500);
            }
        }
    }

    private static String read(final Path log) {
        try {
            return new String(Files.readAllBytes(log), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return e.toString();
        }
    }

    private static Component named(final Component c, final String name) {
        if (name.equals(c.getName())) {
            return c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                final Component found = named(child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static <T> T onEdt(Callable<T> read) throws Exception {
        FutureTask<T> task = new FutureTask<T>(read);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }
}
