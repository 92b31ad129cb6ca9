package com.mathworks.cmlink.creation.implementations.github;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.creation.api.CommonInputData;
import com.mathworks.cmlink.creation.api.InputData;
import com.mathworks.cmlink.creation.api.RepositoryLocation;
import com.mathworks.cmlink.creation.api.RepositoryLocationCreator;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the host's GitHub repository creator (the GitHub service is outside this build): the
 * new repository is a bare Git repository made on this machine, in the folder that the system
 * property "github.standin.root" names (by default "github-standin" in the temporary folder), as
 * <user name>/<repository name>.git, its description in the repository's description file. It
 * records what it is given; no GitHub server is called.
 */
public class GitHubRepositoryLocationCreator implements RepositoryLocationCreator {

    private final Map<InputData<?>, Object> fInformation = new HashMap<>();

    public GitHubRepositoryLocationCreator(final boolean unused) {
    }

    public GitHubRepositoryLocationCreator(final String personalAccessToken, final boolean unused) {
        fInformation.put(CommonInputData.PERSONAL_ACCESS_TOKEN, personalAccessToken.toCharArray());
    }

    @Override
    public String getDescription() {
        return "GitHub";
    }

    @Override
    public Collection<InputData> listRequiredInputs() {
        return Arrays.<InputData>asList(CommonInputData.REPOSITORY_NAME, CommonInputData.DESCRIPTION,
                CommonInputData.USER_NAME, CommonInputData.PERSONAL_ACCESS_TOKEN);
    }

    @Override
    public <T> T getInformation(final InputData<T> inputData) {
        return inputData.getType().cast(fInformation.get(inputData));
    }

    @Override
    public <T> void setInformation(final InputData<T> inputData, final T value) {
        fInformation.put(inputData, value);
    }

    @Override
    public RepositoryLocation create() throws ConfigurationManagementException {
        final String user = getInformation(CommonInputData.USER_NAME);
        final String name = getInformation(CommonInputData.REPOSITORY_NAME);
        if (user == null || user.isEmpty() || name == null || name.isEmpty()) {
            throw new ConfigurationManagementException("A user name and a repository name are needed.");
        }
        final File root = new File(System.getProperty("github.standin.root",
                new File(System.getProperty("java.io.tmpdir"), "github-standin").getPath()));
        final File repository = new File(new File(root, user), name + ".git");
        if (repository.exists()) {
            throw new ConfigurationManagementException("The repository " + user + "/" + name + " already exists.");
        }
        try (Git git = Git.init().setBare(true).setDirectory(repository).call()) {
            final String description = getInformation(CommonInputData.DESCRIPTION);
            if (description != null) {
                Files.write(new File(repository, "description").toPath(), description.getBytes(StandardCharsets.UTF_8));
            }
        } catch (GitAPIException | IOException e) {
            throw new ConfigurationManagementException(e.getMessage(), e);
        }
        final String url = "file://" + repository.getAbsolutePath();
        return new RepositoryLocation() {
            @Override
            public String getSourceControlSpecifier() {
                return url;
            }

            @Override
            public String getWebUrl() {
                return url;
            }
        };
    }
}
