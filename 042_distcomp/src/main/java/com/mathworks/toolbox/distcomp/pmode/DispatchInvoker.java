/*
 * Pairs one Dispatcher with the single Message class it accepts, found by reflection. create walks
 * the given object's class chain and every interface reachable from it, keeps the parameterized
 * interfaces whose raw type is assignable to the requested base type, and takes their first type
 * argument as the message class. isInvokableObject then matches incoming messages by
 * assignability, and invoke forwards them to the dispatcher.
 */
package com.mathworks.toolbox.distcomp.pmode;

import com.mathworks.toolbox.distcomp.logging.DistcompLevel;
import com.mathworks.toolbox.distcomp.pmode.shared.Dispatcher;
import com.mathworks.toolbox.distcomp.pmode.shared.Instance;
import com.mathworks.toolbox.distcomp.pmode.shared.Message;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

class DispatchInvoker
<T extends Message>
{
    
    private Dispatcher<T> fDispatcher;
    private Class<?> fMessageClass;
    
    public Dispatcher<T> getDispatcher() {
        return fDispatcher;
    }
    
    public Class<?> getMessageClass() {
        return fMessageClass;
    }
    
    /**
     * True for the message class itself and for any subclass or implementor of it, so one invoker
     * also serves message subtypes.
     */
    public boolean isInvokableObject(final Class<?> objClass) {
        return fMessageClass.isAssignableFrom(objClass);
    }
    
    public void invoke(T fMsg, Instance process) {
        try {
            fDispatcher.dispatch(fMsg, process);
        } catch (Error t) {
            PackageInfo.LOGGER.log(DistcompLevel.ONE, 
                    "Unable to invoke dispatcher " + fDispatcher.getClass().getName() 
                    + " on message " + fMsg, t);
            throw t;
        }
    }
    
    private DispatchInvoker(final Dispatcher<T> Dispatcher, 
                            final Class<?> msgClass) {
        fDispatcher = Dispatcher;
        fMessageClass = msgClass;
    }
    
    static <T extends Message> DispatchInvoker<T>
    create(final Dispatcher<T> Dispatcher, 
           final Class<?> superClass,
           final Object aDispatchResultInvoker)
    {
        // The reflected object can differ from the dispatcher passed in. For example, a bridging
        // wrapper is created with the RoleDispatcher it wraps, so the message type comes from that
        // RoleDispatcher's generic interface.
        List<Class> list = findAllMessageClasses(superClass, aDispatchResultInvoker);
        assert !list.isEmpty() : 
            "No Dispatch Interface found";
        // The list is not de-duplicated, so the same parameterized interface reached through two
        // paths counts twice here.
        assert list.size() == 1 : 
            "Found " + list.size() + " Dispatch interfaces expecting only 1";
        final Class klass = list.get(0);
        return new DispatchInvoker<T>(Dispatcher, klass);
    }
    
    private static List<Class> findAllMessageClasses(final Class superClass, 
                                                     final Object aDispatchResultInvoker)
    {
        final List<Class> list = new LinkedList<Class>();

        // Get all super classes and then all implemented interfaces
        List<Class> classes = getAllClasses(aDispatchResultInvoker.getClass());
        // Interfaces are appended after the classes, so generic interfaces declared on interfaces,
        // such as one interface extending Dispatcher<Foo>, are also inspected.
        classes.addAll(getAllInterfaces(classes));
        
        // Get the list of all generic interfaces
        List<Type> genericIntList = getAllGenericInterfaces(classes);
        
        // Now find those classes that match the desired superclass and pull out the
        // actual parameterised types as we go
        PackageInfo.LOGGER.log(DistcompLevel.SIX, "Generic interface types on " + aDispatchResultInvoker + 
                                                  " are " + genericIntList);
        for (Type aType : genericIntList) {
            if (aType instanceof ParameterizedType) {
                final ParameterizedType aParamType = (ParameterizedType)aType;
                PackageInfo.LOGGER.log(DistcompLevel.SIX, "aParamType is " + aParamType);
                PackageInfo.LOGGER.log(DistcompLevel.SIX, "aParamType.getActualTypeArguments() [0] is " + 
                                       aParamType.getActualTypeArguments()[0]);
                // For a class declaring implements Dispatcher<FooMessage> with superClass
                // Dispatcher.class, the raw type matches and FooMessage is collected. A type
                // variable argument, as in implements Dispatcher<T>, is not a Class and is
                // skipped.
                if (superClass.isAssignableFrom((Class<?>)aParamType.getRawType()) &&
                    aParamType.getActualTypeArguments()[0] instanceof Class) {
                    list.add((Class<?>)aParamType.getActualTypeArguments()[0]);
                }
            }
        }

        return list;
    }
    
    // Returns a list of all superclasses in order but including the current class first
    private static List<Class> getAllClasses(final Class klass) {
        final List<Class> list = new LinkedList<Class>();
        Class k = klass;
        while (k != null) {
            list.add(k);
            k = k.getSuperclass();
        }
        return list;
    }
    
    private static List<Class> getAllInterfaces(List<Class> list) {
        final List<Class> newList = new LinkedList<Class>();
        for (Class klass : list) {
            List<Class> superInterfaces = Arrays.asList(klass.getInterfaces());
            // Recursion ends when an interface extends nothing, because getInterfaces returns an
            // empty array.
            List<Class> subInterfaces = getAllInterfaces(superInterfaces);
            newList.addAll(superInterfaces);
            newList.addAll(subInterfaces);
        }
        return newList;
    }
    
    private static List<Type> getAllGenericInterfaces(List<Class> list) {
        final List<Type> newList = new LinkedList<Type>();
        for (Class klass : list) {
            newList.addAll(Arrays.asList(klass.getGenericInterfaces()));
        }
        return newList;
    }
    
}
