/*
 * Environment backed directly by System.getenv, for one variable or the whole map.
 */
package com.mathworks.instutil;

import java.util.Map;

public class SystemEnvironment implements Environment {
    public String getenv(final String name) {
        return System.getenv(name);
    }

    public Map<String, String> getenv() {
        return System.getenv();
    }
}
