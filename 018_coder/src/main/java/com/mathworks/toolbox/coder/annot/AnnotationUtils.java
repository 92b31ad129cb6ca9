package com.mathworks.toolbox.coder.annot;

import com.mathworks.util.Converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Collection of utility methods for dealing primarily with manipulating java types within
 * an annotated environment.
 */
public final class AnnotationUtils
{
	/**
	 * Must be declared before PRIM_WRAPPER_MAPPINGS, because static initializers run in textual
	 * order and the reverse map is built from this one.
	 */
	private static final Map<Class<?>, Class<?>> WRAPPER_PRIM_MAPPINGS = createPrimitiveWrapperMap();
	private static final Map<Class<?>, Class<?>> PRIM_WRAPPER_MAPPINGS =
		reverseWrapperMap(WRAPPER_PRIM_MAPPINGS);

	private AnnotationUtils()
	{
	}

	/**
	 * Wrapper class to primitive class; the map is unmodifiable, so both lookups stay fixed after
	 * class initialization.
	 */
	private static Map<Class<?>, Class<?>> createPrimitiveWrapperMap()
	{
		Map<Class<?>, Class<?>> retMap = new HashMap<Class<?>, Class<?>>();
		retMap.put(Byte.class, byte.class);
		retMap.put(Short.class, short.class);
		retMap.put(Integer.class, int.class);
		retMap.put(Double.class, double.class);
		retMap.put(Long.class, long.class);
		retMap.put(Float.class, float.class);
		retMap.put(Double.class, double.class);
		retMap.put(Boolean.class, boolean.class);
		retMap.put(Character.class, char.class);
		return Collections.unmodifiableMap(retMap);
	}

	/**
	 * Swaps keys and values; if two wrappers mapped to the same primitive, the later entry would
	 * replace the earlier one.
	 */
	private static Map<Class<?>, Class<?>> reverseWrapperMap(Map<Class<?>, Class<?>> wrapperPrimMap)
	{
		Map<Class<?>, Class<?>> retMap = new HashMap<Class<?>, Class<?>>();
		for (Map.Entry<Class<?>, Class<?>> cur : wrapperPrimMap.entrySet())
			retMap.put(cur.getValue(), cur.getKey());
		return Collections.unmodifiableMap(retMap);
	}

	/**
	 * Tests the types for identity. This handles sorting out different type hierarchy used by classes
	 * vs. primitives. Note this will auto convert object wrappers into 'equavelent' primitive
	 * types. Basically based on known type hierarchy java should be able to correctly auto box/unbox
	 * based on the object types so we only need to use this if we have straight java types to
	 * perform the comparisons.
	 *
	 * @param type   class to test.
	 * @param target class to compare against.
	 * @return true if the underlying primitive types (if both classes) are the same otherwises false.
	 */
	public static boolean areTypesEqual(Class<?> type, Class<?> target)
	{
		// Example: (Integer.class, int.class) gives true, (Integer.class, Long.class) gives false
		// because neither is primitive, and (Object.class, int.class) gives false because Object
		// has no primitive mapping.
		if (type.equals(target))
			return true;


		// At this point if they are pointing to the same class or they can't be converted to each
		// other their the'll never be convertable so we can just return false here.
		if (!(type.isPrimitive() || target.isPrimitive()))
			return false;

		// First we need to ensure that we can map both types to an assoicated primitive type.
		if (!(type.isPrimitive() || WRAPPER_PRIM_MAPPINGS.containsKey(type)))
			return false;
		if (!(target.isPrimitive() || WRAPPER_PRIM_MAPPINGS.containsKey(target)))
			return false;

		// Both sides are reduced to primitive names, so int against Integer compares "int" with
		// "int".
		String typeChkLabel = type.isPrimitive() ? type.getName() : WRAPPER_PRIM_MAPPINGS.get(type)
			.getName();
		String targetChkLabel = target.isPrimitive() ? target.getName() : WRAPPER_PRIM_MAPPINGS.get(
			target).getName();
		return typeChkLabel.equals(targetChkLabel);
	}

