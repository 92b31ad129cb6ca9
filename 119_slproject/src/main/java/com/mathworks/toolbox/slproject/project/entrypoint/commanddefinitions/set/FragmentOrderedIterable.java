package com.mathworks.toolbox.slproject.project.entrypoint.commanddefinitions.set;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Orders elements into chains where each one names its predecessor by ID. Elements naming the head
 * ID go in a head list that is always iterated first. All others live in fragments that sortHeads
 * merges and orders.
 */
public abstract class FragmentOrderedIterable<T extends U, U> implements Iterable<T> {

    private final List<LinkedList<T>> fFragments = new ArrayList<>();
    private final LinkedList<T> fHeadList = new LinkedList<>();

    protected abstract String getPreviousID(T t);

    protected abstract String getID(T t);

    protected abstract String getHeadID();

    /**
     * Placement order: after a known predecessor, else before a known successor, else as a new
     * one-element fragment.
     */
    public void add(T t) {
        String previousID = getPreviousID(t);

        if (previousID != null) {
            // is the previous ID pointing to head?
            if (previousID.equals(getHeadID())) {
                // Head elements are prepended, so several naming the head come out in reverse
                // insertion order.
                addToHeadList(t);
                return;
            }

            // element with previous ID already exists and is in a fragment, insert the new element after it
            for (LinkedList<T> list : getFragmentIterable()) {
                for (final T element : list) {
                    if (getID(element).equals(previousID)) {
                        int index = list.indexOf(element) + 1;
                        if (index > list.size()) {
                            list.add(t);
                        } else {
                            list.add(index, t);
                        }
                        return;
                    }
                }
            }
        }

        // element being added does not have a previous element, or its previous element
        // does not exist. Insert the element after the previous element of the next element
        // in the fragment

        String id = getID(t);
        for (LinkedList<T> list : getFragmentIterable()) {
            for (final T element : list) {
                String elementPreviousID = getPreviousID(element);
                if (elementPreviousID != null && elementPreviousID.equals(id)) {
                    // Inserted just before the first element that names this one as its
                    // predecessor.
                    list.add(list.indexOf(element), t);
                    return;
                }
            }
        }

        // element's previous element does not exist and there is no element in a fragment pointing to this one
        // so we start a fragment with this 

        LinkedList<T> newFragment = new LinkedList<T>();
        newFragment.add(t);
        // Later consolidation may join this fragment to others once its neighbours arrive.
        fFragments.add(newFragment);
    }

    private void addToHeadList(T t) {
        fHeadList.add(0, t);
    }

    /**
     * Builds a new collection on each call. The head list comes first, and only when it is
     * non-empty.
     */
    private Iterable<LinkedList<T>> getFragmentIterable() {
        Collection<LinkedList<T>> ret = new ArrayList<LinkedList<T>>();
        if (!fHeadList.isEmpty()) {
            ret.add(fHeadList);
        }
        ret.addAll(fFragments);
        return ret;
    }

    public void addAll(Iterable<? extends T> ts) {
        for (T t : ts) {
            add(t);
        }
    }

    /**
     * Merges fragments, then orders the rest by their first element. The head list is neither
     * merged away nor sorted and stays first.
     */
    public void sortHeads(final Comparator<U> comparator) {
        consolidateFragments();

        Collections.sort(fFragments, new Comparator<LinkedList<T>>() {
            @Override
            public int compare(LinkedList<T> o1, LinkedList<T> o2) {
                return comparator.compare(o1.getFirst(), o2.getFirst());
            }
        });
    }

    private void consolidateFragments() {
        // Passes repeat until none merges, because a merge can create a new tail. Example: with
        // [A], [B prev A] and [C prev B], the first pass gives [A, B]. C is joined on the next
        // pass, since the tail ID A was read before the merge.
        boolean anyMerge = true; // we enter the loop

        while (anyMerge) {
            anyMerge = false;

            // The snapshot can still hold fragments merged away earlier in this pass, so the check
            // below skips them.
            for (LinkedList<T> list : getFragmentIterable()) {
                // we only try to merge from elements that are in fragments
                if (fFragments.contains(list) || list == fHeadList) {
                    // lookup
                    String id = getID(list.peekLast());
                    // Iterates a copy because matching fragments are removed from fFragments
                    // inside the loop.
                    for (LinkedList<T> copyLinkedList : new ArrayList<LinkedList<T>>(fFragments)) {
                        // Fragments are never empty, so peek returns an element. A null previous
                        // ID never matches.
                        if (id.equals(getPreviousID(copyLinkedList.peek())) && copyLinkedList != list) {
                            // end of this list matches the beginning of the other fragment, merge it
                            list.addAll(copyLinkedList);
                            anyMerge = true;
                            fFragments.remove(copyLinkedList);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fragments added after this iterator is created are not visited.
     */
    @Override
    public Iterator<T> iterator() {
        final Iterator<LinkedList<T>> fragmentListIterator = getFragmentIterable().iterator();
        // The holder lets the anonymous iterator replace the current fragment iterator.
        final AtomicReference<Iterator<T>> fragmentIteratorContainer = new AtomicReference<Iterator<T>>();

        return new Iterator<T>() {

            @Override
            public boolean hasNext() {
                Iterator<T> fragmentIterator = fragmentIteratorContainer.get();
                return (fragmentIterator != null && fragmentIterator.hasNext()) || fragmentListIterator.hasNext();
            }

            @Override
            public T next() {
                if (fragmentIteratorContainer.get() == null) {
                    getNextFragment();
                }

                Iterator<T> fragmentIterator = fragmentIteratorContainer.get();
                // Fragments and the head list are never empty when iterated, so one step to the
                // next fragment always yields an element.
                if(!fragmentIterator.hasNext()) {
                    getNextFragment();
                    fragmentIterator = fragmentIteratorContainer.get();
                }

                return fragmentIterator.next();
            }

            private void getNextFragment() {
                LinkedList<T> fragmentList = fragmentListIterator.next();
                Iterator<T> fragmentIterator = fragmentList.iterator();
                fragmentIteratorContainer.set(fragmentIterator);
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Remove operation not supported");
            }
        };
    }


}
