package com.mathworks.toolbox.parallel.spf.directoryservice;

import com.mathworks.toolbox.parallel.keytool.CertificateSigner;
import com.mathworks.toolbox.parallel.keytool.KeyPairGenerator;
import com.mathworks.toolbox.parallel.keytool.KeyPairPrinter;
import com.mathworks.toolbox.parallel.keytool.SignedKeyPair;
import com.mathworks.toolbox.parallel.spf.endpoint.BindEndpoint;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

/**
 * This class represents a running directory service. It is created by specifying the
 * desired {@link BindEndpoint} for the service, and then started via
 * {@link DirectoryService#start()}.
 *
 */
public final class DirectoryService {

    /**
     * Loads the native directory service library.
     */
    static {
        // Runs once when the class is first initialised. nativeStart and nativeStop are bound to
        // this library, so the class cannot be used at all if the library cannot be loaded.
        System.loadLibrary("nativedirectoryservice");
    }

    /**
     * Object monitor; used for synchronising access to the service pointer.
     */
    private final Object fMonitor = new Object();

    /**
     * Pointer to native state; this is a member that will be updated on entry to the
     * start() method by passing the bind endpoint, which will return a pointer to a
     * directory service instance in native memory. This pointer is then maintained
     * for the duration of the service, such that it can be passed into the stop
     * method to correctly stop it.
     */
    private long fServicePtr = -1;

    /**
     * The bind endpoint for the service (hostname, port range and TLS configuration,
     * if necessary). The directory server will be started with this information
     * such that it binds correctly to the desired network interface and TLS
     * configuration.
     */
    private final BindEndpoint fBindEndpoint;

    /**
     * Timeout, in milliseconds, within which the directory service must bind and
     * publish a connection.
     */
    private final Long fBindAndPublishTimeout;

    /**
     * Log file in which to write the directory service debug logs.
     */
    private final File fLogFile;

    /**
     * Maximum size of each rotated log file, in bytes.
     */
    private final long fMaxLogFileSizeBytes;

    /**
     * Maximum number of rotated log files to keep.
     */
    private final int fMaxNumLogFiles;

    /**
     * Log level for logs written to disk.
     */
    private final int fLogLevel;

    /**
     * Common name used for the look-up server's self-signed certificate.
     */
    private static final String LOOKUP_COMMON_NAME = "lookup";

    /**
     * Constructor; suitable for starting up a server locally.
     *
     * @param bindEndpoint        the endpoint to bind the directory service to
     * @param bindTimeout         the timeout in which the directory service must bind and publish
     *                            itself by.
     * @param logFile             the log file to write directory server logs to.
     * @param maxLogFileSizeBytes the maximum size in bytes for each rotated log file.
     * @param maxNumLogFiles      the maximum number of log files that the directory service is allowed
     *                            to keep.
     * @param logLevel            the log level for the directory server.
     */
    public DirectoryService(final BindEndpoint bindEndpoint,
                            final Long bindTimeout,
                            final File logFile,
                            final long maxLogFileSizeBytes,
                            final int maxNumLogFiles,
                            final int logLevel) {
        // Values are stored without checks. A null log file or timeout is only detected later,
        // when start() dereferences or unboxes it.
        fBindEndpoint = bindEndpoint;
        fBindAndPublishTimeout = bindTimeout;
        fLogFile = logFile;
        fMaxLogFileSizeBytes = maxLogFileSizeBytes;
        fMaxNumLogFiles = maxNumLogFiles;
        fLogLevel = logLevel;
    }

    /**
     * Start the native directory server; does nothing if it is already running.
     */
    public void start() {
        // Start and stop share this monitor, so checking fServicePtr and updating it is one step.
        // Two concurrent start calls cannot both create a native instance.
        synchronized (fMonitor) {
            // -1 marks that there is no native instance. Any other value is the handle returned by
            // nativeStart.
            if (fServicePtr == -1) {
                // The boxed timeout is unboxed for the native call and the log path is read here.
                // Both must be non-null, or a NullPointerException is thrown before the native
                // service starts.
                fServicePtr = nativeStart(fBindEndpoint,
                                          fBindAndPublishTimeout,
                                          fLogFile.getPath(),
                                          fMaxLogFileSizeBytes,
                                          fMaxNumLogFiles,
                                          fLogLevel);
            } else {
                // This only fails when assertions are enabled. Otherwise a second start is ignored
                // and the running instance is kept.
                assert false : "Cannot start - Directory Service is already running";
            }
        }
    }

    /**
     * Stop the directory server.
     */
    public void stop() {
        synchronized (fMonitor) {
            // The handle passed to nativeStop is the one that start stored.
            if (fServicePtr != -1) {
                nativeStop(fServicePtr);
                fServicePtr = -1;
            } else {
                // As in start, this only fails when assertions are enabled. Otherwise stopping an
                // unstarted service does nothing.
                assert false : "Cannot stop - Directory Service has not been started";
            }
        }
    }

