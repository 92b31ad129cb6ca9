/*
 * Read-only access to a target's parameters, offered both grouped under string keys and as one
 * flat list across all groups.
 */
package com.mathworks.toolbox.coder.target;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface CtParameterInfo {
    @NotNull
    List<String> getParameterGroupKeys();

    @NotNull
    List<CtParameter> getParameters(String groupKey);

    @NotNull
    Map<String, List<CtParameter>> getAllParameterGroups();

    @NotNull
    List<CtParameter> getAllParameters();
}
