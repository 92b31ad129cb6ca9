/*
 * Keeps one shared peer session per broker connect info, so proxies that point at the same broker
 * reuse it. Two static maps work together: one maps connect info to its session, the other maps
 * each registered proxy's identity hash code to its connect info and acts as a reference count.
 * getProxyPeerSession creates a session the first time a connect info is asked for, and
 * shutdownProxyPeerSession shuts it down once no registered proxy still uses that connect info.
 * Every method is synchronized on the class, so both maps change together.
 */
package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import com.mathworks.toolbox.distcomp.pmode.peermessaging.PeerInstance;
import com.mathworks.toolbox.distcomp.pmode.shared.ProtocolId;
import com.mathworks.toolbox.distcomp.pmode.shared.ServerSocketConnectInfo;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class JobManagerProxyPeerSessionFactory {
    /**
     * Not instantiable; every member is static.
     */
    private JobManagerProxyPeerSessionFactory() {
    }

    // One shared session per connect info.
    private static Map<ServerSocketConnectInfo, JobManagerProxyPeerSession> sConnectInfoToPeerSessionMap = new HashMap<>();

    // Connect info of each registered proxy, keyed by the proxy's identity hash code.
    private static Map<Integer, ServerSocketConnectInfo> sProxyHashCodeToConnectInfoMap = new HashMap<>();

    /**
     * Registering the same proxy twice reuses the same identity-hash key, so it counts once.
     */
    static synchronized void registerJobManagerProxy(JobManagerProxy proxy) {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Registering JobManagerProxy " + proxy.toString() +
                                                   System.identityHashCode(proxy) + " Connect info:" + proxy.getBrokerServerSocketConnectInfo());
        sProxyHashCodeToConnectInfoMap.put(System.identityHashCode(proxy),
                                           proxy.getBrokerServerSocketConnectInfo());
    }

    /**
     * Does not need a registered proxy: any caller with a connect info gets, or lazily creates,
     * its session.
     */
    static synchronized JobManagerProxyPeerSession getProxyPeerSession(ServerSocketConnectInfo connectInfo) {
        JobManagerProxyPeerSession jobManagerProxyPeerSession = sConnectInfoToPeerSessionMap.get(connectInfo);
        if (jobManagerProxyPeerSession == null) {
            // Local peer in the broker's group with a fresh instance UUID
            PeerInstance localPeerInstance = new PeerInstance(ProtocolId.MJS, connectInfo.getGroupUUID(),
                                                              UUID.randomUUID());
            jobManagerProxyPeerSession = new JobManagerProxyPeerSession(localPeerInstance, connectInfo);
            // Cached so later callers with an equal connect info get this same session.
            sConnectInfoToPeerSessionMap.put(connectInfo, jobManagerProxyPeerSession);
        }
        return jobManagerProxyPeerSession;
    }

    /**
     * For example, if proxies A and B share connect info X, shutting down A leaves B's entry, so
     * the session stays; shutting down B then finds no entry for X and shuts the session down.
     */
    static synchronized void shutdownProxyPeerSession(JobManagerProxy proxy) {
        PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Shutting down JobManagerProxy " + proxy.toString() +
                                                   System.identityHashCode(proxy) + " Connect info:" + proxy.getBrokerServerSocketConnectInfo());
        ServerSocketConnectInfo connectInfo = proxy.getBrokerServerSocketConnectInfo();
        sProxyHashCodeToConnectInfoMap.remove(System.identityHashCode(proxy));
        if (sProxyHashCodeToConnectInfoMap.containsValue(connectInfo)) {
            // Other proxies still use this connect info, so keep the session.
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Still entries in map remaining - delay cleanup: size" +
                                                       sProxyHashCodeToConnectInfoMap.entrySet().size());
            return;
        }

        // The session may be absent if no one ever asked for it, in which case there is nothing to
        // shut down.
        JobManagerProxyPeerSession jobManagerProxyPeerSession = sConnectInfoToPeerSessionMap.get(connectInfo);
        if (jobManagerProxyPeerSession != null) {
            PackageInfo.LOGGER.log(DistcompLevel.FOUR, "Actually shutting down session");
            jobManagerProxyPeerSession.shutdown();
            // Removed after shutdown so a later getProxyPeerSession for this connect info builds a
            // new session instead of returning the stopped one.
            sConnectInfoToPeerSessionMap.remove(connectInfo);
        }
    }
}
