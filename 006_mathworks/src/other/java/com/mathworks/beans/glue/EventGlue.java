/*
 * Binds an event source to a public method on a target object, so that each event is delivered as
 * a reflective call. The glue records the method by name and parameter kind, not as a Method
 * object, so it can be serialized; the Method is looked up again on the first event after creation
 * or deserialization. A typical order is to build a glue from a Method (or with buildGlue), set
 * the source and target, and then call reconnect, which registers the glue through the source's
 * add<Listener> method. Subclasses supply the listener name and class, and turn their event into
 * an Integer that the base class converts when the target wants a boolean or a double.
 */
package com.mathworks.beans.glue;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.EventObject;

public abstract class EventGlue implements Serializable {

    /**
     * Glue type codes returned by getGlueType; buildGlue turns them back into subclasses.
     */
    protected static final int kActionGlue = 1;
    protected static final int kAdjustmentGlue = 2;
    protected static final int kDataGlue = 3;
    protected static final int kItemGlue = 4;

    /**
     * Parameter kind codes kept in fParameterType; they decide both the signature findMethod looks
     * up and the argument invokeMethod builds.
     */
    private static final int kVoidType = 1;
    private static final int kIntegerType = 2;
    private static final int kEventType = 3;
    private static final int kBooleanType = 4;
    private static final int kDoubleType = 5;
    /**
     * Object whose add/remove listener methods reconnect and disconnect call by reflection.
     */
    private Object fSource;
    private Object fTarget;
    private String fMethodName;
    private int fParameterType;
    private Class fParameterClass;
    /**
     * Not serialized, so it is null after deserialization until findMethod rebuilds it from
     * fMethodName and the parameter fields.
     */
    private transient Method fMethod;

    /**
     * Leaves every field unset; buildGlue fills them in directly afterward.
     */
    protected EventGlue() {
    }

    /**
     * For example, void setLevel(int) gives kIntegerType and the name "setLevel", but int getX()
     * or void f(int, int) leave fMethodName null, so that glue never calls anything.
     */
    public EventGlue(Method method) {
        // Accept only void methods with no parameters or a single int, boolean, double or other (event) parameter.
        if (method.getReturnType() != void.class)
            return;
        Class[] params = method.getParameterTypes();
        if (params.length == 0) {
            // No parameters
            fParameterType = kVoidType;
        } else if (params.length == 1) {
            // Single parameter; any type other than int, boolean or double is passed the event itself
            if (params[0] == int.class)
                fParameterType = kIntegerType;
            else if (params[0] == boolean.class)
                fParameterType = kBooleanType;
            else if (params[0] == double.class)
                fParameterType = kDoubleType;
            else {
                fParameterType = kEventType;
                // Kept for the exact getMethod lookup; if the delivered event is not an instance
                // of this class, invoke throws and invokeMethod just prints the error.
                fParameterClass = params[0];
            }
        } else {
            // Too many parameters
            return;
        }
        fMethodName = method.getName();
    }

    public final void setTarget(Object aTarget) {
        fTarget = aTarget;
    }

    public final Object getTarget() {
        return fTarget;
    }

    public final void setSource(Object aSource) {
        fSource = aSource;
    }

    public final Object getSource() {
        return fSource;
    }

    public final String getMethodName() {
        return fMethodName;
    }

    public final int getParameterType() {
        return fParameterType;
    }

    public final Class getParameterClass() {
        return fParameterClass;
    }

