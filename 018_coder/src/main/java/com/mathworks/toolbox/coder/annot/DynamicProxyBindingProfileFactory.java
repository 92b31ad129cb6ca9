package com.mathworks.toolbox.coder.annot;

import com.mathworks.util.Converter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements the default binding profile factory. This uses reflection on annotated methods
 * and fields to route each property change to the target object. Profiles are cached per class.
 */
class DynamicProxyBindingProfileFactory implements BindingProfileFactory
{
	/**
	 * The converters hold no state, so one shared pair serves every factory instance.
	 */
	private static final Converter<Method, PropertyBinderFactory> METHOD_CONVERTER =
		createMethodConverter();
	private static final Converter<Field, PropertyBinderFactory> FIELD_CONVERTER =
		createFieldConverter();
	/**
	 * Keyed by the exact runtime class, so each subclass builds and caches its own profile.
	 */
	private final Map<Class, BindingProfile> fBindingProfiles;

	/**
	 * Creates a binding profile factory.
	 */
	public DynamicProxyBindingProfileFactory()
	{
		fBindingProfiles = new HashMap<Class, BindingProfile>();
	}

	/**
	 * {@inheritDoc}
	 */
	public BindingProfile createBindingProfile(Object obj)
	{
		// A profile depends only on the class, so one is reused for every object of that class;
		// per-object binders are created later by ObjectContext.
		BindingProfile retProfile = fBindingProfiles.get(obj.getClass());
		if (retProfile == null)
		{
			retProfile = doCreateBindingProfile(obj);
			fBindingProfiles.put(obj.getClass(), retProfile);
		}

		return retProfile;
	}

	/**
	 * Executes finding the fields and methods that are associated with property details.
	 * This allows each method and field that is applicable to respond properly to property
	 * change events.
	 *
	 * @param target target object to find annotated property binders by.
	 * @return non-null binding profile which describes how to handle property events.
	 */
	private BindingProfile doCreateBindingProfile(Object target)
	{
		// Methods are registered before fields, so if a method and a field claim the same
		// property, the field's factory replaces the method's.
		DefaultBindingProfile propDetails = new DefaultBindingProfile(target.getClass());

		// Find all annotated methods with BoundToProperty
		handleSingleElementType(METHOD_CONVERTER,
			AnnotationUtils.getAllAnnotatedMethods(
				target.getClass(), BoundToProperty.class), target, propDetails);

		// Find all fields with BoundToProperty annotation
		handleSingleElementType(FIELD_CONVERTER,
			AnnotationUtils.getAllAnnotatedFields(target.getClass(),
				BoundToProperty.class), target, propDetails);
		return propDetails;
	}

	/**
	 * This handles types of elements that contain the annotation field.
	 *
	 *
	 *
	 * @param factory    converter for annotated element to property binding factory.
	 * @param collection collection of elements to process.
	 * @param target     target object.
	 * @param <T>        element that contains the annotation to search for.
	 */
	private static <T extends AnnotatedElement> void handleSingleElementType(
		Converter<T, PropertyBinderFactory> factory, Collection<T> collection, Object target,
		DefaultBindingProfile propBindDetails)
	{
		for (T methodEle : collection)
		{
			// Callers pass only elements already filtered on BoundToProperty, so boundVal is not
			// null here.
			BoundToProperty boundVal = methodEle.getAnnotation(BoundToProperty.class);
			assert boundVal.value() != null;
			PropertyBinderFactory propBinderFactory = factory.convert(methodEle);
			// An element with an unsupported shape yields null and is skipped without any error.
			if (propBinderFactory != null)
			{
				// One factory is shared by every name the annotation lists; an empty value array
				// registers nothing.
				for (String curProp : boundVal.value())
					propBindDetails.addBindingFactory(curProp,
						new UnwrappedExceptionPropertyBinderFactory(propBinderFactory));
			}
		}
	}

