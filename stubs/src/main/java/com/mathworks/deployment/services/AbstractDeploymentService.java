package com.mathworks.deployment.services;

import com.mathworks.project.api.InvalidProjectException;
import com.mathworks.project.impl.model.Configuration;
import java.util.HashMap;
import java.util.Map;

/* Stand-in for the host's deployment services (not in any part): the base of a scripting service, holding the
 * projects it opened under the keys it handed out. */
public abstract class AbstractDeploymentService {
    private final Map<String, Configuration> fConfigurations = new HashMap<String, Configuration>();

    /** Holds the project under its name (with 1, 2, ... added while the name is taken) and gives that key. */
    protected synchronized String openConfiguration(Configuration configuration) {
        String key = configuration.getName();
        for (int i = 1; fConfigurations.containsKey(key); i++) {
            key = configuration.getName() + i;
        }
        fConfigurations.put(key, configuration);
        return key;
    }

    /** The project opened under the key; a key that names none is refused. */
    protected synchronized Configuration getConfiguration(String key) throws InvalidProjectException {
        Configuration configuration = fConfigurations.get(key);
        if (configuration == null) {
            throw new InvalidProjectException();
        }
        return configuration;
    }
}
