package com.mathworks.toolbox.cmlinkutils.reflection;

import java.lang.reflect.InvocationTargetException;

/**
 * Implementations choose the target method themselves, since only the delegate and the arguments
 * are passed. InvocationTargetException wraps whatever the target method threw.
 */
public interface Caller {

	/**
	 * Invoke the method associated with this caller class in the specified delegate.
	 * 
	 * @param delegate The class which has the appropriate method
	 * @param args Array of arguments to pass to the method
	 * @return Output of the target method, which must be cast appropriately in the calling class
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 */
	Object callOnDelegate(Object delegate, Object... args) throws IllegalAccessException, InvocationTargetException,
			NoSuchMethodException;

	/**
	 * Invoke the method associated with this caller class in the specified delegate, where output is known to be void.
	 * 
	 * @param delegate The class which has the appropriate method
	 * @param args Array of arguments to pass to the method
	 * @throws IllegalAccessException
	 * @throws InvocationTargetException
	 * @throws NoSuchMethodException
	 */
	void runOnDelegate(Object delegate, Object... args) throws IllegalAccessException, InvocationTargetException,
			NoSuchMethodException;

}
