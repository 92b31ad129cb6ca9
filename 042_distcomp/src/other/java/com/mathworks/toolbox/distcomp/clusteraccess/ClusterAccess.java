package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.JSchSessionLeaseSource;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

/**
 * Singleton that keeps one {@code FileMirrorControl} per host-parameters combination.
 * 
 */
public final class ClusterAccess {

    /**
     * The single instance; the constructor is private, so no other ClusterAccess can exist.
     */
    public static final ClusterAccess INSTANCE = new ClusterAccess();

    /**
     * Insertion-ordered map, guarded by fLock. Every public method builds a fresh HostInfo as the
     * key, so lookups depend on HostInfo equality rather than identity.
     */
    private static final Map<HostInfo, FileMirrorControl> fHostInfoToFileMirrorControls = new LinkedHashMap<HostInfo, FileMirrorControl>(1);
    /**
     * Guards only the map. Calls on a looked-up FileMirrorControl run after the lock is released,
     * so slow remote work does not block lookups for other hosts.
     */
    private final Lock fLock = new ReentrantLock();

    /**
     * The only instance is the constant {@code INSTANCE} above.
     */
    private ClusterAccess() {
        // no-op
    }

    /**
     * Method needed to establish a connection to the host with the relevant parameters, which will
     * be used in this instance of the ClusterAccess singleton.
     * 
     * @param host
     * @param params
     * @throws DispatchException
     */
    public void connect(String host, ParameterMap params) throws DispatchException {

        // Make sure a lease monitor exists for the connection to this host.
        JSchSessionLeaseSource.INSTANCE.ensureLeaseMonitorExists(host, params);

        // Create a new mirror control for this host-parameters combination.
        getOrCreateFileMirrorControl(new HostInfo(host, params));
    }

    /**
     * Method needed to end a connection to the host with the relevant parameters, which are used for the
     * ClusterAccess singleton. Cancels all mirror chores of the removed mirror control.
     * 
     * @param host
     * @param params
     */
    public void disconnect(String host, ParameterMap params) {
        // The entry is removed under the lock, but its chores are cancelled after release.
        // Disconnecting an unknown host-parameters pair does nothing.
        final FileMirrorControl fmc = removeFileMirrorControl(new HostInfo(host, params));
        if (fmc != null) {
            fmc.cancelAllFileMirrorChores();
        }
    }

