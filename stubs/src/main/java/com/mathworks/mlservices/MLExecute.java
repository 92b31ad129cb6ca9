package com.mathworks.mlservices;

/*
 * Stand-in for the host's service interface com.mathworks.mlservices.MLExecute (not in any part).
 * Called members only: what the Command Window offers for running commands.
 */
public interface MLExecute {
    void executeCommand(String textToExecute);

    void consoleEval(String stringToExecute);

    void consoleEval(String string, int echoMode);

    void notifyDesktopComplete();

    void addMLExecutionListener(MLExecutionListener listener);

    void removeMLExecutionListener(MLExecutionListener listener);
}
