package com.mathworks.toolbox.slproject.project.matlab.api.entrypoint;

import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.matlab.api.MatlabAPIException;

import java.util.Collection;

/**
 * This interface represents the API methods offered by Entry Point Manager
 */
public interface EntryPointManagerFacade {

	/**
	 * Returns the Entry Point(file or folder) for the given file or folder path
	 * 
	 * @param abFileOrFolderPath absolute path of file or folder within project scope
	 * 
	 * @throws MatlabAPIException
	 */
	public EntryPoint getEntryPoint(char[] abFileOrFolderPath) throws MatlabAPIException;

	/**
	 * Returns the Entry Points in the project
	 * 
	 * @throws MatlabAPIException
	 */
	public Collection<EntryPoint> getEntryPoints() throws MatlabAPIException;


	/**
	 * Returns collection of Entry Points for a given type of Entry Point
	 * 
	 * @param eType name of the type of Entry Point eg shutdown, startup, basic
	 * 
	 * @throws MatlabAPIException
	 */
	public Collection<EntryPoint> getEntryPoints(char[] eType) throws MatlabAPIException;

	/**
	 * Creates Entry Point based on a project root and absolute file or folder path 
	 * 
	 * @param abProjectRootPath absolute path of project root
	 * 
	 * @param abFileOrFolderPath absolute path of file or folder within project scope
	 * 
	 * @return the created EntryPoint
	 * 
	 * @throws MatlabAPIException
	 */
	public EntryPoint createShortcut(char[] abProjectRootPath, char[] abFileOrFolderPath) throws MatlabAPIException;

	/**
	 * Creates Entry Point based on a project root, absolute file or folder path and the type of Entry Point to create
	 * 
	 * @param abProjectRootPath absolute path of project root
	 * 
	 * @param abFileOrFolderPath absolute path of file or folder within project scope
	 * 
	 * @param eType name of the type of Entry Point eg shutdown, startup, basic
	 * 
	 * @return the created EntryPoint
	 * 
	 * @throws MatlabAPIException
	 */	
	public EntryPoint createShortcut(char[] abProjectRootPath, char[] abFileOrFolderPath, char[] eType) throws MatlabAPIException;

	/**
	 * Sets the group name of the Entry Point specified by the abShortcutPath
	 * 
	 * @param abShortcutPath absolute path of the EntryPoint
	 * 
	 * @param abGroupName group name of the Entry Point
	 * 
	 * @throws MatlabAPIException
	 */	
	public void setGroup(char[] abShortcutPath, char[] abGroupName) throws MatlabAPIException;

	/**
	 * Sets the name of the Entry Point specified by the abShortcutPath
	 * 
	 * @param abShortcutPath absolute path of the EntryPoint
	 * 
	 * @param abName name of the shortcut
	 * 
	 * @throws MatlabAPIException
	 */		
	public void setName(char[] abShortcutPath, char[] abName) throws MatlabAPIException;

	/**
	 * Sets the EntryPoint for the specified type to the entryPoint identified by abShortcutPath
	 * 
	 * @param abShortcutPath absolute path of the EntryPoint
	 * 
	 * @param eType enum class representing type of Entry Point from the following values eg shutdown, startup, basic
	 * 
	 * @throws MatlabAPIException
	 */	
	public void setType(char[] abShortcutPath,EntryPointType eType) throws MatlabAPIException;

	/**
	 * Removes a specified EntryPoint for a particular type
	 * 
	 * @param abProjectRootPath absolute path of the project root
	 * 
	 * @param abFileOrFolderPath absolute path of file or Folder
	 * 
	 * @param eType name of the type of Entry Point eg shutdown, startup, basic
	 * 
	 * @throws MatlabAPIException
	 */	
	public void removeShortcut(char[] abProjectRootPath, char[] abFileOrFolderPath, char[] eType) throws MatlabAPIException;
}
