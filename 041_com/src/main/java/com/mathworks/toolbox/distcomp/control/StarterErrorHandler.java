package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.mjs.DistcompException;
import com.mathworks.toolbox.distcomp.mjs.auth.modules.ModuleCreationException;
import com.mathworks.toolbox.distcomp.mjs.security.SharedSecretException;
import com.mathworks.toolbox.distcomp.mjs.service.PersistenceDirException;
import com.mathworks.toolbox.distcomp.mjs.service.ServiceType;
import com.mathworks.toolbox.distcomp.mjs.storage.StorageInitException;
import com.mathworks.toolbox.distcomp.mjs.worker.MatlabFailedToStartException;
import com.mathworks.toolbox.distcomp.mjs.worker.matlab.WorkerLicenseErrorException;
import com.mathworks.toolbox.distcomp.util.ConfigurationFileServiceStarterException;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.FormattableException;
import com.mathworks.toolbox.distcomp.util.LocalNetworkInfo;
import com.mathworks.toolbox.distcomp.util.LookupDiscoveryException;
import com.mathworks.toolbox.distcomp.util.NetworkConfigException;
import com.mathworks.toolbox.distcomp.util.PersistenceDirServiceStarterException;
import com.mathworks.toolbox.distcomp.util.PortUnavailableException;
import com.mathworks.toolbox.distcomp.util.ProxyCreationException;
import com.mathworks.toolbox.distcomp.util.ServiceExportException;
import com.mathworks.toolbox.distcomp.util.ServiceStarterException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.rmi.activation.ActivationException;
import java.rmi.server.ExportException;
import java.security.AccessControlException;
import java.util.HashMap;
import java.util.Map;

import net.jini.config.ConfigurationException;

// An error handler to convert exceptions encountered while starting and exporting services to a
// more user-friendly/diagnostic message.
final class StarterErrorHandler {


    /**
     * The ErrorKeys to use for each ServiceType. The data is presented in 5 "columns":
     * <ul>
     *     <li>The first column is the ServiceType with which to identify the row</li>
     *     <li>The next four columns are the ErrorKeys used to indicate different 'levels' of
     *         failure in starting the service:
     *         <ul>
     *             <li>undiagnosedProblem: The error can't be identified from the standard
     *                 list of starting problems</li>
     *             <li>problemStarting: A known problem with starting the service</li>
     *             <li>exitedUnexpectedly: The service exited while starting</li>
     *             <li>problemReadingConfiguration: The configuration could not be read</li>
     *         </ul>
     * </ul>
     */
    private enum ServiceTypeErrors {
        /**
         * Arguments follow the constructor order: undiagnosed, problem starting, exited
         * unexpectedly, problem reading configuration. Swapping two keys still compiles but shows
         * the wrong message for that failure level.
         */
        JOBMANAGER_ERRORS(ServiceType.JOBMANAGER, ErrorKey.UNDIAGNOSED_PROBLEM_STARTING_JM,
                ErrorKey.PROBLEM_STARTING_JM, ErrorKey.EXITED_UNEXPECTEDLY_JM,
                ErrorKey.PROBLEM_READING_CONFIGURATION_JM),
        LOOKUP_ERRORS(ServiceType.LOOKUP, ErrorKey.UNDIAGNOSED_PROBLEM_STARTING_LOOKUP,
                ErrorKey.PROBLEM_STARTING_LOOKUP, ErrorKey.EXITED_UNEXPECTEDLY_LOOKUP,
                ErrorKey.PROBLEM_READING_CONFIGURATION_LOOKUP),
        /**
         * There are no Phoenix-specific exited or configuration keys, so Phoenix shares the
         * generic ones with UNKNOWN_ERRORS.
         */
        PHOENIX_ERRORS(ServiceType.PHOENIX, ErrorKey.UNDIAGNOSED_PROBLEM_STARTING_PHOENIX,
                ErrorKey.PROBLEM_STARTING_PHOENIX, ErrorKey.EXITED_UNEXPECTEDLY,
                ErrorKey.PROBLEM_READING_CONFIGURATION),
        WORKER_ERRORS(ServiceType.WORKER, ErrorKey.UNDIAGNOSED_PROBLEM_STARTING_WORKER,
                ErrorKey.PROBLEM_STARTING_WORKER, ErrorKey.EXITED_UNEXPECTEDLY_WORKER,
                ErrorKey.PROBLEM_READING_CONFIGURATION_WORKER),
        WORKERGROUP_ERRORS(ServiceType.WORKERGROUP,
                ErrorKey.UNDIAGNOSED_PROBLEM_STARTING_WORKER_GROUP,
                ErrorKey.PROBLEM_STARTING_WORKER_GROUP, ErrorKey.EXITED_UNEXPECTEDLY_WORKER_GROUP,
                ErrorKey.PROBLEM_READING_CONFIGURATION_WORKER_GROUP),
        UNKNOWN_ERRORS(null, ErrorKey.UNDIAGNOSED_PROBLEM_STARTING, ErrorKey.PROBLEM_STARTING,
                ErrorKey.EXITED_UNEXPECTEDLY, ErrorKey.PROBLEM_READING_CONFIGURATION);

