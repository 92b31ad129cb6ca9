/*
 * Supplies a fixed worker group configuration built from a MATLAB root, a service name, a working
 * directory and a job manager host name; nearly every other setting is a constant. The working
 * directory serves as the security, log and persistence directory alike. The worker-service
 * methods keep no state: getWorkers returns a new empty map, addWorkerService hands back its
 * argument, and the remove methods and setLogLevel do nothing. Secure communication, client
 * certificates, web licensing and MATLAB on demand are all reported as off.
 */
package com.mathworks.toolbox.distcomp.mjs.worker;

import com.mathworks.toolbox.distcomp.control.PortConfig;
import com.mathworks.toolbox.distcomp.mjs.MJSException;
import com.mathworks.toolbox.distcomp.mjs.service.PersistenceDirException;
import com.mathworks.toolbox.distcomp.util.Version;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompConsoleHandler;

import java.security.cert.Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Handler;

public class DefaultWorkerGroupConfiguration implements WorkerGroupConfiguration {

    private final String fMatlabroot;
    private final String fName;
    private final String fWorkingDir;
    private String fJobManagerHostName;

    public DefaultWorkerGroupConfiguration(String matlabroot,
                                           String name,
                                           String workingDir,
                                           String jmHostName) {

        fMatlabroot = matlabroot;
        fName = name;
        fWorkingDir = workingDir;
        fJobManagerHostName = jmHostName;
    }

    @Override
    public String getServiceName() {
        return fName;
    }

    @Override
    public boolean requireWebLicensing() {
        return false;
    }

    @Override
    public void setLogLevel(int level) throws MJSException {}

    @Override
    public boolean isUsingSecureCommunication() {
        return false;
    }

    @Override
    public int getSecurityLevel() {
        return 0;
    }

    @Override
    public String getMatlabRoot() {
        return fMatlabroot;
    }

    @Override
    public String getSecurityDirectory() {
        return fWorkingDir;
    }

    @Override
    public Handler getServiceHandler() {
        // A new console handler at level 6 is created on every call.
        return new DistcompConsoleHandler(6);
    }

    @Override
    public String getLogDirectory() {
        return fWorkingDir;
    }

    @Override
    public boolean requireClientCertificate() {
        return false;
    }

    @Override
    public int getMinExportPort() {
        // The port comes from PortConfig, which is given 27350.
        return PortConfig.getMinDistcompServiceExportPort(27350);
    }

    @Override
    public int getDefaultRmiClientConnectTimeoutSecs() {
        return 0;
    }

    @Override
    public boolean isUsingActivatableExporter() {
        return false;
    }

    @Override
    public void destroy() {

    }

    @Override
    public String getPersistenceDirectory() {
        return fWorkingDir;
    }

    @Override
    public void close() {

    }

    @Override
    public String getJobManagerHostName() {
        return fJobManagerHostName;
    }

    @Override
    public long getLookupServiceQueryIntervalMillis() {
        // 10 * 1000 ms, so the lookup service is queried every 10 seconds.
        return 10 * 1000;
    }

    @Override
    public String[] getWorkerInstrumentation() {
        return new String[0];
    }

    @Override
    public String getTaskEvaluator() {
        return "com.mathworks.toolbox.distcomp.mjs.worker.matlab.VersionSwitchingTaskEvaluator";
    }

    @Override
    public String getMatlabRoot(String version) {
        // The version is ignored: every release resolves to the one MATLAB root given to the
        // constructor.
        return fMatlabroot;
    }

    @Override
    public String getMatlabExecutable(String version) {
        // Appends /bin/matlab to the root, whatever the version, so a root of /opt/ml gives
        // /opt/ml/bin/matlab.
        return fMatlabroot + "/bin/matlab";
    }

    @Override
    public int getMatlabOutputMaxTotalSize() {
        // 1000 * 10000 gives a cap of 10,000,000.
        return 1000 * 10000;
    }

    @Override
    public int getMatlabOutputMaxNumFiles() {
        return 10;
    }

    @Override
    public String[] getMatlabArguments() {
        // Plain worker startup arguments. The DML variant below changes only the first flag, and
        // the MVM variant keeps just that flag.
        return new String[]{"-parallelserver", "-r", "initworker"};
    }

    @Override
    public String[] getMatlabArgumentsDmlWorker() {
        return new String[]{"-dmlworker", "-r", "initworker"};
    }

    @Override
    public String[] getMatlabArgumentsMvm() {
        return new String[]{"-parallelserver"};
    }

    @Override
    public long getMvmPollIntervalMillis() {
        return 1000;
    }

    @Override
    public String[] getMatlabEnvironment() {
        return new String[0];
    }

    @Override
    public long getMatlabStartupTimeoutMillis() {
        // 10 * 60 * 1000 ms gives MATLAB 10 minutes to start. Shutdown below gets 60 * 1000 ms,
        // one minute.
        return 10 * 60 * 1000;
    }

    @Override
    public long getMatlabShutdownTimeoutMillis() {
        return 60 * 1000;
    }

    @Override
    public String getWindowsDomain() {
        return "";
    }

    @Override
    public boolean getUseMatlabOnDemand() {
        return false;
    }

    @Override
    public long getIdleKillTimeoutInSeconds() {
        return 5;
    }

    @Override
    public Set<String> getSupportedReleases() {
        // A new mutable set on each call, holding only the current release string.
        return new HashSet<>(Collections.singletonList(Version.RELEASE_STRING));
    }

    @Override
    public Map<String, WorkerServiceConfiguration> getWorkers() {
        // Always a fresh empty map, so services passed to addWorkerService never appear here.
        return new HashMap<>();
    }

    @Override
    public boolean isClean() {
        return false;
    }

    @Override
    public Certificate getSharedSecretCertificate() {
        return null;
    }

    @Override
    public WorkerServiceConfiguration addWorkerService(String name, WorkerServiceConfiguration workerServiceConfiguration, boolean transactional) throws PersistenceDirException {
        // Nothing is stored; the argument comes back unchanged.
        return workerServiceConfiguration;
    }

    @Override
    public void removeWorkerService(String name, boolean transactional) throws PersistenceDirException { }

    @Override
    public void removeAllWorkerServices(boolean transactional) throws PersistenceDirException { }

    @Override
    public int getLogLevel() {
        // Fixed at 4; values given to setLogLevel have no effect on it.
        return 4;
    }

    @Override
    public int getMaxNumPorts() {
        return 1000;
    }
}
