package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ProtocolId;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * A factory that determines whether to create a new JobManagerProxyPeerSession
 * or if one can be reused
 */
final class JobManagerProxyPeerSessionFactory  {
    
    /** Private constructor to make impossible to new */
    private JobManagerProxyPeerSessionFactory() {}
    
    /**
     * Map of connection info to peer session - this maps a server socket connect info
     * to a peer session lying on top.
     */
    private static Map<ServerSocketConnectInfo, JobManagerProxyPeerSession> sConnectInfoToPeerSessionMap =
        new HashMap<ServerSocketConnectInfo, JobManagerProxyPeerSession>();
    
    /**
     * Map of JobManagerProxy hashcodes to ServerSocketConnectInfo; This contains the
     * full list of dependent JobManagerProxy relationships so as to know when an
     * appropriate peer session can be destroyed
     */
    private static Map<Integer, ServerSocketConnectInfo> sProxyHashCodeToConnectInfoMap =
        new HashMap<Integer, ServerSocketConnectInfo>();
    
    /**
     * Connect a JobManagerProxy and a server socket connect info
     * @param proxy The JobManagerProxy to map
     */
    static synchronized void registerJobManagerProxy(JobManagerProxy proxy) {
        // Proxies are keyed by System.identityHashCode, so they are told apart by identity rather
        // than equals. Registering the same proxy again only replaces its entry.
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Registering JobManagerProxy " + proxy.toString() + ":" + System.identityHashCode(proxy) 
                               + " Connect info: " + proxy.getBrokerServerSocketConnectInfo());
        sProxyHashCodeToConnectInfoMap.put(System.identityHashCode(proxy), proxy.getBrokerServerSocketConnectInfo()); 
    }
    
    /**
     * This method determines if a new JobManagerProxyPeerSession should be created or
     * whether an existing one can be reused
     * @param connectInfo To define the connection to check uniqueness/reusability
     * @return JobManagerProxyPeerSession
     */
    static synchronized JobManagerProxyPeerSession getProxyPeerSession(ServerSocketConnectInfo connectInfo) {
        // There is one session per connect info, matched by ServerSocketConnectInfo equals and
        // hashCode. A new session does not connect until first used.
        JobManagerProxyPeerSession peerSession = sConnectInfoToPeerSessionMap.get(connectInfo);
        if (peerSession == null) {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE,"Did not find existing JobManagerProxyPeerSession for connectInfo: " + 
                                   connectInfo + ", will create new. " +
                                   "Map contains " + sConnectInfoToPeerSessionMap.size() +
                                   " entries for the following ConnectInfos: ");
            for (ServerSocketConnectInfo info : sConnectInfoToPeerSessionMap.keySet()) {
                PackageInfo.LOGGER.log(DistcompLevel.FIVE, info.toString());
            }
            // The group UUID comes from the connect info; each new session gets its own random
            // instance UUID.
            PeerInstance peerInstance = new PeerInstance(ProtocolId.MJS, connectInfo.getGroupUUID(), UUID.randomUUID());
            peerSession = new JobManagerProxyPeerSession (peerInstance, connectInfo);
            sConnectInfoToPeerSessionMap.put(connectInfo, peerSession);
            PackageInfo.LOGGER.log(DistcompLevel.FIVE,"Finished creating new JobManagerPeerProxySession.");
        } else {
            PackageInfo.LOGGER.log(DistcompLevel.FIVE,"Found existing JobManagerProxyPeerSession for connectInfo: " + connectInfo);
        }
        return peerSession;
    }
    
    /**
     * Disconnect a JobManagerProxy from a JobManagerProxyPeerSession; if it is the
     * last dependent JobManagerProxy then shut down the peer session
     * 
     * @param proxy The JobManagerProxy to disconnect
     */
    static synchronized void shutdownProxyPeerSession(JobManagerProxy proxy) {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Shutting down JobManagerProxy " + proxy.toString()
                               + System.identityHashCode(proxy) + " Connect info:" + proxy.getBrokerServerSocketConnectInfo());
        // Read again here; it has to equal the value stored at registration for the dependent
        // check and the session lookup to match.
        final ServerSocketConnectInfo connectInfo = proxy.getBrokerServerSocketConnectInfo();
        // Unregister this one
        sProxyHashCodeToConnectInfoMap.remove(System.identityHashCode(proxy));
        // Check to see whether we still have a dependency
        if (sProxyHashCodeToConnectInfoMap.containsValue(connectInfo)) {
            // Still at least one other proxy holds a dependency on this connect info
            // so we must wait until all are shutdown before we disconnect
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, 
                                   "Still entries in map remaining - delay cleanup: size" +
                                   sProxyHashCodeToConnectInfoMap.entrySet().size());
            // The session stays open and in the map until the last registered proxy for this
            // connect info is shut down.
            return;
        }
        // No dependents left, so shut down the session
        shutdownSession(connectInfo);
    }
    
    /**
     * Destroy a session because the JobManager managed by a connect info is being destroyed
     * @param jobManager  The local JobManager being destroyed
     */
    public static synchronized void destroyPeerSession(JobManagerLocal jobManager) {
        // Removes every proxy registered with this connect info and shuts the session down,
        // however many proxies remain.
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Destroying peer sessions matching JobManagerProxy " + 
                                                    jobManager.toString() + System.identityHashCode(jobManager));
        final ServerSocketConnectInfo connectInfo = jobManager.getBrokerServerSocketConnectInfo();
        // Find the set of registered JobManagerProxy hashcodes that are matching this connect
        // info
        Set<Integer> registeredProxiesWithConnectInfo = new HashSet<Integer>();
        // Keys are collected and removed after the loop, because removing from the map while
        // iterating its entry set would throw ConcurrentModificationException.
        for (Map.Entry<Integer, ServerSocketConnectInfo> entry : sProxyHashCodeToConnectInfoMap.entrySet()) {
            if (entry.getValue().equals(connectInfo)) {
                // Only the first shutdownSession call below finds a session. Later ones in this
                // loop find none in the map and do nothing.
                registeredProxiesWithConnectInfo.add(entry.getKey());
                // Do the shutdown for proxy peer session - we don't worry about whether this
                // makes a difference or not; it's another safety net
                shutdownSession(connectInfo);
            }
        }
        // Actually remove all of the remaining dependency entries
        for (Integer proxyHashCode : registeredProxiesWithConnectInfo) {
            sProxyHashCodeToConnectInfoMap.remove(proxyHashCode);
        }
    }
    
    /**
     * Shutdown a particular session and purge it from the map
     */
    private static void shutdownSession(ServerSocketConnectInfo connectInfo) {
        // Not synchronized itself; every caller is a synchronized static method, so the class lock
        // is already held.
        JobManagerProxyPeerSession session = sConnectInfoToPeerSessionMap.get(connectInfo);
        if (session != null) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Actually shutting down session: " + connectInfo);
            try {
                // Shutdown the actual session - to terminate this session
                session.shutdown();
            } catch (RuntimeException e) {
                // The session is removed from the map even when shutdown fails, so the next
                // getProxyPeerSession for this connect info creates a fresh one.
                PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Call to shutdown on the session failed. Continuing to remove session from map.", e);
            }
            // Purge it from the map
            sConnectInfoToPeerSessionMap.remove(connectInfo);
        }
    }
    
}
