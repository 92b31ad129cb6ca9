package com.mathworks.toolbox.slproject.project.entrypoint;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.workingfolder.providers.ProjectStartUpFolderSet;
import com.mathworks.toolbox.slproject.project.workingfolder.runner.WorkingFolderRunner;
import com.mathworks.toolbox.slproject.project.workingfolder.storage.RelativeWorkingFolderReferenceFactory;
import com.mathworks.toolbox.slproject.project.workingfolder.storage.WorkingFolderReference;
import com.mathworks.toolbox.slproject.project.workingfolder.storage.WorkingFolderReferenceManager;
import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The project core: a project's startup file runs in the engine when the
 * project opens, and its shutdown file when it closes, each once and in that order.
 */
class StartupShutdownTest {

    private static final String STARTUP = "matlab.internal.project.util.runMATLABScriptDuringStartup";
    private static final String SHUTDOWN = "matlab.internal.project.util.runMATLABScriptDuringShutdown";

    @Test
    void theStartupFileRunsOnOpenAndTheShutdownFileOnClose(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        HostLauncher.startEngine();
        File root = Files.createDirectory(dir.resolve("proj")).toFile().getCanonicalFile();
        File startup = Files.writeString(root.toPath().resolve("setup.m"), "disp('up')").toFile();
        File shutdown = Files.writeString(root.toPath().resolve("teardown.m"), "disp('down')").toFile();
        ProjectManager created = new ProjectCreator().setProjectDirectory(root).setProjectName("Hooks").create(false);
        created.add(List.of(startup, shutdown));
        EntryPointUtils.setInitializationType(startup, EntryPointType.STARTUP, null, created.getEntryPointManager());
        EntryPointUtils.setInitializationType(shutdown, EntryPointType.SHUTDOWN, null, created.getEntryPointManager());
        created.dispose();

        // Engine code with no project window, as a script that loads the project runs it.
        SingletonProjectStore.enableUIResponse(false);
        SingletonProjectStore.getInstance().addTopLevelProject(root);
        assertEquals(List.of(STARTUP), calls(), "opening runs the startup file only");
        SingletonProjectStore.getInstance().removeTopLevelProject(root);
        assertEquals(List.of(STARTUP, SHUTDOWN), calls());
    }

    private static List<String> calls() {
        return NativeMatlab.evaluated().stream().filter(f -> f.equals(STARTUP) || f.equals(SHUTDOWN)).toList();
    }

    @Test
    void aStartupFolderAtTheProjectRootCanBeClearedAgain(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File root = Files.createDirectory(dir.resolve("proj")).toFile().getCanonicalFile();
        ProjectManager created = new ProjectCreator().setProjectDirectory(root).setProjectName("Folders").create(false);
        try {
            // Set as the engine's project API sets it, straight into the project's references.
            created.getWorkingFolderReferenceManager().addReferences(List.of(
                    new RelativeWorkingFolderReferenceFactory(ProjectStartUpFolderSet.KEY).createFor(root, root)));
            assertEquals(List.of(ProjectStartUpFolderSet.KEY), startupKeys(created.getWorkingFolderReferenceManager()));

            // Cleared through the runner's references, as the API and the working folder widget clear it.
            WorkingFolderRunner runner = WorkingFolderRunner.newInstance(created);
            WorkingFolderReferenceManager shown = runner.getWorkingFolderReferenceManager();
            for (WorkingFolderReference reference : shown.getReferences()) {
                if (reference.getKey().equals(ProjectStartUpFolderSet.KEY)) {
                    shown.removeReferences(List.of(reference));
                }
            }
            runner.dispose();
            assertEquals(List.of(), startupKeys(created.getWorkingFolderReferenceManager()), "the startup folder stays set");
        } finally {
            created.dispose();
        }
    }

    private static List<String> startupKeys(WorkingFolderReferenceManager references) throws Exception {
        return references.getReferences().stream().map(WorkingFolderReference::getKey)
                .filter(ProjectStartUpFolderSet.KEY::equals).toList();
    }
}
