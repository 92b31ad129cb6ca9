/*
 * Starts one distributed-computing service (job manager, lookup, worker or the phoenix activation
 * daemon) from a configuration built from the command-line arguments, and turns any startup
 * failure into a keyed diagnostic exception. run reads directory and host entries from
 * ConfigFileWrapper. For every type but phoenix it first checks that the activation system and its
 * admin answer and that the service is not already registered, then either wipes or checks the
 * shared VM log and persistence directories. It then creates each configured ServiceDescriptor,
 * polls a created DistcompService for node-info warnings and prints what was collected. A failed
 * create kills the service and removes the shared VM directory; a chain of static helpers then
 * unwraps the exception's causes level by level until one maps it to an ErrorKey through
 * ERROR_FACTORY.
 */
package com.mathworks.toolbox.distcomp.control;

import com.mathworks.toolbox.distcomp.distcompobjects.DistcompException;
import com.mathworks.toolbox.distcomp.service.DistcompService;
import com.mathworks.toolbox.distcomp.service.PersistenceDirException;
import com.mathworks.toolbox.distcomp.util.ActivationAdminWrapper;
import com.mathworks.toolbox.distcomp.util.ActivationSystemFinder;
import com.mathworks.toolbox.distcomp.util.ConfigFileWrapper;
import com.mathworks.toolbox.distcomp.util.ConfigurationFileServiceStarterException;
import com.mathworks.toolbox.distcomp.util.DatabaseInitException;
import com.mathworks.toolbox.distcomp.util.DistcompDiagnosticException;
import com.mathworks.toolbox.distcomp.util.ErrorPrinterImpl;
import com.mathworks.toolbox.distcomp.util.FormattableException;
import com.mathworks.toolbox.distcomp.util.KeyStoreException;
import com.mathworks.toolbox.distcomp.util.LocalNetworkInfo;
import com.mathworks.toolbox.distcomp.util.LookupDiscoveryException;
import com.mathworks.toolbox.distcomp.util.NetworkConfigException;
import com.mathworks.toolbox.distcomp.util.NodeInfoAnalyzer;
import com.mathworks.toolbox.distcomp.util.PersistenceDirServiceStarterException;
import com.mathworks.toolbox.distcomp.util.PortUnavailableException;
import com.mathworks.toolbox.distcomp.util.ProxyCreationException;
import com.mathworks.toolbox.distcomp.util.ServiceExportException;
import com.mathworks.toolbox.distcomp.util.ServiceStarterException;
import com.mathworks.toolbox.distcomp.util.WarningAndNoteInfo;
import com.mathworks.toolbox.distcomp.worker.NoMATLABReferenceException;
import com.sun.jini.start.ServiceDescriptor;
import com.sun.jini.start.SharedActivatableServiceDescriptor;
import com.sun.jini.system.FileSystem;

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
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.config.ConfigurationException;

/**
 * Implements ConfigRunner so run can be driven by a caller other than main; apart from run, every
 * method is static and no instance state is kept.
 */
public class Starter implements ConfigRunner {
    private static final long serialVersionUID = 1L;

    /**
     * Shared factory that turns an ErrorKey, an optional cause and optional parameters into
     * diagnostic or formattable exceptions; most errors this class throws or returns are built
     * through it.
     */
    private static final ControlExceptionFactory<ErrorKey> ERROR_FACTORY = 
        new ControlExceptionFactory<ErrorKey>();
    /**
     * Keys for every message this class can report. Most families come as a generic key plus _JM,
     * _LOOKUP and _WORKER variants, and some also have _PHOENIX. The helpers pick the variant from
     * the service type and fall back to the generic key, which then also carries the service type
     * string as a parameter.
     */
    private static enum ErrorKey {
        PROBLEM_STARTING,
        PROBLEM_STARTING_JM,
        PROBLEM_STARTING_LOOKUP,
        PROBLEM_STARTING_WORKER,
        PROBLEM_STARTING_PHOENIX,
        JM_ALREADY_RUNNING,
        LOOKUP_ALREADY_RUNNING,
        WORKER_ALREADY_RUNNING,
        UNKNOWN_SERVICE_TYPE, 
        SHOULD_DELETE_SHARED_VM_DIR, 
        SHARED_VM_DIR_ALREADY_EXISTS, 
        SHARED_VM_DIR_ALREADY_EXISTS_JM, 
        SHARED_VM_DIR_ALREADY_EXISTS_LOOKUP, 
        SHARED_VM_DIR_ALREADY_EXISTS_WORKER, 
        PROBLEM_CREATING_DIR, 
        COULD_NOT_CLEAN_CHECKPT_DATA,
        EXITED_UNEXPECTEDLY, 
        EXITED_UNEXPECTEDLY_JM, 
        EXITED_UNEXPECTEDLY_LOOKUP, 
        EXITED_UNEXPECTEDLY_WORKER, 
        FAILED_LICENSING_OR_CRASH,
        LOCALHOST_NOT_ON_NIC,
        PROBLEM_READING_CONFIGURATION,
        PROBLEM_READING_CONFIGURATION_JM,
        PROBLEM_READING_CONFIGURATION_LOOKUP,
        PROBLEM_READING_CONFIGURATION_WORKER,
        UNABLE_TO_READ_CONFIGURATION,
        CLASSPATH_INCORRECT,
        PERSISTENCE_DIR_NOT_ACCESSIBLE,
        NO_PORTS_AVAILABLE,
        NO_MATLAB_REFERENCE,
        LIKELY_NO_PORT_AVAILABLE,
        UNDIAGNOSED_PROBLEM_STARTING,
        UNDIAGNOSED_PROBLEM_STARTING_JM,
        UNDIAGNOSED_PROBLEM_STARTING_LOOKUP,
        UNDIAGNOSED_PROBLEM_STARTING_WORKER,
        UNDIAGNOSED_PROBLEM_STARTING_PHOENIX,
        CHECK_LOG
    }

