/*
 * Produces a sequence of lists built from a fixed set of node values, like an odometer whose
 * number of digits grows. Each list holds the current value of one Ring per tree level. On its
 * first call nextRepresentation builds the first level; on later calls it advances the rings
 * through next before reading them. Once every ring rolls over, ValuesExhaustedException is
 * thrown.
 */
package com.mathworks.toolbox.distcomp.mjs.storage.fileblobs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExponentialTreeIterator<T> implements Serializable
{
    private static final long serialVersionUID = -1646830642915285772L;


    /**
     * Copied in the constructor, so later changes to the caller's list have no effect; every Ring
     * shares this one copy.
     */
    private List<T> fNodeRepresentations;
    // Represents the exponential tree structure
    // Each index represents a level in the tree
    private ArrayList<Ring<T>> fTreeRepresentation = null;

    public ExponentialTreeIterator(List<T> nodeRepresentations) {
        fNodeRepresentations = new ArrayList<T>(nodeRepresentations);
    }

    public List<T> nextRepresentation()
    {
        if (fTreeRepresentation == null) {
            fTreeRepresentation = new ArrayList<Ring<T>>(fNodeRepresentations.size());
            fTreeRepresentation.add(new Ring<T>(fNodeRepresentations));
        } else {
            this.next();
        }

        return convertToValues(fTreeRepresentation);
    }

    /**
     * Increments the deepest ring and carries into shallower rings while they roll over; a carry
     * past level 0 ends the sequence. When the carry stops at level 0, a new deepest level
     * starting at the first value is added. For values [a,b] the lists are [a], [b,a], [b,b], and
     * then exhaustion.
     */
    private void next() {
        int currentDepth = fTreeRepresentation.size() - 1;
        boolean outsideRingRolledOver = fTreeRepresentation.get(currentDepth).increment();
        while (outsideRingRolledOver) {
            --currentDepth;
            if (currentDepth < 0) {
                throw new ValuesExhaustedException("No more values available");
            }
            outsideRingRolledOver = fTreeRepresentation.get(currentDepth).increment();
        }

        if (currentDepth == 0) {
            fTreeRepresentation.add(new Ring(fNodeRepresentations));
        }
    }

    private List<T> convertToValues(List<Ring<T>> treeRepresentation) {
        List<T> representationValues = new ArrayList<T>(treeRepresentation.size());
        for (Ring<T> ring : treeRepresentation) {
            representationValues.add(ring.getValue());
        }
        return representationValues;
    }

    private static class Ring<E> implements Serializable
    {
        private static final long serialVersionUID = 4414617404836912493L;

        private List<E> fValues;
        private int fCurrentIndex;

        private Ring(List<E> values) {
            fValues = values;
            fCurrentIndex = 0;
        }

        /** @return the value currently in the ring */
        public E getValue() {
            return fValues.get(fCurrentIndex);
        }

        /** @return true if the values in this ring have already been cycled (ie 0) */
        public boolean increment() {
            if (fCurrentIndex < fValues.size() - 1) {
                ++fCurrentIndex;
                return false;
            }
            fCurrentIndex = 0;
            return true;
        }
    }
}
