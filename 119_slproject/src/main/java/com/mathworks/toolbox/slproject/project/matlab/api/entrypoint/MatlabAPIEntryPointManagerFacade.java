package com.mathworks.toolbox.slproject.project.matlab.api.entrypoint;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.entrypoint.initialization.menu.AddFileInitializationAction;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointCommand;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointGroup;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointGroupDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointUtils;
import com.mathworks.toolbox.slproject.project.entrypoint.MutableEntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.commanddefinitions.set.CommandSet;
import com.mathworks.toolbox.slproject.project.matlab.api.MatlabAPIEntryPointUtils;
import com.mathworks.toolbox.slproject.project.matlab.api.MatlabAPIException;
import com.mathworks.toolbox.slproject.project.matlab.api.MatlabAPIProjectManagerFacade;
import com.mathworks.toolbox.slproject.project.matlab.api.MatlabAPIUtils;
import com.mathworks.toolbox.slproject.project.matlab.api.ProjectManagerCallProcessor;
import com.mathworks.toolbox.slproject.project.matlab.api.exception.ShutdownFileIsNotMATLABCode;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.io.File;
import java.util.Collection;

/**
 * Wrapper class for com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager
 */
public class MatlabAPIEntryPointManagerFacade implements EntryPointManagerFacade {

	private final EntryPointManager fEntryPointManager;
	private final File fProjectRoot;
	private final ProjectManagerCallProcessor fCallProcessor;
	
	/**
	 * The manager and project root are fetched once, through the call processor, and cached. Later
	 * calls work on these values rather than asking the project manager again.
	 */
	public MatlabAPIEntryPointManagerFacade(ProjectManagerCallProcessor processor) throws MatlabAPIException {
		fCallProcessor = processor;
		fEntryPointManager = fCallProcessor.process(new ProjectManagerCallProcessor.ProjectCall<EntryPointManager>(){
			public EntryPointManager call(ProjectManager projectManager) throws ProjectException {
				return projectManager.getEntryPointManager();
			}			
		});
		fProjectRoot = fCallProcessor.process(new ProjectManagerCallProcessor.ProjectCall<File>(){
			public File call(ProjectManager projectManager) throws ProjectException {
				return projectManager.getProjectRoot();
			}			
		});
	}
	
	/**
	 * @param abFileOrFolderPath absolute path of file or folder within project scope
	 */
	@Override
	public EntryPoint getEntryPoint(final char[] abFileOrFolderPath) throws MatlabAPIException {	
		// The path is used as given, with no resolution against a project root and no existence
		// check.
		final File file = new File(new String(abFileOrFolderPath));
		
		return fCallProcessor.process(new MatlabAPIUtils.MatlabAPIJavaCall<EntryPoint>() {
			public EntryPoint call() throws ProjectException {
				return fEntryPointManager.getEntryPoint(file);
			}
		});
	}

	/**
	 * Returns the visible Entry Points in the project
	 */
	@Override
	public Collection<EntryPoint>  getEntryPoints() throws MatlabAPIException {
		return fCallProcessor.process(new MatlabAPIUtils.MatlabAPIJavaCall<Collection<EntryPoint>>() {
			public Collection<EntryPoint> call() throws ProjectException {
				// A hidden entry point is mapped to null instead of being returned, so only
				// visible entry points are meant to reach the caller.
				return  ListTransformer.transform(fEntryPointManager.getEntryPoints(), new SafeTransformer<EntryPoint, EntryPoint>() {
					@Override
					public EntryPoint transform(EntryPoint ep) {
						return ep.isVisible() ? ep : null;
					}
				});
			}
		});		
	} 