    /**
     * Simple main method, which creates a look-up directory service using an auto-generated
     * TLS certificate, bound to the specified port, with a bind and publish timeout of 5000 ms.
     * The service will remain running until the thread is interrupted.
     *
     * @param args the port on which to bind the directory service, the log file path and
     *             the log level.
     */
    public static void main(final String[] args) {

        // Set up a the lookup server to use the specified port, binding to * with TLS.
        final String port = args[0];
        // main expects at least three arguments. A missing one throws
        // ArrayIndexOutOfBoundsException, and a non-numeric port or log level throws
        // NumberFormatException.
        final BindEndpoint bindEndpoint = createLookupBindEndpoint(Integer.parseInt(port));

        // Write the directory service logs to the supplied file.
        final String out = args[1];
        final File logFile = new File(out);

        // Start the directory service bound to the supplied port, logging at the
        // specified log level.
        final String logLevel = args[2];
        // The timeout is 5000 ms. Logs rotate at 1000000 bytes with at most 10 files, so disk use
        // is bounded near 10 x 1000000 = 10000000 bytes.
        final DirectoryService directoryService = new DirectoryService(bindEndpoint,
                                                                       5000L,
                                                                       logFile,
                                                                       1000000,
                                                                       10,
                                                                       Integer.parseInt(logLevel));
        // The service is started outside the try block, so the finally clause only stops a service
        // whose start returned.
        directoryService.start();
        try {
            // Block forever
            for (; ; ) {
                // The loop has no exit condition; an interrupt is the only way out other than an
                // unchecked throwable.
                Thread.sleep(1000);
            }
        } catch (final InterruptedException e) {
            // Fall through...
        } finally {
            // This runs on interruption and on any unchecked throwable, so nativeStop is requested
            // before main returns.
            directoryService.stop();
        }
    }

    /**
     * Helper method for creating a directory server bind endpoint; binds the server to port,
     * and has an auto-generated TLS certificate. This is useful for quickly creating an
     * endpoint for a lookup server.
     *
     * @param port the port to bind the directory server to.
     *
     * @return a {@link BindEndpoint} instance.
     */
    public static BindEndpoint createLookupBindEndpoint(final int port) {
        try {
            // Generate key pair for holding the TLS information
            final KeyPair keyPair = KeyPairGenerator.generateKeyPair();

            // The certificate is signed with the key pair's own private key, so it is its own
            // issuer.
            final X509Certificate certificate
                    = CertificateSigner.createSelfSignedCertificate(keyPair.getPrivate(),
                                                                    keyPair.getPublic(),
                                                                    LOOKUP_COMMON_NAME,
                                                                    false);
            // Pairs the certificate with the private key whose public half it certifies.
            final SignedKeyPair signedKeyPair = new SignedKeyPair(certificate, keyPair.getPrivate());

            // BindEndpoint carries TLS material as PEM text, so the certificate and key are
            // converted to strings first.
            final String signedCertificate
                    = KeyPairPrinter.getCertificateString(signedKeyPair.getSignedCertificate());
            final String privateKey
                    = KeyPairPrinter.getPrivateKeyString(signedKeyPair.getPrivateKey());

            // Start and end are both the given port, so the range holds exactly one port, e.g.
            // 27350 to 27350. This is a TLS server with no peer verification.
            return BindEndpoint.createTLSBindEndpoint(port, port, signedCertificate, privateKey);
        } catch (final GeneralSecurityException | IOException e) {
            // Wraps checked key-generation and encoding failures in an unchecked exception, so
            // callers such as main need no throws clause.
            throw new FailedToCreateLookupKeyPairException(e);
        }
    }

    /**
     * Start the native directory service.
     *
     * @param bindEndpoint        bind endpoint for the directory service.
     * @param bindTimeout         timeout, in milliseconds, in which the directory service must
     *                            bind and publish its connection information.
     * @param logFile             to which to write debug output.
     * @param maxLogFileSizeBytes the maximum size in bytes for each rotated log file.
     * @param maxNumLogFiles      the maximum number of log files that the directory service is allowed
     *                            to keep.
     * @param logLevel            the log level for the directory server.
     *
     * @return pointer to native directory service instance.
     */
    private static native long nativeStart(final BindEndpoint bindEndpoint,
                                           final long bindTimeout,
                                           final String logFile,
                                           final long maxLogFileSizeBytes,
                                           final int maxNumLogFiles,
                                           final int logLevel);

    /**
     * Stop the native directory service.
     *
     * @param directoryServicePtr the pointer to the directory server instance.
     */
    private static native void nativeStop(final long directoryServicePtr);

    /**
     * Runtime exception wrapper which is thrown if the auto-creation of the look-up
     * server's TLS key pair or certificate fails.
     */
    private static final class FailedToCreateLookupKeyPairException extends RuntimeException {

        private static final long serialVersionUID = 1L;

        FailedToCreateLookupKeyPairException(final Throwable cause) {
            super(cause);
        }
    }
}
