/*
 * Caches three per-file answers from the decorated project manager, keyed by absolute path:
 * whether a file is in the project, whether it counts as a directory, and a folder's child project
 * files. Lookups read the maps without locking and fill a missing entry under fCacheWriteLock.
 * refresh, move, touch, add and remove clear every map under the same lock before delegating.
 * Reference adds and removes made through getProjectReferenceManager clear the maps afterwards.
 * The lock is the intrinsic monitor and is reentrant, so these methods can call clearCache and the
 * lookups while already holding it.
 */
package com.mathworks.toolbox.slproject.project.managers;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReference;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReferenceManager;
import com.mathworks.toolbox.slproject.project.references.project.ProjectReferenceManagerDecorator;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProjectStatusCachingProjectManager extends ProjectManagerDecorator
{
    /**
     * ConcurrentHashMap lets the unlocked get calls run alongside locked writers. It rejects null
     * keys and values, so the delegate must return non-null answers for the stored results.
     */
    private final Map<String, Boolean> fCachedInProjectStatus = new ConcurrentHashMap<>();
    private final Map<String, Collection<File>> fCachedChildProjectFiles = new ConcurrentHashMap<>();
    private final Map<String, Boolean> fCachedIsDefinedAsDir = new ConcurrentHashMap<>();
    private final Object fCacheWriteLock = new Object();

    public ProjectStatusCachingProjectManager(ProjectManager decorated)
    {
        super(decorated);
    }

    private void clearCache()
    {
        // Clears all three maps as one step under the lock, so a fill cannot interleave between
        // them.
        synchronized (fCacheWriteLock){
            fCachedInProjectStatus.clear();
            fCachedChildProjectFiles.clear();
            fCachedIsDefinedAsDir.clear();
        }
    }

    @Override public void refresh() throws ProjectException
    {
        synchronized (fCacheWriteLock)
        {
            // The finally block clears the cache even when the delegate's refresh throws. Holding
            // the lock throughout keeps other threads from refilling the maps from state that is
            // still mid-refresh.
            try{
                super.refresh();
            }
            finally{
                clearCache();
            }
        }
    }

    @Override
    public boolean isDirectory(File pFile) throws ProjectException
    {
        Boolean isDir = fCachedIsDefinedAsDir.get(pFile.getAbsolutePath());
        if(isDir == null)
        {
            // Computes and stores under the lock without re-checking the map first. A thread that
            // waited on the lock recomputes the value and overwrites the entry with the same
            // answer.
            synchronized (fCacheWriteLock)
            {
                isDir = super.isDirectory(pFile);
                fCachedIsDefinedAsDir.put(pFile.getAbsolutePath(), isDir);
            }
        }
        return isDir;
    }

    @Override
    public boolean isFileInProject(File file) throws ProjectException
    {
        Boolean inProject = fCachedInProjectStatus.get(file.getAbsolutePath());
        if (inProject == null){
            synchronized (fCacheWriteLock)
            {
                // Checked again under the lock so a thread that waited while another filled the
                // entry reuses it instead of calling the delegate a second time.
                inProject = fCachedInProjectStatus.get(file.getAbsolutePath());
                if (inProject  == null)
                {
                    inProject = super.isFileInProject(file);
                    fCachedInProjectStatus.put(file.getAbsolutePath(), inProject);
                }
            }
        }
        return inProject;
    }

    @Override
    public Collection<File> getChildProjectFiles(File pFolder) throws ProjectException
    {
        Collection<File> childFiles = fCachedChildProjectFiles.get(pFolder.getAbsolutePath());
        if(childFiles == null){
            synchronized (fCacheWriteLock)
            {
                // The delegate's collection is stored and handed to every later caller for this
                // folder until the cache is cleared.
                childFiles = super.getChildProjectFiles(pFolder);
                fCachedChildProjectFiles.put(pFolder.getAbsolutePath(), childFiles);
            }
        }
        return childFiles;
    }

    @Override
    public void move(File pFileInProject, File pNewLocation, Attribute... pAttributes) throws ProjectException
    {
        synchronized (fCacheWriteLock)
        {
            // Clears before moving so no stale entry survives the move. The three lookups after it
            // then re-enter the lock and repopulate it.
            clearCache();
            super.move(pFileInProject, pNewLocation, pAttributes);
            // Warm the cache on the new and old locations
            this.isFileInProject(pNewLocation.getParentFile());
            this.isFileInProject(pNewLocation);
            this.isFileInProject(pFileInProject);
        }
    }

    @Override
    public void touch(Collection<File> pFiles)
    {
        synchronized (fCacheWriteLock)
        {
            clearCache();
            super.touch(pFiles);
        }
    }

    @Override
    public Collection<File> add(Collection<File> pFilesToAdd, Attribute... pAttributes) throws ProjectException
    {
        synchronized (fCacheWriteLock)
        {
            clearCache();
            return super.add(pFilesToAdd, pAttributes);
        }
    }

    @Override
    public Collection<File> remove(Collection<File> pFilesToRemove, Attribute... pAttributes) throws ProjectException
    {
        synchronized (fCacheWriteLock)
        {
            clearCache();
            return super.remove(pFilesToRemove, pAttributes);
        }
    }

    @Override
    public ProjectReferenceManager getProjectReferenceManager(){
        // Each call returns a new anonymous decorator. It clears the whole cache only after the
        // delegate's add or remove returns, so if the delegate throws, the cache is left as it
        // was.
        return new ProjectReferenceManagerDecorator(super.getProjectReferenceManager()){
            @Override public void addReferences(final Collection<ProjectReference> references) throws ProjectException
            {
                super.addReferences(references);
                // TODO: Could be more fine grained
                clearCache();
            }

            @Override
            public void removeReferences(Collection<ProjectReference> references) throws ProjectException
            {
                super.removeReferences(references);
                // TODO: Could be more fine grained
                clearCache();
            }
        };
    }

}