	/**
	 * Called to handle properties bound to a field type. If the field type is a public
	 * property change then is set as the property handler.
	 *
	 * @param field field to process.
	 * @return property binder for fired properties or null to indicate that this binder
	 * shouldn't be used.
	 */
	private static PropertyBinderFactory handleField(final Field field)
	{
		// Only public fields of a PropertyChangeListener type are accepted. Unlike the method
		// path, setAccessible is never called on fields.
		if (!(Modifier.isPublic(field.getModifiers()) &&
					PropertyChangeListener.class.isAssignableFrom(field.getType())))
		{
			// We can't handle field additions for anything other that public property change listeners
			// so if we get here just bail out.
			return null;
		}

		// If here then we have a binder that implements our add property change listener interface so
		// we just need to pass those along.
		return new PropertyBinderFactory()
		{
			public PropertyBinder createPropertyBinder(final Object target)
			{
				return new PropertyBinder()
				{
					public void fireBoundPropertyChanged(PropertyChangeEvent event)
						throws Exception
					{
						// The field is read on every event, so reassigning it later takes effect;
						// a null value drops the event.
						PropertyChangeListener changeBinder =
							(PropertyChangeListener)field.get(target);
						if (changeBinder != null)
							changeBinder.propertyChange(event);
					}
				};
			}
		};
	}

	/**
	 * Handles discovering and validating a property method and cast. The method
	 * must be one of the following signatures:
	 * <ol>
	 * <li>()</li>
	 * <li>PropertyChangeListener ()</li>
	 * <li>String </li>
	 * <li>Object </li>
	 * <li>String, Object</li>
	 * <li>Object, Object</li>
	 * <li>String, Object, Object</li>
	 * </ol>
	 *
	 * @param method method to find handler for.
	 * @return binder which can handle routing property changes to given method. Returns null if not
	 * able to handle method.
	 */
	private static PropertyBinderFactory handleMethod(Method method)
	{
		MethodContext curContext = null;

		// Find arguments for the appropriate methods and finally build out the method call
		// for the actual implementation.
		Class[] params = method.getParameterTypes();
		// The order of checks decides the arguments a method receives. A (String) method gets the
		// property name, not the new value. A (String, Object) method gets the name and new value,
		// not the old and new values.
		if (params.length == 0)
		{
			// Handle case of a method that has no parameters. This is either a method returning the
			// property change listener or just an arbitrary method taking no parameters.
			if (method.getReturnType() != null &&
					PropertyChangeListener.class.isAssignableFrom(method.getReturnType()))
			{
				// The method returns the listener the event is forwarded to.
				curContext = new MethodContext()
				{
					@Override
					boolean invokeMethod(Method method, PropertyChangeEvent event, Object target)
						throws Exception
					{
						// The getter is called on each event, so the listener it returns may
						// change between events; a null result skips forwarding.
						PropertyChangeListener changeBinder =
							(PropertyChangeListener)method.invoke(target);
						if (changeBinder != null)
							changeBinder.propertyChange(event);
						// Returning true stops MethodBindingFactory from calling getArgs and
						// invoking the method a second time.
						return true;
					}
				};
			}

			else
			{
				curContext = new MethodContext()
				{
					@Override
					Object[] getArgs(Method theMethod, PropertyChangeEvent event)
					{
						// An empty array, not null, so the method is still invoked; a null from
						// getArgs means no invocation.
						return new Object[0];
					}
				};
			}
		}

		else if (AnnotationUtils.isCompatible(params, String.class))
		{
			// Handle single string.
			curContext = new MethodContext()
			{
				@Override
				Object[] getArgs(Method theMethod, PropertyChangeEvent event)
				{
					return new Object[] {event.getPropertyName()};
				}
			};
		}

		else if (AnnotationUtils.isCompatible(params, Object.class))
		{
			// Handle single object.
			curContext = new MethodContext()
			{
				@Override
				Object[] getArgs(Method theMethod, PropertyChangeEvent event)
				{
					return new Object[] {event.getNewValue()};
				}
			};
		}

		else if (AnnotationUtils.isCompatible(params, String.class, Object.class))
		{
			// Handle apply string and object.
			curContext = new MethodContext()
			{
				@Override
				Object[] getArgs(Method theMethod, PropertyChangeEvent event)
				{
					return new Object[] {event.getPropertyName(), event.getNewValue()};
				}
			};
		}

		else if (AnnotationUtils.isCompatible(params, Object.class, Object.class))
		{
			// Handle apply old and new values.
			curContext = new MethodContext()
			{
				@Override
				Object[] getArgs(Method theMethod, PropertyChangeEvent event)
				{
					return new Object[] {event.getOldValue(), event.getNewValue()};
				}
			};
		}

		else if (AnnotationUtils.isCompatible(params, String.class, Object.class, Object.class))
		{
			// Handle apply property name, old and new values.
			curContext = new MethodContext()
			{
				@Override
				Object[] getArgs(Method theMethod, PropertyChangeEvent event)
				{
					return new Object[] {event.getPropertyName(), event.getOldValue(), event.getNewValue()};
				}
			};
		}

		// A null result tells the caller to skip this method.
		return (curContext != null) ? new MethodBindingFactory(method, curContext) : null;
	}

