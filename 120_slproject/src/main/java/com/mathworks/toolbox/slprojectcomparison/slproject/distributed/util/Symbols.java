/*
 * Holds two display strings, "UUID" and "Value", as public constants.
 */
package com.mathworks.toolbox.slprojectcomparison.slproject.distributed.util;

/**
 * Displayed strings
 */
public class Symbols
{
    public static final String UUID = "UUID";
    public static final String VALUE = "Value";
}
