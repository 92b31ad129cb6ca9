package com.mathworks.toolbox.slprojectsharing.utils.repository.creation;

import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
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
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Sharing to a new repository: the converter makes the project
 * folder a Git sandbox, commits the project and pushes it to the remote, here a bare repository.
 */
class LocalToGitConverterTest {

    @Test
    void aProjectFolderIsCommittedAndPushedToTheRemote(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File remote = dir.resolve("remote.git").toFile();
        Git.init().setBare(true).setDirectory(remote).call().close();
        File root = Files.createDirectory(dir.resolve("proj")).toFile().getCanonicalFile();
        File model = Files.writeString(root.toPath().resolve("model.txt"), "data").toFile();
        ProjectManager created = new ProjectCreator().setProjectDirectory(root).setProjectName("Shared").create(false);
        created.add(Collections.singleton(model));
        created.dispose();

        new LocalToGitConverter(root).convert("me", "secret".toCharArray(), remote.toURI().toString());

        try (Git git = Git.open(remote)) {
            List<RevCommit> commits = new ArrayList<>();
            git.log().call().forEach(commits::add);
            assertEquals(1, commits.size());
            assertEquals("Initial check-in of the project", commits.get(0).getFullMessage());
            List<String> paths = new ArrayList<>();
            try (TreeWalk walk = new TreeWalk(git.getRepository())) {
                walk.addTree(commits.get(0).getTree());
                walk.setRecursive(true);
                while (walk.next()) {
                    paths.add(walk.getPathString());
                }
            }
            assertTrue(paths.contains("model.txt"), "the project's file is in the remote: " + paths);
            assertTrue(paths.contains("Shared.prj"), "the project's launcher file is in the remote: " + paths);
        }
    }
}
