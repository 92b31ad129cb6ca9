package com.mathworks.toolbox.shared.computils.iterators;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * Iterator to divide a collection into parts, each of size at most <code>chunkSize</code>.
 *
 * @param <T> the type of element in each returned collection
 */
public class ChunkIterator<T> implements Iterator<Collection<T>> {
    private final Class<?> fCollectionClass;
    private final Iterator<T> fDelegateIterator;
    private final int fChunkSize;

    /**
     * Create the iterator
     * @param collection the collection to partition
     * @param chunkSize the maximum size of each partition
     */
    public ChunkIterator(final Collection<T> collection, final int chunkSize) {
        // Each chunk is a new instance of the source's concrete class, so a chunk of a TreeSet is
        // a TreeSet.
        fCollectionClass = collection.getClass();
        fDelegateIterator = collection.iterator();
        fChunkSize = chunkSize;
    }

    @Override
    public boolean hasNext() {
        return fDelegateIterator.hasNext();
    }

    @Override
    public Collection<T> next() {
        Collection<T> collection;
        try {
            // Needs an accessible no-argument constructor on that class.
            collection = (Collection<T>) fCollectionClass.newInstance();
        } catch (Exception e) {
            // If the class cannot be created, the chunk is returned as a list.
            collection = new ArrayList<T>();
        }
        // The last chunk may be smaller. For example, 10 elements with chunkSize 4 give chunks
        // of 4, 4 and 2.
        for (int i = 0; i < fChunkSize && fDelegateIterator.hasNext(); ++i) {
            collection.add(fDelegateIterator.next());
        }
        return collection;
    }

    @Override
    public void remove() {   }
}