    /**
     * Pause in milliseconds between node-info polls in addWarningsAndNotes; it is also added to
     * the elapsed time when deciding whether another poll still fits.
     */
    static final int TIME_TO_WAIT_FOR_CONNECTIONS = 2000;
    /**
     * Upper bound in milliseconds for node-info polling; with the 2000 ms step, polling ends once
     * more than 8000 ms have elapsed.
     */
    static final int MAX_TIME_TO_WAIT_FOR_CONNECTIONS = 10000;

    /**
     * Only a lookup can be skipped: this returns false just when the type is lookup and the
     * activation system already has one, so run exits without error instead of starting a second
     * lookup. Any other type always gets true.
     */
    private static boolean shouldStart(final String serviceType, 
            final ActivationAdminWrapper aaw) {
        return (!ServiceType.isLookup(serviceType)) || (!aaw.hasLookup());
    }

    /**
     * Throws when the activation admin already holds a service of this type, matched by name for
     * job managers and workers. The specific already-running diagnosis is nested as the cause
     * inside the PROBLEM_STARTING_* key for that type. An unrecognised type always throws, with
     * the type string as parameter, because there is nothing to check for it.
     */
    private static void verifyServiceIsNotRunning(final String serviceType, 
            final String serviceName,
            final ActivationAdminWrapper aaw) throws DistcompDiagnosticException {
        DistcompDiagnosticException e = null;
        ErrorKey key = null;
        
        if (ServiceType.isJobManager(serviceType)) {
            if (aaw.hasJobManager(serviceName)) {
                key = ErrorKey.PROBLEM_STARTING_JM;
                e = ERROR_FACTORY.diagnoseWithServiceName(
                        null, ErrorKey.JM_ALREADY_RUNNING, serviceName);
            }
        } else if (ServiceType.isLookup(serviceType)) {
            if (aaw.hasLookup()) {
                key = ErrorKey.PROBLEM_STARTING_LOOKUP;
                e = ERROR_FACTORY.diagnose(null, ErrorKey.LOOKUP_ALREADY_RUNNING);
            }
        } else if (ServiceType.isWorker(serviceType)) {
            if (aaw.hasWorker(serviceName)) {
                key = ErrorKey.PROBLEM_STARTING_WORKER;
                e = ERROR_FACTORY.diagnoseWithServiceName(
                        null, ErrorKey.WORKER_ALREADY_RUNNING, serviceName);
            }
        } else {
            key = ErrorKey.PROBLEM_STARTING;
            DistcompDiagnosticException e0 = ERROR_FACTORY.diagnoseWithServiceType(
                    null, ErrorKey.UNKNOWN_SERVICE_TYPE, serviceType);
            throw ERROR_FACTORY.diagnoseWithServiceType(e0, key, serviceType);
        }
        
        // e is set only when a matching service was found, so null here means the start may go
        // ahead.
        if (e != null) {
            throw ERROR_FACTORY.diagnose(e, key);
        }
    }
    
    /**
     * 
     * @param serviceType
     * @param sharedVMDir
     * @throws DistcompDiagnosticException
     */
    public static void verifySharedVMDirDoesNotExist(final String serviceType, 
            final String sharedVMDir)
        throws DistcompDiagnosticException {
        // Only an existing directory trips the check; a plain file or a missing path passes. The
        // SHARED_VM_DIR_ALREADY_EXISTS diagnosis naming the path is nested inside a type-specific
        // key, and types other than job manager, lookup and worker, phoenix included, get the
        // generic key with the type string.
        if (new File(sharedVMDir).isDirectory()) {
            final DistcompDiagnosticException e =  ERROR_FACTORY.diagnoseWithDirPath(
                    null, ErrorKey.SHARED_VM_DIR_ALREADY_EXISTS, sharedVMDir);
            ErrorKey key = null;

            switch (ServiceType.getServiceType(serviceType)) {
            case JOBMANAGER:
                key = ErrorKey.SHARED_VM_DIR_ALREADY_EXISTS_JM;
                break;
            case LOOKUP:
                key = ErrorKey.SHARED_VM_DIR_ALREADY_EXISTS_LOOKUP;
                break;
            case WORKER:
                key = ErrorKey.SHARED_VM_DIR_ALREADY_EXISTS_WORKER;
                break;
            default:
                key = ErrorKey.SHARED_VM_DIR_ALREADY_EXISTS;
                throw ERROR_FACTORY.diagnoseWithServiceType(e, key, serviceType);
            }

            throw ERROR_FACTORY.diagnose(e, key);
        }
    }

