package com.mathworks.toolbox.distcomp.pmode;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mathworks.jmi.MatlabMCRFactory;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mvm.MvmFactory;
import com.mathworks.toolbox.distcomp.pmode.io.DirectCommunicationGroup;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerConnector;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerPassiveAcceptor;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.LabsCompletionObserver;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.AcceptorPlainSecurityDescription;
import com.mathworks.toolbox.distcomp.pmode.shared.Connection;
import com.mathworks.toolbox.distcomp.pmode.shared.LabsResponseVector;
import com.mathworks.toolbox.distcomp.pmode.shared.ProtocolId;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketAcceptInfo;
import com.mathworks.toolbox.distcomp.ui.MatlabPoolIndicator;
import com.mathworks.toolbox.distcomp.ui.MatlabPoolIndicator.MatlabPoolIndicatorUI;
import com.mathworks.toolbox.distcomp.ui.desk.ClientSessionInfoProvider;
import com.mathworks.toolbox.distcomp.ui.model.SessionInfoProvider;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Pool session job: a client session and two lab sessions joined on loopback start up together,
 * the desktop's pool indicator shows the open pool and its size, and a command from the client is
 * answered by both labs; a parfor loop runs its intervals on the labs and its results are gathered; an spmd block
 * runs on both labs.
 */
class PoolSessionLoopbackTest {

    static {
        // Both labs run in this one JVM and share the engine's output-writer singleton, which a lab
        // process holds alone: one lab's setup clears the other's listener, so that lab's removal
        // would trip the singleton's assertion. The assertion stays on for every other class.
        PoolSessionLoopbackTest.class.getClassLoader()
            .setClassAssertionStatus("com.mathworks.toolbox.distcomp.pmode.MatlabOutputWriters", false);
        // An interval's unknown failure is read as in production, where assertions are off.
        PoolSessionLoopbackTest.class.getClassLoader()
            .setClassAssertionStatus("com.mathworks.toolbox.distcomp.pmode.IntervalResultImpl", false);
    }

    /** A client session and its two lab sessions, joined on loopback. */
    static final class Pool {
        Session client;
        Session[] labs;
        PeerPassiveAcceptor acceptor;

        void close() throws Exception {
            client.normalShutdown();
            acceptor.close();
        }
    }

    /** Opens a pool of two labs, as the client and the workers join it. */
    static Pool open() throws Exception {
        // The host starts its engine and hands the pool its engine references.
        NativeMatlab.startEngine(false);
        MatlabRefStore.initMatlabRef(MvmFactory.getCurrentMVM(), MatlabMCRFactory.getForCurrentMCR());
        final int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        final UUID group = UUID.randomUUID();
        final PeerInstance client = new PeerInstance(ProtocolId.TEST, group, UUID.randomUUID());
        final PeerInstance[] labs = {
            new PeerInstance(ProtocolId.TEST, group, UUID.randomUUID()),
            new PeerInstance(ProtocolId.TEST, group, UUID.randomUUID())};
        final ServerSocketAcceptInfo acceptInfo = ServerSocketAcceptInfo.createServerSocketAcceptInfo(
            DirectCommunicationGroup.class, group, port, port, 10, new AcceptorPlainSecurityDescription(),
            30000L, 1000L, 5, Long.MAX_VALUE, false);
        final Pool pool = new Pool();
        pool.acceptor = new PeerPassiveAcceptor("localhost", client, acceptInfo);
        final BlockingQueue<Connection> accepted = new LinkedBlockingQueue<>();
        pool.acceptor.startAccepting(accepted::add);

        // Each lab connects in turn, so the client's connections are in lab order.
        final Connection[] toLabs = new Connection[labs.length];
        final Connection[] toClient = new Connection[labs.length];
        for (int i = 0; i < labs.length; i++) {
            toClient[i] = new PeerConnector().activelyConnectTo(pool.acceptor.getInfoToConnect(), labs[i]);
            toLabs[i] = accepted.poll(20, TimeUnit.SECONDS);
            assertNotNull(toLabs[i], "the client accepted no connection from lab " + (i + 1));
        }
        pool.labs = new Session[] {Session.create(toClient[0], 1, labs[0]), Session.create(toClient[1], 2, labs[1])};
        pool.client = Session.create(toLabs, client);
        assertTrue(pool.client.waitForSessionToStart(30, TimeUnit.SECONDS), "the client saw no start-up from both labs");
        for (Session lab : pool.labs) {
            assertTrue(lab.waitForSessionToStart(30, TimeUnit.SECONDS));
        }
        return pool;
    }

