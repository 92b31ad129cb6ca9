/*
 * Holds loaded projects in two maps keyed by project file: every project known to the store, which
 * HierarchicalProjectStore fills and prunes through addEntriesToStore and removeEntriesFromStore,
 * and the subset registered as top level. A new top-level project reuses a stored entry that
 * loaded successfully, or else is loaded from its file through the given loader. With debug on,
 * the display calls print key sets to standard output.
 */
package com.mathworks.toolbox.slproject.project.controlset.store.implementations;

import com.mathworks.toolbox.cmlinkutils.types.Change;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.ProjectStore;
import com.mathworks.toolbox.slproject.project.controlset.store.SuccessfullyLoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.traversal.Processor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BasicInMemoryProjectStore implements ProjectStoreManager
{
    /**
     * Every project known to the store, top level or referenced, keyed by its file.
     */
    private final Map<File, LoadedProject> fControlSets;
    private final Map<File, LoadedProject> fRoots;
    private final boolean fDebug;
    private final ProjectControlSetLoader fControlSetLoader;

    public BasicInMemoryProjectStore(ProjectControlSetLoader controlSetLoader)
    {
        this(controlSetLoader, false);
    }

    public BasicInMemoryProjectStore(ProjectControlSetLoader controlSetLoader, boolean debug)
    {
        fDebug = debug;
        // ConcurrentHashMap rejects null keys and values, so neither a null file nor a null
        // project can be stored.
        fControlSets = new ConcurrentHashMap<File, LoadedProject>();
        fRoots = new ConcurrentHashMap<File, LoadedProject>();
        fControlSetLoader = controlSetLoader;
    }

    public Collection<LoadedProject> getTopLevelProjects()
    {
        // Returns a copy, so callers can iterate while roots are added or removed.
        return new ArrayList<LoadedProject>(fRoots.values());
    }

    private void display(String s)
    {
        if (fDebug)
        {
            System.out.println(s);
        }
    }

    public LoadedProject addTopLevelProject(File projectFile) throws ProjectException
    {
        LoadedProject existingProject = fControlSets.get(projectFile); //is this project already in the store?

        // An entry that failed to load is not reused: the file is loaded again and only fRoots
        // gets the new object; HierarchicalProjectStore's refresh later swaps it into
        // fControlSets.
        if(existingProject!=null && existingProject.successfullyLoaded())
        {
            //Raise the top level flag.
            existingProject.getProjectControlSet().raiseToTopLevel();
            fRoots.put(projectFile, existingProject); //add project to top level projects
            return existingProject;
        }

        // Loader exceptions propagate and leave both maps unchanged.
        LoadedProject newProject = new SuccessfullyLoadedProject(fControlSetLoader.load(projectFile, true));
        fRoots.put(projectFile, newProject); //add project to top level projects
        display(fRoots.keySet()+" + "+projectFile);
        display(" = " + fRoots.keySet()+"\n");
        return newProject;
    }

    public LoadedProject removeTopLevelProject(File projectFile) throws ProjectException
    {
        display(fRoots.keySet()+" - "+projectFile);
        try
        {
            // Only the top-level map changes; the project stays in fControlSets until
            // removeEntriesFromStore drops it. Returns null when the file was not top level.
            return fRoots.remove(projectFile);
        }
        finally
        {
            display(" = "+fRoots.keySet()+"\n");
        }
    }

    public Change<LoadedProject> refresh() throws ProjectException
    {
        return null;
    }

    public LoadedProject getEntry(File path)
    {
        return fControlSets.get(path);
    }

    public void addEntriesToStore(Map<File,LoadedProject> update) throws ProjectException
    {
        if(!update.isEmpty())
        {
            display(fControlSets.keySet()+"  + "+update.keySet());
        }
        // Entries whose file is already present replace the old project.
        fControlSets.putAll(update);
        if(!update.isEmpty())
        {
            display(" = " + fControlSets.keySet()+"\n");
        }
    }

    public void removeEntriesFromStore(Collection<File> garbage)
    {
        if(!garbage.isEmpty())
        {
            display(fControlSets.keySet() + "  - " + garbage);

        }
        for (File path : garbage)
        {
            // Files not in the store are ignored.
            fControlSets.remove(path);
        }
        if(!garbage.isEmpty())
        {
            display(" = " + fControlSets.keySet()+"\n");
        }
    }

    @Override
    public void traverseHierarchy(Processor processor) throws ProjectException
    {

    }

    @Override
    public void addListener(ProjectStore.Listener listener)
    {

    }

    @Override
    public void removeListener(ProjectStore.Listener listener)
    {

    }

    public Map<LoadedProject, Collection<LoadedProject>> getConnectivity()
    {
        throw new UnsupportedOperationException();
    }
}
