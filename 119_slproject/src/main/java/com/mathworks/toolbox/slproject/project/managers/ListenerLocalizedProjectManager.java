/*
 * Records every listener added through this wrapper so they can all be detached from the wrapped
 * manager in one call, while listeners added elsewhere stay in place.
 */
package com.mathworks.toolbox.slproject.project.managers;

import com.mathworks.toolbox.slproject.project.ProjectEventsListener;
import com.mathworks.toolbox.slproject.project.ProjectManager;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerLocalizedProjectManager extends ProjectManagerDecorator {
	
    private Collection<ProjectEventsListener> fListeners = new CopyOnWriteArrayList<ProjectEventsListener>();
    
	public ListenerLocalizedProjectManager(ProjectManager projectManager) {
		super(projectManager);
	}

	@Override
	public void addListener(ProjectEventsListener listener) {
		fListeners.add(listener);
		super.addListener(listener);
	}

	public void removeLocalizedListeners() {
		
		// The list is copy-on-write, so removing entries inside the loop is allowed; the loop
		// walks the snapshot taken when it began.
		for (ProjectEventsListener listener : fListeners) {
			super.removeListener(listener);
			fListeners.remove(listener);
		}
	}

}
