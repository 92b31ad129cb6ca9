package com.mathworks.project.api;

import com.mathworks.project.impl.engine.ProcessWrapperImpl;
import com.mathworks.project.impl.util.Matlab;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the host's deployment project framework (ProcessWrapperApi): a command line as the program it
 * runs; a program without a folder is the installation's own ({@code <host root>/bin/<program>}) where it is there.
 * Called members only. */
public final class ProcessWrapperApi {
    private ProcessWrapperApi() {
    }

    /** The program of the command line, run for the command in the working folder; on failure the status gets the
     * message. */
    public static ProcessWrapper wrap(Command command, String commandLine, CommandStatus status, String message) {
        String[] arguments = parse(commandLine);
        File program = new File(new File(Matlab.matlabRoot(), "bin"), arguments[0]);
        if (arguments[0].indexOf(File.separatorChar) < 0 && program.canExecute()) {
            arguments[0] = program.getPath();
        }
        return new ProcessWrapperImpl(command, arguments, status, message, null, null, false);
    }

    /** The arguments of a command line: split at blanks, a double-quoted part kept whole without its quotes. */
    public static String[] parse(String commandLine) {
        List<String> arguments = new ArrayList<String>();
        StringBuilder argument = null;
        boolean quoted = false;
        for (char c : commandLine.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
                if (argument == null) {
                    argument = new StringBuilder();
                }
            } else if (Character.isWhitespace(c) && !quoted) {
                if (argument != null) {
                    arguments.add(argument.toString());
                    argument = null;
                }
            } else {
                if (argument == null) {
                    argument = new StringBuilder();
                }
                argument.append(c);
            }
        }
        if (argument != null) {
            arguments.add(argument.toString());
        }
        return arguments.toArray(new String[0]);
    }
}
