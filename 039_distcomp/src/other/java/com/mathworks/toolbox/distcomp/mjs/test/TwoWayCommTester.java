package com.mathworks.toolbox.distcomp.mjs.test;

import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.JobManagerLocal;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.NodeLocationMessage;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.ErrorPrinter;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.rmi.RemoteException;
import java.rmi.ServerException;
import java.util.logging.Level;

/**
 * Static helper methods for testing two-way communication with a job manager.
 */
public final class TwoWayCommTester {
    /**
     * Key passed to every DistcompTesterException, so all printed test errors share one diagnostic
     * key.
     */
    private static final String TEST_ERROR_KEY = "TEST_ERROR";

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private TwoWayCommTester()
    {
        // Private constructor prevents instantiation.
    }

    /**
     * Tests two-way communication.
     * @param jm A JobManagerLocal to test to remotely.
     * @param commTestInfo the communication test info
     */
    public static boolean testTwoWayCommunication(JobManagerLocal jm, CommTestInfo commTestInfo)
    {
        // Stays false unless the call completes without an exception. A null job manager is
        // logged, not thrown.
        boolean result = false;
        if (jm == null) {
            // Handle null argument.
            logNullJobManagerTestFailure(DistcompLevel.ONE, "testTwoWayCommunication");            
        }
        else {
            // Only RemoteException and MJSException turn into a false result. Any other exception
            // reaches the caller.
            try {
                // calls back to client to verify connectivity
                jm.testCommunicationWithClient(commTestInfo);
                // Succeeded.
                logTestSuccess(DistcompLevel.FOUR, "testTwoWayCommunication", jm);
                result = true;
            } catch ( RemoteException | MJSException x ) {
                // Log failure.
                logTestFailure(DistcompLevel.ONE, "testTwoWayCommunication", jm, x);
            }
        }
        return result;
    }

    /**
     * Tests two-way data store communication.
     * @param jm A JobManagerLocal that is being operated upon.
     */
    public static boolean testTwoWayDataStoreCommunication(JobManagerLocal jm)
    {
        // Same contract as testTwoWayCommunication: false on a null job manager or a caught
        // failure, true only after the call returns.
        boolean result = false;
        if (jm == null) {
            // Log failure.
            logNullJobManagerTestFailure(DistcompLevel.ONE, "testTwoWayDataStoreCommunication");
     
        }
        else {
            try {
                jm.testTwoWayDataStoreCommunication();
                // Succeeded.
                logTestSuccess(DistcompLevel.FOUR, "testTwoWayDataStoreCommunication", jm);
                result = true;
            } catch ( RemoteException x ) {
                // Log failure.
                logTestFailure(DistcompLevel.ONE, "testTwoWayDataStoreCommunication", jm, x);

            } catch ( MJSException x ) {
                // Log failure.
                logTestFailure(DistcompLevel.ONE, "testTwoWayDataStoreCommunication", jm, x );
            }
        }
        return result;
    }
  
    /**
     * Tests two-way data store communication.
     * @param jm A JobManagerLocal that is being operated upon.
     */
    public static TestResult testTwoWayDataStoreCommunicationAndReturnResult(JobManagerLocal jm)
    {
        // Always assigned on every path below, so the caller never gets null.
        TestResult result;
        if (jm == null) {
            // Log failure.
            logNullJobManagerTestFailure(DistcompLevel.ONE, "testTwoWayDataStoreCommunicationAndReturnResult");

            // A null job manager gives a failed result with a null error message.
            result = new TestResult(false);
        }
        else {
            try {
                jm.testTwoWayDataStoreCommunication();
                // Succeeded.
                logTestSuccess(DistcompLevel.FOUR, "testTwoWayDataStoreCommunicationAndReturnResult", jm);
                result = new TestResult(true);
            } catch ( RemoteException x ) {
                // Log failure.
                logTestFailure(DistcompLevel.ONE, "testTwoWayDataStoreCommunicationAndReturnResult", jm, x);
                // Remote failures get a localized diagnostic naming client and job manager
                // locations. An MJSException uses its own message, which may be null.
                String message = createTestResultMessage(jm, x);
                result = new TestResult(false, message);
            } catch ( MJSException x ) {
                // Log failure.
                logTestFailure(DistcompLevel.ONE, "testTwoWayDataStoreCommunicationAndReturnResult", jm, x );
                result = new TestResult(false, x.getMessage() );
            }
        }
        return result;
    }

