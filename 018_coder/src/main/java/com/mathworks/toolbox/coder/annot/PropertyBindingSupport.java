package com.mathworks.toolbox.coder.annot;

import com.mathworks.util.ParameterRunnable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * This property change support allows for objects to annotated with specific field/method annotations
 * to allow for custom paths of firing properties and type bindings with instance of their parents.<br/>
 * <p>
 * Each object that is to be bound will create a delegate. Each delegate will be tied to property bindings
 * by way of profile. These property bindings objects will be able to respond in different ways but all
 * are annotated through {@link BoundToProperty}. Public fields of type PropertyChangeListener are
 * supported, and methods with one of the following signatures, checked in this order:<br/>
 *
 * <ol>
 * <li>PropertyChangeListener()</li>
 * <li>() </li>
 * <li>(String) </li>
 * <li>(Object)</li>
 * <li>(String, Object)</li>
 * <li>(Object, Object)</li>
 * <li>(String, Object, Object)</li>
 * </ol>
 * </p>
 *
 * {@link BindingProfile} described which methods behave one of those listed types and bind them
 * to the appropriate methods. The binding of properties is based on object at construction. Target
 * object is used to register parent method fields to with a given property binder was returned.<br/>
 */
public final class PropertyBindingSupport
	extends PropertyChangeSupport implements PropertyChangeListener
{
	/**
	 * Shared by every instance built with the default constructors, so its per-class profile cache
	 * is shared across all of them.
	 */
	private static final BindingProfileFactory DEFAULT_BINDING_PROFILE_FACTORY =
		new DynamicProxyBindingProfileFactory();
	/**
	 * Keyed by the bound object's equals and hashCode, so equal bindables share one entry. Entries
	 * hold strong references until unbind.
	 */
	private final Map<Object, ObjectContext> fContextMap;
	private final BindingProfileFactory fProfileFactory;
	private final ParameterRunnable<Exception> fExceptionHandler;

	/**
	 * Creates change support with the bean that property changes originate.
	 *
	 * @param profileFactory factory to create binding factories for the object that will be bound
	 *                       to.
	 * @param sourceBean     bean handle property changes for.
	 * @param eHandler       exception handler for the exception dumping routines. If null then
	 *                       stack traces of exceptions are printed.
	 */
	public PropertyBindingSupport(BindingProfileFactory profileFactory, Object sourceBean,
																ParameterRunnable<Exception> eHandler)
	{
		super(sourceBean);
		fProfileFactory = profileFactory;
		fContextMap = new HashMap<Object, ObjectContext>();
		// A null handler is replaced, so fExceptionHandler is never null.
		fExceptionHandler = (eHandler != null) ? eHandler : createDefaultExceptionHandler();
	}

	public PropertyBindingSupport(BindingProfileFactory profileFactory, Object sourceBean)
	{
		this(profileFactory, sourceBean, null);
	}

	/**
	 * This constructor builds an instance ot the property change support based on the recommend
	 * property change description which handled {@link BoundToProperty} annotation.
	 *
	 * @param sourceBean bean create event manager for.
	 */
	public PropertyBindingSupport(Object sourceBean)
	{
		this(DEFAULT_BINDING_PROFILE_FACTORY, sourceBean);
	}

	/**
	 * This constructor builds an instance ot the property change support based on the recommend
	 * property change description which handled {@link BoundToProperty} annotation.
	 *
	 * @param sourceBean bean create event manager for.
	 * @param eHandler   exception handler for the dumping routines. If null then stack traces of
	 *                   exceptions are printed.
	 */
	public PropertyBindingSupport(Object sourceBean, ParameterRunnable<Exception> eHandler)
	{
		this(DEFAULT_BINDING_PROFILE_FACTORY, sourceBean, eHandler);
	}

	/**
	 * Interface used for binding to objects properties.
	 */
	public interface Bindable
	{
	}

	/**
	 * Binds a particular target object to property changes. Target object is associated with the property
	 * binder. If already bound then its context is replaced.
	 *
	 * @param target target object to bind too.
	 * @return true if object was bound otherwise false. The property binder doesn't have a true concept
	 * of validating binding target without trying to build the object context. So the method will
	 * return true if not an problem occurred building the context.
	 */
	public boolean bind(Bindable target)
	{
		try
		{
			// Building the context asks the profile factory, which can throw. The map is updated
			// only on success, so a failed rebind keeps the previous context.
			ObjectContext newContext = new ObjectContext(target);
			// Rebinding the same target replaces its context and drops the binders cached there.
			fContextMap.put(target, newContext);
			return true;
		}
		catch (Exception initEx)
		{
			// Report the failure to the exception handler.
			fExceptionHandler.run(initEx);
			return false;
		}
	}

	/**
	 * Removes target from property binder notifications.
	 *
	 * @param target target object to bind too.
	 */
	public void unbind(Bindable target)
	{
		// Unbinding a target that is not bound does nothing.
		fContextMap.remove(target);
	}

	private ParameterRunnable<Exception> createDefaultExceptionHandler()
	{
		return new ParameterRunnable<Exception>()
		{
			public void run(Exception ex)
			{
				ex.printStackTrace();
			}
		};
	}

	/**
	 * Alerts the property change support that a property change has occurred. The fired
	 * property event will be distributed to all bindings according to the property binder
	 * details for their types.
	 *
	 * {@inheritDoc}
	 */
	public void propertyChange(PropertyChangeEvent propertyChangeEvent)
	{
		// Only bindings receive the event here; listeners added through addPropertyChangeListener
		// are not notified.
		propagateToBindings(propertyChangeEvent);
	}

	/**
	 * Hook into property subscribe routines. This allows for property changes to wired to properly
	 * to bound properties by the fired events mechanism.
	 * {@inheritDoc}
	 */
	public void firePropertyChange(PropertyChangeEvent evt)
	{
		// Plain listeners run first, then bindings. Bindings see the event even when
		// PropertyChangeSupport suppresses it for equal non-null old and new values.
		super.firePropertyChange(evt);

		// Use the delegate to kick off property change.
		propagateToBindings(evt);
	}

	/**
	 * Propagates the property change event to all known bindings. It uses a copy of the collection
	 * of bindings to avoid concurrent modification exceptions.
	 *
	 * @param evt property change event to be pushed to property change binder.
	 */
	private void propagateToBindings(PropertyChangeEvent evt)
	{
		// The copy lets binders bind or unbind during dispatch; such changes take effect from the
		// next event. Context order follows the HashMap, so there is no fixed dispatch order.
		for (ObjectContext curContext : new LinkedList<ObjectContext>(fContextMap.values()))
		{
			// Annotation values cannot be null, so an event with a null property name finds no
			// binder and goes to the fallback.
			PropertyBinder propBinder = curContext.getPropertyBinder(evt.getPropertyName());
			if (propBinder != null)
			{
				try
				{
					propBinder.fireBoundPropertyChanged(evt);
				}
				catch (Exception bindEx)
				{
					// A failing binder is reported, and dispatch continues to the remaining
					// contexts.
					fExceptionHandler.run(bindEx);
				}
			}

			else if (curContext.getFallbackHandler() != null)
			{
				curContext.getFallbackHandler().propertyChange(evt);
			}
		}
	}

	/**
	 * This method implements the support for binding objects paths based on the event.  The annotation
	 * {@link BoundToProperty} drives this behavior.
	 */
	private class ObjectContext
	{
		private final Map<String, PropertyBinder> fBinderMap;
		private final BindingProfile fBindingProfile;
		private final PropertyChangeListener fFallbackHandler;
		private final Object fTarget;

		/**
		 * Creates the binding context for a single target object.
		 *
		 * @param target       object that the property is being affected on.
		 */
		ObjectContext(Object target) throws Exception
		{
			fTarget = target;
			fBinderMap = new HashMap<String, PropertyBinder>();
			fBindingProfile = fProfileFactory.createBindingProfile(target);
			// A target that is itself a listener receives the events its profile does not bind.
			fFallbackHandler =
				target instanceof PropertyChangeListener ? (PropertyChangeListener)target : null;
		}

		/**
		 * A single property binder will be associated for each property type. This method will either
		 * locate a binder that has previously been created for a given property. If not then the
		 * factory is used is to build a binder quickly.
		 *
		 * @param propName property name needed to locate the appropriate binder for.
		 * @return property binder if binder is available, otherwise null.
		 */
		PropertyBinder getPropertyBinder(String propName)
		{
			// Look up a previously created binder.
			PropertyBinder propBinder = fBinderMap.get(propName);
			if (propBinder == null)
			{
				// Try to get the property binder factory if available. If this isn't available then exit
				// immediately otherwise create the property binder and add it to the map for the
				// same performavce reasons.
				PropertyBinderFactory binderFactory = fBindingProfile.getPropertyBinderFactory(propName);
				if (binderFactory != null)
				{
					// Binders are created on the first event for a property and reused for this
					// target afterwards.
					propBinder = binderFactory.createPropertyBinder(fTarget);
					// A null binder is stored too, but get returns null for it, so the factory is
					// asked again next time.
					fBinderMap.put(propName, propBinder);
				}
			}

			return propBinder;
		}

		/**
		 * If a property change event isn't handled by the target objects default binding profile then
		 * this gives back the target as a property change listener if it implements this interface.
		 * If the object isn't a property change listener then this will just return null.
		 *
		 * @return target as property change listener if it is one; otherwise null.
		 */
		PropertyChangeListener getFallbackHandler()
		{
			return fFallbackHandler;
		}
	}
}