	/**
	 * @param eType -  Basic, Shutdown etc.
	 * 
	 **/
	@Override
	public Collection<EntryPoint> getEntryPoints(final char[] eType) throws MatlabAPIException {
	    return fCallProcessor.process(new MatlabAPIUtils.MatlabAPIJavaCall<Collection<EntryPoint>>() {
			public Collection<EntryPoint> call() throws ProjectException {
			// Unlike getEntryPoints(), this returns the entry point of every command of the named
			// type, hidden ones included.
			return  ListTransformer.transform(CommandSet.newInstance(MatlabAPIEntryPointUtils.getFromMatlabName(new String(eType)),fEntryPointManager ).getCommands(), 
					new SafeTransformer<EntryPointCommand, EntryPoint>() {
				@Override
				public EntryPoint transform(EntryPointCommand epc) {
					return  epc.getEntryPoint();
				}
			});
		}
	});

	}
	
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
	public EntryPointDefinition createShortcut(final char[] abProjectRootPath, final char[] abFileOrFolderPath) throws MatlabAPIException {

		final File file = new File(new String(abFileOrFolderPath));
		
		// Resolution runs before the processed call, so a path that fails the existence check
		// stops before any entry point is written.
		final File shortcutFile = MatlabAPIProjectManagerFacade.resolveFileWithExistenceCheck(new String(abProjectRootPath),file, fCallProcessor);		
	    return fCallProcessor.process(new MatlabAPIUtils.MatlabAPIJavaCall<EntryPointDefinition>() {
	        public EntryPointDefinition call() throws ProjectException {
	
	        	// An existing entry point is copied so its other settings are kept and only its
	        	// visibility changes.
	        	EntryPoint extantEntryPoint = fEntryPointManager.getEntryPoint(shortcutFile);
	        	MutableEntryPoint mutableEP = extantEntryPoint == null
	        			? new EntryPointDefinition(shortcutFile)
	        			: new EntryPointDefinition(extantEntryPoint);
	        	// setIsVisible returns the entry point to use, so its result is reassigned rather
	        	// than discarded.
	        	mutableEP = mutableEP.setIsVisible(true);
	        	fEntryPointManager.setEntryPoint(mutableEP);

	            // Re-read after storing, so the caller gets what the manager now holds, wrapped in
	            // a new definition.
	            return new EntryPointDefinition(fEntryPointManager.getEntryPoint(shortcutFile));
	        }
	    });
	}
	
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
	public EntryPoint createShortcut(final char[] abProjectRootPath, final char[] abFileOrFolderPath, final char[] eType) throws MatlabAPIException {

		final File file = new File(new String(abFileOrFolderPath));
		final File shortcutFile = MatlabAPIProjectManagerFacade.resolveFileWithExistenceCheck(
				new String(abProjectRootPath),file, fCallProcessor);

	    return fCallProcessor.process(new MatlabAPIUtils.MatlabAPIJavaCall<EntryPoint>() {
	        public EntryPoint call() throws ProjectException {
	        	EntryPointType entryPointType = MatlabAPIEntryPointUtils.getFromMatlabName(new String(eType));
	        	
	        	// Shutdown entry points must be MATLAB code. The check runs before anything is
	        	// stored, so a rejected file leaves the project unchanged.
	        	if ( entryPointType == EntryPointType.SHUTDOWN && !AddFileInitializationAction.isMatlabCode(shortcutFile)){
	        		throw new ShutdownFileIsNotMATLABCode();
	        	}
	        	
	        	EntryPoint extantEntryPoint = fEntryPointManager.getEntryPoint(shortcutFile);
	        	// A new entry point created only to carry a type starts hidden. An existing one
	        	// keeps its visibility, so this never hides a shortcut made by the two-argument
	        	// createShortcut.
	        	MutableEntryPoint mutableEP = extantEntryPoint == null
	        			? new EntryPointDefinition(shortcutFile).setIsVisible(false)
	        			: new EntryPointDefinition(extantEntryPoint);
	        	
	        	// Set entry point type for the given path
	        	mutableEP.setType(entryPointType);

	        	// Store the entry point and update its initialization
	        	EntryPointUtils.syncInitialization(mutableEP, fEntryPointManager);
	        	
	            // Returns the manager's stored entry point, not mutableEP.
	            return fEntryPointManager.getEntryPoint(shortcutFile);
	        }
	    });
	}
	
	
	/**
	 * Sets the group name of the Entry Point specified by the abFileOrFolderPath
	 * 
	 * @param abFileOrFolderPath absolute path of file or folder within project scope
	 * 
	 * @param abGroupName group name of the Entry Point
	 * 
	 * @throws MatlabAPIException
	 */	
	public void setGroup(final char[] abFileOrFolderPath, final char[] abGroupName) throws MatlabAPIException {
		
		final File file = new File(new String(abFileOrFolderPath));
		final String groupName = new String(abGroupName);
	    fCallProcessor.process(new MatlabAPIUtils.MatlabAPIJavaCall<Void>() {
	        public Void call() throws ProjectException {
	        	EntryPoint entryPoint = fEntryPointManager.getEntryPoint(file);
	        	EntryPointDefinition entryPointDefiniton = new EntryPointDefinition(entryPoint);
	        	// The localized "no group" label is reserved, and the comparison is exact and
	        	// case-sensitive. Passing that label clears the group instead of creating a group
	        	// with that name.
	        	if(!groupName.equals(SlProjectResources.getString("Tab.SimulinkProjectShortcuts.NoGroupName"))) {	        		
	        		// A group name not yet in the project creates a new group, so an unknown name
	        		// does not make this call fail.
	        		EntryPointGroup group = EntryPointUtils.getGroupByName(fEntryPointManager, groupName);
	        		if(group == null) {
	        			EntryPointGroupDefinition groupDefinition = new EntryPointGroupDefinition(groupName);
	        			group = EntryPointUtils.createGroup(fEntryPointManager, groupDefinition);
	        		}
	        		entryPointDefiniton.setGroup(group);
	        	}else {
	        		entryPointDefiniton.setGroup(null);
	        	}
	        	fEntryPointManager.setEntryPoint(entryPointDefiniton);
	        	return null;
	        }		
	    });		
	}