    /**
     * Result of a communication test: success flag and optional error message.
     */
    public static class TestResult {      
        private final boolean fSuccess;
        private final String fErrorMessage;
        
        /** Constructor when the test was successful. */
        TestResult(boolean success) { 
            this.fSuccess = success;
            this.fErrorMessage = null;
        }
        
        /** Constructor when the test failed for some reason */
        TestResult(boolean success, String errorMessage) { 
            this.fSuccess = success;
            this.fErrorMessage = errorMessage;
        }
        
        /** Indicates if the test was successful. */
        public boolean isSuccess() { return this.fSuccess; }
        /** Returns the error message for the test failure, if there was one. */
        public String getErrorMessage() { return this.fErrorMessage; }
    }
    
    /**
     * Prints the diagnostic into an in-memory buffer through ErrorPrinter, then decodes the bytes
     * with the same charset, so the text survives the round trip unchanged.
     */
    private static String createTestResultMessage( JobManagerLocal jm, RemoteException x ) {
        // Set up localized error message.
        Charset charset = Charset.forName("UTF-16");
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream out;
        try {
            // UTF-16 is a charset every Java platform must support, so the AssertionError paths
            // are not expected to run. The encoder writes a byte-order mark, which the same
            // charset consumes when decoding.
            out = new PrintStream(buf, false, charset.name());
        } catch ( UnsupportedEncodingException e ) {
            throw new AssertionError("Encoding: " + charset + " not supported, caused by:\n" + e);
        }
        try {
            ErrorPrinter printer = new ErrorPrinterImpl(out);
            printCommErrorMessage( printer, jm, x );
            try {
                // Extract localized error message from buffer.
                final String errorMessage = buf.toString(charset.name());
                return errorMessage;
            } catch ( UnsupportedEncodingException e ) {
                throw new AssertionError("Encoding: " + charset + " not supported, caused by:\n" + e);
            }
        } finally {
            // Ensure the writer always closes.
            out.close();
        }
    }

    /**
     * Log success by logging the specified operation name, along with a detailed message
     * about the server, at the specified level. A typical use of this method will be:
     * <pre>
     * // log current test success
     * TwoWayCommTester.logTestSuccess(DistcompLevel.FOUR, "myOp", jobManagerLocal);
     * </pre>
     *
     * @param level      the level - selected from DistcompLevel
     * @param opName     the operation name - will be embellished with the detail message.
     * @param svrDetail  the server name and host details
     *     
     */
    private static void logTestSuccess(Level level, String opName, JobManagerLocal svrDetail )
    {
        // The job manager is queried for its name and host, so callers must pass a non-null one.
        // Null is handled separately by logNullJobManagerTestFailure.
        final String serverName = svrDetail.getName();
        final String serverHostName = svrDetail.getHostName();
        // For example, name "jm1" on host "node7" gives "jm1@node7", logged as
        // "testTwoWayCommunication to jm1@node7 succeeded."
        final String serverDetail = serverName + "@" + serverHostName;
        PackageInfo.LOGGER.log( level, opName + " to " + serverDetail + " succeeded." );
    }
    
    /**
     * Log failure by logging the specified operation name, along with a detailed message
     * about the server, at the specified level, with the given exception. A typical use of this 
     * method will be:
     * <pre>
     * // log exception
     * TwoWayCommTester.logTestFailure(DistcompLevel.ONE, "myOp", jobManagerLocal, exception);
     * </pre>
     *
     * @param level      the level - selected from DistcompLevel
     * @param opName     the operation name - will be embellished with the detail message.
     * @param svrDetail  the server name and host details
     * @param e          the exception
     *     
     */
    private static void logTestFailure(Level level, String opName, JobManagerLocal svrDetail, Throwable e )
    {
        final String serverName = svrDetail.getName();
        final String serverHostName = svrDetail.getHostName();
        final String serverDetail = serverName + "@" + serverHostName;
        PackageInfo.LOGGER.log( level, opName + " to " + serverDetail + " failed.", e );
    }

