/*
 * Base class that gives subclasses bound-property events. One PropertyBindingSupport, with this
 * object as source, holds both plain listeners and bound objects, and the registration methods
 * delegate to it. A flag, off by default, suppresses firing between disableChangeEvents and
 * enableChangeEvents.
 */
package com.mathworks.toolbox.coder.annot;

import java.beans.PropertyChangeListener;
import java.util.concurrent.Executor;

public abstract class PropertyChangeSource
{
	/**
	 * Built in the field initializer, so it exists before any constructor body runs; it uses the
	 * default annotation-scanning profile factory.
	 */
	private final PropertyBindingSupport fPropertyBindingSupport = new PropertyBindingSupport(this);

	private boolean fIgnoreEvents;
	private Executor fExecutor;

	protected PropertyChangeSource(boolean enable){}

	protected PropertyChangeSource()
	{
		// By default event should be turned on.
		this(true);
	}

	public void bind(PropertyBindingSupport.Bindable bindable)
	{
		fPropertyBindingSupport.bind(bindable);
	}

	public void unbind(PropertyBindingSupport.Bindable bindable)
	{
		fPropertyBindingSupport.unbind(bindable);
	}

	public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener)
	{
		fPropertyBindingSupport.addPropertyChangeListener(propertyChangeListener);
	}

	public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener)
	{
		fPropertyBindingSupport.removePropertyChangeListener(propertyChangeListener);
	}

	protected void firePropertyChange(String s, Object o, Object o1)
	{
		// A suppressed change is dropped, not queued. Otherwise the superclass skips equal
		// non-null old and new values, then passes the event to the override that also reaches
		// bound objects.
		if (!isIgnoreEvents())
			fPropertyBindingSupport.firePropertyChange(s, o, o1);
	}

	protected void disableChangeEvents()
	{
		fIgnoreEvents = true;
	}

	protected void enableChangeEvents()
	{
		fIgnoreEvents = false;
	}

	public boolean isIgnoreEvents()
	{
		return fIgnoreEvents;
	}
}
