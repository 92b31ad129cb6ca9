package com.mathworks.toolbox.parallel.hadoop;

/**
 * Exception thrown when the architecture of the node cannot be detected
 */
public class CouldNotDetectArchitectureException extends Exception {}
