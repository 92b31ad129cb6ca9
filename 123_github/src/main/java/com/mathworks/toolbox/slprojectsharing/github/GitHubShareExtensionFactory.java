/*
 * Provides the GitHub entry for project sharing. Each create call wraps one shared customization
 * and one creator factory in a new RepositoryShareExtension. The customization holds the name,
 * description, icon and priority. Both objects are built once, when the class initializes.
 */
package com.mathworks.toolbox.slprojectsharing.github;

import com.mathworks.cmlink.creation.api.resources.RepositoryResources;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.CustomizationBuilder;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtension;
import com.mathworks.toolbox.slproject.project.sharing.api.r16a.ShareExtensionFactory;
import com.mathworks.toolbox.slprojectsharing.utils.repository.creation.RepositoryCreator;
import com.mathworks.toolbox.slprojectsharing.utils.repository.gui.RepositoryShareExtension;

public class GitHubShareExtensionFactory implements ShareExtensionFactory
{
    /**
     * Built once and reused by every extension that create returns.
     */
    private static final ShareExtension.Customization CUSTOMIZATION = createCustomization();
    private static final RepositoryCreator.Factory FACTORY = new GitHubRepositoryCreator.Factory();

    public ShareExtension create()
    {
        return new RepositoryShareExtension(CUSTOMIZATION, FACTORY);
    }

    private static ShareExtension.Customization createCustomization()
    {
        // Resources are looked up through this class, the same lookup the creator's validate uses
        // for github.name.
        final RepositoryResources resources = new RepositoryResources(GitHubShareExtensionFactory.class);
        return new CustomizationBuilder().setName(resources.getString("github.name"))
                                         .setDescription(resources.getString("github.description"))
                                         .setIcon(resources.getIcon("github_24.png"))
                                         .setPriority(1000.0)
                                         .create();
    }
}
