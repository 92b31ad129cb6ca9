package com.mathworks.toolbox.coder.screener;

import com.mathworks.util.Holder;
import com.mathworks.util.tree.Visitor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Model for storing impact information used for generating various report elements.
 */
public final class ScreenerReportModel
{
	/**
	 * Built once in the constructor; every query below reads this tree and never rebuilds it.
	 */
	private final CallTreeImpactModel fCallTree;
	private final ScreenerScore fScore;
	/**
	 * Cache of per-file scores, keyed by file and filled lazily by getFileScore.
	 */
	private final Map<File, Integer> fFileScores = new HashMap<File, Integer>();

	public ScreenerReportModel(final File rootFile)
	{
		this(Arrays.asList(rootFile));
	}

	public ScreenerReportModel(final List<File> rootFiles)
	{
		this(rootFiles, ScreenerTarget.C);
	}

	/**
	 * The score is computed once here, so later queries do not change it.
	 */
	public ScreenerReportModel(List<File> rootFiles, ScreenerTarget target)
	{
		fCallTree = ImpactModelBuilder.buildImpactModel(rootFiles, target);
		fScore = computeScore(fCallTree);
	}

	public ScreenerTarget getTarget()
	{
		return fCallTree.getTarget();
	}

	public Set<File> getRootFiles()
	{
		return fCallTree.getRootFiles();
	}

	public ScreenerScore getScore()
	{
		return fScore;
	}

	/**
	 * The first call for a file builds a full model rooted at that file alone, which is costly.
	 * Later calls for the same file return the cached value.
	 */
	public int getFileScore(final File file)
	{
		Integer score = fFileScores.get(file);
		if (score == null) {
			score = new ScreenerReportModel(Arrays.asList(file), getTarget()).getScore().getScore();
			fFileScores.put(file, score);
		}
		return score;
	}

	/**
	 * Returns all the non-MathWorks files whose direct code violates the given
	 * problem type, in order of decreasing impact (violation count).
	 */
	public List<File> getOffendersByImpact(final ScreenerProblemType type)
	{
		final Map<File, Integer> offenderNodes = new HashMap<File, Integer>();
		fCallTree.visitAllNonMathWorks(new Visitor<File>() {
			public void visit(final File file)
			{
				final int nodeCount = fCallTree.getFileImpact(file).getNodeCount(type);
				// Files with a zero count get no entry, so they never appear in the result.
				if (nodeCount != 0) {
					offenderNodes.put(file, nodeCount);
				}
			}
		});
		return getKeysByImpact(offenderNodes);
	}

	/**
	 * Returns all the non-MathWorks files that invoke the given MATLAB function, in
	 * order of decreasing impact (invocation count).
	 */
	public List<File> getFunctionInvokersByImpact(final String function)
	{
		final Map<File, Integer> invokerNodes = new HashMap<File, Integer>();
		fCallTree.visitAllNonMathWorks(new Visitor<File>() {
			public void visit(final File file)
			{
				int invocationNodeCount = fCallTree.getFileImpact(file).getInvocationNodeCount(function);
				if (invocationNodeCount != 0) {
					invokerNodes.put(file, invocationNodeCount);
				}
			}
		});
		return getKeysByImpact(invokerNodes);
	}

	/**
	 * Returns a map of the non-MathWorks files to the total invocations of MATLAB
	 * functions that they use. The map entries map each file to the invocation count.
	 * The map entries are ordered in descending order of invocation count.
	 */
	public Map<File, Integer> getFunctionInvokersByImpact()
	{
		final Map<File, Integer> invokerNodes = new HashMap<File, Integer>();
		// Only functions that getFunctionsByImpact reports count toward each total. That call
		// walks the whole tree once before the walk below.
		final List<String> functions = new ArrayList<String>(getFunctionsByImpact().keySet());
		fCallTree.visitAllNonMathWorks(new Visitor<File>() {
			public void visit(final File file)
			{
				FileImpactModel fileImpact = fCallTree.getFileImpact(file);
				int total = 0;
				for (String function : functions) {
					total += fileImpact.getInvocationNodeCount(function);
				}
				if (total != 0) {
					invokerNodes.put(file, total);
				}
			}
		});
		return orderByValue(invokerNodes);
	}

	public FileImpactModel getFileImpact(final File file)
	{
		return fCallTree.getFileImpact(file);
	}

	/**
	 * Returns the number of invocations of the given MATLAB function by the given
	 * file.
	 */
	public int getFunctionInvocationCount(final File file, final String function)
	{
		return fCallTree.getFileImpact(file).getInvocationNodeCount(function);
	}

	/**
	 * Returns the number of instances the given file violates the given problem type.
	 */
	public int getOffenseCount(final File file, final ScreenerProblemType type)
	{
		return fCallTree.getFileImpact(file).getNodeCount(type);
	}

	/**
	 * Returns the set of line numbers the given file violates the given problem type
	 * on.
	 */
	public Set<Integer> getOffenseLines(File file, ScreenerProblemType problemType)
	{
		return fCallTree.getFileImpact(file).getLines(problemType);
	}

