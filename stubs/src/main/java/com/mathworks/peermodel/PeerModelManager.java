package com.mathworks.peermodel;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the host's peer model library (com.mathworks.peermodel, in no part): the tree of
 * peer nodes of one namespace. Syncing to a web view is only recorded. Called members only.
 */
public final class PeerModelManager {
    private final String fNamespace;
    private PeerNode fRoot;
    private boolean fSyncEnabled;

    PeerModelManager(String namespace) {
        fNamespace = namespace;
    }

    public String getNamespace() {
        return fNamespace;
    }

    public synchronized PeerNode setRoot(String type) {
        return setRoot(type, new HashMap<String, Object>());
    }

    public synchronized PeerNode setRoot(String type, Map<String, Object> properties) {
        if (fRoot != null) {
            fRoot.destroy();
        }
        fRoot = new PeerNode(type, null, properties);
        return fRoot;
    }

    public synchronized PeerNode getRoot() {
        return fRoot;
    }

    public synchronized boolean hasRoot() {
        return fRoot != null;
    }

    public synchronized void setSyncEnabled(boolean enabled) {
        fSyncEnabled = enabled;
    }

    public synchronized boolean isSyncEnabled() {
        return fSyncEnabled;
    }
}
