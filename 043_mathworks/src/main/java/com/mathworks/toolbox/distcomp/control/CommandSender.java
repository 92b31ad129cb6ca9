package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.FormattableException;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

public class CommandSender {
    public static enum ErrorKey {
        MDCS_COULD_NOT_CONNECT,
        MDCS_REQUEST_SEND_ERROR,
        MDCS_REQUEST_RECEIVE_ERROR,
        MDCS_FOLLOWING_ERROR_ON_HOST,
        MDCS_ERROR_ON_HOST,
        UNKNOWN_HOST,
        FAILED_TO_CONNECT,
        SEND_FAILED_INCOMPATIBLE_VERSIONS,
        RECEIVE_FAILED_INCOMPATIBLE_VERSIONS,
    }

    /**
     * Specifies that in the event of a communication failure to wait indefinitely
     * for a response from the MDCE service.
     */
    private final static int DEFAULT_SOCKET_TIMEOUT_SECS = 0;

    private final static ControlExceptionFactory<ErrorKey> ERROR_FACTORY = 
        new ControlExceptionFactory<ErrorKey>();

    /**
     * Send a command to a host to be executed.
     * 
     * @param command The command to send.
     * @param host The host to which the command should be sent.
     * @param port The remote command port to which to connect.
     * 
     * @return The results from executing the command.
     */
    public static MDCSCommandResults sendAndRunCommand(MDCSCommand command, String host,
        int port)
        throws Exception {
        return sendAndRunCommand(command, host, port, DEFAULT_SOCKET_TIMEOUT_SECS);
    }

    /**
     * Send a command to a host and wait for its execution.
     * 
     * @param command The command to send.
     * @param host The host to which to send the command.
     * @param port The remote command port to which to connect.
     * @param timeoutSecs The max time to wait for execution to complete.
     * 
     * @return The results from executing the command.
     */
    public static MDCSCommandResults sendAndRunCommand(MDCSCommand command, String host,
        int port, int timeoutSecs) throws Exception {
        Socket sock = null;
        MDCSCommandResults commandResults = null;
        try {
            sock = getSocketTryManyTimes(host, port, command.maxTimeForRemoteTries(), command.timeBetweenTriesInMilliSeconds());
            sock.setSoTimeout(timeoutSecs * 1000);
        } catch (Exception e) {
            throw handleConnectionException(e, host, port);
        }

        try {
            try {
                ObjectOutputStream oos = new ObjectOutputStream(sock.getOutputStream());
                oos.writeObject(command);
                oos.flush();
            } catch (Exception e) {
                throw handleSendException(e, host, port);
            }

            Object o = null;
            try {
                ObjectInputStream ois = new ObjectInputStream(sock.getInputStream());
                o = ois.readObject();
            } catch (Exception e) {
                throw handleReceiveException(e, host, port);
            }

            if (o instanceof Throwable) {
                throw handleRunResultThrowable((Throwable) o, host, port);
            }
            
            commandResults = (MDCSCommandResults) o;
        } finally {
            sock.close();
        }
        return commandResults;
    }

    static Exception handleConnectionException(final Exception exception, 
                                               final String host, 
                                               final int port) {
        FormattableException description = null;
        if (exception instanceof UnknownHostException) {
            description = ERROR_FACTORY.createFormattableException(null,
                                    ErrorKey.UNKNOWN_HOST, host);
        } else if (exception instanceof ConnectException) {
            description = ERROR_FACTORY.createFormattableException(null,
                                    ErrorKey.FAILED_TO_CONNECT, 
                                    PortConfig.getBasePortFromRemoteCommandPort(port), 
                                    host, 
                                    port);
        }
        
        final DistcompDiagnosticException wrapped = 
            ERROR_FACTORY.diagnoseWithHostAndPort(description,
                                                  ErrorKey.MDCS_COULD_NOT_CONNECT, 
                                                  host, 
                                                  port);     
        if (description != null) {
            return wrapped;
        } else {
            return new Exception(wrapped.getMessage(), exception);
        }
    }

