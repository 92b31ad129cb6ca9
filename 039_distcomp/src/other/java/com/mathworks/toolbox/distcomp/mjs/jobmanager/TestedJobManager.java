package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.mjs.test.TwoWayCommTester;

/**
 * A local job manager that also reports the outcome of communication checks. TestedJobManagerProxy
 * takes these results once, when it is created, so they describe the state at that moment.
 */
public interface TestedJobManager extends JobManagerLocal {
    
    /** @return boolean Whether one way communication with this JobManager was tested successfully. */
    public boolean isOneWayCommunicationOk();
    
    /** @return boolean Whether this JobManager has a valid StartupJobManager peer (server) connection or not. */
    public boolean isPeerConnectionOk();
    
    /** @return boolean Whether two way communication with this JobManager was tested successfully. */
    public boolean isTwoWayCommunicationOk();
    
    /** Tests whether communication between StartupContext and a DataStore was successful in the two ways.
     * 
     * @return TestResult If successful {@link TwoWayCommTester.TestResult#isSuccess()} returns true, otherwise false.
     * <p>
     * if false the object contains an Error and possible cause    
     */
    public TwoWayCommTester.TestResult getTwoWayCommunicationResults();
    
    /** Tests if the system is in a fully working condition or not. */
    public boolean isOk();
}