	/**
	 * Gets all methods that match the type provided from class hierarchy of the bindable.
	 *
	 * @param <T> type of annotation to search for.
	 * @param bindable class to get methods from.
	 * @param annotationClz class object for annotation to search for.
	 * @return set of method that match the criteria provided.
	 */
	public static <T extends Annotation> Set<Method> getAllAnnotatedMethods(Class<?> bindable,
																																				  final Class<T> annotationClz)
	{
		// Uses declared methods of every class in the chain, so private and inherited methods are
		// included; interfaces are not searched.
		return getAllAnnotatedElementsByType(bindable, annotationClz,
			new Converter<Class<?>, Collection<Method>>()
			{
				public Collection<Method> convert(Class<?> theClz)
				{
					return Arrays.asList(theClz.getDeclaredMethods());
				}
			});
	}

	/**
	 * Gets all field that match the type provided from class hierarchy of the bindable.
	 *
	 * @param <T> type of annotation to search for.
	 * @param bindable class to get fields from.
	 * @param annotationClz class object for annotation to search for.
	 * @return set of field that match the criteria provided.
	 */
	public static <T extends Annotation> Set<Field> getAllAnnotatedFields(Class<?> bindable,
																																				final Class<T> annotationClz)
	{
		return getAllAnnotatedElementsByType(bindable, annotationClz,
			new Converter<Class<?>, Collection<Field>>()
			{
				public Collection<Field> convert(Class<?> theClz)
				{
					return Arrays.asList(theClz.getDeclaredFields());
				}
			});
	}

	/**
	 * Generic get all elements by type. This handles the work of searching through the class
	 * hierarchy and checking for annotation provided.
	 *
	 *
	 * @param bindable class to get annotated elements for.
	 * @param annotationClz type of annotation to search for.
	 * @param aggregator converter that provides the collection of element types to search for the
	 * annotation.
	 * @param <T> type of annotation to search for.
	 * @param <E> element type to test for annotation.
	 * @return set of elements of given type that match criteria provided.
	 */
	public static <T extends Annotation, E extends AnnotatedElement> Set<E> getAllAnnotatedElementsByType(
		Class<?> bindable,
		Class<T> annotationClz,
		Converter<Class<?>, Collection<E>> aggregator)
	{
		Set<E> annotatedElements = new HashSet<E>();
		Class<?> curClz = bindable;
		// Climbs by getSuperclass until null. An overriding method and the method it overrides are
		// distinct Method objects, so both are kept when both are annotated.
		while (curClz != null)
		{
			for (E curElement : aggregator.convert(curClz))
			{
				// Annotations on methods are not inherited, so each element must carry the
				// annotation itself.
				if (curElement.getAnnotation(annotationClz) != null)
					annotatedElements.add(curElement);
			}
			curClz = curClz.getSuperclass();
		}

		return annotatedElements;
	}

	/**
	 * Checks if a certain parameter signature is compilable with a given set of parameters.
	 *
	 * @param actualParams actual parameters provided.
	 * @param paramTypes   param types to test against
	 * @return true if the param list is compilable by the param types
	 */
	public static boolean isCompatible(Class[] actualParams, Class... paramTypes)
	{
		// Lengths must match exactly, and there is no varargs expansion. Each parameter passes if
		// it is assignable, is the primitive or wrapper twin of the test type, or is a primitive
		// whose wrapper is assignable; for example, int against Object passes through Integer.
		if (actualParams.length != paramTypes.length)
			return false;

		for (int iDx = 0; iDx < actualParams.length; ++iDx)
		{
			Class paramClz = actualParams[iDx];
			Class testClz = paramTypes[iDx];

			// Basic test to ensure that the param types align, if not is it compilable.
			if (!(testClz.isAssignableFrom(paramClz)) && !areTypesEqual(paramClz, testClz) &&
				  !(paramClz.isPrimitive() &&
					testClz.isAssignableFrom(PRIM_WRAPPER_MAPPINGS.get(paramClz))))
				return false;
		}

		return true;
	}
}
