/*
 * Stand-in for the host engine's worker-session factory (com.mathworks.mvm.MvmFactory): creates
 * the stand-in MVM; the options are kept, no engine process is started.
 */
package com.mathworks.mvm;

import java.io.Writer;

import java.util.Map;

public class MvmFactory {
    public static class FactoryOptions {
        final String[] fArgs;

        public FactoryOptions(String[] args) {
            fArgs = args;
        }

        public FactoryOptions(JavaLevel javaLevel, boolean singleUser, String[] args) {
            fArgs = args;
        }

        public FactoryOptions(JavaLevel javaLevel, boolean singleUser, boolean noJvm, String[] args) {
            fArgs = args;
        }
    }

    public static class ExecOptions {
        final Map<String, String> fEnv;

        public ExecOptions(Map<String, String> env) {
            fEnv = env;
        }

        public ExecOptions(String matlabRoot, String workingDirOrUser, String nameOrPassword, Map<String, String> env) {
            fEnv = env;
        }
    }

    /** How much of Java the engine process starts with. */
    public enum JavaLevel {
        SimpleJVM
    }

    /** The writers a new session's output goes to. */
    public static class MvmOptions {
        public MvmOptions(Writer stdout, Writer stderr) {
        }
    }

    private static final MVM CURRENT = new MVM();

    /** The session of this process. */
    public static MVM getCurrentMVM() {
        return CURRENT;
    }

    public MVM createMVM(MvmOptions options, long timeoutMillis) {
        return new MVM();
    }

    /** Ends the sessions; the exit code of a stand-in session is 0. */
    public int terminate(long timeoutMillis) {
        return 0;
    }

    private MvmFactory() {
    }

    public static MvmFactory createFactory(FactoryOptions options, String name, ExecOptions execOptions) {
        return new MvmFactory();
    }

    public MVM createMVM() {
        return new MVM();
    }

    public void terminate() {
    }
}
