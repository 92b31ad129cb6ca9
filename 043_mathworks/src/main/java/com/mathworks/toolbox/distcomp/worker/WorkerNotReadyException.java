package com.mathworks.toolbox.distcomp.worker;

/**
 * Exception indicating that a worker is not ready.
 */
public class WorkerNotReadyException extends Exception {
}
