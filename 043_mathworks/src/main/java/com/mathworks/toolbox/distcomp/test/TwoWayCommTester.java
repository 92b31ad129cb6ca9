package com.mathworks.toolbox.distcomp.test;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerProxy;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.distcomp.util.NodeLocationMessage;

import java.rmi.RemoteException;
import java.rmi.ServerException;

/**
 * Tests two-way communication between the client and a job manager.
 *
 */
public final class TwoWayCommTester {

    /**
     * Public first lines of the printed error text, one for each direction of failure.
     */
    public static final String COMM_TO_JM_MESSAGE = "This computer is unable to open a " +
            "TCP connection to the job manager computer.";
    public static final String COMM_FROM_JM_MESSAGE = "The job manager computer is unable " +
            "to open a TCP connection back to this computer.";

    private static final String TEST_ERROR_KEY = "TEST_ERROR";

    /**
     * Static helpers only; never instantiated.
     */
    private TwoWayCommTester() {
    }

    /**
     * @param proxy     connecting to the remote server where the test is to be run
     * @param testInfo  encapsulates the equivalent of an executable class
     *                  - passed from the client to the remote server
     * @return whether the testInfo's testCommunication method is able to run
     *         successfully.
     */
    public static boolean testTwoWayCommunication(final JobManagerProxy proxy, final CommTestInfo testInfo) {
        // Without a proxy no test can run, so it reports failure instead of throwing.
        if (proxy == null) {
            return false;
        } else {
            try {
                // testTwoWayCommunication will make a call back to the
                // testCommunication method of testInfo.
                proxy.testTwoWayCommunication(testInfo);
                return true;
            } catch (RemoteException e) {
                return false;
            }
        }
    }

    /**
     * Whether basic, 2-way communication is working
     */
    public static boolean testTwoWayBasicCommunication(final JobManagerProxy proxy) {
        if (proxy == null) {
            return false;
        } else {
            try {
                proxy.testTwoWayBasicCommunication();
                return true;
            } catch (RemoteException ex) {
                return false;
            }
        }
    }

    /**
     * Whether DataStore communication works
     */
    public static boolean testTwoWayDataStoreCommunication(final JobManagerProxy proxy) {
        if (proxy == null) {
            return false;
        } else {
            try {
                proxy.testTwoWayDataStoreCommunication();
                return true;
            } catch (RemoteException ex) {
                return false;
            }
        }
    }

    /**
     * Same test as testTwoWayDataStoreCommunication, but on failure it also prints which direction
     * failed and why it may have failed.
     */
    public static boolean testTwoWayDataStoreCommunicationAndPrintError(final JobManagerProxy proxy) {
        if (proxy == null) {
            return false;
        } else {
            try {
                proxy.testTwoWayDataStoreCommunication();
                return true;
            } catch (RemoteException ex) {
                printCommErrorMessage(proxy, ex);
                return false;
            }
        }
    }

    /**
     * Helper to print a message about the given communication
     * error.  The style of messaging varies based on which part of the
     * communication failed.
     */
    private static void printCommErrorMessage(final JobManagerProxy proxy, final RemoteException ex) {
        // Both are always set by one of the two branches below.
        String message = null;
        Exception error = null;

        // If the RemoteException has a cause which is a
        // DistcompException, then the call did make it to the
        // remote machine.
        // If there was a remote problem, the RemoteException will
        // be a ServerException, with a getCause of a
        // DistcompException.
        if ((ex instanceof ServerException) &&
                (ex.getCause() instanceof DistcompException)) {

            // This is a 2-way communication error - the initial call from the
            // client to the job manager was successful, but subsequent call from
            // the job manager to the client failed.

            // If the cause is a CommTestException, report its underlying
            // cause instead.

            final DistcompException distEx = (DistcompException) ex.getCause();
            Throwable cause = distEx.getCause();

            if (cause instanceof CommTestException) {
                cause = cause.getCause();
            }

            // Wraps the failure of the callback itself rather than the outer RemoteException.
            error = new DistcompTesterException(cause);
            message = commFromJobManagerMessage(proxy);
        } else {
            // This is a 1-way communication error - the initial call from the
            // client to the job manager was not successful.
            error = new DistcompTesterException(ex);
            // Wraps the whole RemoteException, since the call never reached the job manager.
            message = commToJobManagerMessage(proxy);
        }

        // Print the message.
        new ErrorPrinterImpl().printError(message, error);
    }


    /**
     * Error message to be printed when this computer is unable to open a
     * connection to the job manager.
     */
    private static String commToJobManagerMessage(final JobManagerProxy proxy) {
        // Ends with the client and job manager locations so the user can compare the hostnames
        // each side uses.
        String message = "\n" + COMM_TO_JM_MESSAGE + "\n\n" +
                "You will not be able to interact with this job manager.\n\n" +
                "======================================================\n" +
                "Possible reasons for this problem are:\n" +
                "\t1. The job manager process has crashed or shut down.\n" +
                "\t2. A firewall is blocking communication between this computer and the job manager.\n" +
                "\t3. Network routers are unable to route traffic from this computer to the job manager.\n" +
                "\t4. This computer cannot resolve the short hostname of the job manager computer.\n" +
                "\t5. The job manager computer has multiple hostnames and is using one " +
                "which is unresolvable on this computer.\n\n" +
                NodeLocationMessage.clientLocationMessage() + "\n\n" +
                NodeLocationMessage.jobManagerLocationMessage(proxy) +
                "\n======================================================\n";

        return message;
    }


    /**
     * Error message to be printed when the client can reach the job manager,
     * but the job manager is unable to open a connection back to the client.
     */
    private static String commFromJobManagerMessage(final JobManagerProxy proxy) {

        // Building this message queries the proxy for its data store limit, so the proxy must
        // still answer that call.
        final String message = "\n" + COMM_FROM_JM_MESSAGE + "\n\n" +
                "You will not be able to transfer data of size greater than " +
                proxy.getDataStoreMinLimit() + " bytes\n" +
                "between this computer and the job manager. Callback functions will also not work." +
                "\n\n======================================================\n" +
                "Possible reasons for this problem are:\n" +
                "\t1. The job manager cannot resolve the short hostname of this computer.\n" +
                "\t2. This computer has multiple hostnames and the Parallel Computing Toolbox is\n" +
                "\t   using one that is unresolvable on the job manager.\n" +
                "\t3. A firewall is blocking communication between the job manager and this computer.\n" +
                "\t4. Network routers are unable to route traffic from the job manager to this computer.\n\n" +
                "Refer to the Troubleshooting section of the documentation for detailed debugging instructions." +
                "\n\n" +
                NodeLocationMessage.clientLocationMessage() + "\n\n" +
                NodeLocationMessage.jobManagerLocationMessage(proxy) +
                "\n======================================================\n";

        return message;
    }


    /**
     * A Diagnostic type for showing comm errors from a test.
     */
    private static class DistcompTesterException extends DistcompDiagnosticException {
        /**
         * Every test error shares TEST_ERROR_KEY.
         */
        public DistcompTesterException(final Throwable cause) {
            super(cause, TEST_ERROR_KEY);
        }
    }
}
