/*
 * Stand-in for the host engine's function call request (com.mathworks.mvm.exec.MatlabFevalRequest):
 * a function name, how many outputs are asked for and its arguments (no engine runs here to
 * write output). The executor stand-in answers a call with the arguments it was given (answer()).
 */
package com.mathworks.mvm.exec;

import java.io.Writer;

public class MatlabFevalRequest<T> extends MatlabRequest<T> {
    private final String fFunction;
    private final int fNumberOfOutputs;
    private final Object[] fArguments;

    public MatlabFevalRequest(String function, Object[] arguments) {
        this(function, 0, arguments);
    }

    public MatlabFevalRequest(String function, int numberOfOutputs, Object... arguments) {
        this(function, numberOfOutputs, null, null, arguments);
    }

    /** The writers the call's output goes to and how the engine reports it. */
    public static class Options {
        final Writer fOutput;
        final Writer fError;

        public Options(Writer output, Writer error, boolean outputToCommandWindow, boolean errorOnOutput) {
            fOutput = output;
            fError = error;
        }
    }

    public MatlabFevalRequest(String function, int numberOfOutputs, Options options, Object... arguments) {
        this(function, numberOfOutputs, options.fOutput, options.fError, arguments);
    }

    public void setOkToFlushSparingly(boolean okToFlushSparingly) {
    }

    public MatlabFevalRequest(String function, int numberOfOutputs, Writer output, Writer error, Object... arguments) {
        fFunction = function;
        fNumberOfOutputs = numberOfOutputs;
        fArguments = arguments;
    }

    /**
     * What the engine stand-in hands back: no output for none, the first argument for one, and
     * for n outputs the first n arguments (null where fewer were given). The Java worker's task
     * function runs the task (see EvaluateTask).
     */
    Object answer() throws Exception {
        Object[] args = fArguments == null ? new Object[0] : fArguments;
        if (EvaluateTask.FUNCTION.equals(fFunction) && fNumberOfOutputs == 0) {
            EvaluateTask.run((byte[]) args[0]);
            return null;
        }
        // The cluster profiles, which the engine keeps.
        if (EngineClusterProfiles.answers(fFunction)) {
            return EngineClusterProfiles.answer(fFunction, args);
        }
        // The history of recently used projects, which the engine keeps.
        if (EngineHistory.answers(fFunction)) {
            EngineHistory.add(args);
            return null;
        }
        // The discover-cluster wizard's controller, which the engine keeps.
        if (EngineDiscoverClusters.answers(fFunction)) {
            EngineDiscoverClusters.launchWizard(args);
            return null;
        }
        // The app packager's checks and dependency listing.
        if (EngineAppBuilder.answers(fFunction)) {
            return EngineAppBuilder.answer(fFunction, args);
        }
        // The dependency analysis's registry, which the engine keeps.
        Object dependencyAnswer = com.mathworks.jmi.NativeDependencyAnalysis.answer(fFunction, args);
        if (dependencyAnswer != null) {
            return dependencyAnswer;
        }
        // The project archive's packing (.mlproj).
        Object packagingAnswer = com.mathworks.jmi.NativeProjectPackaging.answer(fFunction, args);
        if (packagingAnswer != null) {
            return packagingAnswer;
        }
        // The code generation app's licence checkout and registered targets.
        Object coderAnswer = com.mathworks.jmi.NativeCoder.answer(fFunction, args);
        if (coderAnswer != null) {
            return coderAnswer;
        }
        // The project's question for the open block diagrams: loaded (the models read), dirty, test
        // harnesses, simulating (none: the stand-in edits, tests and runs no model).
        if ("Simulink.ModelManagement.Project.Dependency.findBlockDiagrams".equals(fFunction)) {
            return new Object[] {com.mathworks.jmi.NativeSimulink.loadedModelFiles(), new String[0], new String[0], new String[0]};
        }
        if (fNumberOfOutputs == 0) {
            return null;
        }
        if (fNumberOfOutputs == 1) {
            return args.length > 0 ? args[0] : null;
        }
        Object[] outputs = new Object[fNumberOfOutputs];
        System.arraycopy(args, 0, outputs, 0, Math.min(args.length, outputs.length));
        return outputs;
    }

    /** Whether the call changes what the engine keeps, so that it runs once submitted, read or not. */
    boolean runsWhenSubmitted() {
        return EngineHistory.answers(fFunction);
    }

    @Override
    public String getDescription() {
        return fFunction + " (" + fArguments.length + " arguments, " + fNumberOfOutputs + " outputs)";
    }
}
