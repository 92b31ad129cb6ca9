package com.mathworks.jmi;

/**
 * Stand-in for the host's marker of an exception whose message the engine shows as its own
 * error (the host engine is not rebuilt).
 */
public interface MatlabErrorException {
}
