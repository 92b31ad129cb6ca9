package com.mathworks.toolbox.cmlinkutils.reflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Caller that invokes, on a delegate, the method with the same name as the calling method, found a
 * configurable number of frames up the stack.
 */
public class DepthAwareCaller implements Caller {

	private final int fStackDepth;

	/**
	 * stackDepth counts extra frames between the call to callOnDelegate or runOnDelegate and the
	 * method whose name is mirrored; 0 mirrors the direct caller.
	 */
	public DepthAwareCaller(int stackDepth) {
		fStackDepth = stackDepth;
	}

	@Override
	public Object callOnDelegate(Object delegate, Object... args) throws IllegalAccessException,
			InvocationTargetException, NoSuchMethodException {
		// Reflection unboxes the arguments for primitive parameters.
		return getMethod(delegate, args).invoke(delegate, args);
	}

	@Override
	public void runOnDelegate(Object delegate, Object... args) throws IllegalAccessException,
			InvocationTargetException, NoSuchMethodException {
		getMethod(delegate, args).invoke(delegate, args);
	}

	private String getCallingMethodName(final int indexAdjust) {
		// Frames 0 and 1 are getStackTrace and this method, so 2 is the first frame of the callers.
		return Thread.currentThread().getStackTrace()[(2 + indexAdjust) + fStackDepth].getMethodName();
	}

	private Method getMethod(Object delegate, Object... args) throws NoSuchMethodException {
		final Class<?>[] paramTypes = new Class<?>[args.length];
		int index = 0;
		for (Object param : args) {
			paramTypes[index] = deriveFrom(param);
			index++;
		}
		// The 2 skips getMethod and the public entry point. Both entry points must call getMethod
		// directly, or the frame count and the mirrored name shift.
		return getCallingMethod(2, delegate, paramTypes);
	}

	private Method getCallingMethod(final int indexAdjust, Object delegate, Class<?>... paramTypes)
			throws NoSuchMethodException {
		// The +1 covers this method's own frame. With stackDepth 0 the index is 5, which is the
		// frame of whoever called callOnDelegate.
		return getSpecifiedMethod(getCallingMethodName(indexAdjust + 1), delegate, paramTypes);
	}

	/**
	 * Searches for the specified method using the reported parameter types, taking inheritance into
	 * account.
	 * 
	 * Does not do a deep search - the delegate class MUST implement the public interface required
	 * 
	 * @param methodName the name of the method
	 * @param paramTypes the parameter types to match
	 * @return the first matching public method
	 * @throws NoSuchMethodException if no public method matches
	 */
	private static Method getSpecifiedMethod(final String methodName, Object delegate, Class<?>... paramTypes)
	      throws NoSuchMethodException {
		// getMethods lists only public methods, including inherited ones. Their order is
		// unspecified, so among overloads the first assignable match wins.
		for (Method method : delegate.getClass().getMethods()) {
			if (matchMethod(method, methodName, paramTypes)) {
				return method;
			}
		}
		throw new NoSuchMethodException(methodName);
	}

	private static boolean matchMethod(final Method method, final String methodName, final Class<?>... paramTypes) {
		if (!method.getName().equals(methodName)) {
			return false;
		}

		final Class<?>[] parameters = method.getParameterTypes();
		final int expectedParams = paramTypes == null ? 0 : paramTypes.length;
		final int actualParams = parameters == null ? 0 : parameters.length;

		if (expectedParams != actualParams) {
			return false;
		}

		for (int index = 0; index < expectedParams; index++) {
			// A subclass argument matches a supertype parameter. A primitive matches only the
			// identical primitive, so an int argument does not match a long parameter.
			if (!parameters[index].isAssignableFrom(paramTypes[index])) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Will only be able to deal with some basic cases
	 * 
	 * @param obj the object
	 * @return the Class of the object
	 */
	private static Class<?> deriveFrom(Object obj) {
		// Wrappers are mapped to primitives, so a method declared with an Integer parameter never
		// matches an Integer argument. A null argument throws NullPointerException here.
		Class<?> clazz = obj.getClass();
		if (obj instanceof Integer) {
			clazz = int.class;
		} else if (obj instanceof Long) {
			clazz = long.class;
		} else if (obj instanceof Boolean) {
			clazz = boolean.class;
		} else if (obj instanceof Double) {
			clazz = double.class;
		}
		return clazz;
	}

}
