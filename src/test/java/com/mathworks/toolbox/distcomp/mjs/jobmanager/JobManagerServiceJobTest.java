package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mathworks.toolbox.distcomp.mjs.auth.AuthorisationFailedException;
import com.mathworks.toolbox.distcomp.mjs.auth.Erasable;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.CredentialRole;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.EncryptedPlainCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.TransferableCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserIdentity;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.UserCredentials;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.AutomatedConsumerFactory;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.store.SimpleCredentialProvider;
import com.mathworks.toolbox.distcomp.mjs.datastore.ByteArrayItem;
import com.mathworks.toolbox.distcomp.mjs.datastore.ByteBufferItem;
import com.mathworks.toolbox.distcomp.mjs.datastore.LargeData;
import com.mathworks.toolbox.distcomp.mjs.storage.H2CredentialStorage;
import com.mathworks.toolbox.distcomp.mjs.storage.H2DatabaseConnectionPool;
import com.mathworks.toolbox.distcomp.mjs.workunit.JobInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.TaskInfo;
import com.mathworks.toolbox.distcomp.mjs.workunit.WorkUnit;
import net.jini.id.Uuid;

/**
 * The job manager and a worker group as processes, started from their mains as the cluster's
 * daemon would: the job manager binds its registry and keeps its storage in the folder it is
 * given, a second one on the same ports is refused, and a worker of a worker group registers.
 */
class JobManagerServiceJobTest {

    private static final String NAME = "default_jobmanager";

    private final List<Process> fProcesses = new ArrayList<>();

    @TempDir
    Path fDir;

    @AfterEach
    void stop() throws InterruptedException {
        for (Process p : fProcesses) {
            p.destroyForcibly().waitFor(20, TimeUnit.SECONDS);
        }
    }

    @Test
    void jobManagerStartsWithItsStorageAndASecondStartIsRefused() throws Exception {
        final int registryPort = freePort();
        final String basePort = Integer.toString(freePort() - 7);
        final File folder = dir("jm");
        start("jm.log", JobManagerService.class.getName(), dir("root").getPath(), folder.getPath(),
              "-p", basePort, "-r", Integer.toString(registryPort));
        awaitBound(registryPort);
        assertTrue(new File(folder, "database.mv.db").isFile(), "the job database is in the folder");

        final Process second = start("jm2.log", JobManagerService.class.getName(), dir("root").getPath(),
                                     dir("jm2").getPath(), "-p", basePort, "-r", Integer.toString(registryPort));
        assertTrue(second.waitFor(60, TimeUnit.SECONDS), "the second job manager ends");
        assertTrue(read("jm2.log").contains("Port already in use: " + registryPort), read("jm2.log"));
        assertEquals(Arrays.asList(NAME), Arrays.asList(LocateRegistry.getRegistry("127.0.0.1", registryPort).list()));
    }

    @Test
    void optionsGivenBeforeTheRootAndFolderAreTakenAsOptions() throws Exception {
        final int registryPort = freePort();
        final File folder = dir("jm");
        start("jm.log", JobManagerService.class.getName(), "-p", Integer.toString(freePort() - 7),
              "-r", Integer.toString(registryPort), dir("root").getPath(), folder.getPath());
        awaitBound(registryPort);
        assertTrue(new File(folder, "database.mv.db").isFile(), "the job database is in the folder");
    }

    @Test
    void workerOfAWorkerGroupRegistersWithTheJobManager() throws Exception {
        // The worker group looks the job manager up in the registry on its host's default port.
        final String basePort = Integer.toString(freePort() - 7);
        start("jm.log", JobManagerService.class.getName(), dir("root").getPath(), dir("jm").getPath(), "-p", basePort);
        awaitBound(1099);
        start("wg.log", "com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupService",
              dir("root").getPath(), NAME, dir("wg").getPath(), "worker1", "127.0.0.1");
        final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(90);
        while (!read("jm.log").contains("Added Worker [name=worker1, host=127.0.0.1], pool size is now 1")) {
            assertTrue(System.nanoTime() < end, read("wg.log") + read("jm.log"));
            Thread.sleep(500);
        }
        final JobManagerProxy jobManager = ((JobManagerRemote) LocateRegistry.getRegistry("127.0.0.1", 1099)
                .lookup(NAME)).getJobManagerProxy();
        while (!Arrays.toString(jobManager.getIdleWorkers()).equals("[Worker [name=worker1, host=127.0.0.1]]")) {
            assertTrue(System.nanoTime() < end, "the job manager lists the worker as idle: " + read("jm.log"));
            Thread.sleep(500);
        }
    }

