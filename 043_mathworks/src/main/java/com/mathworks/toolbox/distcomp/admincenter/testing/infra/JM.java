/*
 * Minimal JobManager for the test harness that stores the base port given at construction and
 * returns it from getBasePort.
 */
package com.mathworks.toolbox.distcomp.admincenter.testing.infra;

import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.JobManager;

/**
 * Testing job manager reference implementation of JobManager.
 */
class JM implements JobManager {
    
    private int fBasePort = -1;
    
    public JM(int basePort) {
        fBasePort = basePort;
    }
    
    public int getBasePort() { return fBasePort; }
}
