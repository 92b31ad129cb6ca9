package com.mathworks.toolbox.distcomp.mjs.jobmanager;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ClientSessionInfo implements Serializable {
    private static final long serialVersionUID = 0;
    
    private final Map<String, Set<String>> fClientSessions;
    
    ClientSessionInfo(final Map<String, Set<String>> clientSessions) {
        // Only the outer map is copied; the sets inside it are shared with the caller's map.
        fClientSessions = new HashMap<String, Set<String>>(clientSessions);
    }
    
    /**
     * @return A map from usernames to the corresponding set of session IDs that each user owns.
     */
    public Map<String, Set<String>> getClientSessions() {
        // The view is read-only at the top level only; the returned sets can still be changed.
        return Collections.unmodifiableMap(fClientSessions);
    }
}
