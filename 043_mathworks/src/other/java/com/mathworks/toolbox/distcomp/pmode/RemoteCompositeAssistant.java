package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.shared.OutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionService;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;

/**
 * Class to help support communication with Composites
 * <p>
 * The class is thread-safe.
 */
public final class RemoteCompositeAssistant {

    /**
     * Per process, the keys of remotely cleared Composite values that have not yet been sent with
     * a command to that process.
     */
    private ConcurrentMap<ProcessInstance, ConcurrentLinkedQueue<Long>> fProc2Keys;
    private SessionService fSession;
    private OutputGroup fComms;

    RemoteCompositeAssistant(SessionService session, OutputGroup comms) {
        fProc2Keys = new ConcurrentHashMap<ProcessInstance, ConcurrentLinkedQueue<Long>>();
        fSession = session;
        fComms = comms;
    }

    /**
     * Method to retrieve the corresponding data behind the Composite key on the specified process
     * instance
     */
    public SingleRemoteEvaluationObserver retrieveCompositeValue(ProcessInstance proc, Object key) {
        assert (fSession.isSessionRunning()) : "No session to retrieve value";

        // Pending clear keys for proc are drained here. They travel only with this command.
        MFevalLargeDataCommand cmd = new MFevalLargeDataCommand(SessionConstants.sSPMD_COMPOSITE_RETRIEVAL,
                new Object[] {key, returnRemoteClearKeys(proc)},
                SessionConstants.sSPMD_COMPOSITE_RETRIEVAL_NARGOUT);

        SingleRemoteEvaluationObserver obs = new SingleRemoteEvaluationObserver();
        fComms.sendTo(proc, cmd, obs);
        return obs;
    }

    /**
     * Method to send the supplied data to the Worker for the supplied process instance.
     */
    public SingleRemoteEvaluationObserver sendCompositeValue(ProcessInstance proc, Object value) {
        assert (fSession.isSessionRunning()) : "No session to retrieve value";

        MFevalLargeDataCommand cmd = new MFevalLargeDataCommand(SessionConstants.sSPMD_COMPOSITE_SEND,
                new Object[] {value, returnRemoteClearKeys(proc)},
                SessionConstants.sSPMD_COMPOSITE_SEND_NARGOUT);

        SingleRemoteEvaluationObserver obs = new SingleRemoteEvaluationObserver();
        fComms.sendTo(proc, cmd, obs);
        return obs;
    }

    /**
     * Method to notify the Composite object that remote workers have cleared the specified key.
     */
    public void notifyRemoteClear(ProcessInstance proc, long key) {
        // Two threads may both create a queue, but putIfAbsent keeps only the first, so get always
        // returns the shared queue.
        if (!fProc2Keys.containsKey(proc)) {
            ConcurrentLinkedQueue<Long> q = new ConcurrentLinkedQueue<Long>();
            fProc2Keys.putIfAbsent(proc, q);
        }
        fProc2Keys.get(proc).add(key);
    }

    /**
     * Method to return all the keys stored for the specified worker, and clear the stored keys.
     * This method is called when building the commands sent to the corresponding worker.
     */
    public Object returnRemoteClearKeys(ProcessInstance proc) {
        // The keys are drained from proc's own queue, so a key added meanwhile is either taken now
        // or stays for the next command. A process that was never notified gets null, and no entry
        // is created for it.
        ConcurrentLinkedQueue<Long> pending = fProc2Keys.get(proc);
        ConcurrentLinkedQueue<Long> q = null;
        if (pending != null) {
            q = new ConcurrentLinkedQueue<Long>();
            for (Long key = pending.poll(); key != null; key = pending.poll()) {
                q.add(key);
            }
        }

        Object ret = null;
        // Returns null, not an empty holder, when there are no keys.
        if (q != null && q.size() != 0) {
            ret = LongArrayHolder.build(q);
        }

        return ret;
    }
}
