/*
 * Singleton that keeps one FileMirrorControl per HostInfo, which is built from a hostname plus a
 * parameter map. It routes job file mirroring, file removal and remote command calls to that
 * control. connect sets up a JSch session lease monitor for the host and then registers a control
 * if none matches. Every other operation looks the control up and, when connect was not called
 * with an equal host and parameters, throws NotConnectedToHostWithParametersException or logs and
 * returns a default. fLock guards the map; most methods release it before the control's method
 * runs, but isJobBeingMirrored holds it throughout.
 */
package com.mathworks.toolbox.distcomp.clusteraccess;

import com.mathworks.toolbox.distcomp.remote.DispatchException;
import com.mathworks.toolbox.distcomp.remote.ParameterMap;
import com.mathworks.toolbox.distcomp.remote.spi.plugin.JSchSessionLeaseSource;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

public final class ClusterAccess {



    /**
     * Eagerly created sole instance; the private constructor prevents others.
     */
    public static final ClusterAccess INSTANCE = new ClusterAccess();

    /**
     * Keyed by HostInfo equality, so the same host with different parameters gets a separate
     * control. The map starts with capacity 1 and LinkedHashMap keeps insertion order.
     */
    private static final Map<HostInfo, FileMirrorControl> fHostInfoToFileMirrorControls =
        new LinkedHashMap<HostInfo, FileMirrorControl>(1);

    /**
     * ReentrantLock taken around every read and write of the map in this class.
     */
    private final Lock fLock;
    
    
    private ClusterAccess() {

        fLock = new ReentrantLock();
    }