    @Test
    void aJobOfThreeTasksRunsOnTheWorkerAndEachTaskHandsBackItsArguments() throws Exception {
        // The client's submit runs the tasks on the worker's Java engine path; the engine stand-in
        // hands each task's input back as its output.
        start("jm.log", JobManagerService.class.getName(), dir("root").getPath(), dir("jm").getPath(),
              "-p", Integer.toString(freePort() - 7));
        awaitBound(1099);
        start("wg.log", "com.mathworks.toolbox.distcomp.mjs.worker.WorkerGroupService",
              dir("root").getPath(), NAME, dir("wg").getPath(), "worker1", "127.0.0.1");
        final JobManagerProxy jobManager = ((JobManagerRemote) LocateRegistry.getRegistry("127.0.0.1", 1099)
                .lookup(NAME)).getJobManagerProxy();
        final UserIdentity user = new UserIdentity("bob");
        final JobManagerAuthorisationContext context = new JobManagerAuthorisationContext(jobManager, new AutomatedConsumerFactory());
        context.setCurrentUser(user);
        final Uuid job = jobManager.createJob(context, JobInfo.createJobDefaults(
                0, "bob", "R37", new SimpleCredentialProvider(new UserCredentials(user))));
        final TaskInfo[] tasks = {new TaskInfo(), new TaskInfo(), new TaskInfo()};
        for (int i = 0; i < tasks.length; i++) {
            tasks[i].setInputData(new ByteArrayItem(new byte[] {(byte) (i + 1), 7}));
        }
        final Uuid[] taskIDs = jobManager.getJobAccess().createTask(context, new Uuid[] {job, job, job}, tasks);
        // A job submitted before any worker has joined is cancelled as unschedulable: wait for the worker.
        final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(120);
        while (!read("jm.log").contains("Added Worker [name=worker1, host=127.0.0.1], pool size is now 1")) {
            assertTrue(System.nanoTime() < end, read("wg.log") + read("jm.log"));
            Thread.sleep(500);
        }
        jobManager.getJobAccess().submit(context, new Uuid[] {job}, new Uuid[][] {{}});

        while (jobManager.getJobAccess().getState(new Uuid[] {job})[0] != WorkUnit.FINISHED_STATE) {
            assertTrue(System.nanoTime() < end, read("wg.log") + read("jm.log"));
            Thread.sleep(500);
        }
        assertEquals(Arrays.toString(new int[] {WorkUnit.FINISHED_STATE, WorkUnit.FINISHED_STATE, WorkUnit.FINISHED_STATE}),
                     Arrays.toString(jobManager.getTaskAccess().getState(taskIDs)));
        final List<String> outputs = new ArrayList<>();
        for (LargeData output : jobManager.getTaskAccess().getOutputData(context, taskIDs)) {
            ((ByteBufferItem) output).rewind();
            outputs.add(Arrays.toString(((ByteBufferItem) output).getData(100)));
        }
        assertEquals(Arrays.asList("[1, 7]", "[2, 7]", "[3, 7]"), outputs);
    }

