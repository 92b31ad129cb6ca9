/*
 * Builds a call-tree impact model for a list of files and a screener target, computes an aggregate
 * score from it once at construction, and answers report queries by walking the tree with
 * StoppableVisitor callbacks that fill local maps or Holder counters. Most queries walk only
 * non-MathWorks files (visitAllNonMathWorks), while getErrors and hasDifferentFileScores walk all
 * files. Per-file scores are computed on first request and cached in a map. Ranking queries sort
 * counts in descending order through getKeysByImpact and orderByValue.
 */
package com.mathworks.toolbox.coder.screener;

import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.util.Holder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Default implementation of {@link ScreenerReportModel}. Builds the
 * {@link #fCallTree call tree} immediately upon creation. The
 * {@link #getScore() score} is then computed and cached and per-file scores are
 * computed as requested and then cached. Otherwise all aggregation operations
 * are either computed up front or computed as requested and not cached.
 */
public final class DefaultScreenerReportModel implements ScreenerReportModel
{
    /**
     * Result of ImpactModelBuilder; it is null when the builder yields no tree, and build()
     * returns null in that case.
     */
    private final CallTreeImpactModel fCallTree;

    /**
     * Computed once in the constructor over the whole tree; it is three zeros when no tree was
     * built.
     */
    private final ScreenerScore fScore;

    private final MatlabFunctionSupport fFunctionSupport;
    /**
     * Lazy cache for getFileScore, keyed by any file that has been queried, not only the input
     * files.
     */
    private final Map<File, Integer> fFileScores;

    public DefaultScreenerReportModel(final File file)
    {
        // Wraps the single file in a one-element list and uses the C target by default.
        this(Arrays.asList(file));
    }

    public DefaultScreenerReportModel(final List<File> files)
    {
        this(files, ScreenerTarget.C);
    }

    public DefaultScreenerReportModel(final List<File> files, final ScreenerTarget target)
    {
        // Public constructors pass allowMatlabCode as false and a new cancel flag that nothing
        // else holds, so only build() can pass in a flag that a caller can set.
        this(files, target, MatlabFunctionSupport.newOrCachedInstance(), false, new AtomicBoolean(false));
    }

    private DefaultScreenerReportModel(final List<File> files,
                                       final ScreenerTarget target,
                                       final MatlabFunctionSupport functionSupport,
                                       final boolean allowMatlabCode,
                                       final AtomicBoolean cancel)
    {
        fFunctionSupport = functionSupport;
        // Sizes the map so one entry per input file fits under the default 0.75 load factor
        // without rehashing; for example, 3 files give a capacity of ceil(3 / 0.75) = 4.
        fFileScores = new HashMap<>((int) Math.ceil(files.size() / 0.75));
        // The cancel flag and allowMatlabCode are passed straight through to the builder.
        fCallTree = ImpactModelBuilder.buildImpactModel(files, target, fFunctionSupport, allowMatlabCode, cancel);
        // Passing null as the root scores the whole model, not a single file's subtree.
        fScore = fCallTree != null ? computeScore(fCallTree, null) : new ScreenerScore(0.0, 0.0, 0.0);
    }


    /**
     * Builds a report, falling back to the cached function support if none is
     * given.
     *
     * @return null if the call tree could not be built
     */
    @Nullable
    public static ScreenerReportModel build(final List<File> files,
                                            final ScreenerTarget target,
                                            @Nullable MatlabFunctionSupport functionSupport,
                                            final AtomicBoolean cancel)
    {
        // A null argument falls back to the shared cached instance, as the public constructors do.
        if (functionSupport == null) {
            functionSupport = MatlabFunctionSupport.newOrCachedInstance();
        }

        final DefaultScreenerReportModel model =
            new DefaultScreenerReportModel(files, target, functionSupport, true, cancel);
        // The model is discarded and null is returned when the builder produced no call tree, so
        // callers must check for null.
        return model.fCallTree != null ? model : null;
    }

    @Override
    public ScreenerTarget getTarget()
    {
        return fCallTree.getTarget();
    }

    /**
     * Returns the errors of every file in the call tree.
     *
     * @return A List of build errors.
     */
    @Override
    @NotNull
    public List<ScreenerError> getErrors()
    {
        // Walks every file, including MathWorks ones, and the list keeps the visitor's order.
        final List<ScreenerError> result = new LinkedList<>();

        fCallTree.visitAll(new StoppableVisitor<File>()
        {
            @Override
            public boolean visit(final File current)
            {
                // Each visit looks up that file's impact model and appends all of its errors.
                result.addAll(getFileImpact(current).getErrors());
                return true;
            }
        });

        return result;
    }

    /**
     * Throws on the first file whose absolute path lies in a toolbox folder. Files after that one
     * are not checked, and an empty collection passes.
     */
    public static void validate(final Collection<File> files)
    {
        for (final File file : files) {
            if (DependencyFileSystem.isInToolbox(file.getAbsolutePath())) {
                throw new MathWorksFileException(file);
            }
        }
    }

    /**
     * Adds the build errors of each given file to the caller's list, in the collection's iteration
     * order.
     */
    private void getErrors(final Collection<File> files,
                          final List<BuildError> result)
    {
        for (final File file : files) {
            result.addAll(getFileImpact(file).getErrors());
        }
    }

    @Override
    public Set<File> getNonMathWorksFiles()
    {
        // A set is used, so a file reached more than once during the walk appears only once.
        final Set<File> result = new HashSet<>();
        fCallTree.visitAllNonMathWorks(new StoppableVisitor<File>()
        {
            @Override
            public boolean visit(final File current)
            {
                result.add(current);
                return true;
            }
        });

        return result;
    }

    @Override
    public Set<File> getRootFiles()
    {
        return fCallTree.getRootFiles();
    }

    @Override
    public ScreenerScore getScore()
    {
        return fScore;
    }

    @Override
    public int getFileScore(final File file)
    {
        // On a cache miss, the score is computed over the subtree rooted at this file and stored.
        // Later calls return the stored value even if the tree would now give a different result.
        Integer score = fFileScores.get(file);
        if (score == null) {
            score = computeScore(fCallTree, file).getScore();
            fFileScores.put(file, score);
        }

        return score;
    }

    @Override
    public List<File> getOffendersByImpact(final ScreenerProblemType type)
    {
        // Files with a zero count are left out, so the result lists only offending files, with the
        // highest node count first.
        final Map<File, Integer> offenderNodes = new HashMap<>();
        fCallTree.visitAllNonMathWorks(new StoppableVisitor<File>()
        {
            @Override
            public boolean visit(final File current)
            {
                final int nodes =
                    fCallTree.getFileImpact(current).getNodeCount(type);
                if (nodes != 0) {
                    offenderNodes.put(current, nodes);
                }

                return true;
            }
        });

        return getKeysByImpact(offenderNodes);
    }

    @Override
    public List<File> getFunctionInvokersByImpact(final String function)
    {
        // Same pattern as getOffendersByImpact, but counting invocation nodes of one function name
        // per file.
        final Map<File, Integer> invokerNodes = new HashMap<>();
        fCallTree.visitAllNonMathWorks(new StoppableVisitor<File>()
        {
            @Override
            public boolean visit(final File current)
            {
                final int nodes =
                    fCallTree.getFileImpact(current).getInvocationNodeCount(function);
                if (nodes != 0) {
                    invokerNodes.put(current, nodes);
                }

                return true;
            }
        });

        return getKeysByImpact(invokerNodes);
    }

    @Override
    public Map<File, Integer> getFunctionInvokersByImpact()
    {
        final Map<File, Integer> invokerNodes = new HashMap<>();
        // Takes the invalid MathWorks functions found across all non-MathWorks files and sums each
        // file's invocations of them. For example, a file calling f twice and g three times scores
        // 5.
        final List<String> functions =
            new ArrayList<>(getFunctionsByImpact().keySet());
        fCallTree.visitAllNonMathWorks(new StoppableVisitor<File>()
        {
            @Override
            public boolean visit(final File current)
            {
                final FileImpactModel fileImpact = fCallTree.getFileImpact(current);
                int nodes = 0;
                for (final String function : functions) {
                    nodes += fileImpact.getInvocationNodeCount(function);
                }

                if (nodes != 0) {
                    invokerNodes.put(current, nodes);
                }

                return true;
            }
        });

        return orderByValue(invokerNodes);
    }

    @Override
    public FileImpactModel getFileImpact(final File file)
    {
        return fCallTree.getFileImpact(file);
    }

    @Override
    public int getFunctionInvocationCount(final File file,
                                          final String function)
    {
        return fCallTree.getFileImpact(file).getInvocationNodeCount(function);
    }

    @Override
    public int getOffenseCount(final File file, final ScreenerProblemType type)
    {
        return fCallTree.getFileImpact(file).getNodeCount(type);
    }

    @Override
    public Set<Integer> getOffenseLines(final File file, final ScreenerProblemType type)
    {
        return fCallTree.getFileImpact(file).getLines(type);
    }

    @Override
    public int getFunctionInvocationCount(final String function)
    {
        // A Holder is used because the anonymous visitor can only capture effectively final
        // locals, so it cannot add to a plain int.
        final Holder<Integer> total = new Holder<>(0);
        fCallTree.visitAllNonMathWorks(new StoppableVisitor<File>()
        {
            @Override
            public boolean visit(final File current)
            {
                final int nodes =
                    fCallTree.getFileImpact(current).getInvocationNodeCount(function);
                total.set(total.get() + nodes);
                return true;
            }
        });

        return total.get();
    }

    @Override
    public int getNonMathWorksFileCount()
    {
        // Counts only non-MathWorks files, so the result can be smaller than the number of files
        // reached.
        final Holder<Integer> count = new Holder<>(0);
        fCallTree.visitAllNonMathWorks(new StoppableVisitor<File>()
        {
            @Override
            public boolean visit(final File current)
            {
                count.set(count.get() + 1);
                return true;
            }
        });

        return count.get();
    }

    @Override
    public List<File> getNonMathWorksFilesInvoked(final File file)
    {
        return fCallTree.getNonMathWorksFilesInvoked(file);
    }

    @Override
    public List<File> getMathWorksFilesInvoked(File file)
    {
        return fCallTree.getMathWorksFilesInvoked(file);
    }

    @Override
    public int getProblemViolationCount(final ScreenerProblemType type)
    {
        final Holder<Integer> total = new Holder<>(0);
        fCallTree.visitAllNonMathWorks(new StoppableVisitor<File>()
        {
            @Override
            public boolean visit(final File current)
            {
                final int nodes = fCallTree.getFileImpact(current).getNodeCount(type);
                total.set(total.get() + nodes);
                return true;
            }
        });

        return total.get();
    }

    @Override
    public Map<String, Integer> getFunctionsByImpact()
    {
        // Merges per-file counts into one total per function name across all non-MathWorks files,
        // then orders the totals by descending count.
        final Map<String, Integer> functionNodes = new HashMap<>();
        fCallTree.visitAllNonMathWorks(new StoppableVisitor<File>()
        {
            @Override
            public boolean visit(final File current)
            {
                final FileImpactModel fileImpact = fCallTree.getFileImpact(current);
                // Only names the file reports as invalid MathWorks functions are counted, using
                // each name's invocation node count in that file.
                for (final String name : fileImpact.getInvalidMathworksFunctions().keySet()) {
                    final int count = fileImpact.getInvocationNodeCount(name);
                    Integer nodeCount = functionNodes.get(name);
                    if (nodeCount == null) {
                        nodeCount = 0;
                    }

                    functionNodes.put(name, nodeCount + count);
                }

                return true;
            }
        });

        return orderByValue(functionNodes);
    }

    @Override
    public Map<String, Integer> getFunctionsByImpact(final File file)
    {
        final Map<String, Integer> functionNodes = new HashMap<>();
        final FileImpactModel fileImpact = fCallTree.getFileImpact(file);
        // A file with no impact model yields an empty map instead of throwing.
        if (fileImpact != null) {
            for (final String name : fileImpact.getInvalidMathworksFunctions().keySet()) {
                final int count = fileImpact.getInvocationNodeCount(name);
                Integer nodeCount = functionNodes.get(name);
                if (nodeCount == null) {
                    nodeCount = 0;
                }

                functionNodes.put(name, nodeCount + count);
            }
        }

        return orderByValue(functionNodes);
    }

    @Override
    public List<ScreenerProblemType> getProblemsByImpact()
    {
        // The tree is walked once per problem type. Types with no nodes anywhere never get an
        // entry, so they are missing from the ranked result.
        final Map<ScreenerProblemType, Integer> problemNodes =
            new EnumMap<ScreenerProblemType, Integer>(ScreenerProblemType.class);
        for (final ScreenerProblemType type : ScreenerProblemType.values()) {
            fCallTree.visitAllNonMathWorks(new StoppableVisitor<File>()
            {
                @Override
                public boolean visit(final File current)
                {
                    final int nodes =
                        fCallTree.getFileImpact(current).getNodeCount(type);
                    if (nodes != 0) {
                        Integer count = problemNodes.get(type);
                        if (count == null) {
                            count = 0;
                        }

                        problemNodes.put(type, count + nodes);
                    }

                    return true;
                }
            });
        }

        return getKeysByImpact(problemNodes);
    }

    @Override
    public Map<File,Double> getFilePercentages()
    {
        // Values are fractions from 0 to 1, not percents. For example, 30 nodes out of a total of
        // 120 gives 0.25. If the total is 0, every entry is 0/0, which is NaN.
        final Map<File, Integer> nodesByFile = new HashMap<>();
        final Holder<Integer> totalNodes = new Holder<>(0);
        fCallTree.visitAllNonMathWorks(new StoppableVisitor<File>()
        {
            @Override
            public boolean visit(final File current)
            {
                final FileImpactModel fileImpact = fCallTree.getFileImpact(current);
                nodesByFile.put(current, fileImpact.getNodeCount());
                totalNodes.set(totalNodes.get() + fileImpact.getNodeCount());
                return true;
            }
        });

        final Map<File, Double> percentages = new HashMap<>();
        for (final Map.Entry<File, Integer> file : nodesByFile.entrySet()) {
            percentages.put(file.getKey(),
                            ((double) file.getValue() / (double) totalNodes.get()));
        }

        return orderByValue(percentages);
    }

    @Override
    public boolean hasDifferentFileScores()
    {
        // The walk stops at the first file whose score differs from the overall score. Each check
        // may compute and cache that file's score as a side effect.
        final Holder<Boolean> result = new Holder<>(false);
        fCallTree.visitAll(new StoppableVisitor<File>()
        {
            @Override
            public boolean visit(File current)
            {
                if (getFileScore(current) != getScore().getScore()) {
                    result.set(true);
                    return false;
                }

                return true;
            }
        });

        return result.get();
    }

    @Override
    @NotNull
    public MatlabFunctionSupport getFunctionSupport()
    {
        return fFunctionSupport;
    }

    /**
     * Sums node, line and file counts, plus their "bad" counts, over the non-MathWorks files
     * reached from root, and turns each pair into a 1-to-5 rating.
     */
    private static ScreenerScore computeScore(final CallTreeImpactModel callTree,
                                              final File root)
    {
        // The totals are longs, so sums over many files do not overflow an int.
        final Holder<Long> totalNodes = new Holder<>(0L);
        final Holder<Long> totalBadNodes = new Holder<>(0L);

        final Holder<Long> totalLines = new Holder<>(0L);
        final Holder<Long> totalBadLines = new Holder<>(0L);

        final Holder<Long> totalFiles = new Holder<>(0L);
        final Holder<Long> totalBadFiles = new Holder<>(0L);

        callTree.visitAllNonMathWorks(root, new StoppableVisitor<File>()
        {
            @Override
            public boolean visit(final File file)
            {
                final FileImpactModel fileImpact = callTree.getFileImpact(file);
                totalNodes.set(totalNodes.get() + fileImpact.getNodeCount());
                totalBadNodes.set(totalBadNodes.get() + fileImpact.getBadNodeCount());

                totalLines.set(totalLines.get() + fileImpact.getLineCount());
                totalBadLines.set(totalBadLines.get() + fileImpact.getBadLineCount());

                totalFiles.set(totalFiles.get() + 1L);
                // A file counts as bad if it has at least one bad node; bad lines alone do not
                // count.
                if (fileImpact.getBadNodeCount() > 0) {
                    totalBadFiles.set(totalBadFiles.get() + 1L);
                }

                return true;
            }
        });

        // With fewer than 5 files, the file totals are zeroed, so the file component comes out as
        // NaN instead of a rating based on very few files.
        if (totalFiles.get() < 5) {
            totalFiles.set(0L);
            totalBadFiles.set(0L);
        }

        /* Make sure there is at least 1 node or line so we don't divide by 0. */
        if (totalNodes.get().equals(0L)) {
            // With no nodes the bad count is also 0, so forcing the total to 1 gives 0/1 and a
            // node score of 5.
            totalNodes.set(1L);
        }

        if (totalLines.get().equals(0L)) {
            totalLines.set(1L);
        }

        // For example, 200 nodes with 40 bad gives 5 - 0.2 * 5 = 4.0 for the node component.
        return new ScreenerScore(computeScore(totalNodes.get(), totalBadNodes.get()),
                                 computeScore(totalLines.get(), totalBadLines.get()),
                                 computeScore(totalFiles.get(), totalBadFiles.get()));
    }

    /**
     * Sorts entries by descending value. Collections.sort is stable, so ties keep the map's
     * iteration order, which for a HashMap is not defined.
     */
    private static <K, V extends Comparable<V>> List<K> getKeysByImpact(final Map<K, V> map)
    {
        final List<Map.Entry<K, V>> list =
            new ArrayList<Map.Entry<K, V>>(map.entrySet());
        Collections.sort(list, new Comparator<Map.Entry<K, V>>()
        {
            @Override
            public int compare(final Map.Entry<K, V> o1, final Map.Entry<K, V> o2)
            {
                return o2.getValue().compareTo(o1.getValue());
            }
        });

        final List<K> keys = new ArrayList<K>();
        for (final Map.Entry<K, V> entry : list) {
            keys.add(entry.getKey());
        }

        return keys;
    }

    private static <K, V extends Comparable<V>> Map<K, V> orderByValue(final Map<K, V> map)
    {
        // A LinkedHashMap keeps the descending order produced by getKeysByImpact when the map is
        // iterated.
        final Map<K, V> sorted = new LinkedHashMap<K, V>();
        for (final K key : getKeysByImpact(map)) {
            sorted.put(key, map.get(key));
        }

        return sorted;
    }

    /**
     * Computes a score from a total count and the count of items with
     * violations. 0 violations results in a score of 5; the fraction of items
     * with violations reduces the score linearly, down to a minimum of 1.
     * Returns NaN if the total is 0.
     */
    private static double computeScore(final long total, final long bad)
    {
        if (total == 0) {
            return Double.NaN;
        }

        // For example, 3 bad of 10 gives 5 - 1.5 = 3.5, while 9 bad of 10 gives 0.5, which is
        // raised to the floor of 1.0.
        return Math.max(1.0, 5.0 - ((double)bad / (double)total) * 5.0);
    }
}
