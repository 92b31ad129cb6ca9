package com.mathworks.toolbox.slproject.project.util.file;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.hierarchy.TraversalTerminator;
import com.mathworks.util.collections.CopyOnWriteList;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * This class implements a mechanism designed to help add files to the project.
 * The class provides the user of the class with information about which files
 * or folders are not currently under project management and allows those
 * files to be added to the project.  A listener can be attached to the class
 * that will provide notifications to the user interface when and if
 * certain processes start and stop.
 */
public class ProjectFileAdder
{
    /**
     * The project manager is the single source of truth for which files are managed; this class
     * only tracks the unmanaged listing and the queue.
     */
    private final ProjectManager fProjectManager;
    private final Collection<File> fFilesToAdd;
    private final Collection<File> fUnmanagedFiles;
    private final Collection<Listener> fListeners;
    /**
     * Captured once at construction and used by add(File) to keep the project root itself out of
     * the queue.
     */
    private final File fRoot;
    private final ResetableTerminator fTerminator;
    
    public ProjectFileAdder(final ProjectManager projectManager)
    {
        fFilesToAdd = new HashSet<>();
        fUnmanagedFiles = new HashSet<>();
        fListeners = new CopyOnWriteList();
        fTerminator = new ResetableTerminator();
        fProjectManager = projectManager;
        fRoot = projectManager.getProjectRoot();
    }
    
    /**
     * 
     * @return the root location of the project that this adder is assigned to.
     */
    public File getRoot()
    {
        return fProjectManager.getProjectRoot();
    }
    
    /**
     * 
     * Add a listener to this class.  The listeners provide information when
     * certain actions / processes occur in this class.
     * 
     * @param listener that will be notified of other events.
     */
    public void add(final Listener listener)
    {
        fListeners.add(listener);
    }
    
    /**
     * 
     * Remove a listener to this class.  The listeners provide information when
     * certain actions / processes occur in this class.
     * 
     * @param listener that will be removed;
     */
    public void remove(final Listener listener)
    {
        fListeners.remove(listener);
    }
    
    /**
     * 
     * @return a list of all unmanaged files and folders within the project.
     */
    public Collection<File> getUnmanagedFiles()
    {
        // Returns a copy, so callers get a snapshot and cannot change the internal set.
        return new ArrayList<>(fUnmanagedFiles);
    }
    
    /**
     * 
     * @return a list of all files that are queued to be added to the project via
     * the user interface.  These files may or may not be under project management
     * at the current time.  If the user interface has a list of the files that they
     * intend to add and they refresh the list of unmanaged files then this list will
     * not necessarily be a subset of the unmanaged files list.
     */
    public Collection<File> getFilesToAdd()
    {
        return new ArrayList<>(fFilesToAdd);
    }
    
    /**
     * 
     * Add a file to the internal list of files which will be added to the project.
     * This method does not actually add this file to the project.  The actual
     * adding of files to the project happens through the addFiles method.
     * 
     * @param file to queue to be added to the project.
     */
    public void add(final File file)
    {
        // The root is never queued. File.equals compares path names, so only the same path
        // spelling as the root is rejected.
        if(file.equals(fRoot))
        {
            return;
        }
        // Backed by a HashSet, so queuing the same file twice has no extra effect.
        fFilesToAdd.add(file);
    }
    
    /**
     * 
     * Remove a file from the internal list of files to be added.  This method
     * does not actually remove this file from the project because this file
     * should not be in the project if it is on the list.
     * 
     * @param file that should be removed from the list.
     */
    public void remove(final File file)
    {
        fFilesToAdd.remove(file);
    }
    
    /**
     * 
     * Tell the listing to stop if it is in the process of refreshing.
     */
    public void cancel()
    {
        // refresh() clears this flag when it starts, so cancel only affects a listing that is
        // already running.
        fTerminator.terminate();
    }
    
    /**
     * 
     * Refresh the list of unmanaged files and folders for the project defined
     * for this class.  This method will attempt to preserve files that are already
     * on the list of files to add the project.  Hence, files that still exist and
     * are still unmanaged will not be required to be added again to the old list.
     * @throws ProjectException 
     */
    public void refresh() throws ProjectException
    {
        // Once refreshStarted is sent, refreshEnded is always sent from the finally block, even if
        // the listing throws.
        broadcast(new ListenerAction() {
            @Override public void run(final Listener listener) {
                listener.refreshStarted();
            }
        });
        try
        {
            // Cleared before listing so that an earlier cancel does not stop this refresh.
            fTerminator.reset();

            final Collection<File> currentUnmanaged = ProjectFolderUtils.listUnmanagedFilesRecursively(fProjectManager, fTerminator);
            // Files unmanaged last time but absent now are dropped from the queue. Example: old
            // {a,b}, current {b,c} gives {a}, so a is unqueued. Queued files never seen as
            // unmanaged stay.
            final Collection<File> noLongerUnmanaged = new HashSet<>(fUnmanagedFiles);
            noLongerUnmanaged.removeAll(currentUnmanaged);
            fFilesToAdd.removeAll(noLongerUnmanaged);
            // The sets are only updated after the listing returns, so if it throws, both the old
            // listing and the queue are kept.
            fUnmanagedFiles.clear();
            fUnmanagedFiles.addAll(currentUnmanaged);
        }
        finally
        {
            broadcast(new ListenerAction() {
                @Override public void run(final Listener listener) {
                    listener.refreshEnded();
                }
            });
        }
    }
    
    public void broadcast(final ListenerAction action)
    {
        // Listeners run on the calling thread in order; an exception from one stops the rest.
        for(final Listener listener: fListeners)
        {
            action.run(listener);
        }
    }
    
    /**
     * Adds the files queued through the 'add' method to the project.
     */
    public void addFiles() throws ProjectException
    {
        // Nothing queued means the project manager is not called. The queue is not cleared here; a
        // later refresh() drops entries that are no longer unmanaged.
        if(fFilesToAdd.isEmpty())
        {
            return;
        }
        fProjectManager.add(fFilesToAdd);
    }
    
    private class ResetableTerminator implements TraversalTerminator
    {
        /**
         * Volatile so that a cancel from another thread is seen by the traversal thread.
         */
        private volatile boolean fStop = false;
        
        @Override public Boolean run()
        {
            return fStop;
        }
        
        public void terminate()
        {
            fStop = true;
        }
        
        public void reset()
        {
            fStop = false;
        }
    }
    
    public interface Listener
    {
        public abstract void refreshStarted();
        
        public abstract void refreshEnded();
    }
    
    private interface ListenerAction
    {
        public void run(final Listener listener);
    }
}
