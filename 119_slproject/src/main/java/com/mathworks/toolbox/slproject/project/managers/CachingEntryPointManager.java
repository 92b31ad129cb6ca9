/*
 * Wraps an entry point manager and serves lookups from a map of file to entry point, guarded by a
 * read/write lock. Each mutating call delegates to the wrapped manager and then rebuilds the whole
 * map while still holding the write lock. getEntryPoints fills the map the first time it is
 * called. getEntryPoint never fills it, so it returns null for every file until updateCache or
 * getEntryPoints has run.
 */
package com.mathworks.toolbox.slproject.project.managers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointGroup;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointGroupDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointUtils;
import com.mathworks.toolbox.slproject.project.metadata.label.EntryPointManagerDecorator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CachingEntryPointManager extends EntryPointManagerDecorator
{
	/**
	 * Volatile, so a thread sees the flag set by another thread without taking the lock; it only
	 * changes from false to true inside updateCache.
	 */
	private volatile boolean fAccessed = false;

	private final Lock fReadLock;
	private final Lock fWriteLock;
	private final Map<File, EntryPoint> fEntryPointCache = new HashMap<File, EntryPoint>();

	public CachingEntryPointManager(EntryPointManager baseEntryPointManager)
	{
		super(baseEntryPointManager);
		// A reentrant lock is needed because the mutators hold the write lock and then call
		// updateCache, which takes the same write lock again.
		final ReadWriteLock lock = new ReentrantReadWriteLock();
		fReadLock = lock.readLock();
		fWriteLock = lock.writeLock();
	}

	public void updateCache() throws ProjectException
	{
		fWriteLock.lock();
		try
		{
			fEntryPointCache.clear();
			// Replaces the whole cache with a lookup table built from the wrapped manager's
			// current entry points, so no stale entries survive a removal.
			fEntryPointCache.putAll(EntryPointUtils.createEntryPointFileLut(super.getEntryPoints()));
			fAccessed = true;
		}
		finally
		{
			fWriteLock.unlock();
		}
	}

	@Override
	public EntryPoint getEntryPoint(File f) throws ProjectException
	{
		fReadLock.lock();
		try
		{
			return fEntryPointCache.get(f);
		}
		finally
		{
			fReadLock.unlock();
		}
	}

	@Override
	public void setEntryPoint(EntryPoint entryPoint) throws ProjectException
	{
		fWriteLock.lock();
		try
		{
			// Delegating and rebuilding under one write lock means readers never see the wrapped
			// manager and the cache out of step.
			super.setEntryPoint(entryPoint);
			updateCache();
		}
		finally
		{
			fWriteLock.unlock();
		}
	}

	@Override
	public Collection<EntryPoint> getEntryPoints() throws ProjectException
	{
		// The flag is read without the lock; once updateCache has run, later calls go straight to
		// the read path.
		if (!fAccessed)
		{
			fWriteLock.lock();
			try
			{
				updateCache();
			}
			finally
			{
				fWriteLock.unlock();
			}
		}

		// The read lock is taken only after the write lock has been released.
		fReadLock.lock();
		try
		{
			// Returns a new list, so callers can change it without touching the cache; its order
			// follows the HashMap and is unspecified.
			final Collection<EntryPoint> entryPointCollection = new ArrayList<EntryPoint>();
			entryPointCollection.addAll(fEntryPointCache.values());
			return entryPointCollection;
		}
		finally
		{
			fReadLock.unlock();
		}
	}

	@Override
	public void removeEntryPoint(File entryPointFile) throws ProjectException
	{
		fWriteLock.lock();
		try
		{
			super.removeEntryPoint(entryPointFile);
			updateCache();
		}
		finally
		{
			fWriteLock.unlock();
		}
	}

	@Override
	public void renameEntryPointGroup(EntryPointGroup oldGroupdef, String newGroupName) throws ProjectException
	{
		fWriteLock.lock();
		try
		{
			super.renameEntryPointGroup(oldGroupdef, newGroupName);
			updateCache();
		}
		finally
		{
			fWriteLock.unlock();
		}
	}

	@Override
	public void deleteEntryPointGroup(EntryPointGroup groupDef) throws ProjectException
	{
		fWriteLock.lock();
		try
		{
			super.deleteEntryPointGroup(groupDef);
			updateCache();
		}
		finally
		{
			fWriteLock.unlock();
		}
	}

	@Override
	public void createEntryPointGroup(EntryPointGroupDefinition groupDefinition) throws ProjectException
	{
		fWriteLock.lock();
		try
		{
			super.createEntryPointGroup(groupDefinition);
			updateCache();
		}
		finally
		{
			fWriteLock.unlock();
		}
	}
}