    @Test
    void largeJobDataMovesThroughTheDataStoreAndComesBackWhole() throws Exception {
        final int registryPort = freePort();
        start("jm.log", JobManagerService.class.getName(), dir("root").getPath(), dir("jm").getPath(),
              "-p", Integer.toString(freePort() - 7), "-r", Integer.toString(registryPort));
        awaitBound(registryPort);
        final JobManagerProxy jobManager = ((JobManagerRemote) LocateRegistry.getRegistry("127.0.0.1", registryPort)
                .lookup(NAME)).getJobManagerProxy();
        final UserIdentity user = new UserIdentity("bob");
        final JobManagerAuthorisationContext context = new JobManagerAuthorisationContext(jobManager, new AutomatedConsumerFactory());
        context.setCurrentUser(user);
        final Uuid job = jobManager.createJob(context, JobInfo.createJobDefaults(
                0, "bob", "R37", new SimpleCredentialProvider(new UserCredentials(user))));
        final byte[] data = new byte[12_000_000];
        new java.util.Random(5).nextBytes(data);
        final ByteBufferItem item = new ByteBufferItem(data.length);
        item.putData(data);
        item.rewind();

        jobManager.getJobAccess().setJobScopeData(context, new Uuid[] {job}, new LargeData[] {item});
        final ByteBufferItem back = (ByteBufferItem) jobManager.getJobAccess().getJobScopeData(context, new Uuid[] {job})[0];
        back.rewind();
        assertTrue(Arrays.equals(data, back.getData(Integer.MAX_VALUE)), "the data comes back whole");
        assertTrue(read("jm.log").contains("Streaming data via data store for item of size: 12000000"), read("jm.log"));
    }

    @Test
    void atSecurityLevelTwoAUserSignsInWithAPasswordAndAWrongOneIsRefused() throws Exception {
        final int registryPort = freePort();
        final String exportPort = Integer.toString(freePort());
        final Path config = fDir.resolve("level2.json");
        Files.write(config, new String(Files.readAllBytes(Path.of("examples/041_jobmanager_level2.json")), StandardCharsets.UTF_8)
                .replace("/tmp/jmsec", dir("jm").getPath()).replace("/tmp/root", dir("root").getPath())
                .replace("27357", exportPort).getBytes(StandardCharsets.UTF_8));
        start("jm.log", JobManagerService.class.getName(), dir("root").getPath(), dir("jm").getPath(),
              "-c", config.toString(), "-r", Integer.toString(registryPort));
        awaitBound(registryPort);
        final JobManagerProxy jobManager = ((JobManagerRemote) LocateRegistry.getRegistry("127.0.0.1", registryPort)
                .lookup(NAME)).getJobManagerProxy();
        assertEquals(2, jobManager.getSecurityLevel());
        final UserIdentity alice = new UserIdentity("alice");

        final JobManagerAuthorisationContext first = new JobManagerAuthorisationContext(jobManager, passwords("secret1"));
        first.setCurrentUser(alice);
        assertTrue(jobManager.userExists2(alice), "the new user is kept with her password");
        first.revokeAuthentication(alice);

        final JobManagerAuthorisationContext wrong = new JobManagerAuthorisationContext(jobManager, passwords("wrong"));
        final Exception refused = assertThrows(AuthorisationFailedException.TransferableAuthorisationFailedException.class,
                                               () -> wrong.setCurrentUser(alice));
        assertEquals("Invalid password for user alice.", refused.getMessage());
        new JobManagerAuthorisationContext(jobManager, passwords("secret1")).setCurrentUser(alice);
    }

    @Test
    void atSecurityLevelsZeroAndOneAUserIsLetInWithNoPassword() throws Exception {
        // Level 0 lets in anyone, even a user who is not among the allowed ones; level 1 takes the
        // user's name alone. No password is given to either.
        for (String[] levelAndUser : new String[][] {{"0", "mallory"}, {"1", "alice"}}) {
            final int registryPort = freePort();
            final Path config = fDir.resolve("level" + levelAndUser[0] + ".json");
            Files.write(config, new String(Files.readAllBytes(Path.of("examples/041_jobmanager_level2.json")), StandardCharsets.UTF_8)
                    .replace("/tmp/jmsec", dir("jm" + levelAndUser[0]).getPath()).replace("/tmp/root", dir("root").getPath())
                    .replace("27357", Integer.toString(freePort()))
                    .replace("\"securityLevel\": \"2\"", "\"securityLevel\": \"" + levelAndUser[0] + "\"")
                    .getBytes(StandardCharsets.UTF_8));
            final Process jm = start("jm.log", JobManagerService.class.getName(), dir("root").getPath(),
                  dir("jm" + levelAndUser[0]).getPath(), "-c", config.toString(), "-r", Integer.toString(registryPort));
            awaitBound(registryPort);
            final JobManagerProxy jobManager = ((JobManagerRemote) LocateRegistry.getRegistry("127.0.0.1", registryPort)
                    .lookup(NAME)).getJobManagerProxy();
            assertEquals(Integer.parseInt(levelAndUser[0]), jobManager.getSecurityLevel());
            new JobManagerAuthorisationContext(jobManager, new AutomatedConsumerFactory())
                    .setCurrentUser(new UserIdentity(levelAndUser[1]));
            jm.destroyForcibly().waitFor(20, TimeUnit.SECONDS);
        }
    }

