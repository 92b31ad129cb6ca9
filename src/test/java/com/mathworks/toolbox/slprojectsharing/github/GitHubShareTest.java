package com.mathworks.toolbox.slprojectsharing.github;

import com.mathworks.cmlink.creation.api.CommonInputData;
import com.mathworks.cmlink.creation.api.InputData;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.sharing.ShareExtensionFinder;
import com.mathworks.toolbox.slproject.project.sharing.api.internal.InternalShareExtensionFactory;
import com.mathworks.toolbox.slprojectdependency.Utils;
import com.mathworks.toolbox.slprojectsharing.utils.repository.creation.RepositoryCreator;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.treewalk.TreeWalk;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Sharing to a new GitHub repository: the extension is found by
 * the project's Share menu; its creator asks for the inputs (the description hidden), makes the
 * remote (here a bare repository made by the GitHub stand-in) and pushes the project to it.
 */
class GitHubShareTest {

    @Test
    void aProjectIsPushedToTheNewRepository(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        System.setProperty("github.standin.root", dir.resolve("github").toString());
        Prefs.load();
        boolean found = false;
        for (InternalShareExtensionFactory factory : ShareExtensionFinder.getFactories()) {
            found |= "GitHub".equals(factory.create().getCustomization().getName());
        }
        assertTrue(found, "the Share menu lists GitHub");

        File root = Files.createDirectory(dir.resolve("gh")).toFile().getCanonicalFile();
        File model = Files.writeString(root.toPath().resolve("model.txt"), "data").toFile();
        ProjectManager created = new ProjectCreator().setProjectDirectory(root).setProjectName("Hub").create(false);
        created.add(Collections.singleton(model));
        created.dispose();

        boolean ui = SingletonProjectStore.enableUIResponse(false);
        SingletonProjectStore.getInstance().addTopLevelProject(root);
        try {
            RepositoryCreator creator = new GitHubRepositoryCreator.Factory().create(Utils.getProjectManagementSet());
            List<InputData> inputs = creator.getInputData();
            assertFalse(inputs.contains(CommonInputData.DESCRIPTION), "the description is not asked for");
            assertEquals("Hub", creator.getInformation(CommonInputData.REPOSITORY_NAME));
            creator.setInformation(CommonInputData.USER_NAME, "me");
            creator.setInformation(CommonInputData.PERSONAL_ACCESS_TOKEN, "token".toCharArray());

            creator.validate();
            List<String> result = creator.create();

            assertEquals("me", result.get(1));
            assertEquals("Hub", result.get(2));
            File remote = dir.resolve("github").resolve("me").resolve("Hub.git").toFile();
            try (Git git = Git.open(remote)) {
                List<RevCommit> commits = new ArrayList<>();
                git.log().call().forEach(commits::add);
                assertEquals(1, commits.size());
                List<String> paths = new ArrayList<>();
                try (TreeWalk walk = new TreeWalk(git.getRepository())) {
                    walk.addTree(commits.get(0).getTree());
                    walk.setRecursive(true);
                    while (walk.next()) {
                        paths.add(walk.getPathString());
                    }
                }
                assertTrue(paths.contains("model.txt") && paths.contains("README.md"), "pushed: " + paths);
            }
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
            SingletonProjectStore.enableUIResponse(ui);
        }
    }
}
