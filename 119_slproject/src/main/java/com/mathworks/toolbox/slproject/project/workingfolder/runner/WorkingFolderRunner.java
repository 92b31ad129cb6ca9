/*
 * Keeps each contributed working folder in step with the locations held by the project's reference
 * manager, and runs each folder's startup, update, clear or shutdown action as those locations
 * change. Extensions are built from the OSGi provider's factories, sorted by ascending priority
 * and flattened into one folder list. update() takes a snapshot of each folder's location and
 * stores as pending jobs only the folders whose location is new or has changed since the last
 * snapshot. runStart or the working-folder-changed listener then drains those jobs, so each job is
 * acted on once. A decorator around the reference manager adds a root startup-folder entry while
 * the project configuration still asks to start in the project root.
 */
package com.mathworks.toolbox.slproject.project.workingfolder.runner;

import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.shared.computils.collections.SafeListFilter;
import com.mathworks.toolbox.shared.computils.collections.SafeTransformer;
import com.mathworks.toolbox.shared.computils.file.FileUtil;
import com.mathworks.toolbox.slproject.Exceptions.CoreProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.AbstractProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.configuration.ProjectConfiguration;
import com.mathworks.toolbox.slproject.project.extensions.customization.WorkingFolderExtensionFactory;
import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiWorkingFolderDefinitionProvider;
import com.mathworks.toolbox.slproject.project.workingfolder.api.WorkingFolder;
import com.mathworks.toolbox.slproject.project.workingfolder.api.WorkingFolderExtension;
import com.mathworks.toolbox.slproject.project.workingfolder.storage.RelativeWorkingFolderReferenceFactory;
import com.mathworks.toolbox.slproject.project.workingfolder.storage.WorkingFolderReference;
import com.mathworks.toolbox.slproject.project.workingfolder.storage.WorkingFolderReferenceManager;
import com.mathworks.toolbox.slproject.project.workingfolder.storage.WorkingFolderReferenceManagerDecorator;
import com.mathworks.util.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class WorkingFolderRunner implements Disposable {
	/**
	 * Folders of all extensions, flattened from fWorkingFolderSet by asList; update() reads their
	 * locations and runClear shuts each one down.
	 */
	private final Collection<WorkingFolder> fWorkingFolderList;
	private final ProjectManager fProjectManager;
	/**
	 * Last snapshot mapping each folder to its location, or to null when no reference has its key;
	 * null until the first update().
	 */
	private final AtomicReference<Map<WorkingFolder, File>>fCurrentState=new AtomicReference<Map<WorkingFolder, File>>();
	/**
	 * Pending location changes from the latest update(); takeJobs empties it. A second update()
	 * before draining replaces this map rather than merging into it.
	 */
	private final AtomicReference<Map<WorkingFolder, File>>fJobs=new AtomicReference<Map<WorkingFolder, File>>();
	private final ProjectEventsListener fListener;
	private final Collection<WorkingFolderExtension> fWorkingFolderSet;
	private final WorkingFolderReferenceManager fReferenceManager;
	
	private WorkingFolderRunner(ProjectManager projectManager) {
		fWorkingFolderSet = generateWorkingFolderDefinitionSet(projectManager);
		fWorkingFolderList = asList(fWorkingFolderSet);
		fProjectManager = projectManager;
		// Wrapped so that lookups see the legacy start-in-root entry;
		// getWorkingFolderReferenceManager hands out this wrapper, not the raw manager.
		fReferenceManager = new LegacyStartupHandlingReferenceManager(fProjectManager.getWorkingFolderReferenceManager());
									
		// On each working-folder change, the jobs are recomputed and applied at once as update or
		// clear actions; a ProjectException is only logged.
		fListener = new AbstractProjectEventsListener(){
			@Override
			public void workingFolderChanged() {
				try {
					update();
					runUpdate();
				}catch(ProjectException x){
					ProjectExceptionHandler.logException(x);
				}
			}};
	}
	
	public void dispose() {
		// Only stops change events; no folder action runs here, so shutdown needs a separate
		// runClear call.
		fProjectManager.removeListener(fListener);
	}
	
	/**
	 * With no previous snapshot, the first update() records every folder as a job, and those jobs
	 * wait for runStart. The listener is added only after update() succeeds, so if update()
	 * throws, the returned runner never reacts to changes.
	 */
	public static WorkingFolderRunner newInstance(ProjectManager projectManager) {
		WorkingFolderRunner runner = new WorkingFolderRunner(projectManager);
		try {
			runner.update();
			runner.fProjectManager.addListener(runner.fListener);
		}catch(ProjectException x) {
			ProjectExceptionHandler.logException(x);
		}
		return runner;
	}
	
	
	/**
	 * Example: last {A=/p/a, B=null} and current {A=/p/a, B=/p/b, C=null} give jobs {B=/p/b,
	 * C=null}. B changed, C is new, and A is unchanged, so A is left out.
	 */
	private void update() throws ProjectException {
		Map<WorkingFolder, File> last = fCurrentState.get();
	    if(last==null) {
	    	last = new HashMap<WorkingFolder, File>();
	    }
	    Map<WorkingFolder, File> current = new HashMap<WorkingFolder, File>();
		// References are indexed by key so that each folder finds its location by its own
		// getKey().
		Map<String, WorkingFolderReference> workingFolderLocations = ListTransformer.asMap(
				fReferenceManager.getReferences(),
				new SafeTransformer<WorkingFolderReference, String>(){
					public String transform(WorkingFolderReference value) {
						return value.getKey();
					}});
			

		for(WorkingFolder wf: fWorkingFolderList){
			WorkingFolderReference reference = workingFolderLocations.get(wf.getKey());				
			current.put(wf,reference==null?null:reference.getLocation());
		}
		
	    Map<WorkingFolder, File> jobs = new HashMap<WorkingFolder, File>();

	    for (Map.Entry<WorkingFolder, File> entry: current.entrySet()){
	    	// A folder missing from the previous snapshot is always a job, even with a null
	    	// location; runUpdate then clears it and runStart skips it.
	    	if (!last.containsKey(entry.getKey())) {
	    		jobs.put(entry.getKey(), entry.getValue());
	    		continue;
	    	}
	    	File o = last.get(entry.getKey());
	    	File n = entry.getValue();
	    	
	    	if (!compare(o,n)) {
	    		jobs.put(entry.getKey(), n);
	    	}
	    }
	    
	    fJobs.set(jobs);
	    // The new snapshot becomes the baseline for the next comparison even if these jobs are
	    // never run.
	    fCurrentState.set(current);
	}
	
	/**
	 * Equality that allows null: two nulls match, while null and a file do not.
	 */
	private static boolean compare(File oldFile, File newFile) {
		if (oldFile==null) {
			return (newFile==null);
		}
		return oldFile.equals(newFile);
	}
	

	/**
	 * Startup runs only for folders with a location; jobs whose location is null are drained and
	 * dropped without a clear action.
	 */
	public void runStart() throws ProjectException {		
		for (Map.Entry<WorkingFolder, File> entry : takeJobs().entrySet()){
			File location = entry.getValue();
			WorkingFolder folder = entry.getKey();
			if (location!=null)
			folder.runStartUpAction(location);
		}
	}
	
	/**
	 * getAndSet empties the slot in one atomic step, so two drains cannot both receive the same
	 * jobs; an empty map is returned when nothing is pending.
	 */
	private Map<WorkingFolder, File> takeJobs() {
	    Map<WorkingFolder, File> jobs = fJobs.getAndSet(null);
	    if(jobs==null) {
	    	jobs = new HashMap<WorkingFolder, File>();
	    }
	    return jobs;
	}
	
	
	private void runUpdate() throws ProjectException {
		for(Map.Entry<WorkingFolder, File> entry: takeJobs().entrySet()) {
			WorkingFolder rootFolder = entry.getKey();
			File location = entry.getValue();
			
			// A null location means no reference now carries the folder's key, so the folder is
			// cleared; otherwise it is given its new location.
			if(location==null){
				rootFolder.runClearAction();
			}else {
				rootFolder.runUpdateAction(location);
			}
		}
	}
	
	/**
	 * Every folder's shutdown action runs, whatever the pending jobs or the snapshot; neither is
	 * changed.
	 */
	public void runClear() throws ProjectException{
		for (WorkingFolder fd: fWorkingFolderList){
			fd.runShutdownAction();
		}
	}
	
	private Collection<WorkingFolder> asList(Collection<WorkingFolderExtension> workingFolderSet) {
		return ListTransformer.accumulate(new SafeTransformer<WorkingFolderExtension, Collection<WorkingFolder>>(){
			public Collection<WorkingFolder> transform(WorkingFolderExtension value) {
					Collection<WorkingFolder> c = value.getFolders();	
					return c;
				}}, workingFolderSet);		
	}
	
	/**
	 * Creates the directory if it is missing and rethrows any IOException as a
	 * CoreProjectException.
	 */
	public static void ensureFolderDefined(File rootFolder) throws ProjectException{
		final File folderContent;
		try {
			folderContent = rootFolder;
			FileUtil.makeDirIfItDoesNotExist(folderContent);
		}catch (IOException cause) {
			throw new CoreProjectException(cause);
		}
	}
	
	/**
	 * One extension per provider factory, each created with the project manager, then ordered by
	 * priority.
	 */
	private static Collection<WorkingFolderExtension> generateWorkingFolderDefinitionSet(final ProjectManager projectManager) {
		OsgiWorkingFolderDefinitionProvider workingFolderSetProvider = OsgiWorkingFolderDefinitionProvider.getInstance();
		workingFolderSetProvider.getFactories();
		Collection<WorkingFolderExtension> instances =  ListTransformer.transform(
									workingFolderSetProvider.getFactories(),
									new SafeTransformer<WorkingFolderExtensionFactory, WorkingFolderExtension>(){
				public WorkingFolderExtension transform(WorkingFolderExtensionFactory value) {
					WorkingFolderExtension instance = value.create(projectManager);
					return instance;
				}
			});
		return sort(instances);
	}
	
	private static Collection<WorkingFolderExtension> sort(Collection<WorkingFolderExtension> workingFolderSet) {
		ArrayList<WorkingFolderExtension> list = new ArrayList<WorkingFolderExtension>(workingFolderSet);
		Collections.sort(list,new Comparator<WorkingFolderExtension>(){
			public int compare(WorkingFolderExtension one, WorkingFolderExtension other) {
				// Ascending priority, so priority 1 sorts before priority 5; Collections.sort is
				// stable, so equal priorities keep the provider's order.
				return(one.getPriority()>other.getPriority()?1:(one.getPriority()<other.getPriority()?-1:0));
			}});
		return list;
	}
	 
	
    public Collection<WorkingFolderExtension> getWorkingFolderSets(){
    	// A copy, so callers cannot change the runner's extension list.
    	return new ArrayList<WorkingFolderExtension>(fWorkingFolderSet);
    }
    
	public WorkingFolderReferenceManager getWorkingFolderReferenceManager(){
		return fReferenceManager;
	}
	
	/**
	 * Until a real startup-folder reference is added or removed, it adds a root entry under KEY
	 * when the configuration says to start in the root and the delegate has none. Once
	 * fPassThrough is set it forwards every call unchanged, and nothing here resets it.
	 */
	private class LegacyStartupHandlingReferenceManager extends WorkingFolderReferenceManagerDecorator{
		private volatile boolean fPassThrough=false;
		private static final String KEY = "ProjectStartupFolder"; 
		/**
		 * The configuration is read once, on the first non-pass-through getReferences call, and
		 * cached in fLegacyAutoStartInRoot.
		 */
		private volatile boolean fCheckConfig=false;
		private volatile boolean fLegacyAutoStartInRoot=false;
			
		private LegacyStartupHandlingReferenceManager(WorkingFolderReferenceManager delegate) {
			super(delegate);
		}

		@Override
		public Collection<WorkingFolderReference> getReferences() throws ProjectException {
			if(fPassThrough){
				return super.getReferences();
			}else {
				if(!fCheckConfig){
					fLegacyAutoStartInRoot=fProjectManager.getProjectConfiguration().startInProjectRoot();
					fCheckConfig=true;
				}
				
				Collection<WorkingFolderReference> plainList=super.getReferences();
				
				if(fLegacyAutoStartInRoot&&!hasStartupFolderEntry(plainList)){
					Collection<WorkingFolderReference> result=new ArrayList<WorkingFolderReference>(plainList);
					File rootFolder=fProjectManager.getProjectRoot();
					// Builds a reference under KEY for the project root, with the root also as its
					// base.
					result.add(new RelativeWorkingFolderReferenceFactory(KEY).createFor(rootFolder, rootFolder));
					return result;
				}else {
					return plainList;
				}
			}
		}

		@Override
		public void addReferences(Collection<WorkingFolderReference> references) throws ProjectException {
			super.addReferences(references);
	
			// Adding a real startup-folder entry switches the wrapper to pass-through.
			if(!fPassThrough&&hasStartupFolderEntry(references)){
				fPassThrough=true;
			}
		}
		
		private boolean hasStartupFolderEntry(Collection<WorkingFolderReference> references) {
			return ListTransformer.transform(references,new SafeTransformer<WorkingFolderReference, String>(){
				public String transform(WorkingFolderReference value) {
					return value.getKey();
				}
			}).contains(KEY);
		}

		@Override
		public void removeReferences(Collection<WorkingFolderReference> references) throws ProjectException {
			if(fPassThrough){
				super.removeReferences(references);
			}else {
				final Collection<WorkingFolderReference> final_references=new ArrayList<WorkingFolderReference>(references);
			
				// Removing a startup entry turns off the start-in-root setting in the stored
				// configuration, so the added root entry stops appearing, and from then on calls
				// pass through.
				if(!fPassThrough&&hasStartupFolderEntry(references)){
					// The root entry is synthetic only while the delegate holds no startup-folder
					// entry of its own.
					final boolean synthetic=fLegacyAutoStartInRoot&&!hasStartupFolderEntry(super.getReferences());
					if(fLegacyAutoStartInRoot){
						ProjectConfiguration configuration=fProjectManager.getProjectConfiguration();
						configuration.setStartupFolder(false);
						fProjectManager.setProjectConfiguration(configuration);
						fLegacyAutoStartInRoot=false;
					}
					fPassThrough=true;
					
					final File rootFolder=fProjectManager.getProjectRoot();
					// A synthetic entry keyed ProjectStartupFolder that points at the project root is
					// not passed to the delegate. All other entries are removed normally.
					Collection<WorkingFolderReference> filteredList = ListTransformer.transform(references, new SafeListFilter<WorkingFolderReference>(){
						public boolean accept(WorkingFolderReference reference) {
							return !synthetic||!reference.getKey().equals(KEY)
									||!reference.getLocation().equals(rootFolder);
						}});
					super.removeReferences(filteredList);
				}else {
					// No startup entry is involved, so a copy of the list is forwarded.
					super.removeReferences(final_references);
				}
			}
		}
	}	
}
