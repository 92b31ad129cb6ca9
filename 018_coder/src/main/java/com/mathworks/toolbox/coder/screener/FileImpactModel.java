/*
 * Accumulates screener findings for one source file. Each add call puts the offending AST nodes
 * into a shared set of flagged nodes and lines, updates the per-problem-type and per-function
 * counts, and appends one warning-level ScreenerError per node. Node and line totals are computed
 * once from the whole AST at construction, so callers can compare flagged against total.
 * Collection queries return copies, taken under the same lock as the mutating methods. Errors stay
 * in insertion order until sortProblems is called, and positions are converted from byte to
 * character offsets by a converter loaded lazily from the file.
 */
package com.mathworks.toolbox.coder.screener;

import com.mathworks.toolbox.coder.model.BuildErrorSeverity;
import com.mathworks.toolbox.coder.model.CoderFileSupport;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.widgets.text.mcode.MTree;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.Nullable;

/**
 * Tracks the screener problems found in a single file and their impact on the file's nodes and lines.
 */
public final class FileImpactModel {
    private final ScreenerTarget fScreenerTarget;
    private final File fFile;
    /**
     * Total AST nodes, fixed at construction; it is the denominator for getBadNodeCount.
     */
    private final int fNodeCount;
    /**
     * Distinct source lines covered by nodes other than comment and function nodes, as computed by
     * computeLineCount.
     */
    private final int fLineCount;

    /**
     * Stores the the set of nodes in this AST which have been flagged.
     */
    private final Set<MTree.Node> fBadNodes;
    /**
     * Every line spanned by a flagged node, start to end inclusive, across all problem types.
     */
    private final Set<Integer> fBadLines;
    /**
     * Per problem type, only the start lines of flagged nodes rather than their full spans, kept
     * in TreeSets so that copies come back sorted.
     */
    private final Map<ScreenerProblemType, Set<Integer>> fOffenseLines;

    /**
     * The same start-line tracking keyed by function name, filled only when addBadNodes receives a
     * non-null function name.
     */
    private final Map<String, Set<Integer>> fFunctionOffenseLines;

    /**
     * Stores a mapping from problem-type to the number of nodes flagged for the problem in this file.
     */
    private final Map<ScreenerProblemType, Integer> fProblemImpact;

    /**
     * Stores a mapping from Mathworks function name to the number of nodes flagged for it in this file.
     */
    private final Map<String, Integer> fMathworksFunctionImpact;

    /**
     * Maps invalid MathWorks function names to their source files.
     */
    private final Map<String, File> fMathworksFunctionFiles;

    private final List<ScreenerError> fErrors;

    /**
     * Left null until mapPosition first needs it, which is why the field is not final.
     */
    private CoderFileSupport.OffsetConverter fOffsetConverter;

    public FileImpactModel(final ScreenerTarget at, final File file, final MTree toplevelAST) {
        // Initialize final fields.
        fScreenerTarget = at;
        fFile = file;
        fNodeCount = toplevelAST.size();
        fLineCount = computeLineCount(toplevelAST);
        fBadNodes = new HashSet<>();
        fBadLines = new HashSet<>();
        fProblemImpact = new EnumMap<>(ScreenerProblemType.class);
        fMathworksFunctionImpact = new HashMap<>();
        fMathworksFunctionFiles = new HashMap<>();
        fOffenseLines = new EnumMap<>(ScreenerProblemType.class);
        fFunctionOffenseLines = new HashMap<>();
        fErrors = new LinkedList<>();
    }

    synchronized void sortProblems() {
        final Comparator<ScreenerError> byLineAndPos = new Comparator<ScreenerError>() {
            @Override
            public int compare(final ScreenerError e1,
                               final ScreenerError e2) {
                final int lineComparison = Integer.compare(e1.getLine(), e2.getLine());
                if (lineComparison != 0) return lineComparison;
                final int posComparison = Integer.compare(e1.getPosition(), e2.getPosition());
                if (posComparison != 0) return posComparison;
                return e1.getSeverity().compareTo(e2.getSeverity());
            }
        };

        final List<ScreenerError> sorted = new ArrayList<>(fErrors);
        Collections.sort(sorted, byLineAndPos);
        fErrors.clear();
        fErrors.addAll(sorted);
    }

    /**
     * Snapshot copy, so later adds or sorts do not show through to the caller.
     */
    public synchronized List<ScreenerError> getErrors() {
        return new ArrayList<>(fErrors);
    }

