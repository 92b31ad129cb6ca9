/*
 * Forwards every entry point operation unchanged to a wrapped EntryPointManagerFacade, passing
 * arguments and results straight through. Because neither the class nor its methods are final, a
 * subclass can override single methods to add behaviour around a call while inheriting plain
 * delegation for the rest. Exceptions thrown by the delegate propagate to the caller unchanged.
 */
package com.mathworks.toolbox.slproject.project.matlab.api;

import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;

import java.util.Collection;

class EntryPointManagerFacadeDecorator implements EntryPointManagerFacade
{
    /**
     * Wrapped facade that receives every call; it is set once at construction and never replaced.
     */
    private final EntryPointManagerFacade fDelegate;
    
    /**
     * The delegate is stored without a null check, so a null delegate fails only on the first
     * forwarded call, with a NullPointerException.
     */
    EntryPointManagerFacadeDecorator(final EntryPointManagerFacade delegate)
    {
        fDelegate = delegate;
    }

    
    @Override
    public void setGroup(final char[] name, final char[] group) throws MatlabAPIException
    {
        fDelegate.setGroup(name, group);
    }

    @Override
    public void setName(final char[] oldName, final char[] newName) throws MatlabAPIException
    {
        fDelegate.setName(oldName, newName);
    }

    @Override
    public void setType(final char[] name, final EntryPointType type) throws MatlabAPIException
    {
        fDelegate.setType(name, type);
    }

    @Override
    public EntryPoint getEntryPoint(final char[] path) throws MatlabAPIException
    {
        return fDelegate.getEntryPoint(path);
    }

    @Override
    public Collection<EntryPoint> getEntryPoints() throws MatlabAPIException
    {
        return fDelegate.getEntryPoints();
    }

    @Override
    public Collection<EntryPoint> getEntryPoints(final char[] fileSpec) throws MatlabAPIException
    {
        return fDelegate.getEntryPoints(fileSpec);
    }

    @Override
    public EntryPoint createShortcut(final char[] path, final char[] groupName) throws MatlabAPIException
    {
        return fDelegate.createShortcut(path, groupName);
    }
    
    @Override
    public EntryPoint createShortcut(char[] path, char[] name, char[] group) throws MatlabAPIException
    {
        return fDelegate.createShortcut(path, name, group);
    }

    /**
     * The force and dependency flags are handed on exactly as given; this class never reads them.
     */
    @Override
    public void removeShortcut(final char[] shortcut, final char[] forceRemoval, final char[] removeDependencies) throws MatlabAPIException
    {
        fDelegate.removeShortcut(shortcut, forceRemoval, removeDependencies);
    }
}
