package com.mathworks.toolbox.coder.annot;

/**
 * A {@link PropertyBinder} factory will create a property binder as needed.
 */
interface PropertyBinderFactory
{
	/**
	 * Returns a property binder for a given object.
	 *
	 * @param object object to create binder for.
	 * @return property binder for the given object.
	 */
	PropertyBinder createPropertyBinder(Object object);
}
