/*
 * Pass-through wrapper for an EntryPointManager: each method calls the same method on the wrapped
 * manager with the same arguments and returns its result, with no checks or state of its own. A
 * subclass can override individual entry point or group operations while the others keep the
 * wrapped behaviour. It sits in the label package but deals only with entry points.
 */
package com.mathworks.toolbox.slproject.project.metadata.label;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointGroup;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointGroupDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;

import java.io.File;
import java.util.Collection;

public class EntryPointManagerDecorator implements EntryPointManager {

    private final EntryPointManager fEntryPointManager;

    public EntryPointManagerDecorator(EntryPointManager entryPointManager) {
        fEntryPointManager = entryPointManager;
    }

    @Override
    public void setEntryPoint(EntryPoint entryPoint) throws ProjectException {
        // A ProjectException thrown by the wrapped manager propagates unchanged, as in every other
        // method here.
        fEntryPointManager.setEntryPoint(entryPoint);
    }

    @Override
    public Collection<EntryPoint> getEntryPoints() throws ProjectException {
        return fEntryPointManager.getEntryPoints();
    }

    @Override
    public void removeEntryPoint(File file) throws ProjectException {
        // Entry points are addressed by File here and in getEntryPoint, whereas groups are passed
        // as EntryPointGroup objects.
        fEntryPointManager.removeEntryPoint(file);
    }

    @Override
    public void renameEntryPointGroup(EntryPointGroup group, String newGroupName) throws ProjectException {
        fEntryPointManager.renameEntryPointGroup(group, newGroupName);
    }

    @Override
    public Collection<EntryPointGroup> getEntryPointGroups() throws ProjectException {
        return fEntryPointManager.getEntryPointGroups();
    }

    @Override
    public void deleteEntryPointGroup(EntryPointGroup group) throws ProjectException {
        fEntryPointManager.deleteEntryPointGroup(group);
    }

    @Override
    public void createEntryPointGroup(EntryPointGroupDefinition entryPointGroupDefinition) throws ProjectException {
        // Creation returns nothing, so a caller wanting the new group has to find it through
        // getEntryPointGroups.
        fEntryPointManager.createEntryPointGroup(entryPointGroupDefinition);
    }

    @Override
    public EntryPoint getEntryPoint(File file) throws ProjectException {
        return fEntryPointManager.getEntryPoint(file);
    }
}