	/**
	 * Returns the number of invocations of the given function by all non-MathWorks files.
	 */
	public int getFunctionInvocationCount(final String function)
	{
		final Holder<Integer> total = new Holder<Integer>(0);
		fCallTree.visitAllNonMathWorks(new Visitor<File>() {
			public void visit(final File file)
			{
				int invocationNodeCount = fCallTree.getFileImpact(file).getInvocationNodeCount(function);
				// A Holder carries the running sum because the anonymous visitor can only capture
				// final locals.
				total.set(total.get() + invocationNodeCount);
			}
		});
		return total.get();
	}

	public int getNonMathWorksFileCount()
	{
		final Holder<Integer> count = new Holder<Integer>(0);
		fCallTree.visitAllNonMathWorks(new Visitor<File>() {
			public void visit(File file)
			{
				count.set(count.get() + 1);
			}
		});
		return count.get();
	}

	public List<File> getNonMathWorksFilesInvoked(File file)
	{
		return fCallTree.getNonMathWorksFilesInvoked(file);
	}

	public List<File> getMathWorksFilesInvoked(File file)
	{
		return fCallTree.getMathWorksFilesInvoked(file);
	}

	public int getProblemViolationCount(final ScreenerProblemType problemType)
	{
		final Holder<Integer> total = new Holder<Integer>(0);
		fCallTree.visitAllNonMathWorks(new Visitor<File>() {
			public void visit(File file)
			{
				int nodeCount = fCallTree.getFileImpact(file).getNodeCount(problemType);
				total.set(total.get() + nodeCount);
			}
		});
		return total.get();
	}

	/**
	 * Returns a map of invalid MathWorks function names to the number of times
	 * they are invoked by non-MathWorks files. The map entries are ordered in
	 * descending order of invocation count.
	 */
	public Map<String, Integer> getFunctionsByImpact()
	{
		final Map<String, Integer> functionNodes = new HashMap<String, Integer>();
		fCallTree.visitAllNonMathWorks(new Visitor<File>() {
			public void visit(final File file)
			{
				FileImpactModel fileImpact = fCallTree.getFileImpact(file);
				// Counts for the same function name add up across files rather than replace each
				// other.
				for (String functionName : fileImpact.getInvalidMathworksFunctions()) {
					int invocationNodeCount = fileImpact.getInvocationNodeCount(functionName);
					Integer nodes = functionNodes.get(functionName);
					if (nodes == null) {
						nodes = 0;
					}
					functionNodes.put(functionName, nodes + invocationNodeCount);
				}
			}
		});
		return orderByValue(functionNodes);
	}

	/**
	 * Returns a map of invalid functions whose direct callers are the given file.
	 * The map maps a function name to the total number of times it is invoked
	 * by the file. The map entries are ordered in descending order of
	 * invocation count.
	 */
	public Map<String,Integer> getFunctionsByImpact(File file)
	{
		final Map<String, Integer> functionNodes = new HashMap<String, Integer>();
		FileImpactModel fileImpact = fCallTree.getFileImpact(file);
		// If the name collection repeats a name, its counts are added rather than overwritten.
		for (String functionName : fileImpact.getInvalidMathworksFunctions()) {
			int invocationNodeCount = fileImpact.getInvocationNodeCount(functionName);
			Integer nodes = functionNodes.get(functionName);
			if (nodes == null) {
				nodes = 0;
			}
			functionNodes.put(functionName, nodes + invocationNodeCount);
		}
		return orderByValue(functionNodes);
	}

	/**
	 * Returns a list of problem types found in non-MathWorks files, in descending
	 * order of impact (violation count).
	 */
	public List<ScreenerProblemType> getProblemsByImpact()
	{
		final Map<ScreenerProblemType, Integer> problemNodes = new EnumMap<ScreenerProblemType, Integer>(ScreenerProblemType.class);
		// This does one full tree walk per problem type. A type with no violations gets no entry
		// and is left out of the result. Ties keep the EnumMap's declaration order.
		for (final ScreenerProblemType type : ScreenerProblemType.values()) {
			fCallTree.visitAllNonMathWorks(new Visitor<File>() {
				public void visit(final File file)
				{
					int nodeCount = fCallTree.getFileImpact(file).getNodeCount(type);
					if (nodeCount != 0) {
						Integer count = problemNodes.get(type);
						if (count == null) {
							count = 0;
						}
						problemNodes.put(type, count + nodeCount);
					}
				}
			});
		}
		return getKeysByImpact(problemNodes);
	}

	/**
	 * Returns a map of the non-MathWorks files to the fraction of the nodes of all
	 * non-MathWorks files that they account for. The map entries are ordered in
	 * descending order of that fraction.
	 */
	public Map<File, Double> getFilePercentages()
	{
		final Map<File, Integer> nodesByFile = new HashMap<File, Integer>();
		final Holder<Integer> totalNodes = new Holder<Integer>(0);
		fCallTree.visitAllNonMathWorks(new Visitor<File>() {
			public void visit(File file)
			{
				FileImpactModel fileImpact = fCallTree.getFileImpact(file);
				nodesByFile.put(file, fileImpact.getNodeCount());
				totalNodes.set(totalNodes.get() + fileImpact.getNodeCount());
			}
		});
		Map<File,Double> percentages = new HashMap<File, Double>();
		for (Map.Entry<File, Integer> nodes : nodesByFile.entrySet()) {
			// Casting to double makes this floating division, so 30 of 120 nodes gives 0.25. If
			// every file has zero nodes, each fraction is 0/0 = NaN.
			percentages.put(nodes.getKey(), (double) nodes.getValue() / totalNodes.get());
		}
		return orderByValue(percentages);
	}

