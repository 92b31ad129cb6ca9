/*
 * Forwards every ExportProfileManager call unchanged to the wrapped manager. The protected
 * constructor restricts creation to subclasses or the same package, which can override single
 * operations and reach the delegate through super.
 */
package com.mathworks.toolbox.slproject.project.archiving.profile;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;

import java.util.Collection;

public class ExportProfileManagerDecorator implements ExportProfileManager
{
    private final ExportProfileManager fDelegate;

    /**
     * The delegate is set once here and used by all three operations.
     */
    protected ExportProfileManagerDecorator(ExportProfileManager manager) {
        fDelegate = manager;
    }

    @Override
    public void createProfile(ExportProfileSpecification spec) throws ProjectException
    {
        fDelegate.createProfile(spec);
    }

    @Override
    public Collection<ExportProfile> getProfiles() throws ProjectException
    {
        return fDelegate.getProfiles();
    }

    @Override
    public void deleteProfile(ExportProfile profile) throws ProjectException
    {
        fDelegate.deleteProfile(profile);
    }
}