	private static Converter<Method, PropertyBinderFactory> createMethodConverter()
	{
		return new Converter<Method, PropertyBinderFactory>()
		{
			public PropertyBinderFactory convert(Method methodArg)
			{
				return handleMethod(methodArg);
			}
		};
	}

	private static Converter<Field, PropertyBinderFactory> createFieldConverter()
	{
		return new Converter<Field, PropertyBinderFactory>()
		{
			public PropertyBinderFactory convert(Field fieldArg)
			{
				return handleField(fieldArg);
			}
		};
	}

	/**
	 * Subclasses override exactly one hook: invokeMethod to make the call themselves, or getArgs
	 * to supply arguments. The defaults (false, null) do nothing.
	 */
	private abstract static class MethodContext
	{
		Object[] getArgs(Method method, PropertyChangeEvent event)
		{
			return null;
		}

		boolean invokeMethod(Method method, PropertyChangeEvent event, Object target)
			throws Exception
		{
			return false;
		}
	}

	/**
	 * Binder factory to handle method paths.
	 */
	private static class MethodBindingFactory implements PropertyBinderFactory
	{
		private final MethodContext fContext;
		private final Method fMethod;

		MethodBindingFactory(Method method, MethodContext curContext)
		{
			fMethod = method;
			fContext = curContext;
		}

		/**
		 * {@inheritDoc}
		 */
		public PropertyBinder createPropertyBinder(final Object object)
		{
			return new PropertyBinder()
			{
				public void fireBoundPropertyChanged(PropertyChangeEvent event) throws Exception
				{
					// Lets private and package-private annotated methods be called. The flag stays
					// set on this cached Method, so later events skip the call.
					if (!fMethod.isAccessible())
						fMethod.setAccessible(true);
					if (fContext.invokeMethod(fMethod, event, object))
						return;

					// Invoke the method.
					Object[] args = fContext.getArgs(fMethod, event);

					// Only invoke if the context supplies arguments.
					if (args != null)
					{
						try
						{
							fMethod.invoke(object, args);
						}
						catch (Exception invEx)
						{
							// Reflection wraps the target's exception in
							// InvocationTargetException; its cause is rethrown so handlers see the
							// original exception.
							if (invEx.getCause() != null && invEx.getCause() instanceof Exception)
								throw (Exception)invEx.getCause();
							if (invEx.getCause() instanceof Error)
								throw (Error)invEx.getCause();
							throw invEx;
						}
					}
				}
			};
		}
	}

	/**
	 * Property binder which just unwraps fireBoundPropertyChanged so that exceptions are
	 * thrown as original causes.
	 */
	private static class UnwrappedExceptionPropertyBinderFactory implements PropertyBinderFactory
	{
		private final PropertyBinderFactory fFactoryImpl;

		private UnwrappedExceptionPropertyBinderFactory(PropertyBinderFactory factory)
		{
			fFactoryImpl = factory;
		}

		public PropertyBinder createPropertyBinder(Object target)
		{
			final PropertyBinder binder = fFactoryImpl.createPropertyBinder(target);
			return (binder != null) ? new PropertyBinder()
			{
				public void fireBoundPropertyChanged(PropertyChangeEvent event) throws Exception
				{
					try
					{
						// Covers the listener-getter path, whose method.invoke has no try of its
						// own and so can throw InvocationTargetException.
						binder.fireBoundPropertyChanged(event);
					}
					catch (InvocationTargetException invEx)
					{
						Throwable targetEx = invEx.getCause();
						if (targetEx instanceof Exception)
							throw (Exception)targetEx;
						if (targetEx instanceof Error)
							throw (Error)targetEx;
						throw invEx;
					}
				}
			} : null;
		}
	}
}
