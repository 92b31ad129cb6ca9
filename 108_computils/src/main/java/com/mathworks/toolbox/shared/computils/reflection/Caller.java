package com.mathworks.toolbox.shared.computils.reflection;

import java.lang.reflect.InvocationTargetException;

/**
 * Implementations pick the delegate method by the name of a method on the call stack, not by an
 * explicit name. Renaming or wrapping the calling method therefore changes which method runs. The
 * arguments only choose among same-named overloads, by assignability of their types.
 */
public interface Caller {

    /**
     * Uses reflection to find a method of the given m-file class who's name and <em>assignment argument</em>
     * types match those of the stack trace.<br><br>
     * <p>
     * N.B., This means that if there are two methods of the same name in the delegate with variable-arity being a
     * character array then the first <em>(irrespective of order)</em> is chosen.
     *
     * @param delegate the instance of the m-file class representing the method.
     * @param arguments to use to describe the method signature to search for.
     * @return the returned argument from the method in question.
     * @throws IllegalAccessException if the caller couldn't access the method.
     * @throws InvocationTargetException if the invoked method on the delegate instance threw an exception.
     */
    public Object callOnDelegate(final Object delegate, final Object... arguments) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException;

    /**
     * Uses reflection to run the given delegate method who's name and <em>assignment argument</em> types match those of
     * the stack trace.<br><br>
     * <p>
     * N.B., This means that if there are two methods of the same name in the delegate with variable arity being a
     * character array then the first is chosen (irrespective of order).
     *
     * @param delegate the instance of the m-file class representing the method to invoke.
     * @param arguments to use to describe the method signature to search for.
     * @throws IllegalAccessException if the caller couldn't access the method
     * @throws InvocationTargetException if the invoked method on the delegate instance threw an exception.
     */
    public void runOnDelegate(final Object delegate, final Object... arguments) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException;

}
