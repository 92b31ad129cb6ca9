package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.control.serviceinfo.VersionMismatchException;
import com.mathworks.toolbox.distcomp.mjs.jobmanager.AdminUserRegistrar;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.FormattableException;
import com.mathworks.toolbox.distcomp.util.Version;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Static Utility class for sending a command to a remote host.
 */
public final class CommandSender {
   
    private final static int DEFAULT_SOCKET_TIMEOUT_SECS = 0;
    
    private final static ControlExceptionFactory<ErrorKey> ERROR_FACTORY = new ControlExceptionFactory<ErrorKey>();
    
    /** Do not instantiate as this is a utility class */
    private CommandSender() { }

    /**
     * Send a command and recieve results. This includes calls to before and after run as well as
     * version checks, overall timeouts and diagnostic handling of exceptions.
     * 
     * @param command The command to send.
     * @param hostname The host to send the command to.
     * @param port The port that the command listener is on.
     * @return MDCSCommandResults returned by the command.
     * @throws Exception on failure. 
     */
    public static MDCSCommandResults sendAndRunCommand(MDCSCommand command, 
                                                       String hostname, 
                                                       int port) throws Exception {
        return sendAndRunCommand(command, hostname, port, DEFAULT_SOCKET_TIMEOUT_SECS);
    }
    
    /**
     * Send a command and recieve results. This includes calls to before and after run as well as
     * version checks, overall timeouts and diagnostic handling of exceptions.
     * @param command The command to send.
     * @param hostname The host to send the command to.
     * @param port The port that the command listener is on.
     * @param timeoutSecs Overall timeout for the remote command.
     * @return MDCSCommandResults returned by the command.
     * @throws Exception on failure.
     */
    public static MDCSCommandResults sendAndRunCommand(MDCSCommand command,
                                                       String hostname, 
                                                       int port,
                                                       int timeoutSecs) throws Exception {
        // Do any setup, checks etc
        command.beforeRun();
        // Get a connection
        Socket connection;
        try {
            connection = getSocketTryManyTimes(hostname,
                                               port,
                                               command.maxTimeForRemoteTries(),
                                               command.timeBetweenTriesInMilliSeconds());
            //Set the overall timeout. A value of 0 is infinite.
            connection.setSoTimeout(timeoutSecs * 1000);
        } catch (Exception e) {
            throw handleConnectionException(e, hostname, port);
        }
        MDCSCommandResults returnedCommand;
        try {
            
            // Check the Control protocol and version number match.
            // Send the protocol magic number and the version number.
            DataOutputStream dataOut = new DataOutputStream(connection.getOutputStream());
            dataOut.writeInt(2999);
            dataOut.writeInt(24);
            dataOut.flush();
            
            // Now check we are talking to the correct version
            try {
                DataInputStream dataIn = new DataInputStream(connection.getInputStream());
                int returnNumber = dataIn.readInt();
                int returnVersion = dataIn.readInt();
                CommandDialogHandShake.checkProtocolAndVersion(returnNumber,
                                                               returnVersion);
            } catch (SocketException e) {
                throw handleReceiveException(e, hostname, port);
            } catch (CommandDialogHandShake.HandShakeException e) {
                throw handleConnectionException(e, hostname, port);
            }
            
            // OK, do some communication now.
            
            // Send
            try {
                ObjectOutputStream commandOutput = new ObjectOutputStream(connection.getOutputStream());
                commandOutput.writeObject(command);
                commandOutput.flush();
            } catch (Exception e) {
                throw handleSendException(e, hostname, port);
            }
            
            // Receive
            Object commandOutcome;
            try {
                ObjectInputStream resultsObject = new ObjectInputStream(connection.getInputStream());
                commandOutcome = resultsObject.readObject();
            } catch (Exception e) {
                throw handleReceiveException(e, hostname, port);
            } 
            // Interpret return from MDCSCommand
            Throwable resultThrowable;
            if (commandOutcome instanceof Throwable) {
                // If an error has occured, throw it up the stack
                resultThrowable = (Throwable) commandOutcome;
                throw handleRunResultThrowable(resultThrowable, hostname, port);
            } 
            returnedCommand = (MDCSCommandResults) commandOutcome;
            
            
        } finally {
            connection.close();
        } 
        // Do any post processing.
        try {
            command.afterRun();
        } catch (Exception e) {
            throw handleAfterRunThrowable(e, hostname, port);
        }
        return returnedCommand;
    }

    
    /**
     * Convert Exceptions related to making a connection into appropriate higher level exceptions.
     * @param e The Exception thrown.
     * @param hostname The host the connection was made to.
     * @param port The port the connection was made on.
     * @return The exception to rethrow.
     */
    private static Exception handleConnectionException(Exception e, 
                                                       String hostname,
                                                       int port) {
        Exception higherLevelException = null;
        // Deal with the basic error cause
        if (e instanceof UnknownHostException) {
            higherLevelException = ERROR_FACTORY.createFormattableException(null, 
                                                                            ErrorKey.UNKNOWN_HOST, 
                                                                            hostname);
        } else if (e instanceof ConnectException) {
            higherLevelException = ERROR_FACTORY.createFormattableException(null, 
                                                                            ErrorKey.FAILED_TO_CONNECT,
                                                                            PortConfig.getBasePortFromRemoteCommandPort(port),
                                                                            hostname,
                                                                            port);
        } else {
            // Otherwise use the original Exception
            higherLevelException = e;
        }
        
        // Add in some context information.
        return ERROR_FACTORY.diagnoseWithHostAndPort(higherLevelException, ErrorKey.MDCS_COULD_NOT_CONNECT, hostname, port);
    }

    
    /**
     * Convert Exceptions related to sending data, into higher level exceptions.
     * This also ammends the exception with information about the server connected to.
     * @param e The Exception thrown.
     * @param hostname The host the connection was made to.
     * @param port The port the connection was made on.
     * @return The exception to rethrow.
     */
    private static Exception handleSendException(Exception e,
                                                 String hostname,
                                                 int port) {
        final boolean isSending = true;
        return handleSendReceiveException(e, hostname, port, isSending);
    }
    
