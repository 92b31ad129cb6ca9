/*
 * Declares the settings that a group of worker services shares: how to reach the job manager,
 * where MATLAB lives for each label, how it is launched and timed, and which releases are
 * supported. It also holds the per-worker configurations, which callers add or remove by name,
 * choosing whether each change is persisted to disk; persisting can fail with
 * PersistenceDirException.
 */
package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.mjs.service.DistcompServiceConfiguration;
import com.mathworks.toolbox.distcomp.mjs.service.PersistenceDirException;

import java.security.cert.Certificate;
import java.util.Map;
import java.util.Set;

public interface WorkerGroupConfiguration
    extends DistcompServiceConfiguration {

    public String                                   getJobManagerHostName();
    public long                                     getLookupServiceQueryIntervalMillis();
    public String[]                                 getWorkerInstrumentation();
    public String                                   getTaskEvaluator();
    public String                                   getMatlabRoot(String label);
    public String                                   getMatlabExecutable(String label);
    public int                                      getMatlabOutputMaxTotalSize();
    public int                                      getMatlabOutputMaxNumFiles();
    /**
     * There are separate argument arrays for the plain launch and for the DmlWorker and Mvm
     * variants; callers pick the array that matches how MATLAB is being started.
     */
    public String[]                                 getMatlabArguments();
    public String[]                                 getMatlabArgumentsDmlWorker();
    public String[]                                 getMatlabArgumentsMvm();
    public long                                     getMvmPollIntervalMillis();
    /**  A convenience method providing the environment in the same format
     * as Runtime.exec. The set elements are Strings with the format
     * <var name>=<var value>; e.g. "PATH=C:/Windows;C:/Program Files".
     *
     * @return  the environment variable elements as an array of Strings (maybe empty)
     */
    public String[]                                 getMatlabEnvironment();
    /**
     * Startup and shutdown timeouts are in milliseconds, while the idle kill timeout below is in
     * seconds, so mixing the units changes a wait by a factor of 1000.
     */
    public long                                     getMatlabStartupTimeoutMillis();
    public long                                     getMatlabShutdownTimeoutMillis();
    public String                                   getWindowsDomain();
    public boolean                                  getUseMatlabOnDemand();
    public long                                     getIdleKillTimeoutInSeconds();
    public Set<String>                              getSupportedReleases();
    /**
     * Per-worker configurations held by the group, keyed by String; the add and remove methods
     * below take a worker name and act on these.
     */
    public Map<String, WorkerServiceConfiguration>  getWorkers();
    public boolean                                  isClean();
    public Certificate                              getSharedSecretCertificate();
    
    /**
     * @param name Name of worker to add
     * @param persist true if we're persisting to disk
     * @throws PersistenceDirException
     */
    public WorkerServiceConfiguration addWorkerService(String name, 
                                                       WorkerServiceConfiguration configuration,
                                                       boolean persist) throws PersistenceDirException;


    /**
     * As with adding, persist decides whether the removal is also written to disk, which is where
     * PersistenceDirException can arise.
     */
    public void      removeWorkerService(
                        String  name,
                        boolean persist) throws PersistenceDirException;


    /**
     * Drops every worker configuration in one call, using the same persist switch.
     */
    public void removeAllWorkerServices(boolean persist) throws PersistenceDirException;
    
    public int                                      getLogLevel();
    
    public int getMaxNumPorts();
}
