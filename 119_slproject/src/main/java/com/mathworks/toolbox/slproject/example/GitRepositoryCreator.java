/*
 * Provides the Git integration for the example. It creates a repository at the given location and
 * reports that location's absolute path as the URL, and it supplies a Git adapter factory. Its
 * support step writes a .gitattributes file into the sandbox that marks a fixed list of
 * binary-like extensions, then registers that file with the project loaded from the sandbox.
 */
package com.mathworks.toolbox.slproject.example;

import com.mathworks.cmlink.api.ConfigurationManagementException;
import com.mathworks.cmlink.implementations.git.GitAdapterFactory;
import com.mathworks.cmlink.implementations.git.GitRepository;
import com.mathworks.cmlink.util.internalapi.InternalCMAdapterFactory;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.managers.ProjectManagerBase;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class GitRepositoryCreator implements CMRepositoryCreator {
    public String createRepository(File localRepositoryLocation) throws ConfigurationManagementException {
        GitRepository.createRepository(localRepositoryLocation, true);
        // The repository URL is simply the absolute file path, so the sandbox is later retrieved
        // from a local path.
        return localRepositoryLocation.getAbsolutePath();
    }

    public InternalCMAdapterFactory provideCMAdapterFactory() {
        return new GitAdapterFactory();
    }

    public String getSystemName() {
        return "git";
    }

    public void addSupportFilesToSandbox(File sandboxDir) throws ConfigurationManagementException {
        File gitattributesFile = new File(sandboxDir, ".gitattributes");
        Collection<String> defaultFileExtensions = Arrays.asList(
            "mlx",
            "mat",
            "fig",
            "p",
            "slx",
            "mdl",
            "mdlp",
            "slxp",
            "sldd",
            "mexa64",
            "mexw64",
            "mexmaci64",
            "xlsx",
            "docx",
            "pdf",
            "jpg",
            "png",
            "exe");

        StringBuilder stringBuilder = new StringBuilder();
        for (String extension : defaultFileExtensions) {
            // Each extension yields one line such as "*.slx -text". In Git attributes this unsets
            // text, so Git applies no line-ending conversion to those files; the 18 extensions
            // give 18 lines.
            stringBuilder.append("*.").append(extension).append(" -text\n");
        }

        // FileWriter replaces any existing .gitattributes, and try-with-resources closes it. A
        // write failure is rethrown as a ConfigurationManagementException.
        try (FileWriter fileWriter = new FileWriter(gitattributesFile)) {
            fileWriter.write(stringBuilder.toString());
            // .gitattributes to be added to the project rather than the
            // repository
        } catch (IOException e) {
            throw new ConfigurationManagementException(e);
        }

        try {
            // Needs a project loadable from the sandbox directory; a ProjectException from loading
            // or adding is rethrown as a ConfigurationManagementException.
            ProjectManagerBase.loadProject(sandboxDir).add(Collections.singleton(gitattributesFile));
        } catch (ProjectException e) {
            throw new ConfigurationManagementException(e);
        }
    }
}
