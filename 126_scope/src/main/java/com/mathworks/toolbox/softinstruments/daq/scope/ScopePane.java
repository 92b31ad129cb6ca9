package com.mathworks.toolbox.softinstruments.daq.scope;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/* Defines a basic container for components that comprise the Scope object.
 * This is the base class, and does not describe any specific components for use
 * within the Scope. */

public abstract class ScopePane extends JPanel 
{
	protected String name;
	private JLabel nameLabel;
	private JPanel northPanel;
	private boolean showName = true;
	protected int preferredWidth = 165;
	
	private Vector listeners;
	
	public ScopePane(String name)
	{
		this.name = name;
		setLayout(new BorderLayout(0, 0));
		// Runs inside the constructor, so an override in a subclass executes before that
		// subclass's fields are initialized.
		layoutPanel();
	}

	protected void layoutPanel()
	{
		northPanel = new JPanel();
		northPanel.setBorder(BorderFactory.createRaisedBevelBorder());
		add(northPanel, BorderLayout.NORTH);

		nameLabel = new JLabel(name, JLabel.CENTER);
		northPanel.add(nameLabel);

		// With an empty name the header is built but left detached, so setName can attach it
		// later.
		if(name.equals(""))
			remove(northPanel);
	}
	
	public void delete()
	{
	}
	
	public String getName()
	{
		return(name);
	}
	
	public void setName(String name)
	{
		String oldName = this.name;
		this.name = name;
		// The label text is updated even when the name is hidden, so it is current when
		// setShowName(true) is called.
		nameLabel.setText(this.name);

		// Only continue if the name is supposed to be shown
		if(showName == false)
			return;
		
		// If we already had a label, then
		// it has already been added, so we
		// don't have to re-add it!
		if(oldName.equals(""))
			add(northPanel, BorderLayout.NORTH);
		
		// If we no longer have a label then remove it
		if(this.name.equals(""))
			remove(northPanel);

		validate();
		repaint();
		
		// Reached only while showName is true. Renaming a pane whose name is hidden notifies no
		// listeners.
		postScopePaneRenamedEvent();
	}

	public void setShowName(boolean b)
	{
		showName = b;
		
		// The header is attached here even when the name is empty.
		if(showName == true)
			add(northPanel, BorderLayout.NORTH);
		else
			remove(northPanel);

		validate();
		repaint();
	}

	public boolean getShowName()
	{
		return(showName);
	}
	
	public String getType()
	{
		return("ScopePane");
	}

	public Object[] getChildren()
	{
		return(null);
	}

	/** Registers a listener that is notified when this ScopePane
	 * is renamed.
	 */
	public void addScopePanePropertyListener(ScopePanePropertyListener l)
	{
		// Created lazily; null means no listener has ever been registered.
		if(listeners == null)
		{
			listeners = new Vector();
		}
		listeners.addElement(l);
	}
	
	public void removeScopePanePropertyListener(ScopePanePropertyListener l)
	{
		if(listeners == null)
			return;
		
		listeners.removeElement(l);
	}
	
	public void postScopePaneRenamedEvent()
	{
		if(listeners == null)
			return;

		// Listeners are called in registration order. A listener added twice is called twice.
		for(int i = 0; i < listeners.size(); i++)
		{
			ScopePanePropertyListener current = (ScopePanePropertyListener)listeners.elementAt(i);
			current.scopePaneRenamed();
		}
	}
}
