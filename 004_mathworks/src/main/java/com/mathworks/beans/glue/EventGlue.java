/*
 * Wires an event source to a method on a target object by reflection. A subclass registers itself
 * as the source's listener through reconnect, which calls add plus the listener name on the
 * source, and each event it receives goes to invokeMethod. invokeMethod looks up the target method
 * by name and parameter kind on first use, turns the event into the argument that kind needs, and
 * calls the method. The Method is transient, so a deserialized glue, or one made by buildGlue,
 * finds it again from the stored name and kind. The target must be set before the first event, and
 * the source before reconnect or disconnect.
 */
package com.mathworks.beans.glue;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.EventObject;

public abstract class EventGlue implements Serializable
{
    /**
     * Parameter kinds recorded by the constructor or buildGlue; 0 means the constructor stopped
     * early.
     */
    private static final int kVoidType = 1;
    private static final int kIntegerType = 2;
    private static final int kEventType= 3;
    private static final int kBooleanType = 4;
    private static final int kDoubleType = 5;
    
    /**
     * Each subclass returns one of these from getGlueType, and buildGlue uses it to pick the
     * subclass.
     */
    protected static final int kActionGlue = 1;
    protected static final int kAdjustmentGlue = 2;
    protected static final int kDataGlue = 3;
    protected static final int kItemGlue = 4;
 
    private Object      fSource;
    private Object      fTarget;
    private String      fMethodName;
    private int         fParameterType;
    private Class       fParameterClass;

    /**
     * Not serialized; findMethod fills it on first use, and it is then reused even if setTarget
     * later changes the target.
     */
    private transient Method  fMethod;
    
    protected EventGlue()
    {
    }
    
    public EventGlue(Method method)
    {
        Class r = method.getReturnType();

        // A method that returns a value, or takes two or more parameters, leaves fMethodName null,
        // so findMethod never looks it up and invokeMethod does nothing.
        if(r != Void.TYPE)
        {
            return;
        }
        
        Class[] args = method.getParameterTypes();
        
        if(args.length == 0)
        {
            fParameterType = kVoidType;
        }
        else if(args.length == 1)
        {
            if(args[0] == Integer.TYPE)
            {
                fParameterType = kIntegerType;
            }
            else if(args[0] == Boolean.TYPE)
            {
                fParameterType = kBooleanType;
            }
            else if(args[0] == Double.TYPE)
            {
                fParameterType = kDoubleType;
            }
            else
            {
                // Any other single parameter, such as an ActionEvent, receives the event object
                // itself, and the later lookup requires exactly this class.
                fParameterType = kEventType;
                fParameterClass = args[0];
            }
        }
        else
        {
            return;
        }
        
        fMethodName = method.getName();
    }
    
    public final void setTarget(Object target)
    {
        fTarget = target;
    }
    
    final public Object getTarget()
    {
        return fTarget;
    }
    
    public final void setSource(Object source)
    {
        fSource = source;
    }
    
    public final Object getSource()
    {
        return fSource;
    }

    public final String getMethodName()
    {
        return fMethodName;
    }
    
    public final int getParameterType()
    {
        return fParameterType;
    }
    
    public final Class getParameterClass()
    {
        return fParameterClass;
    }

    private void findMethod()
    {
        if(fMethod == null)
        {
            if(fMethodName == null)
            {
                return;
            }

            Class t = fTarget.getClass();
            Class[] args;

            if(fParameterType == kVoidType)
            {
                args = new Class[0];
            }
            else if(fParameterType == kIntegerType)
            {
                args = new Class[1];
                args[0] = Integer.TYPE;
            }
            else if(fParameterType == kBooleanType)
            {
                args = new Class[1];
                args[0] = Boolean.TYPE;
            }
            else if(fParameterType == kDoubleType)
            {
                args = new Class[1];
                args[0] = Double.TYPE;
            }
            else
            {
                args = new Class[1];
                args[0] = fParameterClass;
            }
            
            try
            {
                // getMethod finds only public methods, inherited ones included, whose parameter
                // types match these exactly.
                fMethod = t.getMethod(fMethodName, args);
            }
            catch(Exception e)
            {
                System.err.println("Can't locate method " + fMethodName + " in class " + t.getName() + ":");
                System.err.println("    " + e);
                // Clearing the name makes later calls return at once instead of repeating the
                // failed lookup and its message.
                fMethodName = null;
            }
        }
    }