	/**
	 * Returns true if any file in the call tree does not have the same score as
	 * the report score.
	 */
	public boolean hasDifferentFileScores()
	{
		final Holder<Boolean> result = new Holder<Boolean>(false);
		// This walks all files, MathWorks ones included, and does not stop at the first
		// difference. Each unseen file costs one model build through getFileScore.
		fCallTree.visitAll(new Visitor<File>() {
			public void visit(File file)
			{
				if (getFileScore(file) != getScore().getScore()) {
					result.set(true);
				}
			}
		});
		return result.get();
	}

	private static ScreenerScore computeScore(final CallTreeImpactModel callTree)
	{
		// Long sums keep large per-file counts from overflowing.
		final Holder<Long> totalNodes = new Holder<Long>(0L);
		final Holder<Long> totalBadNodes = new Holder<Long>(0L);
		final Holder<Long> totalLines = new Holder<Long>(0L);
		final Holder<Long> totalBadLines = new Holder<Long>(0L);
		final Holder<Long> totalFiles = new Holder<Long>(0L);
		final Holder<Long> totalBadFiles = new Holder<Long>(0L);
		callTree.visitAllNonMathWorks(new Visitor<File>() {
			public void visit(File file)
			{
				FileImpactModel fileImpact = callTree.getFileImpact(file);
				totalNodes.set(totalNodes.get() + fileImpact.getNodeCount());
				totalBadNodes.set(totalBadNodes.get() + fileImpact.getBadNodeCount());
				totalLines.set(totalLines.get() + fileImpact.getLineCount());
				totalBadLines.set(totalBadLines.get() + fileImpact.getBadLineCount());
				totalFiles.set(totalFiles.get() + 1);
				// A file counts as bad once it has at least one bad node.
				if (fileImpact.getBadNodeCount() > 0) {
					totalBadFiles.set(totalBadFiles.get() + 1);
				}
			}
		});

		// The file score is only used when there are at least five files
		if (totalFiles.get() < 5) {
			// With both counts at zero, the file part of the score becomes NaN instead of a ratio.
			totalFiles.set(0L);
			totalBadFiles.set(0L);
		}

		// Prevent divide by zero errors.
		if (totalNodes.get().equals(0L)) {
			// With no nodes or lines, a total of 1 and a bad count of 0 give a score of 5.
			// totalFiles is not adjusted, so the file part can still be NaN.
			totalNodes.set(1L);
		}
		if (totalLines.get().equals(0L)) {
			totalLines.set(1L);
		}

		return new ScreenerScore(computeScore(totalNodes.get(), totalBadNodes.get()),
		                         computeScore(totalLines.get(), totalBadLines.get()),
		                         computeScore(totalFiles.get(), totalBadFiles.get()));
	}

	/**
	 * Returns a list of keys, in order of decreasing value.
	 */
	private static <K,V extends Comparable<V>> List<K> getKeysByImpact(final Map<K, V> map)
	{
		// Sort the keys by the value
	    List<Map.Entry<K, V>> entries = new ArrayList<Map.Entry<K,V>>(map.entrySet());
	    Collections.sort(entries, new Comparator<Map.Entry<K, V>>() {
	    	public int compare(Map.Entry<K, V> entry, Map.Entry<K, V> otherEntry)
			{
	    		// Arguments are swapped to sort in descending order. The sort is stable, so tied
	    		// keys keep the map's iteration order, which is unspecified for a HashMap.
	    		return otherEntry.getValue().compareTo(entry.getValue());
			}
		});
	    List<K> keys = new ArrayList<K>();
	    for (Map.Entry<K, V> entry : entries) {
	    	keys.add(entry.getKey());
	    }
	    return keys;
	}

	/**
	 * Returns a map of keys to values, ordered by value.
	 */
	private static <K,V extends Comparable<V>> Map<K, V> orderByValue(final Map<K, V> map)
	{
		// LinkedHashMap keeps insertion order, so callers iterate in descending value order.
		Map<K, V> result = new LinkedHashMap<K, V>();
		for (K key : getKeysByImpact(map)) {
			result.put(key, map.get(key));
		}
		return result;
	}

	/**
	 * Computes a score from 1 to 5 based on the ratio of bad items to all items.
	 */
	private static double computeScore(long total, long bad)
	{
		if (total == 0) {
			return Double.NaN;
		} else {
			// Example: 10 bad of 40 gives 5 - 0.25 * 5 = 3.75. A bad ratio of 0.8 or more, or a
			// bad count above the total, is clamped to 1.
			return Math.max(1, 5.0 - ((double) bad / total) * 5.0);
		}
	}

}
