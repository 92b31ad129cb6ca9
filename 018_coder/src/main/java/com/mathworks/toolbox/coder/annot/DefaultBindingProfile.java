package com.mathworks.toolbox.coder.annot;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The default property binding profile. This supports applying single events
 * across methods and fields.
 */
class DefaultBindingProfile implements BindingProfile
{
	private final Map<String, PropertyBinderFactory> fBinderFactories;
	private final Class<?> fType;

	/**
	 * Create a new profile for a given type. This doesn't really need to be this type
	 * but the binders created by the factory will be tied to this type as well.
	 *
	 * @param type type this profile is applicable for.
	 */
	public DefaultBindingProfile(Class<?> type)
	{
		fType = type;
		fBinderFactories = new HashMap<String, PropertyBinderFactory>();
	}

	/**
	 * Set a binding factory for a given property. The associated binder from the factory will be
	 * automatically wanted when the associated property has a change event.
	 *
	 * @param propertyName property name binder should be associated too.
	 * @param factory      property binder factory to build binders on demand.
	 */
	public void addBindingFactory(String propertyName, PropertyBinderFactory factory)
	{
		// A later factory for the same name replaces the earlier one. Elements arrive from a
		// HashSet, so which one wins is not defined.
		fBinderFactories.put(propertyName, factory);
	}

	/**
	 * {@inheritDoc}
	 */
	public Set<String> getSupportedProperties()
	{
		// This is the live key view, so later additions appear in it and removals through it drop
		// the binding.
		return fBinderFactories.keySet();
	}

	/**
	 * {@inheritDoc}
	 */
	public PropertyBinderFactory getPropertyBinderFactory(String propertyName)
	{
		return fBinderFactories.get(propertyName);
	}
}