    protected final void invokeMethod(EventObject e)
    {
        findMethod();

        if(fMethod == null)
        {
            return;
        }

        try
        {
            Object args[] = null;
            
            if(fParameterType == kVoidType)
            {
                args = new Object[0];
            }
            else if(fParameterType == kIntegerType)
            {
                args = new Object[1];
                // Subclasses supply the integer form of the event; the boolean and double forms
                // default to being derived from it.
                args[0] = getInteger(e);
            }
            else if(fParameterType == kBooleanType)
            {
                args = new Object[1];
                args[0] = getBoolean(e);
            }
            else if(fParameterType == kDoubleType)
            {
                args = new Object[1];
                args[0] = getDouble(e);
            }
            else
            {
                args = new Object[1];
                args[0] = e;
            }
            
            // An exception thrown by the target arrives wrapped in InvocationTargetException and,
            // like a failed conversion, is printed and not rethrown.
            fMethod.invoke(fTarget, args);
        }
        catch(Exception except)
        {
            System.err.println("Can't invoke method " + fMethod.getName() + " on object " + fTarget + ":");
            System.err.println("    " + except);
        }
    
    }
    
    protected abstract Integer getInteger(EventObject e);
    
    protected Boolean getBoolean(EventObject e)
    {
        // Any nonzero integer maps to true, so 0 gives false while both 1 and -3 give true.
        return new Boolean(getInteger(e).intValue() != 0);
    }

    protected Double getDouble(EventObject e)
    {
        return new Double(getInteger(e).intValue());
    }

    protected abstract String getListenerName();
    
    //implementation methods:
    protected abstract Class getListenerClass();
    
    public abstract int getGlueType();
    
    public final void reconnect()
    {
        //add this glue to its source:
        try
        {
            Class[] getParms = new Class[1];
            getParms[0] = getListenerClass();
            // An ActionGlue, for example, looks up addActionListener(ActionListener) on the
            // source's class and passes itself; any failure, a null source included, is only
            // printed.
            Method method = fSource.getClass().getMethod("add"+getListenerName(), getParms);
            Object[] getArgs = new Object[1];
            getArgs[0] = this;
            method.invoke(fSource, getArgs);
        }
        catch(Exception e)
        {
            System.err.println("    " + e);
        }
    }

    public final void disconnect()
    {
        //remove this glue from its source:
        try
        {
            Class[] getParms = new Class[1];
            getParms[0] = getListenerClass();
            // Mirrors reconnect with remove plus the listener name, so the source stops delivering
            // events to this glue.
            Method method = fSource.getClass().getMethod("remove"+getListenerName(), getParms);
            Object[] getArgs = new Object[1];
            getArgs[0] = this;
            method.invoke(fSource, getArgs);
        }
        catch(Exception e)
        {
            System.err.println("    " + e);
        }
    }
    
    /**
     * Recreates a glue from stored values without checking them against a real Method; an unknown
     * glueType returns null. Source and target still have to be set, and reconnect called, before
     * the glue receives events.
     */
    public static EventGlue buildGlue(int glueType, String methodName, int parameterType, Class parameterClass)
    {
        EventGlue result = null;

        switch(glueType)
        {
        case EventGlue.kActionGlue:
            result = new ActionGlue();
            break;

        case EventGlue.kAdjustmentGlue:
            result = new AdjustmentGlue();
            break;
            
        case EventGlue.kDataGlue:
            result = new DataGlue();
            break;
            
        case EventGlue.kItemGlue:
            result = new ItemGlue();
            break;

        default:
            break;
        }
        
        if(result != null)
        {
            result.fMethodName = methodName;
            result.fParameterType = parameterType;
            result.fParameterClass = parameterClass;
        }
        
        return result;
    }
}
