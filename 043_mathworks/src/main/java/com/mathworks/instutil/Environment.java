/*
 * Declares lookups of process environment variables, one by name or all as a map.
 */
package com.mathworks.instutil;

import java.util.Map;

/**
 * The process environment.
 */
public interface Environment {

    String getenv(String name);

    Map<String, String> getenv();
}
