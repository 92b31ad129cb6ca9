package com.mathworks.toolbox.distcomp.test;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.jobmanager.NodeLocationMessage;
import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.ErrorPrinter;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.util.logging.Level;

/**
 * Tool for checking two-way communication between a client (MATLAB/DCS) and a
 *  job manager.
 */
public final class TwoWayCommTester {
    
    // Private constructor to prevent instantiation.
    private TwoWayCommTester() {}
    
    // Key for test results.
    private static final String TEST_ERROR_KEY = "TEST_ERROR";
    
    /**
     * Whether or not two-way communication was successful for the passed
     *  JobManagerLocal object. 
     * 
     * @param jobManager JobManagerLocal to test
     * @param testInfo CommTestInfo to send to job manager
     * @return true if communication was successful, otherwise false
     */
    public static boolean testTwoWayCommunication(
        JobManagerLocal jobManager, CommTestInfo testInfo) {
        
        // A null job manager is reported as a failed test, logged at level ONE, instead of
        // throwing. No remote call is attempted.
        if (jobManager == null) {
            logNullJobManagerTestFailure(DistcompLevel.ONE, "testTwoWayCommunication");
            return false;
        }
        
        // Success is logged and returned only after the remote call returns normally. Only
        // RemoteException is turned into false; any other exception propagates to the caller.
        try {
            jobManager.testCommunicationWithClient(testInfo);
            logTestSuccess(DistcompLevel.FOUR, "testTwoWayCommunication", jobManager);
            return true;
        }
        // The server throws a RemoteException when it can't contact the client.
        catch (RemoteException rme) {
            // Logging the failure reads the job manager's name and host again to build the
            // "name@host" text.
            logTestFailure(DistcompLevel.ONE, "testTwoWayCommunication", jobManager, rme);
            return false;
        }
    }

    /**
     * Tests two-way communication between a JobManager and a DataStore.
     * 
     * @param jobManager - JobManagerLocal object to test
     * @return true if communication is working properly
     */
    public static boolean testTwoWayDataStoreCommunication(JobManagerLocal jobManager) {
        if (jobManager == null) {
            logNullJobManagerTestFailure(DistcompLevel.ONE, "testTwoWayDataStoreCommunication");
            return false;
        }
            
        
        // Both RemoteException and MJSException give false. Anything else propagates.
        try {
            jobManager.testTwoWayDataStoreCommunication();
            logTestSuccess(DistcompLevel.FOUR, "testTwoWayDataStoreCommunication", jobManager);
            return true;
        }
        catch (RemoteException rme) {
            logTestFailure(DistcompLevel.ONE, "testTwoWayDataStoreCommunication", jobManager, rme);
            return false;
        }
        catch (MJSException e) {
            // There are lots of reasons we could see this, like when we
            // try to communicate with the data store.
            logTestFailure(DistcompLevel.ONE, "testTwoWayDataStoreCommunication", jobManager, e);
            return false;
        }
    }
    
    /**
     * Test data store communication with diagnostic test result report. 
     * @param jobManager
     * @return TestResult object
     */
    public static TestResult testTwoWayDataStoreCommunicationAndReturnResult(JobManagerLocal jobManager) {
        // The null case returns a result whose error message is null, unlike the caught failures
        // below.
        if (jobManager == null) {
            logNullJobManagerTestFailure(DistcompLevel.ONE, "testTwoWayDataStoreCommunicationAndReturnResult");
            return new TestResult(false);
        }
        try {
            jobManager.testTwoWayDataStoreCommunication();
            logTestSuccess(DistcompLevel.FOUR, "testTwoWayDataStoreCommunicationAndReturnResult", 
                jobManager);
            return new TestResult(true);
        }
        catch (RemoteException rme) {
            logTestFailure(DistcompLevel.ONE, "testTwoWayDataStoreCommunicationAndReturnResult", 
                jobManager, rme);
            // A RemoteException gets a full diagnostic text built by createTestResultMessage. An
            // MJSException only passes its own message through, which may be null.
            return new TestResult(false, createTestResultMessage(jobManager, rme));
        }
        catch (MJSException e) {
            logTestFailure(DistcompLevel.ONE, "testTwoWayDataStoreCommunicationAndReturnResult", 
                jobManager, e);
            return new TestResult(false, e.getMessage());
        }
    }
    
    /**
     * Immutable result of a data store test. The error message is null on success and for a null
     * job manager.
     */
    public static class TestResult {
        private final boolean fSuccess;
        private final String fErrorMessage;
        TestResult(boolean success) {
            fSuccess = success;
            fErrorMessage = null;
        }
        TestResult(boolean success, String errorMessage) {
            fSuccess = success;
            fErrorMessage = errorMessage;
        }
        public boolean isSuccess() {
            return fSuccess;
        }
        public String getErrorMessage() {
            return fErrorMessage;
        }
    }
    
    /**
     * Renders the diagnostic printer's output into a string. The text is encoded and then decoded
     * with the same charset, so non-ASCII characters survive the round trip. UTF-16 is a charset
     * every Java platform must support, so the UnsupportedEncodingException branches are treated
     * as impossible.
     */
    private static String createTestResultMessage(
            JobManagerLocal jobManager, final RemoteException rme) {
        Charset charset = Charset.forName("UTF-16");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        // Construct the proper encoder and set auto-flush to false.
        PrintStream ps;
        try {
            ps = new PrintStream(baos, false, charset.name());
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError("Encoding: " + charset + " not supported, caused by:\n" + e);
        }
        ErrorPrinter bpp;
        try {
            bpp = new ErrorPrinterImpl(ps);
            printCommErrorMessage(bpp, jobManager, rme);
            // Decoding uses the same charset name as the PrintStream above. A mismatch would
            // garble the text.
            return baos.toString(charset.name());
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError("Encoding: " + charset + " not supported, caused by:\n" + e);
        } finally {
            // The stream is closed whether the message was returned or an AssertionError was
            // thrown.
            ps.close();
        }
    }
  
