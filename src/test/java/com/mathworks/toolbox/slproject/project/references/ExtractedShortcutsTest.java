package com.mathworks.toolbox.slproject.project.references;

import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPoint;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointGroup;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointGroupDefinition;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointManager;
import com.mathworks.toolbox.slproject.project.entrypoint.EntryPointType;
import com.mathworks.toolbox.slproject.project.references.extraction.RootTransformer;
import com.mathworks.toolbox.slproject.project.references.extraction.tasks.ShortcutExtractionTask;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.CleanupMode;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Extracting a folder into a new project (references job): the shortcuts of the folder move to the
 * new project together with their custom group.
 */
class ExtractedShortcutsTest {

    @Test
    void shortcutsInACustomGroupKeepTheirGroupInTheNewProject(@TempDir(cleanup = CleanupMode.NEVER) Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File sourceRoot = Files.createDirectory(dir.resolve("Source")).toFile().getCanonicalFile();
        File lib = Files.createDirectory(sourceRoot.toPath().resolve("lib")).toFile();
        List<File> sourceFiles = List.of(Files.writeString(lib.toPath().resolve("a.m"), "a = 1;").toFile(),
                Files.writeString(lib.toPath().resolve("b.m"), "b = 1;").toFile());
        ProjectManager source = new ProjectCreator().setProjectDirectory(sourceRoot).setProjectName("Source").create(false);
        File targetRoot = Files.createDirectory(dir.resolve("Target")).toFile().getCanonicalFile();
        List<File> targetFiles = List.of(Files.writeString(targetRoot.toPath().resolve("a.m"), "a = 1;").toFile(),
                Files.writeString(targetRoot.toPath().resolve("b.m"), "b = 1;").toFile());
        ProjectManager target = new ProjectCreator().setProjectDirectory(targetRoot).setProjectName("Target").create(false);
        try {
            source.add(sourceFiles);
            EntryPointManager sourceEntryPoints = source.getEntryPointManager();
            sourceEntryPoints.createEntryPointGroup(new EntryPointGroupDefinition("Tools"));
            EntryPointGroup tools = null;
            for (EntryPointGroup group : sourceEntryPoints.getEntryPointGroups()) {
                tools = group.getName().equals("Tools") ? group : tools;
            }
            for (File file : sourceFiles) {
                sourceEntryPoints.setEntryPoint(new EntryPointDefinition(file).setType(EntryPointType.BASIC).setGroup(tools));
            }
            target.add(targetFiles);

            ShortcutExtractionTask task = new ShortcutExtractionTask(source);
            task.planExtraction(lib);
            task.extract(target, new RootTransformer(lib, targetRoot));

            List<String> groups = new ArrayList<>();
            for (EntryPoint entryPoint : target.getEntryPointManager().getEntryPoints()) {
                groups.add(entryPoint.getFile().getName() + ":" + (entryPoint.getGroup() == null ? null : entryPoint.getGroup().getName()));
            }
            groups.sort(null);
            assertEquals(List.of("a.m:Tools", "b.m:Tools"), groups);
        } finally {
            target.dispose();
            source.dispose();
        }
    }
}
