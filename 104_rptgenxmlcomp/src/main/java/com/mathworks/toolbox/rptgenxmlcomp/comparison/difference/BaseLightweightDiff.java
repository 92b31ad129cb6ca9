/*
 * Holds one two-source difference: the left and right node snippets, their comparison sources, and
 * a chosen target snippet for merging. Each stored left or right node is wrapped in an
 * EventBroadcastingLightweightNode, reusing a wrapper already present, while the getters hand back
 * that wrapper's outer decorator. Fields are volatile and listeners sit in a copy-on-write list,
 * in line with the AnyThread annotation; setSnippet is the only method that notifies listeners.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.difference;

import com.mathworks.comparisons.difference.ComparisonSide;
import com.mathworks.comparisons.difference.DifferenceListener;
import com.mathworks.comparisons.difference.SideUtil;
import com.mathworks.comparisons.difference.side.TwoWayMergeChoice;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.util.Side;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.EventBroadcastingLightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator.NodeDecorator;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.collections.memory.ListTransformer;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.AnyThread;

import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

@ThreadCheck(access = AnyThread.class)
public abstract class BaseLightweightDiff implements TwoSourceDifference<LightweightNode> {
    /**
     * Copy-on-write so listeners can be added or removed while notifyListeners iterates, without a
     * ConcurrentModificationException.
     */
    private final Collection<DifferenceListener> fListeners = new CopyOnWriteArrayList<DifferenceListener>();

    private final ComparisonSource fLeftSource;
    private final ComparisonSource fRightSource;

    private volatile EventBroadcastingLightweightNode fLeftNode;
    private volatile EventBroadcastingLightweightNode fRightNode;

    private volatile Side fTargetSnippetChoice;
    private volatile LightweightNode fTargetSnippet;
    private volatile ComparisonSource fTargetSource;

    protected BaseLightweightDiff(LightweightNode leftNode,
                                  LightweightNode rightNode,
                                  ComparisonSource leftSource,
                                  ComparisonSource rightSource) {
        // At least one side must exist; a single null node is allowed and leaves that side's field
        // null.
        if (leftNode == null && rightNode == null) {
            throw new IllegalArgumentException("Both nodes cannot be null");
        }

        fLeftSource = leftSource;
        fRightSource = rightSource;
        // The target source starts as the right source and nothing in this class reassigns it, so
        // getSource for TARGET always returns the right source.
        fTargetSource = fRightSource;

        final EventBroadcastingLightweightNode left = decorateNodeWithEventBroadCaster(leftNode);
        // The decorator helper returns null only for a null node, in which case the field keeps
        // its default null.
        if (left != null) {
            fLeftNode = left;
        }

        final EventBroadcastingLightweightNode right = decorateNodeWithEventBroadCaster(rightNode);
        if (right != null) {
            fRightNode = right;
        }
    }

    @Override
    public void addListener(DifferenceListener listener) {
        fListeners.add(listener);
    }

    @Override
    public void removeListener(DifferenceListener listener) {
        fListeners.remove(listener);
    }

    private void notifyListeners() {
        for (DifferenceListener listener : fListeners) {
            listener.differenceChanged();
        }
    }

    @Override
    public boolean isPartOfDifference(LightweightNode child) {
        final EventBroadcastingLightweightNode childNode = decorateNodeWithEventBroadCaster(child);
        return getSnippets().contains(childNode);
    }

    @Override
    public Collection<LightweightNode> getSnippets() {
        // Built from left then right; a missing side reaches the transformer as null and is mapped
        // to null, and each present node is unwrapped to its outer decorator.
        return ListTransformer.transform(Arrays.asList(fLeftNode, fRightNode),
            new SafeTransformer<EventBroadcastingLightweightNode, LightweightNode>() {
                @Override
                public LightweightNode transform(EventBroadcastingLightweightNode node) {
                    return null == node ? null : node.getOuterDecorator();
                }
            });
    }

    @Override
    public LightweightNode getSnippet(ComparisonSource source) {
        EventBroadcastingLightweightNode theNode = null;
        // Sources are matched by equals, left first; a source matching neither side yields null.
        if (fLeftSource.equals(source)) {
            theNode = fLeftNode;
        } else if (fRightSource.equals(source)) {
            theNode = fRightNode;
        }
        return null == theNode ? null : theNode.getOuterDecorator();
    }

    @Override
    public ComparisonSource getSource(ComparisonSide side) {
        // SideUtil maps the side to LEFT, RIGHT or TARGET; any other result throws
        // IllegalArgumentException.
        final TwoWayMergeChoice sideChoice = SideUtil.getTwoMergeChoice(side);

        if (sideChoice == TwoWayMergeChoice.LEFT) {
            return fLeftSource;
        } else if (sideChoice == TwoWayMergeChoice.RIGHT) {
            return fRightSource;
        } else if (sideChoice == TwoWayMergeChoice.TARGET) {
            return fTargetSource;
        }
        throw new IllegalArgumentException("Side choice is of incorrect type");
    }

    @Override
    public void setSnippet(ComparisonSource source, LightweightNode node) {
        // The node is wrapped before storing, and a null node clears that side; a source matching
        // neither side changes nothing, yet listeners are still notified.
        final EventBroadcastingLightweightNode theNode = decorateNodeWithEventBroadCaster(node);
        if (fLeftSource.equals(source)) {
            fLeftNode = theNode;
        } else if (fRightSource.equals(source)) {
            fRightNode = theNode;
        }
        notifyListeners();
    }

    @Override
    public LightweightNode getLeftSnippet() {
        return null == fLeftNode ? null : fLeftNode.getOuterDecorator();
    }

    @Override
    public LightweightNode getRightSnippet() {
        return null == fRightNode ? null : fRightNode.getOuterDecorator();
    }

    @Override
    public LightweightNode getSnippet(ComparisonSide side) {
        final TwoWayMergeChoice sideChoice = SideUtil.getTwoMergeChoice(side);

        if (sideChoice == TwoWayMergeChoice.LEFT) {
            return getLeftSnippet();
        } else if (sideChoice == TwoWayMergeChoice.RIGHT) {
            return getRightSnippet();
        } else if (sideChoice == TwoWayMergeChoice.TARGET) {
            return getTargetSnippet();
        }
        throw new IllegalArgumentException("Side choice is of incorrect type");
    }

    protected ComparisonSource getLeftSource() {
        return fLeftSource;
    }

    protected ComparisonSource getRightSource() {
        return fRightSource;
    }

    /**
     * If NodeDecorator reports that the node already carries an EventBroadcastingLightweightNode
     * layer, that layer is returned; otherwise a new wrapper is built around the given node. Null
     * stays null.
     */
    private static EventBroadcastingLightweightNode decorateNodeWithEventBroadCaster(LightweightNode outerNode) {
        if (outerNode == null) {
            return null;
        }
        return NodeDecorator.isDecoratedBy(outerNode, EventBroadcastingLightweightNode.class)
               ? NodeDecorator.getDecoratedNode(outerNode, EventBroadcastingLightweightNode.class)
               : new EventBroadcastingLightweightNode(outerNode);
    }

    @Override
    public void setTargetSnippetChoice(ComparisonSide side, LightweightNode targetSnippet) {
        // Only the concrete Side type can be stored as the target choice; other ComparisonSide
        // implementations throw IllegalStateException.
        if (!(side instanceof Side)) {
            throw new IllegalStateException();
        }
        fTargetSnippetChoice = (Side) side;
        // The target snippet is stored as given, without the event-broadcasting wrapper used for
        // left and right nodes, and setting it does not notify listeners.
        fTargetSnippet = targetSnippet;
    }

    @Override
    public LightweightNode getTargetSnippet() {
        return fTargetSnippet;
    }

    @Override
    public Side getTargetSnippetChoice() {
        return fTargetSnippetChoice;
    }

    @Override
    public String toString() {
        final StringBuilder buffer = new StringBuilder();
        // Each snippet, null included, is printed followed by " : ", so the text ends with a
        // trailing separator.
        for (LightweightNode node : getSnippets()) {
            buffer.append(String.valueOf(node));
            buffer.append(" : ");
        }
        return buffer.toString();
    }
}
