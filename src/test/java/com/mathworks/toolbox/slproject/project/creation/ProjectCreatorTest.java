package com.mathworks.toolbox.slproject.project.creation;

import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.managers.ProjectManagerBase;
import com.mathworks.toolbox.slproject.project.metadata.exception.NoProjectFoundException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Create and load a project (project tool core): a project made by the creator
 * keeps its name and an added file in its metadata, and a new manager on the folder reads them back.
 */
class ProjectCreatorTest {

    @Test
    void aCreatedProjectWithAnAddedFileIsReadBackByANewManager(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File root = Files.createDirectory(dir.resolve("proj")).toFile().getCanonicalFile();
        File notes = Files.writeString(root.toPath().resolve("notes.txt"), "hello").toFile();

        ProjectManager created = new ProjectCreator().setProjectDirectory(root).setProjectName("Demo").create(false);
        created.add(Collections.singleton(notes));
        created.dispose();

        ProjectManager reloaded = new ProjectManagerBase(root);
        reloaded.load();
        assertEquals("Demo", reloaded.getName());
        assertTrue(reloaded.isFileInProject(notes), "the added file is in the reloaded project");
    }

    @Test
    void anEmptyNameOrAFolderThatHoldsAProjectIsRefused(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File root = Files.createDirectory(dir.resolve("proj")).toFile().getCanonicalFile();
        assertThrows(ProjectException.class, () -> new ProjectCreator().setProjectDirectory(root).setProjectName("").validate());

        new ProjectCreator().setProjectDirectory(root).setProjectName("Demo").create(false).dispose();
        assertThrows(ProjectException.class, () -> new ProjectCreator().setProjectDirectory(root).setProjectName("Again").validate());
    }

    @Test
    void aFileInASiblingFolderWhoseNameStartsWithTheRootNameIsNotWithinTheRoot(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File root = Files.createDirectory(dir.resolve("proj")).toFile().getCanonicalFile();
        File sibling = Files.createDirectory(dir.resolve("proj2")).toFile().getCanonicalFile();
        File other = Files.writeString(sibling.toPath().resolve("other.m"), "x = 1;").toFile();
        File inside = Files.writeString(root.toPath().resolve("inside.m"), "y = 2;").toFile();

        ProjectManager created = new ProjectCreator().setProjectDirectory(root).setProjectName("Demo").create(false);
        try {
            assertTrue(created.isFileContainedWithinProjectRoot(inside));
            assertFalse(created.isFileContainedWithinProjectRoot(other), "a file of proj2 is not under proj");
        } finally {
            created.dispose();
        }
    }

    @Test
    void aFolderThatIsNoProjectIsRefused(@TempDir Path dir) {
        assertThrows(NoProjectFoundException.class, () -> new ProjectManagerBase(dir.toFile()));
    }
}
