package com.mathworks.project.api;

/** Stand-in for the host's deployment project framework (InvalidCommandLineException): a command line that does not
 * fit a project's settings. */
public class InvalidCommandLineException extends Exception {
    public InvalidCommandLineException(String message) {
        super(message);
    }
}