    /**
     * Passes a null summary, so each error falls back to the target's summary for the type; the
     * lock is taken by the overload.
     */
    @SafeVarargs
    public final void add(final ScreenerProblemType type,
                          final List<MTree.Node>... offenses) {
        add(type, null, offenses);
    }

    @SafeVarargs
    public synchronized final void add(final ScreenerProblemType type,
                                       @Nullable final String summaryText,
                                       final List<MTree.Node>... offenses) {
        // Each list is handled on its own. Nodes already flagged earlier add nothing to the impact
        // count but still produce an error each.
        for (final List<MTree.Node> offense : offenses) {
            // No function name is passed, so the per-function line map is left untouched.
            final int size = addBadNodes(type, null, offense);
            add(fProblemImpact, type, size);

            for (final MTree.Node node : offense) {
                int position = 0;
                int startLine = 1;
                int endLine = 1;
                if (node != null) {
                    position = node.getPosition();
                    startLine = node.getStartLine();
                    // The third ScreenerError value comes from the node size, floored at 1.
                    endLine = Math.max(1, node.getSize());
                }

                // Add an error for each node.
                final Function function = Function.unspecializedFunction(fFile, FilenameUtils.getBaseName(fFile.getName()));
                final BuildErrorSeverity severity = BuildErrorSeverity.WARNING;
                final String summary = summaryText != null ? summaryText
                        : fScreenerTarget.getProblemSummary(type);
                fErrors.add(new ScreenerError(function, mapPosition(position), startLine, endLine, severity, summary, type));
            }
        }
    }

    /**
     * Records calls to an unsupported function, with file as that function's source. New nodes
     * count toward both the per-function and the UNSUPPORTED_FUNCTION totals, and a later call
     * with the same name replaces the stored file.
     */
    public synchronized void add(final File file,
                                 final String functionName,
                                 final List<MTree.Node> offense) {
        // Record the bad nodes.
        final int size = addBadNodes(ScreenerProblemType.UNSUPPORTED_FUNCTION, functionName, offense);
        // Record impact of this function.
        add(fMathworksFunctionImpact, functionName, size);
        // Record general function impact.
        add(fProblemImpact, ScreenerProblemType.UNSUPPORTED_FUNCTION, size);
        // Maintain a map to the file of each invalid file.
        fMathworksFunctionFiles.put(functionName, file);

        // Add one error for function invocation.
        for (final MTree.Node node : offense) {
            // The error is anchored at the left child, which supplies the position, start line and
            // size, so each offense node must have a non-null left child.
            final MTree.Node functionNameNode = node.getLeft();
            // Add an error for each node.
            final Function origin = Function.unspecializedFunction(fFile, FilenameUtils.getBaseName(fFile.getName()));
            final BuildErrorSeverity severity = BuildErrorSeverity.WARNING;
            // Unlike the other add overload, the summary is built with the function name.
            final String summary = fScreenerTarget.getProblemSummary(ScreenerProblemType.UNSUPPORTED_FUNCTION, functionName);
            final ScreenerError error = new ScreenerError(origin, mapPosition(functionNameNode.getPosition()),
                    functionNameNode.getStartLine(), functionNameNode.getSize(), severity, summary, ScreenerProblemType.UNSUPPORTED_FUNCTION);
            fErrors.add(error);
        }
    }

    public synchronized int getNodeCount() {
        return fNodeCount;
    }

    /**
     * Counts distinct nodes across all problem types, so a node flagged for two types counts once.
     */
    public synchronized int getBadNodeCount() {
        return fBadNodes.size();
    }

    public synchronized int getLineCount() {
        return fLineCount;
    }

    public synchronized int getBadLineCount() {
        return fBadLines.size();
    }

    /**
     * Sorted copy; a problem that was never recorded yields an empty set.
     */
    public synchronized Set<Integer> getLines(final ScreenerProblemType problem) {
        final Set<Integer> lines = fOffenseLines.get(problem);
        return lines == null ? new TreeSet<Integer>() : new TreeSet<>(lines);
    }

    public synchronized Set<Integer> getInvocationLines(final String functionName) {
        final Set<Integer> lines = fFunctionOffenseLines.get(functionName);
        return lines == null ? new TreeSet<Integer>() : new TreeSet<>(lines);
    }

