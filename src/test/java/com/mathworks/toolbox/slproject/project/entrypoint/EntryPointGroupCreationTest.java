package com.mathworks.toolbox.slproject.project.entrypoint;

import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Organize Groups' Add (CreateEntryPointGroupMenu) has the loaded project's entry
 * point manager create the group; the group is listed and read back from the project's files.
 */
class EntryPointGroupCreationTest {

    @Test
    void aGroupAddedThroughTheProjectIsListedAndKept(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        HostLauncher.startEngine();
        SingletonProjectStore.enableUIResponse(false);
        File root = Files.createDirectory(dir.resolve("proj")).toFile().getCanonicalFile();
        new ProjectCreator().setProjectDirectory(root).setProjectName("Groups").create(false).dispose();

        ProjectManager manager = SingletonProjectStore.getInstance().addTopLevelProject(root).getProjectControlSet().getProjectManager();
        try {
            manager.getEntryPointManager().createEntryPointGroup(new EntryPointGroupDefinition("Seasonal tasks"));
            assertTrue(names(manager).contains("Seasonal tasks"), "the group is listed: " + names(manager));
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }

        ProjectManager reloaded = SingletonProjectStore.getInstance().addTopLevelProject(root).getProjectControlSet().getProjectManager();
        try {
            assertTrue(names(reloaded).contains("Seasonal tasks"), "the group is kept: " + names(reloaded));
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
    }

    private static List<String> names(ProjectManager manager) throws Exception {
        List<String> names = new ArrayList<>();
        for (EntryPointGroup group : manager.getEntryPointManager().getEntryPointGroups()) {
            names.add(group.getName());
        }
        return names;
    }
}
