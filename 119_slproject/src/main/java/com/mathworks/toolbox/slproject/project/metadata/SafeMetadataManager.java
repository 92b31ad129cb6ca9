/*
 * Wraps another metadata manager so that queries take the read lock and changes take the write
 * lock. The queries are get, isDataDefinedAtPath, getChildLocations, isPathDefined,
 * getAllMetadataFiles and getAssociatedMetadata. The changes are set, move, remove,
 * ensurePathsAreDefined and refresh. Both locks come from the decorator's getReadLock and
 * getWriteLock. Each override packages the decorated call in an anonymous callable and hands it to
 * callWithLock, which holds the lock only for that call.
 */
package com.mathworks.toolbox.slproject.project.metadata;

import com.mathworks.toolbox.cmlinkutils.file.FileMover;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.locks.Lock;

/**
 * This will delegate to an inner metadata manager, holding the read or write lock for the duration of each call.
 */
public class SafeMetadataManager extends MetadataManagerDecorator
{
    public SafeMetadataManager(MetadataManager aManager)
    {
        super(aManager);
    }

    /**
     * lock() sits before try, so unlock runs only for a lock actually acquired. The finally
     * releases it even when the call throws ProjectException, which then propagates unchanged.
     */
    private static <T> T callWithLock(Lock aLock, ProjectCallable<T> aCallable) throws ProjectException
    {
        aLock.lock();
        try
        {
            return aCallable.call();
        }
        finally
        {
            aLock.unlock();
        }
    }

    /**
     * Same pattern for calls that throw no checked exception, so refresh and getAllMetadataFiles
     * need not declare ProjectException.
     */
    private static <T> T callWithLock(Lock aLock, ExceptionlessCallable<T> aCallable)
    {
        aLock.lock();
        try
        {
            return aCallable.call();
        }
        finally
        {
            aLock.unlock();
        }
    }

    @Override
    public MetadataNode get(final MetadataPath aPath) throws ProjectException
    {
        return callWithLock(getReadLock(), new ProjectCallable<MetadataNode>()
        {
            public MetadataNode call() throws ProjectException
            {
                // SafeMetadataManager.super reaches the decorator's delegating method; calling get
                // here would re-enter this override and take the lock again without end.
                return SafeMetadataManager.super.get(aPath);
            }
        });
    }

    @Override
    public void set(final Map<MetadataPath, MetadataNode> aDataToSet) throws ProjectException
    {
        callWithLock(getWriteLock(), new ProjectCallable<Void>()
        {
            public Void call() throws ProjectException
            {
                SafeMetadataManager.super.set(aDataToSet);
                // The callable's type is Void, so null is the only value it can return; set
                // discards the result.
                return null;
            }
        });
    }

    @Override
    public void move(final MetadataPath aCurrentPath, final MetadataPath aNewPath, final FileMover aFileMover) throws ProjectException
    {
        callWithLock(getWriteLock(), new ProjectCallable<Void>()
        {
            public Void call() throws ProjectException
            {
                // Moving changes which paths hold data, so it takes the write lock like set and
                // remove.
                SafeMetadataManager.super.move(aCurrentPath, aNewPath, aFileMover);
                return null;
            }
        });
    }

    @Override
    public boolean isDataDefinedAtPath(final MetadataPath aPath) throws ProjectException
    {
        return callWithLock(getReadLock(), new ProjectCallable<Boolean>()
        {
            public Boolean call() throws ProjectException
            {
                return SafeMetadataManager.super.isDataDefinedAtPath(aPath);
            }
        });
    }

    @Override
    public Collection<MetadataPath> getChildLocations(final MetadataPath aPath) throws ProjectException
    {
        return callWithLock(getReadLock(), new ProjectCallable<Collection<MetadataPath>>()
        {
            public Collection<MetadataPath> call() throws ProjectException
            {
                return SafeMetadataManager.super.getChildLocations(aPath);
            }
        });
    }

    @Override
    public void remove(final Collection<MetadataPath> aPathsToRemove) throws ProjectException
    {
        callWithLock(getWriteLock(), new ProjectCallable<Void>()
        {
            public Void call() throws ProjectException
            {
                SafeMetadataManager.super.remove(aPathsToRemove);
                return null;
            }
        });
    }

    @Override
    public void ensurePathsAreDefined(final Collection<MetadataPath> aPaths) throws ProjectException
    {
        callWithLock(getWriteLock(), new ProjectCallable<Void>()
        {
            public Void call() throws ProjectException
            {
                SafeMetadataManager.super.ensurePathsAreDefined(aPaths);
                return null;
            }
        });
    }

    @Override
    public boolean isPathDefined(final MetadataPath aPath) throws ProjectException
    {
        return callWithLock(getReadLock(), new ProjectCallable<Boolean>()
        {
            public Boolean call() throws ProjectException
            {
                return SafeMetadataManager.super.isPathDefined(aPath);
            }
        });
    }

    @Override
    public void refresh()
    {
        // Refresh takes the write lock, so no read runs while the inner manager refreshes.
        callWithLock(getWriteLock(), new ExceptionlessCallable<Void>()
        {
            public Void call()
            {
                SafeMetadataManager.super.refresh();
                return null;
            }
        });
    }

    @Override
    public Collection<File> getAllMetadataFiles()
    {
        // The returned collection is handed out after the lock is released, so any later use of it
        // is outside the lock.
        return callWithLock(getReadLock(), new ExceptionlessCallable<Collection<File>>()
        {
            public Collection<File> call()
            {
                return SafeMetadataManager.super.getAllMetadataFiles();
            }
        });
    }

    @Override
    public Collection<File> getAssociatedMetadata(final MetadataPath aPath) throws ProjectException
    {
        return callWithLock(getReadLock(), new ProjectCallable<Collection<File>>()
        {
            public Collection<File> call() throws ProjectException
            {
                return SafeMetadataManager.super.getAssociatedMetadata(aPath);
            }
        });
    }

    /**
     * Separate interfaces let the compiler pick the callWithLock overload from the anonymous class
     * type. They also keep ProjectException out of the signatures of methods that do not declare
     * it.
     */
    private interface ProjectCallable<T>
    {
        T call() throws ProjectException;
    }

    private interface ExceptionlessCallable<T>
    {
        T call();
    }
}
