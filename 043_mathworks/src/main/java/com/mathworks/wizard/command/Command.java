package com.mathworks.wizard.command;

/**
 * An action the wizard runs, such as a navigation button's.
 */
public interface Command {

    void execute();
}
