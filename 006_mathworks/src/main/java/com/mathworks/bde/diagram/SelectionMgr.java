/*
 * Keeps a set of selected diagram elements and sets each element's selected flag to match, telling
 * registered ChangeListeners after each change. The batch operations selectEnclosed and selectAll
 * wrap their steps in deferNotification and stopDeferringNotification, so listeners hear once at
 * the end rather than once per element. While notification is deferred, notificationPending
 * records that a change happened. selectEnclosed reads initialSelection, so
 * rememberInitialSelection must run before it.
 */
package com.mathworks.bde.diagram;

import com.mathworks.bde.elements.DiagramElement;

import java.awt.Rectangle;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.event.ChangeListener;

public class SelectionMgr
{
	private final transient ElementCollection selection = new ElementCollection(new HashSet());
	private final transient Rectangle r = new Rectangle();
	private final transient Diagram diagram;
	private final transient Collection changeListeners = new Vector();
	private boolean notificationDeferred = false;
	private boolean notificationPending;
	
	/**
	 * Snapshot taken by rememberInitialSelection. selectEnclosed adds all of it back, so elements
	 * selected before the drag stay selected whatever the rectangle covers.
	 */
	private Collection initialSelection;

	public SelectionMgr(Diagram diagram)
	{
		this.diagram = diagram;
	}
	
	public void rememberInitialSelection()
	{
		initialSelection = new HashSet(selection.getCollection());
	}
	/**
	 * @return a copy of the current selection
	 */
	public ElementCollection getSelection()
	{
		return new ElementCollection(new HashSet(selection.getCollection()));
	}

	public void deleteSelected()
	{
		diagram.remove(DiagramElement.getElementsAsArray(getSelection().getCollection()));
	}

	public void selectEnclosed(Rectangle rectangle)
	{
		deferNotification();
		
		// First pass drops elements that no longer touch the rectangle. Iterator.remove keeps the
		// loop over the live set valid, and under deferral notifyChangeListeners only marks a
		// change as pending.
		Iterator i = selection.iterator();
		while(i.hasNext())
		{
			DiagramElement element = (DiagramElement) i.next();
			if( ! element.intersects(rectangle) )
			{
				i.remove();
				element.setSelected(false);
				notifyChangeListeners();
			}
		}
		
		Collection elements = diagram.getElements().getCollection();
		i = elements.iterator();
		while(i.hasNext())
		{
			DiagramElement element = (DiagramElement) i.next();
			// Second pass adds selectable elements newly touched. The contains test skips elements
			// that were kept by the first pass.
			if ( element.isSelectable() && ! selection.contains(element) && element.intersects(rectangle) )
				add(element);
		}
		
		i = initialSelection.iterator();
		while(i.hasNext())
			add((DiagramElement) i.next());

		stopDeferringNotification();
	}

	public void selectAll()
	{
		deferNotification();
		// Because clear runs under the deferral, the clear and every add give a single
		// notification when stopDeferringNotification runs.
		clear();
		Iterator i = diagram.getElements().iterator();
		while(i.hasNext())
		{
			DiagramElement element = (DiagramElement) i.next();
			if( element.isSelectable() )
				add(element);
		}
		stopDeferringNotification();
	}

	public void clear()
	{
		if( selection.size() > 0 )
		{
			// Loops over a copy because the live set is emptied first. An empty selection sends no
			// notification at all.
			Iterator i = getSelection().iterator();
			selection.clear();
			while (i.hasNext())
			{
				DiagramElement element = (DiagramElement) i.next();
				element.setSelected(false);
			}
			notifyChangeListeners();
		}
	}

	public void add(DiagramElement element)
	{
		selection.add(element);
		element.setSelected(true);
		notifyChangeListeners();
	}
	
	public void add(DiagramElement[] elements)
	{
		// Painting is deferred so the repaint from each setSelected call is batched. Listeners get
		// one notification after the loop, and isSelectable is not checked here.
		diagram.deferPainting();
		for ( int i = 0; i < elements.length; i++)
		{
			selection.add( elements[i] );
			elements[i].setSelected(true);
		}
		diagram.stopDeferringPainting();
		notifyChangeListeners();
	}
	
	public void remove( DiagramElement element )
	{
		selection.remove( element );
		element.setSelected(false);
		notifyChangeListeners();
	}

	public void addChangeListener(ChangeListener listener)
	{
		if(! changeListeners.contains(listener))
			changeListeners.add(listener);
	}

	public void removeChangeListener(ChangeListener listener)
	{
		changeListeners.remove(listener);
	}

	private void notifyChangeListeners()
	{
		if (! notificationDeferred)
		{
			Iterator i = changeListeners.iterator();
			while(i.hasNext())
				((ChangeListener) i.next()).stateChanged(null);
			notificationPending = false;
		}
		else
			notificationPending = true;
	}

	public void deferNotification()
	{
		notificationDeferred = true;
	}

	public void stopDeferringNotification()
	{
		// Deferral does not nest: one call ends it even after several deferNotification calls,
		// then flushes any pending change.
		notificationDeferred = false;
		if( notificationPending )
			notifyChangeListeners();
	}

}