    /**
     * Report test successful via logging
     * @param logLevel
     * @param method
     * @param jobManager
     */
    private static void logTestSuccess(
            Level logLevel, String method, JobManagerLocal jobManager) {
        // Identifies the job manager as "name@host", e.g. "jm1@node01", giving
        // "testTwoWayCommunication to jm1@node01 succeeded.".
        String jmInfoString = jobManager.getName() + "@" + jobManager.getHostName();
        PackageInfo.LOGGER.log(
            logLevel, method + " to " + jmInfoString + " succeeded.");
    }
    
    /**
     * Report test failed via logging
     * @param logLevel
     * @param method
     * @param jobManager
     * @param t
     */
    private static void logTestFailure(
            Level logLevel, String method, JobManagerLocal jobManager, Throwable t) {
        String jmInfoString = jobManager.getName() + "@" + jobManager.getHostName();
        PackageInfo.LOGGER.log(
            logLevel, method + " to " + jmInfoString + " failed.", t);
    }
    
    private static void logNullJobManagerTestFailure(Level logLevel, String method) {
        PackageInfo.LOGGER.log(
            logLevel, method + " failed because it was passed a null job manager.");
    }
    
    private static void printCommErrorMessage(
            final ErrorPrinter bpp, final JobManagerLocal jobManager, 
            final RemoteException rme) {

        // Generate the appropriate exception and message.
        final DistcompTesterException wrappedException;
        final String msg;
        // A ServerException carrying a DistcompException means the call reached the job manager
        // and failed on its side. So the "from job manager" message is used. Any other
        // RemoteException means the job manager itself could not be reached.
        if (rme instanceof ServerException &&
                rme.getCause() instanceof DistcompException) {
            
            // This is the DistcompException's own cause and may be null. The wrapper then carries
            // no cause.
            Throwable exceptionCause = rme.getCause().getCause();
            
            /**
             * Unwrap the CommTestException so the printed error shows
             * its underlying cause.
             */
            if (exceptionCause instanceof CommTestException) {
                // Only one CommTestException layer is removed.
                exceptionCause = exceptionCause.getCause();
            }
            
            wrappedException = new DistcompTesterException(exceptionCause);
            msg = commFromJobManagerMessage(jobManager);
        } else {
            // The whole RemoteException is kept as the cause, so the printed error shows the
            // transport failure.
            wrappedException = new DistcompTesterException(rme);
            msg = commToJobManagerMessage(jobManager);
        }

        bpp.printError(msg, wrappedException);
    }

    /**
     * Simple class providing message for failure to communicate with job manager
     */
    private static class CommToJobManagerMessage extends CommunicationErrorMessage {
        CommToJobManagerMessage(final String startingHost,
                                final String jobManagerAddress,
                                final String clientMsg,
                                final String jobManagerMsg) {
            super(TestErrorCode.CommToJMMessage,
                    startingHost,
                    jobManagerAddress,
                    clientMsg,
                    jobManagerMsg);
        }

    }

    /**
     * Simple class providing message for failure to communicate from the job manager.
     */
    private static class CommFromJobManagerMessage extends CommunicationErrorMessage {
        CommFromJobManagerMessage(final long lowPort,
                                  final String jobManagerAddress,
                                  final String clientMsg,
                                  final String jobManagerMsg) {
            super(TestErrorCode.CommFromJMMessage,
                    lowPort,
                    jobManagerAddress,
                    clientMsg,
                    jobManagerMsg);
        }
    }

    /**
     * Simple class providing error message when communication to job manager fails.
     */
    private static class DistcompTesterException extends DistcompDiagnosticException {
        DistcompTesterException(final Throwable cause) {
            // Every tester exception uses TEST_ERROR_KEY as its diagnostic key.
            super(cause, TEST_ERROR_KEY);
        }
    }

    /**
     * Generate the message printed when communication to the job manager fails.
     */
    private static String commToJobManagerMessage(JobManagerLocal jobManager) {

        NodeLocationMessage locationMessage = new NodeLocationMessage();

        final String localMessage = locationMessage.clientLocationMessage();
        final String jobManagerMessage = locationMessage.jobManagerLocationMessage(
                jobManager.getName(),
                jobManager.getHostName(),
                jobManager.getAllHostAddresses());

        // The "to" message gets the host name and the lookup URL as its address arguments.
        CommunicationErrorMessage message = new CommToJobManagerMessage(jobManager.getHostName(),
                                                                   jobManager.getLookupURL(),
                                                                   localMessage,
                                                                   jobManagerMessage);

        return message.getLocalizedMessage();
    }

    /**
     * Generate the message printed when communication from the job manager fails.
     */
    private static String commFromJobManagerMessage(JobManagerLocal jobManager) {

        NodeLocationMessage locationMessage = new NodeLocationMessage();

        final String localMessage = locationMessage.clientLocationMessage();
        final String jobManagerMessage = locationMessage.jobManagerLocationMessage(
                jobManager.getName(),
                jobManager.getHostName(),
                jobManager.getAllHostAddresses());
        
        // The "from" message gets the data store minimum limit as its low-port argument and the
        // host name, not the lookup URL, as the address.
        CommunicationErrorMessage message = new CommFromJobManagerMessage(jobManager.getDataStoreMinLimit(),
                                                                     jobManager.getHostName(),
                                                                     localMessage,
                                                                     jobManagerMessage);

        return message.getLocalizedMessage();
    }
}
