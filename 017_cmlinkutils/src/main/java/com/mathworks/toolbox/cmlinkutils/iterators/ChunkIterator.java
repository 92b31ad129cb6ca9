package com.mathworks.toolbox.cmlinkutils.iterators;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * An iterator that returns a collection of <code>T</code>. The returned collection
 * is limited to the maximum size defined by the chunk size.
 * <p/>
 * Upon each call of <code>#next()</code> the next set of <code>T</code> objects are returned. If the
 * number of <code>T</code> objects in the underlying <code>Iterator</code> fails to be divided evenly
 * by the defined chunk size it is possible that the last call of <code>#next()</code> will return a
 * collection with fewer than chunk size items.
 * 
 * @param <T>
 *            The type of the iterated items.
 */
public class ChunkIterator<T> implements Iterator<Collection<T>>
{
    /**
     * Each chunk is a new instance of the source collection's own class, so a HashSet source
     * yields HashSet chunks.
     */
    private final Class<?> fCollectionClass;
    private final Iterator<T> fDelegateIterator;
    private final int fChunkSize;
    
    /**
     * Basic constructor that defines the source collection.
     * 
     * @param pCollection
     *            A collection of items.
     * @param pChunkSize
     *            The maximum number of items in each returned collection.
     */
    public ChunkIterator(final Collection<T> pCollection, final int pChunkSize)
    {
        fCollectionClass = pCollection.getClass();
        fDelegateIterator = pCollection.iterator();
        fChunkSize = pChunkSize;
        
        // Fails at construction with IllegalArgumentException when the source class cannot be
        // created reflectively, e.g. it has no accessible no-argument constructor.
        validateCollection(pCollection);
    }
    
    private void validateCollection(final Collection<T> pCollection)
    {
        try
        {
            pCollection.getClass().newInstance();
        }
        catch (InstantiationException | IllegalAccessException ex)
        {
            throw new IllegalArgumentException(ex);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasNext()
    {
        // pChunkSize must be at least 1. With 0 or less, next() takes nothing from the source and
        // this stays true.
        return fDelegateIterator.hasNext();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<T> next()
    {
        Collection<T> dump;
        try
        {
            dump = (Collection<T>) fCollectionClass.newInstance();
            
            // Stops at the chunk size or at the end of the source. For example, 10 items with size
            // 4 give 4, 4 and 2.
            for (int i = 0; i < fChunkSize && fDelegateIterator.hasNext(); ++i)
            {
                dump.add(fDelegateIterator.next());
            }
            
            return dump;
        }
        catch (InstantiationException | IllegalAccessException e)
        {
            // Returns an empty immutable set and consumes no items from the source.
            return Collections.emptySet();
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void remove()
    {
    }
}
