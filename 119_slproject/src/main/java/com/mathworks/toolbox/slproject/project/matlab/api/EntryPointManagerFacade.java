/*
 * Declares the package-private contract for reading and changing project entry points: renaming
 * them, setting their group or type, looking them up by path or file spec, and creating or
 * removing shortcuts. Every argument is passed as a char array, and any operation may throw
 * MatlabAPIException.
 */
package com.mathworks.toolbox.slproject.project.matlab.api;

import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;

import java.util.Collection;

interface EntryPointManagerFacade
{
    public void setGroup(char[] name, char[] group) throws MatlabAPIException;
    
    public void setName(char[] oldName, char[] newName) throws MatlabAPIException;
    
    public void setType(char[] name, EntryPointType type) throws MatlabAPIException;
    
    public EntryPoint getEntryPoint(char[] path) throws MatlabAPIException;
    
    public Collection<EntryPoint> getEntryPoints() throws MatlabAPIException;
    
    public Collection<EntryPoint> getEntryPoints(char[] fileSpec) throws MatlabAPIException;
    
    /**
     * The two-argument overload takes no name, so naming the new shortcut is left to the
     * implementation.
     */
    public EntryPoint createShortcut(char[] path, char[] groupName) throws MatlabAPIException;
    
    public EntryPoint createShortcut(char[] path, char[] name, char[] group) throws MatlabAPIException;
    
    public void removeShortcut(char[] shortcut, char[] forceRemoval, char[] removeDependencies) throws MatlabAPIException;
}
