package com.mathworks.toolbox.coder.annot;

import java.beans.PropertyChangeEvent;

/**
 * This is an interface to respond to property changes of bound properties.
 */
interface PropertyBinder
{
	/**
	 * Allows a property change event to be delegated to a method or annotated field. This event
	 * is assumed to be a bound property in which result of an event chain can be triggered.
	 *
	 * @param event bound property change with information about the property chanage (usually
	 *              delegated to some type of decoration function which can incorporate values and
	 *              apply appropriate logic with them).
	 * @throws Exception exception doing a binding operation.
	 */
	void fireBoundPropertyChanged(PropertyChangeEvent event) throws Exception;
}
