/*
 * Receives ProgressData updates during a test run, then testingDone when testing ends.
 */
package com.mathworks.toolbox.distcomp.sysadmin.data;

public interface ProgressListener {
    
    public void progressUpdate(ProgressData progressData);

    public void testingDone();
    
}