        /**
         * The ErrorKeys to return
         */
        private final ErrorKey fUndiagnosedProblemException;
        private final ErrorKey fProblemStartingException;
        private final ErrorKey fExitedUnexpectedlyException;
        private final ErrorKey fProblemReadingConfigException;

        // The service type, null for unknown services
        private final ServiceType fServiceType;

        // Private constructor for wrapping entry for ServiceTypeErrors
        private ServiceTypeErrors(final ServiceType serviceType,
                                  final ErrorKey undiagnosedProblemException,
                                  final ErrorKey problemStartingException,
                                  final ErrorKey exitedUnexpectedlyException,
                                  final ErrorKey problemReadingConfigException) {
            fServiceType = serviceType;
            fUndiagnosedProblemException = undiagnosedProblemException;
            fProblemStartingException = problemStartingException;
            fExitedUnexpectedlyException = exitedUnexpectedlyException;
            fProblemReadingConfigException = problemReadingConfigException;
        }

        // Convenience to determine whether the service is a worker or not
        boolean isWorker() {
            // Calling equals on the constant means a null service type, as in UNKNOWN_ERRORS,
            // simply yields false.
            return ServiceType.WORKER.equals(fServiceType);
        }

        // Convenience to determine whether the service is lookup or not
        boolean isLookup() {
            return ServiceType.LOOKUP.equals(fServiceType);
        }

        /**
         * Constructors cannot register themselves here, because this field is still null while the
         * enum constants are being built. Registration therefore happens in the static block
         * below, after all constants exist.
         */
        private static final Map<ServiceType, ServiceTypeErrors> SERVICE_TYPE_ERRORS = new HashMap<ServiceType, ServiceTypeErrors>();
        static {
            for (ServiceTypeErrors entry : ServiceTypeErrors.values()) {
                // The UNKNOWN_ERRORS entry is stored under a null key, which HashMap allows, so
                // get(null) finds it directly. If two entries ever shared a service type, the
                // later constant would silently replace the earlier one.
                SERVICE_TYPE_ERRORS.put(entry.fServiceType, entry);
            }
        }

        /**
         * Retrieve the {@link ServiceTypeErrors} entry for the provided ServiceType, or
         * {@link ServiceTypeErrors#UNKNOWN_ERRORS} if ServiceType is not recognized.
         *
         * @param serviceType to lookup.
         * @return the relevant ServiceTypeErrors, will not return {@code null}.
         */
        static ServiceTypeErrors get(final ServiceType serviceType) {
            final ServiceTypeErrors result = SERVICE_TYPE_ERRORS.get(serviceType);
            // Unmapped service types fall back to the generic keys, so callers always get usable
            // keys.
            return result == null ? UNKNOWN_ERRORS : result;
        }
    }

    /**
     * The keys of the different problem statements, with separate keys per service type
     * where the text differs.
     */
    private enum ErrorKey {

        // Problems starting
        PROBLEM_STARTING,
        PROBLEM_STARTING_JM,
        PROBLEM_STARTING_LOOKUP,
        PROBLEM_STARTING_WORKER,
        PROBLEM_STARTING_WORKER_GROUP,
        PROBLEM_STARTING_PHOENIX,

        // Exited while starting
        EXITED_UNEXPECTEDLY,
        EXITED_UNEXPECTEDLY_JM,
        EXITED_UNEXPECTEDLY_LOOKUP,
        EXITED_UNEXPECTEDLY_WORKER,
        EXITED_UNEXPECTEDLY_WORKER_GROUP,

        // Specific diagnosed failures
        FAILED_LICENSING,
        FAILED_WITH_TIMEOUT_OR_CRASH,
        LOCALHOST_NOT_ON_NIC,