    /**
     * Convert Exceptions related to receiving data, into higher level exceptions.
     * This also ammends the exception with information about the server connected to.
     * @param e The Exception thrown.
     * @param hostname The host the connection was made to.
     * @param port The port the connection was made on.
     * @return The exception to rethrow.
     */
    private static Exception handleReceiveException(Exception e,
                                                   String hostname,
                                                   int port) {
        final boolean isSending = false;
        return handleSendReceiveException(e, hostname, port, isSending);
    }
    
    
    /**
     * Convert Exceptions related to sending data, into higher level exceptions.
     * This also ammends the exception with information about the server connected to.
     * @param e The Exception thrown.
     * @param hostname The host the connection was made to.
     * @param port The port the connection was made on.
     * @param isSending True that the Exception happened during a send.
     * @return The exception to rethrow.
     */
    private static Exception handleSendReceiveException(Exception e,
                                                        String hostname,
                                                        int port,
                                                        boolean isSending) {
        // Take Our best guess at what actually happened
        FormattableException higherLevelException = null;
        
        if (e instanceof SocketException) {
            // This implies the remote host terminated the connection.
            if (isSending) {
                // Then it is likely that this may have been due to a mismatch in the version running the remote listener
                higherLevelException = ERROR_FACTORY.createFormattableException(null,
                                                                                ErrorKey.SEND_FAILED_INCOMPATIBLE_VERSIONS,
                                                                                Version.VERSION_STRING,
                                                                                PortConfig.getBasePortFromRemoteCommandPort(port));
            } else {
                // This is more likely to mean that the remote service was shutdown during processing. Hence incompatible versions are not necessarily the cause.
                higherLevelException = ERROR_FACTORY.createFormattableException(null,
                                                                                ErrorKey.RECEIVE_FAILED_INCOMPATIBLE_VERSIONS,
                                                                                Version.VERSION_STRING);
            }
            
        }
        ErrorKey errorKey = isSending ? ErrorKey.MDCS_REQUEST_SEND_ERROR : ErrorKey.MDCS_REQUEST_RECEIVE_ERROR;
        if (higherLevelException != null) {
            return ERROR_FACTORY.diagnoseWithHostAndError(higherLevelException, errorKey, hostname, e);
            
        } 
        // Otherwise use the original Exception
        return ERROR_FACTORY.createFormattableException(e, errorKey, hostname, e.getLocalizedMessage());
    }
    
