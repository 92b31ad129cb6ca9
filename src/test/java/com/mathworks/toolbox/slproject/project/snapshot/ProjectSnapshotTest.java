package com.mathworks.toolbox.slproject.project.snapshot;

import com.mathworks.services.Prefs;
import com.mathworks.toolbox.cmlinkutils.trees.path.PathEntry;
import com.mathworks.toolbox.cmlinkutils.trees.path.PropertyRegistry;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.file.FileDiffPathHierarchicalNode;
import com.mathworks.toolbox.slproject.project.GUI.references.view.snapshot.diffreport.hierarchy.summary.generators.FileDiffPathNodeSummaryGenerator;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.ProjectSnapshotComparator;
import com.mathworks.toolbox.slproject.project.snapshot.comparison.providers.ProjectComparisonSection;
import com.mathworks.toolbox.slproject.project.snapshot.file.IsDir;
import com.mathworks.toolbox.slproject.project.snapshot.file.ProjectChange;
import com.mathworks.toolbox.slproject.project.snapshot.file.StringPathEntry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The project core: a snapshot records the project's state; compared with a
 * later snapshot, it shows the file added to the project and the file whose content changed.
 */
class ProjectSnapshotTest {

    @Test
    void twoSnapshotsShowTheAddedAndTheChangedFile(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File root = Files.createDirectory(dir.resolve("proj")).toFile().getCanonicalFile();
        File kept = Files.writeString(root.toPath().resolve("kept.m"), "x = 1;").toFile();
        File changed = Files.writeString(root.toPath().resolve("changed.m"), "y = 1;").toFile();
        ProjectManager manager = new ProjectCreator().setProjectDirectory(root).setProjectName("Snap").create(false);
        manager.add(List.of(kept, changed));
        ProjectSnapshot before = new CoreProjectSnapshotGenerator(manager).generate();

        Files.writeString(changed.toPath(), "y = 2; % a longer line");
        File added = Files.writeString(root.toPath().resolve("added.m"), "z = 3;").toFile();
        manager.add(Collections.singleton(added));
        ProjectSnapshot after = new CoreProjectSnapshotGenerator(manager).generate();
        manager.dispose();

        PropertyRegistry<ProjectChange, String> files = new ProjectSnapshotComparator(before, after, root).compareFiles().getPropertyRegistry();
        Map<String, String> changes = new TreeMap<>();
        for (PathEntry<String> path : files.getPaths()) {
            for (ProjectChange change : files.getPropertiesAt(path)) {
                changes.merge(path.getName(), change.getChangeType().toString(), (x, y) -> x + "," + y);
            }
        }
        assertEquals("CHANGED", changes.get("changed.m"), changes.toString());
        assertTrue(changes.get("added.m").startsWith("ADDED"), changes.toString());
        assertFalse(changes.containsKey("kept.m"), changes.toString());
    }

    @Test
    void aFolderSummaryLeavesOutTheSiblingFolderWhoseNameItPrefixes(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File root = Files.createDirectory(dir.resolve("proj")).toFile().getCanonicalFile();
        File kept = Files.writeString(root.toPath().resolve("kept.m"), "x = 1;").toFile();
        ProjectManager manager = new ProjectCreator().setProjectDirectory(root).setProjectName("Snap").create(false);
        manager.add(List.of(kept));
        ProjectSnapshot before = new CoreProjectSnapshotGenerator(manager).generate();

        File model = Files.createDirectory(root.toPath().resolve("model")).toFile();
        File models = Files.createDirectory(root.toPath().resolve("models")).toFile();
        File inModel = Files.writeString(model.toPath().resolve("a.m"), "a = 1;").toFile();
        File inModels = Files.writeString(models.toPath().resolve("b.m"), "b = 1;").toFile();
        manager.add(Arrays.asList(model, models, inModel, inModels));
        ProjectSnapshot after = new CoreProjectSnapshotGenerator(manager).generate();
        manager.dispose();

        ProjectComparisonSection<String> files = new ProjectSnapshotComparator(before, after, root).compareFiles();
        String summary = new FileDiffPathNodeSummaryGenerator(files).generateReport(
                new FileDiffPathHierarchicalNode(new StringPathEntry("model", new IsDir()), files.getPathTree(), files.getPropertyRegistry()));
        assertTrue(summary.contains("$/model/a.m"), summary);
        assertFalse(summary.contains("models"), summary);
    }
}
