package com.mathworks.toolbox.slprojectsharing.utils.repository.gui;

import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtension;
import com.mathworks.toolbox.slprojectsharing.utils.repository.creation.RepositoryCreator;
import com.mathworks.toolbox.slprojectsharing.utils.repository.creation.RepositoryUtils;

import javax.swing.SwingUtilities;

/**
 * Provides the Share GUI in Project (to create a repository and share with coworkers).
 */
public class RepositoryShareExtension implements ShareExtension
{
    private final Customization fCustomization;
    private final RepositoryCreator.Factory fRepositoryFactory;

    /**
     * Construct a share extension for repository creation.
     *
     * @param customization branding properties
     * @param repositoryFactory for creating a repository creator
     */
    public RepositoryShareExtension(final Customization customization, final RepositoryCreator.Factory repositoryFactory)
    {
        fCustomization = customization;
        fRepositoryFactory = repositoryFactory;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Customization getCustomization()
    {
        return fCustomization;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean canShare(final ProjectManagementSet projectManagementSet)
    {
        // Sharing is offered for every project. Preconditions are checked when share is called.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void share(final ProjectManagementSet projectManagementSet, final FormManager formManager)
    {
        try
        {
            // This runs before any form exists. If the change-set check or the factory throws, no
            // form is shown and the exception goes to the form manager.
            RepositoryUtils.checkChangeSetIsEmpty(projectManagementSet.getProjectCMStatusCache());
            final RepositoryCreator repositoryCreator = fRepositoryFactory.create(projectManagementSet);

            // Create and show the form on the EDT.
            SwingUtilities.invokeLater(new Runnable()
            {
                /**
                 * {@inheritDoc}
                 */
                @Override
                public void run()
                {
                    // RepositoryCreationForm is confined to the EDT by its ThreadCheck annotation.
                    // Anything thrown in this runnable happens later and is not caught by the
                    // surrounding try.
                    final Form form = new RepositoryCreationForm(formManager, fCustomization, repositoryCreator);
                    formManager.display(form);
                }
            });
        }
        catch (final Exception e)
        {
            formManager.handle(e);
        }
    }
}