    @Test
    void aCancelledJobEndsWithItsTasksFinishedWithTheCancelMessage() throws Exception {
        // A client of the job manager's access proxies, as the engine's client is: a job of two
        // tasks, cancelled before it runs.
        final int registryPort = freePort();
        start("jm.log", JobManagerService.class.getName(), dir("root").getPath(), dir("jm").getPath(),
              "-p", Integer.toString(freePort() - 7), "-r", Integer.toString(registryPort));
        awaitBound(registryPort);
        final JobManagerProxy jobManager = ((JobManagerRemote) LocateRegistry.getRegistry("127.0.0.1", registryPort)
                .lookup(NAME)).getJobManagerProxy();
        final UserIdentity user = new UserIdentity("bob");
        final JobManagerAuthorisationContext context = new JobManagerAuthorisationContext(jobManager, new AutomatedConsumerFactory());
        context.setCurrentUser(user);
        final Uuid job = jobManager.createJob(context, JobInfo.createJobDefaults(
                0, "bob", "R37", new SimpleCredentialProvider(new UserCredentials(user))));
        final TaskInfo[] tasks = {new TaskInfo(), new TaskInfo()};
        for (TaskInfo task : tasks) {
            task.setInputData(new ByteArrayItem(new byte[] {1, 2, 3}));
        }
        final Uuid[] taskIDs = jobManager.getJobAccess().createTask(context, new Uuid[] {job, job}, tasks);
        assertEquals(Arrays.toString(new int[] {WorkUnit.PENDING_STATE, WorkUnit.PENDING_STATE}),
                     Arrays.toString(jobManager.getTaskAccess().getState(taskIDs)));

        jobManager.getJobAccess().cancel(context, new Uuid[] {job}, new String[] {"no longer needed"});
        assertEquals(WorkUnit.FINISHED_STATE, jobManager.getJobAccess().getState(new Uuid[] {job})[0]);
        assertEquals(Arrays.toString(new int[] {WorkUnit.FINISHED_STATE, WorkUnit.FINISHED_STATE}),
                     Arrays.toString(jobManager.getTaskAccess().getState(taskIDs)));
        assertEquals(Arrays.asList("no longer needed", "no longer needed"),
                     Arrays.asList(jobManager.getTaskAccess().getErrorMessage(taskIDs)));
    }

    @Test
    void aPendingJobTakesTheThreadCountOfItsSmallItemsUpdate() throws Exception {
        final int registryPort = freePort();
        start("jm.log", JobManagerService.class.getName(), dir("root").getPath(), dir("jm").getPath(),
              "-p", Integer.toString(freePort() - 7), "-r", Integer.toString(registryPort));
        awaitBound(registryPort);
        final JobManagerProxy jobManager = ((JobManagerRemote) LocateRegistry.getRegistry("127.0.0.1", registryPort)
                .lookup(NAME)).getJobManagerProxy();
        final UserIdentity user = new UserIdentity("bob");
        final JobManagerAuthorisationContext context = new JobManagerAuthorisationContext(jobManager, new AutomatedConsumerFactory());
        context.setCurrentUser(user);
        final JobInfo info = JobInfo.createJobDefaults(0, "bob", "R37", new SimpleCredentialProvider(new UserCredentials(user)));
        final Uuid job = jobManager.createJob(context, info);

        info.setNumThreads(4);
        jobManager.getJobAccess().setWorkUnitInfoSmallItems(context, new Uuid[] {job}, new JobInfo[] {info});
        assertEquals(4, jobManager.getJobAccess().getNumThreads(new Uuid[] {job})[0]);
    }