    // We use lazy evaluation for the method because it is transient
    private void findMethod() {
        // A null name means no usable method. A failed lookup clears the name, so it is not
        // retried on every event and the error prints once.
        if ((fMethod == null) && (fMethodName != null)) {
            // Can't pickle method, so re-instantiate lazily
            Class targetClass = fTarget.getClass();
            Class[] params;
            if (fParameterType == kVoidType)
                params = new Class[0];
            else if (fParameterType == kIntegerType) {
                params = new Class[1];
                params[0] = Integer.TYPE;
            } else if (fParameterType == kBooleanType) {
                params = new Class[1];
                params[0] = Boolean.TYPE;
            } else if (fParameterType == kDoubleType) {
                params = new Class[1];
                params[0] = Double.TYPE;
            } else {
                params = new Class[1];
                params[0] = fParameterClass;
            }
            try {
                // getMethod finds only public methods whose parameter types match exactly.
                fMethod = targetClass.getMethod(fMethodName, params);
            } catch (Exception e) {
                System.err.println("Can't locate method " + fMethodName + " in class " + targetClass.getName() + ":");
                System.err.println("    " + e);
                fMethodName = null;
            }
        }
    }

    /**
     * Called by each subclass's listener callback; it does nothing if no method could be resolved.
     */
    protected final void invokeMethod(EventObject e) {
        findMethod();  // lazy evaluation of fMethod
        if (fMethod != null)
            try {
                Object[] args = null;
                if (fParameterType == kVoidType)
                    args = new Object[0];
                else if (fParameterType == kIntegerType) {
                    args = new Object[1];
                    args[0] = getInteger(e);
                } else if (fParameterType == kBooleanType) {
                    args = new Object[1];
                    args[0] = getBoolean(e);
                } else if (fParameterType == kDoubleType) {
                    args = new Object[1];
                    args[0] = getDouble(e);
                } else {
                    args = new Object[1];
                    args[0] = e;
                }
                // For kEventType, the raw event is passed instead of a converted value.
                fMethod.invoke(fTarget, args);
            } catch (Exception ex) {
                System.err.println("Can't invoke method " + fMethod.getName() + " on object " + fTarget + ":");
                System.err.println("    " + ex);
            }
    }

    /**
     * Derived from getInteger, so nonzero means true; an integer of 5 gives true here and 5.0 from
     * getDouble.
     */
    protected Boolean getBoolean(EventObject e) {
        return new Boolean(getInteger(e).intValue() != 0);
    }
    
    protected Double getDouble(EventObject e) {
        return new Double(getInteger(e).intValue());
    }
    
    abstract protected Integer getInteger(EventObject e);

    /**
     * Builds the name from the subclass, for example "addActionListener" taking ActionListener,
     * and registers this glue on the source. Only the exception is printed on failure.
     */
    public final void reconnect() {
        try {
            Class listenerClass = getListenerClass();
            Class[] addParams = {listenerClass};
            Method addMethod = fSource.getClass().getMethod("add" + getListenerName(), addParams);
            Object[] args = {this};
            addMethod.invoke(fSource, args);
        } catch (Exception e) {
            System.err.println("    " + e);
        }
    }

    /**
     * Mirror of reconnect, calling remove<Listener>; it needs the same source and listener class
     * that reconnect used.
     */
    public final void disconnect() {
        try {
            Class listenerClass = getListenerClass();
            Class[] removeParams = {listenerClass};
            Method removeMethod = fSource.getClass().getMethod("remove" + getListenerName(), removeParams);
            Object[] args = {this};
            removeMethod.invoke(fSource, args);
        } catch (Exception e) {
            System.err.println("    " + e);
        }
    }

    abstract public int getGlueType();
    abstract protected String getListenerName();
    abstract protected Class getListenerClass();

    // A static method for building a glue object from scratch
    public static EventGlue buildGlue(int glueType, String methodName, int parameterType, Class parameterClass) {
        EventGlue glue = null;
        switch (glueType) {
            case kActionGlue:
                glue = new ActionGlue();
                break;
            case kAdjustmentGlue:
                glue = new AdjustmentGlue();
                break;
            case kDataGlue:
                glue = new DataGlue();
                break;
            case kItemGlue:
                glue = new ItemGlue();
                break;
        }
        if (glue != null) {
            glue.fMethodName = methodName;
            glue.fParameterType = parameterType;
            glue.fParameterClass = parameterClass;
        }
        return glue;
    }
}
