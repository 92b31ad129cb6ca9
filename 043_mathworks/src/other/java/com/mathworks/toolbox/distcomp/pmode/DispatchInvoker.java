/*
 * Binds one Dispatcher object to the single message type it handles and calls that dispatcher's
 * dispatch method reflectively. create walks the dispatcher's superclasses and all their
 * interfaces and gathers every Dispatcher<T> type argument, expecting exactly one. The private
 * constructor then looks up dispatch(T, ProcessInstance) for that type. Callers can test a message
 * class with isInvokableObject before calling invoke, which logs reflection failures and rethrows
 * unchecked exceptions raised inside the dispatcher.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;
import com.mathworks.toolbox.distcomp.pmode.shared.ProcessInstance;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class DispatchInvoker {
    private Dispatcher<? extends Message> fDispatcher;
    private Method fDispatchMethod;
    /**
     * The T taken from Dispatcher<T>; it picks the dispatch overload and is the type incoming
     * message classes are tested against.
     */
    private Class fMessageClass;

    public Dispatcher<? extends Message> getDispatcher() {
        return this.fDispatcher;
    }

    public Method getDispatchMethod() {
        return this.fDispatchMethod;
    }

    public Class getMessageClass() {
        return this.fMessageClass;
    }

    /**
     * True when messageClass is the handled type or a subtype of it, so a dispatcher declared for
     * Message accepts every message class.
     */
    public boolean isInvokableObject(Class messageClass) {
        return this.fMessageClass.isAssignableFrom(messageClass);
    }

    /**
     * A message that is not an instance of fMessageClass makes Method.invoke throw
     * IllegalArgumentException, which is only logged here, so callers should check
     * isInvokableObject first.
     */
    public void invoke(Message message, ProcessInstance instance) {
        try {
            this.fDispatchMethod.invoke(this.fDispatcher, new Object[]{message, instance});
        } catch (IllegalAccessException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to invoke dispatcher " + this.fDispatcher.getClass().getName() + " on message " + message.getClass().getName(), e);
        } catch (IllegalArgumentException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to invoke dispatcher " + this.fDispatcher.getClass().getName() + " on message " + message.getClass().getName(), e);
        } catch (InvocationTargetException e) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Unable to invoke dispatcher " + this.fDispatcher.getClass().getName() + " on message " + message.getClass().getName(), e);
            // Unchecked exceptions and errors thrown inside dispatch are unwrapped and rethrown so
            // callers see the original; checked ones are only logged and invoke returns normally.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException)cause;
            }

            if (cause instanceof Error) {
                throw (Error)cause;
            }

            PackageInfo.LOGGER.log(DistcompLevel.ONE, "Non-Runtime Exception received: ", e);
        }

    }

    private DispatchInvoker(Dispatcher<? extends Message> dispatcher, Class messageClass) {
        this.fDispatcher = dispatcher;
        this.fMessageClass = messageClass;

        try {
            Class dispatcherClass = this.fDispatcher.getClass();
            // getMethod finds only public methods whose parameter types match exactly, so the
            // dispatch method must take fMessageClass itself, not a supertype of it.
            this.fDispatchMethod = dispatcherClass.getMethod("dispatch", this.fMessageClass, ProcessInstance.class);
            // Lets invoke reach the public method even when the dispatcher's own class is not
            // public, such as an anonymous or package-private class.
            this.fDispatchMethod.setAccessible(true);
        } catch (NoSuchMethodException e) {
            assert false : "Unable to find the dispatch method of a Dispatcher";
        }

    }

    static DispatchInvoker create(Dispatcher<? extends Message> dispatcher) {
        LinkedList messageClasses = findAllMessageClasses(dispatcher);
        // Both checks are asserts, so they are enforced only when assertions are enabled.
        assert messageClasses.size() != 0 : "No Dispatch Interface found";

        assert messageClasses.size() == 1 : "Found " + messageClasses.size() + " Dispatch interfaces expecting only 1";

        Class messageClass = (Class)messageClasses.getFirst();
        return new DispatchInvoker(dispatcher, messageClass);
    }

    // Collects the type arguments of every Dispatcher<T> the dispatcher's class hierarchy implements
    private static LinkedList<Class> findAllMessageClasses(Dispatcher<? extends Message> dispatcher) {
        LinkedList messageClasses = new LinkedList();
        List allClasses = getAllClasses(dispatcher.getClass());
        // Adding the interfaces to the list lets the next step also read interfaces that extend
        // Dispatcher<T>: if class A implements Sub and Sub extends Dispatcher<Foo>, Foo is found
        // through Sub.
        allClasses.addAll(getAllInterfaces(allClasses));
        Iterator iterator = getAllGenericInterfaces(allClasses).iterator();

        while(iterator.hasNext()) {
            Type type = (Type)iterator.next();
            if (type instanceof ParameterizedType) {
                ParameterizedType parameterizedType = (ParameterizedType)type;
                if (Dispatcher.class.equals(parameterizedType.getRawType())) {
                    // The cast assumes the type argument is a plain class; a type variable or
                    // parameterized argument would throw ClassCastException.
                    messageClasses.add((Class)parameterizedType.getActualTypeArguments()[0]);
                }
            }
        }

        return messageClasses;
    }

    private static List<Class> getAllClasses(Class startClass) {
        LinkedList classes = new LinkedList();

        // Collects startClass and each superclass up to Object, most derived first.
        for(Object current = startClass; current != null; current = ((Class)current).getSuperclass()) {
            classes.add(current);
        }

        return classes;
    }

    /**
     * Recurses into each interface's superinterfaces; an interface reached along several paths is
     * listed once per path.
     */
    private static List<Class> getAllInterfaces(List<Class> classes) {
        LinkedList interfaces = new LinkedList();
        Iterator iterator = classes.iterator();

        while(iterator.hasNext()) {
            Class c = (Class)iterator.next();
            List directInterfaces = Arrays.asList(c.getInterfaces());
            List inheritedInterfaces = getAllInterfaces(directInterfaces);
            interfaces.addAll(directInterfaces);
            interfaces.addAll(inheritedInterfaces);
        }

        return interfaces;
    }

    /**
     * getGenericInterfaces keeps the type arguments that getInterfaces erases, which
     * findAllMessageClasses needs to read T.
     */
    private static List<Type> getAllGenericInterfaces(List<Class> classes) {
        LinkedList genericInterfaces = new LinkedList();
        Iterator iterator = classes.iterator();

        while(iterator.hasNext()) {
            Class c = (Class)iterator.next();
            genericInterfaces.addAll(Arrays.asList(c.getGenericInterfaces()));
        }

        return genericInterfaces;
    }
}
