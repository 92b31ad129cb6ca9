package com.mathworks.mlservices;

/*
 * Stand-in for the host's service interface com.mathworks.mlservices.MLExecuteRegistrar (not in
 * any part): gives the MLExecute that MLExecuteServices uses.
 */
public interface MLExecuteRegistrar {
    MLExecute getMLExecute();
}