    /**
     * 
     * @param checkPointDir
     * @param serviceName
     * @return String
     */
    public static String warnIfPersistenceDirExists(final String checkPointDir,
            final String serviceName) {
        // Returns the resume message when the persistence directory already exists as a directory,
        // otherwise an empty string; run hands either one to addWarning.
        return new File(checkPointDir).isDirectory() ? msgPersistenceDirExists(serviceName) : "";
    }

    public static void ensureDir(String dir) throws Exception {
        // Only one trailing separator is removed before the directory is created, e.g.
        // "/tmp/logs/" becomes "/tmp/logs" while "/tmp/logs//" keeps one. Any failure from
        // FileSystem.ensureDir is rethrown as PROBLEM_CREATING_DIR naming the trimmed path.
        if (dir.endsWith(File.separator)) {
            dir = dir.substring(0, dir.length() - 1);
        }
        try {
            FileSystem.ensureDir(dir);
        } catch (Exception e) {
            throw ERROR_FACTORY.diagnoseWithDirPath(e, ErrorKey.PROBLEM_CREATING_DIR, dir);
        }
    }

    private static void cleanDirectory(final String dir)
        throws DistcompDiagnosticException {
        // A null directory is a no-op, which lets run call this in its failure paths for phoenix,
        // whose sharedVMDir is never set.
        if (dir == null) {
            return;
        }

        try {
            // On success the deleted path is printed to standard output; an IOException becomes
            // COULD_NOT_CLEAN_CHECKPT_DATA naming that path.
            FileSystem.destroy(new File(dir), false);
            System.out.println(msgCleanedCheckpointData(dir));
        } catch (IOException e) {
            throw ERROR_FACTORY.diagnoseWithDirPath(e, ErrorKey.COULD_NOT_CLEAN_CHECKPT_DATA, dir);
        }
    }

