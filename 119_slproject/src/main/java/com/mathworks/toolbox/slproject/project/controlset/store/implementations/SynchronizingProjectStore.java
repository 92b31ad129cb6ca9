/*
 * Decorator that serialises changes to the store on one lock while letting reads through directly.
 * Mutating calls (adding and removing top-level projects or entries, and refresh) run through
 * processCommand under the write lock of a ReentrantReadWriteLock, whose read lock is never used.
 * getTopLevelProjects, getEntry and traverseHierarchy run through processQuery without locking,
 * and getConnectivity is not overridden. Each override wraps its super call in an anonymous
 * callable, so both paths take the same shape.
 */
package com.mathworks.toolbox.slproject.project.controlset.store.implementations;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.toolbox.cmlinkutils.types.Change;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.traversal.Processor;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SynchronizingProjectStore extends ProjectStoreDecorator {
    /**
     * The lock is reentrant, so a command started on a thread that already holds it does not block
     * on itself.
     */
    private final Lock fWriteLock = new ReentrantReadWriteLock().writeLock();

    public SynchronizingProjectStore(ProjectStoreManager projectStore) {
        super(projectStore);
    }
    
    /**
     * ProjectCallable may throw ProjectException, while SafeCallable throws nothing. This lets
     * getTopLevelProjects keep its signature free of a throws clause.
     */
    private interface ProjectCallable<T> {
        T call() throws ProjectException;
    }

    private interface SafeCallable<T> {
        T call();
    }

    /**
     * Queries simply run the callable on the calling thread and take no lock, so a query can
     * overlap a command running on another thread.
     */
    private static <T> T processQuery(ProjectCallable<T> query) throws ProjectException {
        return query.call();
    }
    private static <T> T processQuery(SafeCallable<T> query) {
        return query.call();
    }

    /**
     * Off the MATLAB thread, the caller blocks until the lock is free, and the finally block
     * releases it even when the command throws.
     */
    private <T> T processCommand(ProjectCallable<T> command) throws ProjectException {
        if(NativeMatlab.nativeIsMatlabThread()) {
            return processCommandOnMatlabThread(command);
        } else {
            fWriteLock.lock();
            try {
                return command.call();
            } finally {
                fWriteLock.unlock();
            }
        }
    }

    /**
     * On the MATLAB thread the lock is polled in one-second waits instead of being taken with a
     * blocking call. The locked flag records whether tryLock succeeded, so the finally block
     * unlocks only a lock this thread holds; unlocking without holding it would throw
     * IllegalMonitorStateException.
     */
    private <T> T processCommandOnMatlabThread(ProjectCallable<T> command) throws ProjectException {
        boolean locked = false;
        try {
            // Keep MATLAB's event queue moving while waiting for the lock
            while(!fWriteLock.tryLock(1000, TimeUnit.MILLISECONDS)) {
                NativeMatlab.processPendingEvents();
            }
            locked = true;
            return command.call();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new CoreProjectException(e);
        } finally {
            if (locked) {
                fWriteLock.unlock();
            }
        }
    }

    @Override
    public Collection<LoadedProject> getTopLevelProjects() {
        return processQuery(new SafeCallable<Collection<LoadedProject>>() {
            @Override
            public Collection<LoadedProject> call() {
                return SynchronizingProjectStore.super.getTopLevelProjects();
            }
        });
    }

    @Override
    public LoadedProject removeTopLevelProject(final File topLevelProject) throws ProjectException {
        return processCommand(new ProjectCallable<LoadedProject>() {

            @Override
            public LoadedProject call() throws ProjectException {
                return SynchronizingProjectStore.super.removeTopLevelProject(topLevelProject);
            }
        });
    }

    @Override
    public LoadedProject getEntry(final File key) throws ProjectException {
        return processQuery(new ProjectCallable<LoadedProject>() {

            @Override
            public LoadedProject call() throws ProjectException {
                return SynchronizingProjectStore.super.getEntry(key);
            }
        });
    }

    @Override
    public void addEntriesToStore(final Map<File, LoadedProject> newEntries) throws ProjectException {
        processCommand(new ProjectCallable<Void>() {

            @Override
            public Void call() throws ProjectException {
                SynchronizingProjectStore.super.addEntriesToStore(newEntries);
                return null;
            }
        });
    }

    @Override
    public void removeEntriesFromStore(final Collection<File> toRemove) throws ProjectException {
        processCommand(new ProjectCallable<Void>() {

            @Override
            public Void call() throws ProjectException {
                SynchronizingProjectStore.super.removeEntriesFromStore(toRemove);
                return null;
            }
        });
    }

    @Override
    public Change< LoadedProject> refresh() throws ProjectException  {
        return processCommand(new ProjectCallable<Change< LoadedProject>>() {

            @Override
            public Change<LoadedProject> call() throws ProjectException {
                return SynchronizingProjectStore.super.refresh();
            }
        });
    }

    @Override
    public LoadedProject addTopLevelProject(final File toAdd) throws ProjectException {
        return processCommand(new ProjectCallable<LoadedProject>() {

            @Override
            public LoadedProject call() throws ProjectException {
                return SynchronizingProjectStore.super.addTopLevelProject(toAdd);
            }
        });
    }

    @Override
    public void traverseHierarchy(final Processor runOnControlSet) throws ProjectException {
        // Hierarchy traversal is treated as a query, so it runs without taking the lock.
        processQuery(new ProjectCallable<Void>() {

            @Override
            public Void call() throws ProjectException {
                SynchronizingProjectStore.super.traverseHierarchy(runOnControlSet);
                return null;
            }
        });
    }
}
