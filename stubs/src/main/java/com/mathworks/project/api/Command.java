package com.mathworks.project.api;

/** Stand-in for the host's deployment project framework (Command): one step of a deployment process. */
public interface Command {
    void execute(CommandStatus status);

    void cancel();
}