    /**
     * Convert Exceptions related to the MDCSCommand being run, into higher level exceptions.
     * This also ammends the exception with information about the server connected to.
     * @param e The Exception thrown.
     * @param hostname The host the connection was made to.
     * @param port The port the connection was made on.
     * @return The exception to rethrow.
     */
    private static Exception handleRunResultThrowable(Throwable e,
                                                      String hostname,
                                                      int port) {
        Throwable diagnosedThrowable = null;
        if (e instanceof DistcompDiagnosticException) {
            DistcompDiagnosticException diagnosticException = (DistcompDiagnosticException) e;
            // Check to see if it is a version mismatch, in which case this has a nicer error message.
            // In many ways this is the most important type of message.
            if (isVersionMismatch(diagnosticException)) {
                // Get the remote version number out
                //Params[0] holds the version number.
                Throwable mismatchCause = diagnosticException.getCause();
                String remoteversion = mismatchCause instanceof FormattableException
                    ? (String) ((FormattableException) mismatchCause).getParams()[0]
                    : null;
                VersionMismatchException resourceException = new VersionMismatchException(hostname, Version.VERSION_STRING, remoteversion);
                return ERROR_FACTORY.diagnoseWithHostAndPort(resourceException,
                                                             ErrorKey.MDCS_ERROR_ON_HOST,
                                                             hostname,
                                                             port);                                                   
            } else if (e.getCause() != null) {
                // If this a diagnosed error, we want to report on the causal exception of the MDCSCommand, not
                // the diagnostic exception.
                Throwable resultThrowable = e.getCause();
                return ERROR_FACTORY.diagnoseWithHostAndError(resultThrowable,
                                                              ErrorKey.MDCS_FOLLOWING_ERROR_ON_HOST,
                                                              hostname,
                                                              e);
            } 
            diagnosedThrowable = e;
        }
        ErrorKey errorKey = ErrorKey.MDCS_ERROR_ON_HOST;
        if (diagnosedThrowable != null) {
            // Diagnostic exception without a cause.
            return ERROR_FACTORY.diagnoseWithHostAndPort(diagnosedThrowable,
                                                         errorKey,
                                                         hostname,
                                                         port);
        } 
        // Deal with a non diagnostic exception by creating a basic diagnostic Exception.
       return ERROR_FACTORY.createFormattableException(e,
                                                       errorKey,
                                                       hostname,
                                                       port);
    }
    
    /**
     * Convert Exceptions related to the AfterRun() method of MDCSCommand being run, into higher level exceptions.
     * @param e The Exception thrown.
     * @param hostname The host the connection was made to.
     * @param port The port the connection was made on.
     * @return The exception to rethrow.
     */
    private static Exception handleAfterRunThrowable(Exception e,
                                                     String hostname,
                                                     int port) {
        if (e instanceof AdminUserRegistrar.RegistrationException) {
            // A registration exception which can be common, as computers often go down.
            return ERROR_FACTORY.diagnose(e.getCause(),
                                          ErrorKey.ADMIN_REGISTRATION_PROBLEM,
                                          hostname,
                                          port,
                                          e.getCause());
        } 

        // Catchall. 
       return ERROR_FACTORY.createFormattableException(e,
                                                       ErrorKey.AFTER_RUN_FAILED,
                                                       hostname,
                                                       port);

    }
    
    /** 
     * Method used to try and get a socket connection to a remote host, defined by hostname and port.
     * Tries to connect within maxTimeToTry or once every period of timeBetweenTriesMillis milliseconds.
     * Throws if unable to make a connection or if it timed out.
     * 
     * @param hostname Host to make connection to 
     * @param port Port to connect on
     * @param maxTimeToTry Socket connection timeout, and the maximum time to try to make the connection. Value is in 
     * milliseconds.
     * @param timeBetweenTriesMillis Time delay between connection tries.
     * @return The socket connection
     * @throws Exception Thrown if connection cannot be made.
     */
    private static Socket getSocketTryManyTimes(String hostname, 
                                                int port, 
                                                int maxTimeToTry, 
                                                int timeBetweenTriesMillis) throws Exception{
        
        Socket connection = null;
        // Store the start time so we can impose a time limit.
        long startTime = System.currentTimeMillis();
        // Store the current exception
        Exception currentException = null;
        
        boolean failed = false;
        while(true) {
            // Try to make a connection.
            try {
                InetSocketAddress socketAddress = new InetSocketAddress(hostname,port);
                connection = new Socket();
                connection.connect(socketAddress,maxTimeToTry);
            
                // If it works, return the Socket
                break;
            } catch (Exception e) {
                // If it fails, store the exception.
                currentException = e;
            }
            // Check to see if the timeout has expired
            long currentTime = System.currentTimeMillis();
            if ((currentTime - startTime) + timeBetweenTriesMillis > maxTimeToTry) {
                // The current exception will give some indication of the issue most of the time.
                failed = true;
                break; // If so, exit loop
            }
            // Sleep to wait and then try again,
            try {
                Thread.sleep(timeBetweenTriesMillis);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                throw ie;
            }
        }
        if (failed) {
            // Give up and throw the current exception
            throw currentException;
        } else {
            // Return the Socket connection
            return connection;
        }
    }