    /**
     * Returns false only when a lookup is requested and one is already registered, and true after
     * all descriptors were created and the warnings printed. Every failure is thrown, never
     * reported as false.
     */
    @Override
    public boolean run(final WarningAndNoteInfo warningAndNoteInfo, final String[] originalArgs) 
    throws Exception {
        final ConfigFileWrapper config = new ConfigFileWrapper(originalArgs);
        final String serviceType = config.getStringEntry("serviceType");

        // persistenceDirectory feeds the clean-or-warn step below, while checkpointDirectory and
        // logDirectory are only created later by ensureDir.
        final String checkPointDir = config.getStringEntry("persistenceDirectory");
        final String dataLogDir = config.getStringEntry("checkpointDirectory");
        final String logDir = config.getStringEntry("logDirectory");
        String sharedVMDir = null;
        
        // The activation-system checks apply to every type except phoenix; for phoenix they are
        // skipped and sharedVMDir stays null.
        if (!serviceType.equals("phoenix")) {
            final String actSysHost = config.getStringEntry("act_sys_host");
            final int actSysPort = config.getIntEntry("act_sys_port");
            
            // Both the activation system and its admin interface must answer before the admin can
            // be asked which services are registered.
            new ActivationSystemFinder(actSysHost, actSysPort).verifySystemTryManyTimes();
            final ActivationAdminWrapper aaw = new ActivationAdminWrapper(actSysHost, actSysPort);
            aaw.verifyAdminTryManyTimes();

            // serviceName comes from a system property, not from the configuration; it drives the
            // already-running check and the resume warning.
            final String serviceName = System.getProperty(
                    "com.mathworks.toolbox.distcomp.servicename");
            // Checked before verifyServiceIsNotRunning so that an existing lookup ends the run
            // quietly instead of raising LOOKUP_ALREADY_RUNNING.
            if (!shouldStart(serviceType, aaw)) {
                return false; // exit cleanly ...
            }
            verifyServiceIsNotRunning(serviceType, serviceName, aaw);
            // Only the exact string "true" in the clean_checkpoint_info property turns on
            // cleaning; an absent property or any other value keeps existing data.
            boolean shouldDeleteSharedVMDir = "true".equals(
                    System.getProperty("com.mathworks.toolbox.distcomp.clean_checkpoint_info"));
            sharedVMDir = config.getStringEntry("sharedVM_log");
            // Cleaning removes the shared VM log and the persistence directory so the service
            // starts fresh. Without it, an existing shared VM directory aborts the start, and an
            // existing persistence directory only adds the resume warning.
            if (shouldDeleteSharedVMDir) {
                cleanDirectory(sharedVMDir);
                cleanDirectory(checkPointDir);
            } else {
                verifySharedVMDirDoesNotExist(serviceType, sharedVMDir);
                warningAndNoteInfo.addWarning(warnIfPersistenceDirExists(checkPointDir, serviceName));
            }
        }
        
        String logFile = null;
        // The worker log file is read only for workers; for other types it stays null and is
        // passed on as null into the error helpers.
        if (ServiceType.isWorker(serviceType)) {
            logFile = config.getStringEntry("logFile");
        }

        // Both directories are created before any descriptor runs, so a failure here aborts before
        // anything has been started.
        ensureDir(dataLogDir);
        ensureDir(logDir);

        //Perform the deployment.
        final ServiceDescriptor[] serviceDescriptors = 
            (ServiceDescriptor[]) config.getEntry(
                    "serviceDescriptors", 
                    ServiceDescriptor[].class);
        // Null entries in the descriptor array are skipped.
        for (final ServiceDescriptor descriptor : serviceDescriptors) {
            if (descriptor != null) {
                Object proxy = null;
                // The phoenix logger level is saved here and restored in finally, so lowering it
                // to SEVERE for a worker lasts only for this one create call, whether it succeeds
                // or fails.
                final Logger sysLogger = Logger.getLogger("com.sun.jini.phoenix");
                final Level sysLoggerLevel = sysLogger.getLevel();
                if (ServiceType.isWorker(serviceType)) {
                    // Turn off the warnings for a worker if the worker cannot be created.
                    sysLogger.setLevel(Level.SEVERE);
                }
                try {
                    // Every failure path below does the same cleanup before throwing: it kills the
                    // service described by the arguments and removes the shared VM directory. The
                    // catch order sends ActivationException and InvocationTargetException to their
                    // unwrapping helpers and other RuntimeExceptions to the access check. Anything
                    // else goes straight to the undiagnosed key.
                    proxy = descriptor.create(config.getConfiguration());
                } catch (ActivationException e) {
                    Stopper.killService(originalArgs);
                    cleanDirectory(sharedVMDir);
                    throw activationGetException(e, serviceType, logFile);
                } catch (InvocationTargetException e) {
                    Stopper.killService(originalArgs);
                    cleanDirectory(sharedVMDir);
                    throw invocationTargetGetException(e, serviceType, logFile);
                } catch (RuntimeException e) {
                    Stopper.killService(originalArgs);
                    cleanDirectory(sharedVMDir);
                    throw runtimeGetException(e, serviceType);
                } catch (Throwable e) {
                    Stopper.killService(originalArgs);
                    cleanDirectory(sharedVMDir);
                    throw throwableGetException(e, serviceType);
                } finally {
                    sysLogger.setLevel(sysLoggerLevel);
                }

                // Reached only after a successful create, with the object that create returned.
                addWarningsAndNotes(warningAndNoteInfo, proxy, serviceType);
            }
        }

        warningAndNoteInfo.printAllWarningsAndNotesToSystemOut();
        return true; // completed successfully
    }

    /**
     * Adds node-info warnings only when create returned a
     * SharedActivatableServiceDescriptor.Created whose proxy is a DistcompService; any other
     * result adds nothing. The service is polled until a read shows no warnings or the time limit
     * is hit. Only the last read's warnings and notes are kept, so warnings that clear up while
     * connections form are not reported.
     */
    private static void addWarningsAndNotes(final WarningAndNoteInfo warningAndNoteInfo, final Object proxy, final String serviceType) {
        if (proxy instanceof SharedActivatableServiceDescriptor.Created) {
            final SharedActivatableServiceDescriptor.Created created = 
                (SharedActivatableServiceDescriptor.Created) proxy;

            if (created.proxy instanceof DistcompService) {
                try {
                    final DistcompService distcompService = (DistcompService) created.proxy;
                    WarningAndNoteInfo lastWarnings = null;
                    boolean justWarnings = true;
                    boolean waitedTooLong = false;

                    // Holds the time polling began. Trace: reads at about 0, 2000, 4000 and 6000
                    // ms continue because elapsed plus 2000 stays at or below 10000. At roughly
                    // 8000 ms, plus the time the remote calls took, the sum passes 10000 and the
                    // loop stops after that read, giving about five reads.
                    long stopWaitingTime = System.currentTimeMillis();
                    // Poll the node info until it reports no warnings or the maximum wait is reached
                    while (justWarnings && !waitedTooLong) {
                        lastWarnings = new WarningAndNoteInfo();
                        NodeInfoAnalyzer.addWarningsAndNotes(
                                lastWarnings, distcompService.getNodeInfo(),
                                true);
                        // A non-null warnings result asks for another poll. The time check folds
                        // in the next 2000 ms sleep, so no sleep starts that would end past the
                        // 10000 ms bound, apart from the time the calls themselves take.
                        justWarnings = (lastWarnings.getAllWarnings() != null);
                        waitedTooLong = (System.currentTimeMillis() + TIME_TO_WAIT_FOR_CONNECTIONS - 
                                stopWaitingTime) > MAX_TIME_TO_WAIT_FOR_CONNECTIONS;
                        if (justWarnings && !waitedTooLong) {
                            // An interrupted sleep only makes the next read come sooner.
                            try {
                                Thread.sleep(TIME_TO_WAIT_FOR_CONNECTIONS);
                            } catch (final InterruptedException e) {
                                // N.B. Do nothing.
                            }
                        }
                    }
                    warningAndNoteInfo.addAll(lastWarnings);
                } catch (final RemoteException e) {
                    warningAndNoteInfo.addWarning(getMsgFailedToGetNodeInfo(serviceType));
                }
            }
        }
    }

