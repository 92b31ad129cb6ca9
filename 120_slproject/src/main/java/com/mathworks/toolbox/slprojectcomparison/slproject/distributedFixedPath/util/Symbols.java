/*
 * Holds two shared string constants, UUID and Value.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributedFixedPath.util;

public class Symbols
{
    public static final String UUID = "UUID";
    public static final String VALUE = "Value";
}