    /**
     * Determine whether the given exception is due to an attempt to run a command from
     * an older or newer MDCS installation on this host.
     * 
     * @param diagnosticException the exception with the diagnostic
     * @return true if this is a version mismatch error.
     */
    private static boolean isVersionMismatch(DistcompDiagnosticException diagnosticException) {
        // These are the bundle keys used when an old version of MDCS blocks a newer version.
        final Object[] versionErrorKeys = new Object[]{
                CommandListener.ErrorKey.INVALID_CLASS_DETAIL,
                CommandListener.ErrorKey.INVALID_VERSION_DETAIL,
                CommandListener.ErrorKey.INVALID_CLASS,
                CommandListener.ErrorKey.INVALID_VERSION,
                // Note that if a new version obtains an Exception from an old version,
                // it should now be able to identify the version even if it cannot get
                // hold of the original Exception.
                ErrorKey.RECEIVE_FAILED_INCOMPATIBLE_VERSIONS,
                ErrorKey.SEND_FAILED_INCOMPATIBLE_VERSIONS
        };
        final Set<Object> versionErrorResourceKeys = new HashSet<Object>(Arrays.asList(versionErrorKeys));
        if (versionErrorResourceKeys.contains(diagnosticException.getResourceKey())) {
            return true;
        }
        
        // Now check if there's a nested throwable
        Throwable e = diagnosticException.getCause();
        if (e == null) {
            // No nested throwable: can't be a version mismatch
            return false;
        }
        // Now check whether this nested throwable is one of the ones with a version mismatch
        // error key.
        if (e instanceof FormattableException) {
            return versionErrorResourceKeys.contains(((FormattableException) e).getResourceKey());
        }
        
        // Failing that, check if the root error is marked as being an exception thrown by an older
        // MDCS version.
        // Test for resource key first - look for  MDCS_FOLLOWING_ERROR_ON_HOST
        boolean isFollowingErrorKey = (ErrorKey.MDCS_FOLLOWING_ERROR_ON_HOST == diagnosticException.getResourceKey());
        if (!isFollowingErrorKey) {
            return false;
        }
        
        // Look in the params for hidden/opaque diagnostic exceptions.
        // All we care about is whether it was marshalled from an older version.
        DistcompDiagnosticException rootException = null;
        for (Object o: diagnosticException.getParams()) {
            if (o instanceof Throwable) {
                rootException= (DistcompDiagnosticException) o;
                break;
            }
        }
        return (rootException != null && rootException.isMarshalledFromOldVersion());
    }
    
  
    /**
     * ErrorKeys used in messages from this class. 
     */
    private static enum ErrorKey{
        /** Could not connect to remote host */
        MDCS_COULD_NOT_CONNECT,
        /** Error sending command request */
        MDCS_REQUEST_SEND_ERROR,
        /** Error receiving command request */
        MDCS_REQUEST_RECEIVE_ERROR,
        /** Following error detail on host */
        MDCS_FOLLOWING_ERROR_ON_HOST,
        /** Error on host */
        MDCS_ERROR_ON_HOST,
        /** Unknown host */
        UNKNOWN_HOST,
        /** Failed to connect to host */
        FAILED_TO_CONNECT,
        /** Send Failed due to incompatible versions of MDCS between hosts */
        SEND_FAILED_INCOMPATIBLE_VERSIONS,
        /** Receive Failed due to incompatible versions of MDCS between hosts */
        RECEIVE_FAILED_INCOMPATIBLE_VERSIONS,
        /** AFter run command failed*/
        AFTER_RUN_FAILED,
        /** Could not register admin user for job manager */
        ADMIN_REGISTRATION_PROBLEM;
    }


}
