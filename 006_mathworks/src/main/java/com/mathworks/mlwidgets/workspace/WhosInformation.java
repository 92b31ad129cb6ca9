package com.mathworks.mlwidgets.workspace;

import com.mathworks.mlwidgets.workspace.util.WhosTokenizer;

/**
 * One snapshot of the workspace's variables, as MatlabWorkspaceListener hands it to each
 * WorkspaceObserver: read from the engine's "whos" output.
 */
public class WhosInformation {

    private final WhosTokenizer fTokenizer = new WhosTokenizer();

    public WhosInformation(String whosString) {
        fTokenizer.setWhosString(whosString);
    }

    public int size() {
        return fTokenizer.size();
    }

    public String getName(int i) {
        return fTokenizer.getName(i);
    }

    /**
     * The "whos" text names no nesting of its variables, so a snapshot read from it has none
     * (null), which observers treat as unknown.
     */
    public NestingInformation getNestingInformation(int i) {
        return null;
    }

    /** Where a variable is nested: the function that holds it and its nesting level. */
    public static class NestingInformation {
        private final String fFunction;
        private final int fLevel;

        public NestingInformation(String function, int level) {
            fFunction = function;
            fLevel = level;
        }

        public String getFunction() {
            return fFunction;
        }

        public int getLevel() {
            return fLevel;
        }
    }
}