        // Errors reading configuration
        PROBLEM_READING_CONFIGURATION,
        PROBLEM_READING_CONFIGURATION_JM,
        PROBLEM_READING_CONFIGURATION_LOOKUP,
        PROBLEM_READING_CONFIGURATION_WORKER,
        PROBLEM_READING_CONFIGURATION_WORKER_GROUP,

        // ConfigurationFileServiceStarterException specific.
        UNABLE_TO_READ_CONFIGURATION,
        CLASSPATH_INCORRECT,

        // PersistenceDirServiceStarterException specific.
        PERSISTENCE_DIR_NOT_ACCESSIBLE,

        // Port problems
        NO_PORTS_AVAILABLE,
        LIKELY_NO_PORT_AVAILABLE,

        // Undiagnosed problems
        UNDIAGNOSED_PROBLEM_STARTING,
        UNDIAGNOSED_PROBLEM_STARTING_JM,
        UNDIAGNOSED_PROBLEM_STARTING_LOOKUP,
        UNDIAGNOSED_PROBLEM_STARTING_WORKER,
        UNDIAGNOSED_PROBLEM_STARTING_WORKER_GROUP,
        UNDIAGNOSED_PROBLEM_STARTING_PHOENIX,

        // Pointer to the service log
        CHECK_LOG,
    }

    /**
     * Error factory to create new errors from the static enumeration list.
     */
    private static final ControlExceptionFactory<ErrorKey> ERROR_FACTORY = new ControlExceptionFactory<ErrorKey>();

    // String messages identified as problem sources.
    private static final String TXT_TIMEOUT_CREATING = "timeout creating child process";
    /**
     * This must match the exception message exactly, because it is compared with equals.
     */
    private static final String TXT_ORIGIN_IS_NON_LOCAL_HOST = "origin is non-local host";

    private StarterErrorHandler() {
        // Static helper class, not instantiated
    }

    /**
     * Process the exception into something more useful for most users, at least the top
     * layer/outer error.
     * <p/>
     * The cause chain is inspected to recognise known problems, and the result carries the
     * original exception as its cause with a more supportive message.
     *
     * @param t the exception to process.
     * @param serviceType the type of the service that failed to start.
     * @return the best possible diagnosis, or an undiagnosed problem exception if none is found.
     */
    static Exception processException(final Throwable t, final ServiceType serviceType) {

        // Get all message strings for the type of service
        final ServiceTypeErrors serviceTypeErrors = ServiceTypeErrors.get(serviceType);

        // Try the cause for increased accuracy in instanceof checks.
        if (t instanceof ActivationException) {
            // Each branch unwraps one level of the cause chain according to the outer type.
            // Anything not matched here is wrapped as undiagnosed without inspection.
            return activationGetException((ActivationException)t, serviceTypeErrors);
        } else if (t instanceof InvocationTargetException) {
            return invocationTargetGetException((InvocationTargetException) t, serviceTypeErrors);
        } else if (t instanceof RemoteException) {
            return remoteGetException((RemoteException) t, serviceTypeErrors);
        } else if (t instanceof RuntimeException) {
            return runtimeGetException((RuntimeException) t, serviceTypeErrors);
        } else {
            return throwableGetException(t, serviceTypeErrors);
        }
    }

    /**
     * Process and diagnose an {@link ActivationException} as strongly as possible, and return
     * a clearer top-level exception.
     * <p/>
     * On failure, or in cases not covered, the original exception is wrapped as undiagnosed.
     *
     * @param e the {@link ActivationException} to cause extract details from and report as
     *          a new exception.
     * @param serviceTypeErrors details for the service error messages.
     * @return the formattable error on successfully diagnosing the exception as a recognised type
     *         of error, or a new, generic "problem starting" exception otherwise. Will not be
     *         {@code null}.
     */
    private static Exception activationGetException(final ActivationException e,
                                                    final ServiceTypeErrors serviceTypeErrors) {

        final Throwable cause = e.getCause();
        if (cause instanceof InvocationTargetException) {
            // An activation failure may wrap the reflective call failure, so it is routed back
            // through the same diagnosis as a direct InvocationTargetException.
            return invocationTargetGetException((InvocationTargetException) cause, serviceTypeErrors);
        } else if (cause instanceof IOException) {
            return ioGetException((IOException)cause, serviceTypeErrors);
        } else if (cause == null && TXT_TIMEOUT_CREATING.equals(e.getMessage())) {
            return problemStartingGetException(e, serviceTypeErrors);
        }

        // Unable to diagnose, wrap the original exception.
        return undiagnosedProblemStartingGetException(e, serviceTypeErrors);
    }