    /**
     * Any Throwable not caught more specifically in run is reported with no diagnosis.
     */
    private static Exception throwableGetException(final Throwable e, final String serviceType) {
        return undiagnosedProblemStartingGetException(serviceType, e);
    }

    /**
     * Diagnoses one known case: the cause is an AccessControlException with the message "origin is
     * non-local host" and LocalNetworkInfo.isLocalAddressOnNIC returns false. LOCALHOST_NOT_ON_NIC
     * then names the host and address from InetAddress.getLocalHost. Any error while checking, and
     * every other runtime exception, falls through to the undiagnosed key.
     */
    private static Exception runtimeGetException(final RuntimeException e, final String serviceType) {
        final Throwable t1 = e.getCause();
        if ((t1 instanceof AccessControlException) &&
                "origin is non-local host".equals(t1.getMessage())) {
            try {
                if (!LocalNetworkInfo.isLocalAddressOnNIC()) {
                    final InetAddress localHost = InetAddress.getLocalHost();
                    final String hostname = localHost.getHostName();
                    final String hostAddress = localHost.getHostAddress();
                    return problemStartingGetException(serviceType, 
                            ERROR_FACTORY.createFormattableException(
                                    null, ErrorKey.LOCALHOST_NOT_ON_NIC, 
                                    hostname, hostAddress));
                }
            }
            catch (final Throwable ex) {
                // N.B. Ignore this and drop through to a default
            }
        }
        return undiagnosedProblemStartingGetException(serviceType, e);
    }

    /**
     * Unwraps one level: an InvocationTargetException or IOException cause is handed to its
     * helper. A worker activation failure with no cause and the message "timeout creating child
     * process" is reported as a licensing failure or crash, pointing at the worker log and the
     * mdce log. Everything else is undiagnosed.
     */
    private static Exception activationGetException(final ActivationException e, 
            final String serviceType, 
            final String logFile) {
        final Throwable t = e.getCause();
        if (t instanceof InvocationTargetException) {
            return invocationTargetGetException((InvocationTargetException) t, serviceType, logFile);
        } else if (t instanceof IOException) {
            return ioGetException((IOException) t, serviceType, logFile);
        } else if ((t == null) && ServiceType.isWorker(serviceType) && 
                "timeout creating child process".equals(e.getMessage())) {
            return problemStartingGetException(serviceType, 
                    licenseOrCrashGetException(logFile));
        }
        return undiagnosedProblemStartingGetException(serviceType, e);
    }

    /**
     * Parameters in order: the mdce host name from a system property, the worker log file (null
     * outside workers) and the mdce service log path.
     */
    private static FormattableException licenseOrCrashGetException(final String logFile) {
        return ERROR_FACTORY.createFormattableException(null, 
                ErrorKey.FAILED_LICENSING_OR_CRASH, 
                getMDCEHostName(), 
                logFile, 
                getMDCELogFile());
    }

    /**
     * Second unwrapping level, reached from run and through activationGetException. A
     * DistcompException, ExportException or IOException cause goes to its helper. ExportException
     * is tested before IOException because in java.rmi.server it is also an IOException. A
     * ConfigurationException is diagnosed only for the lookup; for other types it ends as
     * undiagnosed, as does any other cause.
     */
    private static Exception invocationTargetGetException(
            final InvocationTargetException e, 
            final String serviceType, 
            final String logFile) {
        final Throwable t2 = e.getCause();
        if (t2 instanceof DistcompException) {
            return distcompGetException((DistcompException) t2, serviceType);
        } else if (t2 instanceof ExportException) {
            return exportGetException((ExportException) t2, serviceType);
        } else if (t2 instanceof IOException) {
            return ioGetException((IOException) t2, serviceType, logFile);
        } else if ((t2 instanceof ConfigurationException) && ServiceType.isLookup(serviceType)) {
            return problemStartingGetException(
                    serviceType, problemReadingConfigGetException(t2, serviceType));
        }
        return undiagnosedProblemStartingGetException(serviceType, e);
    }

