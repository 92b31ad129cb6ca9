/*
 * Assigns each sandbox folder a random UUID, kept in one map under the fixed key "SandboxUUID" and
 * keyed by absolute path.
 */
package com.mathworks.toolbox.slproject.project.prefs.instance;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SandboxUUIDPreference extends ProjectInstancePreferenceManager {
    private static final String KEY = "SandboxUUID";

    public SandboxUUIDPreference(ProjectInstancePreferenceStorage store) {
        super(store, KEY, new HashMap<>());
    }

    /**
     * Synchronized so two concurrent first calls on this instance cannot store different UUIDs;
     * later calls return the saved one.
     */
    public synchronized String getUUID(File sandbox) {
        String key = sandbox.getAbsolutePath();
        Map<String, String> map = getStringMap();
        if (!map.containsKey(key)) {
            map.put(key, UUID.randomUUID().toString());
            setStringMap(map);
        }
        return map.get(key);
    }
}
