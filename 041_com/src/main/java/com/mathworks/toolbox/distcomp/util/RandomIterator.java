package com.mathworks.toolbox.distcomp.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * {@link Iterator} for a range of numbers that iterates through every number in this range
 * exactly once in a random order.
 * <p/>
 * {@link #hasNext()} will return true as long as there are numbers that have not been returned.
 */
public class RandomIterator implements Iterator<Integer>, Serializable {

    private static final long serialVersionUID = -8761530956848942650L;

    private final Iterator<Integer> fNumbersIterator;

    /**
     * Create a new RandomIterator.
     *
     * @param start start value
     * @param end   end value (maximum value returned)
     */
    public RandomIterator(final int start, final int end) {
        // Enforced only with assertions enabled. start equal to end yields a single number.
        assert end >= start : "end smaller than start. end: " + end + ", start: " + start;
        // Every value is stored up front, so memory grows with the range size. Example: 3..7 holds
        // five Integers.
        List<Integer> numbers = new ArrayList<>(end - start + 1);
        for (int i = start; i <= end; i++) {
            numbers.add(i);
        }
        // Uses the default shared random source, so the order differs per instance and cannot be
        // reproduced.
        Collections.shuffle(numbers);
        fNumbersIterator = numbers.iterator();
    }

    @Override
    public boolean hasNext() {
        return fNumbersIterator.hasNext();
    }

    @Override
    public Integer next() {
        return fNumbersIterator.next();
    }

    @Override
    public void remove() {
        // Removes only from the private shuffled list; no caller-visible collection changes.
        fNumbersIterator.remove();
    }
}
