/*
 * Runs communication checks against a job manager and reports the outcome. The two boolean tests
 * call the job manager's client or data store test and return true only when it returns without
 * exception, logging success or failure through the package logger; the TestResult variant also
 * carries an error message. For a RemoteException that message is produced by printing a
 * diagnostic through an ErrorPrinter into an in-memory stream, after printCommErrorMessage decides
 * from the exception chain whether the client-to-job-manager or the job-manager-to-client
 * direction failed and picks the matching localized message.
 */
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
 * Holds only static methods.
 */
public final class TwoWayCommTester {

    /**
     * Diagnostic key given to every DistcompTesterException created here.
     */
    private static final String TEST_ERROR_KEY = "TEST_ERROR";

    /**
     * Private so the class cannot be instantiated.
     */
    private TwoWayCommTester() {
    }

    /**
     * Returns true only when testCommunicationWithClient returns normally; a null job manager, a
     * RemoteException or an MJSException gives false, each logged at DistcompLevel.ONE, while
     * success logs at FOUR.
     */
    public static boolean testTwoWayCommunication( final JobManagerLocal jobManager,
            final CommTestInfo commTestInfo ) {
        boolean testPassed = true;
        if ( jobManager != null ) {
            try {
                jobManager.testCommunicationWithClient( commTestInfo );
                logTestSuccess( DistcompLevel.FOUR, "testTwoWayCommunication", jobManager );
            } catch ( RemoteException | MJSException re ) {
                logTestFailure(DistcompLevel.ONE, "testTwoWayCommunication", jobManager, re );
                testPassed = false;
            }
        } else {
            testPassed = false;
            logNullJobManagerTestFailure( DistcompLevel.ONE, "testTwoWayCommunication" );
        }
        return testPassed;
    }

    /**
     * Same contract as testTwoWayCommunication but for the data store test; both catch blocks set
     * false and log the same way.
     */
    public static boolean testTwoWayDataStoreCommunication( final JobManagerLocal jobManager ) {
        boolean testPassed = true;
        if ( jobManager != null ) {
            try {
                jobManager.testTwoWayDataStoreCommunication();
                logTestSuccess(DistcompLevel.FOUR, "testTwoWayDataStoreCommunication", jobManager );
            } catch ( RemoteException fileRE ) {
                testPassed = false;
                logTestFailure(DistcompLevel.ONE, "testTwoWayDataStoreCommunication", jobManager, fileRE );
            } catch ( MJSException ex ) {
                testPassed = false;
                logTestFailure(DistcompLevel.ONE, "testTwoWayDataStoreCommunication", jobManager, ex );
            }
        } else {
            testPassed = false;
            logNullJobManagerTestFailure( DistcompLevel.ONE, "testTwoWayDataStoreCommunication" );
        }
        return testPassed;
    }

    /**
     * This is similar to the {@link TwoWayCommTester#testTwoWayDataStoreCommunication( JobManagerLocal ) }
     * except that it returns a TestResult and expects a jobManager.
     * 
     */
    public static TestResult testTwoWayDataStoreCommunicationAndReturnResult(final JobManagerLocal jobManager) {

        // Null is checked first so that the logging helpers, which call getName and getHostName,
        // are never handed a null job manager.
        if ( jobManager == null ) {
            logNullJobManagerTestFailure( DistcompLevel.ONE, "testTwoWayDataStoreCommunicationAndReturnResult" );
            return new TestResult( false ); // null results have ambiguous causes, so retry by default
        }

        try {
            jobManager.testTwoWayDataStoreCommunication();
            logTestSuccess( DistcompLevel.FOUR, "testTwoWayDataStoreCommunicationAndReturnResult", jobManager );
        } catch ( RemoteException fileRE ) {
            logTestFailure( DistcompLevel.ONE, "testTwoWayDataStoreCommunicationAndReturnResult", jobManager, fileRE );
            // A RemoteException yields the full diagnostic text from createTestResultMessage,
            // while an MJSException supplies only its own message; both keep the default
            // shouldRetry of true.
            return new TestResult( false, createTestResultMessage( jobManager, fileRE ) );
        } catch ( MJSException ex ) {
            logTestFailure( DistcompLevel.ONE, "testTwoWayDataStoreCommunicationAndReturnResult", jobManager, ex );
            return new TestResult( false, ex.getMessage() );
        }

        return new TestResult( true );
    }

    /**
     * Prints one diagnostic into a byte buffer as UTF-16 and decodes the bytes with the same
     * charset, so the text round-trips; the AssertionErrors cover a case that cannot arise, since
     * every Java runtime must support UTF-16.
     */
    private static String createTestResultMessage( final JobManagerLocal jobManager, final RemoteException ce ) {
        final Charset charset = Charset.forName( "UTF-16" );
        ByteArrayOutputStream baStream = new ByteArrayOutputStream();
        PrintStream diagnosticOutputStream;
        try {
            diagnosticOutputStream = new PrintStream( baStream, false, charset.name() );
        } catch ( UnsupportedEncodingException e ) {
            throw new AssertionError( "Encoding: " + charset + " not supported, caused by:\n" + e );
        }
        try {
            final ErrorPrinter errorPrinter = new ErrorPrinterImpl( diagnosticOutputStream, true );
            printCommErrorMessage( errorPrinter, jobManager, ce );
            // The string is taken before the finally block closes the PrintStream.
            return baStream.toString( charset.name() );
        } catch ( UnsupportedEncodingException e ) {
            throw new AssertionError( "Encoding: " + charset + " not supported, caused by:\n" + e );
        } finally {
            diagnosticOutputStream.close();
        }
    }

