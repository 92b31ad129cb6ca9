package com.mathworks.toolbox.distcomp.storage.fileblobs;

import com.mathworks.toolbox.distcomp.mjs.storage.fileblobs.ValuesExhaustedException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An {@code ExponentialTreeIterator} provides representations of a
 * tree structure that increases exponentially with depth. A
 * {@link #nextRepresentation()} call provides a series of node representations
 * representing the path from the top of the tree to a particular node at a given
 * depth. The node representations are provided by the caller and are expected
 * to be unique, otherwise undefined behaviour will occur.
 * <p>
 * This {@code ExponentialTreeIterator} provides a compressed representation of
 * a virtual nodal tree with n number of children per parent and m number of
 * levels. Such a structure has total number of N (n^m) nodes and
 * the state of the {@code ExponentialTreeIterator} will be
 * represented by 'm' pieces of information. A new level is added each
 * time the top level advances, and a {@link ValuesExhaustedException} is thrown
 * once the top level has gone through all of its values.
 * <p>
 * Level 0 contains node(s). Root(s) <br/>
 * Level 1 contains root(s)'s children <br/>
 * Level 2 contains root(s)'s children's children
 * 
 * @param <T> The node representation type
 */
public class ExponentialTreeIterator<T> implements Serializable {
    /** Representations to use for nodes in the virtual nodal tree */
    private List<T> fNodeRepresentations;
    /** Represents the current position in the tree */
    private ArrayList<Ring<T>> fTreeRepresentation = null;

    /**
     * Creates the {@code ExponentialTreeIterator}
     * 
     * @param nodeRepresentations
     */
    public ExponentialTreeIterator(List<T> nodeRepresentations) {
        this.fNodeRepresentations = nodeRepresentations;
    }

    /**
     * Provide a set of node representatations for the next subtree and advance
     * the representation position
     * 
     * @return list of node representations (size equals the number of levels in
     *         the subtree)
     */
    public List<T> nextRepresentation() {
        // The first call returns a single level holding the first representation. With values [a,
        // b] the calls yield [a], then [b, a], then [b, b], and the next call throws
        // ValuesExhaustedException.
        if (fTreeRepresentation == null) {
            fTreeRepresentation = new ArrayList<Ring<T>>(fNodeRepresentations.size());
            fTreeRepresentation.add(new Ring<T>(fNodeRepresentations));
        } else {
            next();
        }
        return convertToValues(fTreeRepresentation);
    }

    /**
     * Advances the current tree representation position 1 child of the parent
     * referenced by the penultimate level of {@link #fTreeRepresentation}. If
     * there are no unprocessed children then the parent backtracks to its
     * parent until there are unprocessed children. If the top level has advanced
     * then a new level is added.
     */
    private void next() {
        // Work from the bottom of the tree
        int backTrackIndex = fTreeRepresentation.size() - 1;
        // While gone through all children, backtrack to parent
        while (fTreeRepresentation.get(backTrackIndex).increment()) {
            // A level that wrapped back to its first value makes its parent advance.
            backTrackIndex--;
            // The top level wrapping means every combination has been returned.
            if (backTrackIndex < 0) {
                throw new ValuesExhaustedException("No more values available");
            }
        }
        // If backtracked to the top of the tree then add a new level
        if (backTrackIndex == 0) {
            fTreeRepresentation.add(new Ring<T>(fNodeRepresentations));
        }

    }

    private List<T> convertToValues(List<Ring<T>> rings) {
        List<T> subTree = new ArrayList<T>(rings.size());
        for (Ring<T> ring : rings) {
            subTree.add(ring.getValue());
        }
        return subTree;
    }

    /**
     * Keeps track of the current position for a list of available values.
     * 
     * @param <E> the value representation type.
     */
    private static class Ring<E> implements Serializable {
        private List<E> fValues;
        private int fCurrentIndex;

        public Ring(List<E> values) {
            this.fValues = values;
            this.fCurrentIndex = 0;
        }

        /**
         * @return the current value
         */
        public E getValue() {
            // An empty value list makes this throw IndexOutOfBoundsException.
            return fValues.get(fCurrentIndex);
        }

        /**
         * @return true if {@code values} has reached the end and resets
         *         {@code index} to 0
         */
        public boolean increment() {
            // With a single value, every increment wraps and reports true.
            if (fCurrentIndex < (fValues.size() - 1)) {
                fCurrentIndex++;
                return false;
            } else {
                fCurrentIndex = 0;
                return true;
            }
        }
    }
}
