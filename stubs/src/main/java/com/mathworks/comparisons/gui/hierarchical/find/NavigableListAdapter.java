/*
 * Stand-in for the host comparison tool's places of a report read from a list
 * (com.mathworks.comparisons.gui.hierarchical.find.NavigableListAdapter): in the list's order; a cursor
 * at an item not in the list stands before the first.
 */
package com.mathworks.comparisons.gui.hierarchical.find;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public final class NavigableListAdapter<T> implements Navigable<T> {
    private final List<T> fItems;

    private NavigableListAdapter(List<T> items) {
        fItems = new ArrayList<>(items);
    }

    public static <T> Navigable<T> fromByListIndex(List<T> items) {
        return new NavigableListAdapter<>(items);
    }

    @Override
    public NextPrevious<T> newAtStart() {
        return new Cursor<>(fItems, 0, -1);
    }

    @Override
    public NextPrevious<T> newAt(T current) {
        int index = fItems.indexOf(current);
        return index < 0 ? newAtStart() : new Cursor<>(fItems, index + 1, index - 1);
    }

    @Override
    public NextPrevious<T> newAtEnd() {
        return new Cursor<>(fItems, fItems.size(), fItems.size() - 1);
    }

    /** A cursor: the indexes of the items that next() and previous() return. */
    static final class Cursor<T> implements NextPrevious<T> {
        private final List<T> fItems;
        private int fNext;
        private int fPrevious;

        Cursor(List<T> items, int next, int previous) {
            fItems = items;
            fNext = next;
            fPrevious = previous;
        }

        @Override
        public boolean hasNext() {
            return fNext < fItems.size();
        }

        @Override
        public T next() {
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            fPrevious = fNext - 1;
            return fItems.get(fNext++);
        }

        @Override
        public boolean hasPrevious() {
            return fPrevious >= 0;
        }

        @Override
        public T previous() {
            if (!hasPrevious()) {
                throw new NoSuchElementException();
            }
            fNext = fPrevious + 1;
            return fItems.get(fPrevious--);
        }

        @Override
        public T get() {
            return fNext - fPrevious == 2 ? fItems.get(fPrevious + 1) : null;
        }
    }
}
