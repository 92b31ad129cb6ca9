package com.mathworks.cmlink.implementations.git;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.api.RepositorySupportedFeature;
import com.mathworks.cmlink.api.customization.CustomizationWidgetFactory;
import com.mathworks.cmlink.util.adapter.ImmutableSandboxMapping;
import com.mathworks.cmlink.util.internalapi.InternalCMRepository;
import com.mathworks.cmlink.util.internalapi.InternalRepositorySupportedFeature;
import com.mathworks.cmlink.util.internalapi.SandboxMapping;

import java.awt.Window;
import java.io.File;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;

/* Stand-in for the host's Git integration of its source-control link (not in any part), on JGit:
   makes Git repositories, clones a repository into a sandbox and turns a folder into a sandbox. */
public class GitRepository implements InternalCMRepository {

    public static void createRepository(File location, boolean bare) throws ConfigurationManagementException {
        try (Git git = Git.init().setDirectory(location).setBare(bare).call()) {
            git.getRepository();
        } catch (GitAPIException e) {
            throw new ConfigurationManagementException(e);
        }
    }

    @Override
    public String getID() {
        return "Git";
    }

    @Override
    public String getShortSystemName() {
        return "Git";
    }

    @Override
    public String getSystemName() {
        return "Git";
    }

    @Override
    public boolean isPrimary() {
        return true;
    }

    @Override
    public boolean isFeatureSupported(RepositorySupportedFeature feature) {
        return feature == RepositorySupportedFeature.CONVERT_FOLDER_TO_SANDBOX;
    }

    @Override
    public boolean isInternalFeatureSupported(InternalRepositorySupportedFeature feature) {
        return false;
    }

    @Override
    public void retrieveSandboxFromRepository(String repositorySpecifier, File sandboxRoot) throws ConfigurationManagementException {
        try (Git git = Git.cloneRepository().setURI(repositorySpecifier).setDirectory(sandboxRoot).call()) {
            git.getRepository();
        } catch (GitAPIException e) {
            throw new ConfigurationManagementException(e);
        }
    }

    @Override
    public void convertFolderToSandbox(File folder) throws ConfigurationManagementException {
        createRepository(folder, false);
    }

    @Override
    public String browseForRepositoryPath(String currentPath, Window parent) {
        return currentPath;
    }

    @Override
    public SandboxMapping browseForSandboxMapping(String currentPath, File sandboxRoot, Window parent) {
        return new ImmutableSandboxMapping(currentPath, sandboxRoot);
    }

    @Override
    public void connect() {
    }

    @Override
    public void disconnect() {
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void buildCustomActions(CustomizationWidgetFactory widgetFactory) {
    }
}