	/**
	 * Sets the name of the Entry Point specified by the abFileOrFolderPath
	 * 
	 * @param abFileOrFolderPath absolute path of file or folder within project scope
	 * 
	 * @param abName name of the shortcut
	 * 
	 * @throws MatlabAPIException
	 */	
	public void setName(final char[] abFileOrFolderPath, final char[] abName) throws MatlabAPIException {
		
		final File file = new File(new String(abFileOrFolderPath));
		final String name = new String(abName);
		
	    fCallProcessor.process(new MatlabAPIUtils.MatlabAPIJavaCall<Void>() {
	        public Void call() throws ProjectException {
	        	// The entry point is copied, only its name is changed, and the copy is stored back
	        	// over the old one.
	        	EntryPoint entryPoint = fEntryPointManager.getEntryPoint(file);
	        	EntryPointDefinition entryPointDefiniton = new EntryPointDefinition(entryPoint);
	        	
        		entryPointDefiniton.setName(name);

	        	fEntryPointManager.setEntryPoint(entryPointDefiniton);
	        	return null;
	        }		
	    });		
	}	
	/**
	 * Sets the type of Entry Point specified by the abFileOrFolderPath
	 * 
	 * @param abFileOrFolderPath absolute path of file or folder within project scope
	 * 
	 * @param ePointType type of the Entry Point
	 * 
	 * @throws MatlabAPIException
	 */	
	@Override
	public void setType(final char[] abFileOrFolderPath, final EntryPointType ePointType) throws MatlabAPIException {
		
		final File file = new File(new String(abFileOrFolderPath));		
	    fCallProcessor.process(new MatlabAPIUtils.MatlabAPIJavaCall<Void>() {
	        public Void call() throws ProjectException {
	        	// The type is stored directly. Unlike the three-argument createShortcut, there is
	        	// no MATLAB-code check for shutdown and no syncInitialization call.
	        	EntryPoint extantEntryPoint = fEntryPointManager.getEntryPoint(file);
	        	EntryPointDefinition epDefinition = new EntryPointDefinition(extantEntryPoint);

	        	epDefinition.setType(ePointType);
	        	fEntryPointManager.setEntryPoint(epDefinition);
	        	return null;
	        }		
	    });		
	}	
	