    /**
     * Process and diagnose an {@link InvocationTargetException} as strongly as possible, and return
     * a clearer top-level exception.
     * <p/>
     * On failure, or in cases not covered, the original exception is wrapped as undiagnosed.
     *
     * @param e the {@link InvocationTargetException} to cause extract details from and report as
     *          a new exception.
     * @param serviceTypeErrors details for the service error messages.
     * @return the formattable error on successfully diagnosing the exception as a recognised type
     *         of error, or a new, generic "problem starting" exception otherwise. Will not be
     *         {@code null}.
     */
    private static Exception invocationTargetGetException(final InvocationTargetException e,
                                                          final ServiceTypeErrors serviceTypeErrors) {

        final Throwable cause = e.getCause();
        if (cause instanceof DistcompException) {
            return distcompGetException((DistcompException) cause, serviceTypeErrors);
        } else if (cause instanceof ExportException) {
            return exportGetException((ExportException) cause, serviceTypeErrors);
        } else if (cause instanceof IOException) {
            return ioGetException((IOException)cause, serviceTypeErrors);
        } else if (cause instanceof ConfigurationException && serviceTypeErrors.isLookup()) {
            return problemStartingGetException(problemReadingConfigGetException(cause, serviceTypeErrors), serviceTypeErrors);
        } else if (cause instanceof ModuleCreationException) {
            // The invocation wrapper is dropped, and the target exception itself becomes the
            // cause.
            return problemStartingGetException(cause, serviceTypeErrors);
        } else if (cause instanceof SharedSecretException) {
            return problemStartingGetException(cause, serviceTypeErrors);
        }

        // Unable to diagnose, wrap the original exception.
        return undiagnosedProblemStartingGetException(e, serviceTypeErrors);
        
    }

    /**
     * Only a DistcompException cause is diagnosed; every other remote failure is wrapped as
     * undiagnosed.
     */
    private static Exception remoteGetException(final RemoteException e,
                                               final ServiceTypeErrors serviceTypeErrors) {
        final Throwable cause = e.getCause();
        if (cause instanceof DistcompException) {
            return distcompGetException((DistcompException) cause, serviceTypeErrors);
        }

        // Unable to diagnose, wrap the original exception.
        return undiagnosedProblemStartingGetException(e, serviceTypeErrors);
    }

    /**
     * The only runtime failure recognised is an access check rejecting a non-local origin. That is
     * tested against the local network interfaces before it is reported.
     */
    private static Exception runtimeGetException(final RuntimeException e, final ServiceTypeErrors serviceTypeErrors) {

        // Check whether the local host address is not on a local network interface.
        final Throwable cause = e.getCause();
        // This needs the exact message text as well as the type. Any other access failure is
        // reported as undiagnosed.
        if (cause instanceof AccessControlException
                && TXT_ORIGIN_IS_NON_LOCAL_HOST.equals(cause.getMessage())) {
            // Any failure while checking interfaces or resolving this host, including
            // UnknownHostException, is swallowed. The method then falls through to the undiagnosed
            // result. The same happens when the local address is found on an interface.
            try {
                if (!LocalNetworkInfo.isLocalAddressOnNIC()) {

                    // Use 'this' host for the error message
                    final InetAddress thisHost = InetAddress.getLocalHost();
                    final String hostname = thisHost.getHostName();
                    final String address = thisHost.getHostAddress();
                     // The original runtime exception is not chained here, so the message carries
                     // only this host's name and address, passed in that order.
                     return problemStartingGetException(ERROR_FACTORY.createFormattableException(null,
                            ErrorKey.LOCALHOST_NOT_ON_NIC, hostname, address), serviceTypeErrors);
                }
            } catch (Throwable ioe) {
                // No action, cannot try to be extra helpful.
            }
        }

        // Unable to diagnose, wrap the original exception.
        return undiagnosedProblemStartingGetException(e, serviceTypeErrors);
    }

    /**
     * Throwables of any other kind are never inspected further.
     */
    private static Exception throwableGetException(final Throwable t, final ServiceTypeErrors serviceTypeErrors) {

        // No diagnosis possible.
        return undiagnosedProblemStartingGetException(t, serviceTypeErrors);
    }