    /**
     * For a known type the key alone names the service, while the generic default key takes the
     * type string as a parameter; the cause is kept on the result in both cases.
     */
    private static FormattableException problemReadingConfigGetException(
            final Throwable t, final String serviceType) {
        ErrorKey key = null;
        switch (ServiceType.getServiceType(serviceType)) {
            case JOBMANAGER:
                key = ErrorKey.PROBLEM_READING_CONFIGURATION_JM;
                break;
            case LOOKUP:
                key = ErrorKey.PROBLEM_READING_CONFIGURATION_LOOKUP;
                break;
            case WORKER:
                key = ErrorKey.PROBLEM_READING_CONFIGURATION_WORKER;
                break;
            default:
                key = ErrorKey.PROBLEM_READING_CONFIGURATION;
                return ERROR_FACTORY.createFormattableException(t, key, serviceType);
        }
        
        return ERROR_FACTORY.createFormattableException(t, key);
    }

    /**
     * Third level: the cause of the DistcompException selects a helper, testing in this order with
     * the first match winning. A ServiceStarterException match nests the whole DistcompException
     * as cause. A NoMATLABReferenceException is diagnosed only for workers; for other types it
     * falls through to the KeyStoreException test and then to the undiagnosed key.
     */
    private static Exception distcompGetException(final DistcompException e, final String serviceType) {
        final Throwable t3 = e.getCause();
        if (t3 instanceof ConfigurationFileServiceStarterException) {
            return configurationFileGetException(
                    (ConfigurationFileServiceStarterException) t3, serviceType);
        } else if (t3 instanceof PersistenceDirServiceStarterException) {
            return persistenceDirGetException((PersistenceDirServiceStarterException) t3, serviceType);
        } else if (t3 instanceof DatabaseInitException) {
            return databaseGetException((DatabaseInitException) t3, serviceType);
        } else if (t3 instanceof ProxyCreationException) {
            return proxyCreationGetException((ProxyCreationException) t3, serviceType);
        } else if (t3 instanceof LookupDiscoveryException) {
            return lookupDiscoveryGetException((LookupDiscoveryException) t3, serviceType);
        } else if (t3 instanceof NetworkConfigException) {
            return networkConfigGetException((NetworkConfigException) t3, serviceType);
        } else if (t3 instanceof ServiceExportException) {
            return serviceExportGetException((ServiceExportException) t3, serviceType);
        } else if (t3 instanceof ServiceStarterException) {
            return problemStartingGetException(serviceType, e);
        } else if ((t3 instanceof NoMATLABReferenceException) && ServiceType.isWorker(serviceType)) {
            return noMatlabReferenceGetException((NoMATLABReferenceException) t3);
        } else if (t3 instanceof KeyStoreException) {
            return securityGetException((KeyStoreException) t3, serviceType);
        } else {
            return undiagnosedProblemStartingGetException(serviceType, e);
        }
    }

    /**
     * A ConfigurationException cause is diagnosed as an unreadable configuration. IO and
     * class-loading causes get specific messages but are still wrapped under the undiagnosed key.
     * The classpath message keeps the outer exception as cause, not the ClassNotFoundException.
     */
    private static Exception configurationFileGetException(
            final ConfigurationFileServiceStarterException e, final String serviceType) {
        final Throwable t4 = e.getCause();
        if (t4 instanceof ConfigurationException) {
            return problemStartingGetException(serviceType, 
                    ERROR_FACTORY.createFormattableException(t4, 
                        ErrorKey.UNABLE_TO_READ_CONFIGURATION));
        } else if (t4 instanceof IOException) {
            return undiagnosedProblemStartingGetException(serviceType,
                    ERROR_FACTORY.createFormattableException(t4, 
                        ErrorKey.UNABLE_TO_READ_CONFIGURATION));
        } else if (t4 instanceof ClassNotFoundException) {
            return undiagnosedProblemStartingGetException(serviceType,
                    ERROR_FACTORY.createFormattableException(e, 
                            ErrorKey.CLASSPATH_INCORRECT));
        }
        return undiagnosedProblemStartingGetException(serviceType, e);
    }

    /**
     * Only a PersistenceDirException cause is diagnosed, with the directory it reports as the
     * message parameter.
     */
    private static Exception persistenceDirGetException(
            final PersistenceDirServiceStarterException e, final String serviceType) {
        final Throwable t5 = e.getCause();
        if (t5 instanceof PersistenceDirException) {
            final String persistenceDir = ((PersistenceDirException) t5).getPersistenceDir();
            return problemStartingGetException(serviceType, 
                    ERROR_FACTORY.createFormattableException(
                            t5, ErrorKey.PERSISTENCE_DIR_NOT_ACCESSIBLE, 
                            persistenceDir));
        }
        return undiagnosedProblemStartingGetException(serviceType, e);
    }

    /**
     * Database, proxy-creation and lookup-discovery failures, handled here and in the next two
     * helpers, all map straight to the undiagnosed key for the service type.
     */
    private static Exception databaseGetException(final DatabaseInitException e, final String serviceType) {
        return undiagnosedProblemStartingGetException(serviceType, e);
    }

    private static Exception proxyCreationGetException(final ProxyCreationException e, final String serviceType) {
        return undiagnosedProblemStartingGetException(serviceType, e);
    }

