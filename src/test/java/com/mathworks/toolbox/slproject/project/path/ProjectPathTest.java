package com.mathworks.toolbox.slproject.project.path;

import com.mathworks.jmi.Matlab;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.path.exception.PathNotInProjectException;
import com.mathworks.toolbox.slproject.project.references.types.RelativeFolderReferenceFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The project path: while the project is open the engine's path holds the folders of the
 * project path, and closing the project takes them off again.
 */
class ProjectPathTest {

    @Test
    void theProjectsFoldersAreOnThePathWhileItIsOpen(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        host.HostLauncher.startEngine();
        SingletonProjectStore.enableUIResponse(false);
        File root = Files.createDirectory(dir.resolve("proj")).toFile().getCanonicalFile();
        File src = Files.createDirectory(root.toPath().resolve("src")).toFile();
        ProjectManager created = new ProjectCreator().setProjectDirectory(root).setProjectName("Path").create(false);
        created.add(Collections.singleton(src));
        created.getProjectPathManager().addReferences(
                Collections.singleton(new RelativeFolderReferenceFactory().createFor(src, root)));
        created.dispose();

        SingletonProjectStore.getInstance().addTopLevelProject(root);
        try {
            assertTrue(path().contains(src.getPath()), "the open project's folder is on the path: " + path());
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
        assertFalse(path().contains(src.getPath()), "the closed project's folder left the path: " + path());
    }

    @Test
    void aFolderBesideTheProjectWhoseNameStartsWithTheProjectsIsRefused(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File root = Files.createDirectory(dir.resolve("proj")).toFile().getCanonicalFile();
        File beside = Files.createDirectory(dir.resolve("proj2")).toFile().getCanonicalFile();
        ProjectManager created = new ProjectCreator().setProjectDirectory(root).setProjectName("Path").create(false);
        try {
            assertThrows(PathNotInProjectException.class, () -> created.getProjectPathManager().addReferences(
                    Collections.singleton(new RelativeFolderReferenceFactory().createFor(beside, root))));
            assertFalse(created.getProjectPathManager().isReference(beside), "the outside folder is not on the project path");
        } finally {
            created.dispose();
        }
    }

    /** The engine's path, as the project's path analyzer asks for it. */
    private static List<String> path() throws Exception {
        return Arrays.asList(((String) Matlab.mtEval("path", 1)).split(File.pathSeparator));
    }
}