    /**
     * Get the formattable exception of a {@link ConfigurationException}.
     * @param e the cause of the configuration error.
     * @param serviceTypeErrors the type of service that is broken.
     * @return a formattable "problem reading configuration" exception for the service type.
     */
    private static FormattableException problemReadingConfigGetException(final Throwable e,
                                                                         final ServiceTypeErrors serviceTypeErrors) {
        return ERROR_FACTORY.createFormattableException(e, serviceTypeErrors.fProblemReadingConfigException);
    }

    /**
     * Process and diagnose a {@link DistcompException} as strongly as possible, and return
     * a clearer top-level exception.
     * <p/>
     * On failure, or in cases not covered, the original exception is wrapped as undiagnosed.
     *
     * @param e the {@link DistcompException} to cause extract details from and report as
     *          a new exception.
     * @param serviceTypeErrors details for the service error messages.
     * @return the formattable error on successfully diagnosing the exception as a recognised type
     *         of error, or a new, generic "problem starting" exception otherwise. Will not be
     *         {@code null}.
     */
    private static Exception distcompGetException(final DistcompException e,
                                                  final ServiceTypeErrors serviceTypeErrors) {

        // The order of these checks matters wherever one exception type extends another, because
        // the first matching branch wins.
        final Throwable cause = e.getCause();

        if (cause instanceof ConfigurationFileServiceStarterException) {
            return configurationFileGetException((ConfigurationFileServiceStarterException) cause, serviceTypeErrors);
        } else if (cause instanceof PersistenceDirServiceStarterException) {
            return persistenceDirGetException((PersistenceDirServiceStarterException) cause, serviceTypeErrors);
        } else if (cause instanceof StorageInitException) {
            return databaseGetException((StorageInitException) cause, serviceTypeErrors);
        } else if (cause instanceof ProxyCreationException) {
            return proxyCreationGetException((ProxyCreationException) cause, serviceTypeErrors);
        } else if (cause instanceof LookupDiscoveryException) {
            return lookupDiscoveryGetException((LookupDiscoveryException) cause, serviceTypeErrors);
        } else if (cause instanceof NetworkConfigException) {
            return networkConfigGetException((NetworkConfigException) cause, serviceTypeErrors);
        } else if (cause instanceof ServiceExportException) {
            return serviceExportGetException((ServiceExportException) cause, serviceTypeErrors);
        } else if (cause instanceof ServiceStarterException) {
            return problemStartingGetException(e, serviceTypeErrors);
        } else if (cause instanceof WorkerLicenseErrorException && serviceTypeErrors.isWorker()) {

            // Diagnose the worker licensing error
            return workerLicenseErrorGetException((WorkerLicenseErrorException) cause);
        } else if (cause instanceof MatlabFailedToStartException && serviceTypeErrors.isWorker()) {

            // Try and diagnose the timeout or crash error
            return matlabFailedToStartGetException((MatlabFailedToStartException) cause);
        }

        // Unable to diagnose, wrap the original exception.
        return undiagnosedProblemStartingGetException(e, serviceTypeErrors);
    }

    /**
     * Process and diagnose an {@link ConfigurationFileServiceStarterException} as strongly as possible,
     * and return a clearer top-level exception.
     * <p/>
     * On failure, or in cases not covered, the original exception is wrapped as undiagnosed.
     *
     * @param e the {@link ConfigurationFileServiceStarterException} to cause extract details from and report as
     *          a new exception.
     * @param serviceTypeErrors details for the service error messages.
     * @return the formattable error on successfully diagnosing the exception as a recognised type
     *         of error, or a new, generic "problem starting" exception otherwise. Will not be
     *         {@code null}.
     */
    private static Exception configurationFileGetException(final ConfigurationFileServiceStarterException e,
                                                           final ServiceTypeErrors serviceTypeErrors) {

        final Throwable cause = e.getCause();
        if (cause instanceof ConfigurationException) {
            return problemStartingGetException(ERROR_FACTORY.createFormattableException(cause,
                    ErrorKey.UNABLE_TO_READ_CONFIGURATION), serviceTypeErrors);
        } else if (cause instanceof IOException) {
            // An I/O failure gets the "unable to read configuration" text but is still reported at
            // the undiagnosed level. A ConfigurationException, above, is reported as a known
            // problem starting.
            return undiagnosedProblemStartingGetException(ERROR_FACTORY.createFormattableException(cause,
                    ErrorKey.UNABLE_TO_READ_CONFIGURATION), serviceTypeErrors);
        } else if (cause instanceof ClassNotFoundException) {
            // Here the starter exception, not the ClassNotFoundException, becomes the cause.
            return undiagnosedProblemStartingGetException(ERROR_FACTORY.createFormattableException(e,
                    ErrorKey.CLASSPATH_INCORRECT), serviceTypeErrors);
        }

        // Unable to diagnose, wrap the original exception.
        return undiagnosedProblemStartingGetException(e, serviceTypeErrors);
    }

