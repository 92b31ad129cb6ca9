/*
 * Static helpers that submit MATLAB function calls to the MATLAB executor and block until they
 * finish, run a comparison on the calling thread, and choose a comparison type for a set of
 * sources. Type selection asks the comparison tool for its compatible types and normally takes the
 * first one. When the first two candidates are a text comparison followed by a basic XML
 * comparison, it takes the XML one instead. The file-path check builds local sources and reuses
 * that same selection.
 */
package com.mathworks.toolbox.rptgenxmlcomp.util;

import com.mathworks.comparisons.compare.ComparisonDefinition;
import com.mathworks.comparisons.exception.ComparisonException;
import com.mathworks.comparisons.log.Logger;
import com.mathworks.comparisons.log.MatlabRequestLoggingWriter;
import com.mathworks.comparisons.main.ComparisonDriver;
import com.mathworks.comparisons.main.ComparisonTool;
import com.mathworks.comparisons.main.NoSuitableComparisonTypeException;
import com.mathworks.comparisons.register.ComparisonType;
import com.mathworks.comparisons.register.ComparisonTypeUtils;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.impl.LocalFileSource;
import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.DequeueMode;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.toolbox.rptgenxmlcomp.plugin.AbstractComparisonDriver;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.List;

/**
 * This class contains static utility methods used by XMLComparison
 */
public class XMLCompUtils {

    private XMLCompUtils() {
        // To prevent instantiation
    }

    /**
     * Submits the request with PPE dequeue mode and waits on the future; on interrupt it returns
     * null instead of a result, and an execution failure is rethrown as a ComparisonException
     * wrapping the MVM cause.
     */
    public static <T> T executeMatlabRequest(MatlabFevalRequest<T> request) throws ComparisonException {
        T result;
        final FutureFevalResult<T> feval = MvmContext.get().getExecutor().submit(request, DequeueMode.PPE);
        try {
            result = feval.get();
        } catch (InterruptedException e) {
            // Restoring the interrupt flag lets callers further up still see the interruption,
            // since the exception itself is swallowed here.
            Thread.currentThread().interrupt();
            result = null;
        } catch (MvmExecutionException e) {
            throw new ComparisonException(e.getMvmCause());
        }
        return result;

    }

    /**
     * Requests zero outputs, so any result is dropped; both writer arguments send the call's text
     * to the given logger.
     */
    public static void runVoidMatlabRequest(String command, Logger logger, Object ... args) throws ComparisonException {
        executeMatlabRequest(new MatlabFevalRequest<>(command, 0, new MatlabRequestLoggingWriter(logger), new MatlabRequestLoggingWriter(logger), args));
    }

    /**
     * Runs the comparison on the calling thread and returns the driver; the driver is disposed if the comparison fails.
     */
    public static ComparisonDriver compareAndReturn(ComparisonDefinition comparisonDefinition) throws ComparisonException {
        final ComparisonDriver driver = new ComparisonDriver(comparisonDefinition);
        // The cast requires the client plugin to be an AbstractComparisonDriver; a
        // ClassCastException is caught below too, so the driver is still disposed.
        try {
            ((AbstractComparisonDriver)driver.getDTClientPlugin()).compareAndReturn();
            return driver;
        } catch (Exception e) {
            driver.dispose();
            // Rethrowing the caught variable unchanged keeps the checked type narrow, so only
            // ComparisonException needs declaring.
            throw e;
        }
    }

    /**
     * Null or empty candidate lists throw NoSuitableComparisonTypeException; a single candidate is
     * returned as is.
     */
    public static ComparisonType getXMLComparisonType(List<ComparisonSource> sourceList) {
        final ComparisonTool ct = ComparisonTool.getInstance();
        final List<ComparisonType> typeList = ct.getCompatibleComparisonTypes(sourceList, null);

        if (typeList == null || typeList.isEmpty()) {
            throw new NoSuitableComparisonTypeException(sourceList);
        } else if (typeList.size() < 2) {
            return typeList.get(0);
        } else {
            // Only returns the second value if the first value is a text comparison and the second value is an XML comparison
            if (ComparisonTypeUtils.isTextComparisonType(typeList.get(0)) && ComparisonTypeUtils.isBasicXMLComparisonType(typeList.get(1))) {
                // Example: for [text, basic XML, other], index 1 is chosen; for [basic XML, text]
                // or [text, other], index 0 is chosen.
                return typeList.get(1);
            } else {
                return typeList.get(0);
            }
        }
    }

    public static boolean wouldCompareWithBasicXMLComparisonType(String firstString, String secondString) throws FileNotFoundException {
        final File left = new File(firstString);
        final File right = new File(secondString);
        final LocalFileSource sourceLeft = new LocalFileSource(left, left.getName());
        final LocalFileSource sourceRight = new LocalFileSource(right, right.getName());
        // The left source comes first and the right second, matching the order passed to the type
        // lookup.
        final List<ComparisonSource> sourceList = Arrays.asList(new ComparisonSource[]{sourceLeft, sourceRight});
        final ComparisonType derivedComparisonType = getXMLComparisonType(sourceList);
        return ComparisonTypeUtils.isBasicXMLComparisonType(derivedComparisonType);
    }
}
