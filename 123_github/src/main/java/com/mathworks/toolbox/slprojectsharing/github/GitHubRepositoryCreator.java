/*
 * Shares a project to GitHub in two steps, validate and then create. validate checks the project
 * root before anything changes. create makes the remote repository and writes a README.md. It then
 * turns the local project into a Git repository, handing the converter the entered user name, the
 * token and the remote's source control specifier. The project root is read once from the
 * management set's project manager and used by both steps.
 */
package com.mathworks.toolbox.slprojectsharing.github;

import com.mathworks.cmlink.creation.api.CommonInputData;
import com.mathworks.cmlink.creation.api.RepositoryLocation;
import com.mathworks.cmlink.creation.api.resources.RepositoryResources;
import com.mathworks.cmlink.creation.implementations.github.GitHubRepositoryLocationCreator;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slprojectsharing.utils.repository.creation.DescriptionHidingRepositoryCreator;
import com.mathworks.toolbox.slprojectsharing.utils.repository.creation.LocalToGitConverter;
import com.mathworks.toolbox.slprojectsharing.utils.repository.creation.LocalToRemoteConverter;
import com.mathworks.toolbox.slprojectsharing.utils.repository.creation.RepositoryCreator;
import com.mathworks.toolbox.slprojectsharing.utils.repository.creation.RepositoryCreatorException;
import com.mathworks.toolbox.slprojectsharing.utils.repository.creation.RepositoryUtils;
import com.mathworks.toolbox.slprojectsharing.utils.repository.resources.RepositoryCreatorResources;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class GitHubRepositoryCreator extends DescriptionHidingRepositoryCreator
{
    /**
     * validate and create share this factory, so the check and the conversion use the same
     * converter kind.
     */
    private static final LocalToRemoteConverter.Factory CONVERTER_FACTORY = new LocalToGitConverter.Factory();

    private final ProjectManagementSet fControlSet;
    /**
     * Project root fixed at construction, so a later change in the project manager's root is not
     * seen here.
     */
    private final File fSandbox;

    public GitHubRepositoryCreator(final ProjectManagementSet controlSet)
    {
        this(controlSet, new GitHubRepositoryLocationCreator(false));
    }

    public GitHubRepositoryCreator(final ProjectManagementSet controlSet, final String pat)
    {
        // Same as the one-argument constructor, except the given pat is passed on to the location
        // creator.
        this(controlSet, new GitHubRepositoryLocationCreator(pat, false));
    }

    private GitHubRepositoryCreator(final ProjectManagementSet controlSet,
                                    final GitHubRepositoryLocationCreator creator)
    {
        super(creator, controlSet.getProjectManager());
        fControlSet = controlSet;
        fSandbox = controlSet.getProjectManager().getProjectRoot();
    }

    @Override
    @SuppressWarnings("WeakerAccess")
    public File getSandbox()
    {
        return fSandbox;
    }

    @Override
    @SuppressWarnings("WeakerAccess")
    public String validate() throws RepositoryCreatorException
    {
        // Runs before the converter's own check, so the empty change set test comes first.
        RepositoryUtils.checkChangeSetIsEmpty(fControlSet.getProjectCMStatusCache());
        final RepositoryResources resources = new RepositoryResources(GitHubShareExtensionFactory.class);
        // Uses the same resource key the share extension factory shows as its name, so validate
        // gets the name the sharing UI displays.
        final String name = resources.getString("github.name");
        return CONVERTER_FACTORY.validate(getSandbox(), name, true);
    }

    @Override
    @SuppressWarnings("WeakerAccess")
    public List<String> create() throws Exception
    {
        postStatusUpdate(RepositoryCreatorResources.getString("status.git.remote"));
        // The remote has to exist first, because its source control specifier is the target of the
        // conversion below.
        final RepositoryLocation location = createRemote();
        // Written before conversion, so the file is already in the sandbox when the converter
        // runs.
        RepositoryUtils.createReadmeFile(fControlSet, "README.md");
        final LocalToRemoteConverter converter = CONVERTER_FACTORY.create(getSandbox());
        // Done before convert, so listeners on this creator are attached to the converter before
        // it starts posting.
        addAllListenersTo(converter);
        final String ghUsername = getInformation(CommonInputData.USER_NAME);
        final char[] pat = getInformation(CommonInputData.PERSONAL_ACCESS_TOKEN);
        converter.convert(ghUsername, pat, location.getSourceControlSpecifier());
        // Result order is fixed: web URL, then user name, then repository name.
        return Arrays.asList(location.getWebUrl(), ghUsername, getRepositoryName());
    }

    /**
     * Always builds the variant without a token.
     */
    public static class Factory implements RepositoryCreator.Factory
    {
        @Override
        public RepositoryCreator create(final ProjectManagementSet controlSet)
        {
            return new GitHubRepositoryCreator(controlSet);
        }
    }

}