    private FileMirrorControl removeFileMirrorControl(HostInfo key) {
        fLock.lock();
        try {
            return fHostInfoToFileMirrorControls.remove(key);
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Sends the job files described by {@code mifi} to the {@code host} and starts mirroring them.
     * 
     * @param host
     * @param params
     * @param mifi
     * 
     * @throws JobAlreadyMirroredException
     * @throws InterruptedException
     * @throws CouldNotSendJobFilesException
     * @throws NotConnectedToHostWithParametersException
     */
    public RemoteMachineChore sendAndMirrorJobFiles(String host, ParameterMap params, MirrorFilesInfo mifi)
                throws JobAlreadyMirroredException, InterruptedException, CouldNotSendJobFilesException, NotConnectedToHostWithParametersException {
        // Throws NotConnectedToHostWithParametersException unless connect was called for this
        // exact host and parameters and disconnect has not since removed the entry.
        return getFileMirrorControl(new HostInfo(host, params)).sendAndMirrorJobFiles(mifi);
    }

    /**
     * Obtain the FileMirrorControl corresponding to this specific host-parameters combination. If
     * there is none, a new one will be created.
     * 
     * @param mirrorControlHostInfo
     */
    private FileMirrorControl getOrCreateFileMirrorControl(HostInfo mirrorControlHostInfo) {
        // Check and insert happen under one lock, so concurrent connects for the same key share
        // one FileMirrorControl. A repeated connect reuses the existing one.
        fLock.lock();
        try {
            FileMirrorControl fmc = fHostInfoToFileMirrorControls.get(mirrorControlHostInfo);

            if (fmc == null) {
                fmc = new FileMirrorControl(mirrorControlHostInfo.getHostname(), mirrorControlHostInfo.getParameterMap());
                fHostInfoToFileMirrorControls.put(mirrorControlHostInfo, fmc);
            }

            return fmc;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Obtain the FileMirrorControl corresponding to this specific host-parameters combination. If
     * there is none, an exception will be thrown.
     * 
     * @param mirrorControlHostInfo
     */
    private FileMirrorControl getFileMirrorControl(HostInfo mirrorControlHostInfo) throws NotConnectedToHostWithParametersException {
        // Unlike getOrCreateFileMirrorControl, this never creates an entry. Only connect adds
        // entries.
        fLock.lock();
        try {
            FileMirrorControl fmc = fHostInfoToFileMirrorControls.get(mirrorControlHostInfo);

            if (fmc == null) {
                throw new NotConnectedToHostWithParametersException(mirrorControlHostInfo);
            }

            return fmc;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Returns true if the job with the given ID is currently being mirrored. Returns false if not
     * connected to the host with the given parameters.
     * 
     * @param host
     * @param parameterMap
     * @param jobId
     */
    public boolean isJobBeingMirrored(String host, ParameterMap parameterMap, int jobId) {
        HostInfo hostInfo = new HostInfo(host, parameterMap);

        // Unlike the other public methods, this one keeps the lock while asking isBeingMirrored.
        // ReentrantLock lets getFileMirrorControl take the same lock again on this thread without
        // deadlock.
        fLock.lock();
        try {
            return getFileMirrorControl(hostInfo).isBeingMirrored(jobId);
        } catch (NotConnectedToHostWithParametersException ex) {
            // This is not treated as an error, but we shall create a log-entry nonetheless.
            Logger.LOGGER.log(Level.WARNING, "Not connected to " + host + " with given parameters while inquiring about job " + jobId, ex);

            // A missing connection reads as "not mirrored". It is logged at WARNING, while
            // cancelMirrorForJob and getMirrorFilesChore log the same case only at FINEST.
            return false;
        } finally {
            fLock.unlock();
        }
    }

    /**
     * Does the last mirror of the files for the job described by {@code mirrorFilesInfo}.
     * 
     * @param host
     * @param parameterMap
     * @param mirrorFilesInfo
     * @return the LastMirrorFilesChore doing the last mirror
     * @throws InterruptedException
     * @throws NotConnectedToHostWithParametersException
     */
    public LastMirrorFilesChore doLastMirrorForJob(String host, ParameterMap parameterMap, MirrorFilesInfo mirrorFilesInfo)
                throws InterruptedException, NotConnectedToHostWithParametersException {

        FileMirrorControl fmc = getFileMirrorControl(new HostInfo(host, parameterMap));
        return fmc.doLastMirrorForJob(mirrorFilesInfo);
    }

    /**
     * Stops mirroring the job described by {@code mirrorFilesInfo} and lets the final mirror-chore
     * finish.
     * 
     * @param host
     * @param parameterMap
     * @param mirrorFilesInfo
     * @param timeoutMs
     * @return The LastMirrorFilesChore of the final mirror.
     * @throws NotConnectedToHostWithParametersException
     */
    public LastMirrorFilesChore stopMirroringJobGracefully(String host, ParameterMap parameterMap, MirrorFilesInfo mirrorFilesInfo, long timeoutMs)
                throws NotConnectedToHostWithParametersException {
        final FileMirrorControl fmc = getFileMirrorControl(new HostInfo(host, parameterMap));
        return fmc.stopMirroringJobGracefully(mirrorFilesInfo, timeoutMs);
    }

    /**
     * Cancels mirroring for the job with this ID. Does nothing but log if not connected to the host.
     * 
     * @param host
     * @param parameterMap
     * @param jobId
     */
    public void cancelMirrorForJob(String host, ParameterMap parameterMap, int jobId) {
        HostInfo hostInfo = new HostInfo(host, parameterMap);
        try {
            getFileMirrorControl(hostInfo).cancelMirrorForJob(jobId);
        } catch (NotConnectedToHostWithParametersException ex) {
            // Cancelling without a connection is a silent no-op apart from this log entry.
            Logger.LOGGER.log(Level.FINEST, "Trying to cancel mirroring for a job, but not connected to the host.", ex);
        }
    }

    /**
     * Resumes mirroring for the job described by {@code mirrorFilesInfo}.
     * 
     * @param host
     * @param parameterMap
     * @param mirrorFilesInfo
     * @throws JobAlreadyMirroredException
     * @throws NotConnectedToHostWithParametersException
     */
    public MirrorFilesChore resumeMirrorForJob(String host, ParameterMap parameterMap, MirrorFilesInfo mirrorFilesInfo)
                throws JobAlreadyMirroredException, NotConnectedToHostWithParametersException {
        return getFileMirrorControl(new HostInfo(host, parameterMap)).resumeMirrorForJob(mirrorFilesInfo);
    }

    /**
     * Executes the command on the host. Returns an {@link ExecuteCommandChore} for the command.
     * 
     * @param host
     * @param parameterMap
     * @param command
     * @throws InterruptedException
     * @throws NotConnectedToHostWithParametersException
     */
    public ExecuteCommandChore executeCommand(String host, ParameterMap parameterMap, String command) throws InterruptedException,
                NotConnectedToHostWithParametersException {
        return getFileMirrorControl(new HostInfo(host, parameterMap)).executeCommand(command);
    }

    /**
     * Removes the files of the job described by {@code mifi} from the remote file system.
     * 
     * @param host
     * @param params
     * @param mifi
     * @throws JobAlreadyMirroredException
     * @throws InterruptedException
     * @throws NotConnectedToHostWithParametersException
     */
    public RemoteMachineChore removeFilesForJob(String host, ParameterMap params, MirrorFilesInfo mifi)
                throws JobAlreadyMirroredException, InterruptedException, NotConnectedToHostWithParametersException {
        return getFileMirrorControl(new HostInfo(host, params)).removeFilesForJob(mifi);
    }

    /**
     * Wrapper method implementing a method in {@link FileMirrorControl}.
     * 
     * Returns the mirror-chore related to the given jobID. Returns null if the given host-params
     * combination does not have a corresponding mirror-control.
     * 
     * @param host
     * @param parameterMap
     * @param jobId
     * @return MirrorFilesChore
     */
    public MirrorFilesChore getMirrorFilesChore(String host, ParameterMap parameterMap, int jobId) {
        HostInfo hostInfo = new HostInfo(host, parameterMap);
        try {
            return getFileMirrorControl(hostInfo).getMirrorFilesChore(jobId);
        } catch (NotConnectedToHostWithParametersException ex) {
            Logger.LOGGER.log(Level.FINEST, "Trying to get a mirroring chore, but not connected to the host.", ex);
        }
        // Reached only when not connected. A null from the control's own getMirrorFilesChore is
        // returned directly above.
        return null;
    }
}
