/*
 * Stand-in for the host comparison tool's base of a compared item
 * (com.mathworks.comparisons.source.impl.ComparisonSourceImpl): a subclass answers a property
 * CSPropertyXxx with its own method getXxx, which takes the read's arguments that it declares.
 */
package com.mathworks.comparisons.source.impl;

import com.mathworks.comparisons.source.ComparisonSource;
import com.mathworks.comparisons.source.ComparisonSourcePropertyInfo;
import com.mathworks.comparisons.source.ComparisonSourceType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class ComparisonSourceImpl implements ComparisonSource {
    private final ComparisonSourceType fType;

    protected ComparisonSourceImpl(ComparisonSourceType type) {
        fType = type;
    }

    public ComparisonSourceType getType() {
        return fType;
    }

    private Method getter(Object property) {
        String name = "get" + property.getClass().getSimpleName().replaceFirst("^CSProperty", "");
        for (Class<?> c = getClass(); c != null && c != ComparisonSourceImpl.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name)) {
                    return m;
                }
            }
        }
        return null;
    }

    @Override
    public boolean hasProperty(Object property) {
        return getter(property) != null;
    }

    @Override
    public Object getPropertyValue(Object property) {
        return getPropertyValue(property, new ComparisonSourcePropertyInfo[0]);
    }

    @Override
    public Object getPropertyValue(Object property, ComparisonSourcePropertyInfo[] info) {
        Method m = getter(property);
        if (m == null) {
            return null;
        }
        Class<?>[] types = m.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            for (ComparisonSourcePropertyInfo value : info) {
                if (types[i].isInstance(value)) {
                    args[i] = value;
                }
            }
        }
        try {
            m.setAccessible(true);
            return m.invoke(this, args);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        }
    }
}
