package com.mathworks.project.api;

/** Stand-in for the host's deployment project framework (ProcessWrapper): a program a command runs. */
public interface ProcessWrapper {
    /** Runs the program to its end, reporting to the command's status. */
    void execute();

    /** Stops the program. */
    void cancel();
}