    /**
     * Only nodes that were new to the shared set when recorded are counted, so a node first
     * flagged under another type adds zero here.
     */
    public synchronized int getNodeCount(final ScreenerProblemType problem) {
        final Integer impact = fProblemImpact.get(problem);
        return impact == null ? 0 : impact;
    }

    public synchronized Map<String, File> getInvalidMathworksFunctions() {
        return new HashMap<>(fMathworksFunctionFiles);
    }

    public synchronized int getInvocationNodeCount(final String functionName) {
        final Integer impact = fMathworksFunctionImpact.get(functionName);
        return impact == null ? 0 : impact;
    }

    /**
     * Adds the nodes to the shared flagged set, records their start lines and full spans, and
     * returns how many were new. For example, three nodes with one already flagged return 2. A
     * list holding a single null returns 0 and records nothing.
     */
    private synchronized int addBadNodes(final ScreenerProblemType problem,
                                         @Nullable final String invocation,
                                         final List<MTree.Node> offenses) {
        if (offenses.size() == 1 && offenses.get(0) == null) return 0;
        final int preSize = fBadNodes.size();

        // Initialize the offense lines for this problem if they have not been initialized.
        Set<Integer> problemLines = fOffenseLines.get(problem);
        Set<Integer> invocationLines = null;
        // Also track problem by invoking function if specified.
        if (invocation != null) {
            // The per-function line set is created on first use for that name.
            invocationLines = fFunctionOffenseLines.get(invocation);
            if (invocationLines == null) {
                invocationLines = new TreeSet<>();
                fFunctionOffenseLines.put(invocation, invocationLines);
            }
        }
        // Intialize the offense lines map for holding unique lines that general problems occur on.
        if (problemLines == null) {
            problemLines = new TreeSet<>();
            fOffenseLines.put(problem, problemLines);
        }

        // Set semantics make repeated nodes harmless here; the returned size delta is what
        // excludes them from the counts.
        fBadNodes.addAll(offenses);
        for (final MTree.Node node : offenses) {
            problemLines.add(node.getStartLine());
            if (invocationLines != null) {
                invocationLines.add(node.getStartLine());
            }

            for (int i = node.getStartLine(); i <= node.getEndLine(); i++) {
                fBadLines.add(i);
            }
        }

        return fBadNodes.size() - preSize;
    }

    /**
     * Sums into the map and skips zero, so a key with no new nodes gets no entry; the getters then
     * report 0 through their null check.
     */
    private static <T> void add(final Map<T, Integer> map,
                                final T key,
                                final int value) {
        if (value != 0) {
            final Integer impact = map.get(key);
            map.put(key, impact == null ? value : (impact + value));
        }
    }

    /**
     * Breadth-first walk from the root over the next, left, right and body links. The visited set
     * keeps a node reachable by several links from being queued twice. The result is the count of
     * distinct lines.
     */
    private static int computeLineCount(final MTree ast) {
        final Set<Integer> lines = new HashSet<>();
        final Queue<MTree.Node> queue = new LinkedList<>();
        queue.offer(ast.getRoot());
        final Set<MTree.Node> visited = new HashSet<>();
        while (!queue.isEmpty()) {
            final MTree.Node node = queue.poll();

            // Comment and function nodes contribute no lines themselves, but their children are still visited.
            if (node.getType() != MTree.NodeType.COMMENT && node.getType() != MTree.NodeType.FUNCTION
                    && node.getStartLine() > 0) {
                for (int i = node.getStartLine(); i <= node.getEndLine(); i++) {
                    lines.add(i);
                }
            }
            // Each link is queued only when visited.add reports it as new.
            if (node.getNext() != null && visited.add(node.getNext())) queue.offer(node.getNext());
            if (node.getLeft() != null && visited.add(node.getLeft())) queue.offer(node.getLeft());
            if (node.getRight() != null && visited.add(node.getRight())) queue.offer(node.getRight());
            if (node.getBody() != null && visited.add(node.getBody())) queue.offer(node.getBody());
        }
        return lines.size();
    }

    /**
     * Returns -1 when the converter cannot be loaded. The failure is not cached, so the next call
     * tries again.
     */
    private int mapPosition(final int position) {
        if (fOffsetConverter == null) {
            try {
                fOffsetConverter = CoderFileSupport.getOffsetConverter(fFile);
            } catch (IOException e) {
                return -1;
            }
        }

        return fOffsetConverter.byteToCharPosition(position);
    }
}