    @Test
    void theCredentialStoreListsTheUsersItHoldsCredentialsFor() throws Exception {
        // The job manager reads these names at start to count the users in its metrics.
        final H2CredentialStorage store = new H2CredentialStorage(H2DatabaseConnectionPool
                .getH2DatabaseConnectionPool("jdbc:h2:" + new File(dir("db"), "database").getAbsolutePath()));
        try {
            store.putCredentials(new EncryptedPlainCredentials(new UserIdentity("bob"), new Erasable()), CredentialRole.PASSWORD);
            store.putCredentials(new EncryptedPlainCredentials(new UserIdentity("alice"), new Erasable()), CredentialRole.PASSWORD);
            final List<String> users = store.getAllUsers();
            Collections.sort(users);
            assertEquals(Arrays.asList("alice", "bob"), users);
        } finally {
            store.close();
        }
    }

    @Test
    void aSetOfCredentialsThatFailsPartWayStoresNoneOfThem() throws Exception {
        final H2CredentialStorage store = new H2CredentialStorage(H2DatabaseConnectionPool
                .getH2DatabaseConnectionPool("jdbc:h2:" + new File(dir("db"), "database").getAbsolutePath()));
        try {
            final Map<CredentialRole, TransferableCredentials> credentials = new EnumMap<>(CredentialRole.class);
            credentials.put(CredentialRole.PASSWORD, new EncryptedPlainCredentials(new UserIdentity("carol"), new Erasable()));
            credentials.put(CredentialRole.AUTH_TOKEN, null);
            assertThrows(NullPointerException.class, () -> store.putMultipleCredentials(credentials));
            assertEquals(Collections.emptyList(), store.getAllUsers());
        } finally {
            store.close();
        }
    }

    private static AutomatedConsumerFactory passwords(final String alicesPassword) {
        final AutomatedConsumerFactory factory = new AutomatedConsumerFactory();
        factory.put("alice", alicesPassword.toCharArray());
        return factory;
    }

    private Process start(final String log, final String mainClass, final String... args) throws IOException {
        final List<String> command = new ArrayList<>(Arrays.asList(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-Djava.rmi.server.hostname=127.0.0.1",
                "--patch-module", "java.rmi=" + new File("target/patch/java.rmi").getAbsolutePath(),
                "--add-exports", "java.rmi/java.rmi.activation=ALL-UNNAMED",
                "--add-exports", "java.base/sun.security.x509=ALL-UNNAMED",
                "--add-exports", "java.base/sun.net.dns=ALL-UNNAMED",
                "--add-opens", "java.logging/java.util.logging=ALL-UNNAMED",
                "-cp", System.getProperty("java.class.path"), mainClass));
        command.addAll(Arrays.asList(args));
        final Process p = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(fDir.resolve(log).toFile()).start();
        fProcesses.add(p);
        return p;
    }

    private void awaitBound(final int registryPort) throws Exception {
        final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(90);
        while (true) {
            try {
                if (Arrays.asList(LocateRegistry.getRegistry("127.0.0.1", registryPort).list()).contains(NAME)) {
                    return;
                }
            } catch (java.rmi.RemoteException notYet) {
                // the registry is not up yet
            }
            assertTrue(System.nanoTime() < end, "the job manager binds its name; log: " + read("jm.log"));
            Thread.sleep(500);
        }
    }

    private File dir(final String name) throws IOException {
        return Files.createDirectories(fDir.resolve(name)).toFile();
    }

    private String read(final String log) throws IOException {
        final Path path = fDir.resolve(log);
        return Files.exists(path) ? new String(Files.readAllBytes(path), StandardCharsets.UTF_8) : "";
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
