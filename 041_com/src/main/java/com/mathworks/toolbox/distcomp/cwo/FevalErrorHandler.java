package com.mathworks.toolbox.distcomp.cwo;

/**
 * Told when a function call that FevalGateway runs on behalf of a worker fails.
 */
public interface FevalErrorHandler {

    void handleError(String errorMessage);
}
