package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.pmode.poolmessaging.ProcessInstance;
import com.mathworks.toolbox.distcomp.pmode.poolmessaging.RoleOutputGroup;
import com.mathworks.toolbox.distcomp.pmode.shared.SessionService;
import com.mathworks.toolbox.distcomp.util.ByteBufferHandle;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;

/**
 * This object is in charge of sending composites from the client to a lab,
 * as well as requesting remote composite retrieval back. In both cases, a
 * message is sent to the respective lab.
 * Clear notifications related to composite values are also handled here.
 *
 */
public final class RemoteCompositeAssistant {

    private SessionService fSession;
    private RoleOutputGroup fComms;
    /**
     * Keys of cleared values, queued per process until the next store or retrieve command to that
     * process carries them along.
     */
    private ConcurrentMap<ProcessInstance, ConcurrentLinkedQueue<Long>> fProc2Keys;

    
    RemoteCompositeAssistant(SessionService session, RoleOutputGroup comms) {
        fProc2Keys = new ConcurrentHashMap<ProcessInstance, ConcurrentLinkedQueue<Long>>();
        fSession = session;
        fComms = comms;
    }

    
    public SingleRemoteEvaluationObserver retrieveCompositeValue(ProcessInstance procInst, Object toSend) {
        assert fSession.isSessionRunning() : "No session to retrieve value";

        // The pending clear keys ride in the same message, so the lab deletes those values without
        // a separate request.
        MFevalLargeDataCommand command = new MFevalLargeDataCommand("spmdlang.remoteRetrieval",
                                                                    new Object [] { toSend, returnRemoteClearKeys(procInst) } ,
                                                                    2);
        SingleRemoteEvaluationObserver observer = new SingleRemoteEvaluationObserver();
        fComms.sendTo(procInst, command, observer);
        return observer;
    }
    
    
    public SingleRemoteEvaluationObserver sendCompositeValue(ProcessInstance procInst, ByteBufferHandle[] toSend) {
        assert fSession.isSessionRunning() : "No session to retrieve value";

        MFevalLargeDataCommand command = new MFevalLargeDataCommand("spmdlang.remoteStore",
                                                                    new Object [] { toSend, returnRemoteClearKeys(procInst) },
                                                                    2);
        SingleRemoteEvaluationObserver observer = new SingleRemoteEvaluationObserver();
        fComms.sendTo(procInst, command, observer);

        // All buffers have been used in the command creation, they can be freed.
        for (int i = 0; i < toSend.length; i++) {
            toSend[i].free();
        }
        
        return observer;
    }


    /**
     * A Matlab proxy object was cleared that has a remote CompositeValue attached to it.
     * 
     * @param procInst instance object id
     * @param key The composite value key attached to the Matlab variable.
     */
    public void notifyRemoteClear(ProcessInstance procInst, long key) {
        if ( ! fProc2Keys.containsKey(procInst)) {
            ConcurrentLinkedQueue<Long> queue = new ConcurrentLinkedQueue<Long>() ;
            // putIfAbsent keeps a queue that another thread installed after the check, so each
            // process has exactly one queue and the get below never sees null.
            fProc2Keys.putIfAbsent(procInst,queue);
        }
        fProc2Keys.get(procInst).add(key);
    }
    
    
    /**
     * Recover a list of keys to pass to the remote for deletion.
     * 
     * @param procInst instance object id
     * 
     * @return an array of keys of values to delete, may be null.
     */
    public Object returnRemoteClearKeys(ProcessInstance procInst) {
        // The pending keys are drained from the process's own queue into a fresh one; an unknown
        // process yields null and no entry is created. Keys added after the drain go out with
        // the next command.
        ConcurrentLinkedQueue<Long> pending = fProc2Keys.get(procInst);
        ConcurrentLinkedQueue<Long> queue = null;
        if (pending != null) {
            queue = new ConcurrentLinkedQueue<Long>();
            Long pendingKey;
            while ((pendingKey = pending.poll()) != null) {
                queue.add(pendingKey);
            }
        }
        Object result = null;
        // An empty queue also yields null rather than an empty array, so the lab receives null
        // whenever there is nothing to clear.
        if (queue != null && queue.size() != 0) {
            result = LongArrayHolder.build(queue);
        }
        return result;
    }
}
