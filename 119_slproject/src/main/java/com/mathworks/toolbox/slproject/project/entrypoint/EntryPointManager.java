/*
 * Contract for storing and querying a project's entry points, which are keyed by file, and their
 * groups.
 */
package com.mathworks.toolbox.slproject.project.entrypoint;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.io.File;
import java.util.Collection;

public interface EntryPointManager
{
	/**
	 * EntryPointUtils stores edits by passing a new EntryPointDefinition copy here.
	 */
	void setEntryPoint(EntryPoint entryPoint) throws ProjectException;
	
	Collection<EntryPoint> getEntryPoints() throws ProjectException;
	
	EntryPoint getEntryPoint(File file) throws ProjectException;
	
	void removeEntryPoint(File file) throws ProjectException;
	
	Collection<EntryPointGroup> getEntryPointGroups() throws ProjectException;
	
	void deleteEntryPointGroup(EntryPointGroup entryPointGroup) throws ProjectException;
	
	/**
	 * EntryPointUtils.createGroup looks the group up by name right after this call.
	 */
	void createEntryPointGroup(EntryPointGroupDefinition entryPointGroupDefinition) throws ProjectException;
	
	void renameEntryPointGroup(EntryPointGroup entryPointGroup, String name) throws ProjectException;
}
