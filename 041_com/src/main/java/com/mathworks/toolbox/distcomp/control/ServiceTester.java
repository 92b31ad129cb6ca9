package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.service.DistcompService;
import com.mathworks.toolbox.distcomp.mjs.service.NodeInfoAnalyzer;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;

import java.rmi.RemoteException;

final class ServiceTester {
    /**
     * There are 2 seconds between connection checks, and the total wait is capped at 10 seconds.
     */
    private static final int TIME_TO_WAIT_FOR_CONNECTIONS = 2 * 1000;
    private static final int MAX_TIME_TO_WAIT_FOR_CONNECTIONS = 10 * 1000;

    private ServiceTester() {
    }

    static void testStartedService(WarningAndNoteInfo warningAndNoteInfo, DistcompService startedService) throws MJSException, RemoteException {
        // Check that the service has connected properly.
        // The service may take a while to connect, so keep checking for warnings
        // until there are none or the maximum wait time would be exceeded.
        WarningAndNoteInfo myWarningsAndNotes = null;
        // Add any connection issue warnings / notes.
        boolean notEveryProcIsConnectedOK = true;
        boolean haveWaitedForTooLong = false;
        boolean needToWaitBeforeAnotherCheck;
        long checkStart = System.currentTimeMillis();
        while (notEveryProcIsConnectedOK && !haveWaitedForTooLong) {
            myWarningsAndNotes = new WarningAndNoteInfo();
            // Get the node info from the server and convert this to any required warnings / notes
            NodeInfoAnalyzer.addWarningsAndNotes(myWarningsAndNotes, startedService.getNodeInfo(), true);
            // If there are any warnings, we don't know enough about the status to give the all clear
            notEveryProcIsConnectedOK = null != myWarningsAndNotes.getAllWarnings();
            long thisCheckEnd = System.currentTimeMillis();
            // If we sleep again what will the total wait time be?
            haveWaitedForTooLong = ((thisCheckEnd + TIME_TO_WAIT_FOR_CONNECTIONS) - checkStart) > MAX_TIME_TO_WAIT_FOR_CONNECTIONS;
            // Only sleep again if we are not on the last check
            needToWaitBeforeAnotherCheck = notEveryProcIsConnectedOK && !haveWaitedForTooLong;
            if (needToWaitBeforeAnotherCheck) {
                // Check again in a few seconds - it may take a while for all the procs to connect.
                try {
                    Thread.sleep(TIME_TO_WAIT_FOR_CONNECTIONS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    // After an interrupt, the warnings from the last completed check are still
                    // reported.
                    break;
                }
            }

        }

        // Only the final check's warnings and notes are added; earlier rounds are discarded. This
        // is never null, because the loop body always runs at least once.
        warningAndNoteInfo.addAll(myWarningsAndNotes);
    }
}