    static Exception handleSendException(final Exception exception, 
                                         final String host, 
                                         final int port) {
        return 
            handleSendReceiveException(exception, host, port, true);
    }

    static Exception handleReceiveException(final Exception exception, 
                                            final String host, 
                                            final int port) {
        return 
            handleSendReceiveException(exception, host, port, false);
    }

    private static Exception handleSendReceiveException(final Exception exception, 
                                                        final String host, 
                                                        final int port, 
                                                        final boolean isSendError) {
        FormattableException typedException = null;
        if (exception instanceof SocketException) {
            typedException = isSendError 
                ? ERROR_FACTORY.createFormattableException(null,
                        ErrorKey.SEND_FAILED_INCOMPATIBLE_VERSIONS, 
                        "4.3",
                        PortConfig.getBasePortFromRemoteCommandPort(port))
                : ERROR_FACTORY.createFormattableException(null,
                        ErrorKey.RECEIVE_FAILED_INCOMPATIBLE_VERSIONS, 
                        "4.3");
        }

        final ErrorKey key = isSendError 
          ? ErrorKey.MDCS_REQUEST_SEND_ERROR 
          : ErrorKey.MDCS_REQUEST_RECEIVE_ERROR;
          
        return typedException != null 
            ? ERROR_FACTORY.diagnoseWithHostAndError(typedException,
                                                     key, 
                                                     host, 
                                                     exception)
            : ERROR_FACTORY.createFormattableException(exception, 
                                                       key,
                                                       host, 
                                                       exception.getMessage());
    }

    static Exception handleRunResultThrowable(Throwable runResult, String host, int port) {
        DistcompDiagnosticException diagnostic = null;

        if (runResult instanceof DistcompDiagnosticException) {
            final Throwable cause = runResult.getCause();
            if (cause != null) {
                return ERROR_FACTORY.diagnoseWithHostAndError(cause,
                                                              ErrorKey.MDCS_FOLLOWING_ERROR_ON_HOST, 
                                                              host, 
                                                              runResult);                
            }
            diagnostic = (DistcompDiagnosticException) runResult;
        }

        final ErrorKey key = ErrorKey.MDCS_ERROR_ON_HOST;
        return diagnostic != null
            ? ERROR_FACTORY.diagnoseWithHostAndPort(diagnostic,key, host, port)
            : ERROR_FACTORY.createFormattableException(runResult, key, host, port);
    }
    
    /**
     * Rather than failing once and possibly getting a false negative, this method
     * keeps trying to create a socket until the maximum time would be exceeded.
     * @param host
     * @param port
     * @param maxTimeForRemoteTriesMillis
     * @param timeBetweenTriesMillis
     */
    private static Socket getSocketTryManyTimes(String host, int port, int maxTimeForRemoteTriesMillis, int timeBetweenTriesMillis) throws Exception {
        long startTimeMillis = System.currentTimeMillis();
        
        while(true) {
            try {
                InetSocketAddress hostAddress = new InetSocketAddress(host, port); 
                Socket socket = new Socket();
                socket.connect(hostAddress, maxTimeForRemoteTriesMillis);
                
                // If we get here, success!
                return socket;
            } catch(Exception e) {
                // Will we still be under the cutoff time if we wait another interval?  Keep trying if so
                if((System.currentTimeMillis() - startTimeMillis) + timeBetweenTriesMillis <= maxTimeForRemoteTriesMillis) {
                    try {
                        // Sleep a bit before trying again
                        Thread.sleep(timeBetweenTriesMillis);
                    } catch (InterruptedException e2) {
                        Thread.currentThread().interrupt();
                        throw e2;
                    }
                    continue;
                } else {
                    // We haven't had success, and exceeded the maximum time we will try
                    throw e;
                }
            }
        }
    }
}
