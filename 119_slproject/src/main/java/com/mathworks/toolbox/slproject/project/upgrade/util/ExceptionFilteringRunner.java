/*
 * Wraps a check runner so that a failure while checking or fixing one file is either absorbed or
 * reported with context. When the failing file has no upstream vertex among the files the selector
 * currently returns, the exception becomes a result that marks every requested check as errored,
 * or every fix as not run, carrying the exception's message. Otherwise it is rethrown with the
 * file name and folder in its message and the original as cause.
 */
package com.mathworks.toolbox.slproject.project.upgrade.util;

import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyGraph;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.DependencyVertex;
import com.mathworks.toolbox.slproject.extensions.dependency.graph.GraphUtils;
import com.mathworks.toolbox.slproject.project.upgrade.check.Check;
import com.mathworks.toolbox.slproject.project.upgrade.check.CheckRunner;
import com.mathworks.toolbox.slproject.project.upgrade.check.Result;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A {@link CheckRunnerDecorator} that turns an exception thrown during analysis or upgrade into
 * an error result when no selected upstream dependency of the file is left to process, and
 * rethrows it as a {@link ProjectUpgradeException} otherwise.
 */
public class ExceptionFilteringRunner extends CheckRunnerDecorator {

    /**
     * Supplies the selected files; read again on every failure, so the selection at that moment
     * decides the outcome.
     */
    private final Utils.FileSelector fFileSelector;

    public ExceptionFilteringRunner(CheckRunner delegate, Utils.FileSelector fileSelector) {
        super(delegate);
        fFileSelector = fileSelector;
    }

    @Override
    public Map<Check, Result<Result.OfCheck>> runChecks(Collection<Check> checks, File file, State state, DependencyGraph graph) throws Exception {
        try {
            return super.runChecks(checks, file, state, graph);
        } catch (Exception caughtException) {
            if (thereIsNoUpstreamDependencyLeftToProcess(graph, file)) {
                return createErrorDuringCheckResult(checks, caughtException.getLocalizedMessage());
            }
            // The message key gets the file name, parent folder path and original message as
            // arguments; the original exception is kept as the cause.
            throw new ProjectUpgradeException(caughtException, "project.upgrade.error.runningChecks", file.getName(), file.getParentFile().getPath(), caughtException.getLocalizedMessage());
        }
    }

    @Override
    public Map<Check, Result<Result.OfFix>> fix(Collection<Check> checks, File file, State state, DependencyGraph graph) throws Exception {
        try {
            return super.fix(checks, file, state, graph);
        } catch (Exception caughtException) {
            if (thereIsNoUpstreamDependencyLeftToProcess(graph, file)) {
                return createErrorDuringFixResult(checks, caughtException.getLocalizedMessage());
            }
            throw new ProjectUpgradeException(caughtException, "project.upgrade.error.runningFixes", file.getName(), file.getParentFile().getPath(), caughtException.getLocalizedMessage());
        }
    }

    /**
     * Example: upstream vertices {F, A, C} for file F and selected files mapping to {A, B};
     * removing F and keeping only selected vertices leaves {A}, so this returns false and the
     * caller rethrows.
     */
    private boolean thereIsNoUpstreamDependencyLeftToProcess(DependencyGraph graph, File file) {
        final DependencyVertex originVertex = graph.findVertex(file);
        final Collection<DependencyVertex> allVertices = GraphUtils.getVertices(graph, fFileSelector.getFiles());
        final Collection<DependencyVertex> allUpstreambDependencies = GraphUtils.getAllUpstreamVertices(graph, Arrays.asList(originVertex));
        // Removing the origin means the file itself never counts, even if the graph search returns
        // it.
        allUpstreambDependencies.remove(originVertex);
        allUpstreambDependencies.retainAll(allVertices);

        // only upstream dependencies among the selected files are relevant for this analysis
        return allUpstreambDependencies.isEmpty();
    }

    /**
     * LinkedHashMap keeps the iteration order of the checks collection; an empty collection yields
     * an empty map.
     */
    private static Map<Check, Result<Result.OfCheck>> createErrorDuringCheckResult(Collection<Check> checks, String errorMessage) {
        final Map<Check, Result<Result.OfCheck>> errorDuringCheckResult = new LinkedHashMap<Check, Result<Result.OfCheck>>();
        for (Check check : checks) {
            errorDuringCheckResult.put(check, new Result<Result.OfCheck>(Result.OfCheck.ERRORED, errorMessage));
        }
        return errorDuringCheckResult;
    }

    private static Map<Check, Result<Result.OfFix>> createErrorDuringFixResult(Collection<Check> checks, String errorMessage) {
        final Map<Check, Result<Result.OfFix>> errorDuringCheckResult = new LinkedHashMap<Check, Result<Result.OfFix>>();
        for (Check check : checks) {
            // For fixes each check is marked NOTRUN rather than errored, with the same message.
            errorDuringCheckResult.put(check, new Result<Result.OfFix>(Result.OfFix.NOTRUN, errorMessage));
        }
        return errorDuringCheckResult;
    }
}
