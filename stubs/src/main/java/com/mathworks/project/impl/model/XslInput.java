package com.mathworks.project.impl.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/* Stand-in for the host's deployment project framework (XslInput): the settings of a configuration, by key, as a
 * plug-in's expressions (visibility, enablement) read them; empty where there is no configuration. */
public class XslInput {
    private final Map<String, String> fValues;

    public XslInput(Map<String, String> values) {
        fValues = Collections.unmodifiableMap(new HashMap<String, String>(values));
    }

    /** The setting's value, or null where the configuration has none. */
    public String getValue(String key) {
        return fValues.get(key);
    }
}
