/*
 * Describes a serializable, ordered sequence of candidate ports for worker-to-worker connections,
 * built from a preferred range nested inside a hard range. Each iterator() call gives a new
 * iterator. It offers the index port first, then split..prefMax in random order, then
 * prefMin..split-1 in random order, and finally the whole hard range in ascending order. The
 * number of ports handed out is fixed when the object is built, not taken from the sub-iterators.
 * Equality and hashing cover every stored field, including the derived total.
 */
package com.mathworks.toolbox.distcomp.pmode.shared;

import com.mathworks.toolbox.distcomp.util.RandomIterator;
import com.mathworks.toolbox.distcomp.util.RangeIterator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.jetbrains.annotations.NotNull;

public class CollisionAvoidingPortsToTry implements Iterable<Integer>, Serializable {
    //
    // We try to avoid port collisions between worker to worker conversations by trying a port that is likely
    // (but not guaranteed) to be only in use by the peer.
    //
    private static final long serialVersionUID = -1440922112108302887L;


    private final int fPrefMin;
    private final int fPrefMax;
    private final int fHardMin;
    private final int fHardMax;
    private final int fIndex;

    /**
     * Number of ports an iterator hands out: one for the index port, plus the size of the
     * preferred range, plus the size of the hard range. Example: hard 100..200, preferred 120..130
     * gives 1 + 11 + 101 = 113.
     */
    private final int fTotalNPortsToTry;
    /**
     * Boundary inside the preferred range. Ports at or above it are offered before those below it,
     * and the index port must lie below it.
     */
    private final int fSplit;

    /**
     * The assertions require hardMin <= prefMin <= index < split <= prefMax <= hardMax. They only
     * run when assertions are enabled, so otherwise the order is not checked.
     */
    CollisionAvoidingPortsToTry(int hardMin, int prefMin, int hardMax, int prefMax, int index, int split) {
        assert hardMin <= prefMin : "hardMin is greater than prefMin. hardMin: " + hardMin + ", prefMin: " + prefMin;
        assert prefMin <= index : "prefMin is greater than index. index: " + index + ", prefMin: " + prefMin;
        assert index < split : "split is not greater than index. index: " + index + ", split: " + split;
        assert split <= prefMax : "split is greater than prefMax. prefMax: " + prefMax + ", split: " + split;
        assert prefMax <= hardMax : "prefMax is greater than hardMax. prefMax: " + prefMax + ", hardMax: " + hardMax;
        fHardMin = hardMin;
        fPrefMin = prefMin;
        fHardMax = hardMax;
        fPrefMax = prefMax;
        fIndex = index;

        fSplit = split;

        fTotalNPortsToTry = 1 + (fPrefMax - fPrefMin + 1) + (fHardMax - fHardMin + 1);
    }

    @NotNull
    public Iterator<Integer> iterator() {
        return new CollisionAvoidingPortIterator();
    }

    /**
     * Walks the four sub-iterators in list order. It ends when the shared count reaches
     * fTotalNPortsToTry, not when the last sub-iterator is exhausted.
     */
    private class CollisionAvoidingPortIterator implements Iterator<Integer> {

        private final List<Iterator<Integer>> fIterators;

        /**
         * Ports returned so far; hasNext compares this against the fixed total.
         */
        private int iNTried = 0;
        private int iCurrentIterator = 0;

        CollisionAvoidingPortIterator() {
            fIterators = new ArrayList<Iterator<Integer>>(4);

            // A range with equal start and end yields only fIndex, so the first port offered is
            // always the index port.
            fIterators.add(new RangeIterator(fIndex, fIndex, 1));

            // The preferred range is split in two. The upper part, from split, is tried before the
            // lower part, which stops at split-1 so the two parts don't overlap.
            fIterators.add(new RandomIterator(fSplit, fPrefMax));
            fIterators.add(new RandomIterator(fPrefMin, fSplit - 1));

            // Last resort: every port of the hard range, which includes the preferred ports again.
            fIterators.add(new RangeIterator(fHardMin, fHardMax, 1));
        }


        private Iterator<Integer> getCurrentIterator() {
            return fIterators.get(iCurrentIterator);
        }

        //
        // If there are no more elements in the current iterator, move to the next one.
        //
        private void updateCurrentIteratorIfNecessary() {

            /* Since we should never hit the end of the last iterator, we
            * shouldn't have to worry about going past the last element in the list.
            */
            if (!getCurrentIterator().hasNext()) {
                iCurrentIterator++;
            }
        }

        public boolean hasNext() {
            return iNTried < fTotalNPortsToTry;
        }

        /**
         * The count is bumped before advancing, and each call skips at most one exhausted
         * sub-iterator before reading from the current one.
         */
        public Integer next() {
            if (!hasNext()) {
                throw new NoSuchElementException("CollisionAvoidingPortIterator has already returned all the ports");
            }

            assert iCurrentIterator < fIterators.size() : "Sub iterators empty before outer iterator";
            iNTried++;
            updateCurrentIteratorIfNecessary();
            return getCurrentIterator().next();
        }

        public void remove() {
            throw new UnsupportedOperationException("CollisionAvoidingPortIterator does not support removal, " +
                                                    "ports are not stored, but computed on the fly.");
        }
    }


    /**
     * Compares all seven int fields, so two descriptions with the same ranges, index and split are
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CollisionAvoidingPortsToTry that = (CollisionAvoidingPortsToTry) o;

        if (fPrefMin != that.fPrefMin) {
            return false;
        }
        if (fPrefMax != that.fPrefMax) {
            return false;
        }
        if (fHardMin != that.fHardMin) {
            return false;
        }
        if (fHardMax != that.fHardMax) {
            return false;
        }
        if (fIndex != that.fIndex) {
            return false;
        }
        if (fTotalNPortsToTry != that.fTotalNPortsToTry) {
            return false;
        }
        return fSplit == that.fSplit;

    }

    /**
     * Combines the same fields that equals compares with the usual 31 multiplier, so equal objects
     * hash alike.
     */
    @Override
    public int hashCode() {
        int result = fPrefMin;
        result = 31 * result + fPrefMax;
        result = 31 * result + fHardMin;
        result = 31 * result + fHardMax;
        result = 31 * result + fIndex;
        result = 31 * result + fTotalNPortsToTry;
        result = 31 * result + fSplit;
        return result;
    }

    public String toString() {
        return "CollisionAvoidingPortsToTry{" +
               "fPrefMin=" + fPrefMin +
               ", fPrefMax=" + fPrefMax +
               ", fHardMin=" + fHardMin +
               ", fHardMax=" + fHardMax +
               ", fIndex=" + fIndex +
               ", fTotalNPortsToTry=" + fTotalNPortsToTry +
               ", fSplit=" + fSplit +
               '}';
    }
}
