package com.mathworks.peermodel;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the host's peer model library (com.mathworks.peermodel, in no part): one
 * PeerModelManager per namespace. Called members only.
 */
public final class PeerModelManagers {
    private static final Map<String, PeerModelManager> sManagers = new HashMap<String, PeerModelManager>();

    private PeerModelManagers() {
    }

    public static synchronized PeerModelManager getInstance(String namespace) {
        PeerModelManager manager = sManagers.get(namespace);
        if (manager == null) {
            manager = new PeerModelManager(namespace);
            sManagers.put(namespace, manager);
        }
        return manager;
    }
}
