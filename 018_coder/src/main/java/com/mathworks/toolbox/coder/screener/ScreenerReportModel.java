package com.mathworks.toolbox.coder.screener;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The screener's report on a set of entry-point files: the score, the problems found, by file and
 * by kind, and the functions the files call, ordered by impact.
 */
public interface ScreenerReportModel
{
    ScreenerTarget getTarget();

    List<ScreenerError> getErrors();

    Set<File> getNonMathWorksFiles();

    Set<File> getRootFiles();

    ScreenerScore getScore();

    int getFileScore(File file);

    List<File> getOffendersByImpact(ScreenerProblemType type);

    List<File> getFunctionInvokersByImpact(String function);

    Map<File, Integer> getFunctionInvokersByImpact();

    FileImpactModel getFileImpact(File file);

    int getFunctionInvocationCount(File file, String function);

    int getOffenseCount(File file, ScreenerProblemType type);

    Set<Integer> getOffenseLines(File file, ScreenerProblemType type);

    int getFunctionInvocationCount(String function);

    int getNonMathWorksFileCount();

    List<File> getNonMathWorksFilesInvoked(File file);

    List<File> getMathWorksFilesInvoked(File file);

    int getProblemViolationCount(ScreenerProblemType type);

    Map<String, Integer> getFunctionsByImpact();

    Map<String, Integer> getFunctionsByImpact(File file);

    List<ScreenerProblemType> getProblemsByImpact();

    Map<File, Double> getFilePercentages();

    boolean hasDifferentFileScores();

    MatlabFunctionSupport getFunctionSupport();
}
