package com.mathworks.toolbox.slproject.project.managers;

import com.mathworks.services.Prefs;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.creation.ProjectCreator;
import com.mathworks.toolbox.slproject.project.metadata.label.Category;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryDefinitionSet;
import com.mathworks.toolbox.slproject.project.metadata.label.CategoryManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A category of a loaded project keeps its identity across a rename: the categories read before and
 * after it are one entry in a hash set.
 */
class CategoryRenameTest {

    @Test
    void aCategoryReadBeforeAndAfterARenameIsFoundInAHashSet(@TempDir Path dir) throws Exception {
        System.setProperty("prefdir", dir.resolve("prefs").toString());
        Prefs.load();
        File root = Files.createDirectory(dir.resolve("proj")).toFile().getCanonicalFile();

        new ProjectCreator().setProjectDirectory(root).setProjectName("Demo").create(false).dispose();
        ProjectManager manager = new ProjectManagerBase(root);
        try {
            manager.load();
            CategoryManager categories = manager.getCategoryManager();
            Category before = categories.createCategory(new CategoryDefinitionSet("Status", CategoryDefinitionSet.newUUID()));
            categories.renameCategory(before, "State");
            Category after = categories.getCategoryByUUID(before.getUUID());

            assertEquals("State", after.getName());
            Set<Category> seen = new HashSet<>(Collections.singleton(before));
            assertTrue(seen.contains(after), "the renamed category is the same entry");
        } finally {
            manager.dispose();
        }
    }
}