    /**
     * Process and diagnose an {@link PersistenceDirServiceStarterException} as strongly as possible,
     * and return a clearer top-level exception.
     * <p/>
     * On failure, or in cases not covered, the original exception is wrapped as undiagnosed.
     *
     * @param e the {@link PersistenceDirServiceStarterException} to cause extract details from and report as
     *          a new exception.
     * @param serviceTypeErrors details for the service error messages.
     * @return the formattable error on successfully diagnosing the exception as a recognised type
     *         of error, or a new, generic "problem starting" exception otherwise. Will not be
     *         {@code null}.
     */
    private static Exception persistenceDirGetException(final PersistenceDirServiceStarterException e,
                                                        final ServiceTypeErrors serviceTypeErrors) {

        final Throwable cause = e.getCause();
        if (cause instanceof PersistenceDirException) {

            // Exposing the path information helps users figure it out
            final PersistenceDirException pe = (PersistenceDirException) cause;
            // The path is placed into the message so the user can see which directory could not be
            // accessed.
            final String path = pe.getPersistenceDir();
            return problemStartingGetException(ERROR_FACTORY.createFormattableException(cause,
                    ErrorKey.PERSISTENCE_DIR_NOT_ACCESSIBLE, path), serviceTypeErrors);
        }

        // Unable to diagnose, wrap the original exception.
        return undiagnosedProblemStartingGetException(e, serviceTypeErrors);
    }

    /**
     * Report a {@link StorageInitException} as an undiagnosed problem starting.
     *
     * @param e the {@link StorageInitException} to report as a new exception.
     * @param serviceTypeErrors details for the service error messages.
     * @return a new, generic "undiagnosed problem starting" exception. Will not be {@code null}.
     */
    private static Exception databaseGetException(final StorageInitException e,
                                                  final ServiceTypeErrors serviceTypeErrors) {

        // A storage initialisation failure has no specific diagnosis and is always reported as
        // undiagnosed.
        return undiagnosedProblemStartingGetException(e, serviceTypeErrors);
    }

    /**
     * Report a {@link ProxyCreationException} as an undiagnosed problem starting.
     *
     * @param e the {@link ProxyCreationException} to report as a new exception.
     * @param serviceTypeErrors details for the service error messages.
     * @return a new, generic "undiagnosed problem starting" exception. Will not be {@code null}.
     */
    private static Exception proxyCreationGetException(final ProxyCreationException e,
                                                       final ServiceTypeErrors serviceTypeErrors) {

        return undiagnosedProblemStartingGetException(e, serviceTypeErrors);
    }

    /**
     * Report a {@link LookupDiscoveryException} as an undiagnosed problem starting.
     *
     * @param e the {@link LookupDiscoveryException} to report as a new exception.
     * @param serviceTypeErrors details for the service error messages.
     * @return a new, generic "undiagnosed problem starting" exception. Will not be {@code null}.
     */
    private static Exception lookupDiscoveryGetException(final LookupDiscoveryException e,
                                                         final ServiceTypeErrors serviceTypeErrors) {

        return undiagnosedProblemStartingGetException(e, serviceTypeErrors);
    }

    /**
     * Process and diagnose an {@link NetworkConfigException} as strongly as possible,
     * and return a clearer top-level exception. If port exhaustion is the root cause, then a
     * meaningful message will be displayed.
     * <p/>
     * On failure, or in cases not covered, the original exception is wrapped as undiagnosed.
     *
     * @param e the {@link NetworkConfigException} to cause extract details from and report as
     *          a new exception.
     * @param serviceTypeErrors details for the service error messages.
     * @return the formattable error on successfully diagnosing the exception as a recognised type
     *         of error, or a new, generic "problem starting" exception otherwise. Will not be
     *         {@code null}.
     */
    private static Exception networkConfigGetException(final NetworkConfigException e,
                                                       final ServiceTypeErrors serviceTypeErrors) {

        // Simple diagnosis of port exhaustion
        final Throwable cause = e.getCause();
        // An unknown host is reported as undiagnosed, like any other unrecognised cause.
        if (cause instanceof UnknownHostException) {
            return undiagnosedProblemStartingGetException(e, serviceTypeErrors);
        } else if (cause instanceof PortUnavailableException) {
            // The port exhaustion message is created with no cause, so the network configuration
            // exception is not chained.
            return problemStartingGetException(ERROR_FACTORY.createFormattableException(null,
                    ErrorKey.NO_PORTS_AVAILABLE), serviceTypeErrors);
        }

        // Unable to diagnose, wrap the original exception.
        return undiagnosedProblemStartingGetException(e, serviceTypeErrors);
    }

