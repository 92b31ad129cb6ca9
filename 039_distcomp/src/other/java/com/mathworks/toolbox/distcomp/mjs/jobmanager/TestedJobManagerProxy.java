/*
 * Wraps a local job manager and runs its one-way, peer-session and two-way data-store
 * communication tests once, at creation, storing the outcomes so later status queries read them
 * without retesting; isOk is true only when all three passed.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.test.TwoWayCommTester;

/** Local proxy to a JobManager which can also report on its state */
public final class TestedJobManagerProxy extends ForwardingJobManagerProxy implements TestedJobManager { 
    
    private final boolean fOneWayCommunicationOk;
    private final boolean fPeerSessionOk;
    private final TwoWayCommTester.TestResult fTwoWayCommunicationOk;
    
    /** Wrap the JobManager in a new proxy, but firstly unwrap the JobManager if it is already wrapped. */
    public static TestedJobManagerProxy create(JobManagerLocal aJobManager) {
        // Unwrapping first keeps proxies from nesting, so a fresh create retests the underlying
        // job manager and replaces old results.
        if(aJobManager instanceof TestedJobManagerProxy) {
            aJobManager = ((TestedJobManagerProxy)aJobManager).getJobManager();
        }
        // The three tests run here, before construction, in this order.
        return new TestedJobManagerProxy(aJobManager, 
                aJobManager.testCommunication(), 
                aJobManager.testPeerSession(), 
                TwoWayCommTester.testTwoWayDataStoreCommunicationAndReturnResult(aJobManager));
    }

    private TestedJobManagerProxy(JobManagerLocal aJobManager, boolean aOneWayCommunicationOk,
            boolean aPeerSessionValid, TwoWayCommTester.TestResult aTwoWayCommunicationOk) {
        
        super(aJobManager);
        fOneWayCommunicationOk = aOneWayCommunicationOk;
        fPeerSessionOk = aPeerSessionValid;
        fTwoWayCommunicationOk = aTwoWayCommunicationOk;
    }

    @Override
    public boolean isOneWayCommunicationOk() {
        return fOneWayCommunicationOk;
    }

    @Override
    public boolean isPeerConnectionOk() {
        return fPeerSessionOk;
    }

    @Override
    public boolean isTwoWayCommunicationOk() {
        // The full two-way result is kept so its error and cause stay available; here it reduces
        // to the success flag.
        return fTwoWayCommunicationOk.isSuccess();
    }

    @Override
    public TwoWayCommTester.TestResult getTwoWayCommunicationResults() {
        return fTwoWayCommunicationOk;
    }

    @Override
    public boolean isOk() {
        return isOneWayCommunicationOk() && isPeerConnectionOk() && isTwoWayCommunicationOk();
    }
}