    private static void logTestSuccess( final Level level,
                                        final String testName,
                                        final JobManagerLocal jobManager  ) {
        // Names the job manager as name@host in log lines, e.g. "jm1@node1".
        final String jobManagerName = jobManager.getName() + "@" + jobManager.getHostName();
        PackageInfo.LOGGER.log( level,
                                testName + " to " + jobManagerName + " succeeded." );
    }

    private static void logTestFailure( final Level level,
                                        final String testName,
                                        final JobManagerLocal jobManager,
                                        final Throwable thrown ) {
        final String jobManagerName = jobManager.getName() + "@" + jobManager.getHostName();
        PackageInfo.LOGGER.log( level,
                                testName + " to " + jobManagerName + " failed.", thrown );
    }

    private static void logNullJobManagerTestFailure( final Level level, final String testName ) {
        PackageInfo.LOGGER.log( level, testName + " failed because it was passed a null job manager." );
    }
    /**
     * A ServerException wrapping a DistcompException means the job manager's call back to the
     * client failed, so the inner cause becomes the reported cause; any other RemoteException is
     * treated as the client failing to reach the job manager and is reported whole. Example:
     * ServerException, then DistcompException, then CommTestException, then IOException reports
     * the IOException.
     */
    private static void printCommErrorMessage( final ErrorPrinter port,
                                               final JobManagerLocal jobManager,
                                               final RemoteException ce ) {
        final DistcompTesterException exception;
        final String infoMsg;
        if ( ce instanceof ServerException && ce.getCause() instanceof DistcompException ) {
            //JobManager to Client
            Throwable cause = ce.getCause().getCause();
            // A CommTestException is peeled off one more level so the underlying cause is shown.
            if ( cause instanceof CommTestException ) {
                cause = cause.getCause();
            }
            exception = new DistcompTesterException( cause );
            infoMsg = commFromJobManagerMessage( jobManager );
        } else {
            //Client to JobManager
            exception = new DistcompTesterException( ce );
            infoMsg = commToJobManagerMessage( jobManager );
        }
        // Prints the direction-specific message and the wrapped cause together as one error.
        port.printError( infoMsg, exception );
    }

    /**
     * Builds the client-to-job-manager message from the job manager's host, its lookup URL, and
     * location descriptions of the client and of the job manager (name, host and all host
     * addresses), then returns its localized text.
     */
    private static String commToJobManagerMessage( final JobManagerLocal jobManager ) {
        final NodeLocationMessage nodes = new NodeLocationMessage();
        final CommunicationErrorMessage msg = new CommToJobManagerMessage( jobManager.getHostName(),
                                                                           jobManager.getLookupURL(),
                                                                           nodes.clientLocationMessage(),
                                                                           nodes.jobManagerLocationMessage( jobManager.getName(),
                                                                                                            jobManager.getHostName(),
                                                                                                            jobManager.getAllHostAddresses() ) );
        return msg.getLocalizedMessage();
    }

    /**
     * Like commToJobManagerMessage, except that the data store minimum limit takes the place of
     * the lookup URL.
     */
    private static String commFromJobManagerMessage( final JobManagerLocal jobManager ) {
        final NodeLocationMessage nodes = new NodeLocationMessage();
        final CommunicationErrorMessage msg = new CommFromJobManagerMessage( jobManager.getDataStoreMinLimit(),
                                                                             jobManager.getHostName(),
                                                                             nodes.clientLocationMessage(),
                                                                             nodes.jobManagerLocationMessage( jobManager.getName(),
                                                                                                              jobManager.getHostName(),
                                                                                                              jobManager.getAllHostAddresses() ) );
        return msg.getLocalizedMessage();
    }

    /**
     * Wraps the reported cause under TEST_ERROR_KEY so the ErrorPrinter can print it as a
     * diagnostic.
     */
    private static class DistcompTesterException extends DistcompDiagnosticException {
        DistcompTesterException( final Throwable cause ) {
            super( cause, TEST_ERROR_KEY );
        }
    }

    /**
     * Client tried to notify jobManager
     *
     *
     */
    private static class CommToJobManagerMessage extends CommunicationErrorMessage {
        CommToJobManagerMessage( final String jobManagerHostName,
                                 final String jobManagerLookup,
                                 final String client,
                                 final String jobManager )
        {
            // Pairs the CommToJMMessage code with the host, lookup URL, client and job manager
            // descriptions, in that order.
            super( TestErrorCode.CommToJMMessage,
                   jobManagerHostName,
                   jobManagerLookup,
                   client,
                   jobManager );
        }
    }

    /**
     * JobManager tried to notify client
     *
     *
     */
    private static class CommFromJobManagerMessage extends CommunicationErrorMessage {

        CommFromJobManagerMessage( final long dataStoreMin,
                                   final String jobManagerHostName,
                                   final String client,
                                   final String jobManager )
        {
            // Pairs the CommFromJMMessage code with the data store minimum, as a long, ahead of
            // the host and the two location descriptions.
            super( TestErrorCode.CommFromJMMessage,
                   dataStoreMin,
                   jobManagerHostName,
                   client,
                   jobManager );
        }
    }
}