    private static Exception lookupDiscoveryGetException(final LookupDiscoveryException e, final String serviceType) {
        return undiagnosedProblemStartingGetException(serviceType, e);
    }

    /**
     * Only a PortUnavailableException cause is diagnosed, as NO_PORTS_AVAILABLE with no cause
     * attached; an UnknownHostException and any other cause are undiagnosed.
     */
    private static Exception networkConfigGetException(final NetworkConfigException e, 
            final String serviceType) {
        final Throwable t6 = e.getCause();
        if (t6 instanceof UnknownHostException) {
            return undiagnosedProblemStartingGetException(serviceType, e);
        } else if (t6 instanceof PortUnavailableException) {
            return problemStartingGetException(
                    serviceType, ERROR_FACTORY.createFormattableException(
                        null, ErrorKey.NO_PORTS_AVAILABLE));
        } else {
            // Other causes have no dedicated error message
            return undiagnosedProblemStartingGetException(serviceType, e);
        }
    }

    /**
     * Unwraps a ServiceExportException to reach an ExportException and reuse the bind check in
     * exportGetException.
     */
    private static Exception serviceExportGetException(final ServiceExportException e, 
            final String serviceType) {
        final Throwable t7 = e.getCause();
        if (t7 instanceof ExportException) {
            return exportGetException((ExportException) t7, serviceType);
        } else {
            return undiagnosedProblemStartingGetException(serviceType, e);
        }
    }

    /**
     * Unlike most helpers, this result is not nested in a PROBLEM_STARTING key;
     * distcompGetException reaches it only for workers.
     */
    private static Exception noMatlabReferenceGetException(final NoMATLABReferenceException e) {
        return ERROR_FACTORY.createFormattableException(e, ErrorKey.NO_MATLAB_REFERENCE);
    }

    /**
     * The KeyStoreException itself becomes the cause of the type-specific problem-starting
     * diagnosis.
     */
    private static Exception securityGetException(final KeyStoreException e, final String serviceType) {
        return problemStartingGetException(serviceType, e);
    }

    /**
     * A BindException under the export failure is reported as LIKELY_NO_PORT_AVAILABLE, with the
     * export failure kept as cause.
     */
    private static Exception exportGetException(final ExportException e, final String serviceType) {
        if (e.getCause() instanceof BindException) {
            return problemStartingGetException(serviceType, 
                    ERROR_FACTORY.createFormattableException(e, ErrorKey.LIKELY_NO_PORT_AVAILABLE));
        }
        return undiagnosedProblemStartingGetException(serviceType, e);
    }

    /**
     * Chooses by type first: every IO failure for a worker becomes the licensing-or-crash message,
     * whatever the exception. For a lookup, a BindException is reported as a likely port shortage.
     * Any other case builds CHECK_LOG with the mdce log path and host name and nests it under the
     * matching EXITED_UNEXPECTEDLY message.
     */
    private static Exception ioGetException(final IOException e, final String serviceType, 
            final String logFile) {
        if (ServiceType.isWorker(serviceType)) {
            return exitedUnexpectedlyGetException(serviceType, licenseOrCrashGetException(logFile));        
        } else if (ServiceType.isLookup(serviceType) && (e instanceof BindException)) {
            // The lookup service could not bind to its port, most likely because
            // no port is available
            return exitedUnexpectedlyGetException(serviceType, 
                    ERROR_FACTORY.createFormattableException(null, 
                            ErrorKey.LIKELY_NO_PORT_AVAILABLE));
        }
        
        // Report the mdce host name and service log file in the exception
        final FormattableException worker_fe = ERROR_FACTORY.createFormattableException(
                e, ErrorKey.CHECK_LOG, getMDCELogFile(), getMDCEHostName());
        // This diagnosis is built only for its resource key and parameters; the exception returned
        // is the formattable one below, with the CHECK_LOG exception as its cause.
        DistcompDiagnosticException dde = exitedUnexpectedlyGetException(serviceType, worker_fe);
        return new ControlExceptionFactory.ControlFormattableException(worker_fe, 
                dde.getResourceKey(), dde.getParams());
    }

    /**
     * Any exception from run is printed through ErrorPrinterImpl rather than rethrown, and the
     * boolean result is ignored, so a skipped lookup and a successful start look the same here.
     */
    public static void main(final String[] originalArgs) {
        final ErrorPrinterImpl ep = new ErrorPrinterImpl();
        try {
            final Starter starter = new Starter();
            final WarningAndNoteInfo warningAndNoteInfo = new WarningAndNoteInfo();
            starter.run(warningAndNoteInfo, originalArgs);
        } catch (Exception e1) {
            ep.printError(e1);
        }
    }

    /**
     * Appends a separator when the logdir property lacks one, e.g. "/var/mdce/log" gives
     * "/var/mdce/log/mdce-service.log".
     */
    private static String getMDCELogFile() {
        String logDir = System.getProperty("com.mathworks.toolbox.distcomp.logdir", "");
        if (!logDir.endsWith(File.separator)) {
            logDir += File.separator;
        }
        return logDir + "mdce-service.log";
    }