    /**
     * The lease monitor is set up before the control is registered, so a DispatchException from it
     * leaves no map entry. Calling connect again with equal arguments reuses the existing control.
     */
    public void connect(String hostname, ParameterMap parameterMap) throws DispatchException
    {
        JSchSessionLeaseSource.INSTANCE.ensureLeaseMonitorExists(hostname, parameterMap);
        
        HostInfo hostInfo = new HostInfo(hostname, parameterMap);
        
        getOrCreateFileMirrorControl(hostInfo);
        
    }
    
    
    /**
     * Does nothing when not connected. Chores are cancelled after the entry is removed and outside
     * the lock, so later lookups no longer find this control.
     */
    public void disconnect(String hostname, ParameterMap parameterMap)
    {
        HostInfo hi = new HostInfo(hostname, parameterMap);
        FileMirrorControl fmc = removeFileMirrorControl(hi);
        if (fmc != null) {
            fmc.cancelAllFileMirrorChores();
        }
    }
    
    
    private FileMirrorControl removeFileMirrorControl(HostInfo hostInfo)
    {
        try {
            fLock.lock();
            return fHostInfoToFileMirrorControls.remove(hostInfo);
        }
        finally {
            fLock.unlock();
        }
    }
    
    
    /**
     * The lookup runs under the lock, but the send runs after the lock is released.
     */
    public RemoteMachineChore sendAndMirrorJobFiles(String hostname,
                               ParameterMap parameterMap,
                               MirrorFilesInfo mirrorInfo)
        throws
            JobAlreadyMirroredException,
            InterruptedException,
            CouldNotSendJobFilesException,
            NotConnectedToHostWithParametersException,
            CouldNotConnectException
    {
        HostInfo hostInfo = new HostInfo(hostname, parameterMap);
        
        return getFileMirrorControl(hostInfo).sendAndMirrorJobFiles(mirrorInfo);
    }

    
    private FileMirrorControl getOrCreateFileMirrorControl(HostInfo hostInfo)
    {
        try {
            fLock.lock();
            FileMirrorControl fmc = fHostInfoToFileMirrorControls.get(hostInfo);
            if (fmc == null) {
                fmc = new FileMirrorControl(hostInfo.getHostname(), hostInfo.getParameterMap());
                fHostInfoToFileMirrorControls.put(hostInfo, fmc);
            }
            return fmc;
        }
        finally {
            fLock.unlock();
        }
    }
    
    
    private FileMirrorControl getFileMirrorControl(HostInfo hostInfo)
        throws NotConnectedToHostWithParametersException
    {
        try {
            fLock.lock();
            FileMirrorControl fmc = fHostInfoToFileMirrorControls.get(hostInfo);
            if (fmc == null) {
                throw new NotConnectedToHostWithParametersException(hostInfo);
            }
            return fmc;
        }
        finally {
            fLock.unlock();
        }
    }
    
    
    /**
     * The lock is held across the nested getFileMirrorControl call, which ReentrantLock permits,
     * and across isBeingMirrored. When not connected, the method logs a WARNING and returns false.
     */
    public boolean isJobBeingMirrored(String hostname, ParameterMap parameterMap, int jobId)
    {
        HostInfo hostInfo = new HostInfo(hostname, parameterMap);
        try {
            fLock.lock();
            return getFileMirrorControl(hostInfo).isBeingMirrored(jobId);
        }
        catch (NotConnectedToHostWithParametersException e) {
            Logger.LOGGER.log(Level.WARNING, "Not connected to " + hostname +
                    " with given parameters while inquiring about job " + jobId, e);
            return false;
        }
        finally {
            fLock.unlock();
        }
    }
    
    
    public LastMirrorFilesChore doLastMirrorForJob(String hostname,
                                                   ParameterMap parameterMap,
                                                   MirrorFilesInfo mirrorInfo)
        throws 
            InterruptedException,
            NotConnectedToHostWithParametersException,
            CouldNotConnectException
    {
        HostInfo hostInfo = new HostInfo(hostname, parameterMap);
        return getFileMirrorControl(hostInfo).doLastMirrorForJob(mirrorInfo);
    }
    
    
    /**
     * The lookup throws when not connected. lastWrittenTimestamp is passed through unchanged to
     * the control.
     */
    public LastMirrorFilesChore stopMirroringJobGracefully(String hostname,
                                                           ParameterMap parameterMap,
                                                           MirrorFilesInfo info,
                                                           long lastWrittenTimestamp)
        throws NotConnectedToHostWithParametersException
    {
        HostInfo hostInfo = new HostInfo(hostname, parameterMap);
        FileMirrorControl fmc = getFileMirrorControl(hostInfo);
        return fmc.stopMirroringJobGracefully(info, lastWrittenTimestamp);
    }
    
    
    /**
     * When not connected, the method only logs at FINEST and returns normally.
     */
    public void cancelMirrorForJob(String hostname, ParameterMap parameterMap, int jobId)
    {
        HostInfo hostInfo = new HostInfo(hostname, parameterMap);
        try {
            getFileMirrorControl(hostInfo).cancelMirrorForJob(jobId);
        }
        catch (NotConnectedToHostWithParametersException e) {
            Logger.LOGGER.log(Level.FINEST, "Trying to cancel mirroring for a job, but not connected to the host.", e);
        }
    }
    
    
    public MirrorFilesChore resumeMirrorForJob(String hostname, ParameterMap parameterMap, MirrorFilesInfo info)
        throws
            JobAlreadyMirroredException,
            NotConnectedToHostWithParametersException,
            CouldNotConnectException
    {
        HostInfo hostInfo = new HostInfo(hostname, parameterMap);
        return getFileMirrorControl(hostInfo).resumeMirrorForJob(info);
    }
    
    
    public ExecuteCommandChore executeCommand(String hostname, ParameterMap parameterMap, String command)
        throws InterruptedException, NotConnectedToHostWithParametersException, CouldNotConnectException
    {
        HostInfo hostInfo = new HostInfo(hostname, parameterMap);
        return getFileMirrorControl(hostInfo).executeCommand(command);
    }
    
    
    public RemoteMachineChore removeFilesForJob(String hostname, ParameterMap parameterMap, MirrorFilesInfo info)
        throws
            JobAlreadyMirroredException,
            InterruptedException,
            NotConnectedToHostWithParametersException,
            CouldNotConnectException
    {
        HostInfo hostInfo = new HostInfo(hostname, parameterMap);
        return getFileMirrorControl(hostInfo).removeFilesForJob(info);
    }

    
    /**
     * Returns null when not connected, after a FINEST log.
     */
    public MirrorFilesChore getMirrorFilesChore(String hostname,
                                  ParameterMap parameterMap,
                                  int jobId)
    {
        HostInfo hostInfo = new HostInfo(hostname, parameterMap);
        try {
            return getFileMirrorControl(hostInfo).getMirrorFilesChore(jobId);
        }
        catch (NotConnectedToHostWithParametersException e) {
            Logger.LOGGER.log(Level.FINEST, "Trying to get a mirroring chore, but not connected to the host.", e);
            return null;
        }
    }
    
}
