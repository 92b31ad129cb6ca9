package com.mathworks.toolbox.slprojectcomparison.slproject;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.metadata.distributed.DistributedMetadataManagerFactory;
import com.mathworks.toolbox.slprojectcomparison.slproject.distributed.util.merge.ProjectMergeUtilities;
import com.mathworks.toolbox.slprojectcomparison.slproject.exceptions.ProjectComparisonException;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Merging label data is allowed only for a metadata file inside the loaded project's definition folder.
 */
class ProjectMergeUtilitiesTest {

    @Test
    void aFileInASiblingFolderWithTheSameNameStartIsNotInTheProject(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File root = Files.createDirectory(dir.resolve("proj")).toFile().getCanonicalFile();
        ProjectManager manager = new ProjectCreator().setProjectDirectory(root).setProjectName("Merging")
                .setMetadataManagerFactory(new DistributedMetadataManagerFactory()).create(false);
        try {
            File definitions = manager.getProjectDefinitionDir();
            String leaf = "Root.type.Files/run.m.type.File/Data.type.LabelData.xml";
            File inside = new File(definitions, leaf);
            File sibling = new File(definitions.getPath() + "2", leaf);

            assertDoesNotThrow(() -> new ProjectMergeUtilities(inside, manager).ensureThatMergeCanBeDoneInProject());
            assertThrows(ProjectComparisonException.class,
                    () -> new ProjectMergeUtilities(sibling, manager).ensureThatMergeCanBeDoneInProject());
        } finally {
            manager.dispose();
        }
    }
}
