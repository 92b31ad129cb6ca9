package com.mathworks.toolbox.slproject.project.templates;

import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.archiving.ProjectArchiver;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.hierarchy.ProjectHierarchy;
import com.mathworks.toolbox.slproject.project.managers.ProjectManagerBase;
import com.mathworks.toolbox.slproject.project.prefs.global.creation.MetadataRootPreference;
import com.mathworks.toolbox.slproject.project.templates.nocode.EditableTemplateSpecification;
import com.mathworks.toolbox.slproject.project.templates.nocode.zip.ZipTemplateCreator;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Create from template: a zip template written by the zip template creator, with
 * the project metadata in the `.SimulinkProject` root the zip extractor reads, makes a new project
 * that holds the template project's file.
 */
class ZipTemplateProjectTest {

    @Test
    void aProjectCreatedFromAZipTemplateHoldsTheTemplatesFiles(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        MetadataRootPreference root = new MetadataRootPreference();
        root.setValue(new MetadataRootPreference.Option(".SimulinkProject"));
        try {
            File source = Files.createDirectory(dir.resolve("source")).toFile().getCanonicalFile();
            File notes = Files.writeString(source.toPath().resolve("notes.txt"), "hello").toFile();
            ProjectManager manager = new ProjectCreator().setProjectDirectory(source).setProjectName("Demo").create(false);
            manager.add(Collections.singleton(notes));
            File template = dir.resolve("demo.zip").toFile();
            new ZipTemplateCreator(new ProjectArchiver(manager, ProjectHierarchy.createSingleProjectHierarchy(manager)))
                    .create(new EditableTemplateSpecification(template).setName("Demo template"));
            manager.dispose();

            File target = Files.createDirectory(dir.resolve("target")).toFile().getCanonicalFile();
            new ProjectCreator().setTemplate(template).setProjectDirectory(target).setProjectName("FromTemplate").create(false).dispose();

            ProjectManager created = new ProjectManagerBase(target);
            created.load();
            File copied = new File(target, "notes.txt");
            assertEquals("hello", Files.readString(copied.toPath()));
            assertTrue(created.isFileInProject(copied), "the template's file is in the new project");
        } finally {
            root.setValue(new MetadataRootPreference.Option("resources/project"));
        }
    }
}
