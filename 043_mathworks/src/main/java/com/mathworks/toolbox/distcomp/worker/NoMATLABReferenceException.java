package com.mathworks.toolbox.distcomp.worker;

/**
 * Exception thrown if the worker cannot find a reference to MATLAB on startup.
 *
 */
public class NoMATLABReferenceException extends Exception {}
