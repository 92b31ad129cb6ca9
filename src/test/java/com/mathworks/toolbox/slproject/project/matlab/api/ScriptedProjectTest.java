package com.mathworks.toolbox.slproject.project.matlab.api;

import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The project core: engine code scripts a project through the API's project
 * manager: it adds a file, makes a category and labels the file; a new load of the folder reads the
 * file and its label back from the metadata; a folder that holds no loaded project is refused.
 */
class ScriptedProjectTest {

    @Test
    void aFileAndItsLabelAddedThroughTheApiAreReadBackAfterAReload(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File root = Files.createDirectory(dir.resolve("scripted")).toFile().getCanonicalFile();
        File script = Files.writeString(root.toPath().resolve("run.m"), "disp(1)").toFile();
        new ProjectCreator().setProjectDirectory(root).setProjectName("Scripted").create(false).dispose();
        char[] rootChars = root.getPath().toCharArray();

        SingletonProjectStore.getInstance().addTopLevelProject(root);
        try {
            // The engine passes the file's name first and its current folder second.
            MatlabAPIMatlabProjectManager api = MatlabAPIMatlabProjectManager.newInstance(rootChars);
            assertEquals(script.getPath(), new String(api.addFile(script.getPath().toCharArray(), rootChars)[0]));
            api.createCategory("Status", "none", true);
            MatlabAPIFacadeFactory.getMatchingControlSetFacade(root).getProjectManager()
                    .addLabelToFile(script.getPath().toCharArray(), "Status".toCharArray(), "Ready".toCharArray());
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }

        SingletonProjectStore.getInstance().addTopLevelProject(root);
        try {
            MatlabAPIMatlabProjectManager api = MatlabAPIMatlabProjectManager.newInstance(rootChars);
            assertEquals("Scripted", new String(api.getName()[0]));
            assertEquals(script.getPath(), new String(api.findFile(script.getPath().toCharArray(), rootChars)[0]));
            List<String> labels = new ArrayList<>();
            for (FileLabelFacade label : MatlabAPIFacadeFactory.getMatchingControlSetFacade(root).getProjectManager().getLabels(script)) {
                labels.add(label.getName());
            }
            assertTrue(labels.contains("Ready"), labels.toString());
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }

        File other = Files.createDirectory(dir.resolve("plain")).toFile();
        MatlabAPIMatlabException refused = assertThrows(MatlabAPIMatlabException.class,
                () -> MatlabAPIMatlabProjectManager.newInstance(other.getPath().toCharArray()).getName());
        assertEquals("MATLAB:project:api:CurrentProjectMismatch", new String(refused.getMatlabID()[0]));
    }
}
