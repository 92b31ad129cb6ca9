package com.mathworks.toolbox.slproject.project.managers;

import com.mathworks.jmi.NativeMatlab;
import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.metadata.label.Label;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryDefinitionSet;
import com.mathworks.toolbox.slproject.project.metadata.label.LabelDefinitionSet;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.references.types.RelativeFolderReferenceFactory;
import host.HostLauncher;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The project core: through a loaded project, files are added, labelled,
 * moved to a new name and removed; the removal is undone; a folder put on the project path reaches
 * the engine's path; a new load of the folder reads the result back.
 */
class FileManagementTest {

    @Test
    void addLabelMoveRemoveUndoAndPathAreKept(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        HostLauncher.startEngine();
        SingletonProjectStore.enableUIResponse(false);
        File root = Files.createDirectory(dir.resolve("proj")).toFile().getCanonicalFile();
        File src = Files.createDirectory(root.toPath().resolve("src")).toFile();
        File a = Files.writeString(root.toPath().resolve("a.m"), "a = 1;").toFile();
        File b = Files.writeString(src.toPath().resolve("b.m"), "b = 2;").toFile();
        new ProjectCreator().setProjectDirectory(root).setProjectName("Files").create(false).dispose();

        File moved = new File(src, "renamed.m");
        ProjectControlSet controlSet = SingletonProjectStore.getInstance().addTopLevelProject(root).getProjectControlSet();
        try {
            ProjectManager manager = controlSet.getProjectManager();
            manager.add(List.of(src, a, b));
            Label ready = manager.getCategoryManager()
                    .createCategory(new CategoryDefinitionSet("Status", CategoryDefinitionSet.newUUID()))
                    .createLabel(new LabelDefinitionSet("Ready", LabelDefinitionSet.newUUID()));
            manager.addLabels(Collections.singleton(a), Collections.singleton(ready));

            manager.move(a, moved);
            assertTrue(moved.exists() && !a.exists(), "the file is moved on disk");
            assertTrue(manager.isFileInProject(moved));
            assertFalse(manager.isFileInProject(a));

            manager.remove(Collections.singleton(b));
            assertFalse(manager.isFileInProject(b));
            controlSet.getUndoable().undo();
            assertTrue(manager.isFileInProject(b), "undo brings the removed file back");

            int before = NativeMatlab.evaluated().size();
            manager.getProjectPathManager().addReferences(
                    Collections.singleton(new RelativeFolderReferenceFactory().createFor(src, root)));
            // The path watcher updates the engine's path from the project's executor.
            boolean onPath = false;
            for (int i = 0; i < 50 && !onPath; i++) {
                Thread.sleep(100);
                onPath = NativeMatlab.evaluated().subList(before, NativeMatlab.evaluated().size())
                        .contains("matlab.internal.project.util.addPathNoException");
            }
            assertTrue(onPath, "the folder is put on the engine's path");
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }

        ProjectManager reloaded = SingletonProjectStore.getInstance().addTopLevelProject(root).getProjectControlSet().getProjectManager();
        try {
            assertEquals(Set.of(src, moved, b), Set.copyOf(reloaded.getProjectFiles()));
            List<String> labels = new ArrayList<>();
            for (FileLabel label : reloaded.getLabels(moved)) {
                labels.add(label.getName());
            }
            assertTrue(labels.contains("Ready"), "the label moves with the file: " + labels);
            assertTrue(reloaded.getProjectPathManager().isReference(src), "the path entry is kept");
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
    }

    @Test
    void aLabelNamedWithAnEmojiIsReadBackAfterAReload(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        SingletonProjectStore.enableUIResponse(false);
        File root = Files.createDirectory(dir.resolve("proj")).toFile().getCanonicalFile();
        File a = Files.writeString(root.toPath().resolve("a.m"), "a = 1;").toFile();
        new ProjectCreator().setProjectDirectory(root).setProjectName("Labels").create(false).dispose();
        String name = "Done \uD83C\uDF89";

        ProjectManager manager = SingletonProjectStore.getInstance().addTopLevelProject(root).getProjectControlSet().getProjectManager();
        try {
            manager.add(Collections.singleton(a));
            Label done = manager.getCategoryManager()
                    .createCategory(new CategoryDefinitionSet("Status", CategoryDefinitionSet.newUUID()))
                    .createLabel(new LabelDefinitionSet(name, LabelDefinitionSet.newUUID()));
            manager.addLabels(Collections.singleton(a), Collections.singleton(done));
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }

        ProjectManager reloaded = SingletonProjectStore.getInstance().addTopLevelProject(root).getProjectControlSet().getProjectManager();
        try {
            List<String> labels = new ArrayList<>();
            for (FileLabel label : reloaded.getLabels(a)) {
                labels.add(label.getName());
            }
            assertTrue(labels.contains(name), "the label keeps its name: " + labels);
        } finally {
            SingletonProjectStore.getInstance().removeTopLevelProject(root);
        }
    }
}