    @Test
    void clientAndTwoLabsStartASession() throws Exception {
        // The indicator sits in the client's desktop, so it sees the client session come up.
        final MatlabPoolIndicator indicator = new MatlabPoolIndicator();
        final Pool pool = open();
        final Session clientSession = pool.client;
        try {
            assertEquals(2, clientSession.getLabs().getNumLabs());
            SwingUtilities.invokeAndWait(() -> { });
            final MatlabPoolIndicatorUI shown = (MatlabPoolIndicatorUI) indicator.getMatlabPoolIndicatorUI();
            assertEquals(MatlabPoolIndicatorUI.Status.OPEN, shown.getStatus());
            assertEquals("2", shown.getLabel().getText());

            final Set<ProcessInstance> answered = ConcurrentHashMap.newKeySet();
            final CountDownLatch done = new CountDownLatch(2);
            clientSession.getLabs().eval("x = 1;", new LabsCompletionObserver() {
                public void handleOutput(String output, ProcessInstance from) {
                }

                public void handleExecStatus(int status, ProcessInstance from) {
                    answered.add(from);
                    done.countDown();
                }
            });
            assertTrue(done.await(30, TimeUnit.SECONDS), "the labs did not answer the client's command");
            assertEquals(2, answered.size());
        } finally {
            pool.close();
            indicator.dispose();
        }
    }

    @Test
    void aNewIndicatorShowsTheClosedPool() throws Exception {
        final MatlabPoolIndicator indicator = new MatlabPoolIndicator();
        try {
            final String[] shown = new String[2];
            SwingUtilities.invokeAndWait(() -> {
                final MatlabPoolIndicatorUI ui = (MatlabPoolIndicatorUI) indicator.getMatlabPoolIndicatorUI();
                shown[0] = ui.getLabel().getText();
                shown[1] = ui.getLabel().getToolTipText();
            });
            assertEquals("0", shown[0]);
            assertEquals("No pool open", shown[1]);
        } finally {
            indicator.dispose();
        }
    }

