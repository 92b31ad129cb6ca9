package com.mathworks.toolbox.slproject.project.references;

import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.store.LoadedProject;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.matlab.api.MatlabAPIException;
import com.mathworks.toolbox.slproject.project.matlab.api.MatlabAPIMatlabProjectManager;
import com.mathworks.toolbox.slproject.project.references.types.RelativeProjectReferenceFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The project core's references: a project that references a second one,
 * which references a third, loads all three; the nested reference is reached from engine code by
 * its folder, and it is read-only there.
 */
class NestedReferencesTest {

    @Test
    void aReferenceOfAReferenceIsLoadedAndReadOnly(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        SingletonProjectStore.enableUIResponse(false);
        File inner = create(dir, "Inner", null);
        File middle = create(dir, "Middle", inner);
        File top = create(dir, "Top", middle);
        File extra = Files.writeString(inner.toPath().resolve("extra.m"), "e = 1;").toFile();

        SingletonProjectStore.getInstance().addTopLevelProject(top);
        try {
            for (File reference : new File[]{middle, inner}) {
                LoadedProject loaded = SingletonProjectStore.getInstance().getEntry(reference);
                assertTrue(loaded != null && loaded.successfullyLoaded(), reference + " is loaded with the top project");
            }
            MatlabAPIMatlabProjectManager nested = MatlabAPIMatlabProjectManager.newInstance(inner.getPath().toCharArray(), false);
            assertEquals("Inner", new String(nested.getName()[0]));
            assertThrows(MatlabAPIException.class, () -> nested.addFile(extra.getPath().toCharArray(), inner.getPath().toCharArray()));
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(top);
        }
    }

    private static File create(Path dir, String name, File referenced) throws Exception {
        File root = Files.createDirectory(dir.resolve(name)).toFile().getCanonicalFile();
        ProjectManager manager = new ProjectCreator().setProjectDirectory(root).setProjectName(name).create(false);
        if (referenced != null) {
            manager.getProjectReferenceManager().addReferences(
                    Collections.singleton(new RelativeProjectReferenceFactory().createFor(referenced, root)));
        }
        manager.dispose();
        return root;
    }
}
