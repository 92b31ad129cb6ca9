/*
 * Maps positions and intervals between the original and current text of one source artifact. Every
 * mapping goes through a single TextMapper. Position checks treat any negative mapped result as
 * unmappable. Interval results come back null unless they are non-null, start at zero or later and
 * do not end before they start. Reset and change-listener calls pass straight to the mapper. A
 * nested predicate picks out MATLAB function nodes that have no enclosing function, and it caches
 * each node's answer by node index.
 */
package com.mathworks.toolbox.coder.nide;

import com.mathworks.toolbox.coder.model.Interval;
import com.mathworks.util.Predicate;
import com.mathworks.widgets.text.mcode.MTree;
import com.mathworks.widgets.text.mcode.MTreeUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A default {@link LocationResolver} implementation for finding corresponding
 * source locations between different versions of a given MATLAB source file.
 */
final class DefaultLocationResolver implements LocationResolver {
    /**
     * All mapping state lives here, so reset() and the listeners act on the same mapper that
     * answers the position and interval queries.
     */
    private final TextMapper fTextMapper;

    /**
     * Create a new {@link DefaultLocationResolver} for mapping source information
     * for the MATLAB code in the given artifact.
     *
     * @param artifact
     *      The source artifact to map.
     */
    DefaultLocationResolver(@NotNull NideSourceArtifact artifact) {
        // Built with the RETURN_NEGATIVE_ONE policy, so the validity checks below test mapped
        // positions against zero.
        fTextMapper = new TextMapper(artifact, TextMapper.UnmappablePositionPolicy.RETURN_NEGATIVE_ONE);
    }

    @Override
    public boolean isCurrentlyValid(@Nullable Interval original) {
        // The original interval is mapped forward, and the result must pass isValidInterval, so a
        // null input or a null mapping both give false.
        return isValid(original, true);
    }

    @Override
    public boolean wasOriginallyValid(@Nullable Interval current) {
        return isValid(current, false);
    }

    @Override
    public boolean wasOriginallyValid(final int currentPosition) {
        // For example, a current position whose text was inserted after the original version maps
        // to a negative value, and this returns false.
        return getOriginalPosition(currentPosition) >= 0;
    }

    @Override
    public boolean isCurrentlyValid(final int originalPosition) {
        return getCurrentPosition(originalPosition) >= 0;
    }

    @Override
    @Nullable
    public Interval getCurrentInterval(@Nullable Interval original) {
        // Returns null rather than a malformed interval, so callers only need a null check before
        // using the result.
        return validOrNone(fTextMapper.mapToCurrent(original));
    }

    @Override
    @Nullable
    public Interval getOriginalInterval(@Nullable Interval current) {
        return validOrNone(fTextMapper.mapToOriginal(current));
    }

    @Override
    public int getCurrentPosition(int originalPosition) {
        return fTextMapper.mapToCurrent(originalPosition);
    }

    @Override
    public int getOriginalPosition(int currentPosition) {
        return fTextMapper.mapToOriginal(currentPosition);
    }

    @Override
    public int getCurrentPosition(int originalPosition, long originalVersion) {
        return fTextMapper.mapToCurrent(originalPosition, originalVersion);
    }

    @Override
    public int getOriginalPosition(int currentPosition, long currentVersion) {
        return fTextMapper.mapToOriginal(currentPosition, currentVersion);
    }

    @Override
    @Nullable
    public Interval getCurrentInterval(@Nullable Interval original, long originalVersion) {
        return validOrNone(fTextMapper.mapToCurrent(original, originalVersion));
    }

    @Override
    @Nullable
    public Interval getOriginalInterval(@Nullable Interval current, long currentVersion) {
        return validOrNone(fTextMapper.mapToOriginal(current, currentVersion));
    }

    @Override
    public void reset() {
        fTextMapper.reset();
    }

    @Override
    public void addChangeListener(ChangeListener changeListener) {
        fTextMapper.addChangeListener(changeListener);
    }

    @Override
    public void removeChangeListener(ChangeListener changeListener) {
        fTextMapper.removeChangeListener(changeListener);
    }

    private boolean isValid(Interval interval, boolean current) {
        // The flag picks the direction: true maps an original interval to the current text, false
        // maps a current interval back to the original.
        interval = current ? fTextMapper.mapToCurrent(interval) : fTextMapper.mapToOriginal(interval);
        return isValidInterval(interval);
    }

    /**
     * Returns the given interval if it is valid, or null otherwise.
     */
    @Nullable
    private static Interval validOrNone(Interval interval) {
        return isValidInterval(interval) ? interval : null;
    }

    private static boolean isValidInterval(Interval interval) {
        // For example, (3, 3) is valid as an empty interval, while (-1, 5) or (7, 4) is rejected.
        return interval != null && interval.getStart() >= 0 && interval.getEnd() >= interval.getStart();
    }

    @SuppressWarnings("UnusedDeclaration")
    private static List<MTree.Node> getFunctionNodes(final MTree tree) {
        return new ArrayList<MTree.Node>(MTreeUtils.getNodesOfTypeMatchingCondition(tree,
            MTree.NodeType.FUNCTION, new NestedFunctionPredicate(tree)));
    }

    /**
     * Accepts only FUNCTION nodes whose chain of true parents contains no other FUNCTION node.
     */
    private static class NestedFunctionPredicate implements Predicate<MTree.Node> {
        private final Boolean[] fValidFuncFlags;

        NestedFunctionPredicate(MTree tree) {
            // One slot per node index, where null means not yet computed; results are stored as
            // they are found, so later queries for the same node or its ancestors stop early.
            fValidFuncFlags = new Boolean[tree.size()];
        }

        @Override
        public boolean accept(@NotNull MTree.Node node) {
            return isTopLevelFunction(node);
        }

        private boolean isTopLevelFunction(@NotNull MTree.Node node) {
            // Only FUNCTION nodes are expected here, because the answer for a function node rests
            // on its ancestors and not on its own type.
            assert node.getType() == MTree.NodeType.FUNCTION;
            if (fValidFuncFlags[node.getIndex()] == null) {
                fValidFuncFlags[node.getIndex()] = hasNoOuterFunction(node);
            }
            return fValidFuncFlags[node.getIndex()];
        }

        @NotNull
        private Boolean hasNoOuterFunction(@NotNull final MTree.Node node) {
            if (fValidFuncFlags[node.getIndex()] == null) {
                final MTree.Node trueParent = node.getTrueParent();
                if (trueParent != null) {
                    // A function directly inside another function gets false at once without
                    // recursing. Otherwise the answer is copied from the parent, and a node with
                    // no true parent gets true.
                    fValidFuncFlags[node.getIndex()] =
                        trueParent.getType() != MTree.NodeType.FUNCTION && hasNoOuterFunction(trueParent);
                } else {
                    fValidFuncFlags[node.getIndex()] = Boolean.TRUE;
                }
            }
            return fValidFuncFlags[node.getIndex()];
        }
    }
}
