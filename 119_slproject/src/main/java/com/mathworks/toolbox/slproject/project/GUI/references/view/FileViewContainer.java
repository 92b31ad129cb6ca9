/*
 * Keeps at most one embedded file view per referenced project, keyed by the project's root folder,
 * and tells listeners whenever the set may have changed. create and discard are marked for the
 * event dispatch thread. They add or remove a view and broadcast an update from a finally block,
 * even when they throw. Listeners then query getViewFor for the current view. dispose releases
 * every registered view and empties the map but sends no update.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.view;

import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.shared.computils.progress.ProgressController;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.util.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FileViewContainer implements Disposable
{	
	/**
	 * Keyed by project root folder, so two control sets with the same root share one entry.
	 */
	private final Map<File, EmbeddedFileView> fRegisteredViews;
	private final ProgressController fProgressController;
	
	private Collection<Listener> fListeners;
	
	public FileViewContainer(ProgressController progressController)
	{
		fRegisteredViews = new HashMap<File, EmbeddedFileView>();
		fProgressController = progressController;
		fListeners = new CopyOnWriteArrayList<Listener>();
	}

	@ThreadCheck(access = OnlyEDT.class)
	public void create(ProjectControlSet remoteGuts) throws ProjectException
	{
		try
		{
			final EmbeddedFileView existing = getViewFor(remoteGuts);
			// A second create for the same root returns early without raising the project again,
			// but the finally block still broadcasts.
			if(existing != null) return;
			
			// The project is raised before the view is built; if construction throws, no entry is
			// stored and the exception propagates after the broadcast.
			remoteGuts.raiseToTopLevel();
			
			final EmbeddedFileView view = new EmbeddedFileView(remoteGuts, fProgressController);
			fRegisteredViews.put(getKey(remoteGuts), view);
		}
		finally
		{
			broadcastUpdate();
		}
	}
	
	@ThreadCheck(access = OnlyEDT.class)
	public void discard(ProjectControlSet remoteGuts)
	{
		try
		{
			remoteGuts.lowerFromTopLevel();
			
			final EmbeddedFileView existing = getViewFor(remoteGuts);
			fRegisteredViews.remove(getKey(remoteGuts));
			
			// The entry is removed from the map before the view is disposed, and a root with no
			// view is not an error.
			if(existing != null) existing.dispose();
		}
		finally
		{
			broadcastUpdate();
		}
	}
	
	private void broadcastUpdate()
	{
		for(Listener listener : fListeners)
		{
			listener.updated();
		}
	}
	
	public void dispose()
	{
		// The entries are copied first, because removing from the HashMap while iterating its own
		// entry set would throw ConcurrentModificationException.
		final List<Map.Entry<File, EmbeddedFileView>> entries = new ArrayList<Map.Entry<File,EmbeddedFileView>>(fRegisteredViews.entrySet());
		for(Map.Entry<File,EmbeddedFileView> entry : entries)
		{
			final EmbeddedFileView view = entry.getValue();
			view.dispose();
			
			fRegisteredViews.remove(entry.getKey());
		}
		
	}
	
	private static File getKey(ProjectControlSet remoteGuts)
	{
		return remoteGuts.getProjectManager().getProjectRoot();
	}
	
	@ThreadCheck(access = OnlyEDT.class)
	public EmbeddedFileView getViewFor(ProjectControlSet remoteGuts)
	{
		return fRegisteredViews.get(getKey(remoteGuts));
	}
	
	public void add(Listener listener)
	{
		fListeners.add(listener);
	}
	
	public void remove(Listener listener)
	{
		fListeners.remove(listener);
	}
	
	public static interface Listener
	{
		public void updated();
	}
}
