/*
 * Runs one comparison on its own thread and lets callers poll for the result or block on it. Both
 * constructors wrap the work in a FutureTask. One builds an XML comparison from two file paths;
 * the other runs any supplied Callable. Call startComparison first, because getComparisonResult
 * waits until the task has run.
 */
package com.mathworks.toolbox.rptgenxmlcomp.util;

import com.mathworks.comparisons.compare.ComparisonDefinition;
import com.mathworks.comparisons.compare.ComparisonDefinitionBuilder;
import com.mathworks.comparisons.main.ComparisonDriver;
import com.mathworks.comparisons.main.ComparisonUtilities;
import com.mathworks.comparisons.param.ComparisonParameterSet;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.comparisons.source.ComparisonSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class CompareAndReturnWaiter {
    /**
     * Holds the single run of the comparison; a FutureTask runs its work at most once, so a second
     * startComparison finds it already started or done and does nothing.
     */
    private final FutureTask<ComparisonDriver> fRunComparisonTask;

    public CompareAndReturnWaiter(final String filePath1, final String filePath2, final ComparisonParameterSet comparisonParameterSet) {
        fRunComparisonTask = new FutureTask<>(new Callable<ComparisonDriver>() {
            @Override
            public ComparisonDriver call() throws Exception {
                return XMLCompUtils.compareAndReturn(createComparisonDefinition(filePath1, filePath2, comparisonParameterSet));
            }

            // Turns both paths into comparison sources and picks the XML comparison type from
            // those sources. It then builds one definition from the sources, that type and the
            // given parameters, and may throw FileNotFoundException for an unreadable path.
            private ComparisonDefinition createComparisonDefinition(final String fileName1, final String fileName2, final ComparisonParameterSet comparisonParameterSet)
                    throws FileNotFoundException {
                final List<ComparisonSource> sources = ComparisonUtilities.convertFilesToComparisonSources(Arrays.asList(new File(fileName1), new File(fileName2)));
                final ComparisonType type = XMLCompUtils.getXMLComparisonType(sources);
                final ComparisonDefinitionBuilder builder = new ComparisonDefinitionBuilder();
                builder.addComparisonParameters(comparisonParameterSet);
                builder.addComparisonSources(sources);
                builder.setComparisonType(type);
                return builder.build();
            }
        });
    }

    public CompareAndReturnWaiter(final Callable<ComparisonDriver> comparisonTask) {
        fRunComparisonTask = new FutureTask<ComparisonDriver>(comparisonTask);
    }

    public ComparisonDriver getComparisonResult() throws Throwable{
        try {
            return fRunComparisonTask.get();
        } catch (ExecutionException ex) {
            throw ex.getCause();
        }
    }

    public boolean isFinished() {
        return fRunComparisonTask.isDone();
    }

    public void startComparison() {
        new Thread(fRunComparisonTask).start();
    }
}