    @Test
    void theDesktopsSessionInfoFollowsTheSessionFromCreationToClose() throws Exception {
        // The desktop's provider hears of each created session through the session factory.
        final SessionInfoProvider provider = ClientSessionInfoProvider.getInstance();
        final Pool pool = open();
        try {
            assertEquals(SessionInfo.SessionState.IDLE, provider.getSessionInfo().getState());
        } finally {
            pool.close();
        }
        final long end = System.currentTimeMillis() + 10000;
        while (provider.getSessionInfo().getState() != SessionInfo.SessionState.CLOSED
               && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(SessionInfo.SessionState.CLOSED, provider.getSessionInfo().getState());
    }

    @Test
    void parforLoopRunsItsIntervalsOnTheLabsAndGathersThemInOrder() throws Exception {
        final Pool pool = open();
        try {
            final ParforController parfor = pool.client.createParforController();
            assertEquals(2, parfor.acquireLabs(4));
            parfor.beginLoop(new ByteBufferHandle[] {ByteBufferHandle.wrap("init".getBytes())});
            // Four iterations: two plain intervals, then each lab's final one.
            for (int i = 1; i <= 4; i++) {
                final ByteBufferHandle[] iteration = {ByteBufferHandle.wrap(("i=" + i).getBytes())};
                assertTrue(i <= 2 ? parfor.addInterval(i, iteration) : parfor.addFinalInterval(i, iteration));
            }
            final String[] gathered = new String[4];
            for (int n = 0; n < 4; n++) {
                final ParforController.IntervalResult result = parfor.getIntervalCompleteQueue().poll(30, TimeUnit.SECONDS);
                assertNotNull(result, "interval results missing");
                assertFalse(result.hasError(), String.valueOf(result.getError()));
                // The worker stand-in hands back the interval's input as its second output.
                final ByteBufferHandle[] output = (ByteBufferHandle[]) ((Object[]) result.getResult())[1];
                final ByteBuffer bytes = output[0].get();
                final byte[] text = new byte[bytes.remaining()];
                bytes.duplicate().get(text);
                gathered[result.getTag() - 1] = new String(text);
            }
            assertArrayEquals(new String[] {"i=1", "i=2", "i=3", "i=4"}, gathered);
            assertTrue(parfor.awaitCompleted(30, TimeUnit.SECONDS), "the loop did not complete");
        } finally {
            pool.close();
        }
    }

    @Test
    void anInterruptedParforLoopFreesTheInitDataNotEveryLabGot() throws Exception {
        final Pool pool = open();
        try {
            final ParforController parfor = pool.client.createParforController();
            assertEquals(2, parfor.acquireLabs(2));
            final ByteBufferHandle init = ByteBufferHandle.wrap("init".getBytes());
            parfor.beginLoop(new ByteBufferHandle[] {init});
            // Only the first lab is sent an interval, so the init data is still kept for the second.
            assertTrue(parfor.addInterval(1, new ByteBufferHandle[] {ByteBufferHandle.wrap("i=1".getBytes())}));
            parfor.interrupt();
            assertThrows(IllegalStateException.class, init::get, "the init data was not freed");
        } finally {
            pool.close();
        }
    }

    @Test
    void anIntervalThatFailedWithAnotherExceptionHasAnError() {
        final FevalResult failed = new FevalResult(new IOException("connection reset"), null, 2, 1L);
        final ParforController.IntervalResult result = new IntervalResultImpl(1, failed);
        assertTrue(result.hasError(), "the failed interval reads as a success");
    }

    @Test
    void spmdBlockRunsOnBothLabs() throws Exception {
        final Pool pool = open();
        try {
            final SpmdController spmd = pool.client.createSpmdController();
            final ProcessInstance[] labs = ProcessInstance.getAllLabs(2);
            assertTrue(spmd.acquireLabs(labs));
            spmd.initiateRemoteSpmdBlock(new ByteBufferHandle[] {ByteBufferHandle.wrap("block".getBytes())},
                new ByteBufferHandle[0]);
            assertTrue(spmd.awaitBlock(30, TimeUnit.SECONDS), "the block did not come back from both labs");
            assertTrue(spmd.awaitCleanup(30, TimeUnit.SECONDS), "the labs did not clean up the block");
            for (ProcessInstance lab : labs) {
                assertNotNull(spmd.getBlockResult(lab));
                // Each lab ran the block's prelude, body and postlude on its engine; the worker
                // stand-in hands back the postlude's input as the cleanup's output.
                final FevalResult cleanup = (FevalResult) spmd.getCleanupResult(lab);
                assertTrue(cleanup.isSuccess(), String.valueOf(cleanup.getException()));
                assertEquals("postlude", ((Object[]) cleanup.getResult())[0]);
            }
            spmd.dispose();
        } finally {
            pool.close();
        }
    }

    @Test
    void aRelativeFileDependencyIsReadFromItsBaseFolder(@TempDir Path base) throws Exception {
        Files.write(base.resolve("data.txt"), "some data".getBytes());
        final Pool pool = open();
        try {
            final FileTransferObserver observer = pool.client.getFileDependenciesAssistant()
                .addNewFileDependency(base.toString(), "data.txt", "data.txt");
            assertTrue(observer.await(30, TimeUnit.SECONDS), "the labs did not answer the transfer");
        } finally {
            pool.close();
        }
    }

    @Test
    void theClientIsFoundInASortedSetOfProcesses() {
        final TreeSet<ProcessInstance> processes = new TreeSet<>(Arrays.asList(ProcessInstance.getAllLabs(2)));
        assertTrue(processes.add(ProcessInstance.getClientInstance()));
        assertFalse(processes.add(ProcessInstance.getClientInstance()));
        assertTrue(processes.contains(ProcessInstance.getClientInstance()));
        final TreeSet<com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance> shared = new TreeSet<>();
        shared.add(com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance.getLabInstance(1));
        assertTrue(shared.add(com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance.getClientInstance()));
        assertFalse(shared.add(com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance.getClientInstance()));
        assertEquals(2, shared.size());
    }

    @Test
    void anInterruptedWaitForLabResponsesStopsAndKeepsTheInterrupt() {
        final LabsResponseVector<ProcessInstance> responses =
            new LabsResponseVector<>(Arrays.asList(ProcessInstance.getAllLabs(1)));
        Thread.currentThread().interrupt();
        try {
            responses.waitTillHasAllResponses(1000);
            assertFalse(responses.hasAllResponses());
        } finally {
            assertTrue(Thread.interrupted(), "the interrupt was lost");
        }
    }

    @Test
    void anInterruptedWaitForLabsKeepsTheInterrupt() {
        final MessageTracker tracker = new MessageTracker(1);
        Thread.currentThread().interrupt();
        try {
            assertFalse(tracker.await(1, TimeUnit.SECONDS));
        } finally {
            assertTrue(Thread.interrupted(), "the interrupt was lost");
        }
    }
}
