package com.mathworks.toolbox.slproject.project.archiving;

import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreatorFromZip;
import com.mathworks.toolbox.slproject.project.managers.ProjectManagerBase;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The project core: a project exported to a zip archive is made again from the
 * archive in another folder, with its name and files.
 */
class ProjectExportTest {

    @Test
    void anExportedProjectIsExtractedWithItsFiles(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File root = Files.createDirectory(dir.resolve("orig")).toFile().getCanonicalFile();
        File notes = Files.writeString(root.toPath().resolve("notes.txt"), "hello").toFile();
        ProjectManager created = new ProjectCreator().setProjectDirectory(root).setProjectName("Packed").create(false);
        created.add(Collections.singleton(notes));

        File zip = dir.resolve("packed.zip").toFile();
        new ProjectExport().getArchiver(created).archive(zip);
        created.dispose();
        assertTrue(zip.isFile(), "the archive is written");

        File target = Files.createDirectory(dir.resolve("copy")).toFile().getCanonicalFile();
        ProjectCreatorFromZip extractor = new ProjectCreatorFromZip().setZipFile(zip).setProjectRoot(target);
        extractor.validate();
        File extracted = extractor.create();

        ProjectManager copy = new ProjectManagerBase(extracted);
        copy.load();
        try {
            assertEquals("Packed", copy.getName());
            File copied = new File(extracted, "notes.txt");
            assertEquals("hello", Files.readString(copied.toPath()));
            assertTrue(copy.isFileInProject(copied), "the file is in the extracted project");
        } finally {
            copy.dispose();
        }
    }

    @Test
    void anExampleZipWithoutReferencesGivesTheFolderNamedAfterIt(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File root = Files.createDirectory(dir.resolve("leaf")).toFile().getCanonicalFile();
        File notes = Files.writeString(root.toPath().resolve("notes.txt"), "hello").toFile();
        ProjectManager created = new ProjectCreator().setProjectDirectory(root).setProjectName("Leaf").create(false);
        created.add(Collections.singleton(notes));
        created.dispose();

        File zips = Files.createDirectory(dir.resolve("zips")).toFile().getCanonicalFile();
        ProjectExampleCreator.createExampleProjectArchive(root.getPath(), zips.getPath());
        File zip = new File(zips, "leaf.zip");
        assertTrue(zip.isFile(), "the example archive is written");

        File target = Files.createDirectory(dir.resolve("out")).toFile().getCanonicalFile();
        String projectRoot = ProjectExampleCreator.extractExampleProjectArchiveAndGetProjectRoot(zip.getPath(), target.getPath());
        assertEquals("hello", Files.readString(new File(projectRoot, "notes.txt").toPath()));
    }
}