	/**
	 * Removes an Entry Point for a project root and particular type of Entry Point
	 * 
	 * @param abProjectRootPath  the absolute path of the project root
	 * 
	 * @param abFileOrFolderPath  the absolute path of the file or Folder
	 * 
	 * @throws MatlabAPIException
	 */	
	@Override
	public void removeShortcut(final char[] abProjectRootPath,final char[] abFileOrFolderPath,final char[] eType) throws MatlabAPIException {
		
		// The type is converted first because EntryPointInProject needs it to choose the error
		// message when the path check fails.
		final EntryPointType entryPointType = fCallProcessor.process(new MatlabAPIUtils.MatlabAPIJavaCall<EntryPointType>() {
			public EntryPointType call() throws ProjectException {
				return MatlabAPIEntryPointUtils.getFromMatlabName(new String(eType));
			}		
		});		
		
		final File file = new File(new String(abFileOrFolderPath));
		// Resolution fails unless the file is in the project and already has an entry point.
		File entryPointPath = MatlabAPIProjectManagerFacade.resolveFileWithCheck(
				new String(abProjectRootPath),file, new EntryPointInProject(entryPointType), fCallProcessor);
		
		final File shortcutFile = entryPointPath;
	    fCallProcessor.process(new MatlabAPIUtils.MatlabAPIJavaCall<Void>() {
	        public Void call() throws ProjectException {
	        	EntryPoint entryPoint = fEntryPointManager.getEntryPoint(shortcutFile);

	        	// A basic entry point is removed by dropping its toolstrip visibility. Any other
	        	// type has its type cleared instead.
	        	if(entryPointType == EntryPointType.BASIC){
	        		EntryPointUtils.removeToolstripVisibilty(entryPoint, fEntryPointManager);
	        	} else {
	        		EntryPointUtils.clearType(entryPoint, fEntryPointManager);
	        	}
	        	return null;
	        }		
	    });		
	}
	
	/**
	 * Specialized variant of MatlabAPIProjectManagerFacade.FileInProject which verifies a pathname exists in a project and is an entry point;
	 * the supplied type selects the error message
	 */
	private class EntryPointInProject extends MatlabAPIProjectManagerFacade.FileInProject {
		/**
		 * Looked up once per instance. It is null when the error-ID map has no entry for the type.
		 */
		private final String fExceptionMessage;
		private final EntryPointType fEntryPointType;
		
		EntryPointInProject(EntryPointType entryPointType) {
			super(MatlabAPIEntryPointManagerFacade.this.fCallProcessor);
			fEntryPointType = entryPointType;
			fExceptionMessage = MatlabAPIEntryPointUtils.getEntryPointTypeErrorIDMap().get(entryPointType);
		}
		
		public boolean check(File file) throws MatlabAPIException {
			// Project membership is checked first, so the entry point lookup runs only for files
			// that pass it.
			return super.check(file) && isEntryPointOfType(file);
		}
		
		public String exceptionMessage(){
			return fExceptionMessage;
		}
		
		private boolean isEntryPointOfType(final File file) throws MatlabAPIException {
			return MatlabAPIEntryPointManagerFacade.this.fCallProcessor.process(new ProjectManagerCallProcessor.ProjectCall<Boolean>(){
				public Boolean call(ProjectManager projectManager) throws ProjectException {
					// Uses the project manager's current entry point manager, not the cached one.
					// Any entry point passes for the basic type; any other type must match.
					EntryPoint entryPoint = projectManager.getEntryPointManager().getEntryPoint(file);
					return entryPoint != null
							&& (fEntryPointType == EntryPointType.BASIC || entryPoint.getType() == fEntryPointType);
				}
			});
		}
	}

	/**
	 * Two facades are equal when they cover the same project root. Any other object falls back to
	 * the inherited equality.
	 */
	@Override
	public boolean equals(Object obj) {
		
		if (obj instanceof MatlabAPIEntryPointManagerFacade)
			return ((MatlabAPIEntryPointManagerFacade) obj).fProjectRoot.equals(fProjectRoot);
		
		return super.equals(obj);
	}
	
}
