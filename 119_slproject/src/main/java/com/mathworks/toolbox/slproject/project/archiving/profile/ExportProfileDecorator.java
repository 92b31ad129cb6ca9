package com.mathworks.toolbox.slproject.project.archiving.profile;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.util.Collection;

/**
 * Forwards every ExportProfile call unchanged to the wrapped profile. The constructor is
 * protected, so instances come from subclasses or the same package. Those can override single
 * methods and call super to reach the delegate.
 */
public class ExportProfileDecorator implements ExportProfile
{
    private final ExportProfile fDelegate;

    /**
     * The delegate is fixed at construction, and every call, including getUUID, reaches that
     * profile.
     */
    protected ExportProfileDecorator(ExportProfile profile) {
        fDelegate = profile;
    }

    @Override
    public Collection<ExportStrategyItem> getFilters() throws ProjectException
    {
        return fDelegate.getFilters();
    }

    @Override
    public void add(Collection<ExportStrategyItem> item) throws ProjectException
    {
        fDelegate.add(item);
    }

    @Override
    public void remove(Collection<ExportStrategyItem> item) throws ProjectException
    {
        fDelegate.remove(item);
    }

    @Override
    public String getName() throws ProjectException {
        return fDelegate.getName();
    }

    @Override
    public void setName(String name) throws ProjectException
    {
        fDelegate.setName(name);
    }

    @Override
    public String getUUID() {
        return fDelegate.getUUID();
    }
}
