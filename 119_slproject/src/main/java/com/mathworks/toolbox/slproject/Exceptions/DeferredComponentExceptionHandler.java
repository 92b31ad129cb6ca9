/*
 * Lets a view pass exceptions to ProjectExceptionHandler with a parent component that may be set
 * after construction. Both handle and getComponent read whatever component is current when they
 * are called.
 */
package com.mathworks.toolbox.slproject.Exceptions;

import com.mathworks.toolbox.shared.computils.exceptions.ViewContext;

import java.awt.Component;

public class DeferredComponentExceptionHandler implements ViewContext
{
    /**
     * Null until set; volatile so a component set on one thread is seen by handle on another.
     */
    private volatile Component fComponent = null;

    public DeferredComponentExceptionHandler(){}

    public DeferredComponentExceptionHandler(Component component)
    {
        setComponent(component);
    }

    public void setComponent(Component component)
    {
        fComponent = component;
    }

    @Override
    public void handle(Exception exception)
    {
        ProjectExceptionHandler.handle(exception, fComponent);
    }

    @Override
    public Component getComponent()
    {
        return fComponent;
    }
}