    /**
     * Process and diagnose an {@link ServiceExportException} as strongly as possible, and return
     * a clearer top-level exception.
     * <p/>
     * On failure, or in cases not covered, the original exception is wrapped as undiagnosed.
     *
     * @param e the {@link ServiceExportException} to cause extract details from and report as
     *          a new exception.
     * @param serviceTypeErrors details for the service error messages.
     * @return the formattable error on successfully diagnosing the exception as a recognised type
     *         of error, or a new, generic "problem starting" exception otherwise. Will not be
     *         {@code null}.
     */
    private static Exception serviceExportGetException(final ServiceExportException e,
                                                       final ServiceTypeErrors serviceTypeErrors) {
        final Throwable cause = e.getCause();
        // Only an export failure underneath is diagnosed, through the same path as a direct
        // ExportException.
        if (cause instanceof ExportException) {
            return exportGetException((ExportException) cause, serviceTypeErrors);
        }

        // Unable to diagnose, wrap the original exception.
        return undiagnosedProblemStartingGetException(e, serviceTypeErrors);
    }

    /**
     * Diagnose a {@link MatlabFailedToStartException} as a timeout or crash of the worker.
     *
     * @param e the {@link MatlabFailedToStartException} to extract details from and report as
     *          a new exception.
     * @return the diagnosed error. Will not be {@code null}.
     */
    private static Exception matlabFailedToStartGetException(final MatlabFailedToStartException e) {
        final String matlabOutputFile = e.getMatlabOutputFile();

        // The log path and host name come from system properties, not from the exception.
        final String logFile = getMDCELogFile();
        final String hostname = getMDCEHostName();
        // Parameter order is host name, MATLAB output file, then log file, and must match the
        // FAILED_WITH_TIMEOUT_OR_CRASH message text.
        return ERROR_FACTORY.diagnose(e, ErrorKey.FAILED_WITH_TIMEOUT_OR_CRASH, hostname,
                matlabOutputFile, logFile);
    }

    /**
     * Diagnose a {@link WorkerLicenseErrorException} as a worker licensing failure.
     *
     * @param e the {@link WorkerLicenseErrorException} to extract details from and report as
     *          a new exception.
     * @return the diagnosed error. Will not be {@code null}.
     */
    private static Exception workerLicenseErrorGetException(final WorkerLicenseErrorException e) {
        return ERROR_FACTORY.diagnose(e, ErrorKey.FAILED_LICENSING, e.getLicenseErrorMessage());
    }

    /**
     * A diagnosed failure and default action for an {@link ExportException}, which is
     * thrown by a service when failing to export itself. If the cause was a
     * {@link BindException}, the port is likely unavailable.
     *
     * @param e the {@link ExportException}.
     * @param serviceTypeErrors details for the service error messages.
     * @return an exception, potentially with additional user assistance in the message body.
     */
    private static Exception exportGetException(final ExportException e, final ServiceTypeErrors serviceTypeErrors) {

        final Throwable cause = e.getCause();
        // The ExportException, not the BindException, is kept as the cause of the port message.
        if (cause instanceof BindException) {
            return problemStartingGetException(ERROR_FACTORY.createFormattableException(e,
                    ErrorKey.LIKELY_NO_PORT_AVAILABLE), serviceTypeErrors);
        } else {

            // Unable to diagnose, wrap the original exception.
            return undiagnosedProblemStartingGetException(e, serviceTypeErrors);
        }
    }

