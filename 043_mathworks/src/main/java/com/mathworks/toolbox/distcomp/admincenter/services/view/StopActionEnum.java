package com.mathworks.toolbox.distcomp.admincenter.services.view;

/**
 * Enumeration of actions that can be performed on services.
 *
 */
enum StopActionEnum {
    STOP,
    DESTROY,
    /**
     * RESTART is rejected by assertions in StopAllAction and StopAllDialog; only STOP and DESTROY
     * are valid for stop-all.
     */
    RESTART;
}
