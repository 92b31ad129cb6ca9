/*
 * A ScreenerReportModel that reports no errors, offenders, invocations or impact data, and treats
 * every given file as both a root file and a non-MathWorks file. It keeps its own copy of the file
 * list together with the target and function support it was built with. Scores are fixed at 5,
 * counts at 0, and file percentages are split evenly across the files.
 */
package com.mathworks.toolbox.coder.screener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class DummyScreenerReportModel implements ScreenerReportModel {
    private List<File> fFiles;
    private ScreenerTarget fTarget;
    private MatlabFunctionSupport fFunctionSupport;

    public DummyScreenerReportModel(List<File> files, ScreenerTarget target,
                                    MatlabFunctionSupport functionSupport) {
        // Copies the list so later changes to the caller's list do not alter this model.
        fFiles = new ArrayList<File>(files);
        fTarget = target;
        fFunctionSupport = functionSupport;
    }

    @Override
    public ScreenerTarget getTarget() {
        return fTarget;
    }

    @Override
    @NotNull
    public List<ScreenerError> getErrors() {
        return Collections.emptyList();
    }

    @Override
    public Set<File> getNonMathWorksFiles() {
        // Builds a new set on each call, so callers may change it freely; a file listed twice
        // appears once here, while getNonMathWorksFileCount still counts both.
        return new HashSet<File>(fFiles);
    }

    @Override
    public Set<File> getRootFiles() {
        return new HashSet<File>(fFiles);
    }

    @Override
    public ScreenerScore getScore() {
        // Constant score with every component at 5.0, independent of the files given.
        return new ScreenerScore(5.0, 5.0, 5.0);
    }

    @Override
    public int getFileScore(File x) {
        // Every file gets the same score, which is why hasDifferentFileScores returns false.
        return 5;
    }

    @Override
    public List<File> getOffendersByImpact(ScreenerProblemType screenerProblemType) {
        return Collections.emptyList();
    }

    @Override
    public List<File> getFunctionInvokersByImpact(String functionName) {
        return Collections.emptyList();
    }

    @Override
    public Map<File, Integer> getFunctionInvokersByImpact() {
        return Collections.emptyMap();
    }

    @Override
    public FileImpactModel getFileImpact(File fileLocation) {
        // Returns null rather than an empty impact model, so callers must check for null.
        return null;
    }

    @Override
    public int getFunctionInvocationCount(File file, String s) {
        return 0;
    }

    @Override
    public int getOffenseCount(File file, ScreenerProblemType screenerProblemType) {
        return 0;
    }

    @Override
    public Set<Integer> getOffenseLines(File file, ScreenerProblemType screenerProblemType) {
        return Collections.emptySet();
    }

    @Override
    public int getFunctionInvocationCount(String functionName) {
        return 0;
    }

    @Override
    public int getNonMathWorksFileCount() {
        return fFiles.size();
    }

    @Override
    public List<File> getNonMathWorksFilesInvoked(File file) {
        return Collections.emptyList();
    }

    @Override
    public List<File> getMathWorksFilesInvoked(File file) {
        return Collections.emptyList();
    }

    @Override
    public int getProblemViolationCount(ScreenerProblemType screenerProblemType) {
        return 0;
    }

    @Override
    public Map<String, Integer> getFunctionsByImpact() {
        return Collections.emptyMap();
    }

    @Override
    public Map<String, Integer> getFunctionsByImpact(File fileLocation) {
        return Collections.emptyMap();
    }

    @Override
    public List<ScreenerProblemType> getProblemsByImpact() {
        return Collections.emptyList();
    }

    @Override
    public Map<File, Double> getFilePercentages() {
        // Each file gets an equal share, e.g. four files give 0.25 each; a file listed twice keeps
        // one map entry, so the shares then sum below 1. An empty list yields an empty map.
        int count = fFiles.size();
        Map<File, Double> fileDoubleMap = new HashMap<File, Double>();
        for (File fileLocation : fFiles) {
            fileDoubleMap.put(fileLocation, 1.0/count);
        }
        return fileDoubleMap;
    }

    @Override
    public boolean hasDifferentFileScores() {
        return false;
    }

    @Override @NotNull
    public MatlabFunctionSupport getFunctionSupport() {
        return fFunctionSupport;
    }
}