    private static void logNullJobManagerTestFailure(Level level, String opName) {
        PackageInfo.LOGGER.log( level, opName + " failed because it was passed a null job manager." );
    }

    /**
     * Logging support for local comm test.
     */
    private static void printCommErrorMessage(ErrorPrinter printer, JobManagerLocal svrDetail, RemoteException x) {
        String errorMessage;
        // A ServerException whose cause is a DistcompException means the call reached the job
        // manager and failed there. That case gets the "from job manager" message. Every other
        // RemoteException is reported with the "to job manager" message.
        if (x instanceof ServerException && x.getCause() instanceof DistcompException) {
            // Unwraps the DistcompException, then one CommTestException layer if present, so the
            // printed cause is the underlying error. It can be null if a layer had no cause.
            Throwable cause = x.getCause().getCause();
            if (cause instanceof CommTestException) {
                cause = cause.getCause();
            }

            final DistcompTesterException e = new DistcompTesterException(cause);
            errorMessage = commFromJobManagerMessage(svrDetail);
            printer.printError(errorMessage, e);
        } else {
            // Here the whole RemoteException is the cause, since the failure was in reaching the
            // job manager.
            final DistcompTesterException e = new DistcompTesterException(x);
            errorMessage = commToJobManagerMessage(svrDetail);
            printer.printError(errorMessage, e);
        }
    }

    /**
     * Diagnostic exception used when printing communication test errors, keyed by TEST_ERROR_KEY.
     */
    private static class DistcompTesterException extends DistcompDiagnosticException {
        DistcompTesterException( Throwable cause ) {
            super( cause, TEST_ERROR_KEY );
        }
    }
    
    private static String commToJobManagerMessage( JobManagerLocal jm ) 
    {
        // Get diagnostic locations from job manager. 
        NodeLocationMessage locator = new NodeLocationMessage();
        // The host name appears both on its own and inside the job manager location text.
        CommunicationErrorMessage commMessage =
            new CommToJobManagerMessage(jm.getHostName(), 
                                        jm.getLookupURL(),
                                        locator.clientLocationMessage(),
                                        locator.jobManagerLocationMessage(jm.getName(),
                                                                          jm.getHostName(), 
                                                                          jm.getAllHostAddresses()));
        return commMessage.getLocalizedMessage();
    }
    
    private static class CommToJobManagerMessage extends CommunicationErrorMessage
    {
        CommToJobManagerMessage(String hostName,
                                String urlString, 
                                String networkLocation, 
                                String jobManagerLocation)
        {
            super(TestErrorCode.CommToJMMessage, 
                  hostName, 
                  urlString, 
                  networkLocation, 
                  jobManagerLocation);
        }
    }

    private static String commFromJobManagerMessage( JobManagerLocal jm ) 
    {
        // Get diagnostic locations from job manager. 
        NodeLocationMessage locator = new NodeLocationMessage();
        // This message includes the job manager's data store minimum limit along with its host and
        // locations.
        CommunicationErrorMessage commMessage = new CommFromJobManagerMessage(jm.getDataStoreMinLimit(),
                                                                              jm.getHostName(),
                                                                              locator.clientLocationMessage(),
                                                                              locator.jobManagerLocationMessage(jm.getName(),
                                                                                                                jm.getHostName(),
                                                                                                                jm.getAllHostAddresses()));
        return commMessage.getLocalizedMessage();
    }
    
    private static class CommFromJobManagerMessage extends CommunicationErrorMessage
    {
        CommFromJobManagerMessage(long dataStoreMinLimit,
                                  String hostName,
                                  String networkLocation, 
                                  String jobManagerLocation)
        {
            super(TestErrorCode.CommFromJMMessage, 
                  dataStoreMinLimit, 
                  hostName, 
                  networkLocation, 
                  jobManagerLocation);
        }
    }
}
