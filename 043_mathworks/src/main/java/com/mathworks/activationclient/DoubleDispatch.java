package com.mathworks.activationclient;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;

/**
 * Calls a target object's declared <code>dispatch</code> method that
 * matches the runtime type of a supplied argument.  If no such method
 * exists, an <code>UnknownMethodHandler</code> is called instead.
 * This class is used with the visitor pattern.
 */
public final class DoubleDispatch {
    /** Don't allow instances. */
    private DoubleDispatch() {
        //do nothing
    }
    
    /**
     * This involves a double dispatch call.  It gets the target's
     * declared dispatch method for the runtime class of the supplied
     * object and calls it with that object.  If there is no
     * appropriate dispatch method to call then the handler's
     * <code>execute</code> method is called with the object supplied.
     *
     * <br /><br />
     * For example, say you have a class called <code>FooImplementor</code>
     * with these methods:<br /><br />
     *
     * <code>
     * public void dispatch(FooA fooA) {<br />
     * &#160;&#160;&#160;&#160; //do something with fooA<br />
     * }
     * <br /><br />
     *
     * public void dispatch(FooB fooB) {<br />
     * &#160;&#160;&#160;&#160; //do something with fooB<br />
     * }
     * </code>
     * <br /><br />
     * A call such as
     * <code>execute(fooImplementor, fooB, unknownMethodHandler);</code>
     * calls <code>dispatch(FooB)</code>.  If the runtime type of the
     * argument has no matching <code>dispatch</code> method,
     * <code>unknownMethodHandler</code>'s <code>execute</code> method is
     * called with the argument.
     *
     * @param target The object instance whose dispatch method is being called.
     * This object cannot be <code>null</code>.
     * @param arg The object instance supplied to the dispatch method.
     * This object cannot be <code>null</code>.
     * @param handler Called when no matching dispatch method exists.
     *
     * @throws UndeclaredThrowableException A wrapper for errors
     * thrown by the dispatch method.  The
     * <code>UndeclaredThrowableException#getCause</code> method can be
     * used to determine the cause of this <code>Exception</code>.
     */
    public static void execute(Object target, Object arg,
            UnknownMethodHandler handler) {
        try {
            // A null target or arg throws NullPointerException before any lookup.
            Class<?> targetClass = target.getClass();
            Class<?> argClass = arg.getClass();
            // Matches the exact runtime class only. A dispatch method for a superclass or
            // interface of arg, or one inherited by target's class, is not found, and the handler
            // runs instead.
            Method dispatchMethod = targetClass.getDeclaredMethod("dispatch",
                    new Class[]{argClass});
            // Allows private and package-private dispatch methods to be called.
            dispatchMethod.setAccessible(true);
            dispatchMethod.invoke(target, new Object[]{arg});
        } catch (NoSuchMethodException e) {
            handler.execute(arg, e);
        } catch (IllegalAccessException e) {
            //do nothing
        } catch (InvocationTargetException e) {
            //Throwables from the dispatch method are wrapped
            //in an UndeclaredThrowableException for runtime handling.
            //The actual thrown exception will be the cause.
            Throwable cause = e.getCause();
            // Only the cause is kept. The InvocationTargetException wrapper is dropped.
            throw new UndeclaredThrowableException(cause);
        }
    }
}
