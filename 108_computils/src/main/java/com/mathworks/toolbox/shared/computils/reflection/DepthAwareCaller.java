package com.mathworks.toolbox.shared.computils.reflection;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Caller that picks a method from a delegate.
 * <br><br>
 * N.B., All m-code derived static-library methods must appear exactly <em>2-frames</em> above the current when
 * running within {@link #runOnDelegate(Object, Object...)} and {@link #callOnDelegate(Object, Object...)}.
 */
public class DepthAwareCaller implements Caller {
    /**
     * Frames added beyond the fixed offset. For example, 1 when callOnDelegate is reached through
     * one extra wrapper method.
     */
    private final int fStackDepth;

    /**
     * @param extraStackDepth During the execution of a Caller, additional frames to use beyond the first two for
     * determining the <em>invoked</em> method. Typically zero. Positive positions increase distance from the offset.
     */
    public DepthAwareCaller(final int extraStackDepth) {
        fStackDepth = extraStackDepth;
    }

    /**
     * Calls the method of the delegate with the given arguments.<br><br>
     * <p>
     * N.B., All m-code derived static-library methods must appear exactly <em>2-frames</em> above the current when within {@code
     * delegate} execution.
     *
     * @param delegate to the m-code derived static library method to invoke when executing this method itself.
     * @param arguments to invoke the delegate method with during execution of this method itself.
     * @return the outcome of invoking the delegate.
     * @throws IllegalAccessException if the delegate's appropriate execution method could not be accessed.
     * @throws InvocationTargetException if the delegate's appropriate execution method could not be run - execution of the m-code had an exception upon execution.
     * @throws NoSuchMethodException if the delegate code doesn't have a method matching the supplied arguments.
     */
    @Override
    public Object callOnDelegate(final Object delegate, final Object... arguments) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        // getMethod must be called directly from here, because the frame arithmetic counts this
        // method as one frame.
        final Method method = getMethod(delegate, arguments);
        return method.invoke(delegate, arguments);
    }

    /**
     * Runs the method of the delegate with the given arguments.<br><br>
     * <p>
     * N.B., All m-code derived static-library methods must appear exactly <em>2-frames</em> above the current when within {@code
     * delegate} execution.
     *
     * @param delegate to the m-code derived static library method to invoke when executing this method itself.
     * @param arguments to invoke the delegate method with during execution of this method itself.
     * @throws IllegalAccessException if the delegate's appropriate execution method could not be accessed.
     * @throws InvocationTargetException if the delegate's appropriate execution method could not be run - execution of the m-code had an exception upon execution.
     * @throws NoSuchMethodException if the delegate code doesn't have a method matching the supplied arguments.
     */
    @Override
    public void runOnDelegate(final Object delegate, final Object... arguments) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {
        final Method method = getMethod(delegate, arguments);
        method.invoke(delegate, arguments);
    }

    /**
     * For the given frame <b>two</b> above the caller in the stack-trace, find the m-file method description.
     *
     * @param offset from the directly calling method, the frame to exactly characterise
     * @return the name of the method of the described frame.
     */
    private String getCallingMethodName(final int offset) {
        // With fStackDepth 0, the frames are: 0 getStackTrace, 1 this method, 2 getCallingMethod,
        // 3 getMethod, 4 callOnDelegate or runOnDelegate, 5 their caller. Offset arrives as 3, so
        // the index is 2 + 3 + 0 = 5, the caller's name. Adding any helper frame in this chain
        // shifts the result.
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // The +2 is to compensate for the add two stack frames deep that the call of this will be from the outer point we're trying to find.
        final int index = 2 + offset + fStackDepth;
        return stackTrace[index].getMethodName();
    }

    /**
     * Matches an appropriate method to the given the delegate using the supplied arguments.
     *
     * @param delegate to the m-code derived static library method to invoke when executing this method itself.
     * @param arguments to invoke the delegate method with during execution of this method itself.
     * @return the described method on the delegate.
     * @throws NoSuchMethodException if the delegate code doesn't have a method matching the supplied arguments.
     */
    private Method getMethod(final Object delegate, final Object... arguments) throws NoSuchMethodException {
        // Every argument must be non-null, because deriveFrom calls getClass on it. An empty
        // argument list matches only no-argument methods.
        final Class[] args = new Class[arguments.length];
        int argNum = 0;
        for (final Object argument : arguments) {
            args[argNum] = deriveFrom(argument);
            argNum++;
        }
        // Use the calling method of this one to seek, so this method unwinds to the outer caller.
        return getCallingMethod(2, delegate, args);
    }

    /**
     * Find the m-file method given the delegate and arguments relative to the given stack-trace offset.
     *
     * @param offset from the directly calling method, the frame to exactly characterise.
     * @param delegate to the m-code derived static library method to find.
     * @param argumentClasses that the method appears to have based on the arguments used to call the delegate.
     * @return the delegate's method matched to the calling method-stack.
     * @throws NoSuchMethodException if examining the delegates method's failed.
     */
    private Method getCallingMethod(final int offset, final Object delegate, final Class<?>... argumentClasses) throws NoSuchMethodException {
        // The + 1 accounts for this method's own frame.
        return getSpecifiedMethod(getCallingMethodName(offset + 1), delegate, argumentClasses);
    }

    /**
     * Find a specified method; given a delegate based on the described method argument types.
     *
     * @param methodName of the method to find.
     * @param delegate to the m-code derived static library method to find.
     * @param argumentClasses that the method appears to have based on the arguments used to call the delegate.
     * @return the delegate's method matched to the method name and calling method-arguments.
     * @throws NoSuchMethodException if examining the delegates method's failed.
     */
    private static Method getSpecifiedMethod(final String methodName, final Object delegate, final Class<?>... argumentClasses) throws NoSuchMethodException {
        // getMethods lists only public methods, inherited ones included. Their order is not fixed,
        // so when several overloads match, which one is returned is not fixed either.
        for (Method method : delegate.getClass().getMethods()) {
            if (matchMethod(method, methodName, argumentClasses)) return method;
        }
        throw new NoSuchMethodException(methodName);
    }

    /**
     * Find a suitable matching method on the {@code delegate} class by applying todays best-effort inference
     * for the assigned argument types.<br><br>
     * <p>
     * N.B., This means that if there are two methods of the same name in the delegate with variable-arity being a
     * character array then the first <em>(irrespective of order)</em> is chosen.
     *
     * @param method to consider matching to the given {@code callingMethodName} and {@code callingMethodArgumentTypes}.
     * @param methodName that the found method must have.
     * @param callingMethodArgumentTypes that the found method must have.
     * @return whether the given {@code method} has the right name and likely calling method signature.
     */
    private static boolean matchMethod(final Method method, final String methodName, final Class<?>... callingMethodArgumentTypes) {
        // Check the function's name.
        if (!method.getName().equals(methodName)) {
            return false;
        }

        // Check the current number of arguments.
        final Class<?>[] methodArgumentTypes = method.getParameterTypes();
        final int methodArgumentSize = callingMethodArgumentTypes == null ? 0 : callingMethodArgumentTypes.length;
        final int delegateMethodArgumentSize = methodArgumentTypes == null ? 0 : methodArgumentTypes.length;
        if (methodArgumentSize != delegateMethodArgumentSize) return false;

        // Check the argument types against the method's.
        for (int argumentNum = 0; argumentNum < methodArgumentSize; argumentNum++) {
            final Class<?> cur = callingMethodArgumentTypes[argumentNum];
            final Class<?> delegateMethodArgumentType = methodArgumentTypes[argumentNum];
            // For primitives, isAssignableFrom holds only for the identical type. So an int
            // argument type matches an int parameter but not long, Integer or Object.
            if (!delegateMethodArgumentType.isAssignableFrom(cur)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Find the most <em>official</em> argument type of the given {@code argument}; boxed primitives map to
     * their primitive types.
     *
     * @param argument from which to derive the type.
     * @return the most likely argument-type of this {@code argument}.
     */
    private static Class<?> deriveFrom(final Object argument) {
        final Class<?> argumentClass = argument.getClass();
        // Only these four wrappers are mapped to primitives. A Short, Byte, Float or Character
        // argument keeps its boxed class and matches only reference parameters. invoke unboxes the
        // mapped values again.
        if (argument instanceof Integer) {
            return int.class;
        }
        if (argument instanceof Long) {
            return long.class;
        }
        if (argument instanceof Boolean) {
            return boolean.class;
        }
        if (argument instanceof Double) {
            return double.class;
        }
        return argumentClass;
    }
}