    /**
     * On an unexpected {@link IOException} this indicates the service won't start
     * or failed immediately after starting to spin up.
     *
     * @param e the {@code IOException}.
     * @param serviceTypeErrors the services type information.
     * @return an exception, potentially with additional user assistance in the message body.
     */
    private static Exception ioGetException(final IOException e, final ServiceTypeErrors serviceTypeErrors) {

        // For workers every IOException counts as an unexpected exit, with the I/O error as its
        // cause and no log pointer.
        if (serviceTypeErrors.isWorker()) {
            return exitedUnexpectedlyGetException(e, serviceTypeErrors);
        } else if (serviceTypeErrors.isLookup() && e instanceof BindException) {
            return exitedUnexpectedlyGetException(ERROR_FACTORY.createFormattableException(null,
                    ErrorKey.LIKELY_NO_PORT_AVAILABLE), serviceTypeErrors);
        }

        // Other services point the user to the service log
        final String logFile = getMDCELogFile();
        final String hostname = getMDCEHostName();
        // Parameter order is log file, then host name, and must match the CHECK_LOG message text.
        // Either value may be empty if its system property is unset.
        final FormattableException cause = ERROR_FACTORY.createFormattableException(e,
                ErrorKey.CHECK_LOG, logFile, hostname);
        // The service-specific "exited unexpectedly" key and parameters come from this diagnostic,
        // and only they are reused.
        final DistcompDiagnosticException result = exitedUnexpectedlyGetException(cause, serviceTypeErrors);
        // The diagnosis is rebuilt as a plain formattable exception with the same key and
        // parameters, but with the CHECK_LOG exception as its cause, so the log pointer appears
        // below the headline. The cast assumes the diagnostic hands back the ErrorKey it was
        // created with.
        return ERROR_FACTORY.createFormattableException(cause, (ErrorKey) result.getResourceKey(), result.getParams());
    }
    /**
     * Helper to get a more user-friendly exception for an error that most likely
     * happened because a service was exited unexpectedly.
     *
     * @param cause of failure.
     * @param serviceTypeErrors the services type information.
     * @return a meaningful error for a service that likely exited unexpectedly.
     */
    private static DistcompDiagnosticException exitedUnexpectedlyGetException(final Throwable cause, final ServiceTypeErrors serviceTypeErrors) {
        // This returns a diagnostic exception, while the undiagnosed helper below returns a plain
        // formattable one. Callers such as ioGetException rely on the diagnostic type to read back
        // its key and parameters.
        return ERROR_FACTORY.diagnose(cause, serviceTypeErrors.fExitedUnexpectedlyException);
    }

    /**
     * Helper to get a more user-friendly exception for an error that most likely
     * resulted because a service failed to start.
     *
     * @param cause of failure.
     * @param serviceTypeErrors the services type information.
     * @return a meaningful error for a service that likely failed to start.
     */
    private static DistcompDiagnosticException problemStartingGetException(final Throwable cause, final ServiceTypeErrors serviceTypeErrors) {
        return ERROR_FACTORY.diagnose(cause, serviceTypeErrors.fProblemStartingException);
    }

    /**
     * Helper to get a more user-friendly exception for an error that could not be diagnosed.
     * This is the end of the road for processing, where cause information is all that can be found.
     *
     * @param cause of failure.
     * @param serviceTypeErrors the services type information.
     * @return a meaningful error for a service that hasn't been diagnosed.
     */
    private static Exception undiagnosedProblemStartingGetException(final Throwable cause, final ServiceTypeErrors serviceTypeErrors) {
        // This is the only exit point for failures that were not recognised, and the original
        // throwable is always kept as the cause.
        return ERROR_FACTORY.createFormattableException(cause, serviceTypeErrors.fUndiagnosedProblemException);
    }

    /**
     * Get the fully qualified log filename, built from the log directory system property.
     *
     * @return the full path and filename of the log file. Will not return {@code null},
     * but the constructed filename may not exist.
     */
    private static String getMDCELogFile() {
        // For example, a log directory of "/var/log/mjs" gives "/var/log/mjs/mjs-service.log". A
        // trailing separator is not doubled. With the property unset, the result is just the
        // separator followed by the file name.
        String logDir = System.getProperty("com.mathworks.toolbox.distcomp.logdir", "");
        if (!logDir.endsWith(File.separator)) {
            logDir += File.separator;
        }
        return logDir + "mjs-service.log";
    }

    /**
     * Get the host name from the hostname system property.
     *
     * @return the host name, or an empty string if the property is not set.
     */
    private static String getMDCEHostName() {
        // The empty default keeps callers free of null checks, but it leaves a blank host name in
        // messages.
        return System.getProperty("com.mathworks.toolbox.distcomp.hostname", "");
    }
}