    private static String getMDCEHostName() {
        return System.getProperty("com.mathworks.toolbox.distcomp.hostname", "");
    }

    private static final String sTxtTimeoutCreating        = "timeout creating child process";
    private static final String sTxtOriginIsNonLocalHost   = "origin is non-local host";

    // Messages for getting node info
    private static final String sMsgFailedToGetLookupInfo      = "Could not get status information about the job manager lookup process.";
    private static final String sMsgFailedToGetJobManagerInfo  = "Could not get status information about the job manager process.";
    private static final String sMsgFailedToGetWorkerInfo      = "Could not get status information about the MATLAB worker.";

    /**
     * Phoenix has no case here and shares the default with unknown types, so its message takes the
     * type string as a parameter.
     */
    private static DistcompDiagnosticException exitedUnexpectedlyGetException(final String serviceType, 
            final Throwable cause) {
        ErrorKey key = null;
        switch (ServiceType.getServiceType(serviceType)) {
        case JOBMANAGER:
            key = ErrorKey.EXITED_UNEXPECTEDLY_JM;
            break;
        case LOOKUP:
            key = ErrorKey.EXITED_UNEXPECTEDLY_LOOKUP;
            break;
        case WORKER:
            key = ErrorKey.EXITED_UNEXPECTEDLY_WORKER;
            break;
        default:
            key = ErrorKey.EXITED_UNEXPECTEDLY;
            return ERROR_FACTORY.diagnoseWithServiceType(cause, key, serviceType);
        }
        return ERROR_FACTORY.diagnose(cause, key);
    }

    /**
     * Returns a diagnostic exception with the cause nested. Phoenix has its own key here, and
     * unknown types get the generic key with the type string.
     */
    private static DistcompDiagnosticException problemStartingGetException(final String serviceType,
            final Throwable cause) {
        ErrorKey key = null;
        switch (ServiceType.getServiceType(serviceType)) {
        case JOBMANAGER:
            key = ErrorKey.PROBLEM_STARTING_JM;
            break;
        case LOOKUP:
            key = ErrorKey.PROBLEM_STARTING_LOOKUP;
            break;
        case WORKER:
            key = ErrorKey.PROBLEM_STARTING_WORKER;
            break;
        case PHOENIX:
            key = ErrorKey.PROBLEM_STARTING_PHOENIX;
            break;
        default:
            key = ErrorKey.PROBLEM_STARTING;
            return ERROR_FACTORY.diagnoseWithServiceType(cause, key, serviceType);
        }
        return ERROR_FACTORY.diagnose(cause, key);
    }

    /**
     * Chooses keys the same way as problemStartingGetException but from the UNDIAGNOSED_* family,
     * and builds a formattable exception; used whenever no cause matched a known case.
     */
    private static Exception undiagnosedProblemStartingGetException(final String serviceType,
            final Throwable cause) {
        ErrorKey key = null;
        switch (ServiceType.getServiceType(serviceType)) {
        case JOBMANAGER:
            key = ErrorKey.UNDIAGNOSED_PROBLEM_STARTING_JM;
            break;
        case LOOKUP:
            key = ErrorKey.UNDIAGNOSED_PROBLEM_STARTING_LOOKUP;
            break;
        case WORKER:
            key = ErrorKey.UNDIAGNOSED_PROBLEM_STARTING_WORKER;
            break;
        case PHOENIX:
            key = ErrorKey.UNDIAGNOSED_PROBLEM_STARTING_PHOENIX;
            break; 
        default:
            key = ErrorKey.UNDIAGNOSED_PROBLEM_STARTING;
            return ERROR_FACTORY.createFormattableException(cause, key, serviceType);
        }
        return ERROR_FACTORY.createFormattableException(cause, key);
    }

    /**
     * Passes ServiceType.getStringByServiceType one fixed message each for job manager, lookup and
     * worker, plus one built from the type string.
     */
    private static String getMsgFailedToGetNodeInfo(final String serviceType) {
        return ServiceType.getStringByServiceType(serviceType, 
                sMsgFailedToGetJobManagerInfo, sMsgFailedToGetLookupInfo, 
                sMsgFailedToGetWorkerInfo, msgFailedToGetNodeInfo(serviceType));
    }

    /**
     * Added as a warning when the persistence directory exists and cleaning was not requested; the
     * name comes from the servicename system property and prints as "null" if that property is
     * unset.
     */
    private static String msgPersistenceDirExists(final String serviceName) {
        return "A stopped service with the name " + serviceName + " already " +
		        "exists\nand has now been resumed.\n" + 
		        "All other command line arguments have been ignored.\n" +
		        "If this was not intended, stop the current service\n" + 
		        "and start it again using the -clean flag.";
    }
    
    private static String msgCleanedCheckpointData(final String persistenceDir) {
        return "Deleted checkpoint data in: " + persistenceDir;
    }
    
    private static String msgFailedToGetNodeInfo(final String serviceType) {
        return "Could not get status information about the " + serviceType + " process.";
    }
}
