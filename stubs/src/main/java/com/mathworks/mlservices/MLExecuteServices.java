package com.mathworks.mlservices;

/*
 * Stand-in for the host's service registry com.mathworks.mlservices.MLExecuteServices (not in any
 * part). Called members only. It forwards to the MLExecute of the registered registrar, the
 * Command Window's com.mathworks.mde.cmdwin.CmdWinExecuteServices, found by name; without a
 * Command Window the calls do nothing.
 */
public class MLExecuteServices {
    private static final String REGISTRAR = "com.mathworks.mde.cmdwin.CmdWinExecuteServices";

    private static MLExecute getExecute() {
        try {
            MLExecuteRegistrar registrar = (MLExecuteRegistrar) Class.forName(REGISTRAR).getDeclaredConstructor().newInstance();
            return registrar.getMLExecute();
        } catch (Exception e) {
            return null;
        }
    }

    public static void executeCommand(String textToExecute) {
        MLExecute execute = getExecute();
        if (execute != null) {
            execute.executeCommand(textToExecute);
        }
    }

    public static void consoleEval(String stringToExecute) {
        MLExecute execute = getExecute();
        if (execute != null) {
            execute.consoleEval(stringToExecute);
        }
    }

    public static void consoleEval(String string, int echoMode) {
        MLExecute execute = getExecute();
        if (execute != null) {
            execute.consoleEval(string, echoMode);
        }
    }

    public static void notifyDesktopComplete() {
        MLExecute execute = getExecute();
        if (execute != null) {
            execute.notifyDesktopComplete();
        }
    }

    public static void addMLExecutionListener(MLExecutionListener listener) {
        MLExecute execute = getExecute();
        if (execute != null) {
            execute.addMLExecutionListener(listener);
        }
    }

    public static void removeMLExecutionListener(MLExecutionListener listener) {
        MLExecute execute = getExecute();
        if (execute != null) {
            execute.removeMLExecutionListener(listener);
        }
    }
}
