package com.mathworks.widgets.recordlist;

import java.util.List;
import java.util.Vector;

/**
 * AbstractRecordlistModel is a basic implementation of the
 * IRecordlistModel interface. It exists primarily to centralize
 * the several listener management functions of the API
 *
 */
public abstract class AbstractRecordlistModel implements IRecordlistModel{

	/**
	 * Listeners are called in the order they were added, once per registration. recordlistChanged
	 * must not add or remove listeners, since the fail-fast iterator would throw
	 * ConcurrentModificationException.
	 */
	private List<IRecordlistListener> fListeners = new Vector<IRecordlistListener>();

	protected AbstractRecordlistModel() { }


	public void addRecordlistListener(IRecordlistListener listener)
	{
		fListeners.add(listener);
	}

	public void removeRecordlistListener(IRecordlistListener listener)
	{
		fListeners.remove(listener);
	}

	public void fireRecordlistModelEvent(RecordlistModelEvent event)
	{
		for (IRecordlistListener listener : fListeners) {
			listener.recordlistChanged(event);
		}
	}
}
