/*
 * Stand-in for the host engine's worker-session factory (com.mathworks.mvm.MvmFactory): creates
 * the stand-in MVM; the options are kept, no engine process is started.
 */
package com.mathworks.mvm;

import java.util.Map;

public class MvmFactory {
    public static class FactoryOptions {
        final String[] fArgs;

        public FactoryOptions(String[] args) {
            fArgs = args;
        }
    }

    public static class ExecOptions {
        final Map<String, String> fEnv;

        public ExecOptions(Map<String, String> env) {
            fEnv = env;
        }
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
