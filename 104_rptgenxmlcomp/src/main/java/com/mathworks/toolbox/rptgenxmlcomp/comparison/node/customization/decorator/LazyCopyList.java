/*
 * Presents a source list as a List that is copied only when first written to. Reads go to a
 * read-only view of the source. Each mutating method overridden here first calls ensureCopied,
 * which swaps that view for a private ArrayList built while synchronized on the lock the caller
 * passed in. After the swap, reads and writes both use the copy, so later changes to the source no
 * longer show and writes never reach the source.
 */
package com.mathworks.toolbox.rptgenxmlcomp.comparison.node.customization.decorator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

public class LazyCopyList<T> implements List<T>
{

    /**
     * Holds the read-only view of the source until the first write, then the private ArrayList. It
     * is volatile so other threads see the swapped list.
     */
    private volatile List<T> fDelegate;
    /**
     * Once set, later writes skip the lock.
     */
    private volatile boolean fIsCopied = false;
    /**
     * This is the object the copy synchronizes on, so the copy excludes other code that
     * synchronizes on the same object.
     */
    private final Object fSourceCollectionLock;

    /**
     * The source list is wrapped, not copied, so any change made to it shows through here until
     * the first write.
     */
    public LazyCopyList(final List<T> delegate, final Object sourceCollectionLock)
    {
        fDelegate = Collections.unmodifiableList(delegate);
        fSourceCollectionLock = sourceCollectionLock;
    }

    /**
     * Builds the copy from the current view, which holds the source's contents at that moment, and
     * then sets the flag.
     */
    private void ensureCopied()
    {
        if (!fIsCopied)
        {
            synchronized (fSourceCollectionLock)
            {
                fDelegate = new ArrayList<>(fDelegate);
                fIsCopied = true;
            }
        }
    }

    @Override
    public int size()
    {
        return fDelegate.size();
    }

    @Override
    public boolean isEmpty()
    {
        return fDelegate.isEmpty();
    }

    @Override
    public boolean contains(final Object o)
    {
        return fDelegate.contains(o);
    }

    /**
     * Before the first write this iterates the read-only view, so its remove is rejected with
     * UnsupportedOperationException; after the first write it iterates the copy.
     */
    @Override
    public Iterator<T> iterator()
    {
        return fDelegate.iterator();
    }

    @Override
    public Object[] toArray()
    {
        return fDelegate.toArray();
    }

    /**
     * The method's own T hides the list's element type, and the array argument decides the
     * result's type.
     */
    @Override
    public <T> T[] toArray(final T[] a)
    {
        return fDelegate.toArray(a);
    }

    @Override
    public boolean add(final T t)
    {
        ensureCopied();
        return fDelegate.add(t);
    }

    @Override
    public boolean remove(final Object o)
    {
        ensureCopied();
        return fDelegate.remove(o);
    }

    @Override
    public boolean containsAll(final Collection<?> c)
    {
        return fDelegate.containsAll(c);
    }

    @Override
    public boolean addAll(final Collection<? extends T> c)
    {
        ensureCopied();
        return fDelegate.addAll(c);
    }

    @Override
    public boolean addAll(final int index, final Collection<? extends T> c)
    {
        ensureCopied();
        return fDelegate.addAll(index, c);
    }

    @Override
    public boolean removeAll(final Collection<?> c)
    {
        // An empty collection removes nothing, so the method returns false without making a copy.
        if (c.isEmpty())
        {
            return false;
        }

        ensureCopied();
        return fDelegate.removeAll(c);
    }

    @Override
    public boolean retainAll(final Collection<?> c)
    {
        ensureCopied();
        return fDelegate.retainAll(c);
    }

    @Override
    public void replaceAll(final UnaryOperator<T> operator)
    {
        ensureCopied();
        fDelegate.replaceAll(operator);
    }

    @Override
    public void sort(final Comparator<? super T> c)
    {
        ensureCopied();
        fDelegate.sort(c);
    }

    @Override
    public void clear()
    {
        ensureCopied();
        fDelegate.clear();
    }

    /**
     * Equality and the hash follow the delegate, so this list equals any List with the same
     * elements in the same order, whether or not it has been copied.
     */
    @Override
    public boolean equals(final Object o)
    {
        return fDelegate.equals(o);
    }

    @Override
    public int hashCode()
    {
        return fDelegate.hashCode();
    }

    @Override
    public T get(final int index)
    {
        return fDelegate.get(index);
    }

    @Override
    public T set(final int index, final T element)
    {
        ensureCopied();
        return fDelegate.set(index, element);
    }

    @Override
    public void add(final int index, final T element)
    {
        ensureCopied();
        fDelegate.add(index, element);
    }

    @Override
    public T remove(final int index)
    {
        ensureCopied();
        return fDelegate.remove(index);
    }

    @Override
    public int indexOf(final Object o)
    {
        return fDelegate.indexOf(o);
    }

    @Override
    public int lastIndexOf(final Object o)
    {
        return fDelegate.lastIndexOf(o);
    }

    /**
     * Like iterator, this list iterator and the views below read the read-only view before the
     * first write and reject changes made through them.
     */
    @Override
    public ListIterator<T> listIterator()
    {
        return fDelegate.listIterator();
    }

    @Override
    public ListIterator<T> listIterator(final int index)
    {
        return fDelegate.listIterator(index);
    }

    /**
     * After the first write, the sublist is a view of the private copy.
     */
    @Override
    public List<T> subList(final int fromIndex, final int toIndex)
    {
        return fDelegate.subList(fromIndex, toIndex);
    }

    @Override
    public Spliterator<T> spliterator()
    {
        return fDelegate.spliterator();
    }

    @Override
    public boolean removeIf(final Predicate<? super T> filter)
    {
        ensureCopied();
        return fDelegate.removeIf(filter);
    }

    @Override
    public Stream<T> stream()
    {
        return fDelegate.stream();
    }

    @Override
    public Stream<T> parallelStream()
    {
        return fDelegate.parallelStream();
    }

    @Override
    public void forEach(final Consumer<? super T> action)
    {
        fDelegate.forEach(action);
    }
}
