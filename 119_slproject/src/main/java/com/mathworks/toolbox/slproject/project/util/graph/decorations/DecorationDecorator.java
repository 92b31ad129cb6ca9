/*
 * An abstract base that forwards every Decoration call to a wrapped delegate, so subclasses
 * override only the calls they change. Listeners, the enabled state, names and the UUID all belong
 * to the delegate, so the wrapper and the wrapped decoration share them.
 */
package com.mathworks.toolbox.slproject.project.util.graph.decorations;

import java.util.List;
import java.util.Map;

public abstract class DecorationDecorator<I, O> implements Decoration<I, O>{

    private final Decoration<I, O> fDelegate;

    /**
     * The delegate is stored without a null check. A null delegate makes every forwarded call
     * throw NullPointerException.
     */
    protected DecorationDecorator(Decoration<I, O> delegate)
    {
        this.fDelegate = delegate;
    }

    @Override
    public String getUUID()
    {
        return fDelegate.getUUID();
    }

    @Override
    public String getName()
    {
        return fDelegate.getName();
    }

    @Override
    public Map<O, String> getDescriptions()
    {
        return fDelegate.getDescriptions();
    }

    @Override
    public List<O> transform(I input)
    {
        return fDelegate.transform(input);
    }

    @Override
    public void addDecorationListener(DecorationListener listener)
    {
        fDelegate.addDecorationListener(listener);
    }

    @Override
    public void removeDecorationListener(DecorationListener listener)
    {
        fDelegate.removeDecorationListener(listener);
    }

    @Override
    public void setEnabled(boolean enable)
    {
        fDelegate.setEnabled(enable);
    }

    @Override
    public boolean isEnabled()
    {
        return fDelegate.isEnabled();
    }
}
