package com.mathworks.toolbox.coder.annot;

import java.util.Set;

/**
 * This describes the processed annotations of a given object that allows for property changes issues
 * by the bindables to be encapsulated into methods which will handle their response.
 */
interface BindingProfile
{
	/**
	 * Return a set of properties that this object supports from being bound to.
	 */
	Set<String> getSupportedProperties();

	/**
	 * Method that allows access to the property binder which is responsible for responding
	 * properly  when a particular property change event occurs for a field.
	 *
	 * @param propertyName property name to get property binder for.
	 * @return property binding socket for a given property or null.
	 */
	PropertyBinderFactory getPropertyBinderFactory(String propertyName);
}
