package com.mathworks.toolbox.distcomp.pmode;

/**
 * In ClientImpl the destination of the command depends on whether this process is the client or a
 * lab.
 */
public interface Client {

    /**
     * Executes a command in the Client process.
     */
    void evalConsoleOutput(String command);

}
